/*
 * Covers the junk clean screen and the install and uninstall prompt dialogs. The junk tests write
 * files of known sizes to external storage and launch CJFCAct. They then wait for container eh to
 * hold SummaryRecheckFragment or CleanFragment before checking the text in fl, which files are
 * deleted and the stored clean time. ScanGate stalls the scan at its first size event, so a test
 * can relaunch or stop the screen mid-scan and check the result afterwards. The prompt tests start
 * CADFCAct with a dialog type and an app name and look up its dialog by tag. Package broadcasts
 * decide whether that host is started at all.
 */
package com.drabeto.cleaner.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabeto.cleaner.ScreenTest;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.db.mod.JunkScanner;
import com.drabeto.cleaner.event.UpdateSelectedSizeEv;
import com.drabeto.cleaner.ui.fragment.CleanFragment;
import com.drabeto.cleaner.ui.fragment.SummaryRecheckFragment;

import fancy.hero.war.sniper.legend.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class JunkAndPromptsTest extends ScreenTest {

    /**
     * Creates missing parent folders and fills the file with the given count of zero bytes,
     * overwriting any earlier content, so every size is exact.
     */
    private static File junk(String path, int bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static Fragment page(CJFCAct clean) {
        return clean.getSupportFragmentManager().findFragmentById(R.id.eh);
    }

    @Test
    public void junkCleanDeletesTheTickedItemsAndKeepsTheUnticked() throws Exception {
        usageAccess(true);
        File tmp = junk("a.tmp", 1000);
        junk("logs/b.log", 2000);
        File apk = junk("Download/x.apk", 3000);
        File cache = junk("Android/data/com.example.game/cache/c.dat", 500);
        File kept = junk("notes.txt", 100);
        CJFCAct clean = launch(CJFCAct.class);
        waitFor(() -> page(clean) instanceof SummaryRecheckFragment);
        // Four files are listed: 1000 + 2000 + 3000 + 500 = 6500 bytes, and 6500 / 1024 ≈ 6.35 is
        // shown as 6.3 KB; notes.txt is not counted.
        assertEquals("Clean 6.3 KB", text(clean, R.id.fl));

        ViewGroup list = (ViewGroup) page(clean).getView();
        assertEquals(4, list.getChildCount());
        // Clicking every row unticks all four, so the total drops to 0 B and fl disables, which
        // shows that every row starts ticked.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
        }
        idle(0);
        assertEquals("Clean 0 B", text(clean, R.id.fl));
        assertFalse(clean.findViewById(R.id.fl).isEnabled());
        // Re-ticks every row except the apk: 1000 + 2000 + 500 = 3500 bytes, and 3500 / 1024 ≈
        // 3.42 is shown as 3.4 KB.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox item = (CheckBox) list.getChildAt(i);
            if (!item.getText().toString().startsWith("x.apk")) {
                item.performClick();
            }
        }
        idle(0);
        assertEquals("Clean 3.4 KB", text(clean, R.id.fl));
        assertTrue(clean.findViewById(R.id.fl).isEnabled());

        clean.findViewById(R.id.fl).performClick();
        idle(0);
        assertTrue(new AppConfigStore(app()).getLastCleanTime() > 0);
        assertEquals("3.4 KB of junk cleaned", text(page(clean).getView()));
        assertFalse(tmp.exists());
        // The whole cache folder is gone, not just the file, while the unticked apk and the
        // unlisted notes file stay.
        assertFalse(cache.getParentFile().exists());
        assertTrue(apk.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void aScanFindingNothingMarksTheCleanAndSaysAllIsClean() throws Exception {
        usageAccess(true);
        CJFCAct clean = launch(CJFCAct.class);
        // With no junk the scan ends straight on CleanFragment and still records a clean time.
        waitFor(() -> page(clean) instanceof CleanFragment);
        assertTrue(new AppConfigStore(app()).getLastCleanTime() > 0);
        assertEquals(clean.getString(R.string.junk_clean), text(page(clean).getView()));
    }

    /** Holds the scan at its first find until opened. */
    public static class ScanGate {
        /**
         * A count of one, so a single countDown releases every blocked onEvent call.
         */
        final CountDownLatch open = new CountDownLatch(1);

        @Subscribe
        public void onEvent(UpdateSelectedSizeEv ev) throws InterruptedException {
            // Blocks the delivering thread until open is counted down; under EventBus's default
            // posting mode that is the thread that posted the event, so the scan stalls there.
            open.await();
        }
    }

    @Test
    public void reopeningDuringAScanListsEachFileOnce() throws Exception {
        usageAccess(true);
        junk("a.tmp", 1000);
        junk("b.log", 2000);
        ScanGate gate = new ScanGate();
        EventBus.getDefault().register(gate);
        launch(CJFCAct.class);
        CJFCAct again = launch(CJFCAct.class);
        // The gate is dropped before it opens, so only the scan started by the first launch is
        // held; the second launch happens while that scan is stalled.
        EventBus.getDefault().unregister(gate);
        gate.open.countDown();
        waitFor(() -> page(again) instanceof SummaryRecheckFragment);
        // 3000 bytes / 1024 ≈ 2.93 gives 2.9 KB, so each file counts once; counting both twice
        // would show 5.9 KB.
        assertEquals("Clean 2.9 KB", text(again, R.id.fl));
    }

    @Test
    public void aScanEndingWhileTheScreenIsAwayShowsItsResultOnReturn() throws Exception {
        usageAccess(true);
        junk("a.tmp", 1000);
        ScanGate gate = new ScanGate();
        EventBus.getDefault().register(gate);
        ActivityController<CJFCAct> clean = Robolectric.buildActivity(CJFCAct.class).setup();
        // The screen is paused, its state saved and then stopped while the scan is still held, so
        // the scan finishes while the activity is stopped.
        clean.pause().saveInstanceState(new Bundle()).stop();
        EventBus.getDefault().unregister(gate);
        gate.open.countDown();
        // Waits on the JunkScanner singleton, because the stopped screen cannot be polled for its
        // page.
        waitFor(JunkScanner.getInstance()::isScanFinished);
        idle(0);
        clean.start().resume();
        assertTrue(page(clean.get()) instanceof SummaryRecheckFragment);
        clean.pause().stop().destroy();
    }

    @Test
    public void aRecentCleanOrNoUsageAccessGoesStraightToTheCleanDeletingNothing() throws Exception {
        usageAccess(true);
        File tmp = junk("a.tmp", 1000);
        CJFCAct scanned = launch(CJFCAct.class);
        waitFor(() -> page(scanned) instanceof SummaryRecheckFragment);
        // markCleanDone right after a scan makes the next launch show the junk_clean text.
        new AppConfigStore(app()).markCleanDone();
        CJFCAct recent = launch(CJFCAct.class);
        assertEquals(recent.getString(R.string.junk_clean), text(page(recent).getView()));

        usageAccess(false);
        // Clearing app_config removes the recent clean, so this launch goes to CleanFragment only
        // because usage access is off, and a.tmp must survive.
        app().getSharedPreferences("app_config", 0).edit().clear().apply();
        CJFCAct denied = launch(CJFCAct.class);
        assertTrue(page(denied) instanceof CleanFragment);
        assertTrue(tmp.exists());
        // The home menu item finishes the screen.
        denied.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(denied.isFinishing());
    }

    private CADFCAct prompt(String type) {
        return launch(CADFCAct.class, new Intent(app(), CADFCAct.class)
                .putExtra("extra_dialog_type", type).putExtra("extra_app_name", "Maps"));
    }

    /**
     * Casts the tagged fragment to DialogFragment and its dialog to AlertDialog; a missing tag
     * gives a NullPointerException, which is what the broadcast test relies on.
     */
    private static AlertDialog dialogOf(CADFCAct host, String tag) {
        return (AlertDialog) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void installPromptsOpenTheJunkCleanOrCloseTheHost() {
        CADFCAct install = prompt("dialog_type_install");
        AlertDialog dialog = dialogOf(install, "dialog_uninstall");
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Maps was installed"));
        // Positive opens CJFCAct and finishes the host; negative on the uninstall prompt starts
        // nothing and also finishes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(CJFCAct.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(install.isFinishing());

        CADFCAct uninstall = prompt("dialog_type_uninstall");
        dialog = dialogOf(uninstall, "dialog_install");
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Maps was uninstalled"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertNull(nextStarted());
        assertTrue(uninstall.isFinishing());
    }

    @Test
    public void noPromptForAnUnknownTypeOrAPlayInstall() {
        // An unknown type adds no fragment, and an install whose installer is com.android.vending
        // adds none either.
        assertTrue(prompt("dialog_type_other").getSupportFragmentManager().getFragments().isEmpty());
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), "com.android.vending");
        assertTrue(prompt("dialog_type_install").getSupportFragmentManager().getFragments().isEmpty());
    }

    /**
     * Sends a package: URI with EXTRA_REPLACING and returns whatever activity was started, or
     * null.
     */
    private static Intent packageBroadcast(String action, String packageName, boolean replacing) {
        app().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)).putExtra(Intent.EXTRA_REPLACING, replacing));
        idle(0);
        return nextStarted();
    }

    @Test
    public void installsAndRemovalsOpenTheirPromptButUpdatesAndThisAppDoNot() {
        installApp("com.example.maps", false, ApplicationInfo.CATEGORY_UNDEFINED);
        Intent install = packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps", false);
        // The added package's prompt carries the name maps, while the removed one carries its
        // package name.
        assertEquals("maps", install.getStringExtra("extra_app_name"));
        // The start comes from a broadcast rather than an activity, so FLAG_ACTIVITY_NEW_TASK is
        // needed to start the prompt.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        dialogOf(launch(CADFCAct.class, install), "dialog_uninstall");
        Intent uninstall = packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.gone", false);
        assertEquals("com.example.gone", uninstall.getStringExtra("extra_app_name"));
        dialogOf(launch(CADFCAct.class, uninstall), "dialog_install");
        // Replacing installs, and the removal of this app's own package, start nothing.
        assertNull(packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps", true));
        assertNull(packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, app().getPackageName(), false));
    }
}
