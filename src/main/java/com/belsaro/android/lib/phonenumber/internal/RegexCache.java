package com.belsaro.android.lib.phonenumber.internal;

import java.util.regex.Pattern;

/**
 * LRU cache of compiled regular expressions, so repeated patterns are compiled once. Delegates to
 * libphonenumber's own cache.
 */
public class RegexCache {

    private final com.google.i18n.phonenumbers.internal.RegexCache mCache;

    /**
     * @param size maximum number of compiled patterns kept
     */
    public RegexCache(final int size) {
        mCache = new com.google.i18n.phonenumbers.internal.RegexCache(size);
    }

    /**
     * @return the compiled pattern for the regex, compiled on first use
     */
    public Pattern getPatternForRegex(final String regex) {
        return mCache.getPatternForRegex(regex);
    }
}
