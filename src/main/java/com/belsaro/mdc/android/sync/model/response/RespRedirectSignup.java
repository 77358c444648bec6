package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Answer of the redirect service to a sign-up. JSON: {"syncUrl", "syncArea"}.
 */
public final class RespRedirectSignup extends JSONModel {

    /**
     * Unlike the login and activation answers, this one carries no appToken.
     */
    private String syncUrl;
    private String syncArea;

    public String getSyncUrl() {
        return syncUrl;
    }

    public String getSyncArea() {
        return syncArea;
    }
}
