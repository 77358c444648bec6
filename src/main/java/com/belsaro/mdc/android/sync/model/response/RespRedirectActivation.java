package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Answer of the redirect service to an activation.
 * JSON: {"syncUrl", "syncArea", "authProvider", "authIdToken", "appToken"}.
 */
public final class RespRedirectActivation extends JSONModel {

    private String syncUrl;
    private String syncArea;
    private String authProvider;
    /**
     * No toString here leaves out authIdToken or appToken, unlike RespLoginSession.
     */
    private String authIdToken;
    private String appToken;

    public String getSyncUrl() {
        return syncUrl;
    }

    public String getSyncArea() {
        return syncArea;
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
}
