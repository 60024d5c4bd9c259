package com.drabeto.cleaner.db.mod;

import com.drabeto.cleaner.db.mod.mm.RunningAppManager;

/**
 * Starts and resets the running-app scan of the boost screens.
 */
public final class CleanManager {

    private static final CleanManager INSTANCE = new CleanManager();

    private CleanManager() {
    }

    public static CleanManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a running-app scan to the handler set on RunningAppManager.
     */
    public void refresh() {
        RunningAppManager.INSTANCE.scan();
    }

    /**
     * Clears the kept list of the last scan.
     */
    public void reset() {
        RunningAppManager.INSTANCE.clear();
    }
}
