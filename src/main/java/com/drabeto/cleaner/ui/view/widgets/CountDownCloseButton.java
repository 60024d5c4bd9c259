/*
 * Counts down on its own text through a Runnable that reposts itself. startCountDown resets the
 * counter and runs the first tick at once; each tick shows the number and reposts itself a second
 * later; the tick that finds zero calls the listener and stops. Detaching from the window drops
 * any pending tick, so the listener is not called after that.
 */
package com.drabeto.cleaner.ui.view.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A close button that counts down from 5 to 1, a second each, then tells its listener.
 */
public class CountDownCloseButton extends AppCompatTextView {

    public interface OnCountDownListener {
        void onCountDownFinished();
    }

    private static final int SECONDS = 5;

    private OnCountDownListener listener;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft == 0) {
                if (listener != null) {
                    listener.onCountDownFinished();
                }
                return;
            }
            // Shows the value before decrementing, so the texts go 5, 4, 3, 2, 1. The sixth tick,
            // about five seconds after start, finds zero.
            setText(String.valueOf(secondsLeft--));
            postDelayed(this, 1000);
        }
    };

    public CountDownCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        removeCallbacks(tick);
        secondsLeft = SECONDS;
        tick.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
