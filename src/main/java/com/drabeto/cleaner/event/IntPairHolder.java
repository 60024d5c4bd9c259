package com.drabeto.cleaner.event;

/**
 * Description: Model for transferring int-type pair values
 *
 */

public class IntPairHolder {
    /**
     * Both ints start at zero until the sender assigns them.
     */
    public int first;
    public int second;
}
