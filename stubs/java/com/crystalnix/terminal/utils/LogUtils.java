package com.crystalnix.terminal.utils;

/**
 * Stand-in for the maker's logging library (not served): an error logger to hand to a class.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static class ExceptionLogger {
        public void log(Throwable throwable) {
            com.crystalnix.terminal.utils.logging.ExceptionLogger.logException(throwable);
        }

        public static final class ErrorLogger {
            public static void logException(Throwable throwable) {
                com.crystalnix.terminal.utils.logging.ExceptionLogger.logException(throwable);
            }
        }
    }
}
