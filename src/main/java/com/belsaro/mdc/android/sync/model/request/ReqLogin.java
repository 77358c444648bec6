package com.belsaro.mdc.android.sync.model.request;

import com.google.gson.JsonElement;
import com.belsaro.android.lib.model.JSONModel;

/**
 * Sign-in request body for the sync server.
 * JSON: {"username", "password", "pin", "lastLoggedUser", "lastUpdated", "extraData"}.
 * pin is the activation code (empty when none), lastLoggedUser the user who signed in last on
 * this device and lastUpdated the timestamp of the last data the device received; extraData is
 * an optional object and is left out when null.
 */
public class ReqLogin extends JSONModel {

    private final String username;
    private final String password;
    private final String pin;
    private final String lastLoggedUser;
    private final String lastUpdated;
    private final JsonElement extraData;

    /**
     * Nothing is checked here; pass an empty pin, not null, when there is no activation code.
     */
    public ReqLogin(String username, String password, String pin, String lastLoggedUser, String lastUpdated, JsonElement extraData) {
        this.username = username;
        this.password = password;
        this.pin = pin;
        this.lastLoggedUser = lastLoggedUser;
        this.lastUpdated = lastUpdated;
        this.extraData = extraData;
    }

    public String getUsername() {
        return username;
    }

    /**
     * toString leaves the password out, so log the object rather than this value.
     */
    public String getPassword() {
        return password;
    }

    /**
     * The pin is also left out of toString.
     */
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

    @Override
    public String toString() {
        // The password is left out so that logging this object does not expose it.
        return "ReqLogin{" +
                "username='" + username + '\'' +
                ", lastLoggedUser='" + lastLoggedUser + '\'' +
                ", lastUpdated='" + lastUpdated + '\'' +
                ", extraData=" + extraData +
                '}';
    }
}
