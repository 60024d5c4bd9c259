package com.drabeto.cleaner.helper;

import android.content.Context;

/**
 * Where the app was installed from.
 */
public final class ChannelHelper {

    private ChannelHelper() {
    }

    /**
     * True when the app was installed from Google Play, where the install prompts are not shown.
     */
    public static boolean isFromGooglePlay(Context context) {
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
