package com.belsaro.mdc.android.util;

import java.security.SecureRandom;

/**
 * Generates the numeric PIN sent by SMS to confirm a login.
 */
public final class PinGeneratorUtil {

    private static final String TAG = "PIN_GENERATOR_UTIL";

    /**
     * One shared SecureRandom is used. Each digit comes from nextInt(10), so every digit from 0 to
     * 9 is equally likely.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private PinGeneratorUtil() {
    }

    /**
     * A PIN of exactly {@code digits} decimal digits (leading zeros allowed), e.g. "004217" for 6.
     * Zero or fewer digits give an empty string.
     */
    public static String numericPIN(int digits) {
        if (digits <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(digits);
        for (int i = 0; i < digits; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }
}
