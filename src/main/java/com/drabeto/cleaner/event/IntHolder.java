package com.drabeto.cleaner.event;

/**
 * Description: Model for transferring an int value.
 */

public class IntHolder {
    /**
     * Final, so the value is fixed once the holder is constructed.
     */
    public final int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
