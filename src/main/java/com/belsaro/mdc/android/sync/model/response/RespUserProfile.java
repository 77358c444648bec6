/*
 * User profile from a login: user names, descrizione, b64profilePhoto, a verified email and
 * groups. Nothing here assigns these fields, and getGroups returns the array itself rather than a
 * copy.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

public final class RespUserProfile extends JSONModel {

    private String userName;
    private String descrizione;
    private String b64profilePhoto;
    private String displayUsername;
    private String verifiedEmail;
    private String[] groups;

    //
    // Getters
    //
    public String getUserName() { return userName; }
    public String getDescrizione() {return descrizione; }
    public String getB64profilePhoto() {return b64profilePhoto; }
    public String getDisplayUsername() {return displayUsername; }
    public String getVerifiedEmail() {return verifiedEmail;}
    public String[] getGroups() {return groups;}

}
