/*
 * Abstract redirect sign-in callback taking a RedirectLogin or a RespRedirectLoginFailure; its
 * package-private abstract methods mean only a subclass in this package can be concrete.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.callback.ICallback;
import com.belsaro.mdc.android.sync.model.RedirectLogin;
import com.belsaro.mdc.android.sync.model.response.RespRedirectLoginFailure;

public abstract class SCRedirectSigninCallback implements ICallback {
	
	public static final String STATUS_REDIRECT_PROVIDER_NOT_SUPPORTED = "REDIRECT_PROVIDER_NOT_SUPPORTED";
	public static final String STATUS_REDIRECT_USER_NOT_FOUND = "REDIRECT_USER_NOT_FOUND";

	abstract void onSuccess(RedirectLogin redirectLogin);
	
	abstract void onFailure(RespRedirectLoginFailure respRedirectLoginFailure);

}
