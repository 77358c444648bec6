package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Activation with the credentials of the operator's account: asks the redirect service for the
 * server of that user. JSON: {"company", "application", "username", "password"}.
 */
public class ReqRedirectActivationSmartVodafone extends JSONModel {

    /**
     * All fields are final and set only by the constructor, which checks nothing; their names
     * match the JSON keys listed above.
     */
    private final String company;
    private final String application;
    private final String username;
    /**
     * Kept exactly as given for the request body. The toString below leaves it out, so printing
     * this object never shows it.
     */
    private final String password;

    public ReqRedirectActivationSmartVodafone(String company, String application, String username, String password) {
        this.company = company;
        this.application = application;
        this.username = username;
        this.password = password;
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

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // The password is left out so that logging this object does not expose it.
        return "ReqRedirectActivationSmartVodafone{" +
                "company='" + company + '\'' +
                ", application='" + application + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
