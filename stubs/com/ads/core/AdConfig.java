/*
 * Stand-in for the ad SDK's placement configuration (the ad SDK is not rebuilt here): it keeps
 * nothing, no ad ever loads, and show does nothing.
 */
package com.ads.core;

import android.content.Context;
import android.view.ViewGroup;

public final class AdConfig {

    private static final AdConfig INSTANCE = new AdConfig();

    private AdConfig() {
    }

    public static AdConfig getInstance(Context context) {
        return INSTANCE;
    }

    public void prepare(String placement, Object params) {
    }

    public void request(String placement) {
    }

    public void load(String placement, Object params) {
    }

    public boolean isLoaded(String placement) {
        return false;
    }

    public void show(String placement, ViewGroup container) {
    }
}
