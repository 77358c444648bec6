/*
 * Abstract callback for an activation request. Implementers receive either a signed-in profile,
 * redirect activation data, or an error code with a message. The public constants name status
 * strings, so callers can test a code with equals instead of repeating the literal.
 */
package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.model.RedirectActivation;
import com.belsaro.mdc.android.sync.model.Signin;

public abstract class SCActivationCallback implements ICallback {
  
  // Constants 
  public static final String STATUS_LOGIN_FAILED = "LOGIN_FAILED"; 
  public static final String STATUS_REDIRECT_USER_ALREADY_ACTIVE = "REDIRECT_USER_ALREADY_ACTIVE";
  public static final String STATUS_REDIRECT_USER_NOT_FOUND = "REDIRECT_USER_NOT_FOUND";
  public static final String STATUS_REDIRECT_PROVIDER_NOT_SUPPORTED = "REDIRECT_PROVIDER_NOT_SUPPORTED";
  public static final String STATUS_PASSWORD_EXPIRED = "PASSWORD_EXPIRED";

  // Methods
  public abstract void onSigninSuccess(Signin profile);
  public abstract void onRedirectSuccess(RedirectActivation redirectData);
  /**
   * Failure arrives as a code and a readable message; both are plain Strings, so compare the code
   * with equals against the constants above.
   */
  public abstract void onFailure(String errorCode, String errorMessage);
  
}
