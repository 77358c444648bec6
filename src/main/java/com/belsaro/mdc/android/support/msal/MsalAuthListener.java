/*
 * Receives the result of an interactive sign-in: a cancellation, the token result together with
 * the signed-in Graph user, or an exception.
 */
package com.belsaro.mdc.android.support.msal;

import com.microsoft.graph.models.extensions.User;
import com.microsoft.identity.client.IAuthenticationResult;

public interface MsalAuthListener {

    void onCancel();

    void onSuccess(IAuthenticationResult authenticationResult, User result);

    void onError(Exception exception);

}
