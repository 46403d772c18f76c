package com.crystalnix.terminal.utils.logging;

/**
 * Stand-in for the maker's logging library (not served): hands the error on to ExceptionLogger.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(String message) {
        android.util.Log.e("ErrorLogger", message);
    }

    public static void log(Throwable throwable) {
        ExceptionLogger.logException(throwable);
    }
}
