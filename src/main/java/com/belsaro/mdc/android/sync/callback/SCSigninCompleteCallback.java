/*
 * Abstract callback for completing a sign-in. Success hands over redirect login data together with
 * the sign-in result. Failure carries a code, a message and extra sign-in data, and the constants
 * name status strings to compare codes against.
 */
package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.model.RedirectLogin;
import com.belsaro.mdc.android.sync.model.Signin;
import com.belsaro.mdc.android.sync.model.SigninExtraData;

public abstract class SCSigninCompleteCallback implements ICallback {
  
  // Constants 
  public static final String STATUS_LOGIN_FAILED = "LOGIN_FAILED"; 
  public static final String STATUS_REDIRECT_USER_NOT_FOUND = "REDIRECT_USER_NOT_FOUND";
  public static final String STATUS_REDIRECT_PROVIDER_NOT_SUPPORTED = "REDIRECT_PROVIDER_NOT_SUPPORTED";
  public static final String STATUS_PASSWORD_EXPIRED = "PASSWORD_EXPIRED";
  public static final String STATUS_USER_NOT_VERIFIED = "USER_NOT_VERIFIED";


  // Methods
  public abstract void onSuccess(RedirectLogin redirectLogin, Signin signin);
  /**
   * Unlike the simpler callbacks, failure also passes SigninExtraData, so info text, extra buttons
   * or session expiration can still reach a rejected sign-in.
   */
  public abstract void onFailure(String errorCode, String errorMessage, SigninExtraData extraData);
  
}
