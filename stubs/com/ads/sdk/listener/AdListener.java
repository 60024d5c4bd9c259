/*
 * Stand-in for the ad SDK's load listener (the ad SDK is not rebuilt here).
 */
package com.ads.sdk.listener;

public class AdListener {

    public void onAdLoaded(String priority, String placement, String extra) {
    }
}
