package com.drabeto.cleaner.event;

/**
 * Description: Model for transferring String-type pair values
 */

public class StringPairHolder {
    public final String first;
    public final String second;

    /**
     * Arguments are stored in order with no null check, so either may be null.
     */
    public StringPairHolder(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
