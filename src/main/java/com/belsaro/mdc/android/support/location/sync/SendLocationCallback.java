package com.belsaro.mdc.android.support.location.sync;

/**
 * Outcome of one upload of stored positions: exactly one of the two methods is called.
 */
public interface SendLocationCallback {

    /**
     * Called when the server answered with a success status, and also when there was nothing to
     * send.
     */
    void onSuccess();

    /**
     * @param error short description of the failure (network error or HTTP status)
     */
    void onFailure(String error);
}
