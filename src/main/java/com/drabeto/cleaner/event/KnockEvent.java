package com.drabeto.cleaner.event;

/**
 * Description: Empty model carrying no data.
 */

public class KnockEvent {
}
