/*
 * Stand-in for the Firebase Remote Config server (not reachable here): it serves the key/values
 * of remote_config.json in the app's files folder when that file exists, and nothing otherwise.
 * The answer comes asynchronously on the main looper.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FirebaseRemoteConfig {

    public interface OnFetchListener {
        void onFetched(Map<String, String> values);
    }

    private final File file;

    private FirebaseRemoteConfig(Context context) {
        file = new File(context.getFilesDir(), "remote_config.json");
    }

    public static FirebaseRemoteConfig getInstance(Context context) {
        return new FirebaseRemoteConfig(context);
    }

    public void fetch(OnFetchListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFetched(read()));
    }

    private Map<String, String> read() {
        Map<String, String> values = new HashMap<>();
        if (!file.exists()) {
            return values;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.get(key).toString());
            }
        } catch (IOException | JSONException e) {
            values.clear();
        }
        return values;
    }
}
