/*
 * Decides whether a national number fits a descriptor's pattern: the pattern comes compiled from a
 * cache shared by this matcher, then match accepts a full match or, when allowed, a match covering
 * only the number's start.
 */
package com.belsaro.android.lib.phonenumber.internal;

import com.belsaro.android.lib.phonenumber.Phonemetadata;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@code MatcherApi} implementation based on default regular expressions using {@code Pattern}
 */
public final class RegexBasedMatcher implements MatcherApi {

    private final RegexCache regexCache = new RegexCache(100);

    public static MatcherApi create() {
        return new RegexBasedMatcher();
    }

    private RegexBasedMatcher() {
    }

    @Override
    public boolean matchNationalNumber(CharSequence number, Phonemetadata.PhoneNumberDesc numberDesc, boolean allowPrefixMatch) {
        String nationalNumberPattern = numberDesc.getNationalNumberPattern();
        // An empty pattern never matches.
        return nationalNumberPattern.length() != 0 && match(number, regexCache.getPatternForRegex(nationalNumberPattern),
                allowPrefixMatch);
    }

    private static boolean match(CharSequence number, Pattern pattern, boolean allowPrefixMatch) {
        Matcher matcher = pattern.matcher(number);
        // With pattern \d{3}, input 1234 passes lookingAt but fails matches, so it succeeds only
        // when prefix matches are allowed.
        return matcher.lookingAt() && (matcher.matches() || allowPrefixMatch);
    }
}
