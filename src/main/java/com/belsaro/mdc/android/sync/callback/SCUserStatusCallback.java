package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.model.UserStatus;

/**
 * Delivers the user's current status on the server; failures give one of the STATUS_ codes
 * below, CONNECTION, GENERAL or another server status.
 */
public abstract class SCUserStatusCallback implements ICallback {

    // Constants
    public static final String STATUS_USER_DELETED = "USER_DELETED";
    /**
     * Same value as SCChangePasswordCallback.STATUS_INVALID_AUTH, so both compare equal to the
     * same string.
     */
    public static final String STATUS_INVALID_AUTH = "INVALID_AUTH";

    // Methods
    public abstract void onSuccess(UserStatus userStatus);
    /**
     * errorMessage is the text that comes with errorCode.
     */
    public abstract void onFailure(String errorCode, String errorMessage);

}
