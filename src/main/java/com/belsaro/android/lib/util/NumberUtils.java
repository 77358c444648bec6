package com.belsaro.android.lib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    /**
     * Potenze di 10
     */
    public static final int[] MULTIPLY = {1, 10, 100, 1000, 10000, 100000, 1000000 };

    /**
     * Convert a string to int or 0 if that's not possible
     * @param value string value
     * @return value as int
     */
    public static int toInt(String value) {
        return toInt(value, 0);
    }

    /**
     * Convert a string to int or defaultValue if that's not possible
     * @param value string value
     * @param defaultValue default value
     * @return value as int
     */
    public static int toInt(String value, int defaultValue) {
        try {
            // Parsing as double accepts "12.7" and truncates it to 12; values beyond int range
            // clamp to the int limits.
            return (int) Double.parseDouble(value);
        } catch (Exception e) {
            return defaultValue;
        }

    }

    /**
     * Convert a string to long or 0 if that's not possible
     * @param value string value
     * @return value as long
     */
    public static long toLong(String value) {
        return toLong(value, 0);
    }

    /**
     * Convert a string to long or defaultValue if that's not possible
     * @param value string value
     * @return value as long
     */
    public static long toLong(String value, long defaultValue) {
        try {
            // Unlike toInt, decimals such as "12.7" fail here and give the default.
            return Long.parseLong(value);
        } catch (Exception e) {
            return defaultValue;
        }

    }

    /**
     * Convert a string value to double or 0 if that's not possible
     * @param value string value
     * @return value as double
     */
    public static double toDouble(String value) {
        return toDouble(value, 0);
    }

    /**
     * Convert a string value to double or defaultValue if that's not possible
     * @param value string value
     * @return value as double
     */
    public static double toDouble(String value, double defaultValue) {

        // Null or empty strings go straight to the default.
        if (value != null && !value.isEmpty()) {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
                // Some error. Maybe the number contains , and . mixed
                // We interchange , and . and try again the parsing
                // This can be a problem for the M/S (M value)
                // because .000 (3 decimal devices) could become ,000 (3000)
                String stringValue = convertPointToCommaAndCommaToPoint(value);
                try {
                    return Double.parseDouble(stringValue);
                } catch (Exception e1) {
                    return defaultValue;
                }
            }
        }

        return defaultValue;
    }

    /**
     * Round float to 3 decimals.
     * @param x float to round
     * @return rounded float
     */
    public static double arrotonda3(double x) {
        // Example: 1.2346 gives 1.235; 1.2344 gives 1.234.
        return BigDecimal.valueOf(x).setScale(3, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Swap /./ and /,/
     * @param value string to convert
     * @return converted string
     */
    private static String convertPointToCommaAndCommaToPoint(String value) {

        StringBuilder valueRett = new StringBuilder(value);
        int valueRettLen = valueRett.length();
        for (int i = 0; i < valueRettLen; i++) {
            if (valueRett.charAt(i) == '.') {
                valueRett.setCharAt(i, ',');
            } else if (valueRett.charAt(i) == ',') {
                valueRett.setCharAt(i, '.');
            }
        }
        return valueRett.toString();
    }

    /**
     * Fissa il numero a 2 decimali
     */
    public static double fissa2Decimali(double valore) {
        // Truncates toward zero rather than rounding: 2.678 becomes 2.67 and -2.678 becomes -2.67.
        return BigDecimal.valueOf(valore).setScale(2, RoundingMode.DOWN).doubleValue();
    }

}
