/*
 * Abstract redirect sign-up callback taking a RedirectSignup or an error code with description;
 * package-private abstract methods mean only a subclass in this package can be concrete.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.callback.ICallback;
import com.belsaro.mdc.android.sync.model.RedirectSignup;

public abstract class SCRedirectSignupCallback implements ICallback {

	public static final String STATUS_REDIRECT_USER_EXISTS   = "REDIRECT_USER_EXISTS";
	public static final String STATUS_REDIRECT_USER_DISABLED = "REDIRECT_USER_DISABLED";
	public static final String STATUS_REDIRECT_UNAUTHORIZED_DOMAIN = "REDIRECT_UNAUTHORIZED_DOMAIN";
	
	abstract void onSuccess(RedirectSignup redirectSignup);
	
	abstract void onFailure(String errorCode, String errorDescription);

	
}
