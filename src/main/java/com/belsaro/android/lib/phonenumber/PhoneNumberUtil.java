package com.belsaro.android.lib.phonenumber;

import android.content.Context;

import com.belsaro.android.lib.log.Logger;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Parses and validates phone numbers with libphonenumber's metadata.
 */
public class PhoneNumberUtil {

    private static final String TAG = "GLIB_PHONE_NUMBER_UTIL";

    private final Context mContext;
    private final com.google.i18n.phonenumbers.PhoneNumberUtil mUtil;

    private PhoneNumberUtil(final Context context, final com.google.i18n.phonenumbers.PhoneNumberUtil util) {
        mContext = context;
        mUtil = util;
    }

    /**
     * @return a util backed by the metadata bundled with libphonenumber
     */
    public static PhoneNumberUtil createInstance(final Context context) {
        return new PhoneNumberUtil(context, com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance());
    }

    /**
     * @param regionCode ISO 3166-1 two-letter region code, any case ("it", "US")
     * @return the international dialling prefix of the region, e.g. "+39" for "IT"; "" for an
     * unknown region
     */
    public String getPhone(final String regionCode) {
        if (regionCode == null) {
            return "";
        }
        final int countryCode = mUtil.getCountryCodeForRegion(regionCode.trim().toUpperCase(Locale.ROOT));
        if (countryCode <= 0) {
            Logger.w(TAG, "getPhone() unknown region {}", regionCode);
            return "";
        }
        return "+" + countryCode;
    }

    /**
     * Parses a number. Without a default region the number must be in international form
     * ("+39 ...").
     *
     * @throws NumberParseException when the text is not a phone number
     */
    public Phonenumber.PhoneNumber parse(final String number, final String defaultRegion) throws NumberParseException {
        return mUtil.parse(number, defaultRegion == null ? null : defaultRegion.toUpperCase(Locale.ROOT));
    }

    /**
     * @return true when the number matches a valid pattern of its region
     */
    public boolean isValidNumber(final Phonenumber.PhoneNumber number) {
        return number != null && mUtil.isValidNumber(number);
    }
}
