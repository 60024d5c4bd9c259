/*
 * Divides by 1024 until the value drops below 1024 or the unit reaches TB, and prints one decimal
 * with a dot whatever the locale. 1536 gives {"1.5", "KB"}, 500 gives {"500", "B"} with no
 * decimal, and negative counts give {"0", "B"}.
 */
package com.drabeto.cleaner.util;

import java.util.Locale;

/**
 * Formats byte counts for display.
 */
public final class SizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private SizeFormatter() {
    }

    /**
     * The number and its unit, such as {"1.5", "MB"}; 0 bytes gives {"0", "B"}.
     */
    public static String[] formatSize(long bytes) {
        if (bytes < 1024) {
            return new String[]{String.valueOf(Math.max(bytes, 0)), UNITS[0]};
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new String[]{String.format(Locale.US, "%.1f", value), UNITS[unit]};
    }

    public static String format(long bytes) {
        String[] size = formatSize(bytes);
        return size[0] + " " + size[1];
    }
}
