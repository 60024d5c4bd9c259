package com.drabeto.utils.util.event;

/**
 * Posted on EventBus once the remote config has been fetched and stored.
 */
public class FirebaseInitEvent {
}
