package com.belsaro.android.lib.phonenumber;

/**
 * Metadata types of phone numbers, thin wrappers over libphonenumber's
 * {@link com.google.i18n.phonenumbers.Phonemetadata}.
 */
public final class Phonemetadata {

    private Phonemetadata() {
    }

    /**
     * Description of one kind of number of a region (fixed line, mobile, ...): the pattern its
     * national numbers match.
     */
    public static class PhoneNumberDesc {

        private final com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc mDesc;

        public PhoneNumberDesc(final com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc desc) {
            mDesc = (desc != null) ? desc : new com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc();
        }

        /**
         * @return the regex national numbers of this kind match ("" when unset)
         */
        public String getNationalNumberPattern() {
            return mDesc.getNationalNumberPattern();
        }
    }
}
