package com.drabeto.utils.util.firebase.remoteconf;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the values of the last remote-config fetch.
 */
public final class ConfContainerHolderSingleton {

    private static final Map<String, String> VALUES = new HashMap<>();

    private ConfContainerHolderSingleton() {
    }

    public static synchronized void setValues(Map<String, String> values) {
        VALUES.clear();
        VALUES.putAll(values);
    }

    /**
     * Null when the fetched config has no such key.
     */
    public static synchronized String getString(String key) {
        return VALUES.get(key);
    }

    public static String getPermissionConfig() {
        return getString("permission_config");
    }
}
