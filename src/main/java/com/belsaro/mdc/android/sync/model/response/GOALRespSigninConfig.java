/*
 * Sign-in settings: a public key and its type, flags for sign-up, password reset and verification,
 * and the set of allowed activation channels. The single constructor fixes all of them and the
 * getters read them.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

import java.util.EnumSet;

public final class GOALRespSigninConfig extends JSONModel {

    /**
     * This enum is separate from GOALRespContactMethod.ContactType and adds SERVER, so values
     * cannot be passed directly between the two.
     */
    public enum ContactMethodType {
        SMS,
        EMAIL,
        SERVER
    }

    private String publicKeyType;
    private String publicKey;
    private boolean signUpEnabled;
    private boolean resetPasswordEnabled;
    private boolean requireVerification;
    /**
     * Stored and returned by reference. A null set stays null, and any later additions by the
     * caller are visible here.
     */
    private EnumSet<ContactMethodType> activationMethods;

    public GOALRespSigninConfig(String publicKeyType, String publicKey, boolean signUpEnabled, boolean resetPasswordEnabled, boolean requireVerification, EnumSet<ContactMethodType> activationMethods) {
        this.publicKeyType = publicKeyType;
        this.publicKey = publicKey;
        this.signUpEnabled = signUpEnabled;
        this.resetPasswordEnabled = resetPasswordEnabled;
        this.requireVerification = requireVerification;
        this.activationMethods = activationMethods;
    }

    public String getPublicKeyType() {
        return publicKeyType;
    }
    public String getPublicKey() {
        return publicKey;
    }
    public boolean isSignUpEnabled() {
        return signUpEnabled;
    }
    public boolean isResetPasswordEnabled() {
        return resetPasswordEnabled;
    }
    public boolean isRequireVerification() {
        return requireVerification;
    }
    public EnumSet<ContactMethodType> getActivationMethods() {
        return activationMethods;
    }
}
