package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Answer of the redirect service to a sign-in. JSON: {"syncUrl", "syncArea", "appToken"}.
 */
public final class RespRedirectLogin extends JSONModel {

    private String syncUrl;
    private String syncArea;
    /**
     * These are the same keys as RespLoginSession, but no toString here leaves appToken out.
     */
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
}
