/*
 * Stand-in for Facebook's app-events logger (an analytics service, not rebuilt here):
 * activating and deactivating do nothing.
 */
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }

    public static void deactivateApp(Application application) {
    }
}
