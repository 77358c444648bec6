package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Result of a sign-up. When verificationCodeSent is true the account must first be verified with
 * the code sent to the user, so no sign-in follows.
 */
public class Signup extends JSONModel {

    /**
     * May be null when the server sent no extra data.
     */
    private final SignupExtraData signupExtraData;
    private final boolean verificationCodeSent;

    public Signup(SignupExtraData signupExtraData, boolean verificationCodeSent) {
        this.signupExtraData = signupExtraData;
        this.verificationCodeSent = verificationCodeSent;
    }

    /**
     * Check for null before use, as the field may be null.
     */
    public SignupExtraData getSignupExtraData() {
        return signupExtraData;
    }

    public boolean isVerificationCodeSent() {
        return verificationCodeSent;
    }

    @Override
    public String toString() {
        // Uses signupExtraData's own toString, or the text "null" when it is absent.
        return "Signup{" +
                "signupExtraData=" + signupExtraData +
                ", verificationCodeSent=" + verificationCodeSent +
                '}';
    }
}
