package com.project.materialmessaging.utils;

import android.util.Log;

/**
 * Debug logging for ResourceUtils' image handling.
 */
public class SimpleLogger {

    /**
     * Writes at debug level under the given tag, and does nothing else.
     */
    public static void print(String tag, String message) {
        Log.d(tag, message);
    }
}
