package com.drabeto.cleaner.db.mod.notifi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.drabeto.cleaner.act.NCSFCAct;
import com.drabeto.cleaner.db.AppConfigStore;

import fancy.hero.war.sniper.legend.R;

/**
 * Turns the notification cleaner on and keeps its summary notification (id 4140).
 */
public final class NotifManager {

    public static final int SUMMARY_ID = 4140;
    private static final String CHANNEL = "notification_cleaner";

    private final Context context;

    private NotifManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotifManager getInstance(Context context) {
        return new NotifManager(context);
    }

    /**
     * Posts the summary; the settings page's list load, which follows, fills the app list.
     */
    public void enable() {
        showSummary(0);
    }

    /**
     * Adds the installed apps that the app list lacks; those there keep their white-list flag.
     */
    public void addInstalledApps(NotifiAppDao dao) {
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (!info.packageName.equals(context.getPackageName())) {
                dao.insert(info.packageName);
            }
        }
    }

    /**
     * Counts one more cleaned notification in the settings and shows the count.
     */
    public void countCleaned() {
        AppConfigStore store = new AppConfigStore(context);
        int cleaned = store.getCleanedNotifications() + 1;
        store.setCleanedNotifications(cleaned);
        showSummary(cleaned);
    }

    /**
     * Posts or updates the summary with the count of notifications cleaned.
     */
    public void showSummary(int cleaned) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.k2), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, NCSFCAct.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(SUMMARY_ID, builder.setSmallIcon(R.drawable.rocket)
                .setContentTitle(context.getString(R.string.k2))
                .setContentText(context.getResources().getQuantityString(R.plurals.notifications_cleaned, cleaned, cleaned))
                .setContentIntent(open)
                .setOngoing(true)
                .build());
    }
}
