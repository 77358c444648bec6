/*
 * Signs the user in with the Microsoft identity library and later checks whether that sign-in can
 * still be renewed without a prompt. The interactive path creates a multiple-account client
 * application, gets a token through the given activity, stores the account id and token in
 * MsalSession, then fetches the user's profile from Microsoft Graph before reporting. The silent
 * check reads the stored account id back, refreshes the token quietly and reports a boolean. Both
 * paths start on a new thread and hand every result to the caller through a handler made on the
 * calling thread.
 */
package com.belsaro.mdc.android.support.msal;

import android.app.Activity;
import android.content.Context;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.support.callback.FinishCallback;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.User;
import com.microsoft.graph.requests.extensions.GraphServiceClient;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

public class MsalAuthManager {

    public static final String TAG = "AUTH_MANAGER";
    /**
     * The .default scope asks for the Graph permissions already configured for the app
     * registration rather than naming individual ones.
     */
    private static final String[] SCOPES = { "https://graph.microsoft.com/.default" };

    public static void acquireTokenWithPrompt(Context context, Activity activity, MsalAuthListener listener) {
        // The handler is created here, on the caller's thread, before the worker starts; every
        // listener call below is posted through it instead of running on the library's or Graph's
        // callback thread.
        OSHandler listenerHandler = new OSHandler();

        new Thread() {
            @Override
            public void run() {
                try {
                    // A new client application is built from the raw msal_config resource on every
                    // call, with nothing cached; exceptions thrown while starting the build land
                    // in the catch below, while failures reported later arrive through onError.
                    PublicClientApplication.createMultipleAccountPublicClientApplication(
                            context,
                            R.raw.msal_config,
                            new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
                                @Override
                                public void onCreated(IMultipleAccountPublicClientApplication application) {
                                    Logger.d(TAG, "acquireTokenWithPrompt createMultipleAccountPublicClientApplication.onCreated");

                                    // Shows the interactive sign-in UI on the given activity for
                                    // the Graph scope.
                                    application.acquireToken(activity, SCOPES, new AuthenticationCallback() {
                                        @Override
                                        public void onSuccess(IAuthenticationResult authResult) {
                                            final String at = authResult.getAccessToken();
                                            final String aadID = authResult.getAccount().getId();
                                            Logger.d(TAG, "acquireTokenWithPrompt acquireToken.onSuccess");

                                            // The account id and token are saved before the
                                            // profile request, so they stay stored even if that
                                            // request fails and the listener gets onError;
                                            // checkSession later looks the account up by this id.
                                            MsalSession.saveAadID(context, aadID);
                                            MsalSession.saveToken(context, at);

                                            //And now call the Graph service
                                            IGraphServiceClient graphClient = GraphServiceClient.builder()
                                                    .authenticationProvider(request -> request.addHeader("Authorization", "Bearer " + at))
                                                    .buildClient();

                                            // The Graph client sends the freshly acquired token as
                                            // a bearer header; the listener hears onSuccess only
                                            // after the profile fetch for the signed-in user
                                            // succeeds, and receives both the token result and the
                                            // User.
                                            graphClient.me()
                                                    .buildRequest()
                                                    .get(new ICallback<User>() {
                                                        @Override
                                                        public void success(User result) {
                                                            Logger.d(TAG, "acquireTokenWithPrompt graphClient.onSuccess");

                                                            listenerHandler.post(() -> {
                                                                listener.onSuccess(authResult, result);
                                                            });

                                                        }

                                                        @Override
                                                        public void failure(ClientException ex) {
                                                            // A profile failure is reported as an error even
                                                            // though the sign-in itself succeeded.
                                                            Logger.e(TAG, ex, "acquireTokenWithPrompt graphClient.onFailure");
                                                            listenerHandler.post(() -> {
                                                                listener.onError(ex);
                                                            });
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onError(MsalException e) {
                                            Logger.e(TAG, e, "acquireTokenWithPrompt createMultipleAccountPublicClientApplication.onError");
                                            listenerHandler.post(() -> {
                                                listener.onError(e);
                                            });
                                        }

                                        @Override
                                        public void onCancel() {
                                            Logger.d(TAG, "acquireTokenWithPrompt createMultipleAccountPublicClientApplication.onError");
                                            // A cancellation by the user gets its own callback,
                                            // separate from errors.
                                            listenerHandler.post(() -> {
                                                listener.onCancel();
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onError(MsalException e) {
                                    Logger.e(TAG, e, "acquireTokenWithPrompt createMultipleAccountPublicClientApplication.onError");
                                    listenerHandler.post(() -> {
                                        listener.onError(e);
                                    });
                                }
                            });
                } catch (Exception e) {
                    // Catches anything thrown synchronously on the worker thread and reports it to
                    // the listener as an error.
                    Logger.e(TAG, e, "acquireTokenWithPrompt");
                    listenerHandler.post(() -> {
                        listener.onError(e);
                    });
                }
            }
        }.start();
    }

    /**
     * Check if the silent token is valid
     */
    public static void checkSession(Context context, FinishCallback callback) {
        // Reports false only when no stored account is found or a silent refresh needs user
        // interaction; a silent success and every other failure report true.
        OSHandler callbackHandler = new OSHandler();

        new Thread() {
            @Override
            public void run() {
                PublicClientApplication.createMultipleAccountPublicClientApplication(context, R.raw.msal_config,
                        new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
                            @Override
                            public void onCreated(IMultipleAccountPublicClientApplication application) {
                                Logger.d(TAG, "checkSession() - createMultipleAccountPublicClientApplication.onCreated");
                                // Looks up the account whose id an earlier sign-in or silent
                                // refresh saved; after revokeToken that id is gone and the lookup
                                // receives null.
                                application.getAccount(MsalSession.getAadID(context), new IMultipleAccountPublicClientApplication.GetAccountCallback() {
                                    @Override
                                    public void onTaskCompleted(IAccount account) {
                                        // No matching account means there is nothing to refresh,
                                        // so the session is reported invalid.
                                        if (account == null) {
                                            Logger.d(TAG, "checkSession() - getAccount.onTaskCompleted() no account");
                                            callbackHandler.post(() -> callback.onFinish(false));
                                            return;
                                        }
                                        Logger.d(TAG, "checkSession() - getAccount.onTaskCompleted() account id {}", account.getId());

                                        // Renews the token without UI against the account's own
                                        // authority, using what the library already holds for that
                                        // account.
                                        application.acquireTokenSilentAsync(SCOPES, account, account.getAuthority(), new SilentAuthenticationCallback() {
                                            @Override
                                            public void onSuccess(IAuthenticationResult authenticationResult) {
                                                Logger.d(TAG, "checkSession() - getAccount.onTaskCompleted().acquireTokenSilentAsync().onSuccess()", authenticationResult.getAccount().getId());

                                                // Storing the refreshed token means
                                                // MsalSession.getToken returns it from now on; the
                                                // id is rewritten from the result as well.
                                                MsalSession.saveAadID(context, authenticationResult.getAccount().getId());
                                                MsalSession.saveToken(context, authenticationResult.getAccessToken());
                                                callbackHandler.post(() -> callback.onFinish(true));
                                            }

                                            @Override
                                            public void onError(MsalException exception) {
                                                Logger.d(TAG, "checkSession() - getAccount.onTaskCompleted().acquireTokenSilentAsync().onError() {}", exception);
                                                // Only a UI-required error marks the session
                                                // invalid; any other library error, for example one
                                                // raised while the device is offline, still reports
                                                // true, so the caller keeps treating the session as
                                                // valid.
                                                if(exception instanceof MsalUiRequiredException) {
                                                    callbackHandler.post(() -> callback.onFinish(false));
                                                }
                                                else{
                                                    callbackHandler.post(() -> callback.onFinish(true));
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(MsalException e) {
                                        Logger.d(TAG, e, "checkSession() - getAccount.onError()");
                                        // In case of error the session is considered still valid
                                        callbackHandler.post(() -> callback.onFinish(true));
                                    }
                                });
                            }

                            @Override
                            public void onError(MsalException e) {
                                Logger.e(TAG, e, "checkSession() - createMultipleAccountPublicClientApplication.onError");
                                // In case of error the session is considered still valid
                                callbackHandler.post(() -> callback.onFinish(true));
                            }
                        });
            }
        }.start();
    }

    /**
     * Only clears the local preferences file, dropping both token and account id; no identity
     * library call removes the account, so later checkSession calls find no stored id.
     */
    public static void revokeToken(Context context) {
        MsalSession.clearPrefs(context);
    }

}
