/*
 * Guide screen that asks the user to grant this app notification-listener access. On creation it
 * logs a guide-show event and passes NotifiFCCleanSer to FirebaseHelper.startService. initViews
 * plays an intro Lottie animation and wires the grant button only once that animation ends, while
 * the close button works at once. Both buttons go to handleClick, which either sends the user to
 * the system listener settings or, when access is already on, stores the notify-clean flag and
 * moves on to HFCAct. The settings screen returns under request code 0x1234 to onActivityResult,
 * which checks access again.
 */
package com.drabeto.cleaner.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.svc.NotifiFCCleanSer;
import com.drabeto.utils.analytics.Analytics;
import com.drabeto.utils.util.firebase.FirebaseHelper;
import com.drabeto.utils.util.log.Logger;

import fancy.hero.war.sniper.legend.R;

/**
 * 获取Notification权限的页面
 */

public class NCGFCAct extends BActivity {

    private AppConfigStore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logGuideShow(this);
        FirebaseHelper.startService(NotifiFCCleanSer.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.v;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        db = new AppConfigStore(this);
        final LottieAnimationView animationView = findViewById(R.id.h1);
        animationView.setComposition(LottieComposition.Factory.fromFileSync(this,"notification.json"));
        animationView.playAnimation();
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.log("devtag","onAnimationEnd");
                // The grant button gets its animation and click listener only here, so a tap on it
                // does nothing until the intro has ended.
                LottieAnimationView btnAnimation = NCGFCAct.this.findViewById(R.id.ft);
                btnAnimation.setComposition(LottieComposition.Factory.fromFileSync(NCGFCAct.this,"btn_notif.json"));
                btnAnimation.playAnimation();
                btnAnimation.setOnClickListener(NCGFCAct.this::handleClick);
            }
        });
        findViewById(R.id.e1).setOnClickListener(this::handleClick);
    }

    /**
     * With no call to super, the back key does nothing on this page.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Close (e1) goes to HFCAct without extras. Grant (ft) either opens settings and stays, or
     * saves the notify-clean flag and goes to HFCAct with entry_point "NCGFCAct". Any other id
     * returns with no action. Both leaving paths finish this activity after starting HFCAct.
     */
    private void handleClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id != R.id.e1) {
            if (id == R.id.ft) {
                Analytics.logGrantClick(this, "NCGFCAct");
                if (!isNotificationListenerEnabled()) {
                    Logger.trace("TRACE", "no permission.......");
                    openNotificationSettings();
                    // Any pending message 3 on the inherited handler is removed before a new one
                    // is posted 500 ms out, so repeated taps leave only one queued.
                    if(handler != null) {
                        if(handler.hasMessages(3)){
                            handler.removeMessages(3);
                        }
                        handler.sendEmptyMessageDelayed(3, 500L);
                    }
                    return;
                } else {
                    Analytics.logNotifyCleanOn(this, "NCGFCAct");
                    Logger.trace("TRACE", "get the permission.......");
                    AppConfigStore db = new AppConfigStore(this);
                    db.setNotifyCleanEnabled(true);
                    intent = new Intent(this, HFCAct.class);
                    intent.putExtra("entry_point", "NCGFCAct");
                }
            } else {
                return;
            }
        } else {
            Analytics.logCloseClick(this, "close_btn");
            intent = new Intent(this, HFCAct.class);
        }
        startActivity(intent);
        finish();
    }

    private void openNotificationSettings() {
        Analytics.logOpenNotificationSettings(this, "NCGFCAct");
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // onActivityResult matches this request code to recognise the return from the settings
        // screen.
        startActivityForResult(intent, 0x1234);
    }

    /**
     * The secure setting is a colon-separated list of flattened component names, such as
     * "com.a/com.a.Listener:com.b/.Other". Each entry is unflattened, and any component whose
     * package equals ours counts as enabled. Entries that fail to parse are skipped. An empty or
     * missing setting gives false, except below API 19, where the result starts true and stays so.
     */
    private boolean isNotificationListenerEnabled() {
        boolean enable = false;
        if (Build.VERSION.SDK_INT < 19) {
            enable = true;
        }
        String packageName = getPackageName();
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(packageName, cn.getPackageName())) {
                        enable = true;
                        break;
                    }
                }
            }
        }
        return enable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read; access is checked afresh, and if it is still off the
        // page stays as it is.
        if (requestCode == 0x1234) {
            if (isNotificationListenerEnabled()) {
                AppConfigStore db = new AppConfigStore(this);
                db.setNotifyCleanEnabled(true);
                Analytics.logNotifyCleanOn(this, "NCGFCAct");
                Analytics.logPermissionGranted(this, "NCGFCAct");
                Intent intent = new Intent(this, HFCAct.class);
                intent.putExtra("entry_point", "NCGFCAct");
                startActivity(intent);
                finish();
            }
        }
    }

}
