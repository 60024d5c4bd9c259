package com.drabeto.cleaner.event;

/**
 * Description: Empty event model. Receiving it makes the activity show the usage access guide window.
 */

public class ShowGuideWindowEvent {
}
