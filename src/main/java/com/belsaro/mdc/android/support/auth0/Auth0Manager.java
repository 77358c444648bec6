/*
 * Wraps Auth0 login, logout and session checks and keeps the resulting tokens in two places: the
 * Auth0 CredentialsManager storage and a private preferences file holding the access token, ID
 * token and expiry. All configuration comes from string resources read once in the constructor.
 * login opens the hosted login page, saves the credentials, then fetches the Management API
 * profile with either the access token or the ID token. checkSession validates the stored
 * credentials and refreshes them when the ID token expires within five minutes, and logout clears
 * both stores. The static getters read only the preferences file, so other code can get tokens
 * without an instance.
 */
package com.belsaro.mdc.android.support.auth0;

import android.content.Context;
import android.content.SharedPreferences;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.authentication.storage.CredentialsManager;
import com.auth0.android.authentication.storage.CredentialsManagerException;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.auth0.android.callback.Callback;
import com.auth0.android.jwt.JWT;
import com.auth0.android.management.ManagementException;
import com.auth0.android.management.UsersAPIClient;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.UserProfile;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.support.auth0.config.Auth0AccessType;
import com.belsaro.mdc.android.support.callback.FinishCallback;
import com.belsaro.mdc.android.support.os.OSUiThread;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class Auth0Manager {

    public static final String TAG = "AUTH0_MANAGER";

    public static final String FILE_PREFS = "Auth0_MDC";
    public static final String ACCESS_TOKEN = "auth0_access_token";
    public static final String ID_TOKEN = "auth0_id_token";
    public static final String EXPIRE_AT = "auth0_expire_at";

    // Minutes in advance the refresh is done
    private static final int WILL_EXPIRE_MINUTE = 5;

    /**
     * Base scopes sent on every login and refresh; a configured auth0_scope is appended after a
     * space, so "read:orders" gives "openid profile email offline_access read:orders".
     */
    public static String SCOPES = "openid profile email offline_access";

    private final Context context;
    private final Auth0 account;
    private final String audience;
    private final String scope;
    private final String scheme;
    private final Auth0AccessType auth0AccessType;


    /**
     * Client id, domain and scheme must be set in resources, while audience, extra scope and
     * access type may be left empty.
     */
    public Auth0Manager(Context context) {

        String clientId = context.getString(R.string.auth0_clientId);
        String domain = context.getString(R.string.auth0_domain);

        String audience = context.getString(R.string.auth0_audience);                // Optional
        String scope = context.getString(R.string.auth0_scope);                      // Optional
        String accessType = context.getString(R.string.auth0_accessType);                      // Optional

        this.context = context;
        this.scheme = context.getString(R.string.auth0_scheme);
        this.account = new Auth0(clientId, domain);

        this.audience = audience;
        this.scope = StringUtils.isEmpty(scope) ? SCOPES : SCOPES.concat(" ").concat(scope);

        // Parse enum
        Auth0AccessType usableAccessType = Auth0AccessType.LOGIN_ID_TOKEN;                  // Default value
        try {
            // valueOf needs the exact constant name, so "LOGIN_ACCESS_TOKEN" selects the access
            // token, while a lower-case or misspelled value throws and the LOGIN_ID_TOKEN default
            // stays.
            if(StringUtils.isNotEmpty(accessType))
                usableAccessType = Auth0AccessType.valueOf(accessType);
        } catch (IllegalArgumentException e) {
            Logger.d("ENUM NOT FOUND USE DEFAULT: {}", Auth0AccessType.LOGIN_ID_TOKEN.toString());
        }
        this.auth0AccessType = usableAccessType;
    }


    /************************************************************************
     **                              PUBLIC METHODS
     ************************************************************************/
    public void login(LoginCallback callback) {
        // The whole login flow is started through OSUiThread.run; results come back later through
        // the library callbacks, not from this method.
        OSUiThread.run(() -> {

            WebAuthProvider.Builder builder = WebAuthProvider.login(account)
                    .withScheme(scheme)
                    .withScope(scope);

            // The audience is added to the request only when one is configured.
            if(StringUtils.isNotEmpty(audience))
                builder.withAudience(audience);


            // Make usableAccessType to be used in the callback
            final Auth0AccessType usableAccessType = this.auth0AccessType;

            builder.start(context, new Callback<Credentials, AuthenticationException>() {
                    @Override
                    public void onSuccess(final Credentials credentials) {
                        Logger.d(TAG, "login onSuccess()");
                        // Credentials are stored before the profile request, so a later profile
                        // failure still leaves the tokens saved locally.
                        Auth0Manager.this.saveCredentials(credentials);

                        final UserProfile user = credentials.getUser();
                        final String suppressionField = credentials.getIdToken();

                        // Picks the bearer token for the Management API call: the access token
                        // only for LOGIN_ACCESS_TOKEN, the ID token otherwise.
                        final String token2use = usableAccessType.equals(Auth0AccessType.LOGIN_ACCESS_TOKEN) ? credentials.getAccessToken()
                                                                                                              : suppressionField;

                        UsersAPIClient usersClient = new UsersAPIClient(account, token2use);
                        usersClient.getProfile(credentials.getUser().getId()).start(new Callback<UserProfile, ManagementException>() {
                            @Override
                            public void onSuccess(UserProfile payload) {
                                // Email and name come from the user decoded from the login
                                // credentials, while payload is the profile returned by the
                                // Management API.
                                callback.onSuccess(user.getEmail(), user.getName(), credentials.getIdToken(), payload);
                            }

                            @Override
                            public void onFailure(ManagementException error) {
                                Logger.d(TAG, "userProfile onFailure()");
                                callback.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onFailure(AuthenticationException cause) {
                        Logger.d(TAG, "login onFailure()");
                        callback.onFailure();
                    }
                });
        });
    }

    /**
     * Stored credentials are cleared only after the browser logout succeeds; on failure both
     * stores keep their tokens.
     */
    public void logout() {
        OSUiThread.run(() -> {
            WebAuthProvider.logout(account)
                    .withScheme(scheme)
                    .start(context, new Callback<Void, AuthenticationException>() {
                        @Override
                        public void onSuccess(Void payload) {
                            Auth0Manager.this.clearCredentials();
                            Logger.d(TAG, "logout.onSuccess");
                        }

                        @Override
                        public void onFailure(AuthenticationException error) {
                            Logger.e(TAG, error, "logout.onFailure");
                        }
                    });
        });
    }

    /**
     * Reports whether a usable session exists: false when no valid stored credentials exist or a
     * refresh fails, true otherwise, each result posted through OSUiThread.run.
     */
    public void checkSession(final FinishCallback callback) {
        Logger.d(TAG, "checkSession");
        AuthenticationAPIClient authenticationAPIClient = new AuthenticationAPIClient(account);
        SharedPreferencesStorage sharedPreferencesStorage = new SharedPreferencesStorage(context);
        // Uses the same SharedPreferencesStorage that saveCredentials writes into, so it sees the
        // credentials saved at login or refresh.
        CredentialsManager credentialsManager = new CredentialsManager(authenticationAPIClient, sharedPreferencesStorage);

        // Utente non loggato (uses check implementation from auth0 manager)
        if (!credentialsManager.hasValidCredentials()) {
            OSUiThread.run(()-> callback.onFinish(false));
            return;
        }

        long expAt = 0L;
        try {
            // Expiry is read from the ID token in the app's own preferences file; if that token is
            // missing or cannot be parsed, expAt stays 0, which forces the refresh branch below.
            JWT jwt = new JWT(getIdToken());
            Date date = jwt.getExpiresAt();
            expAt = date.getTime();
        } catch (Exception e) {
            Logger.w(TAG, "checkSession parsing JWT fail");
        }

        long timeToCheck = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(WILL_EXPIRE_MINUTE);
        // Example: a token expiring at 12:03 checked at 12:00 gives timeToCheck 12:05, later than
        // 12:03, so a refresh is attempted; one expiring at 12:10 needs none.
        boolean doRefresh = timeToCheck > expAt;
        Logger.d(TAG, "checkSession exp_at: {}, current: {}, doRefresh: {}", new Date(expAt), new Date(System.currentTimeMillis()), doRefresh);

        // Without network the check reports true even when a refresh was due, leaving the stored
        // credentials in place.
        if (doRefresh && App.getInstance().isNetworkAvailable()) {

            // Asks for credentials with the same scope, minimum TTL 0, no extra parameters and
            // forceRefresh true, so a new token set is requested rather than the cached one.
            credentialsManager.getCredentials(Auth0Manager.this.scope, 0, new HashMap<>(), true, new Callback<Credentials, CredentialsManagerException>() {
                @Override
                public void onSuccess(Credentials credentials) {
                    Logger.d(TAG, "checkSession getCredentials().onSuccess() ");
                    Logger.d(TAG, "accessToken present: {}", StringUtils.isNotEmpty(credentials.getAccessToken()));
                    Logger.d(TAG, "idToken present: {}", StringUtils.isNotEmpty(credentials.getIdToken()));

                    // Refreshed tokens overwrite both stores, so getIdToken and the next check see
                    // the new expiry.
                    Auth0Manager.this.saveCredentials(credentials);
                    OSUiThread.run(() -> callback.onFinish(true));
                }

                @Override
                public void onFailure(CredentialsManagerException ex) {
                    Logger.d(TAG, "checkSession getCredentials().onFailure() ex: {}", ex);
                    OSUiThread.run(() -> callback.onFinish(false));
                }
            });
        }
        else
            OSUiThread.run(() -> callback.onFinish(true));
    }

    public String getAccessToken() {
        return Auth0Manager.getAccessToken(context);
    }

    public String getIdToken() {
        return Auth0Manager.getIdToken(context);
    }

    /* STATIC UTILS */
    public static String getAccessToken(Context context) {
        // Returns an empty string before any login or after logout; getIdToken and getExpireAt
        // likewise fall back to an empty string and 0.
        return getSharedPrefs(context).getString(ACCESS_TOKEN, "");
    }

    public static String getIdToken(Context context) {
        return getSharedPrefs(context).getString(ID_TOKEN, "");
    }

    public static long getExpireAt(Context context) {
        return getSharedPrefs(context).getLong(EXPIRE_AT, 0);
    }


    /************************************************************************
     **                            PRIVATE METHODS
     ************************************************************************/
    private void saveCredentials(Credentials credentials) {
        AuthenticationAPIClient authenticationAPIClient = new AuthenticationAPIClient(account);
        SharedPreferencesStorage sharedPreferencesStorage = new SharedPreferencesStorage(context);
        // Writes to the library storage, which checkSession later validates and refreshes from.
        new CredentialsManager(authenticationAPIClient, sharedPreferencesStorage).saveCredentials(credentials);

        // Save in shared prefs the token and expires at date
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString(ACCESS_TOKEN, credentials.getAccessToken());
        editor.putString(ID_TOKEN, credentials.getIdToken());
        // Expiry is stored as epoch milliseconds taken from the credentials, while checkSession
        // reads expiry from the ID token instead.
        editor.putLong(EXPIRE_AT, credentials.getExpiresAt().getTime());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the getters already return the new values right after this call.
        editor.apply();
    }

    /**
     * Mirrors saveCredentials: clearing the library storage makes checkSession report no session,
     * and the three preference keys are removed so the getters return their defaults.
     */
    private void clearCredentials() {
        AuthenticationAPIClient authenticationAPIClient = new AuthenticationAPIClient(account);
        SharedPreferencesStorage sharedPreferencesStorage = new SharedPreferencesStorage(context);
        new CredentialsManager(authenticationAPIClient, sharedPreferencesStorage).clearCredentials();

        // Remove from shared prefs the token and expires at date
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.remove(ACCESS_TOKEN);
        editor.remove(ID_TOKEN);
        editor.remove(EXPIRE_AT);
        editor.apply();
    }

    private static SharedPreferences getSharedPrefs(Context context) {
        // MODE_PRIVATE keeps the Auth0_MDC file readable only by this app.
        return context.getSharedPreferences(FILE_PREFS, Context.MODE_PRIVATE);
    }


    /************************************************************************
     **                                INTERFACE
     ************************************************************************/
    public interface LoginCallback {
        /**
         * email, name and idToken come from the login credentials; userProfile is the Management
         * API result.
         */
        void onSuccess(String email, String name, String idToken, UserProfile userProfile);

        /**
         * Called without a cause for both authentication failures and profile-fetch failures.
         */
        void onFailure();
    }


}
