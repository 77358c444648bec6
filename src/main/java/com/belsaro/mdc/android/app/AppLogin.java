/*
 * Keeps the app's login state: the session flag, the login method and type, the last logged user,
 * device activation, the stored user profile and the server connection settings. Nearly all of it
 * lives in the AppConfig key/value store, read and written again on each call. login() marks the
 * session logged, records the method, copies "serveruser" into the last-logged-user key and stamps
 * the login time. checkActivationOrLoginRequired() and isSessionTimeout() read those values back
 * later. logout() clears them and then signs out of the provider recorded at login. So
 * setUserParams() should run before login() for the right user to be copied.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.network.client.MdcHttpSessionCache;
import com.belsaro.mdc.android.network.util.ServerEndPointUtil;
import com.belsaro.mdc.android.support.auth0.Auth0Manager;
import com.belsaro.mdc.android.support.msal.MsalAuthManager;
import com.belsaro.mdc.android.sync.model.UserProfile;
import com.belsaro.mdc.android.util.JSONUtil;

import java.util.HashMap;

/**
 * A lazily built singleton. Its only fields of its own are the three external login values; every
 * other getter and setter goes straight to AppConfig.
 */
public class AppLogin implements AppConfig.ParamsKeys{

    public static final String TAG = "APP_LOGIN";
    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static AppLogin instance;


    /**
     * Marks a last-logged-user value that stands for nobody. resetLastLoggedUser() writes this
     * prefix plus the current millis. isLogged(), isLastLoggedUser() and isGuest() all test for
     * it.
     */
    private static final String NOT_LOGGED_USER_PREFIX = "notlogged-";

    /**
     * Integer codes stored under "logintype". LoginType.NONE is saved as 3, and getLoginType()
     * also reads any unknown stored int as NONE.
     */
    private static final int LOGIN_TYPE_NORMAL = 0;
    private static final int LOGIN_TYPE_USER_ONLY = 1;
    private static final int LOGIN_TYPE_NUMERIC_USER_ONLY = 2;
    private static final int LOGIN_TYPE_NO_LOGIN = 3;

    /**
     * Codes stored under "loginmethod". LoginMethod.B2B is saved as the ACTIVATION code (1), not
     * under its own name.
     */
    private static final int LOGIN_METHOD_NONE = 0;
    private static final int LOGIN_METHOD_ACTIVATION = 1;
    private static final int LOGIN_METHOD_GUEST = 2;
    private static final int LOGIN_METHOD_CUSTOM = 3;
    private static final int LOGIN_METHOD_FACEBOOK = 4;
    private static final int LOGIN_METHOD_GOOGLE = 5;
    private static final int LOGIN_METHOD_MICROSOFT = 6;
    private static final int LOGIN_METHOD_AUTH0 = 7;

    /**
     * Codes stored under the activation type key by setActivated() and mapped back by
     * getActivationType().
     */
    private static final int ACTIVATION_TYPE_NONE = 0;
    private static final int ACTIVATION_TYPE_TOKEN = 1;
    private static final int ACTIVATION_TYPE_SIGNUP = 2;

    private static final int REMOTE_LOGIN_TYPE_CHECK_REMOTE_IF_USER_CHANGED = 1;
    private static final int REMOTE_LOGIN_TYPE_CHECK_ALWAYS = 2;

    // Last logged user
    private static final String LAST_LOGGED_SERVER_USER_KEY = "serverlluser";

    // Device login session
    private static final String DEVICE_SESSION_LOGGED_KEY = "loginsessionlogged";

    // Device login session (expiration)
    private static final String DEVICE_SESSION_LOGIN_TIMEOUT_KEY = "loginsessiontimeoutms";
    /**
     * Login time in epoch millis. login() sets it, logout() sets it to 0, and isSessionTimeout()
     * measures from it.
     */
    private static final String DEVICE_SESSION_LOGIN_LAST_TS_KEY = "lastlogints";
    /**
     * Written by setRememberMe(). Together with a real last logged user, it lets
     * checkActivationOrLoginRequired() skip the login screen while the session flag is false.
     */
    private static final String DEVICE_SESSION_REMEMBER_ME_KEY = "loginrememberme";

