/*
 * Signals whether the signing form returned RESULT_OK (onSignDone) or anything else.
 */
package com.belsaro.mdc.android.support.advancedsignature;

public interface AdvancedSignatureSignCallback {
    void onSignDone();
    void onSignError();
}
