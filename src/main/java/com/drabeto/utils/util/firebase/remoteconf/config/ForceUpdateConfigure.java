package com.drabeto.utils.util.firebase.remoteconf.config;

import com.drabeto.utils.util.firebase.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "force_update" remote value, a JSON object such as {"enable":true,"packageName":"a.b"}.
 */
public class ForceUpdateConfigure {

    public boolean enable;
    public String packageName;

    /**
     * Null when the value is unset or not a JSON object.
     */
    public static ForceUpdateConfigure getCurrentConfigure() {
        String value = ConfContainerHolderSingleton.getString("force_update");
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            ForceUpdateConfigure config = new ForceUpdateConfigure();
            config.enable = json.optBoolean("enable", false);
            config.packageName = json.optString("packageName", null);
            return config;
        } catch (JSONException e) {
            return null;
        }
    }
}
