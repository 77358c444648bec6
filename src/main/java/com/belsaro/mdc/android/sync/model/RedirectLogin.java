package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * The sync server and area a sign-in was sent to by the redirect service (or the default server
 * when the service had no redirect for the user), with the application token it used.
 */
public class RedirectLogin extends JSONModel {

    private final String serverUrl;
    private final String serverArea;
    /**
     * Left out of toString, so logging the object does not show it.
     */
    private final String appToken;

    /**
     * Values are stored as given, without checks.
     */
    public RedirectLogin(String serverUrl, String serverArea, String appToken) {
        this.serverUrl = serverUrl;
        this.serverArea = serverArea;
        this.appToken = appToken;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getServerArea() {
        return serverArea;
    }

    public String getAppToken() {
        return appToken;
    }

    @Override
    public String toString() {
        return "RedirectLogin{" +
                "serverUrl='" + serverUrl + '\'' +
                ", serverArea='" + serverArea + '\'' +
                '}';
    }
}
