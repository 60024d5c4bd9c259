/*
 * A single shared instance writes ints to the lock_prefs file. Each call looks up the preferences
 * through LitePalApplication's context and applies the edit asynchronously.
 */
package com.drabeto.lock.app.prefs;

import android.content.Context;

import org.litepal.LitePalApplication;

/**
 * The lock feature's preferences, in the app's "lock_prefs" SharedPreferences.
 */
public final class LockPrefs {

    private static final LockPrefs INSTANCE = new LockPrefs();

    private LockPrefs() {
    }

    public static LockPrefs getInstance() {
        return INSTANCE;
    }

    public void putInt(String key, int value) {
        LitePalApplication.getContext().getSharedPreferences("lock_prefs", Context.MODE_PRIVATE)
                .edit().putInt(key, value).apply();
    }
}
