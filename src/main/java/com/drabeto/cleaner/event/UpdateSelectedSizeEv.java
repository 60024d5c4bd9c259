package com.drabeto.cleaner.event;

/**
 * Description: Empty event telling the junk screen that the selected size changed.
 */

public class UpdateSelectedSizeEv {
}
