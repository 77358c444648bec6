package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Where an activation continues: the sync server and area assigned to the user, and the
 * identity provider token to sign in there with.
 */
public class RedirectActivation extends JSONModel {

    private final String serverUrl;
    private final String serverArea;
    /**
     * Names the identity provider that issued authIdToken.
     */
    private final String authProvider;
    private final String authIdToken;
    /**
     * Left out of toString, like authIdToken.
     */
    private final String appToken;

    /**
     * All values are stored as given; none is checked for null or empty.
     */
    public RedirectActivation(String serverUrl, String serverArea, String authProvider, String authIdToken, String appToken) {
        this.serverUrl = serverUrl;
        this.serverArea = serverArea;
        this.authProvider = authProvider;
        this.authIdToken = authIdToken;
        this.appToken = appToken;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getServerArea() {
        return serverArea;
    }

    public String getAuthProvider() {
        return authProvider;
    }

    public String getAuthIdToken() {
        return authIdToken;
    }

    public String getAppToken() {
        return appToken;
    }

    @Override
    public String toString() {
        // Tokens are left out so that logging this object does not expose them.
        return "RedirectActivation{" +
                "serverUrl='" + serverUrl + '\'' +
                ", serverArea='" + serverArea + '\'' +
                ", authProvider='" + authProvider + '\'' +
                '}';
    }
}
