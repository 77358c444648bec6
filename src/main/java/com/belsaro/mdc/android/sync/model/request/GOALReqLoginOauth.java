/*
 * Request body for signing in through an external identity provider. The constructor takes a token
 * type, a provider string, the provider's ID token, device info and a provider enum, and the
 * getters return each of them unchanged.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

public class GOALReqLoginOauth extends JSONModel {

    /**
     * Each constant carries a string equal to its own name, so getAuthProviderType on GOOGLE
     * returns "GOOGLE", the same as name().
     */
    public enum SignInAuthProviderType {
        GOAL("GOAL"),
        APPLE("APPLE"),
        GOOGLE("GOOGLE"),
        FACEBOOK("FACEBOOK"),
        MICROSOFT("MICROSOFT"),
        KEYCLOAK("KEYCLOAK"),
        GULLIVER_ACTIVATION("GULLIVER_ACTIVATION");

        private final String authProviderType;

        SignInAuthProviderType(final String authProviderType) {
            this.authProviderType = authProviderType;
        }

        public String getAuthProviderType() {
            return authProviderType;
        }
    }


    private final String tokenType;
    private final String authProvider;
    private final String authIdToken;
    private final GOALDeviceInfo deviceInfo;

    /**
     * Unlike the four fields above, this one is not final, though nothing in the class reassigns
     * it after construction. The authProvider string and this enum are stored side by side with no
     * check that they agree.
     */
    private SignInAuthProviderType authProviderType;

    public GOALReqLoginOauth(final String tokenType,final String authProvider, final String authIdToken, final GOALDeviceInfo deviceInfo,SignInAuthProviderType authProviderType){
        this.tokenType = tokenType;
        this.authProvider = authProvider;
        this.authIdToken = authIdToken;
        this.deviceInfo = deviceInfo;
        this.authProviderType = authProviderType;
    }

    public String getAuthProvider() { return authProvider; }

    public String getAuthIdToken() {
        return authIdToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public GOALDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public SignInAuthProviderType getAuthProviderType() {
        return authProviderType;
    }
}
