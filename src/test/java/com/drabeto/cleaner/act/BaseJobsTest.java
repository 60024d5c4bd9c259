/*
 * Covers startup and the general screens. These are the remote-config fetch announced on EventBus,
 * the force-update dialog and the rules for showing it, the delayed guide window that closes
 * itself, the about and privacy pages, and the countdown with its skip control. Remote values come
 * either from a remote_config.json written into the app's files directory before the looper runs,
 * or from values set straight into ConfContainerHolderSingleton.
 */
package com.drabeto.cleaner.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabeto.cleaner.ScreenTest;
import com.drabeto.cleaner.event.ShowGuideWindowEvent;
import com.drabeto.utils.util.event.FirebaseInitEvent;
import com.drabeto.utils.util.firebase.remoteconf.ConfContainerHolderSingleton;

import fancy.hero.war.sniper.legend.R;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class BaseJobsTest extends ScreenTest {

    public static class FetchWatcher {
        final List<FirebaseInitEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(FirebaseInitEvent event) {
            events.add(event);
        }
    }

    @Test
    public void appStartFetchesRemoteConfigAndForceUpdateOpensStorePage() throws Exception {
        Application app = app();
        // Written before idle(0) runs the queued startup work, so the fetch that work starts can
        // read this file.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "remote_config.json"))) {
            out.write("{\"force_update\":{\"enable\":true,\"packageName\":\"com.example.next\"}}");
        }
        FetchWatcher watcher = new FetchWatcher();
        // Registered only around idle(0), so a count of exactly one shows the startup work fetched
        // once.
        EventBus.getDefault().register(watcher);
        idle(0);
        EventBus.getDefault().unregister(watcher);
        assertEquals(1, watcher.events.size());

        AIFCAct activity = launch(AIFCAct.class);
        // Returns true because both the enable flag and a package name are set.
        assertTrue(activity.checkForceUpdate());
        idle(0);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update_dialog");
        // Not cancelable, so back or a touch outside cannot dismiss it.
        assertFalse(dialog.isCancelable());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.example.next"));
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void forceUpdateNeedsBothTheFlagAndAPackage() {
        AIFCAct activity = launch(AIFCAct.class);
        // Three cases: a flag without a package, a package with the flag off, and no force_update
        // key at all (null becomes an empty map); each must return false.
        String[] configs = {"{\"enable\":true}", "{\"enable\":false,\"packageName\":\"com.example.next\"}", null};
        for (String config : configs) {
            ConfContainerHolderSingleton.setValues(config == null ? Collections.emptyMap()
                    : Collections.singletonMap("force_update", config));
            assertFalse(config, activity.checkForceUpdate());
        }
        idle(0);
        // After pending work runs, none of the three cases may leave a dialog behind.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("update_dialog"));
    }

    @Test
    public void guideWindowOpensAfterTheDelayAndClosesItself() {
        AIFCAct activity = launch(AIFCAct.class);
        activity.onEvent(new ShowGuideWindowEvent());
        // Nothing has started at 400 ms but a start exists by 500 ms, so the delay falls between
        // the two.
        idle(400);
        assertNull(nextStarted());
        idle(100);
        Intent window = nextStarted();
        assertEquals(AppUsgGuideWinFCAct.class.getName(), window.getComponent().getClassName());
        String text = window.getStringExtra("msg_guide_window_show");
        assertEquals(activity.getString(R.string.aj, activity.getString(R.string.app_name)), text);

        // Message 3 sent straight to the handler also starts the window, with the other message
        // text.
        activity.handler.sendEmptyMessage(3);
        idle(0);
        assertEquals(activity.getString(R.string.hb, activity.getString(R.string.app_name)),
                nextStarted().getStringExtra("msg_guide_window_show"));

        // Uptime at launch, so the idle below can subtract the time setup already spent.
        long start = SystemClock.uptimeMillis();
        AppUsgGuideWinFCAct shown = launch(AppUsgGuideWinFCAct.class, window);
        assertEquals(text, ((TextView) shown.findViewById(R.id.h0)).getText().toString());
        // setup already ran the window's 1 s animation
        idle(2900 - (SystemClock.uptimeMillis() - start));
        // Still open 2900 ms after launch and finishing by 3000 ms; if setup used 1000 ms, the
        // idle above is 1900 ms.
        assertFalse(shown.isFinishing());
        idle(100);
        assertTrue(shown.isFinishing());

        AppUsgGuideWinFCAct closed = launch(AppUsgGuideWinFCAct.class, window);
        // Tapping this view finishes the window at once, without waiting.
        closed.findViewById(R.id.ec).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndOpensThePrivacyPolicy() {
        AIFCAct about = launch(AIFCAct.class);
        assertEquals("1.0.9", ((TextView) about.findViewById(R.id.qq)).getText().toString());
        TextView link = about.findViewById(R.id.ot);
        // Exactly one underline span covers the link text.
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), UnderlineSpan.class).length);
        link.performClick();
        Intent privacy = nextStarted();
        assertEquals(PIFCAct.class.getName(), privacy.getComponent().getClassName());

        PIFCAct policy = launch(PIFCAct.class, privacy);
        assertEquals(policy.getString(R.string.jd), ((Toolbar) policy.findViewById(R.id.pe)).getTitle());
        // Only checks that some URL was loaded, not which one.
        assertNotNull(shadowOf((WebView) policy.findViewById(R.id.r1)).getLastLoadedUrl());
        // Home finishes each page separately: the policy first, then about.
        policy.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(policy.isFinishing());
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void countdownShowsSkipFromThreeAndFinishesAtTheEnd() {
        CVAFCAct countdown = launch(CVAFCAct.class);
        TextView skip = countdown.findViewById(R.id.nk);
        // At 1 s skip is still hidden; at 2 s it shows 3, reaches 0 three seconds later at 5 s,
        // and the screen finishes between 5 s and 6 s.
        idle(1000);
        assertEquals(View.INVISIBLE, skip.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(countdown.getString(R.string.jh, 3), skip.getText().toString());
        idle(3000);
        assertEquals(countdown.getString(R.string.jh, 0), skip.getText().toString());
        assertFalse(countdown.isFinishing());
        idle(1000);
        assertTrue(countdown.isFinishing());
    }

    @Test
    public void skipFinishesTheCountdownAtOnce() {
        CVAFCAct countdown = launch(CVAFCAct.class);
        idle(2000);
        // Tapping skip at 2 s finishes the screen immediately, without waiting for the count.
        countdown.findViewById(R.id.nk).performClick();
        assertTrue(countdown.isFinishing());
    }
}