    // Device activation params
    private static final String DEVICE_ACTIVATED_KEY = "activationstatus";
    /**
     * Holds the int code of the ActivationType passed to setActivated(); resetActivation() puts it
     * back to ACTIVATION_TYPE_NONE.
     */
    private static final String DEVICE_ACTIVATED_TYPE_KEY = "activationtype";
    /**
     * Holds whatever code was passed to setActivated(), whatever its type; getActivationToken()
     * returns it.
     */
    private static final String DEVICE_ACTIVATED_ACTIVATION_CODE_KEY = "activationcode";


    /**
     * These three are held only in this singleton and are never written to AppConfig. logout()
     * empties them through resetExternalLoginParams().
     */
    private String mExternalUser = "";
    private String mExternalPwd = "";
    private int mExternalSessionTimeout = 0;

    private AppLogin(){
    }
    /**
     * Returns the shared instance. Every caller works against the same external login fields.
     */
    public static AppLogin getInstance() {
        if (instance == null){
            instance = new AppLogin();
        }
        return instance;
    }
    /**
     * Sets the session flag to false on every init. After a restart, only remember-me plus a real
     * last logged user can avoid a new login. It also writes a default server url and area when
     * the stored ones are empty, the same defaults ConnectionParams falls back to.
     */
    public void init(){
        // Set at init session not logged
        setSessionLoggedIn(false);
        AppConfig appConfig = AppConfig.getInstance();

        // Set server namespace if not exists
        String serverUrl = appConfig.getStringValue("serverurl");
        String serverArea = appConfig.getStringValue("serverarea");

        // Only an empty stored url is replaced; a value set earlier through setConnectionParams()
        // is kept.
        if(  serverUrl.isEmpty() ){
            // Here define the default url/namespace
            String defaultServerUrl = "https://collect.example/server_sample_area";
            appConfig.setValue("serverurl", defaultServerUrl);
        }

        if(  serverArea.isEmpty() ){
            // Here define the default url/namespace
            String defaultServerArea = "sample_area";
            appConfig.setValue("serverarea", defaultServerArea);
        }

    }

    // SET/GET SESSION LOGGED
    private void setSessionLoggedIn(boolean sessionLogged) {
        AppConfig appConfig = AppConfig.getInstance();
        Logger.d(TAG, "setSessionLoggedIn: " + sessionLogged);
        appConfig.setValue(DEVICE_SESSION_LOGGED_KEY, sessionLogged);
    }
    private boolean getSessionLoggedIn() {
        AppConfig appConfig = AppConfig.getInstance();
        return appConfig.getBooleanValue(DEVICE_SESSION_LOGGED_KEY);
    }


    // ** READ/WRITE METHODS **

    public void setUserParams(String serverUser, String[] groups, HashMap<String, String[]> permissions){
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("serveruser", StringUtils.trim(serverUser));
        appConfig.setValue("userprofilegroups", JSONUtil.toJson(groups));
        appConfig.setValue("userprofilepermissions", JSONUtil.toJson(permissions));
        Logger.d(TAG, "setUserParams: " + serverUser);
    }

    public void setConnectionParams(String serverUrl, String serverArea){
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("serverurl", StringUtils.trim(serverUrl));
        appConfig.setValue("serverarea", StringUtils.trim(serverArea));
        Logger.d(TAG, "setConnectionParams: " + serverUrl + ", " + serverArea);
    }

    /**
     * Each profile setter, this one and those below, stores one trimmed field and sets
     * "userprofiletosync" to true. That way a later reader of isToSync() knows the profile
     * changed, until resetUserParamsIsToSync() clears it.
     */
    public void setUserParamsExtName(String name){
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("nome", StringUtils.trim(name));
        appConfig.setValue("userprofiletosync", true);
    }
    public void setUserParamsExtSurname(String surname){
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("cognome", StringUtils.trim(surname));
        appConfig.setValue("userprofiletosync", true);
    }
    public void setUserParamsExtEmail(String email){
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("email", StringUtils.trim(email));
        appConfig.setValue("userprofiletosync", true);
    }
    public void setUserParamsExtPhoto(String imageB64){
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("profilephoto", StringUtils.trim(imageB64));
        appConfig.setValue("userprofiletosync", true);
    }
    public void setUserParamsExtExtra(String profileExtra){
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("userprofileextra", StringUtils.trim(profileExtra));
        appConfig.setValue("userprofiletosync", true);
    }
    public void setUserParamsExtSocialEmail(String socialEmail){
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("userprofilesocialemail", StringUtils.trim(socialEmail));
        appConfig.setValue("userprofiletosync", true);
    }
    public void setUserParamsExtSocialName(String socialName){
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("userprofilesocialname", StringUtils.trim(socialName));
        appConfig.setValue("userprofiletosync", true);
    }

