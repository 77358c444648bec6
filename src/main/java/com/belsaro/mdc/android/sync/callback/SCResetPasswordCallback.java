/*
 * Abstract callback for a password reset: a bare success signal, or an error code with a message.
 */
package com.belsaro.mdc.android.sync.callback;

public abstract class SCResetPasswordCallback implements ICallback {

  public abstract void onSuccess();
  public abstract void onFailure(String errorCode, String errorMessage);
  
}
