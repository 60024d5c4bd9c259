package com.drabeto.utils.util;

/**
 * The request parameters handed to the ad SDK with a placement.
 */
public final class AdParams {

    public final String adUnitId;

    private AdParams(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static AdParams get() {
        return new AdParams(AdUnitIds.getNativeAdId());
    }
}
