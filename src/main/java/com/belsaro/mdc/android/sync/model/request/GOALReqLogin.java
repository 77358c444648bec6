/*
 * Request body for a username and password login. The constructor stores the token type, username,
 * password hash and device info, and the class has getters but no setters.
 */
package com.belsaro.mdc.android.sync.model.request;

import com.belsaro.android.lib.model.JSONModel;

public class GOALReqLogin extends JSONModel {

    private String tokenType;
    private String username;
    private String passwordHash;
    private GOALDeviceInfo deviceInfo;

    public GOALReqLogin(String tokenType, String username, String passwordHash, GOALDeviceInfo deviceInfo){
        this.tokenType = tokenType;
        this.username = username;
        this.passwordHash = passwordHash;
        this.deviceInfo = deviceInfo;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getUsername() {
        return username;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public GOALDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public String toString() {
        // Renders all four fields and quotes the three strings. deviceInfo goes in through string
        // concatenation, so a null deviceInfo prints as null.
        return "GOALReqLogin{" +
                "tokenType='" + tokenType + '\'' +
                ", username='" + username + '\'' +
                ", passwordHash='" + passwordHash + '\'' +
                ", deviceInfo=" + deviceInfo +
                '}';
    }
}
