/*
 * Turns each screen event into one info-level log line through Logger, either as the event name
 * alone or as "name: value". Many helpers take a Context they do not use; those that do use it log
 * only the simple name of its runtime class.
 */
package com.drabeto.utils.analytics;

import android.content.Context;

import com.drabeto.utils.util.log.Logger;

/**
 * The screens' analytics events. Each one is handed to {@link #send}, which writes it to the log;
 * the analytics services themselves are not part of this app.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    /**
     * A null value logs the bare event name. logEvent("x") writes "x", while logClick(c, "ok")
     * writes "click: ok".
     */
    private static void send(String event, String value) {
        Logger.log(TAG, value == null ? event : event + ": " + value);
    }

    /**
     * For an activity class Foo this logs "activity_resumed: Foo". The paused, guide show, guide
     * skip and guide dismiss helpers use the context the same way.
     */
    public static void onActivityResumed(Context context) { send("activity_resumed", context.getClass().getSimpleName()); }

    public static void onActivityPaused(Context context) { send("activity_paused", context.getClass().getSimpleName()); }

    public static void logAction(String action) { send("action", action); }

    public static void logEvent(String event) { send(event, null); }

    /**
     * The context is ignored, so this logs exactly as logEvent(String) does.
     */
    public static void logEvent(Context context, String event) { send(event, null); }

    public static void logScreen(Context context, String screen) { send("screen", screen); }

    public static void logClick(Context context, String target) { send("click", target); }

    public static void logCloseClick(Context context, String target) { send("close_click", target); }

    public static void logGrantClick(Context context, String screen) { send("grant_click", screen); }

    /**
     * Logs no value, so the line is the bare event name; the same holds for the usage guide,
     * bottom sheet shown and close, and clean click helpers.
     */
    public static void logForceUpdateShown(Context context) { send("force_update_shown", null); }

    public static void logIconShown(Context context, String icon) { send("icon_shown", icon); }

    public static void reportLaunch(Context context, String source) { send("launch", source); }

    public static void logGuideShow(Context context) { send("guide_show", context.getClass().getSimpleName()); }

    public static void logGuideSkip(Context context) { send("guide_skip", context.getClass().getSimpleName()); }

    public static void trackGuideDismiss(Context context) { send("guide_dismiss", context.getClass().getSimpleName()); }

    public static void logUsageGuideShown(Context context) { send("usage_guide_shown", null); }

    /**
     * The three usage-grant helpers share the event name usage_granted and differ only in the
     * value: boost, cooler or app_manager.
     */
    public static void logBoostUsageGranted(Context context) { send("usage_granted", "boost"); }

    public static void logCoolerUsageGranted(Context context) { send("usage_granted", "cooler"); }

    public static void logAppManagerUsageGranted(Context context) { send("usage_granted", "app_manager"); }

    public static void logPermissionGranted(Context context, String screen) { send("permission_granted", screen); }

    public static void logOpenNotificationSettings(Context context, String screen) { send("open_notification_settings", screen); }

    public static void logNotifyCleanOn(Context context, String screen) { send("notify_clean_on", screen); }

    public static void logNotifyCleanOff(Context context, String screen) { send("notify_clean_off", screen); }

    public static void logBoostEnter(Context context, String entryPoint) { send("boost_enter", entryPoint); }

    public static void logBoostResult(Context context, String entryPoint) { send("boost_result", entryPoint); }

    public static void trackFastBoostEntry(Context context, String entryPoint) { send("fast_boost_entry", entryPoint); }

    public static void logBottomSheetShown(Context context) { send("bottom_sheet_shown", null); }

    public static void logBottomSheetClose(Context context) { send("bottom_sheet_close", null); }

    public static void logBottomSheetAction(Context context, String action) { send("bottom_sheet_action", action); }

    public static void logCleanEntry(Context context, String entryPoint) { send("clean_entry", entryPoint); }

    public static void logCleanClicked(Context context) { send("clean_clicked", null); }

    public static void logCoolerEntry(Context context, String entryPoint) { send("cooler_entry", entryPoint); }

    public static void logBatteryEntry(Context context, String entryPoint) { send("battery_entry", entryPoint); }

    /**
     * Unlike the other entry helpers, this one takes no context.
     */
    public static void logAppManagerEntry(String entryPoint) { send("app_manager_entry", entryPoint); }

    /**
     * Logs under game_list_entry rather than a name built from the method's own name.
     */
    public static void trackGsEntry(Context context, String entryPoint) { send("game_list_entry", entryPoint); }
}
