package com.dalnedor.android.license;

/**
 * Contains all possible outcome messages from the requireLicense() task
 * */
public enum LicenseTaskEndStatus
{

    /**
     * Can't reach the servers at all to obtain any information about the license
     */
    ERROR_SERVER_OFFLINE,

    /**
     * Server was successfully reached but the requested license is not to be found
     */
    ERROR_LICENSE_NOT_FOUND,

    /**
     * The certificate for the reqired licensing infrastructure could not have been found
     */
    ERROR_CERTIFICATE_NOT_FOUND,

    /**
     * The received certificate is empty.
     */
    ERROR_CERTIFICATE_IS_EMPTY,

    /**
     * The brand certificate is missing.
     */
    ERROR_CERTIFICATE_BRAND_NOT_FOUND,

    /**
     * The license could not be saved.
     */
    ERROR_LICENSE_NOT_SAVED,

    /**
     * General promo code error.
     */
    ERROR_PROMOCODE,

    /**
     * Promo code does not exist.
     */
    ERROR_PROMOCODE_NOT_EXISTS,

    /**
     * Promo code is not consistent.
     */
    ERROR_PROMOCODE_NOT_CONSISTENT,

    /**
     * A server-side failure reported through the listener like the other ERROR_ constants.
     */
    ERROR_SERVER_LICENSEREADERFROMHARDWAREPREFIX,

    ERROR_CERTIFICATE_INVALID,

    /**
     *  An unspecified or unhandled error.
     */
    ERROR_UNHANDLED,

    ERROR_SERVER_USERCERTIFICATE_DATA,

    /**
     * The user does not seem to be connected to the internet
     */
    ERROR_NO_INTERNET_CONNECTION,

    /**
     * Server connection error.
     */
    ERROR_SERVER_CONNECTION,

    /**
     * Internal server error.
     */
    ERROR_SERVER_LICENSECTORPREFIX,

    /**
     * Internal server error.
     */
    ERROR_SERVER_LICENSEWRITER,

    /**
     * The provided license data is not valid
     */
    ERROR_LICENSE_DATA_NOT_VALID,

    ERROR_SERVER_USERCERTIFICATESWRITER,

    /**
     * Invalid purchase data.
     */
    ERROR_PURCHASEDATA,

    /**
     * A subscription renewal failed.
     */
    ERROR_SUBSCRIPTION_RENEWAL,

    /**
     * Invalid time in purchase data.
     */
    ERROR_PURCHASEDATA_PURCHASETIME,

    /**
     * Invalid order id in purchase data.
     */
    ERROR_PURCHASEDATA_ORDERID,

    /**
     * Generic server error.
     */
    ERROR_SERVER,

    /**
     * The user note could not be updated.
     */
    ERROR_UPDATE_USERNOTE,

    /**
     * Permission exception.
     */
    ERROR_PERMISSION,

    /**
     * Outcome of a migration whose new id is already present on the device.
     */
    ERROR_MIGRATION_NEW_ID_ALREADY_PRESENT,

    /**
     * Registration succeeded.
     */
    OK,

    /**
     * The license was recovered.
     */
    LICENSE_RECOVERED,

    /**
     * These two constants describe the license state rather than a failed step, so callers that
     * test only for OK will treat them as failures.
     */
    LICENSE_FROZEN,

    LICENSE_EXPIRED;

    /**
     * Returns an empty string for every constant; use name() when readable text is needed.
     */
    public String getMessage()
    {
        return "";
    }

}
