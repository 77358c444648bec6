package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

/**
 * The part of the "session" block of a sign-in answer that the app keeps as its connection:
 * the sync server URL and area the user works on and the application token. (The tokens of the
 * session itself are read and stored by the HTTP client.)
 */
public final class RespLoginSession extends JSONModel {

    private String syncUrl;
    private String syncArea;
    private String appToken;

    public String getSyncUrl() {
        return syncUrl;
    }

    public String getSyncArea() {
        return syncArea;
    }

    public String getAppToken() {
        return appToken;
    }

    @Override
    public String toString() {
        // appToken is left out, so a printed session shows where it connects but not the token.
        return "RespLoginSession{" +
                "syncUrl='" + syncUrl + '\'' +
                ", syncArea='" + syncArea + '\'' +
                '}';
    }
}
