package com.belsaro.mdc.android.sync.model.request;

import com.google.gson.JsonElement;
import com.belsaro.android.lib.model.JSONModel;

/**
 * Sign-in request body for the sync server with a token from an identity provider in place of a
 * username and password.
 * JSON: {"authProvider", "authIdToken", "pin", "lastLoggedUser", "lastUpdated", "extraData"}
 * (extraData is left out when null).
 */
public class ReqLoginOauth extends JSONModel {

    private final String authProvider;
    /**
     * Token issued by the provider named in authProvider.
     */
    private final String authIdToken;
    private final String pin;
    private final String lastLoggedUser;
    private final String lastUpdated;
    private final JsonElement extraData;

    /**
     * Same fields as ReqLogin, with authProvider and authIdToken in place of username and
     * password.
     */
    public ReqLoginOauth(String authProvider, String authIdToken, String pin, String lastLoggedUser, String lastUpdated, JsonElement extraData) {
        this.authProvider = authProvider;
        this.authIdToken = authIdToken;
        this.pin = pin;
        this.lastLoggedUser = lastLoggedUser;
        this.lastUpdated = lastUpdated;
        this.extraData = extraData;
    }

    public String getAuthProvider() {
        return authProvider;
    }

    public String getAuthIdToken() {
        return authIdToken;
    }

    public String getPin() {
        return pin;
    }

    public String getLastLoggedUser() {
        return lastLoggedUser;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public JsonElement getExtraData() {
        return extraData;
    }
}
