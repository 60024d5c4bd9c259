/*
 * Boost screen. Just before the first frame draws, it plays a scale-in animation, then starts
 * looping idle animations and a RunningAppManager scan whose progress comes back as messages on
 * MessageHandler. Scanned apps collect in appList. When the scan ends, the memory of the selected
 * ones is summed and a boost of the list is requested on the same handler. The result appears only
 * once both the boost-finished message and a 6000 ms timer have arrived; it brings a reveal
 * animation, the freed size and the "fast_boost_native" ad. The finished flag, set in finish(),
 * makes the handler and animation callbacks ignore anything that arrives after the screen is left.
 */
package com.drabeto.cleaner.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.core.AdConfig;
import com.drabeto.cleaner.util.AdInitializer;
import com.drabeto.cleaner.util.SizeFormatter;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.db.mod.CleanManager;
import com.drabeto.cleaner.db.mod.mm.RunningAppInfo;
import com.drabeto.cleaner.db.mod.mm.RunningAppManager;
import com.drabeto.cleaner.ui.view.dialog.DisableDialog;
import com.drabeto.cleaner.ui.view.widgets.StarCircleView;
import com.drabeto.utils.analytics.Analytics;
import com.drabeto.utils.util.AdParams;
import com.drabeto.utils.util.firebase.remoteconf.config.AutoBoostConfigure;
import com.drabeto.utils.util.log.Logger;

import fancy.hero.war.sniper.legend.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;

public class OTBFCAct extends BActivity {

    private StarCircleView starCircleView;
    private RelativeLayout boostContainer;
    private View resultView;
    private RelativeLayout adContainer;
    private View rootView;
    private View translucentBgView;
    private TextView statusText;
    private ImageView iconView;

    private LayoutInflater inflater;
    private int screenWidth;
    private int screenHeight;

    /**
     * One entry is added per MSG_ON_GET_APP; the list is created in initViews, before the scan can
     * start.
     */
    private List<RunningAppInfo> appList;
    /**
     * Set in finish(). The handler and the animation and result steps check it to drop work that
     * arrives late.
     */
    private boolean finished = false;
    private MessageHandler messageHandler;
    private ObjectAnimator iconAnimator;
    private ValueAnimator starAnimator;

