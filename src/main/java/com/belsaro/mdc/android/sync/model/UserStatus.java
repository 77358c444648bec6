package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * The user's state on the server: the profile (null when the server sent none) and whether the
 * password has expired, with its expiry time.
 */
public class UserStatus extends JSONModel {

    private final UserProfile userProfile;
    /**
     * UTC time in milliseconds, 0 when the password does not expire.
     */
    private final long passwordExpirationUtc;
    private final boolean passwordExpired;

    public UserStatus(UserProfile userProfile, long passwordExpirationUtc, boolean passwordExpired) {
        this.userProfile = userProfile;
        this.passwordExpirationUtc = passwordExpirationUtc;
        this.passwordExpired = passwordExpired;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * 0 means no expiry, so compare this with the current time only when it is positive.
     */
    public long getPasswordExpirationUtc() {
        return passwordExpirationUtc;
    }

    /**
     * This is the server's flag; it is not derived here from passwordExpirationUtc.
     */
    public boolean getPasswordExpired() {
        return passwordExpired;
    }

    @Override
    public String toString() {
        return "UserStatus{" +
                "userProfile=" + userProfile +
                ", passwordExpirationUtc=" + passwordExpirationUtc +
                ", passwordExpired=" + passwordExpired +
                '}';
    }
}
