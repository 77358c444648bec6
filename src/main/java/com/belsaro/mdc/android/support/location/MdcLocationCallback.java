/*
 * Contract for a location lookup, which ends with a call to onLocation with the fix or a call to
 * onError with one of these string codes.
 */
package com.belsaro.mdc.android.support.location;

import com.belsaro.mdc.android.support.location.model.LocationData;

public interface MdcLocationCallback {

    String ERR_ROOT = "ERR_ROOT";
    String ERR_DEV_MODE_ENABLED = "ERR_DEV_MODE_ENABLED";
    String ERR_RUN_ON_EMULATOR = "ERR_RUN_ON_EMULATOR";

    /**
     * The constant names differ from the string values that callers receive, so match on the
     * constants.
     */
    String ERR_PERMISSION_REQUIRED = "ERR_PERMISSION_NOT_GRANTED";
    String ERR_MOCK_LOCATION = "ERR_MOCK_DETECTED";
    String ERR_TIMEOUT = "ERR_LOCATION_REQUEST_TIMEOUT";

    void onLocation(LocationData mdcLocation);
    void onError(String errorCode);
}
