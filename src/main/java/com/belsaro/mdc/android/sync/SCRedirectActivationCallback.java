package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.callback.ICallback;
import com.belsaro.mdc.android.sync.model.RedirectActivation;

/**
 * Result of an activation request to the redirect service (by token, by operator credentials or
 * by product account): either the server to use next, or a failure status such as
 * REDIRECT_USER_ALREADY_ACTIVE, CONNECTION or GENERAL.
 */
public abstract class SCRedirectActivationCallback implements ICallback {

    public abstract void onSuccess(RedirectActivation redirectActivation);

    /**
     * error holds one of the statuses named above; message holds any accompanying text.
     */
    public abstract void onFailure(String error, String message);

}
