package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Profile details sent with a sign-up. JSON: {"siteName", "placeOfWork", "avatar"}.
 */
public class ReqUserInfo extends JSONModel {

    private final String siteName;
    private final String placeOfWork;
    private final String avatar;

    public ReqUserInfo(String siteName, String placeOfWork, String avatar) {
        this.siteName = siteName;
        this.placeOfWork = placeOfWork;
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        // As in ReqUpdateUserProfile, the avatar prints only as true or false; null and empty both
        // print false.
        return "ReqUserInfo{" +
                "siteName='" + siteName + '\'' +
                ", placeOfWork='" + placeOfWork + '\'' +
                ", avatar='" + ((avatar != null) && !avatar.isEmpty()) + '\'' +
                '}';
    }
}
