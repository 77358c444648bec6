/*
 * Abstract sign-up callback: success gets a Signup, failure a status, error code and
 * SignupExtraData; package-private abstract methods mean only a subclass in this package can be
 * concrete.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.callback.ICallback;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;

public abstract class SCSignupCallback implements ICallback {
	
	public static final String STATUS_USER_ALREAY_EXISTS = "USER_ALREAY_EXISTS";
	public static final String STATUS_SIGNUP_FAILED = "SIGNUP_FAILED";
	public static final String STATUS_USER_NOT_VERIFIED = "USER_NOT_VERIFIED";
	
	abstract void onSuccess(Signup signup);
	
	abstract void onFailure(String status, String errorCode, SignupExtraData signupExtraData);
			
}
