/*
 * Callback reporting whether an operation succeeded, with optional extra values.
 */
package com.belsaro.mdc.android.support.callback;

public interface FinishCallback {
    void onFinish(boolean result, Object ... params);
}
