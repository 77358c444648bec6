package com.belsaro.android.lib.util;

import java.util.Arrays;

/**
 * Formats messages with "{}" placeholders, filled in order by the arguments:
 * format("a {} b {}", 1, "x") gives "a 1 b x". A placeholder preceded by a backslash is written
 * literally ("\{}" gives "{}"); placeholders without an argument stay as "{}" and extra arguments
 * are ignored. Arrays are written with their contents.
 */
public class StringFormatUtils {

    private static final String PLACEHOLDER = "{}";
    private static final char ESCAPE = '\\';

    private StringFormatUtils() {
        // Prevent class instantiation
    }

    public static String format(final String pattern, final Object... args) {
        if (pattern == null) {
            return null;
        }
        if (args == null || args.length == 0) {
            return pattern;
        }
        final StringBuilder sb = new StringBuilder(pattern.length() + 16 * args.length);
        int argIndex = 0;
        int start = 0;
        int index;
        while ((index = pattern.indexOf(PLACEHOLDER, start)) >= 0) {
            if (index > 0 && pattern.charAt(index - 1) == ESCAPE) {
                // Escaped placeholder: drop the backslash, keep "{}"
                sb.append(pattern, start, index - 1).append(PLACEHOLDER);
            } else if (argIndex < args.length) {
                sb.append(pattern, start, index).append(toString(args[argIndex++]));
            } else {
                sb.append(pattern, start, index).append(PLACEHOLDER);
            }
            start = index + PLACEHOLDER.length();
        }
        sb.append(pattern, start, pattern.length());
        return sb.toString();
    }

    private static String toString(final Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Object[]) {
            return Arrays.deepToString((Object[]) value);
        }
        if (value instanceof int[]) return Arrays.toString((int[]) value);
        if (value instanceof long[]) return Arrays.toString((long[]) value);
        if (value instanceof byte[]) return Arrays.toString((byte[]) value);
        if (value instanceof double[]) return Arrays.toString((double[]) value);
        if (value instanceof float[]) return Arrays.toString((float[]) value);
        if (value instanceof boolean[]) return Arrays.toString((boolean[]) value);
        if (value instanceof char[]) return Arrays.toString((char[]) value);
        if (value instanceof short[]) return Arrays.toString((short[]) value);
        return String.valueOf(value);
    }
}
