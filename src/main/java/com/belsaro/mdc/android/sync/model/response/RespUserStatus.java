package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Answer of the sync server to a user status request.
 * JSON: {"userProfile": {...}, "passwordExpirationUtc": ms, "passwordExpired": bool}.
 * Absent numbers and flags read as 0 and false.
 */
public final class RespUserStatus extends JSONModel {

    private RespUserProfile userProfile;
    /**
     * Milliseconds in UTC. Zero also means the key was absent, so don't read 0 as a real
     * expiration time.
     */
    private long passwordExpirationUtc;
    private boolean passwordExpired;

    public RespUserProfile getUserProfile() {
        return userProfile;
    }

    public long getPasswordExpirationUtc() {
        return passwordExpirationUtc;
    }

    public boolean getPasswordExpired() {
        return passwordExpired;
    }
}
