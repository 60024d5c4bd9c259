/*
 * Stand-in for the ad SDK's ad manager (the ad SDK is not rebuilt here): no ad ever loads, so no
 * listener is called, and show does nothing.
 */
package com.ads.sdk;

import android.content.Context;
import android.view.ViewGroup;

import com.ads.sdk.listener.AdListener;

public final class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isLoaded(String placement) {
        return false;
    }

    public void load(String placement, Object params, AdListener listener) {
    }

    public void show(String placement, ViewGroup container) {
    }
}
