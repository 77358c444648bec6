package com.belsaro.mdc.android.sync.callback;

/**
 * Outcome of registering the push messaging id with the sync server. onFailure gets
 * ERR_REGISTER when the server refused the id, CONNECTION or GENERAL otherwise.
 */
public abstract class SCRegisterCmdCallback implements ICallback {

    // Constants
    public static final String ERR_REGISTER = "ERR_REGISTER";

    // Methods
    public abstract void onSuccess();
    /**
     * Compare error with ERR_REGISTER to tell a refusal from a connection or general failure.
     */
    public abstract void onFailure(String error);

}
