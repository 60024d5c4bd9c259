package com.drabeto.utils.util;

/**
 * Ad unit ids handed to the ad SDK.
 */
public final class AdUnitIds {

    private static final String NATIVE_AD_ID = "native_default";

    private AdUnitIds() {
    }

    public static String getNativeAdId() {
        return NATIVE_AD_ID;
    }
}
