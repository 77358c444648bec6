package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * The sync server and area the redirect service assigned to a new user.
 */
public class RedirectSignup extends JSONModel {

    private final String serverUrl;
    private final String serverArea;

    /**
     * Values are stored as given; no url or area check happens here.
     */
    public RedirectSignup(String serverUrl, String serverArea) {
        this.serverUrl = serverUrl;
        this.serverArea = serverArea;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getServerArea() {
        return serverArea;
    }

    @Override
    public String toString() {
        return "RedirectSignup{" +
                "serverUrl='" + serverUrl + '\'' +
                ", serverArea='" + serverArea + '\'' +
                '}';
    }
}
