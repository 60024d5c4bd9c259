/*
 * Shows a short guide window with the message from the msg_guide_window_show extra. An icon slides
 * in and fades in, and then a switch is turned on. The window closes itself after three seconds,
 * or sooner when the close view is tapped. BActivity's handler starts it with the message text and
 * an entry animation.
 */
package com.drabeto.cleaner.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import fancy.hero.war.sniper.legend.R;

/**
 * guide layer to lead user to grant usage access permission.
 */

public class AppUsgGuideWinFCAct extends BActivity {


    /**
     * The icon height is known only after layout, so it is read in the pre-draw callback.
     */
    private int measuredHeight = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.e6;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        String msgToShow = getIntent().getStringExtra("msg_guide_window_show");

        TextView tvGuideMsg = findViewById(R.id.h0);
        tvGuideMsg.setText(msgToShow);

        findViewById(R.id.ec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final ImageView guideIcon = findViewById(R.id.h4);

        final Switch switchView = findViewById(R.id.h2);
        ViewTreeObserver viewTreeObserver = guideIcon.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {


                Log.d("AppUsgGuideWinFCAct", "onPreDraw");

                // Removing the listener first makes the animation start only once, on the first
                // draw.
                guideIcon.getViewTreeObserver().removeOnPreDrawListener(this);
                measuredHeight = guideIcon.getMeasuredHeight();

                // The integer division happens before conversion to float: a height of 121 px
                // gives a slide from -60 to 30 px.
                PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX",
                        -measuredHeight / 2, measuredHeight / 4);

                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);

                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(guideIcon, translationX, alpha);
                objectAnimator.setDuration(1000);

                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Checking the switch after the slide shows the toggle that the user is
                        // being asked to flip.
                        switchView.setChecked(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                objectAnimator.start();
                return true;
            }
        });

        // This is a new Handler on the current looper, separate from the base class handler. The
        // finish is posted regardless of the animation, which takes 1 s of the 3 s.
        Handler handler = new Handler();
        handler.postDelayed(() -> finish(), 3000L);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!isFinishing() && !stopped) {
                    finish();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onPause() {
        // Passing zero animation ids before super.onPause suppresses the transition when the
        // window closes.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
