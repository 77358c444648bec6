package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Asks the redirect service which sync server and area a new user signs up on.
 * JSON: {"company", "application", "phoneNumber", "email"}.
 */
public class ReqSignupRedirect extends JSONModel {

    /**
     * No getters are defined, so other code cannot read these values back. The constructor checks
     * nothing.
     */
    private final String company;
    private final String application;
    private final String phoneNumber;
    private final String email;

    public ReqSignupRedirect(String company, String application, String phoneNumber, String email) {
        this.company = company;
        this.application = application;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }
}
