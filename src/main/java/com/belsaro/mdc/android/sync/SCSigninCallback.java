/*
 * Abstract sign-in callback: success gets a Signin, failure a status, message and SigninExtraData;
 * package-private abstract methods mean only a subclass in this package can be concrete.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.callback.ICallback;
import com.belsaro.mdc.android.sync.model.Signin;
import com.belsaro.mdc.android.sync.model.SigninExtraData;

public abstract class SCSigninCallback implements ICallback {
	
	public static final String STATUS_LOGIN_FAILED = "LOGIN_FAILED";
	public static final String STATUS_USER_NOT_VERIFIED = "USER_NOT_VERIFIED";
	public static final String STATUS_PASSWORD_EXPIRED = "PASSWORD_EXPIRED";
	
	abstract void onSuccess(Signin signin);
	
	abstract void onFailure(String status, String message, SigninExtraData extraData);

}
