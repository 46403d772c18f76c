package com.crystalnix.terminal.utils.log;

import android.util.Log;

/**
 * Stand-in for the maker's logging library (not served): writes the exception to the Android log.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void logException(Throwable throwable) {
        Log.e("ErrorLogger", throwable.toString(), throwable);
    }
}
