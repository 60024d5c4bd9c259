/*
 * Plays a timed splash sequence, then routes to the next screen. Three animators start together
 * from a posted task. Content slides up over 0 to 1.2 s, and the icon fades in over 1.2 to 2.4 s,
 * after which the bubble appears. A value animator with no update listener serves as a 3 s timer
 * from 2.4 to 5.4 s. When it ends, routeNextScreen picks a guide or the home screen from the
 * launch count and flags in AppConfigStore, raises the count and finishes.
 */
package com.drabeto.cleaner.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.ui.view.widgets.BubbleView;
import com.drabeto.utils.analytics.Analytics;
import com.drabeto.utils.util.log.Logger;
import com.drabeto.utils.util.MessageBus;
import com.drabeto.utils.util.firebase.remoteconf.config.AutoBoostConfigure;

import fancy.hero.war.sniper.legend.R;

public class CVFCAct extends BActivity {
    private TextView versionText;
    private BubbleView bubbleView;
    private ImageView iconView;
    private LinearLayout contentLayout;

    /**
     * The application context, used for AppConfigStore and for the next-screen intents.
     */
    private Context context;

    private Animator upAnim, iconAlphaAnim, loadAnim;

    @Override
    protected int getLayoutId() {
        return R.layout.l;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        context = getApplicationContext();

        versionText = findViewById(R.id.qp);
        versionText.setText("1.0.9");

        bubbleView = findViewById(R.id.ny);

        contentLayout = findViewById(R.id.b7);
        contentLayout.setVisibility(View.GONE);

        iconView = findViewById(R.id.nx);

        MessageBus.post(this::startAnimations);
    }

    private void startAnimations() {
        Display display = getWindowManager().getDefaultDisplay();
        Point screen = new Point();
        // If no display is returned, screen stays 0 by 0 and the content starts without an offset.
        if (display != null) {
            display.getSize(screen);
        }

        final int h = screen.y;
        // Content starts a tenth of the screen height below its place, for example 192 px on a
        // 1920 px tall screen. Integer division drops any remainder.
        upAnim = ObjectAnimator.ofFloat(contentLayout, "translationY", h / 10, 0.0f);
        upAnim.setDuration(1200);
        upAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The content was hidden in initViews and becomes visible only when the slide
                // begins.
                contentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                iconView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        upAnim.start();

        iconAlphaAnim = ObjectAnimator.ofFloat(iconView, "alpha", 0.0f, 1.0f);
        iconAlphaAnim.setDuration(1200);
        // The 1200 ms delay equals upAnim's duration, so the fade starts as the slide ends.
        iconAlphaAnim.setStartDelay(1200);
        iconAlphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                MessageBus.post(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.logIconShown(CVFCAct.this, "app_icon");
                        onIconShown();
                    }
                });

                bubbleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        iconAlphaAnim.start();

        // No update listener is attached, so only the timing matters: the end fires at 2400 + 3000
        // = 5400 ms.
        loadAnim = ValueAnimator.ofFloat(50.0f, 100.0f);
        loadAnim.setDuration(3000);
        loadAnim.setStartDelay(2400);
        loadAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                MessageBus.post(new Runnable() {
                    @Override
                    public void run() {
                        routeNextScreen();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        loadAnim.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelled without their listeners, so a splash left early neither routes nor counts a
        // launch.
        for (Animator anim : new Animator[]{upAnim, iconAlphaAnim, loadAnim}) {
            if (anim != null) {
                anim.removeAllListeners();
                anim.cancel();
            }
        }
        super.onDestroy();
    }

    private void onIntroEnd() {
    }

    private void onIconShown() {
    }

    private void routeNextScreen() {
        AppConfigStore appConfigStore = new AppConfigStore(context);
        int launchCount = appConfigStore.getLaunchCount();
        // Every third launch can show a guide. Counts 0, 3 and 6 give true; counts 1, 2 and 4 give
        // false.
        boolean showGuide = (launchCount % 3 == 0);
        Logger.log("CVFCAct", "count:" + launchCount + ", showChange:" + showGuide);

        Intent intent;
        // The combined guide needs auto boost enabled in the config, not yet turned on, and the
        // guide not shown before. Each guide is marked shown after it is started, so it appears only once.
        if (showGuide && AutoBoostConfigure.getCurrentConfigure().enable && !appConfigStore.isCombinedGuideShown()
                && !appConfigStore.isAutoBoostEnabled()) {
            intent = new Intent(context, CombinedFCGuideAct.class);
            startActivity(intent);
            appConfigStore.setCombinedGuideShown();
        } else if (showGuide && appConfigStore.isNotificationGuideEnabled() && !appConfigStore.isNotifyCleanEnabled()
                && !appConfigStore.isNotificationGuideShown()) {
            // Reached only when the combined guide was not chosen. This guide needs its config
            // flag on, notify-clean off, and no earlier showing.
            intent = new Intent(context, NCGFCAct.class);
            startActivity(intent);

            appConfigStore.setNotificationGuideShown();
        } else {
            intent = new Intent(context, HFCAct.class);
            startActivity(intent);

            onIntroEnd();
        }

        // The count rises on every route, whichever screen opens, so the next guide-eligible
        // launch is three routes later.
        appConfigStore.setLaunchCount(launchCount + 1);
        // Finishing removes the splash, so going back from the next screen does not return here.
        finish();
    }
}
