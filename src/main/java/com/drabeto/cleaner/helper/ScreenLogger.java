/*
 * Writes one log line with the display's pixel size, density scale and dpi, such as "screen
 * 1080x2340, density 2.75 (440 dpi)". It holds no state and cannot be instantiated.
 */
package com.drabeto.cleaner.helper;

import android.content.Context;
import android.util.DisplayMetrics;

import com.drabeto.utils.util.log.Logger;

/**
 * Logs the display's size and density.
 */
public final class ScreenLogger {

    private ScreenLogger() {
    }

    public static void record(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Logger.log("ScreenLogger", "screen " + metrics.widthPixels + "x" + metrics.heightPixels
                + ", density " + metrics.density + " (" + metrics.densityDpi + " dpi)");
    }
}
