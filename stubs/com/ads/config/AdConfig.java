/*
 * Stand-in for the ad SDK's native-ad and event entry point (the ad SDK is not rebuilt here):
 * no ad ever loads and events go nowhere.
 */
package com.ads.config;

import android.content.Context;

public final class AdConfig {

    private static final AdConfig INSTANCE = new AdConfig();

    private AdConfig() {
    }

    public static AdConfig getInstance(Context context) {
        return INSTANCE;
    }

    public void loadNative(String placement, String adUnitId) {
    }

    public void logEvent(String event) {
    }
}