    /**
     * Sum of memorySize over selected apps, filled in onGetFinished and multiplied by 1024 for
     * display.
     */
    private int totalSize;
    /**
     * Comes from the entry_point extra, or is "Shortcut" when there is none; it decides whether
     * the menu button is shown.
     */
    private String entryPoint;
    /**
     * The two result gates: the 6000 ms timer sets one and the boost-finished message sets the
     * other, and tryShowResult needs both.
     */
    private boolean minDurationPassed = false;
    private boolean boostFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);

        // Loads the native ad ahead of time if it is not loaded yet, so it may be ready when
        // tryShowResult runs.
        if (!AdConfig.getInstance(this).isLoaded("fast_boost_native")) {
            AdConfig.getInstance(OTBFCAct.this).load("fast_boost_native", AdParams.get());
        }
    }

    @Override
    public void finish() {
        // finished is raised right after super.finish(), so any handler message or animation end
        // still queued is then ignored.
        super.finish();
        overridePendingTransition(-1, -1);
        finished = true;
        Logger.log("OTBFCAct", "finish() ........................");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Sets entryPoint, so it must run before initViews reads it. It first marks a boost in
     * AppConfigStore and resets CleanManager. Without an entry_point extra the entry counts as
     * "Shortcut". If an auto-boost postpone is then pending, the last auto-boost time is set half
     * an interval back and the flag cleared. For an interval of 3,600,000 ms, the stored time
     * becomes now minus 1,800,000 ms.
     */
    private void initData() {
        AppConfigStore config = new AppConfigStore(LitePalApplication.getContext());
        config.markBoosted();
        CleanManager.getInstance().reset();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            entryPoint = intent.getStringExtra("entry_point");
            Analytics.logBoostEnter(this, entryPoint);
        } else {
            entryPoint = "Shortcut";
            Analytics.logBoostEnter(this, entryPoint);
            if (config.shouldPostponeAutoBoost()) {
                Analytics.logEvent("FBA Postpone");
                long interval = AutoBoostConfigure.getCurrentConfigure().interval;
                config.setLastAutoBoostTime(System.currentTimeMillis() - interval / 2L);
                config.setPostponeAutoBoost(false);
            }
        }
    }

    private void showDisableDialog() {
        // Skipped once the activity is finishing, so no dialog fragment is shown on a closing
        // screen.
        if (isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        DisableDialog.newInstance().show(fm, "disable_dialog");
    }

    /**
     * cz opens a popup menu from R.menu.e, whose a2 item shows the disable dialog; e1 closes the
     * screen. cz gets this listener only when the entry is not "Shortcut".
     */
    private void handleClick(View v) {
        switch (v.getId()) {
            case R.id.cz:
                PopupMenu popupMenu = new PopupMenu(this, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.a2) {
                            showDisableDialog();
                        }
                        // Returning false reports the item to PopupMenu as not consumed.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.e);
                if (isFinishing()) {
                    return;
                }
                popupMenu.show();
                break;
            case R.id.e1:
                if (isFinishing()) {
                    return;
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Scales the icon and container 0.6 → 1.15 → 1 over 400 ms. Idle animations, and with them the
     * scan, start only when this ends on a screen not yet finished.
     */
    private void playEntryAnimation() {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.6f, 1.15f, 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                Logger.log("OTBFCAct", "onAnimationUpdate:" + scale);
                iconView.setScaleX(scale);
                iconView.setScaleY(scale);

                boostContainer.setScaleX(scale);
                boostContainer.setScaleY(scale);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finished) {
                    return;
                }
                startIdleAnimations();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(400);
        valueAnimator.start();
    }

    /**
     * The icon bobs 0 → 20 → 0 px on translationY every 1000 ms. The star view turns 0 → 360 every
     * 600 ms and is given angles (-v, v), which move in opposite directions. Both repeat until
     * cancelled. The scan is started only from here, after the entry animation, and it reports to
     * messageHandler.
     */
    private void startIdleAnimations() {
        iconAnimator = ObjectAnimator.ofFloat(iconView, View.TRANSLATION_Y, 0f, 20f, 0f);
        iconAnimator.setDuration(1000);
        iconAnimator.setRepeatCount(ValueAnimator.INFINITE);
        iconAnimator.start();

        starCircleView.setVisibility(View.VISIBLE);
        starAnimator = ValueAnimator.ofFloat(0f, 360f);
        starAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatorValue = (float) animation.getAnimatedValue();
                starCircleView.updateAngles(-animatorValue, animatorValue);
            }
        });
        starAnimator.setInterpolator(new LinearInterpolator());
        starAnimator.setDuration(600);
        starAnimator.setRepeatCount(ValueAnimator.INFINITE);
        starAnimator.start();

        RunningAppManager.INSTANCE.scan(messageHandler);
    }

    private void onGetStarted() {
    }

    /**
     * Sums memorySize over selected apps only, then boosts the whole list. totalSize is passed on as
     * totalSize * 1024 bytes, computed in long.
     */
    private void onGetFinished() {
        totalSize = 0;
        for (RunningAppInfo appInfo : appList) {
            if (appInfo.selected) {
                // Example: selected apps with memorySize 300 and 200 and an unselected one with
                // 500 give totalSize 500, later shown as 512,000 bytes.
                totalSize += appInfo.memorySize;
            }
        }
        RunningAppManager.INSTANCE.boost(appList, messageHandler);
    }

    private void onBoostStart() {
    }

    private void addRunningApp(RunningAppInfo runningAppInfo) {
        appList.add(runningAppInfo);
    }

    /**
     * Called after each of the two gate messages, so the result appears on whichever arrives
     * second. A boost done at 2 s waits for the timer at 6 s; one done at 8 s shows at once. From
     * then on a tap on the translucent background closes the screen. A loaded ad is shown in
     * adContainer; otherwise a new load is requested.
     */
    private void tryShowResult() {
        if (!minDurationPassed) {
            return;
        }
        if (!boostFinished) {
            return;
        }

        Analytics.logBoostResult(this, entryPoint);
        translucentBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("OTBFCAct", "click translucentBgView!");
                finish();
            }
        });
        if (AdConfig.getInstance(this).isLoaded("fast_boost_native") && !finished) {

            AdConfig.getInstance(this).show("fast_boost_native", adContainer);
        } else {

            AdConfig.getInstance(this).load("fast_boost_native", AdParams.get());
        }
        playRevealAnimation();
    }

    private void releaseResources() {
        // The repeating animators would otherwise run on after the screen is gone.
        if (iconAnimator != null) {
            iconAnimator.cancel();
        }
        if (starAnimator != null) {
            starAnimator.cancel();
        }
    }

    /**
     * Stops the star rotation, then reveals resultView. From API 21 a circle grows, centred
     * horizontally and bh/2 above the view's bottom, out to the larger side. With w 1080, h 1920
     * and bh 600, the centre is (540, 1620), the start radius 300 and the end radius 1920. Older
     * versions fade alpha 0 → 1. Both run 400 ms after a 60 ms delay.
     */
    private void playRevealAnimation() {
        if (finished) {
            return;
        }
        try {
            starAnimator.cancel();

            Animator animator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int w = resultView.getMeasuredWidth();
                int h = resultView.getMeasuredHeight();

                int bh = boostContainer.getMeasuredHeight();

                int cx = w / 2;
                int cy = h - bh / 2;
                int finalRadius = Math.max(w, h);

                animator = ViewAnimationUtils.createCircularReveal(resultView, cx, cy, bh / 2, finalRadius);
            } else {
                animator = ObjectAnimator.ofFloat(resultView, View.ALPHA, 0f, 1f);
            }
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // resultView has been INVISIBLE since initViews and is made visible only when
                    // the animator starts, after the 60 ms delay.
                    resultView.setPivotX(0);
                    resultView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(400);
            animator.setStartDelay(60);
            animator.start();

            // The bobbing animator is cancelled before the field is replaced, so the fly-out,
            // which lifts the icon by the full screen height, is the only animation driving
            // translationY.
            if (iconAnimator.isRunning()) {
                iconAnimator.cancel();
            }
            iconAnimator = ObjectAnimator.ofFloat(iconView, View.TRANSLATION_Y, 0f, -screenHeight);
            iconAnimator.setInterpolator(new AccelerateInterpolator());
            iconAnimator.setDuration(400);
            iconAnimator.start();
            boostContainer.setVisibility(View.INVISIBLE);

            showBoostedSize(totalSize * 1024L);

        } catch (Exception e) {

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x;
    }

    /**
     * Order matters: the handler exists and the 6000 ms timer is posted before any scan can start,
     * and initData runs before entryPoint is read.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        rootView = findViewById(android.R.id.content);
        // This one-shot pre-draw listener starts the entry animation once views are measured. It
        // removes itself first so it fires once, and returns true so the frame still draws.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                playEntryAnimation();

                return true;
            }
        });

        adContainer = findViewById(R.id.a9);
        statusText = findViewById(R.id.js);
        translucentBgView = findViewById(R.id.pu);

        iconView = findViewById(R.id.cb);

        boostContainer = findViewById(R.id.ce);
        resultView = findViewById(R.id.c9);
        resultView.setVisibility(View.INVISIBLE);
        // A no-op listener makes resultView clickable, so taps on it are consumed and not passed
        // to views behind it.
        resultView.setOnClickListener(view -> {
        });

        starCircleView = findViewById(R.id.cd);
        starCircleView.setVisibility(View.INVISIBLE);

        AdInitializer.init(this);

        messageHandler = new MessageHandler(this);
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MessageHandler.MSG_MIN_BOOST_DURATION),
                6000L);

        // The flags are reset here as well as at declaration; the timer message posted above is
        // handled only after this method returns.
        minDurationPassed = false;
        boostFinished = false;
        finished = false;

        if (appList == null) {
            appList = new ArrayList<>();
        }
        initData();

        if (entryPoint.equals("Shortcut")) {
            findViewById(R.id.cz).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.cz).setOnClickListener(this::handleClick);
        }

        findViewById(R.id.e1).setOnClickListener(this::handleClick);
    }

    /**
     * Receives scan, boost and timer messages on the looper of the thread that creates it. A
     * WeakReference to the activity keeps a queued message, such as the 6000 ms timer, from
     * holding a destroyed activity. Messages are dropped once the activity is gone or finished.
     * Only MSG_ON_BOOST_FINISHED and MSG_MIN_BOOST_DURATION break out of the switch to reach
     * tryShowResult; every other case returns.
     */
    private static final class MessageHandler extends Handler {

        public static final int MSG_ON_GET_STARTED = 0;
        public static final int MSG_ON_GET_APP = 1;
        public static final int MSG_ON_GET_FINISHED = 2;

        public static final int MSG_ON_BOOST_START = 3;
        public static final int MSG_ON_BOOST_IN_PROGRESS = 4;
        public static final int MSG_ON_BOOST_FINISHED = 5;

        /**
         * Kept apart from the 0–5 scan and boost codes, so the timer cannot be read as one of
         * them.
         */
        public static final int MSG_MIN_BOOST_DURATION = 1000;

        private WeakReference<OTBFCAct> activityRef;

        public MessageHandler(OTBFCAct activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OTBFCAct activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.finished) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_GET_STARTED:
                    Logger.log("OTBFCAct", "MSG_ON_GET_STARTED");
                    activity.onGetStarted();
                    return;
                case MSG_ON_GET_APP:
                    Logger.log("OTBFCAct", "MSG_ON_GET_APP");
                    // msg.obj carries the scanned RunningAppInfo for this message.
                    activity.addRunningApp((RunningAppInfo) msg.obj);
                    return;
                case MSG_ON_GET_FINISHED:
                    Logger.log("OTBFCAct", "MSG_ON_GET_FINISHED");
                    activity.onGetFinished();
                    return;
                case MSG_ON_BOOST_START:
                    Logger.log("OTBFCAct", "MSG_ON_BOOST_START");
                    activity.onBoostStart();
                    return;
                case MSG_ON_BOOST_IN_PROGRESS:
                    Logger.log("OTBFCAct", "MSG_ON_BOOST_IN_PROGRESS");
                    return;
                case MSG_ON_BOOST_FINISHED:
                    Logger.log("OTBFCAct", "MSG_ON_BOOST_FINISHED");
                    activity.boostFinished = true;
                    break;
                case MSG_MIN_BOOST_DURATION:
                    Logger.log("OTBFCAct", "MSG_MIN_BOOST_DURATION");
                    activity.minDurationPassed = true;
                    break;
                default:
                    return;
            }
            activity.tryShowResult();
        }
    }

    /**
     * The formatter's first two parts are joined and styled with ez, then the label string fd is
     * appended and styled with ey. offset marks where each span starts.
     */
    private void showBoostedSize(long size) {
        final String[] sizeParts = SizeFormatter.formatSize(size);
        final TextAppearanceSpan sizeStyle = new TextAppearanceSpan(this, R.style.ez);
        final TextAppearanceSpan labelStyle = new TextAppearanceSpan(this, R.style.ey);
        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        int offset = ssb.length();
        ssb.append(sizeParts[0] + sizeParts[1]);
        ssb.setSpan(sizeStyle, offset, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        offset = ssb.length();
        ssb.append(getResources().getString(R.string.fd));
        ssb.setSpan(labelStyle, offset, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        statusText.setText(ssb);
    }
}
