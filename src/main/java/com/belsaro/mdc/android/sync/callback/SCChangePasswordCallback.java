package com.belsaro.mdc.android.sync.callback;

/**
 * Outcome of a password change; failures give one of the STATUS_ codes below, CONNECTION,
 * GENERAL or another server status.
 */
public abstract class SCChangePasswordCallback implements ICallback {

    // Constants
    public static final String STATUS_INVALID_AUTH = "INVALID_AUTH";
    /**
     * The server's message explains which rule the new password breaks.
     */
    public static final String STATUS_PASSWORD_TOO_WEAK = "PASSWORD_TOO_WEAK";
    /**
     * The server does not know the account named in the request.
     */
    public static final String STATUS_USER_NOT_EXISTS = "USER_NOT_EXISTS";

    // Methods
    public abstract void onSuccess();
    /**
     * For PASSWORD_TOO_WEAK, errorMessage states the broken rule.
     */
    public abstract void onFailure(String errorCode, String errorMessage);

}
