package com.belsaro.mdc.android.util;

import java.util.regex.Pattern;

/**
 * Input checks on user-entered text.
 */
public final class ValidationUtil {

    private static final String TAG = "VALIDATION_UTIL";

    /**
     * local-part@domain.tld: the local part letters, digits and ._%+-, the domain one or more labels
     * of letters, digits and '-', the last label at least two letters.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@(?:[A-Za-z0-9](?:[A-Za-z0-9\\-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

    private ValidationUtil() {
    }

    /**
     * True for a syntactically valid e-mail address; null or blank text is not an e-mail.
     */
    public static boolean isEmail(String text) {
        if (text == null) {
            return false;
        }
        String value = text.trim();
        // The length check runs on the trimmed text, before the pattern is tried.
        if (value.isEmpty() || value.length() > 254) {
            return false;
        }
        // The local-part class allows '.', so the pattern alone would pass a leading dot or "..";
        // those are rejected here.
        if (value.startsWith(".") || value.contains("..") || value.indexOf('@') != value.lastIndexOf('@')) {
            return false;
        }
        return EMAIL_PATTERN.matcher(value).matches();
    }
}
