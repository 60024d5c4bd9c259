package com.drabeto.cleaner.event;

/**
 * Used for transferring a flag.
 */

public class FlagHolder {

    /**
     * Set by the constructor but still public and writable afterwards.
     */
    public boolean mEnabled;

    public FlagHolder(boolean enabled) {
        mEnabled = enabled;
    }
}
