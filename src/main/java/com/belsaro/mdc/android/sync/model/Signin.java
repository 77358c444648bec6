/*
 * Bundles the three results of a sign-in: user profile, extra sign-in data and login session. All
 * three are fixed by the constructor and exposed through getters.
 */
package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

public class Signin extends JSONModel {

  private UserProfile userProfile;
  private SigninExtraData signinExtraData;
  private LoginSession loginSession;

  public Signin(UserProfile userProfile, SigninExtraData signinExtraData, LoginSession loginSession) {
    this.userProfile = userProfile;
    this.signinExtraData = signinExtraData;
    this.loginSession = loginSession;
  }

  public UserProfile getUserProfile() {
    return userProfile;
  }

  /**
   * Returns the signinExtraData field; the getter name says LoginExtraData but the stored object
   * is the same.
   */
  public SigninExtraData getLoginExtraData() {
    return signinExtraData;
  }

  public LoginSession getLoginSession() {
    return loginSession;
  }

}
