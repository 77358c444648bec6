package com.belsaro.android.lib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Null-safe string helpers. Methods taking a string treat null as the empty string unless stated
 * otherwise.
 */
public class StringUtils {

    private static final String TAG = "GLIB_STRING_UTILS";

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private StringUtils() {
        // Prevent class instantiation
    }

    /**
     * @return true when the sequence is null or has no characters (blanks count as characters)
     */
    public static boolean isEmpty(final CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * @return true when the string is not null and has at least one character
     */
    public static boolean isNotEmpty(final String value) {
        return !isEmpty(value);
    }

    /**
     * Removes leading and trailing blanks; a null string gives "" so the result can always be
     * dereferenced.
     */
    public static String trim(final String value) {
        if (value == null) {
            return "";
        }
        return value.trim();
    }

    /**
     * Trims the string form of any object; null gives "".
     */
    public static String trim(final Object value) {
        if (value == null) {
            return "";
        }
        return trim(value.toString());
    }

    /**
     * Upper-cases the first character, e.g. "table " becomes "Table ". Null gives "".
     */
    public static String capitalize(final String value) {
        if (isEmpty(value)) {
            return "";
        }
        // Only the first character changes; "tABLE" becomes "TABLE".
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Lexicographic comparison where null sorts before any value and two nulls are equal.
     */
    public static int compareTo(final String value1, final String value2) {
        if (value1 == null) {
            return (value2 == null) ? 0 : -1;
        }
        if (value2 == null) {
            return 1;
        }
        return value1.compareTo(value2);
    }

    /**
     * Counts the non-overlapping occurrences of {@code search} in {@code text}.
     */
    public static int countOccurrences(final String text, final String search) {
        if (isEmpty(text) || isEmpty(search)) {
            return 0;
        }
        int count = 0;
        int index = text.indexOf(search);
        while (index >= 0) {
            count++;
            // Searching on from the end of the match keeps counts non-overlapping: "aaaa" with
            // "aa" gives 2, not 3.
            index = text.indexOf(search, index + search.length());
        }
        return count;
    }

    /**
     * @return a string made of {@code count} times the character {@code c}
     */
    public static String getStringOf(final char c, final int count) {
        // Zero or negative counts give "" instead of a NegativeArraySizeException from the array.
        if (count <= 0) {
            return "";
        }
        final char[] chars = new char[count];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /**
     * Replaces every occurrence of {@code search} with {@code replacement}. A null text stays
     * null; a null or empty search leaves the text unchanged; a null replacement removes the
     * occurrences.
     */
    public static String replace(final String text, final String search, final String replacement) {
        if (text == null || isEmpty(search)) {
            return text;
        }
        // String.replace swaps literal text (no regex) and replaces every occurrence.
        return text.replace(search, replacement == null ? "" : replacement);
    }

    /**
     * Wildcard match of a text against a pattern: '*' matches any sequence (also empty), '?'
     * exactly one character, anything else matches itself. A pattern without wildcards matches
     * only the identical text. Null never matches.
     */
    public static boolean match(final String text, final String pattern) {
        if (text == null || pattern == null) {
            return false;
        }
        int t = 0;
        int p = 0;
        // Pattern position of the last '*' seen and the text position it started matching from; -1
        // while no '*' was seen.
        int starP = -1;
        int starT = -1;
        while (t < text.length()) {
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) {
                t++;
                p++;
            } else if (p < pattern.length() && pattern.charAt(p) == '*') {
                // First let the '*' match nothing; backtracking widens it one character at a time.
                starP = p++;
                starT = t;
            } else if (starP >= 0) {
                // Backtrack: let the last '*' swallow one more character
                p = starP + 1;
                t = ++starT;
            } else {
                return false;
            }
        }
        // Trailing stars can match the empty rest of the text, so "ab" matches "ab**".
        while (p < pattern.length() && pattern.charAt(p) == '*') {
            p++;
        }
        return p == pattern.length();
    }

    /**
     * @return the lower-case hexadecimal MD5 digest of the UTF-8 bytes of the value (null as "")
     */
    public static String md5(final String value) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            final byte[] hash = digest.digest((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            final char[] out = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                // Two hex characters per byte, high nibble first; the mask drops the sign bits
                // that >> keeps on negative bytes. A 16-byte digest gives 32 characters.
                out[i * 2] = HEX_DIGITS[(hash[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX_DIGITS[hash[i] & 0x0F];
            }
            return new String(out);
        } catch (Exception e) {
            // MD5 is mandatory on every Java/Android platform
            throw new IllegalStateException(TAG + ": MD5 not available", e);
        }
    }
}