    /**
     * Clears only the to-sync flag and leaves the profile values unchanged.
     */
    public void resetUserParamsIsToSync(){
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("userprofiletosync", false);
    }

    /**
     * Empties every profile field and the to-sync flag. "serveruser" is cleared only when
     * resetServerUser is true. The last logged user is always replaced with the prefixed
     * placeholder, so isLogged() turns false even when the server user is kept.
     */
    private void resetUserParams(boolean resetServerUser){
        AppConfig appConfig = AppConfig.getInstance();
        if(resetServerUser){
            appConfig.setValue("serveruser", "");
        }
        appConfig.setValue("nome", "");
        appConfig.setValue("cognome", "");
        appConfig.setValue("email", "");
        appConfig.setValue("profilephoto", "");
        appConfig.setValue("userprofileextra", "");
        appConfig.setValue("userprofilesocialemail", "");
        appConfig.setValue("userprofilesocialname", "");
        appConfig.setValue("userprofiletosync", false);
        resetLastLoggedUser();
    }

    // ** USER PARAMS **
    public static class UserParams extends JSONModel{

        // Server user
        private String serverUser;

        /**
         * Read from "serveridagente", which nothing here writes.
         */
        private String userId;

        // The session timeout
        private long sessionTimeoutMillis;

        // User info params
        private String name; private String surname;
        /**
         * profilePhotoB64 is the Base64 text stored by setUserParamsExtPhoto(); getProfilePhoto()
         * decodes it on demand.
         */
        private String email; private String profilePhotoB64;
        private String profileExtra;
        private boolean isToSync;
        /**
         * Parsed from the "userprofilepermissions" JSON that setUserParams() wrote from a HashMap.
         */
        private UserProfile.Permissions permissions;
        /**
         * Filled from "userprofiledebugenabled", which nothing here writes; isDebugEnabled()
         * returns it.
         */
        private boolean debudEnabled;
        private String[] groups;

        /**
         * Private, so instances come only from getUserParams(), each a snapshot of AppConfig at
         * that moment.
         */
        private UserParams(String serverUser,
                           String userId,
                           long sessionTimeoutMillis,
                           String name,
                           String surname,
                           String email,
                           String profilePhotoB64,
                           String profileExtra,
                           boolean isToSync,
                           boolean debudEnabled,
                           String[] groups,
                           UserProfile.Permissions permissions
        ){

            this.serverUser = serverUser;
            this.userId = userId;
            this.sessionTimeoutMillis = sessionTimeoutMillis;

            // User info params
            this.name = name;
            this.surname = surname;
            this.email = email;
            this.profilePhotoB64 = profilePhotoB64;
            this.profileExtra = profileExtra;
            this.isToSync = isToSync;
            this.debudEnabled = debudEnabled;
            this.groups = groups;
            this.permissions = permissions;

        }

        public String getServerUser() {
            return serverUser;
        }

        public String getUserId() {
            return userId;
        }

        public long getSessionTimeoutMillis() {
            return sessionTimeoutMillis;
        }

        public String getName() {
            return name;
        }

        public String getSurname() {
            return surname;
        }

        public String getEmail() {
            return email;
        }

        public String getProfilePhotoB64() {
            return profilePhotoB64;
        }

        /**
         * Decodes the Base64 text to bytes, then the bytes to a bitmap. Any exception is logged
         * and gives null. BitmapFactory also returns null when the bytes are not a decodable
         * image, so callers must handle null, for example when no photo was ever set.
         */
        public Bitmap getProfilePhoto() {
            Bitmap bm = null;
            try{
                byte[] decodedString = Base64.decode(profilePhotoB64, Base64.DEFAULT);
                bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            } catch (Exception e) {
                Logger.e(e);
            }
            return bm;
        }

        public String getProfileExtra() {
            return profileExtra;
        }

        public boolean isToSync() {
            return isToSync;
        }

        public boolean isDebugEnabled(){
            return debudEnabled;
        }

        public String[] getGroups() {
            return groups;
        }

