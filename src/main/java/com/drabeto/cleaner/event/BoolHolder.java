package com.drabeto.cleaner.event;

/**
 * Description: Model used for transferring a boolean-type value.
 */

public class BoolHolder {
    /**
     * Starts false; senders set it directly since there is no constructor.
     */
    public boolean flag = false;
}
