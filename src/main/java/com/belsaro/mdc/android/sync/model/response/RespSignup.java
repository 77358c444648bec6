package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.mdc.android.sync.model.SignupExtraData;

/**
 * Answer of the sync server to a sign-up. JSON: {"signupExtraData": {...}, "verificationCodeSent"}.
 * verificationCodeSent is false when absent.
 */
public final class RespSignup extends JSONModel {

    /**
     * There is no initializer, so this stays null unless the answer sets it. Check before use.
     */
    private SignupExtraData signupExtraData;
    private boolean verificationCodeSent;

    public SignupExtraData getSignupExtraData() {
        return signupExtraData;
    }

    public boolean isVerificationCodeSent() {
        return verificationCodeSent;
    }
}
