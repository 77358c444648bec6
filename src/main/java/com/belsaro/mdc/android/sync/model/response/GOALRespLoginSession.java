/*
 * Session data from a login: access, ID and refresh tokens, expiry values, an API key, project and
 * environment identifiers, user identity, groups, per-key permission arrays and a language. The
 * class has only getters and no constructor, so each field keeps its Java default (null or 0)
 * unless it is assigned by code outside this class.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

import java.util.HashMap;

public final class GOALRespLoginSession extends JSONModel {
    private String accessToken;
    private String idToken;
    private String refreshToken;
    /**
     * Both expireTimeUtc and expiresIn are primitive longs, so an absent value reads as 0 rather
     * than null.
     */
    private long expireTimeUtc;
    private String apiKey;
    private String projectId;
    private String[] groups;
    private String username;
    private String type;
    private long expiresIn;
    private String uid;
    private String envName;
    private String envType;
    private HashMap<String, String[]> permissions;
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

    /**
     * Returns the stored map itself, not a copy. The same holds for the groups array.
     */
    public HashMap<String, String[]> getPermissions() {
        return permissions;
    }

    public String getLang() {
        return lang;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getUsername() {
        return username;
    }
}
