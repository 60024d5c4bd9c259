/*
 * Drives two app-list screens on ScreenTest's fake device. The app manager asks for usage access
 * first, then lists user apps least recently used first, each with an uninstall action. The game
 * list shows only games and launches the one tapped.
 */
package com.drabeto.cleaner.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabeto.cleaner.ScreenTest;

import fancy.hero.war.sniper.legend.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class AppManagerAndGamesTest extends ScreenTest {

    /**
     * Returns whatever fragment currently fills that id, so repeated calls reveal whether the
     * manager has swapped pages.
     */
    private static Fragment page(AMFCAct manager) {
        return manager.getSupportFragmentManager().findFragmentById(R.id.ee);
    }

    /**
     * Index follows the list's attached children, so it reads only rows that are laid out.
     */
    private static String row(ViewGroup list, int index, int id) {
        return text(list.getChildAt(index).findViewById(id));
    }

    @Test
    public void appManagerAsksForUsageAccessThenListsAppsLeastRecentlyUsedFirst() {
        // Three user apps and one system app; the system app must stay out of the three-row list.
        installApp("com.example.old", false, ApplicationInfo.CATEGORY_UNDEFINED);
        installApp("com.example.recent", false, ApplicationInfo.CATEGORY_UNDEFINED);
        installApp("com.example.never", false, ApplicationInfo.CATEGORY_UNDEFINED);
        installApp("com.android.settings", true, ApplicationInfo.CATEGORY_UNDEFINED);
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // Resume times of 1000 and 5000 ms; com.example.never has no event, so least recent first
        // gives never, old, recent.
        shadowOf(usage).addEvent("com.example.old", 1000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usage).addEvent("com.example.recent", 5000, UsageEvents.Event.ACTIVITY_RESUMED);
        usageAccess(false);

        AMFCAct manager = launch(AMFCAct.class, new Intent(app(), AMFCAct.class).putExtra("entry_point", "Home"));
        Fragment asking = page(manager);
        asking.getView().findViewById(R.id.grant_button).performClick();
        // Kept as the request intent for both receiveResult calls that simulate returning from
        // settings.
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        // The guide window starts after a delay, so the clock must move before it reaches the
        // queue.
        idle(1000);
        assertEquals(AppUsgGuideWinFCAct.class.getName(), nextStarted().getComponent().getClassName());

        // Result code 0 while access is still denied must leave the same asking page in place, not
        // a new instance.
        shadowOf(manager).receiveResult(settings, 0, null);
        idle(0);
        assertSame(asking, page(manager));

        usageAccess(true);
        shadowOf(manager).receiveResult(settings, 0, null);
        idle(0);
        ViewGroup list = (ViewGroup) page(manager).getView();
        assertEquals(3, list.getChildCount());
        assertEquals("never", row(list, 0, R.id.app_name));
        assertEquals("old", row(list, 1, R.id.app_name));
        assertEquals("recent", row(list, 2, R.id.app_name));
        assertEquals(manager.getString(R.string.never_used), row(list, 0, R.id.last_used));
        list.getChildAt(0).findViewById(R.id.uninstall).performClick();
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.never", uninstall.getDataString());

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, remove the package, then resume mimics returning from the uninstaller; the
        // resumed screen must reload and drop the removed app.
        instrumentation.callActivityOnPause(manager);
        shadowOf(app().getPackageManager()).removePackage("com.example.never");
        instrumentation.callActivityOnResume(manager);
        idle(0);
        assertEquals("old", row((ViewGroup) page(manager).getView(), 0, R.id.app_name));
    }

    @Test
    public void gameListShowsOnlyGamesAndLaunchesOne() {
        // Only CATEGORY_GAME qualifies, so the productivity app must not appear.
        installApp("com.example.racer", false, ApplicationInfo.CATEGORY_GAME);
        installApp("com.example.notes", false, ApplicationInfo.CATEGORY_PRODUCTIVITY);
        ComponentName main = new ComponentName("com.example.racer", "com.example.racer.Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        // A MAIN/LAUNCHER filter on the game's activity lets the package manager resolve a launch
        // intent when the row is clicked.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);

        GSFCAct games = launch(GSFCAct.class);
        RecyclerView list = games.findViewById(R.id.m1);
        assertEquals(1, list.getChildCount());
        assertEquals("racer", row(list, 0, R.id.app_name));
        int spacing = games.getResources().getDimensionPixelSize(R.dimen.dk);
        // The first row must sit one spacing dimension below the list's top, so the spacing
        // applies above the first item as well.
        assertEquals(spacing, list.getChildAt(0).getTop());
        list.getChildAt(0).performClick();
        assertEquals(main, nextStarted().getComponent());

        games.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(games.isFinishing());
    }
}