        public HashMap<String, String[]> getPermissions() {
            return permissions;
        }

    }
    /**
     * Builds a new snapshot on each call, with no caching. The session timeout is the millis value
     * that setLoginSessionTimeout() stored, for example 1800000 for a 1800-second setting.
     */
    public UserParams getUserParams(){

        AppConfig appConfig = AppConfig.getInstance();

        // Get user general params
        String serverUser = appConfig.getStringValue("serveruser");
        String userId = appConfig.getStringValue("serveridagente");
        long sessionTimeoutMillis = appConfig.getLongValue(DEVICE_SESSION_LOGIN_TIMEOUT_KEY);

        // User profile
        String name = appConfig.getStringValue("nome");
        String surname = appConfig.getStringValue("cognome");
        String email = appConfig.getStringValue("email");
        String profilePhoto = appConfig.getStringValue("profilephoto");
        String profileExtra = appConfig.getStringValue("userprofileextra");
        boolean userToSync = appConfig.getBooleanValue("userprofiletosync");
        boolean userDebug = appConfig.getBooleanValue("userprofiledebugenabled");

        // Groups and permissions come back from the JSON strings written by setUserParams().
        // Before that call they depend on how JSONUtil handles whatever the keys hold.
        String[] groups = JSONUtil.fromJson(appConfig.getStringValue("userprofilegroups"), String[].class);

        // User profile permission
        UserProfile.Permissions permissions = JSONUtil.fromJson(appConfig.getStringValue("userprofilepermissions"), UserProfile.Permissions.class);

        // Return user params
        return new UserParams(serverUser, userId, sessionTimeoutMillis, name, surname, email, profilePhoto, profileExtra, userToSync, userDebug, groups, permissions);

    }

    // ** USER INFO **
    public static class UserInfo extends JSONModel{
        /**
         * Unlike UserParams, carries the social email and name and the device id, but no server
         * user, timeout, groups or permissions.
         */
        private String userId;
        private String profilePhotoB64;
        private String name; private String surname;
        private String email;
        private String profileExtra;
        private String deviceId;
        private String socialEmail;
        private String socialName;

        /**
         * Public, so callers can build one directly as well as getting it from getUserInfo().
         */
        public UserInfo(
                String userId,
                String profilePhotoB64,
                String name,
                String surname,
                String email,
                String profileExtra,
                String deviceId,
                String socialEmail,
                String socialName

        ){
            this.userId = userId;
            this.profilePhotoB64 = profilePhotoB64;
            this.name = name;
            this.surname = surname;
            this.email = email;
            this.profileExtra = profileExtra;
            this.deviceId = deviceId;
            this.socialEmail = socialEmail;
            this.socialName = socialName;

        }

        public String getUserId() {
            return userId;
        }

        public String getProfilePhotoB64() { return profilePhotoB64; }

        public String getName() {
            return name;
        }

        public String getSurname() {
            return surname;
        }

        public String getEmail() {
            return email;
        }

        public String getProfileExtra() {
            return profileExtra;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getSocialEmail() { return socialEmail; }
        public String getSocialName() { return socialName; }

    }
    /**
     * Reads the profile keys that the setUserParamsExt* methods write, plus "serveridagente". The
     * device id comes from App's getDeviceId_2() rather than from AppConfig.
     */
    public UserInfo getUserInfo(){

        AppConfig appConfig = AppConfig.getInstance();

        // Get user general params
        String userId = appConfig.getStringValue("serveridagente");

        // Get profile info
        String name = appConfig.getStringValue("nome");
        String surname = appConfig.getStringValue("cognome");
        String email = appConfig.getStringValue("email");
        String profilePhotoB64 = appConfig.getStringValue("profilephoto");
        String profileExtra = appConfig.getStringValue("userprofileextra");
        String socialEmail = appConfig.getStringValue("userprofilesocialemail");
        String socialName = appConfig.getStringValue("userprofilesocialname");

        // Get device id
        String deviceId = App.getInstance().getDeviceId_2();

        // Return user info
        return new UserInfo(userId, profilePhotoB64, name, surname, email, profileExtra, deviceId, socialEmail, socialName);

    }

    // ** CONNECTION PARAMS **
    public static class ConnectionParams{

        /**
         * Holds the values as given. The getters below trim them and swap an empty value for the
         * defaults that init() uses.
         */
        private String serverUrl;
        private String serverArea;
        private String lastUpdatedTs;

        public ConnectionParams(String serverUrl,
                           String serverArea,
                                String lastUpdatedTs
        ){
            this.serverUrl = serverUrl;
            this.serverArea = serverArea;
            this.lastUpdatedTs = lastUpdatedTs;
        }

