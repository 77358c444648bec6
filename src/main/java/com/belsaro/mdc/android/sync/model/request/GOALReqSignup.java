/*
 * Request body for creating an account. It holds a username, a password hash and two string maps,
 * one for contact methods and one for activation template variables, all set once in the
 * constructor.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

import java.util.HashMap;

public class GOALReqSignup extends JSONModel {

    private final String username;
    private final String passwordHash;
    private final HashMap<String, String> contactMethods;
    private final HashMap<String,String> activationTemplateVars;


    /**
     * Both maps are kept by reference, so any later change the caller makes to them shows up in
     * this object and through its getters.
     */
    public GOALReqSignup(String username, String passwordHash, HashMap<String, String> contactMethods, HashMap<String, String> activationTemplateVars) {
        this.username = username;
        this.passwordHash = passwordHash;
        this.contactMethods = contactMethods;
        this.activationTemplateVars = activationTemplateVars;
    }

    public String getUsername() {
        return username;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public HashMap<String, String> getContactMethods() {
        return contactMethods;
    }

    public HashMap<String, String> getActivationTemplateVars() {
        return activationTemplateVars;
    }
}
