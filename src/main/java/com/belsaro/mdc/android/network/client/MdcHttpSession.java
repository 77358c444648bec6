/*
 * Holds the session data from authentication: tokens, sync endpoint and area, expiry, identity,
 * groups, permissions and language. No setters exist. Values arrive through JSONModel
 * deserialization, which MdcHttpSessionCache calls, and are written back as JSON by toJson.
 * Serializable allows the object to be passed in serialized form.
 */
package com.belsaro.mdc.android.network.client;

import com.belsaro.android.lib.model.JSONModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Model per la sessione http
 *
 */
public class MdcHttpSession extends JSONModel implements Serializable {

    /**
     * Read by MdcHttpRequest to build the bearer Authorization header.
     */
    private String accessToken;
    private String refreshToken;
    private String syncUrl;
    private String syncArea;
    private String appToken;
    private String idToken;
    private String authProvider;
    private String authIdToken;
    private long   expireTimeUtc;
    private String apiKey;
    /**
     * The getter returns this array itself, so changes a caller makes to it alter the session
     * object.
     */
    private String[] groups;
    private String type;
    private long expiresIn;
    private String uid;
    private String envName;
    private String envType;
    private String projectId;
    private String username;
    /**
     * Maps a key to a string array. The getter returns the map itself, not a copy.
     */
    private HashMap<String,String[]> permissions;
    private String lang;


    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSyncUrl() {
        return syncUrl;
    }

    public String getSyncArea() {
        return syncArea;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getAuthProvider() {
        return authProvider;
    }

    public String getAuthIdToken() {
        return authIdToken;
    }

    public long getExpireTimeUtc() {
        return expireTimeUtc;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String[] getGroups() {
        return groups;
    }

    public String getType() {
        return type;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getUid() {
        return uid;
    }

    public String getEnvName() {
        return envName;
    }

    public String getEnvType() {
        return envType;
    }

    public HashMap<String, String[]> getPermissions() {
        return permissions;
    }

    public String getLang() { return lang; }

    public String getProjectId() { return projectId; }

    public String getUsername() { return username; }

}
