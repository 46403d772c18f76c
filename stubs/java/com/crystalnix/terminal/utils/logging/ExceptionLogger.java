package com.crystalnix.terminal.utils.logging;

import android.util.Log;

/**
 * Stand-in for the maker's logging library (not served): writes the exception to the Android log.
 */
public final class ExceptionLogger {

    private ExceptionLogger() {
    }

    public static void logException(Throwable throwable) {
        Log.e("ExceptionLogger", throwable.toString(), throwable);
    }
}
