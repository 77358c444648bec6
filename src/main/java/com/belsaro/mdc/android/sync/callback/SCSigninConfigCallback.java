/*
 * Abstract callback that returns the sign-in configuration, or an error code with a message when
 * it cannot be fetched.
 */
package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.model.SigninConfig;

public abstract class SCSigninConfigCallback implements ICallback {
  
  public abstract void onSuccess(SigninConfig signinConfig);
  public abstract void onFailure(String errorCode, String errorMessage);
  
}
