/*
 * Tests the boost flows on a fake device with two running apps: a user game using 2048 KB and a
 * system phone process using 1024 KB. Memory is 1000 free out of 4000, and usage access is
 * granted. Covered are the phone boost with its permission and result pages, dialogs driven by
 * remote config, the fast boost and its menu, the one-tap boost's timing and cleanup, the sheet
 * opened on unlock and its countdown, and the boost-result shortcut. In every flow only non-system
 * packages are expected in killed(), in process order, and KB sizes appear converted, so 2048 KB
 * reads as 2.0 MB.
 */
package com.drabeto.cleaner.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabeto.cleaner.ScreenTest;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.db.mod.mm.RunningAppManager;
import com.drabeto.cleaner.ui.fragment.BoostStatusFragment;
import com.drabeto.cleaner.ui.fragment.PermissionFragment;
import com.drabeto.cleaner.ui.fragment.ResultFragment;
import com.drabeto.utils.util.firebase.FirebaseHelper;
import com.drabeto.utils.util.firebase.remoteconf.ConfContainerHolderSingleton;

import fancy.hero.war.sniper.legend.R;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

public class BoostJobsTest extends ScreenTest {

    /**
     * Used share is (4000 - 1000) / 4000 = 75%, the figure the status page must show.
     */
    @Before
    public void twoRunningApps() {
        runningApp("com.example.game", 101, 2048, false);
        runningApp("com.android.phone", 102, 1024, true);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000;
        memory.availMem = 1000;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        usageAccess(true);
    }

    private static Fragment page(DBFCAct boost) {
        return boost.getSupportFragmentManager().findFragmentById(R.id.eh);
    }

    /**
     * Idles after the click so that work the button posts to the main looper has run before the
     * caller asserts.
     */
    private static void clickDialogButton(DialogFragment dialog, int which) {
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        idle(0);
    }

    @Test
    public void phoneBoostKillsTheSelectedAppsAndShowsTheFreedMemory() throws Exception {
        DBFCAct boost = launch(DBFCAct.class);
        BoostStatusFragment status = (BoostStatusFragment) page(boost);
        View button = status.getView().findViewById(R.id.boost_button);
        // Waiting on the enabled state instead of a fixed delay lets the background scan finish at
        // its own pace.
        waitFor(button::isEnabled);
        assertEquals("RAM used: 75%", text(status.getView().findViewById(R.id.ram_usage)));
        // Both processes are listed, the system one included, although only the game gets killed.
        assertEquals(2, ((ViewGroup) status.getView().findViewById(R.id.app_list)).getChildCount());

        button.performClick();
        waitFor(() -> page(boost) instanceof ResultFragment);
        // The system phone process is spared; the 2048 KB freed shows as 2.0 MB.
        assertEquals(Collections.singletonList("com.example.game"), killed());
        assertTrue(new AppConfigStore(app()).getLastBoostTime() > 0);
        assertEquals("2.0 MB of memory freed", text(page(boost).getView()));
    }

    @Test
    public void aBoostWithinThreeMinutesGoesStraightToTheResult() {
        // Marking a boost just now puts the launch inside the three-minute window, so no scan page
        // appears.
        new AppConfigStore(app()).markBoosted();
        DBFCAct boost = launch(DBFCAct.class);
        assertTrue(page(boost) instanceof ResultFragment);
    }

