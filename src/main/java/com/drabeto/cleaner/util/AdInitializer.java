package com.drabeto.cleaner.util;

import android.content.Context;

import com.ads.sdk.AdManager;

/**
 * Sets up the ad SDK with the application context.
 */
public final class AdInitializer {

    private AdInitializer() {
    }

    public static void init(Context context) {
        AdManager.getInstance(context.getApplicationContext());
    }
}
