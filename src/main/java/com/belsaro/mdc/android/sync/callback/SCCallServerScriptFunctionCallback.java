package com.belsaro.mdc.android.sync.callback;

/**
 * Result of running a server script function. onSuccess gets the server's return code (140
 * when the function was executed) and the text it returned; onFailure a reason such as GENERAL.
 */
public abstract class SCCallServerScriptFunctionCallback implements ICallback {

    /**
     * Check retCode: only 140 means the function was executed.
     */
    public abstract void onSuccess(int retCode, String retValue);
    public abstract void onFailure(String error);

}