        /**
         * Trims and, when empty, replaces with the default url. The result is stored back into the
         * field, so later calls return the same value. A null field depends on how
         * StringUtils.trim handles null.
         */
        public String getServerUrl() {
            serverUrl = StringUtils.trim(serverUrl);
            if(serverUrl.isEmpty()){
                serverUrl = "https://collect.example/server_sample_area";
            }
            return serverUrl;
        }

        /**
         * Same pattern as getServerUrl(): trims, falls back to the default area, and caches the
         * result in the field.
         */
        public String getServerArea() {
            serverArea = StringUtils.trim(serverArea);
            if(serverArea.isEmpty()){
                serverArea = "sample_area";
            }
            return serverArea;
        }

        public String getLastUpdatedTs() {
            return lastUpdatedTs;
        }
        
    }
    /**
     * Empties url and area. The next init() writes the defaults again, and ConnectionParams'
     * getters fall back to them meanwhile.
     */
    public void resetConnectionParams(){
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("serverurl", "");
        appConfig.setValue("serverarea", "");
    }
    /**
     * Normalizes the stored url and strips the sync path from its end. For example, if the sync
     * path were P and the normalized url were "B" + P, the result would be "B". The cut is made at
     * indexOf(P), so it falls at the first place P appears.
     */
    public ConnectionParams getConnectionParams() {

        AppConfig appConfig = AppConfig.getInstance();

        String serverUrl = appConfig.getStringValue("serverurl");
        String serverArea = appConfig.getStringValue("serverarea");
        String serverLastUpdated = appConfig.getStringValue("serverlastupdated");

        // Calculate the value for serverUrl parameter
        String urlToCheck = ServerEndPointUtil.normalizeGoalBaseUrl(serverUrl);

        // Remove the sync path
        String pathToCheck =  ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SYNC);
        // A url that does not end with the sync path is kept exactly as normalized.
        serverUrl = urlToCheck.endsWith(pathToCheck) ? urlToCheck.substring(0, urlToCheck.indexOf(pathToCheck)) : urlToCheck;

        return new ConnectionParams(serverUrl, serverArea, serverLastUpdated);

    }


    public enum ActivationOrLoginRequired {NONE, LOGIN, ACTIVATION, GUEST_ONLY}
    public enum LoginType {NONE, NORMAL, USER_ONLY, NUMERIC_USER_ONLY}
    public enum RemoteLoginType {NONE, CHECK_REMOTE_IF_USER_CHANGED, CHECK_ALWAYS}
    /**
     * B2B means activation-based login. The B2C_* values name the consumer sign-in routes that
     * logout() matches to a provider sign-out.
     */
    public enum LoginMethod {NONE, B2B, B2C_GUEST, B2C_CUSTOM, B2C_FACEBOOK, B2C_GOOGLE, B2C_MICROSOFT, B2C_AUTH0}
    public enum ActivationType {NONE, TOKEN, SIGNUP}

    /**
     * Only NONE or LOGIN can come back. LOGIN is returned when the session flag is false and
     * either remember-me is off or no real user was last logged. For example: session false,
     * remember-me true, last user "mario" gives NONE; the same with a "notlogged-" placeholder
     * gives LOGIN.
     */
    public ActivationOrLoginRequired checkActivationOrLoginRequired(){
        ActivationOrLoginRequired result = ActivationOrLoginRequired.NONE;
        AppConfig.getInstance();
        getLoginType();
        boolean isSessionLogged = isSessionLogged();
        boolean isRememberMe = isRememberMe();
        boolean isLastLoggedUser = isLastLoggedUser();
        if (!isSessionLogged && (!isRememberMe || !isLastLoggedUser)){
            result = ActivationOrLoginRequired.LOGIN;
        }
        return result ;
    }

