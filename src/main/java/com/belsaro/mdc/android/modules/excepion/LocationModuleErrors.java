/*
 * Collects the failures a location request can report. Each is a parameterless factory that
 * returns a new ModuleException with the location domain, a fixed code and a fixed message. They
 * cover disabled services, missing permission, a compromised device, timeout, mocked location and
 * no network. genericException adds a caller-supplied detail through ModuleErrors.
 */
package com.belsaro.mdc.android.modules.excepion;

public class LocationModuleErrors extends ModuleErrors {

    public static final String DOMAIN_ERROR = "com.belsaro.LocationModule";

    /*
    * =======================================
    * ERROR METHODS
    * =======================================
    */

    private static final String ERROR_LOCATION_NOT_ENABLED_MESSAGE = "Location services are disabled";
    private static final String ERROR_LOCATION_NOT_ENABLED_CODE = "LOCATION_SERVICES_NOT_ENABLED";
    public static ModuleException locationNotEnabledException() {
        // None of these factories takes arguments, so the code string is the only field that tells
        // them apart within this domain. Renaming a code changes what callers receive.
        return new ModuleException(DOMAIN_ERROR, ERROR_LOCATION_NOT_ENABLED_CODE, ERROR_LOCATION_NOT_ENABLED_MESSAGE);
    }

    private static final String ERROR_PERMISSION_MESSAGE = "Location permission is not granted";
    private static final String ERROR_PERMISSION_CODE = "LOCATION_PERMISSION_NOT_GRANTED";
    public static ModuleException permissionException(){
        return new ModuleException(DOMAIN_ERROR, ERROR_PERMISSION_CODE, ERROR_PERMISSION_MESSAGE);
    }

    private static final String ERROR_DEVICE_COMPROMISED_MESSAGE = "This device is compromised and cannot be trusted";
    private static final String ERROR_DEVICE_COMPROMISED_CODE = "LOCATION_DEVICE_COMPROMISED";
    public static ModuleException deviceCompromisedException(){
        return new ModuleException(DOMAIN_ERROR, ERROR_DEVICE_COMPROMISED_CODE, ERROR_DEVICE_COMPROMISED_MESSAGE);
    }

    private static final String ERR_REQUEST_TIMEOUT_MESSAGE = "The request for location did timeout";
    private static final String ERR_REQUEST_TIMEOUT_CODE = "LOCATION_REQUEST_TIMEOUT";
    public static ModuleException requestTimeoutException(){
        return new ModuleException(DOMAIN_ERROR, ERR_REQUEST_TIMEOUT_CODE, ERR_REQUEST_TIMEOUT_MESSAGE);
    }

    private static final String ERR_MOCK_LOCATION_DETECTED_MESSAGE = "Location has been faked and cannot be trusted";
    /**
     * Four codes here start with LOCATION_, but this one and the offline code start with ERROR_,
     * so a prefix match on LOCATION_ misses both.
     */
    private static final String ERR_MOCK_LOCATION_DETECTED_CODE = "ERROR_LOCATION_DEVICE_MOCK_DETECTED";
    public static ModuleException mockLocationException(){
        return new ModuleException(DOMAIN_ERROR, ERR_MOCK_LOCATION_DETECTED_CODE, ERR_MOCK_LOCATION_DETECTED_MESSAGE);
    }

    private static final String ERROR_DEVICE_OFFLINE_MESSAGE = "The device is offline";
    private static final String ERROR_DEVICE_OFFLINE_CODE = "ERROR_LOCATION_DEVICE_OFFLINE";
    public static ModuleException deviceOfflineException(){
        return new ModuleException(DOMAIN_ERROR, ERROR_DEVICE_OFFLINE_CODE, ERROR_DEVICE_OFFLINE_MESSAGE);
    }

    /*
    * =======================================
    * AVAILABLE METHODS
    * =======================================
    */

    public static ModuleException genericException(String inner) {
        // The result carries the same generic code that ModuleErrors gives every domain, so only
        // the domain field marks it as a location error.
        return ModuleErrors.genericException(DOMAIN_ERROR, inner);
    }

}
