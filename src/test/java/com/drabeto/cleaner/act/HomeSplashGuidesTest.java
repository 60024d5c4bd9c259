/*
 * Checks navigation from the home screen, the launcher shortcuts, the two splash activities and
 * the setup guides by asserting which activity each one starts next and what AppConfigStore
 * records. The splash tests depend on the launch counter in AppConfigStore, so the order of calls
 * inside a test matters. A finished splash raises the count, and the count decides between a guide
 * and HFCAct. An abandoned splash leaves it at 0. The guide tests click buttons and return from
 * settings screens through receiveResult, granting or withholding access between calls, to show
 * which path finishes a guide and which one opens home.
 */
package com.drabeto.cleaner.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.drabeto.cleaner.ScreenTest;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.svc.NotifiFCCleanSer;
import com.drabeto.utils.util.firebase.remoteconf.ConfContainerHolderSingleton;

import fancy.hero.war.sniper.legend.R;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.xmlpull.v1.XmlPullParser;

public class HomeSplashGuidesTest extends ScreenTest {

    /**
     * Gives the class name of the next started activity, or null when nothing was started, so
     * callers can assert on either case.
     */
    private static String nextScreen() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeOpensEachFeatureAndTheCoolerThroughItsGuideWithoutUsageAccess() {
        usageAccess(true);
        HFCAct home = launch(HFCAct.class);
        // buttons and screens are parallel arrays: a click on buttons[i] must start screens[i], so
        // both must keep the same order and length.
        int[] buttons = {R.id.home_boost, R.id.home_junk, R.id.home_cooler, R.id.home_battery, R.id.home_apps,
                R.id.home_games, R.id.home_notifications, R.id.home_about};
        Class<?>[] screens = {DBFCAct.class, CJFCAct.class, CFCAct.class, BMFCAct.class, AMFCAct.class,
                GSFCAct.class, NCSFCAct.class, AIFCAct.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextScreen());
        }
        usageAccess(false);
        // Without usage access, the cooler button opens AppUsgGuideFCAct instead and passes the ct
        // string as the feature extra.
        home.findViewById(R.id.home_cooler).performClick();
        Intent guide = nextStarted();
        assertEquals(AppUsgGuideFCAct.class.getName(), guide.getComponent().getClassName());
        assertEquals(home.getString(R.string.ct), guide.getStringExtra("feature"));
    }

    @Test
    public void eachLauncherShortcutOpensItsScreen() throws Exception {
        PackageManager pm = app().getPackageManager();
        // Reads the shortcuts XML resource id from the android.app.shortcuts meta-data of
        // CVFCAct's manifest entry.
        int shortcuts = pm.getActivityInfo(new ComponentName(app(), CVFCAct.class), PackageManager.GET_META_DATA)
                .metaData.getInt("android.app.shortcuts");
        XmlResourceParser xml = app().getResources().getXml(shortcuts);
        List<String> screens = new ArrayList<>();
        // Walks the whole document; only intent start tags count, and each is resolved to the
        // activity it would open, in document order.
        for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlPullParser.START_TAG && xml.getName().equals("intent")) {
                String ns = "http://schemas.android.com/apk/res/android";
                // Attributes are read in the android namespace; if an intent resolves to nothing,
                // resolveActivity returns null and the next line throws.
                Intent intent = new Intent(xml.getAttributeValue(ns, "action")).setClassName(
                        xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
                screens.add(pm.resolveActivity(intent, 0).activityInfo.name);
            }
        }
        // Exactly two shortcuts are expected, in this order.
        assertEquals(Arrays.asList(OTBFCAct.class.getName(), CVSFCAct.class.getName()), screens);
    }

    /** Runs a splash through its animations and returns the screen it routes to. */
    private String splash(Class<? extends Activity> type) throws Exception {
        Activity splash = launch(type);
        // The version text in qp and the visibility of ny are checked only after the splash has
        // finished itself.
        waitFor(splash::isFinishing);
        assertEquals("1.0.9", text(splash, R.id.qp));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ny).getVisibility());
        return nextScreen();
    }

    @Test
    public void splashShowsEachGuideOnceOnEveryThirdLaunchThenHome() throws Exception {
        AppConfigStore store = new AppConfigStore(app());
        // First launch of a fresh install goes to the combined guide and marks it shown; the
        // second and third go home, and the fourth, from CVSFCAct, goes to the notification guide.
        assertEquals(CombinedFCGuideAct.class.getName(), splash(CVFCAct.class));
        assertTrue(store.isCombinedGuideShown());
        assertEquals(HFCAct.class.getName(), splash(CVFCAct.class));
        assertEquals(HFCAct.class.getName(), splash(CVSFCAct.class));
        assertEquals(NCGFCAct.class.getName(), splash(CVSFCAct.class));
        assertTrue(store.isNotificationGuideShown());
        // Jumping to 6 makes the next launch the seventh, which goes home because both guides were
        // already shown, and raises the count to 7.
        store.setLaunchCount(6);
        assertEquals(HFCAct.class.getName(), splash(CVFCAct.class));
        assertEquals(7, store.getLaunchCount());
    }

    @Test
    public void aSplashLeftBeforeItsAnimationsEndOpensNothing() {
        // With the Choreographer paused the animations cannot advance, so each splash is backed
        // out and destroyed before it can reach its end.
        ShadowChoreographer.setPaused(true);
        for (Class<? extends Activity> type : Arrays.asList(CVFCAct.class, CVSFCAct.class)) {
            ActivityController<? extends Activity> splash = Robolectric.buildActivity(type).setup();
            idle(2000);
            splash.get().onBackPressed();
            splash.pause().stop().destroy();
            // Six seconds of idling gives any delayed navigation time to fire after destroy; none
            // may, and the launch count must stay 0 for both types.
            idle(6000);
            assertNull(nextStarted());
        }
        assertEquals(0, new AppConfigStore(app()).getLaunchCount());
    }

    @Test
    public void homeReachedFromTheLauncherShowsTheForcedUpdate() throws Exception {
        // Writes remote_config.json into the app's files directory with force_update enabled
        // before the splash runs.
        try (FileWriter out = new FileWriter(new File(app().getFilesDir(), "remote_config.json"))) {
            out.write("{\"force_update\":{\"enable\":true,\"packageName\":\"com.example.next\"}}");
        }
        // Count 1 makes this the second launch, which the sequence above routes to home rather
        // than to a guide.
        new AppConfigStore(app()).setLaunchCount(1);
        assertEquals(HFCAct.class.getName(), splash(CVFCAct.class));
        // A fresh HFCAct is expected to hold a fragment tagged update_dialog.
        assertNotNull(launch(HFCAct.class).getSupportFragmentManager().findFragmentByTag("update_dialog"));
    }

    @Test
    public void splashSkipsGuidesWhenAutoBoostIsOffRemotelyOrTurnedOnAndNotifyCleanIsOn() throws Exception {
        AppConfigStore store = new AppConfigStore(app());
        // With auto boost and notification clean both on, even a first launch, which would
        // otherwise open the combined guide, goes home.
        store.setAutoBoostEnabled(true);
        store.setNotifyCleanEnabled(true);
        assertEquals(HFCAct.class.getName(), splash(CVSFCAct.class));
        store.setAutoBoostEnabled(false);
        store.setLaunchCount(3);
        // Auto boost is now off locally, but the remote auto_boost value with enable false is set
        // before the launch, and home is still expected.
        ConfContainerHolderSingleton.setValues(Collections.singletonMap("auto_boost", "{\"enable\":false}"));
        assertEquals(HFCAct.class.getName(), splash(CVFCAct.class));
    }

    @Test
    public void autoBoostGuideEnablesOnlyWithItsBoxTicked() {
        CombinedFCGuideAct unticked = launch(CombinedFCGuideAct.class);
        ((CheckBox) unticked.findViewById(R.id.dq)).setChecked(false);
        unticked.findViewById(R.id.l1).performClick();
        assertFalse(new AppConfigStore(app()).isAutoBoostEnabled());
        assertEquals(HFCAct.class.getName(), nextScreen());

        CombinedFCGuideAct guide = launch(CombinedFCGuideAct.class);
        // Back is swallowed, and the guide stays open.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        // Clicking ac opens PIFCAct without finishing the guide, so l1 can still be clicked
        // afterwards; with dq left at its default this turns auto boost on.
        guide.findViewById(R.id.ac).performClick();
        assertEquals(PIFCAct.class.getName(), nextScreen());
        guide.findViewById(R.id.l1).performClick();
        assertTrue(new AppConfigStore(app()).isAutoBoostEnabled());
        assertEquals(HFCAct.class.getName(), nextScreen());
        assertTrue(guide.isFinishing());

        CombinedFCGuideAct skipped = launch(CombinedFCGuideAct.class);
        // Clicking e1 goes home and finishes the guide.
        skipped.findViewById(R.id.e1).performClick();
        assertEquals(HFCAct.class.getName(), nextScreen());
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void fastBoostGuideEnablesOrDismissesToHome() {
        FBGFCAct guide = launch(FBGFCAct.class);
        // Back is swallowed here too; ac opens PIFCAct, l1 turns auto boost on and goes home, and
        // e1 goes home and finishes.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.ac).performClick();
        assertEquals(PIFCAct.class.getName(), nextScreen());
        guide.findViewById(R.id.l1).performClick();
        assertTrue(new AppConfigStore(app()).isAutoBoostEnabled());
        assertEquals(HFCAct.class.getName(), nextScreen());

        FBGFCAct dismissed = launch(FBGFCAct.class);
        dismissed.findViewById(R.id.e1).performClick();
        assertEquals(HFCAct.class.getName(), nextScreen());
        assertTrue(dismissed.isFinishing());
    }

    /**
     * Stores NotifiFCCleanSer in the enabled_notification_listeners secure setting as
     * package/class, the flattened component format Android uses for that setting.
     */
    private static void listenerAccess() {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/" + NotifiFCCleanSer.class.getName());
    }

    @Test
    public void notificationGuideAsksForListenerAccessAndTurnsCleaningOnOnceGranted() throws Exception {
        NCGFCAct guide = launch(NCGFCAct.class);
        // Launching the guide starts NotifiFCCleanSer as a service.
        assertEquals(NotifiFCCleanSer.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        idle(2000);
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.ft).performClick();
        Intent settings = nextStarted();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        // After 500 ms a second activity is started carrying the hb message formatted with the app
        // name.
        idle(500);
        Intent window = nextStarted();
        assertEquals(guide.getString(R.string.hb, guide.getString(R.string.app_name)),
                window.getStringExtra("msg_guide_window_show"));

        // The first return without access starts nothing; after listenerAccess, the second return
        // opens home with entry_point NCGFCAct, turns notification clean on and finishes the
        // guide.
        shadowOf(guide).receiveResult(settings, 0, null);
        assertNull(nextStarted());
        listenerAccess();
        shadowOf(guide).receiveResult(settings, 0, null);
        Intent home = nextStarted();
        assertEquals("NCGFCAct", home.getStringExtra("entry_point"));
        assertTrue(new AppConfigStore(app()).isNotifyCleanEnabled());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void notificationGuideWithAccessOrClosedGoesHome() throws Exception {
        listenerAccess();
        NCGFCAct granted = launch(NCGFCAct.class);
        idle(2000);
        // With access already granted, clicking ft goes home at once and turns cleaning on.
        granted.findViewById(R.id.ft).performClick();
        assertEquals("NCGFCAct", nextStarted().getStringExtra("entry_point"));
        assertTrue(new AppConfigStore(app()).isNotifyCleanEnabled());

        NCGFCAct closed = launch(NCGFCAct.class);
        // Clicking e1 opens HFCAct without an entry_point extra, which tells this path apart from
        // the granted one.
        closed.findViewById(R.id.e1).performClick();
        Intent home = nextStarted();
        assertEquals(HFCAct.class.getName(), home.getComponent().getClassName());
        assertFalse(home.hasExtra("entry_point"));
    }
}
