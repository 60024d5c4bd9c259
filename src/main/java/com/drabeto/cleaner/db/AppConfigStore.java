/*
 * Wraps one private SharedPreferences file, "app_config", with typed getters and setters for
 * times, counters and flags. Each setter writes through its own editor with apply(), which updates
 * the in-memory values at once and writes to disk in the background. Getters fall back to 0 or
 * false for a key never written, except the notification guide flag, which defaults to true. The
 * four public static booleans are not stored at all: they live only in memory, are shared by every
 * instance and start false again when the process restarts.
 */
package com.drabeto.cleaner.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and times, in SharedPreferences. Times are ms since the epoch, 0 for
 * never.
 */
public class AppConfigStore {

    /**
     * Set from the remote "permission_config" value by the boost screen.
     */
    public static boolean notifiGuideBack;
    /**
     * Like notifiGuideBack, these are plain static fields, not preferences, so a value set here
     * lasts only for the life of the process.
     */
    public static boolean appUsageGuideBack;
    public static boolean appUsageGuideDialog;
    public static boolean boostResultGuide;

    /**
     * These strings are the stored identity of each value; renaming one makes existing installs
     * read the default (0 or false) as if the value had never been set.
     */
    private static final String LAST_BOOST_TIME = "last_boost_time";
    private static final String LAST_AUTO_BOOST_TIME = "last_auto_boost_time";
    private static final String POSTPONE_AUTO_BOOST = "postpone_auto_boost";
    private static final String AUTO_BOOST_ENABLED = "auto_boost_enabled";
    private static final String LAST_CLEAN_TIME = "last_clean_time";
    private static final String LAST_COOLER_TIME = "last_cooler_time";
    private static final String LAST_BATTERY_CHECK = "last_battery_check";
    private static final String PENDING_SAVER = "pending_saver";
    private static final String SAVER_COUNT = "saver_count";
    private static final String NOTIFY_CLEAN_ENABLED = "notify_clean_enabled";
    private static final String CLEANED_NOTIFICATIONS = "cleaned_notifications";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String COMBINED_GUIDE_SHOWN = "combined_guide_shown";
    private static final String NOTIFICATION_GUIDE_ENABLED = "notification_guide_enabled";
    private static final String NOTIFICATION_GUIDE_SHOWN = "notification_guide_shown";

    private final SharedPreferences prefs;

    public AppConfigStore(Context context) {
        // MODE_PRIVATE keeps the file to this app, and every instance opened with the same name
        // shares one SharedPreferences object, so a value applied through one instance is seen by
        // the others right away.
        prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public long getLastBoostTime() {
        return prefs.getLong(LAST_BOOST_TIME, 0);
    }

    public void markBoosted() {
        // Stamps the current System.currentTimeMillis value itself, unlike the setters below,
        // where the caller supplies the time.
        prefs.edit().putLong(LAST_BOOST_TIME, System.currentTimeMillis()).apply();
    }

    public long getLastAutoBoostTime() {
        return prefs.getLong(LAST_AUTO_BOOST_TIME, 0);
    }

    /**
     * The unlock auto boost check stores its own "now" here and compares later unlocks against the
     * remote interval: stored 1,000,000 with an interval of 600,000 lets the next boost run from
     * 1,600,000 on.
     */
    public void setLastAutoBoostTime(long time) {
        prefs.edit().putLong(LAST_AUTO_BOOST_TIME, time).apply();
    }

    public boolean shouldPostponeAutoBoost() {
        return prefs.getBoolean(POSTPONE_AUTO_BOOST, false);
    }

    public void setPostponeAutoBoost(boolean postpone) {
        prefs.edit().putBoolean(POSTPONE_AUTO_BOOST, postpone).apply();
    }

    public boolean isAutoBoostEnabled() {
        return prefs.getBoolean(AUTO_BOOST_ENABLED, false);
    }

    public void setAutoBoostEnabled(boolean enabled) {
        prefs.edit().putBoolean(AUTO_BOOST_ENABLED, enabled).apply();
    }

    public long getLastCleanTime() {
        return prefs.getLong(LAST_CLEAN_TIME, 0);
    }

    public void markCleanDone() {
        prefs.edit().putLong(LAST_CLEAN_TIME, System.currentTimeMillis()).apply();
    }

    public long getLastCoolerTime() {
        return prefs.getLong(LAST_COOLER_TIME, 0);
    }

    public void setLastCoolerTime(long time) {
        prefs.edit().putLong(LAST_COOLER_TIME, time).apply();
    }

    public long getLastBatteryCheck() {
        return prefs.getLong(LAST_BATTERY_CHECK, 0);
    }

    public void setLastBatteryCheck(long time) {
        prefs.edit().putLong(LAST_BATTERY_CHECK, time).apply();
    }

    public void clearPendingSaver() {
        prefs.edit().putBoolean(PENDING_SAVER, false).apply();
    }

    public int getSaverCount() {
        return prefs.getInt(SAVER_COUNT, 0);
    }

    public void setSaverCount(int count) {
        prefs.edit().putInt(SAVER_COUNT, count).apply();
    }

    public boolean isNotifyCleanEnabled() {
        return prefs.getBoolean(NOTIFY_CLEAN_ENABLED, false);
    }

    /**
     * Switching the cleaner on starts its count of cleaned notifications again.
     */
    public void setNotifyCleanEnabled(boolean enabled) {
        // Both puts go into one editor, so the flag and the reset count are applied together;
        // switching the cleaner off leaves the count as it was.
        SharedPreferences.Editor editor = prefs.edit().putBoolean(NOTIFY_CLEAN_ENABLED, enabled);
        if (enabled) {
            editor.putInt(CLEANED_NOTIFICATIONS, 0);
        }
        editor.apply();
    }

    public int getCleanedNotifications() {
        return prefs.getInt(CLEANED_NOTIFICATIONS, 0);
    }

    public void setCleanedNotifications(int count) {
        // NotifManager.countCleaned reads this count, adds one and stores the result here.
        prefs.edit().putInt(CLEANED_NOTIFICATIONS, count).apply();
    }

    public int getLaunchCount() {
        return prefs.getInt(LAUNCH_COUNT, 0);
    }

    public void setLaunchCount(int count) {
        prefs.edit().putInt(LAUNCH_COUNT, count).apply();
    }

    public boolean isCombinedGuideShown() {
        return prefs.getBoolean(COMBINED_GUIDE_SHOWN, false);
    }

    public void setCombinedGuideShown() {
        // Only ever stores true; nothing in this class clears it, so once set it stays set.
        prefs.edit().putBoolean(COMBINED_GUIDE_SHOWN, true).apply();
    }

    /**
     * True until stored otherwise.
     */
    public boolean isNotificationGuideEnabled() {
        return prefs.getBoolean(NOTIFICATION_GUIDE_ENABLED, true);
    }

    public boolean isNotificationGuideShown() {
        return prefs.getBoolean(NOTIFICATION_GUIDE_SHOWN, false);
    }

    public void setNotificationGuideShown() {
        // Like setCombinedGuideShown, this can only set the flag, never clear it.
        prefs.edit().putBoolean(NOTIFICATION_GUIDE_SHOWN, true).apply();
    }
}
