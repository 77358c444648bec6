package com.belsaro.mdc.android.sync.callback;

/**
 * Outcome of sending the user's profile to the server; success carries no data.
 */
public abstract class SCUpdateUserProfileCallback implements ICallback {

    public abstract void onSuccess();
    /**
     * error tells why the profile was not sent or not accepted.
     */
    public abstract void onFailure(String error);

}
