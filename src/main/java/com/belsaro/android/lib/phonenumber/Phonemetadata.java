package com.belsaro.android.lib.phonenumber;

import java.util.List;

/**
 * Metadata types of phone numbers, thin wrappers over libphonenumber's
 * {@link com.google.i18n.phonenumbers.Phonemetadata}.
 */
public final class Phonemetadata {

    private Phonemetadata() {
    }

    /**
     * Description of one kind of number of a region (fixed line, mobile, ...): the pattern its
     * national numbers match, the possible lengths and an example.
     */
    public static class PhoneNumberDesc {

        private final com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc mDesc;

        public PhoneNumberDesc() {
            this(new com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc());
        }

        public PhoneNumberDesc(final com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc desc) {
            mDesc = (desc != null) ? desc : new com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc();
        }

        /**
         * @return the wrapped libphonenumber descriptor
         */
        public com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc getDesc() {
            return mDesc;
        }

        public boolean hasNationalNumberPattern() {
            return mDesc.hasNationalNumberPattern();
        }

        /**
         * @return the regex national numbers of this kind match ("" when unset)
         */
        public String getNationalNumberPattern() {
            return mDesc.getNationalNumberPattern();
        }

        public PhoneNumberDesc setNationalNumberPattern(final String value) {
            mDesc.setNationalNumberPattern(value);
            return this;
        }

        public List<Integer> getPossibleLengthList() {
            return mDesc.getPossibleLengthList();
        }

        public PhoneNumberDesc addPossibleLength(final int value) {
            mDesc.addPossibleLength(value);
            return this;
        }

        public String getExampleNumber() {
            return mDesc.getExampleNumber();
        }

        public PhoneNumberDesc setExampleNumber(final String value) {
            mDesc.setExampleNumber(value);
            return this;
        }
    }
}
