package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Password change request body for the auth service; both passwords travel as hashes.
 * JSON: {"username", "oldPasswordHash", "newPasswordHash"}.
 */
public class GOALReqChangePassword extends JSONModel {

    /**
     * There are no getters; the fields are read only through the JSON form.
     */
    private final String username;
    private final String oldPasswordHash;
    private final String newPasswordHash;

    /**
     * The values must already be hashes; they go into the JSON as given.
     */
    public GOALReqChangePassword(String username, String oldPasswordHash, String newPasswordHash) {
        this.username = username;
        this.oldPasswordHash = oldPasswordHash;
        this.newPasswordHash = newPasswordHash;
    }
}
