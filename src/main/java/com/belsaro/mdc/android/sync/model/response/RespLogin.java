/*
 * Login response combining a user profile, extra data, a session and a map from modules to role
 * arrays. The constructor wraps the map in ModuleRoles and substitutes an empty map for null, so
 * getPermissions never yields null.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

import java.util.HashMap;

public final class RespLogin extends JSONModel {

    /**
     * Private holder for the permission map; only RespLogin creates it.
     */
    private static class ModuleRoles {
        private final HashMap<String, String[]> moduleRoles;
        public ModuleRoles(HashMap<String, String[]> moduleRoles) {
            this.moduleRoles = moduleRoles;
        }

        public HashMap<String, String[]> getModuleRoles() {
            return moduleRoles;
        }
    }



    private final RespUserProfile userProfile;
    private final RespLoginExtraData loginExtraData;
    private final RespLoginSession session;
    private final ModuleRoles permissions;


    //
    // Costruttore
    //
    public RespLogin(  RespUserProfile userProfile
                     , RespLoginExtraData loginExtraData
                     , RespLoginSession session
                     , HashMap<String, String[]> permissions
    ) {
        this.userProfile = userProfile;
        this.loginExtraData = loginExtraData;
        this.session = session;

        // Incapsula la mappa dei permessi in ModuleRoles,
        // usando una mappa vuota se assente.
        if(permissions != null){
            this.permissions = new ModuleRoles(permissions);
        }
        else{
            this.permissions = new ModuleRoles(new HashMap<>());
        }
    }

    //
    // Getters
    //
    public RespUserProfile getUserProfile() {
        return userProfile;
    }
    public RespLoginExtraData getLoginExtraData() {
        return loginExtraData;
    }
    /**
     * The getter is named getRespLoginSession, while the field it returns is session.
     */
    public RespLoginSession getRespLoginSession() {
        return session;
    }
    /**
     * The constructor makes sure both permissions and its inner map are non-null. This method
     * therefore returns the very map passed in, or the empty one created for null, and never a
     * copy. The fresh output map would be returned only if those checks failed.
     */
    public HashMap<String, String[]> getPermissions(){
        HashMap<String, String[]> output = new HashMap<>();
        if(permissions != null) {
            HashMap<String, String[]> moduleRoles = permissions.getModuleRoles();
            if (moduleRoles != null) {
                output = moduleRoles;
            }
        }
        return output;
    }
}
