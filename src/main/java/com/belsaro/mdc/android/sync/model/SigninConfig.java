/*
 * Describes how sign-in is set up: a public key with its type, flags for sign-up, password reset
 * and required verification, and the set of allowed activation contact methods. Values come in
 * through the constructor and are read back unchanged.
 */
package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

import java.util.EnumSet;

public class SigninConfig extends JSONModel {

  private String publicKeyType;
  private String publicKey;
  private boolean signUpEnabled;
  private boolean resetPasswordEnabled;
  private boolean requireVerification;
  /**
   * An EnumSet of the nested ContactMethodType, so each method appears at most once.
   */
  private EnumSet<ContactMethodType> activationMethods;

  public SigninConfig(String publicKeyType, String publicKey, boolean signUpEnabled, boolean resetPasswordEnabled, boolean requireVerification, EnumSet<ContactMethodType> activationMethods) {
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

  /**
   * Iterating an EnumSet follows this declaration order: for example, a set holding EMAIL and SMS
   * iterates SMS first, then EMAIL.
   */
  public enum ContactMethodType {NONE, SMS, EMAIL, SERVER}

}
