package com.belsaro.android.lib.phonenumber.internal;

import com.belsaro.android.lib.phonenumber.Phonemetadata;

/**
 * The API which provides services requiring varying levels of regular expression matching
 * functionality. At the minimum, any implementation of this interface will provide the ability to
 * check if a {@link CharSequence} matches a {@link String} representation of a regular expression
 * exactly and on a substring of the input. However, on platforms where more advanced functionality
 * is available, this interface may also provide methods supporting this.
 */
public interface MatcherApi {
    /**
     * Returns true if the {@code nationalNumber} matches the {@code numberPattern} entirely.
     * If {@code allowPrefixMatch} is true, a partial match will also return true.
     */
    boolean matchNationalNumber(CharSequence nationalNumber, Phonemetadata.PhoneNumberDesc numberDesc,
                                boolean allowPrefixMatch);
}
