package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Extra information the server attaches to a sign-up answer, in the body of a success
 * ("signupExtraData") or as the "data" of an error: a message for the user and an optional page
 * to offer or open, with the same keys as the sign-in extra data. Read with
 * JSONModel.fromJson; absent keys stay null.
 */
public class SignupExtraData extends JSONModel {

    /**
     * Unlike the other models, these fields are not final, so the JSON reader can set them.
     */
    private String infoMessage;
    private String extraButtonUrlTitle;
    private String extraButtonUrl;
    private String autoOpenUrl;
    private String autoOpenUrlTitle;

    public SignupExtraData(String infoMessage, String extraButtonUrlTitle, String extraButtonUrl, String autoOpenUrl,
                           String autoOpenUrlTitle) {
        this.infoMessage = infoMessage;
        this.extraButtonUrlTitle = extraButtonUrlTitle;
        this.extraButtonUrl = extraButtonUrl;
        this.autoOpenUrl = autoOpenUrl;
        this.autoOpenUrlTitle = autoOpenUrlTitle;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    /**
     * Returns extraButtonUrlTitle, the title for getExtraButtonUrl.
     */
    public String getExtraButtonTitle() {
        return extraButtonUrlTitle;
    }

    public String getExtraButtonUrl() {
        return extraButtonUrl;
    }

    /**
     * Any of these getters returns null when its key was absent.
     */
    public String getAutoOpenUrl() {
        return autoOpenUrl;
    }

    public String getAutoOpenUrlTitle() {
        return autoOpenUrlTitle;
    }

    @Override
    public String toString() {
        return "SignupExtraData{" +
                "infoMessage='" + infoMessage + '\'' +
                ", extraButtonUrlTitle='" + extraButtonUrlTitle + '\'' +
                ", extraButtonUrl='" + extraButtonUrl + '\'' +
                ", autoOpenUrl='" + autoOpenUrl + '\'' +
                ", autoOpenUrlTitle='" + autoOpenUrlTitle + '\'' +
                '}';
    }
}
