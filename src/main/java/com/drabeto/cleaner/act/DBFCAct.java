/*
 * Hosts the boost flow in one fragment container. It starts with a status fragment chosen by how
 * long ago the last boost ran. FlagHolder events from EventBus then swap in the result or
 * permission fragment. On API 26 and up, a remote permission config string sets static flags on
 * AppConfigStore, and onBackPressed uses them to show a permission guide dialog instead of
 * leaving. EventBus registration in onCreate is paired with unregistering in onDestroy.
 */
package com.drabeto.cleaner.act;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.ads.core.AdConfig;
import com.drabeto.cleaner.event.FlagHolder;
import com.drabeto.cleaner.util.PermissionChecker;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.ui.fragment.ResultFragment;
import com.drabeto.cleaner.ui.fragment.PermissionFragment;
import com.drabeto.cleaner.ui.fragment.BoostStatusFragment;
import com.drabeto.cleaner.ui.view.dialog.PermissionGuideDialog;
import com.drabeto.utils.analytics.Analytics;
import com.drabeto.utils.util.AdParams;
import com.drabeto.utils.util.log.Logger;
import com.drabeto.utils.util.firebase.remoteconf.ConfContainerHolderSingleton;
import com.drabeto.utils.util.firebase.remoteconf.config.AutoBoostConfigure;

import fancy.hero.war.sniper.legend.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 加速界面
 * 负责：Toolbar 初始化、Fragment 切换（BoostStatusFragment / PermissionFragment / ResultFragment）
 */
public class DBFCAct extends BActivity {

    private ActionBar actionBar;

    @Override
    protected int getLayoutId() {
        return R.layout.n;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setupToolbar();

        AppConfigStore store = new AppConfigStore(this);
        long lastBoostTime = store.getLastBoostTime();

        if (!isFinishing()) {
            // 距上次加速是否已超过 180 秒
            boolean boostedLongAgo = System.currentTimeMillis() - lastBoostTime > 180 * 1000;
            Fragment fragment = boostedLongAgo
                    ? BoostStatusFragment.newInstance(false)
                    : BoostStatusFragment.newInstance(true);
            // commitAllowingStateLoss avoids an exception if state was already saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.eh, fragment, "BSFragment")
                    .commitAllowingStateLoss();
        }

        // 执行 postpone 逻辑（间隔减半）
        if (store.shouldPostponeAutoBoost()) {
            Analytics.logAction("BA Postpone");
            long interval = AutoBoostConfigure.getCurrentConfigure().interval / 2;
            store.setLastAutoBoostTime(System.currentTimeMillis() - interval);
            store.setPostponeAutoBoost(false);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.a_);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // 判断是否需要弹出权限引导弹窗拦截返回
        if (Build.VERSION.SDK_INT >= 26) {
            // Intercepts back when a guide flag is set and its permission is still missing.
            // Returning early keeps the activity open and skips onBackCleanup.
            if ((!PermissionChecker.hasUsageAccess(this) && AppConfigStore.appUsageGuideBack)
                    || (AppConfigStore.notifiGuideBack && !isNotificationListenerEnabled())) {
                FragmentManager fm = getSupportFragmentManager();
                PermissionGuideDialog.newInstance().show(fm, "permission_guide");
                return;
            }
        }
        onBackCleanup();
        super.onBackPressed();
    }

    private void onBackCleanup() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        // 处理入口打点 Intent Extra
        handleEntryPoint();

        // Registered after super.onCreate; onDestroy unregisters to stop events reaching a dead
        // activity.
        EventBus.getDefault().register(this);

        if (Build.VERSION.SDK_INT >= 26) {
            // 8.0 以上读取权限引导配置
            checkPermissionConfig();
        }
        sendAnalyticsEvents();
    }

    private void handleEntryPoint() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            Analytics.logEvent(this, entryPoint);
        }
    }

    private void checkPermissionConfig() {
        String permConfig = ConfContainerHolderSingleton.getPermissionConfig();
        if (permConfig != null) {
            // Unrecognized values change nothing; the flags are static, only set to true here, and
            // last for the process.
            switch (permConfig) {
                case "notifi_guide_back":
                    AppConfigStore.notifiGuideBack = true;
                    break;
                case "appusage_guide_back":
                    AppConfigStore.appUsageGuideBack = true;
                    break;
                case "appusage_guide_dialog":
                    AppConfigStore.appUsageGuideDialog = true;
                    break;
                case "boost_result_guide":
                    AppConfigStore.boostResultGuide = true;
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only getIntent is updated; handleEntryPoint runs in onCreate, so an entry_point on a
        // later intent is not logged.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        onPauseCleanup();
        super.onPause();
        // Together with the call in onCreate, this suppresses both the enter and the exit
        // transition.
        overridePendingTransition(0, 0);
    }

    private void onPauseCleanup() {
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagHolder ev) {
        Logger.debug("DBFCAct", "onEvent--BoostEv ---" + ev);
        // Events arriving while finishing are ignored so no fragment is committed to a closing
        // activity.
        if (isFinishing()) return;

        boolean isCompleted = ev.mEnabled;
        // True gives the result fragment; false gives the permission fragment, always with false.
        // The null tag means the "BSFragment" tag no longer finds the container's fragment.
        Fragment fragment = isCompleted ? ResultFragment.newInstance() : PermissionFragment.newInstance(isCompleted);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.eh, fragment, null)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When finishing or stopped, the home item falls through to the superclass.
            if (!isFinishing() && !stopped) {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        // The setting is a colon-separated list of flattened component names; a match needs only
        // this app's package, not a specific service.
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null && TextUtils.equals(pkgName, cn.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void sendAnalyticsEvents() {
        // Prepares the "boost_native" ad placement and then requests "phone_boost_in".
        AdConfig.getInstance(this).prepare("boost_native", AdParams.get());
        AdConfig.getInstance(this).request("phone_boost_in");
    }
}
