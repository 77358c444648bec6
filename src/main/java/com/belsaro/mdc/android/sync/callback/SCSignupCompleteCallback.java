/*
 * Abstract callback for completing a sign-up. Success hands over redirect sign-up data, the
 * sign-up result and a sign-in result together. Failure carries a code, a message and
 * SignupExtraData, and the constants name error strings to compare codes against.
 */
package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.model.RedirectSignup;
import com.belsaro.mdc.android.sync.model.Signin;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;

public abstract class SCSignupCompleteCallback implements ICallback {
  
  // Constants
  public static final String ERR_SIGNUP_FAILED = "SIGNUP_FAILED";
  public static final String ERR_USER_ALREAY_EXISTS = "USER_ALREAY_EXISTS";
  public static final String ERR_REDIRECT_USER_DISABLED = "REDIRECT_USER_DISABLED";
  public static final String ERR_REDIRECT_UNAUTHORIZED_DOMAIN = "REDIRECT_UNAUTHORIZED_DOMAIN";
  public static final String ERR_REDIRECT_USER_EXISTS = "REDIRECT_USER_EXISTS";
  
  // Methods
  public abstract void onSuccess(RedirectSignup redirectSignup, Signup signup, Signin signin);
  /**
   * Extra data comes with the failure, so the handler can show details beyond the code and
   * message.
   */
  public abstract void onFailure(String errorCode, String errorMessage, SignupExtraData extraData);
  
}
