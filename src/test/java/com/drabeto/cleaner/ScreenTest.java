/*
 * Gives Robolectric screen tests a fake device. A shadow ActivityManager reports memory per pid
 * from a static map and records kill requests instead of killing anything. Helpers install
 * packages, register running processes, set the usage-stats app-op and start activities through
 * controllers. A test arranges the device, launches screens, moves time with idle or waitFor, then
 * reads started intents and view text. The static PSS map, the kill list and four AppConfigStore
 * flags outlive a test instance, so closeScreens destroys each launched screen and resets them
 * after every test.
 */
package com.drabeto.cleaner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.cleaner.db.AppConfigStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host side of the screens' tests: the device's running apps, their memory and the kills,
 * the started screens, and a main looper run as the clock passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenTest.DeviceActivityManager.class)
public abstract class ScreenTest {

    /** The device's process memory (PSS by pid) and the packages killed. */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        /**
         * Values are in KB; runningApp fills the map and closeScreens clears it, because statics
         * survive from one test to the next.
         */
        static final Map<Integer, Integer> PSS = new HashMap<>();
        /**
         * Synchronized because kill requests may be recorded on a thread other than the test's
         * while the test reads the list.
         */
        static final List<String> KILLED = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Returns one MemoryInfo per pid, in the same order as the pids; a pid never given to
            // runningApp reports a dalvikPss of 0 and so adds nothing to any total.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = PSS.getOrDefault(pids[i], 0);
            }
            return infos;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            // Keeps the calls in order, so tests can compare killed() with the exact sequence of
            // packages they expect.
            KILLED.add(packageName);
        }
    }

    /**
     * Holds every controller from launch so closeScreens can tear each one down; JUnit builds a
     * new instance per test, so the list starts empty.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();
    /**
     * Grows across runningApp calls within one test, because setProcesses replaces the shadow's
     * whole list each time.
     */
    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        DeviceActivityManager.PSS.clear();
        DeviceActivityManager.KILLED.clear();
        // Each flag switches on an extra guide path; resetting them stops one test's setting from
        // reaching later tests.
        AppConfigStore.notifiGuideBack = false;
        AppConfigStore.appUsageGuideBack = false;
        AppConfigStore.appUsageGuideDialog = false;
        AppConfigStore.boostResultGuide = false;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs create, start and resume and makes the activity visible, so the returned
        // activity is already laid out.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Installs an app labelled with the last part of its package name. */
    protected static void installApp(String packageName, boolean system, int category) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // For example, "com.example.old" gives "old"; a name with no dot makes lastIndexOf return
        // -1, so substring(0) keeps the whole name.
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.category = category;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Installs an app and runs it in one process using the given memory. */
    protected void runningApp(String packageName, int pid, int pssKb, boolean system) {
        installApp(packageName, system, ApplicationInfo.CATEGORY_UNDEFINED);
        processes.add(new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName}));
        // Passes the full accumulated list so that apps registered earlier in the same test keep
        // running.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // Calling this twice with the same pid overwrites the earlier memory value.
        DeviceActivityManager.PSS.put(pid, pssKb);
    }

    protected static List<String> killed() {
        return DeviceActivityManager.KILLED;
    }

    protected static void usageAccess(boolean granted) {
        // Sets the usage-stats op for this app's own uid and package; a denial maps to
        // MODE_IGNORED.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Runs the main looper through the given time in steps, as the clock would pass. */
    public static void idle(long millis) {
        // Runs the tasks already due first, so idle(0) flushes pending work without moving the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
        // Moves at most 50 ms per step so that delayed tasks run at their own times; idle(120)
        // moves 50, then 50, then 20.
        for (long step = 0; step < millis; step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - step)));
        }
    }

    /** Runs the main looper, letting background work finish, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1200 rounds; each sleeps 1 ms of real time for worker threads and moves the
        // looper 50 ms, which allows up to 60 s of simulated time.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(1);
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static Intent nextStarted() {
        // Removes the intent it returns, so the next call sees the following start, or null once
        // nothing more was started.
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static int visibleChildren(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only VISIBLE children count; INVISIBLE and GONE children are skipped.
            n += group.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }
}
