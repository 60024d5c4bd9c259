package com.drabeto.cleaner.db.mod;

import android.app.ActivityManager;
import android.content.Context;

import org.litepal.LitePalApplication;

/**
 * The device's memory use.
 */
public final class ProcessStore {

    private static final ProcessStore INSTANCE = new ProcessStore();

    private ProcessStore() {
    }

    public static ProcessStore getInstance() {
        return INSTANCE;
    }

    /**
     * RAM in use, in percent of the total; 0 when the total is unknown.
     */
    public int getUsagePercent() {
        ActivityManager am = (ActivityManager) LitePalApplication.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return 0;
        }
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }
}
