package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Sign-up request body for the sync server.
 * JSON: {"email", "password", "userInfo": {"siteName", "placeOfWork", "avatar"}}.
 */
public class ReqSignup extends JSONModel {

    private final String email;
    private final String password;
    /**
     * Sent as the nested "userInfo" object. Its own toString prints only whether an avatar is set.
     */
    private final ReqUserInfo userInfo;

    /**
     * The constructor checks nothing, so null or malformed values are kept exactly as given.
     */
    public ReqSignup(String email, String password, ReqUserInfo userInfo) {
        this.email = email;
        this.password = password;
        this.userInfo = userInfo;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public ReqUserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        // The password is left out so that logging this object does not expose it.
        return "ReqSignup{" +
                "email='" + email + '\'' +
                ", userInfo=" + userInfo +
                '}';
    }
}
