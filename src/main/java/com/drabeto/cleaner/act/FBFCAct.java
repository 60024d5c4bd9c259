/*
 * Runs a timed memory boost screen: it spins an icon, posts a 6000 ms minimum-time message, and
 * gives RunningAppManager its handler so scan and kill events arrive as messages on this thread.
 * Scanned apps collect in appsToKill. At scan end they become a kill queue, and each kill callback
 * animates the app's icon and schedules the next kill 100 ms later. The finish sequence needs both
 * minBoostElapsed and allAppsKilled, so whichever is set second starts it: it writes the
 * freed-memory summary, plays two zoom animations and then reveals the counting-down close button.
 * The finished flag, set in finish(), silences later messages and callbacks.
 */
package com.drabeto.cleaner.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.sdk.AdManager;
import com.ads.sdk.listener.AdListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.drabeto.cleaner.util.SizeFormatter;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.db.mod.CleanManager;
import com.drabeto.cleaner.db.mod.mm.RunningAppInfo;
import com.drabeto.cleaner.db.mod.mm.RunningAppManager;
import com.drabeto.cleaner.ui.view.dialog.DisableDialog;
import com.drabeto.cleaner.ui.view.widgets.CountDownCloseButton;
import com.drabeto.utils.analytics.Analytics;
import com.drabeto.utils.util.AdParams;
import com.drabeto.utils.util.log.Logger;
import com.drabeto.utils.util.firebase.remoteconf.config.AutoBoostConfigure;

