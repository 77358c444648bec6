/*
 * Carries a username and a method type string for the send-OTP step of a password reset; there are
 * no getters.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

public class ReqResetPasswordSendOTP extends JSONModel {
    private String username;
    private String methodType;

    public ReqResetPasswordSendOTP(String username, String methodType) {
        this.username = username;
        this.methodType = methodType;
    }
}
