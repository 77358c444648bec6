package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Password change request body for the sync server.
 * JSON: {"username", "oldPassword", "newPassword"}.
 */
public class ReqChangePassword extends JSONModel {

    private final String username;
    private final String oldPassword;
    private final String newPassword;

    /**
     * Takes the passwords themselves, while GOALReqChangePassword takes hashes.
     */
    public ReqChangePassword(String username, String oldPassword, String newPassword) {
        this.username = username;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public String toString() {
        // Passwords are left out so that logging this object does not expose them.
        return "ReqChangePassword{username='" + username + "'}";
    }
}
