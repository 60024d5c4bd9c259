/*
 * Runs a countdown screen that closes itself. A task repeated every second on MessageBus counts
 * skipTime down from 5, shows the skip button from 3 on, and finishes after the count reaches 0.
 * Tapping the skip button cancels the task and finishes at once. onDestroy also cancels the task,
 * so no tick runs once the screen is gone.
 */
package com.drabeto.cleaner.act;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeto.utils.util.log.Logger;
import com.drabeto.utils.util.MessageBus;

import fancy.hero.war.sniper.legend.R;

public class CVAFCAct extends BActivity {
    private RelativeLayout container;

    private TextView skipButton;

    /**
     * Seconds left; each tick lowers it by one.
     */
    private int skipTime = 5;

    private Runnable skipTask = new Runnable() {
        @Override
        public void run() {
            // Starting from 5, ticks at about 1, 2, 3, 4 and 5 seconds give 4, 3, 2, 1 and 0, and
            // the button shows from 3 on. The tick at about 6 seconds sees 0, finishes and does
            // not reschedule.
            if (skipTime <= 0) {
                finish();
                return;
            }

            skipTime--;
            if (skipTime <= 3) {
                if (skipButton != null) {
                    skipButton.setVisibility(View.VISIBLE);
                    skipButton.setText(buildSkipText());
                }
            }
            // Rescheduled after each decrement, so only one tick is pending at a time.
            scheduleSkipTick();

            Logger.log("CVAFCAct", "mSkipTime = " + skipTime);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.m;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        container = findViewById(R.id.a9);

        initLayout();

        skipButton = findViewById(R.id.nk);
        if (skipButton != null) {
            skipButton.setOnClickListener((v) -> {
                MessageBus.cancel(skipTask);
                finish();
            });
        }
    }

    private void initLayout() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first tick is queued in onCreate, one second after creation.
        scheduleSkipTick();
    }

    private void scheduleSkipTick() {
        MessageBus.postDelayed(skipTask, 1000);
    }

    @Override
    protected void onDestroy() {
        MessageBus.cancel(skipTask);

        super.onDestroy();
    }

    private SpannableStringBuilder buildSkipText() {
        TextAppearanceSpan numSpan = new TextAppearanceSpan(this, R.style.hf);

        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(getResources().getString(R.string.jh, skipTime));

        // The span covers one character, which fits because the button only shows values 3 down to
        // 0. It marks the first place that digit appears in the formatted text.
        int index = text.toString().indexOf(String.valueOf(skipTime));
        if (index >= 0) {
            text.setSpan(numSpan, index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return text;
    }
}
