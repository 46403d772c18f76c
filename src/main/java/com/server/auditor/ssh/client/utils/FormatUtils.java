/*
 * Formats byte counts for display with one decimal place and a unit prefix.
 */
package com.server.auditor.ssh.client.utils;

import java.util.Locale;

public final class FormatUtils {
    private FormatUtils() {
    }

    /**
     * A byte count as text: "512 B", "2.0 kB" with SI units (1000), "2.0 KiB" with binary units (1024).
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // The integer part of the log to base unit picks the prefix: 2048 bytes with binary units
        // gives exp 1, prefix Ki and 2048/1024, so the result is "2.0 KiB"; Locale.US keeps the
        // decimal separator a dot.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }
}
