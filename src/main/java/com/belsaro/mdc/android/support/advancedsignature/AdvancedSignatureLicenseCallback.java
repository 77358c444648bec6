/*
 * Receives the outcome of a license check: success delivers organisation, user and feature
 * details, and failure delivers one of the codes below with a readable message.
 */
package com.belsaro.mdc.android.support.advancedsignature;

public interface AdvancedSignatureLicenseCallback {
    public final static String LICENSE_IS_DEMO_CODE = "LICENSE_IS_DEMO";
    public final static String LICENSE_IS_FREE_CODE = "LICENSE_IS_FREE";
    public final static String LICENSE_EXPIRED_CODE = "LICENSE_EXPIRED";
    public final static String INVALID_LICENSE_CODE = "LICENSE_INVALID";
    public final static String LICENSE_NOT_FOUND    = "LICENSE_NOT_FOUND";

    void onLicenseDone(String orgName, String orgUsername, String featureName, String featureValue);
    void onLicenseError(String error, String errorMsg);
}