    /**
     * Any value not handled, including LoginType.NONE, is stored as LOGIN_TYPE_NO_LOGIN.
     */
    public void setLoginType(LoginType loginType){
        int value;
        switch (loginType){
            case NORMAL:
                value = LOGIN_TYPE_NORMAL;
                break;
            case USER_ONLY:
                value = LOGIN_TYPE_USER_ONLY;
                break;
            case NUMERIC_USER_ONLY:
                value = LOGIN_TYPE_NUMERIC_USER_ONLY;
                break;
            default:
                value = LOGIN_TYPE_NO_LOGIN;
        }
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("logintype", value);
    }
    /**
     * Maps the stored int back; a stored int outside 0 to 3 falls through to NONE.
     */
    public LoginType getLoginType(){
        LoginType loginType = LoginType.NONE;
        AppConfig appConfig = AppConfig.getInstance();
        switch (appConfig.getIntValue("logintype")){
            case LOGIN_TYPE_NORMAL: loginType = LoginType.NORMAL; break;
            case LOGIN_TYPE_USER_ONLY: loginType = LoginType.USER_ONLY; break;
            case LOGIN_TYPE_NUMERIC_USER_ONLY: loginType = LoginType.NUMERIC_USER_ONLY; break;
            case LOGIN_TYPE_NO_LOGIN: loginType = LoginType.NONE; break;
            default: break;
        }
        return loginType;
    }

    /**
     * LoginMethod.NONE and any value not listed are stored as LOGIN_METHOD_NONE.
     */
    private void setLoginMethod(LoginMethod loginType){
        int value;
        switch (loginType){
            case B2B:
                value = LOGIN_METHOD_ACTIVATION;
                break;
            case B2C_GUEST:
                value = LOGIN_METHOD_GUEST;
                break;
            case B2C_CUSTOM:
                value = LOGIN_METHOD_CUSTOM;
                break;
            case B2C_FACEBOOK:
                value = LOGIN_METHOD_FACEBOOK;
                break;
            case B2C_GOOGLE:
                value = LOGIN_METHOD_GOOGLE;
                break;
            case B2C_MICROSOFT:
                value = LOGIN_METHOD_MICROSOFT;
                break;
            case B2C_AUTH0:
                value = LOGIN_METHOD_AUTH0;
                break;
            default:
                value = LOGIN_METHOD_NONE;
                break;
        }
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue("loginmethod", value);
    }
    /**
     * Stored ints outside the known codes are read as NONE, and so is LOGIN_METHOD_NONE.
     */
    public LoginMethod getLoginMethod(){
        LoginMethod loginMethod = LoginMethod.NONE;
        AppConfig appConfig = AppConfig.getInstance();
        switch (appConfig.getIntValue("loginmethod")){
            case LOGIN_METHOD_ACTIVATION: loginMethod = LoginMethod.B2B; break;
            case LOGIN_METHOD_CUSTOM: loginMethod = LoginMethod.B2C_CUSTOM; break;
            case LOGIN_METHOD_GUEST: loginMethod = LoginMethod.B2C_GUEST; break;
            case LOGIN_METHOD_FACEBOOK: loginMethod = LoginMethod.B2C_FACEBOOK; break;
            case LOGIN_METHOD_GOOGLE: loginMethod = LoginMethod.B2C_GOOGLE; break;
            case LOGIN_METHOD_MICROSOFT: loginMethod = LoginMethod.B2C_MICROSOFT; break;
            case LOGIN_METHOD_AUTH0: loginMethod = LoginMethod.B2C_AUTH0; break;
            case LOGIN_METHOD_NONE: loginMethod = LoginMethod.NONE; break;
            default: break;
        }
        return loginMethod;
    }
    /**
     * With LoginMethod.NONE nothing is written, so the session stays as it was. Otherwise it
     * copies the current "serveruser", so a user set after this call is not the last logged user.
     * The timestamp starts the isSessionTimeout() window.
     */
    public void login(LoginMethod loginMethod){
        if( loginMethod != LoginMethod.NONE ) {
            setSessionLoggedIn(true);
            setLoginMethod(loginMethod);
            AppConfig appConfig = AppConfig.getInstance();
            appConfig.setValue(LAST_LOGGED_SERVER_USER_KEY, appConfig.getStringValue("serveruser"));
            appConfig.setValue(DEVICE_SESSION_LOGIN_LAST_TS_KEY, System.currentTimeMillis());
        }
    }

