package com.drabeto.cleaner.event;

/**
 * Description: Model for transferring four int-type values
 *
 */

public class QuadIntHolder {
    /**
     * Four public ints with no constructor, so each starts at zero until assigned.
     */
    public int first;
    public int second;
    public int third;
    public int fourth;
}
