package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Activation with a product account: asks the redirect service for the server of that user.
 * JSON: {"company", "application", "username"}.
 */
public class ReqRedirectActivationGProducts extends JSONModel {

    /**
     * All fields are final and set only by the constructor, which checks nothing; their names
     * match the JSON keys listed above.
     */
    private final String company;
    private final String application;
    private final String username;

    public ReqRedirectActivationGProducts(String company, String application, String username) {
        this.company = company;
        this.application = application;
        this.username = username;
    }

    public String getCompany() {
        return company;
    }

    public String getApplication() {
        return application;
    }

    public String getUsername() {
        return username;
    }
}
