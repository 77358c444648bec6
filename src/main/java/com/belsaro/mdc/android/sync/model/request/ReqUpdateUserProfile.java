package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Profile update request body. JSON: {"name", "surname", "b64profilePhoto", "profileExtra"}.
 * The values are the ones the app keeps for the signed-in user: first name, surname, profile
 * photo in Base64 and the free-form extra profile text. (SyncClient.updateUserProfile names its
 * parameters differently; the app passes them in this order.)
 */
public class ReqUpdateUserProfile extends JSONModel {

    private final String name;
    private final String surname;
    /**
     * A photo can be long Base64 text. The toString below prints only whether it is non-empty.
     */
    private final String b64profilePhoto;
    private final String profileExtra;

    /**
     * All four arguments are Strings, so swapping two still compiles. The order must match name,
     * surname, photo, extra.
     */
    public ReqUpdateUserProfile(String name, String surname, String b64profilePhoto, String profileExtra) {
        this.name = name;
        this.surname = surname;
        this.b64profilePhoto = b64profilePhoto;
        this.profileExtra = profileExtra;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getB64profilePhoto() {
        return b64profilePhoto;
    }

    public String getProfileExtra() {
        return profileExtra;
    }

    @Override
    public String toString() {
        // Only whether a photo exists is printed, which keeps long base64 data out of the output.
        return "ReqUpdateUserProfile{" +
                "name='" + name + '\'' +
                ", surname='" + surname + '\'' +
                ", b64profilePhoto='" + ((b64profilePhoto != null) && !b64profilePhoto.isEmpty()) + '\'' +
                ", profileExtra='" + profileExtra + '\'' +
                '}';
    }
}
