package com.drabeto.cleaner.event;

/**
 * Description: Model for transferring a double-type value.
 */

public class DoubleHolder {
    /**
     * Final and fixed at construction; no range or NaN check is made.
     */
    public final double amount;

    public DoubleHolder(double amount) {
        this.amount = amount;
    }
}
