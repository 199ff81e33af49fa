/*
 * Writes debug lines under one fixed tag; String.valueOf turns a null message into the text "null"
 * instead of passing null on.
 */
package com.calvezo.livefreetv.api.util;

/**
 * The app's debug log.
 */
public class Log {
    private static final String TAG = "LiveFreeTV";

    public static void d(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }
}
