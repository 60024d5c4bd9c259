/*
 * Posts tasks to a single Handler bound to the main looper, so they run on the main thread
 * whatever thread calls. cancel only removes pending posts of that same Runnable object.
 */
package com.drabeto.utils.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public final class MessageBus {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MessageBus() {
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void cancel(Runnable task) {
        MAIN.removeCallbacks(task);
    }
}