    @Test
    public void withoutUsageAccessTheBoostAsksForIt() {
        usageAccess(false);
        DBFCAct boost = launch(DBFCAct.class);
        assertTrue(page(boost) instanceof PermissionFragment);
        page(boost).getView().findViewById(R.id.grant_button).performClick();
        Intent guide = nextStarted();
        assertEquals(AppUsgGuideFCAct.class.getName(), guide.getComponent().getClassName());
        // The guide learns which feature sent it from the feature extra.
        assertEquals(boost.getString(R.string.gz), guide.getStringExtra("feature"));

        // With this static flag set, the permission dialog also shows over the permission page;
        // closeScreens resets the flag.
        AppConfigStore.appUsageGuideDialog = true;
        DBFCAct withDialog = launch(DBFCAct.class);
        assertNotNull(withDialog.getSupportFragmentManager().findFragmentByTag("permission_guide"));
        assertTrue(page(withDialog) instanceof PermissionFragment);

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, grant, then resume: the resumed screen checks access again and swaps to the
        // status page.
        instrumentation.callActivityOnPause(boost);
        usageAccess(true);
        instrumentation.callActivityOnResume(boost);
        idle(0);
        assertTrue(page(boost) instanceof BoostStatusFragment);
    }

    @Test
    public void backAsksForMissingUsageAccessAndGrantOpensTheGuideWindow() throws Exception {
        usageAccess(false);
        try (FileWriter out = new FileWriter(new File(app().getFilesDir(), "remote_config.json"))) {
            // This value makes back ask for usage access instead of leaving the screen.
            out.write("{\"permission_config\":\"appusage_guide_back\"}");
        }
        // Fetched and idled before launch, so the value is already loaded when back is pressed.
        FirebaseHelper.fetchRemoteConfig(app());
        idle(0);
        DBFCAct boost = launch(DBFCAct.class);
        boost.onBackPressed();
        idle(0);
        assertFalse(boost.isFinishing());
        DialogFragment dialog = (DialogFragment) boost.getSupportFragmentManager().findFragmentByTag("permission_guide");
        clickDialogButton(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());
        // The guide window follows the settings screen within 500 ms.
        idle(500);
        assertEquals(AppUsgGuideWinFCAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPendingPostponeMovesTheAutoBoostBackHalfAnInterval() {
        // Launch consumes a pending postpone: the flag clears and the last auto-boost time moves
        // 30 min (1,800,000 ms) back. The check allows 5 s of slack and reads the app_config
        // preferences directly.
        new AppConfigStore(app()).setPostponeAutoBoost(true);
        launch(DBFCAct.class);
        AppConfigStore store = new AppConfigStore(app());
        assertFalse(store.shouldPostponeAutoBoost());
        long stored = app().getSharedPreferences("app_config", Context.MODE_PRIVATE).getLong("last_auto_boost_time", 0);
        assertEquals(System.currentTimeMillis() - 30 * 60 * 1000, stored, 5000);
    }

    @Test
    public void aFetchEnablingForceUpdateShowsItsDialogOverTheBoost() throws Exception {
        // The config file exists before launch, so the fetch at startup finds force_update enabled
        // and the dialog shows over the boost.
        try (FileWriter out = new FileWriter(new File(app().getFilesDir(), "remote_config.json"))) {
            out.write("{\"force_update\":{\"enable\":true,\"packageName\":\"com.example.next\"}}");
        }
        DBFCAct boost = launch(DBFCAct.class);
        assertNotNull(boost.getSupportFragmentManager().findFragmentByTag("update_dialog"));
    }

    @Test
    public void fastBoostKillsEachAppThenCountsDownAndCloses() throws Exception {
        FBFCAct fast = launch(FBFCAct.class, new Intent(app(), FBFCAct.class).putExtra("entry_point", "BottomSheet"));
        View close = fast.findViewById(R.id.cv);
        // The close control appears once the kills finish, then counts down from 5, and the screen
        // finishes after 5000 ms.
        waitFor(() -> close.getVisibility() == View.VISIBLE);
        assertEquals(2, ((ViewGroup) fast.findViewById(R.id.aw)).getChildCount());
        assertEquals(Collections.singletonList("com.example.game"), killed());
        assertEquals("Freed 2.0 MB of memory", text(fast, R.id.ca));
        assertEquals("5", text(close));
        idle(5000);
        assertTrue(fast.isFinishing());
    }

    @Test
    public void fastBoostWithNothingRunningStillFinishes() throws Exception {
        // With no processes at all, the flow must still reach its end and show its empty-result
        // text.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        FBFCAct fast = launch(FBFCAct.class);
        waitFor(() -> fast.findViewById(R.id.cv).getVisibility() == View.VISIBLE);
        assertEquals(fast.getString(R.string.c4), text(fast, R.id.ca));
    }

    @Test
    public void fastBoostMenuTurnsAutoBoostOff() {
        new AppConfigStore(app()).setAutoBoostEnabled(true);
        FBFCAct fast = launch(FBFCAct.class);
        fast.findViewById(R.id.cz).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Finds the popup's list wherever it sits inside the content view; its first item leads to
        // the disable dialog.
        ListView items = findList(popup.getContentView());
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle(0);
        DialogFragment dialog = (DialogFragment) fast.getSupportFragmentManager().findFragmentByTag("disable_dialog");
        clickDialogButton(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new AppConfigStore(app()).isAutoBoostEnabled());
    }

    /**
     * Searches depth-first and returns the first ListView, or null when there is none; the loop
     * condition also stops at views that are not groups.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void oneTapBoostRevealsTheFreedSizeAfterSixSeconds() throws Exception {
        // Adds a 3,000,000 KB app, so the freed total is 2048 + 3,000,000 = 3,002,048 KB, about
        // 2.86 GB, shown as 2.9GB.
        runningApp("com.example.big", 103, 3_000_000, false);
        long start = SystemClock.uptimeMillis();
        OTBFCAct oneTap = launch(OTBFCAct.class);
        // Without an entry point this view stays invisible; launched from Home, it shows.
        assertEquals(View.INVISIBLE, oneTap.findViewById(R.id.cz).getVisibility());
        View result = oneTap.findViewById(R.id.c9);
        // Subtracts the time setup spent, so the result is checked while still hidden just before
        // 6 s after launch.
        idle(5900 - (SystemClock.uptimeMillis() - start));
        assertEquals(View.INVISIBLE, result.getVisibility());
        waitFor(() -> result.getVisibility() == View.VISIBLE);
        // Kills follow process order and skip the system process at pid 102.
        assertEquals(Arrays.asList("com.example.game", "com.example.big"), killed());
        assertEquals("2.9GB freed", text(oneTap, R.id.js));

        OTBFCAct fromHome = launch(OTBFCAct.class, new Intent(app(), OTBFCAct.class).putExtra("entry_point", "Home"));
        assertEquals(View.VISIBLE, fromHome.findViewById(R.id.cz).getVisibility());
    }

    @Test
    public void oneTapBoostClosedEarlyLeavesNoAnimationRunning() {
        // Pausing the choreographer stops frames from advancing animations, so only closing the
        // screen can end them.
        ShadowChoreographer.setPaused(true);
        // Closes once early in the animation and once later; either way no animator may still run
        // 500 ms after destroy.
        for (int closeAfter : new int[]{100, 1000}) {
            ActivityController<OTBFCAct> oneTap = Robolectric.buildActivity(OTBFCAct.class).setup();
            idle(closeAfter);
            oneTap.get().findViewById(R.id.e1).performClick();
            oneTap.pause().stop().destroy();
            idle(500);
            assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
        }
    }

    /**
     * Sends the unlock broadcast, then polls up to 50 rounds of 2 ms real time and 10 ms looper
     * time, about 500 ms simulated. It consumes the next started intent and reports whether that
     * intent opens the sheet.
     */
    private static boolean unlockOpensTheSheet() throws Exception {
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        for (int i = 0; i < 50 && shadowOf(app()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(2);
            idle(10);
        }
        Intent next = nextStarted();
        return next != null && next.getComponent().getClassName().equals(BDFCAct.class.getName());
    }

    @Test
    public void unlockingOpensTheSheetOnlyWhenAutoBoostIsOnAndDue() throws Exception {
        AppConfigStore store = new AppConfigStore(app());
        store.setAutoBoostEnabled(true);
        // The first unlock opens the sheet; an immediate second unlock does not, because the auto
        // boost is no longer due.
        assertTrue(unlockOpensTheSheet());
        assertFalse(unlockOpensTheSheet());
        // Setting the last run an hour back makes the auto boost due again, so only the two
        // switches decide the next three results.
        store.setLastAutoBoostTime(System.currentTimeMillis() - 3600 * 1000);
        store.setAutoBoostEnabled(false);
        assertFalse(unlockOpensTheSheet());
        store.setAutoBoostEnabled(true);
        // A remote auto_boost with enable false blocks the sheet even with the local switch on; an
        // empty remote map allows it again.
        ConfContainerHolderSingleton.setValues(Collections.singletonMap("auto_boost", "{\"enable\":false}"));
        assertFalse(unlockOpensTheSheet());
        ConfContainerHolderSingleton.setValues(Collections.emptyMap());
        assertTrue(unlockOpensTheSheet());
    }

    private void scanOnce(int apps) throws Exception {
        // The scanner is a singleton shared across tests, so it is cleared before each new scan.
        RunningAppManager.INSTANCE.clear();
        // Results come back through a handler on the main looper, which waitFor keeps running.
        RunningAppManager.INSTANCE.scan(new android.os.Handler(android.os.Looper.getMainLooper()));
        waitFor(() -> RunningAppManager.INSTANCE.getRunningApps().size() == apps);
    }

    @Test
    public void runningAppsSheetOpensTheFastBoost() throws Exception {
        runningApp("com.example.big", 103, 3_000_000, false);
        // The sheet counts all three processes, the system one included: 2048 + 1024 + 3,000,000 =
        // 3,003,072 KB, about 2.86 GB, shown as 2.9 GB.
        scanOnce(3);
        BDFCAct sheet = launch(BDFCAct.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("3 apps are slowing your phone", text(dialog.findViewById(R.id.gg)));
        assertEquals("Boost 2.9 GB", text(dialog.findViewById(R.id.c5)));
        // The boost button opens the fast boost tagged BottomSheet, finishes the sheet and
        // dismisses its dialog.
        dialog.findViewById(R.id.c5).performClick();
        Intent fast = nextStarted();
        assertEquals(FBFCAct.class.getName(), fast.getComponent().getClassName());
        assertEquals("BottomSheet", fast.getStringExtra("entry_point"));
        assertTrue(sheet.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSheetsCountdownOpensTheFastBoostUnlessClosed() throws Exception {
        scanOnce(2);
        BDFCAct waited = launch(BDFCAct.class);
        // Left alone for 6 s, the sheet opens the fast boost by itself and finishes.
        idle(6000);
        assertEquals(FBFCAct.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(waited.isFinishing());

        BDFCAct closed = launch(BDFCAct.class);
        // Closing the dialog cancels that countdown, but the sheet still finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.cv).performClick();
        idle(6000);
        assertNull(nextStarted());
        assertTrue(closed.isFinishing());
    }

    @Test
    public void boostResultShortcutOpensUsageSettingsAndTheGuideWindow() {
        usageAccess(false);
        // With this static flag, denied access and a recent boost, launching the boost screen
        // starts the result shortcut instead.
        AppConfigStore.boostResultGuide = true;
        new AppConfigStore(app()).markBoosted();
        launch(DBFCAct.class);
        Intent shortcut = nextStarted();
        assertEquals(BPFCAct.class.getName(), shortcut.getComponent().getClassName());

        BPFCAct result = launch(BPFCAct.class, shortcut);
        result.findViewById(R.id.eo).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());
        assertTrue(result.isFinishing());
        // The guide window follows the settings screen within 500 ms, even though the shortcut has
        // already finished.
        idle(500);
        assertEquals(AppUsgGuideWinFCAct.class.getName(), nextStarted().getComponent().getClassName());

        BPFCAct closed = launch(BPFCAct.class, shortcut);
        closed.findViewById(R.id.bu).performClick();
        assertTrue(closed.isFinishing());
    }
}
