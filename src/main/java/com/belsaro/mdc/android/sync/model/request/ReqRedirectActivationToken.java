package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Activation by token: asks the redirect service for the server of the user the token belongs
 * to. JSON: {"company", "application", "token"}.
 */
public class ReqRedirectActivationToken extends JSONModel {

    private final String company;
    private final String application;
    /**
     * This class has no toString override to leave the token out, unlike the password requests, so
     * printing uses the one from JSONModel.
     */
    private final String token;

    public ReqRedirectActivationToken(String company, String application, String token) {
        this.company = company;
        this.application = application;
        this.token = token;
    }

    public String getCompany() {
        return company;
    }

    public String getApplication() {
        return application;
    }

    public String getToken() {
        return token;
    }
}
