/*
 * Callback that reports either success or failure with an error message.
 */
package com.belsaro.mdc.android.support.callback;

public interface SuccessErrorCallback {
    void onSuccess();
    void onError(final String errMsg);
}
