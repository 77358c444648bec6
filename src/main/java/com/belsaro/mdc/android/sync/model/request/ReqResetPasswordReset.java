/*
 * Carries a username, a code and the new password bytes for a password reset. Only the constructor
 * sets the fields, and it stores the byte array without copying it.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

public class ReqResetPasswordReset extends JSONModel {
    private String username;
    private String code;
    private byte[] newPassword;

    public ReqResetPasswordReset(String username, String code, byte[] newPassword) {
        this.username = username;
        this.code = code;
        this.newPassword = newPassword;
    }
}
