package com.drabeto.utils.util.firebase.remoteconf.config;

import com.drabeto.utils.util.firebase.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "auto_boost" remote value, a JSON object such as {"enable":true,"interval":3600000}
 * (interval in ms). When unset, auto boost is enabled with a one-hour interval.
 */
public class AutoBoostConfigure {

    private static final long DEFAULT_INTERVAL = 60 * 60 * 1000L;

    public boolean enable = true;
    public long interval = DEFAULT_INTERVAL;

    public static AutoBoostConfigure getCurrentConfigure() {
        AutoBoostConfigure config = new AutoBoostConfigure();
        String value = ConfContainerHolderSingleton.getString("auto_boost");
        if (value != null) {
            try {
                JSONObject json = new JSONObject(value);
                config.enable = json.optBoolean("enable", true);
                config.interval = json.optLong("interval", DEFAULT_INTERVAL);
            } catch (JSONException e) {
                // an unreadable value leaves the defaults
            }
        }
        return config;
    }
}
