/*
 * Drives the cooler, battery, usage-guide and lock-screen activities under Robolectric. Each test
 * launches a screen through the ScreenTest helpers, then asserts on its views, on the intents it
 * starts, on the killed packages and on AppConfigStore state. The @Before method sets up two
 * running apps that differ in their last argument and calls usageAccess(true). It also posts a
 * battery broadcast at level 80 of scale 100, which is why several screens are expected to read
 * "Battery: 80%". A test that needs other conditions, such as ramUsed or usageAccess(false), sets
 * them before launching the screen.
 */
package com.drabeto.cleaner.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drabeto.cleaner.ScreenTest;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.ui.fragment.BatteryAnalysisFragment;
import com.drabeto.cleaner.ui.fragment.BatterySaverFragment;

import fancy.hero.war.sniper.legend.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class CoolerBatteryGuideLockTest extends ScreenTest {

    @Before
    public void device() {
        // The two apps differ only in the last argument, and both the cooler and saver tests
        // expect only com.example.game to be killed even though both appear in the app list.
        runningApp("com.example.game", 101, 2048, false);
        runningApp("com.android.phone", 102, 1024, true);
        usageAccess(true);
        // Sent as a sticky broadcast, so a receiver registered later by a screen still gets it; 80
        // of 100 gives the "Battery: 80%" text checked on the battery and lock screens.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * With a total of 100 the percent maps straight to used memory: ramUsed(75) sets availMem to
     * 25, i.e. 75% used.
     */
    private static void ramUsed(int percent) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 100;
        memory.availMem = 100 - percent;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /**
     * Casts the background of view pe to ColorDrawable, so any other drawable there throws
     * ClassCastException.
     */
    private static int toolbarColour(CFCAct cooler) {
        return ((ColorDrawable) cooler.findViewById(R.id.pe).getBackground()).getColor();
    }

    @Test
    public void coolerKillsTheRunningAppsAndTurnsTheBarsCool() throws Exception {
        ramUsed(75);
        CFCAct cooler = launch(CFCAct.class, new Intent(app(), CFCAct.class).putExtra("entry_point", "notification"));
        // Before cooling, the colour of pe must equal colour ey.
        assertEquals(ContextCompat.getColor(app(), R.color.ey), toolbarColour(cooler));
        View cool = cooler.findViewById(R.id.cool_button);
        // The list-size check below runs only after the cool button enables; both set-up apps are
        // listed even though only one is later killed.
        waitFor(cool::isEnabled);
        assertEquals(2, ((ViewGroup) cooler.findViewById(R.id.app_list)).getChildCount());
        cool.performClick();
        int coolColour = ContextCompat.getColor(app(), R.color.cool);
        // The colour change is not immediate, so waitFor polls until pe turns cool before the
        // status bar, the killed list and the stored time are checked.
        waitFor(() -> toolbarColour(cooler) == coolColour);
        assertEquals(coolColour, cooler.getWindow().getStatusBarColor());
        assertEquals(Collections.singletonList("com.example.game"), killed());
        assertTrue(new AppConfigStore(app()).getLastCoolerTime() > 0);
        assertEquals(cooler.getString(R.string.cooler_cooled), text(cooler, R.id.cooler_status));
    }

    @Test
    public void coolerShowsTheCooledStateOnlyUnderHalfRamWithinThreeMinutes() {
        AppConfigStore store = new AppConfigStore(app());
        String cooled = app().getString(R.string.cooler_cooled);
        ramUsed(40);
        // Two minutes ago with 40% used is inside the three-minute window and under half, so the
        // cooled text shows.
        store.setLastCoolerTime(System.currentTimeMillis() - 2 * 60 * 1000);
        assertEquals(cooled, text(launch(CFCAct.class), R.id.cooler_status));
        // Four minutes is outside the window, so the status differs even though RAM is still at
        // 40%.
        store.setLastCoolerTime(System.currentTimeMillis() - 4 * 60 * 1000);
        assertFalse(cooled.equals(text(launch(CFCAct.class), R.id.cooler_status)));
        ramUsed(60);
        // At 60% used the under-half rule fails even though the last cooling was only one minute
        // ago.
        store.setLastCoolerTime(System.currentTimeMillis() - 60 * 1000);
        assertFalse(cooled.equals(text(launch(CFCAct.class), R.id.cooler_status)));
    }

    /**
     * Returns whatever fragment fills container eh; the battery tests use its type to tell the
     * analysis page from the saver page.
     */
    private static Fragment page(BMFCAct battery) {
        return battery.getSupportFragmentManager().findFragmentById(R.id.eh);
    }

    @Test
    public void batterySaveSwapsToTheSaverWhichStopsTheApps() throws Exception {
        BMFCAct battery = launch(BMFCAct.class);
        assertEquals("Battery: 80%", text(battery, R.id.battery_level));
        waitFor(() -> ((ViewGroup) battery.findViewById(R.id.app_list)).getChildCount() == 2);
        assertEquals(View.GONE, battery.findViewById(R.id.battery_optimised).getVisibility());
        battery.findViewById(R.id.save_button).performClick();
        // Lets the click's queued work run before checking which fragment fills eh.
        idle(0);
        assertTrue(page(battery) instanceof BatterySaverFragment);
        // The count is one app, matching the single killed package, although two apps were listed
        // before saving.
        waitFor(() -> text(battery, R.id.result_text).equals("Stopped 1 app draining your battery"));
        assertEquals(Collections.singletonList("com.example.game"), killed());
        assertTrue(new AppConfigStore(app()).getLastBatteryCheck() > 0);
    }

    @Test
    public void aBatteryCheckWithinFifteenMinutesShowsItOptimised() {
        // Ten minutes is inside the fifteen-minute window, so the analysis page shows the
        // optimised marker and hides the save button.
        new AppConfigStore(app()).setLastBatteryCheck(System.currentTimeMillis() - 10 * 60 * 1000);
        BMFCAct battery = launch(BMFCAct.class);
        assertTrue(page(battery) instanceof BatteryAnalysisFragment);
        assertEquals(View.VISIBLE, battery.findViewById(R.id.battery_optimised).getVisibility());
        assertEquals(View.GONE, battery.findViewById(R.id.save_button).getVisibility());
    }

    @Test
    public void theAutoSaverEntryGoesStraightToTheSaverAndCountsIt() {
        // pending_saver is written straight into the app_config preferences; this launch is
        // expected to raise the saver count to 1 and store the flag as false.
        app().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putBoolean("pending_saver", true).apply();
        BMFCAct battery = launch(BMFCAct.class, new Intent(app(), BMFCAct.class).putExtra("entry_point", "auto_battery_saver"));
        assertTrue(page(battery) instanceof BatterySaverFragment);
        assertEquals(1, new AppConfigStore(app()).getSaverCount());
        // The default of true means this passes only if the key was written as false, not merely
        // removed.
        assertFalse(app().getSharedPreferences("app_config", Context.MODE_PRIVATE).getBoolean("pending_saver", true));
    }

    /**
     * Passes the feature as the resolved string, not the resource id.
     */
    private AppUsgGuideFCAct guide(int feature) {
        return launch(AppUsgGuideFCAct.class, new Intent(app(), AppUsgGuideFCAct.class)
                .putExtra("feature", app().getString(feature)));
    }

    @Test
    public void usageGuideOpensTheSettingsAndTheCoolerOnceGranted() {
        usageAccess(false);
        AppUsgGuideFCAct guide = guide(R.string.ct);
        assertEquals(guide.getString(R.string.i2), text(guide, R.id.q5));
        guide.findViewById(R.id.gw).performClick();
        // The settings intent is the first start; the AppUsgGuideWinFCAct start is only expected
        // after idling 1000 ms.
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        idle(1000);
        assertEquals(AppUsgGuideWinFCAct.class.getName(), nextStarted().getComponent().getClassName());

        // Returning from settings with access still off keeps the guide open and starts nothing;
        // only the second return, after access is granted, finishes it and opens CFCAct.
        shadowOf(guide).receiveResult(settings, 0, null);
        assertFalse(guide.isFinishing());
        assertNull(nextStarted());
        usageAccess(true);
        shadowOf(guide).receiveResult(settings, 0, null);
        assertTrue(guide.isFinishing());
        assertEquals(CFCAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void usageGuideSkipOpensTheCoolerOnlyForTheCooler() {
        AppUsgGuideFCAct boost = guide(R.string.gz);
        assertEquals(boost.getString(R.string.i1), text(boost, R.id.q5));
        // For the gz feature, clicking q2 finishes the guide and starts nothing, while for the ct
        // feature the same click opens CFCAct.
        boost.findViewById(R.id.q2).performClick();
        assertTrue(boost.isFinishing());
        assertNull(nextStarted());

        AppUsgGuideFCAct cooler = guide(R.string.ct);
        assertEquals(cooler.getString(R.string.ct), cooler.getSupportActionBar().getTitle());
        cooler.findViewById(R.id.q2).performClick();
        assertTrue(cooler.isFinishing());
        assertEquals(CFCAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void screenOffOpensTheLockScreenWhichShowsTheBatterySwallowsBackAndClosesOnSwipe() {
        // The screen-off broadcast must start CLFCAct, and that started intent is then launched so
        // the lock screen gets the same extras.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        Intent started = nextStarted();
        assertEquals(CLFCAct.class.getName(), started.getComponent().getClassName());
        CLFCAct lock = launch(CLFCAct.class, started);
        ViewPager pager = lock.findViewById(R.id.qu);
        // The pager opens on page 1, so page 0 is still there to move to; setting page 0 is
        // expected to finish the activity.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Battery: 80%", text(lock, R.id.lock_battery));
        assertFalse(text(lock, R.id.lock_time).isEmpty());
        // onKeyDown returning true for back means the key is consumed, and the lock screen stays
        // open.
        assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(lock.isFinishing());
        pager.setCurrentItem(0);
        assertTrue(lock.isFinishing());
    }
}
