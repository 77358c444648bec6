/*
 * Holds the registration details supplied once when the license is initialised. Every field is
 * final and set only by the constructor, so changing a value means building a new instance.
 */
package com.belsaro.mdc.android.support.advancedsignature;

import com.belsaro.android.lib.model.JSONModel;

public class AdvancedSignatureLicenseData extends JSONModel {
    private final String userName;
    private final String userTel;
    private final String userResidenceCountry;
    private final String userResidenceZipCode;
    /**
     * Besides going into the license request, the manager reports this value as the licensed-to
     * name once a license is accepted.
     */
    private final String userCompanyName;
    private final String userMailPecAddress;
    /**
     * Passed to SDK activation and parsed for license registration, which is attempted only when
     * that parsing reports OK.
     */
    private final String promoCodeForLicense;

    /**
     * Takes seven Strings in a fixed order with no checks, so swapped arguments still compile and
     * nulls are stored as given.
     */
    public AdvancedSignatureLicenseData(String userName,
                                        String userTel,
                                        String userResidenceCountry,
                                        String userResidenceZipCode,
                                        String userCompanyName,
                                        String userMailPecAddress,
                                        String promoCodeForLicense) {
        this.userName = userName;
        this.userTel = userTel;
        this.userResidenceCountry = userResidenceCountry;
        this.userResidenceZipCode = userResidenceZipCode;
        this.userCompanyName = userCompanyName;
        this.userMailPecAddress = userMailPecAddress;
        this.promoCodeForLicense = promoCodeForLicense;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserTel() {
        return userTel;
    }

    public String getUserResidenceCountry() {
        return userResidenceCountry;
    }

    public String getUserResidenceZipCode() {
        return userResidenceZipCode;
    }

    public String getUserCompanyName() {
        return userCompanyName;
    }

    public String getUserMailPecAddress() {
        return userMailPecAddress;
    }

    public String getPromoCodeForLicense() {
        return promoCodeForLicense;
    }
}