    // **** IS LOGGED **** //
    public boolean isSessionLogged(){
        // Only reads the flag. It does not check the timeout or remember-me.
        boolean result = getSessionLoggedIn();
        Logger.d(TAG, "isSessionLogged: " + result);
        return result;
    }
    /**
     * True only for a non-empty value without the "notlogged-" prefix. It gives the same result as
     * isLastLoggedUser().
     */
    public boolean isLogged(){
        String lastLoggedUser = getLastLoggedServerUser();
        return !lastLoggedUser.startsWith(NOT_LOGGED_USER_PREFIX) && !lastLoggedUser.isEmpty();
    }
    /**
     * True only when the stored value is exactly empty. The placeholder written by
     * resetLastLoggedUser() is not empty, so after logout() this returns false.
     */
    public boolean isGuest(){
        return getLastLoggedServerUser().equals("");
    }
    /**
     * Checks "serveruser" itself, which logout(context, false) keeps even though isLogged() turns
     * false.
     */
    public boolean isUserDefined(){
        AppConfig appConfig = AppConfig.getInstance();
        String serverUser = appConfig.getStringValue("serveruser");
        return !serverUser.isEmpty();
    }
    // **** **** **** **** **** **** **** ****

    public void logout(Context context){
        // The one-argument form always clears the server user as well.
        logout(context,true);
    }

    /**
     * Clears the session, remember-me, external params, profile, activation and HTTP session, and
     * zeroes the login timestamp. The stored login method is left alone, so the provider checks
     * below still see the method used at login.
     */
    public void logout(Context context, boolean resetUser){
        setSessionLoggedIn(false);
        setRememberMe(false);
        resetExternalLoginParams();
        resetUserParams(resetUser);
        resetActivation();
        MdcHttpSessionCache.clearSession();

        // Reset last login timestamp
        AppConfig.getInstance().setValue(DEVICE_SESSION_LOGIN_LAST_TS_KEY, 0);

        // Each check re-reads the stored method. Only the four listed providers get a sign-out
        // call; the other methods need only the local resets above.
        if (getLoginMethod() == LoginMethod.B2C_FACEBOOK){
            LoginManager.getInstance().logOut();
        } else if (getLoginMethod() == LoginMethod.B2C_GOOGLE){
            // A client built with the default sign-in options is enough to call signOut().
            GoogleSignInOptions mGso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
            GoogleSignIn.getClient(App.getInstance(), mGso).signOut();
        } else if (getLoginMethod() == LoginMethod.B2C_MICROSOFT) {
            MsalAuthManager.revokeToken(App.getInstance());
        } else if (getLoginMethod() == LoginMethod.B2C_AUTH0) {
            // Auth0's logout needs the caller's Context, which is why logout() takes one.
            Auth0Manager auth0 = new Auth0Manager(context);
            auth0.logout();
        }

    }

    // **** **** **** **** **** **** **** ****

    public String getLastLoggedServerUser(){
        // Returns the raw stored value: a real user, an empty string, or a "notlogged-"
        // placeholder.
        AppConfig appConfig = AppConfig.getInstance();
        String result = appConfig.getStringValue(LAST_LOGGED_SERVER_USER_KEY);
        Logger.d(TAG, "getLastLoggedServerUser: " + result);
        return result;
    }

    public void resetLastLoggedUser(){
        AppConfig appConfig = AppConfig.getInstance();
        // Adds the current millis after the prefix, so the value is non-empty yet never counts as
        // a real user.
        appConfig.setValue(LAST_LOGGED_SERVER_USER_KEY, NOT_LOGGED_USER_PREFIX + System.currentTimeMillis());
    }
    /**
     * False both for an empty value and for the placeholder; used by
     * checkActivationOrLoginRequired().
     */
    public boolean isLastLoggedUser(){
        String lastLoggedUser = getLastLoggedServerUser();
        return !lastLoggedUser.equals("") && !lastLoggedUser.startsWith(NOT_LOGGED_USER_PREFIX);
    }

    /**
     * Read from "guirememberlastuseratlogin", which nothing here writes.
     */
    public boolean isRememberUserAtLogin(){
        return AppConfig.getInstance().getBooleanValue("guirememberlastuseratlogin");
    }

    // **** **** **** **** **** **** **** ****
    public void setLoginSessionTimeout(long sessionTimeoutSecs){
        AppConfig appConfig = AppConfig.getInstance();
        // Stored in millis; for example, 1800 seconds becomes 1800000. Zero or a negative value
        // turns the timeout check off.
        appConfig.setValue(DEVICE_SESSION_LOGIN_TIMEOUT_KEY, sessionTimeoutSecs * 1000);
    }