import fancy.hero.war.sniper.legend.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FBFCAct extends BActivity {

    /**
     * Used as a message code, not a length of time. The minimum boost time is the 6000 ms delay
     * posted in initViews.
     */
    public static final int MSG_MIN_BOOST_DURATION = 1000;
    /**
     * Message code that asks RunningAppManager to kill the next queued app. onAppKilled keeps at
     * most one pending copy of it, delayed 100 ms.
     */
    private static final int MSG_KILL_NEXT_APP = 1001;

    private LayoutInflater inflater;

    private View rootView;
    private RelativeLayout adContainer;
    private ImageView spinnerIcon;
    private RelativeLayout iconContainer;
    private TextView summaryText;
    private CountDownCloseButton closeButton;
    private View zoomInTarget;
    private View zoomOutTarget;

    /**
     * Created in initViews and also registered with RunningAppManager, so the manager's events and
     * this class's own timers share one queue and are handled one at a time.
     */
    private MessageHandler handler;

    private int screenWidth;
    private int screenHeight;
    /**
     * Set only when the MSG_MIN_BOOST_DURATION message is handled. Until then playFinishAnimation
     * returns at once, so even a quick kill run waits out the full 6000 ms.
     */
    private boolean minBoostElapsed;
    /**
     * Set after the last kill callback, or at scan end when there is nothing to kill. It is the
     * second condition that playFinishAnimation checks.
     */
    private boolean allAppsKilled;
    /**
     * Set in finish(). The handler and the animation and countdown callbacks test it, so work that
     * arrives after closing is dropped.
     */
    private boolean finished;

    /**
     * Filled one entry per scan message, or in bulk from getRunningApps() if it is empty at scan
     * end. It is handed to the manager as the kill queue and later summed by updateSummary.
     */
    private List<RunningAppInfo> appsToKill = new ArrayList<>();
    /**
     * Kept so stopSpinner can cancel the endless rotation. It is null whenever no spinner is
     * running.
     */
    private ObjectAnimator spinAnimator;
    private String entryPoint;

    /**
     * Reaches the activity through a WeakReference, so a delayed message still queued does not
     * keep a closed activity reachable. Messages are dropped once the activity is collected or
     * finished. Codes 7 and 8 both carry a RunningAppInfo in obj plus two ints: 7 only logs them,
     * while 8 uses them as index and total.
     */
    private static final class MessageHandler extends Handler {
        private WeakReference<FBFCAct> activityRef;

        public MessageHandler(FBFCAct activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FBFCAct activity = activityRef.get();
            if (activity != null) {
                if (activity.finished) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        Logger.log("FBFCAct", "MSG_ON_GET_STARTED");
                        activity.onScanStarted();
                        break;
                    case 1:
                        Logger.log("FBFCAct", "MSG_ON_GET_APP");
                        activity.addApp((RunningAppInfo) msg.obj);
                        break;
                    case 2:
                        Logger.log("FBFCAct", "MSG_ON_GET_FINISHED");
                        activity.onScanFinished();
                        break;
                    case MSG_KILL_NEXT_APP:
                        RunningAppManager.INSTANCE.killNext();
                        break;
                    case 7:
                        activity.logAppKilled((RunningAppInfo) msg.obj, msg.arg1, msg.arg2);
                        break;
                    case 8:
                        activity.onAppKilled((RunningAppInfo) msg.obj, msg.arg1, msg.arg2);
                        break;
                    case MSG_MIN_BOOST_DURATION:
                        Logger.log("FBFCAct", "MSG_MIN_BOOST_DURATION");
                        // The flag is set before the call because playFinishAnimation returns
                        // early while it is false.
                        activity.minBoostElapsed = true;
                        activity.playFinishAnimation();
                        break;
                }
            }
        }
    }

    private void addApp(RunningAppInfo appInfo) {
        appsToKill.add(appInfo);
    }

    private void logAppKilled(RunningAppInfo appInfo, int index, int totalCount) {
        Logger.log("FBFCAct", "onSingleAppKilled: " + appInfo.name);
    }

    /**
     * Each call adds a fresh ImageView to iconContainer and plays a 900 ms set on it. The icon
     * fades in over 0–300 ms and fades out over 300–900 ms, while it slides from a random point
     * toward the middle and shrinks to a tenth of its size. A null container or app makes the call
     * a no-op.
     */
    private void animateAppIcon(RunningAppInfo appInfo) {
        if (iconContainer == null || appInfo == null) {
            return;
        }
        final ImageView appIcon = new ImageView(getApplicationContext());
        appIcon.setImageDrawable(appInfo.icon);
        iconContainer.addView(appIcon);
        // Passing true makes the child animations share the set's interpolator.
        AnimationSet animSet = new AnimationSet(true);
        AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
        alphaIn.setDuration(300);
        animSet.addAnimation(alphaIn);
        AlphaAnimation alphaOut = new AlphaAnimation(1, 0);
        alphaOut.setDuration(600);
        alphaOut.setStartOffset(300);
        animSet.addAnimation(alphaOut);
        Random random = new Random();
        // Both values lie in [0, 1) and are used as fractions of the parent's width and height.
        float relStartX = random.nextFloat();
        float relStartY = random.nextFloat();
        // Icons starting in the middle area are moved towards the top or bottom edge
        if (relStartX > 0.16f && relStartX < 0.83f && relStartY > 0.16f && relStartY < 0.83f) {
            // Worked values: 0.25 becomes 0.09 and 0.4 becomes 0.07, which are near the top. 0.6
            // becomes 0.9 and 0.75 becomes 0.92, which are near the bottom.
            if (relStartY < 0.33f) {
                relStartY -= 0.16f;
            } else if (relStartY >= 0.33f && relStartY <= 0.5f) {
                relStartY -= 0.33f;
            } else if (relStartY > 0.5f && relStartY < 0.67f) {
                relStartY = 1 - (relStartY - 0.5f);
            } else if (relStartY >= 0.67f) {
                relStartY = 1 - (relStartY - 0.67f);
            }
        }
        // Offsets are fractions of the parent, applied from the icon's top-left placement in the
        // RelativeLayout. The icon therefore travels from (x·width, y·height) to half the parent's
        // width and height.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, relStartX
                , Animation.RELATIVE_TO_PARENT, 0.5f
                , Animation.RELATIVE_TO_PARENT, relStartY
                , Animation.RELATIVE_TO_PARENT, 0.5f);
        translate.setDuration(900);
        animSet.addAnimation(translate);
        // Shrinks from full size to 10%, with the pivot at half the parent's width and height.
        ScaleAnimation scale = new ScaleAnimation(1, 0.1f
                , 1, 0.1f
                , Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        scale.setDuration(900);
        animSet.addAnimation(scale);

        // Keeps the final state, faded out and shrunk, once the set ends, instead of snapping back
        // to a fully visible icon.
        animSet.setFillAfter(true);
        appIcon.startAnimation(animSet);
    }

    /**
     * index is zero-based. With totalCount 3, the calls with index 0 and 1 each queue the next
     * kill, and index 2 ends the run and tries the finish sequence.
     */
    private void onAppKilled(RunningAppInfo appInfo, int index, int totalCount) {
        Logger.log("FBFCAct", "onSingleAppKilled: " + appInfo.name + ", pos:" + index + ", total:" + totalCount);
        animateAppIcon(appInfo);
        if (index + 1 == totalCount) {
            RunningAppManager.INSTANCE.finishKilling();
            allAppsKilled = true;
            playFinishAnimation();
        } else {
            // Clearing any pending request first leaves a single kill request in the queue, even
            // if callbacks overlap.
            if (handler.hasMessages(MSG_KILL_NEXT_APP)) {
                handler.removeMessages(MSG_KILL_NEXT_APP);
            }
            handler.sendEmptyMessageDelayed(MSG_KILL_NEXT_APP, 100);
        }
    }

    /**
     * Handles both the close button (cv) and the overflow button (cz). A close tap is ignored once
     * finished is set. The overflow button opens a menu whose a2 item shows the disable dialog.
     */
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cv:
                if (!finished) {
                    if (isFinishing()) {
                        return;
                    }
                    finish();
                }
                break;
            case R.id.cz:
                PopupMenu popupMenu = new PopupMenu(this, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.a2:
                                showDisableDialog();
                                break;
                        }
                        // Returning false reports the item as not consumed by this listener.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.e);
                // Skips showing the menu while the activity is closing.
                if (isFinishing()) {
                    return;
                }
                popupMenu.show();
                break;
        }
    }

    /**
     * Cancels any running spinner first, so repeat calls never leave two animators. It then turns
     * the icon one full turn counterclockwise every 500 ms, linearly and without end.
     */
    private void startSpinner() {
        stopSpinner();
        if (spinnerIcon != null) {
            spinAnimator = ObjectAnimator.ofFloat(spinnerIcon, "rotation", 0f, -360f);
            spinAnimator.setDuration(500);
            spinAnimator.setInterpolator(new LinearInterpolator());
            spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
            spinAnimator.start();
        }
    }

    /**
     * Also called from onDestroy, since an infinite animator keeps running until it is cancelled.
     */
    private void stopSpinner() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
    }

    /**
     * Guarded twice, so no dialog is shown once finish() has run or the activity is otherwise
     * finishing.
     */
    private void showDisableDialog() {
        if (finished)
            return;
        if (isFinishing()) {
            return;
        }
        final FragmentManager fragmentManager = getSupportFragmentManager();
        DisableDialog dialog = DisableDialog.newInstance();
        dialog.show(fragmentManager, "disable_dialog");
    }

    private void onScanStarted() {
    }

    /**
     * If no app arrived through scan messages, falls back to the manager's running list. A
     * non-empty list becomes the kill queue with the handler, and the first kill is started here;
     * the rest follow from onAppKilled. An empty list counts as all killed, so the finish sequence
     * can still run.
     */
    private void onScanFinished() {
        if (appsToKill == null || appsToKill.size() == 0) {
            appsToKill.addAll(RunningAppManager.INSTANCE.getRunningApps());
        }
        if (appsToKill.size() > 0) {
            RunningAppManager.INSTANCE.setKillQueue(appsToKill, handler, 100);
            RunningAppManager.INSTANCE.killNext();
        } else {
            allAppsKilled = true;
            playFinishAnimation();
        }
    }

    /**
     * Does nothing until both gates are open. It then fills in the summary, waits 900 ms and zooms
     * zoomOutTarget out over 500 ms. Next it zooms zoomInTarget in over 500 ms, and finally shows
     * the close button and starts its countdown. Each nested callback rechecks finished because it
     * may fire after the screen has closed.
     */
    private void playFinishAnimation() {
        if (!minBoostElapsed) {
            return;
        }
        if (allAppsKilled) {
            updateSummary();
            YoYo.with(Techniques.ZoomOut).duration(500).delay(900).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (finished) {
                        return;
                    }
                    YoYo.with(Techniques.ZoomIn).duration(500).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (finished) {
                                return;
                            }
                            closeButton.setVisibility(View.VISIBLE);
                            closeButton.startCountDown();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).playOn(zoomInTarget);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).playOn(zoomOutTarget);
        }
    }

    /**
     * Sums memorySize over selected apps only, then builds styled text. When memory was freed, it
     * is string c2 in style a1, the formatted size in style a2, then string bp in style a1. When
     * nothing was freed, it is string c4 in style a1.
     */
    private void updateSummary() {
        int killedMem = 0;
        for (RunningAppInfo appInfo : appsToKill) {
            if (appInfo.selected) {
                killedMem += appInfo.memorySize;
            }
        }
        SpannableStringBuilder ss = new SpannableStringBuilder();

        TextAppearanceSpan primaryAs = new TextAppearanceSpan(this, R.style.a1);
        TextAppearanceSpan secondaryAs;

        int start = ss.length();
        if (killedMem > 0) {
            secondaryAs = new TextAppearanceSpan(this, R.style.a2);
            ss.append(getString(R.string.c2));
            // A new span is needed here because primaryAs is attached later to the last run.
            // Setting one span object twice would only move it.
            ss.setSpan(new TextAppearanceSpan(this, R.style.a1), start, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start = ss.length();

            // Multiplying by 1024L does the math in long. For example, 3000000 gives 3072000000,
            // which is past the int limit.
            ss.append(SizeFormatter.format(killedMem * 1024L));
            ss.setSpan(secondaryAs, start, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start = ss.length();
            ss.append(getString(R.string.bp));
        } else {
            ss.append(getString(R.string.c4));
        }
        // start now marks the last run appended, so primaryAs covers only bp or c4.
        ss.setSpan(primaryAs, start, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        summaryText.setText(ss);
    }

    private void cleanup() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.o;
    }

    /**
     * Binds the views and arms the timers and the kill pipeline, then handles analytics, the ad
     * and auto-boost postponement. The handler must exist and be registered before scan messages
     * are expected. The minimum-time message is posted once per call.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(this);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        rootView = findViewById(android.R.id.content);
        // One-shot listener: it removes itself on the first pass and returns true, so that frame
        // is still drawn.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        adContainer = findViewById(R.id.a9);
        spinnerIcon = findViewById(R.id.py);
        iconContainer = findViewById(R.id.aw);
        summaryText = findViewById(R.id.ca);
        zoomInTarget = findViewById(R.id.c_);
        zoomOutTarget = findViewById(R.id.pz);
        closeButton = findViewById(R.id.cv);
        closeButton.setOnClickListener(this::onViewClicked);
        findViewById(R.id.cz).setOnClickListener(this::onViewClicked);

        closeButton.setOnCountDownListener(() -> {
            if (finished) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            finish();
        });
        // A Handler built with no looper binds to the thread running initViews. All scan and kill
        // callbacks routed through it run there.
        handler = new MessageHandler(this);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_MIN_BOOST_DURATION), 6000);
        // Resetting after posting is fine, because the posted message is only handled after
        // initViews returns to the looper.
        minBoostElapsed = false;
        allAppsKilled = false;
        finished = false;
        RunningAppManager.INSTANCE.setHandler(handler);
        startSpinner();
        final AppConfigStore appConfigStore = new AppConfigStore(getApplicationContext());
        appConfigStore.markBoosted();
        CleanManager.getInstance().refresh();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            entryPoint = intent.getStringExtra("entry_point");
            Analytics.trackFastBoostEntry(this, entryPoint);
        }
        // If the native ad for this placement is not loaded yet, it is requested and shown in
        // adContainer when its load completes. Otherwise it is shown right away.
        if (!AdManager.getInstance(this).isLoaded("fast_boost_native")) {
            final AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded(String priority, String placement, String extra) {
                    super.onAdLoaded(priority, placement, extra);
                    AdManager.getInstance(FBFCAct.this).show("fast_boost_native", adContainer);
                }
            };
            AdManager.getInstance(this).load("fast_boost_native", AdParams.get(), listener);
        } else {
            AdManager.getInstance(this).show("fast_boost_native", adContainer);
        }
        // Applied once per request: the last auto-boost time is backdated by half the configured
        // interval and the flag is cleared. With an interval of 3600000 ms, the stored time
        // becomes now minus 1800000 ms.
        if (appConfigStore.shouldPostponeAutoBoost()) {
            Analytics.logEvent("FBA Postpone");
            long offset = AutoBoostConfigure.getCurrentConfigure().interval / 2;
            appConfigStore.setLastAutoBoostTime(System.currentTimeMillis() - offset);
            appConfigStore.setPostponeAutoBoost(false);
        }
    }

    /**
     * finished is set here, so both close paths, the close tap and the countdown end, stop the
     * handler and animation callbacks.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);
        finished = true;
        Logger.log("FBFCAct", "finish() ........................");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
    }

    /**
     * Stops the endless rotation so it does not outlive the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSpinner();
        cleanup();
    }
}
