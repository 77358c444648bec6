package com.belsaro.mdc.android.util;

import java.util.Locale;

/**
 * Formats sizes and durations for log lines, e.g. 1536 bytes as "1.5 KB" and 61500 ms as "1m 1.500s".
 */
public final class HumansUtil {

    private static final String TAG = "HUMANS_UTIL";

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    private HumansUtil() {
    }

    /**
     * Size in bytes with a binary (1024) unit: 512 gives "512 B", 1536 gives "1.5 KB".
     */
    public static String humanSize(long bytes) {
        if (bytes < 0) {
            return "-" + humanSize(-bytes);
        }
        if (bytes < 1024) {
            return bytes + " " + SIZE_UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        // Units stop at TB, so larger sizes keep counting TB: 2^50 bytes gives "1024.0 TB".
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        return String.format(Locale.US, "%.1f %s", value, SIZE_UNITS[unit]);
    }

    public static String humanSize(int bytes) {
        return humanSize((long) bytes);
    }

    /**
     * Duration in milliseconds: under a second "250ms", under a minute "12.345s", then
     * "3m 4.500s" and "2h 3m 4.500s".
     */
    public static String humanTimeMillis(long millis) {
        if (millis < 0) {
            return "-" + humanTimeMillis(-millis);
        }
        if (millis < 1000) {
            return millis + "ms";
        }
        long hours = millis / 3_600_000L;
        long minutes = (millis % 3_600_000L) / 60_000L;
        // This is the seconds within the current minute: 61500 ms gives 1 minute, 1 second and 500
        // ms.
        long seconds = (millis % 60_000L) / 1000L;
        long ms = millis % 1000L;
        // %03d pads the milliseconds, so 4005 ms prints as "4.005s" rather than "4.5s".
        String sec = String.format(Locale.US, "%d.%03ds", seconds, ms);
        if (hours > 0) {
            return hours + "h " + minutes + "m " + sec;
        }
        if (minutes > 0) {
            return minutes + "m " + sec;
        }
        return sec;
    }
}
