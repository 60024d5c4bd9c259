/*
 * Shows the splash screen and then routes to the next screen using a stored launch counter. Three
 * animators run on one timeline. The slide layout rises over 0–1200 ms, and the logo fades in over
 * 1200–2400 ms; when the fade ends, the launch is reported and the bubble view is shown. A value
 * animator runs over 2400–5400 ms purely as a timer, and its end opens the next screen. The
 * animator fields are shared with onDestroy, which strips and cancels them so nothing fires after
 * the activity is gone.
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

import com.drabeto.cleaner.helper.ScreenLogger;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.ui.view.widgets.BubbleView;
import com.drabeto.utils.analytics.Analytics;
import com.drabeto.utils.util.log.Logger;
import com.drabeto.utils.util.firebase.remoteconf.config.AutoBoostConfigure;
import com.drabeto.utils.util.MessageBus;

import fancy.hero.war.sniper.legend.R;

/**
 * 启动界面
 */

public class CVSFCAct extends BActivity {

    private BubbleView bubbleView;
    private LinearLayout slideLayout;
    private ImageView logoImage;
    private Context appContext;
    private TextView versionLabel;
    private Animator animator, alphaAnimator, valueAnimator;

    @Override
    protected int getLayoutId() {
        return R.layout.l;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        appContext = getApplicationContext();
        versionLabel = findViewById(R.id.qp);
        versionLabel.setText("1.0.9");
        bubbleView = findViewById(R.id.ny);
        slideLayout = findViewById(R.id.b7);
        // Hidden until the slide animator starts, so it never shows at its final position before
        // sliding in.
        slideLayout.setVisibility(View.GONE);
        logoImage = findViewById(R.id.nx);

        MessageBus.post(() -> startSplashAnimations());
    }

    /**
     * All three animators are started at once; their offsets come only from start delays, not from
     * chaining.
     */
    private void startSplashAnimations() {
        // 1. Slide layout animation
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // With no display the point stays 0,0, so the slide runs from 0 to 0 and only the timing
        // remains.
        if (display != null)
            display.getSize(size);
        int screenHeight = size.y;
        // The start offset is a tenth of the height in integer division, e.g. a 1925 px screen
        // gives 192 px below the final spot.
        animator = ObjectAnimator.ofFloat(slideLayout, "translationY",
                screenHeight / 10, 0);
        animator.setDuration(1200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                slideLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The slide ends at 1200 ms, the same moment the delayed fade starts, so the logo
                // becomes visible as its alpha begins at 0.
                logoImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();

        // 2. Logo image fade-in
        alphaAnimator = ObjectAnimator.ofFloat(logoImage, "alpha", 0, 1);
        alphaAnimator.setDuration(1200);
        // This delay equals the slide duration, so the fade covers 1200–2400 ms.
        alphaAnimator.setStartDelay(1200);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The launch report is posted from the fade's end listener; onDestroy removes this
                // listener, so a splash closed early reports nothing.
                MessageBus.post(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.reportLaunch(CVSFCAct.this, "splash_shortcut");
                        onSplashTasksDone();
                    }
                });

                MessageBus.post(() -> ScreenLogger.record(CVSFCAct.this.appContext));

                bubbleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        alphaAnimator.start();

        // 3. Delay then navigate
        valueAnimator = ValueAnimator.ofFloat(50, 100);
        valueAnimator.setDuration(3000);
        valueAnimator.setStartDelay(2400);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MessageBus.post(new Runnable() {
                    @Override
                    public void run() {
                        openNextScreen();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelled without their listeners, so a splash left early neither routes nor counts a
        // launch.
        for (Animator anim : new Animator[]{animator, alphaAnimator, valueAnimator}) {
            // The fields stay null if the posted startSplashAnimations task never ran.
            if (anim != null) {
                anim.removeAllListeners();
                anim.cancel();
            }
        }
        super.onDestroy();
    }

    private void onSplashTasksDone() {
    }

    /**
     * Picks one destination, then increments the stored counter and finishes the splash, so it is
     * not left on the back stack.
     */
    private void openNextScreen() {
        AppConfigStore store = new AppConfigStore(this);
        int launchCount = store.getLaunchCount();
        // Only counts divisible by 3 are eligible for a promo screen, e.g. stored count 3 is
        // eligible and is saved as 4, so 4 and 5 go home.
        boolean showPromoScreen = (launchCount % 3 == 0);

        Logger.debug("CVSFCAct", "count:" + launchCount + ", showChange:" + showPromoScreen);

        // The auto boost guide takes priority, needing remote config enabled, auto boost off and
        // the guide not yet shown.
        if (showPromoScreen
                && AutoBoostConfigure.getCurrentConfigure().enable
                && !store.isAutoBoostEnabled()
                && !store.isCombinedGuideShown()) {
            startActivity(new Intent(this, CombinedFCGuideAct.class));
            // The flag is set after starting the guide, so each guide appears at most once.
            store.setCombinedGuideShown();
        } else if (showPromoScreen
                && store.isNotificationGuideEnabled()
                && !store.isNotifyCleanEnabled()
                && !store.isNotificationGuideShown()) {
            // Reached only when the auto boost guide was not chosen, under the same
            // every-third-launch rule.
            startActivity(new Intent(this, NCGFCAct.class));
            store.setNotificationGuideShown();
        } else {
            startActivity(new Intent(this, HFCAct.class));
        }

        // The counter is incremented whichever screen was opened.
        launchCount++;
        store.setLaunchCount(launchCount);
        finish();
    }
}
