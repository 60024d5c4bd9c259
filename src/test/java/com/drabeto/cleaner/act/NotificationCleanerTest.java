/*
 * Exercises the notification-clean settings screen NCSFCAct and the listener service
 * NotifiFCCleanSer. The @Before method installs three apps, one of them with the second argument
 * true, and the list marks that one with the system_app view. The tests seed NotifiAppDao rows and
 * the notify-clean flag in AppConfigStore. They then check that the switch, the list rows and the
 * white list match the DAO. They also check that the service cancels only notifications from
 * packages off the white list, and only while the flag is on.
 */
package com.drabeto.cleaner.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.drabeto.cleaner.ScreenTest;
import com.drabeto.cleaner.db.AppConfigStore;
import com.drabeto.cleaner.db.mod.notifi.NotifiAppDao;
import com.drabeto.cleaner.svc.NotifiFCCleanSer;

import fancy.hero.war.sniper.legend.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationCleanerTest extends ScreenTest {

    @Before
    public void installedApps() {
        installApp("com.example.chat", false, ApplicationInfo.CATEGORY_UNDEFINED);
        installApp("com.example.mail", false, ApplicationInfo.CATEGORY_UNDEFINED);
        installApp("com.android.settings", true, ApplicationInfo.CATEGORY_UNDEFINED);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void switchingOnFillsTheListAndPostsTheSummaryAndOffCancelsIt() throws Exception {
        NCSFCAct settings = launch(NCSFCAct.class);
        RecyclerView list = settings.findViewById(R.id.m1);
        // Off by default: the label reads OFF and the list is hidden.
        assertEquals("OFF", text(settings, R.id.kt));
        assertEquals(View.GONE, list.getVisibility());

        ((SwitchCompat) settings.findViewById(R.id.l0)).setChecked(true);
        assertTrue(new AppConfigStore(app()).isNotifyCleanEnabled());
        assertEquals("ON", text(settings, R.id.kt));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertNotNull(shadowOf(notifications()).getNotification(4140));
        waitFor(() -> list.getChildCount() == 3);
        // An app installed afterwards appears once the screen is reopened, giving four rows.
        installApp("com.example.later", false, ApplicationInfo.CATEGORY_UNDEFINED);
        RecyclerView reopened = launch(NCSFCAct.class).findViewById(R.id.m1);
        waitFor(() -> reopened.getChildCount() == 4);

        ((SwitchCompat) settings.findViewById(R.id.l0)).setChecked(false);
        assertFalse(new AppConfigStore(app()).isNotifyCleanEnabled());
        assertNull(shadowOf(notifications()).getNotification(4140));
    }

    @Test
    public void theListDropsUninstalledAppsMarksSystemOnesAndSavesTheWhiteList() throws Exception {
        NotifiAppDao dao = new NotifiAppDao(app());
        dao.insert("com.example.chat");
        dao.insert("com.android.settings");
        // com.example.gone is stored and white-listed but not installed, yet only three rows
        // appear, so uninstalled entries are dropped.
        dao.insert("com.example.gone");
        dao.setWhite("com.android.settings", true);
        dao.setWhite("com.example.gone", true);
        new AppConfigStore(app()).setNotifyCleanEnabled(true);

        NCSFCAct settings = launch(NCSFCAct.class);
        RecyclerView list = settings.findViewById(R.id.m1);
        waitFor(() -> list.getChildCount() == 3);
        // settings is the first row, with its system_app marker visible, while the second row's
        // marker is gone.
        assertEquals("settings", text(list.getChildAt(0).findViewById(R.id.app_name)));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.system_app).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.system_app).getVisibility());
        // lock_faviter_num is expected to be 1, the number of white-listed apps that are still
        // installed.
        assertEquals(1, app().getSharedPreferences("lock_prefs", 0).getInt("lock_faviter_num", -1));

        // Clicking the white switch on row 1 white-lists com.example.chat, so chat is that row.
        list.getChildAt(1).findViewById(R.id.white_switch).performClick();
        assertTrue(dao.isWhite("com.example.chat"));
    }

    private static StatusBarNotification posted(NotifiFCCleanSer service, String packageName) {
        // Builds a notification with id 7, adds it to the shadow's active list and then calls
        // onNotificationPosted, so the service has a live notification to cancel.
        Notification notification = new Notification.Builder(app(), "any").setContentTitle("hi").build();
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, 7, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, 0);
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    private static boolean active(NotifiFCCleanSer service, StatusBarNotification sbn) {
        // Matches by key and returns false once the notification is no longer in the service's
        // active list.
        for (StatusBarNotification each : service.getActiveNotifications()) {
            if (each.getKey().equals(sbn.getKey())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theServiceCancelsAndCountsOnlyNotificationsOfAppsOffTheWhiteList() {
        NotifiAppDao dao = new NotifiAppDao(app());
        dao.insert("com.example.chat");
        dao.insert("com.example.mail");
        dao.setWhite("com.example.chat", true);
        new AppConfigStore(app()).setNotifyCleanEnabled(true);
        NotifiFCCleanSer service = Robolectric.buildService(NotifiFCCleanSer.class).create().get();

        // mail is off the white list, so its notification is removed and summary 4140 reads "1
        // notification cleaned"; chat's and this app's own stay active.
        assertFalse(active(service, posted(service, "com.example.mail")));
        assertEquals("1 notification cleaned", shadowOf(shadowOf(notifications()).getNotification(4140)).getContentText());
        assertTrue(active(service, posted(service, "com.example.chat")));
        assertTrue(active(service, posted(service, app().getPackageName())));

        new AppConfigStore(app()).setNotifyCleanEnabled(false);
        // With the flag off, even mail's notification stays.
        assertTrue(active(service, posted(service, "com.example.mail")));
    }
}
