package com.drabeto.cleaner.event;

/**
 * Description: Empty event asking the battery screen to show the saver.
 */

public class BatterySaverEv {
}