    /**
     * False when no positive timeout is set or no login time is stored. logout() zeroes that time,
     * so this stays false until the next login().
     */
    public boolean isSessionTimeout(){
        boolean sessionTimeout = false;
        AppConfig appConfig = AppConfig.getInstance();
        long sessionTimeoutMillis = appConfig.getLongValue(DEVICE_SESSION_LOGIN_TIMEOUT_KEY);
        if (sessionTimeoutMillis > 0){
            long lastLoginTs = appConfig.getLongValue(DEVICE_SESSION_LOGIN_LAST_TS_KEY);
            if ( lastLoginTs > 0){
                long now = System.currentTimeMillis();
                // The >= test means the session expires at exactly the limit. For example, a login
                // at 1000 with a timeout of 500 is expired at 1500.
                if ( ((now - lastLoginTs) >= sessionTimeoutMillis) ){
                    sessionTimeout = true;
                }
            }
        }
        return sessionTimeout;
    }

    /**
     * Cleared by every logout(). It matters only while the session flag is false.
     */
    public void setRememberMe(boolean rememberMe){
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue(DEVICE_SESSION_REMEMBER_ME_KEY, rememberMe);
    }

    public boolean isRememberMe(){
        AppConfig appConfig = AppConfig.getInstance();
        return appConfig.getBooleanValue(DEVICE_SESSION_REMEMBER_ME_KEY);
    }

    // **** **** **** **** **** **** **** ****

    private void resetActivation(){
        // Marks the device as not activated, with type NONE and an empty code; logout() calls
        // this.
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue(DEVICE_ACTIVATED_KEY, false);
        appConfig.setValue(DEVICE_ACTIVATED_TYPE_KEY, ACTIVATION_TYPE_NONE);
        appConfig.setValue(DEVICE_ACTIVATED_ACTIVATION_CODE_KEY, "");
    }

    /**
     * The activated flag is set to true even for ActivationType.NONE, which is stored as type 0
     * with the given code.
     */
    public void setActivated(ActivationType activationType, String activationCode){
        int value;
        switch (activationType){
            case TOKEN:
                value = ACTIVATION_TYPE_TOKEN;
                break;
            case SIGNUP:
                value = ACTIVATION_TYPE_SIGNUP;
                break;
            default:
                value = ACTIVATION_TYPE_NONE;
                break;
        }
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setValue(DEVICE_ACTIVATED_KEY, true);
        appConfig.setValue(DEVICE_ACTIVATED_TYPE_KEY, value);
        appConfig.setValue(DEVICE_ACTIVATED_ACTIVATION_CODE_KEY, activationCode);
    }

    /**
     * Returns the stored activation code for any type; it is empty after resetActivation().
     */
    public String getActivationToken(){
        AppConfig appConfig = AppConfig.getInstance();
        return appConfig.getStringValue(DEVICE_ACTIVATED_ACTIVATION_CODE_KEY);
    }

    /**
     * Stored ints outside the three codes are read as NONE.
     */
    public ActivationType getActivationType(){
        ActivationType activationType = ActivationType.NONE;
        AppConfig appConfig = AppConfig.getInstance();
        switch (appConfig.getIntValue(DEVICE_ACTIVATED_TYPE_KEY)){
            case ACTIVATION_TYPE_TOKEN:
                activationType = ActivationType.TOKEN;
                break;
            case ACTIVATION_TYPE_SIGNUP:
                activationType = ActivationType.SIGNUP;
                break;
            case ACTIVATION_TYPE_NONE:
                activationType = ActivationType.NONE;
                break;
            default:
                break;
        }
        return activationType;
    }

    // **** **** **** **** **** **** **** ****

    public void setExternalLoginParams(String externalUser, String externalPwd, int externalSessionTImeout){
        // Saved as given, without trimming; the timeout is not converted to millis here.
        this.mExternalUser = externalUser;
        this.mExternalPwd = externalPwd;
        this.mExternalSessionTimeout = externalSessionTImeout;
    }
    /**
     * Restores the same empty values the fields start with.
     */
    public void resetExternalLoginParams(){
        this.mExternalUser = "";
        this.mExternalPwd = "";
        this.mExternalSessionTimeout = 0;
    }
    /**
     * Looks only at the user; an empty password still counts as having params.
     */
    public boolean hasExternalLoginParams(){
        return mExternalUser != null && mExternalUser.length() > 0;
    }
    public String getExternalUser(){
        return mExternalUser;
    }
    public String getExternalPwd() {
        return mExternalPwd;
    }
    /**
     * Returns the raw int given to setExternalLoginParams(), or 0 after a reset.
     */
    public int getExternalSessionTimeout() {
        return mExternalSessionTimeout;
    }

}
