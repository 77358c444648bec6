/*
 * Exposes session state to React Native JavaScript as SessionModule: user and social profile data,
 * login tokens, groups and permissions, plus logout and about actions. Most values come from the
 * AppLogin singleton and the session held in MdcHttpSessionCache, and getTokens also reads the
 * Auth0 and MSAL token stores. Actions that act on the FrmMdcApp screen are posted to the UI
 * thread, while data getters answer through a Promise. Every getter except getTokens resolves null
 * on failure instead of rejecting, so JavaScript callers must handle a null result.
 */
package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.modules.excepion.ModuleException;
import com.belsaro.mdc.android.modules.excepion.SessionModuleErrors;
import com.belsaro.mdc.android.modules.util.NativeMapUtils;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpSession;
import com.belsaro.mdc.android.network.client.MdcHttpSessionCache;
import com.belsaro.mdc.android.support.auth0.Auth0Manager;
import com.belsaro.mdc.android.support.msal.MsalSession;
import com.belsaro.mdc.android.support.os.OSUiThread;
import com.belsaro.mdc.android.util.JSONUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionModuleMdcReact extends AModuleMdcReact {

    /**
     * JavaScript finds the module under this string, which getName returns.
     */
    public static final String NAME = "SessionModule";
    public static final String TAG = "SESSION_MODULE";

    public SessionModuleMdcReact(ReactApplicationContext reactContext, final FrmMdcApp frmMdcApp, String moduleName) {
        super(reactContext, frmMdcApp, moduleName);
    }

    @Override
    public Map<String, Object> getConstants() {
        // IS_GUEST is read from AppLogin when React Native asks for the module constants, so it
        // reflects guest state at that moment and not later changes.
        Map<String, Object> constants = new HashMap<>();
        constants.put("IS_GUEST", AppLogin.getInstance().isGuest());
        return constants;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void logout() {
        Logger.d(SessionModuleMdcReact.TAG, "logout()");
        // React methods are not called on the UI thread, so the logout is posted there, and the
        // JavaScript call returns before it runs.
        OSUiThread.run(() -> getFrmMdcApp().logout());
    }

    @ReactMethod
    public void silentLogout() {
        Logger.d(SessionModuleMdcReact.TAG, "silentLogout()");
        // Takes the same path as logout but passes true to FrmMdcApp.logout.
        OSUiThread.run(() -> getFrmMdcApp().logout(true) );
    }

    @ReactMethod
    public void about() {
        Logger.d(SessionModuleMdcReact.TAG, "about()");
        OSUiThread.run(() -> getFrmMdcApp().about());
    }

    @ReactMethod
    public void getUserInfo(final Promise promise) {
        // The local variable has the same name as the class, so the initializer needs the fully
        // qualified name; after this line AppLogin.getUserInfo() calls the instance. These two
        // calls sit outside the try, so only failures after them become a null result.
        AppLogin AppLogin = com.belsaro.mdc.android.app.AppLogin.getInstance();
        AppLogin.UserInfo userInfo = AppLogin.getUserInfo();
        try {
            MdcHttpSession session = MdcHttpSessionCache.getSession();
            // Prefers the session username when it is not blank after trimming; for a session
            // username of "  " the trimmed value is empty, so the server user from the user params
            // is sent instead.
            String username = !StringUtils.trim(session.getUsername()).isEmpty() ? session.getUsername() : AppLogin.getUserParams().getServerUser();
            WritableMap map = new WritableNativeMap();
            map.putString("name", userInfo.getName());
            map.putString("surname", userInfo.getSurname());
            map.putString("email", userInfo.getEmail());
            map.putString("deviceId", userInfo.getDeviceId());
            map.putString("username", username);
            // The uid always comes from the cached session, even when the username came from the
            // user params.
            map.putString("uid", session.getUid());
            promise.resolve(map);
        }
        catch (Exception entryPointException) {
            // Any failure, such as a missing session, is logged and answered with null rather than
            // a rejection.
            Logger.e(SessionModuleMdcReact.TAG, entryPointException, "getUserInfo()");
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void getSocialInfo(final Promise promise) {
        AppLogin AppLogin = com.belsaro.mdc.android.app.AppLogin.getInstance();
        AppLogin.UserInfo userInfo = AppLogin.getUserInfo();
        try {
            // Auth provider
            String authProvider = "";
            // Only the four B2C login methods are mapped; any other login method leaves
            // authProvider as the empty string.
            switch(AppLogin.getLoginMethod()) {
                case B2C_FACEBOOK:  authProvider = "FACEBOOK";  break;
                case B2C_GOOGLE:    authProvider = "GOOGLE";    break;
                case B2C_MICROSOFT: authProvider = "MICROSOFT"; break;
                case B2C_AUTH0:     authProvider = "AUTH0";     break;
            }
            // Create map
            WritableMap map = new WritableNativeMap();
            map.putString("socialName", userInfo.getSocialName());
            map.putString("socialEmail", userInfo.getSocialEmail());
            map.putString("authProvider", authProvider);
            promise.resolve(map);
        }
        catch (Exception entryPointException) {
            Logger.e(SessionModuleMdcReact.TAG, entryPointException, "getSocialInfo()");
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void getTokens(final Promise promise) {
        final MdcHttpSession session = MdcHttpSessionCache.getSession();
        // Check if access token is expired
        final long nowWithExtraSecondsUtc = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        // Fresh-token path: the result is built and resolved on the calling thread without network
        // access.
        if (session.getExpireTimeUtc()>=nowWithExtraSecondsUtc) {
            Logger.d(SessionModuleMdcReact.TAG, "getTokens() return a not expired token");
            try {
                JSONObject AUTH0 = new JSONObject();
                // The result holds the session accessToken and idToken, the MSAL token as
                // microsoftAccessToken, and a nested AUTH0 object with its own idToken and
                // accessToken, built as JSON and then converted to a bridge map.
                AUTH0.put("idToken", Auth0Manager.getIdToken(getContext()));
                AUTH0.put("accessToken", Auth0Manager.getAccessToken(getContext()));
                JSONObject result = new JSONObject();
                result.put("accessToken", session.getAccessToken());
                result.put("idToken", session.getIdToken());
                result.put("microsoftAccessToken", MsalSession.getToken(getContext()));
                result.put("AUTH0", AUTH0);
                promise.resolve(NativeMapUtils.convertJsonToMap(result));
            }
            catch (Exception getIdTokenException) {
                // A failure while reading any token store rejects with the generic session error
                // carrying the exception message.
                ModuleException moduleException = SessionModuleErrors.genericException(getIdTokenException.getMessage());
                promise.reject(moduleException.getCode(), moduleException.getMessage());
            }
        }
        else {
            Logger.d(SessionModuleMdcReact.TAG, "getTokens() return a refreshed expired token");
            final String serverBaseUrl = AppLogin.getInstance().getConnectionParams().getServerUrl();
            final MdcHttpClient mdcHttpClient = MdcHttpClient.getInstance();
            // refreshToken talks to the server, so it runs on a new thread to keep the calling
            // thread free; the Promise is settled from that thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (mdcHttpClient.refreshToken(serverBaseUrl)) {
                            // Re-read from the cache so the result carries the tokens in the cache
                            // after the refresh, not the session captured before it.
                            MdcHttpSession newSession = MdcHttpSessionCache.getSession();
                            JSONObject AUTH0 = new JSONObject();
                            AUTH0.put("idToken", Auth0Manager.getIdToken(getContext()));
                            AUTH0.put("accessToken", Auth0Manager.getAccessToken(getContext()));
                            JSONObject result = new JSONObject();
                            result.put("accessToken", newSession.getAccessToken());
                            result.put("idToken", newSession.getIdToken());
                            result.put("microsoftAccessToken", MsalSession.getToken(getContext()));
                            result.put("AUTH0", AUTH0);
                            promise.resolve(NativeMapUtils.convertJsonToMap(result));
                        }
                        else {
                            // A refresh that reports false rejects with the refresh error without
                            // a message, while a thrown exception below passes its message along.
                            ModuleException moduleException = SessionModuleErrors.refreshTokenException();
                            promise.reject(moduleException.getCode(), moduleException.getMessage());
                        }
                    }
                    catch (Exception refreshTokenException) {
                        ModuleException moduleException = SessionModuleErrors.refreshTokenException(refreshTokenException.getMessage());
                        promise.reject(moduleException.getCode(), moduleException.getMessage());
                    }
                }
            }.start();
        }
    }

    @ReactMethod
    public void getGroups(final Promise promise) {
        try {
            // Groups are serialised to a JSON string, parsed back as a JSONArray and converted
            // into a bridge array; any failure resolves null.
            String jsonArray = JSONUtil.toJson(com.belsaro.mdc.android.app.AppLogin.getInstance().getUserParams().getGroups());
            promise.resolve(NativeMapUtils.convertJsonToArray(new JSONArray(jsonArray)));
        }
        catch (Exception entryPointException) {
            Logger.e(SessionModuleMdcReact.TAG, entryPointException, "getGroups()");
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void getPermissions(final Promise promise) {
        try {
            String jsonArray = JSONUtil.toJson(com.belsaro.mdc.android.app.AppLogin.getInstance().getUserParams().getPermissions());
            // Permissions are serialised the same way but parsed as a JSONObject and converted
            // into a bridge map.
            promise.resolve(NativeMapUtils.convertJsonToMap(new JSONObject(jsonArray)));
        }
        catch (Exception entryPointException) {
            Logger.e(SessionModuleMdcReact.TAG, entryPointException, "getPermissions()");
            promise.resolve(null);
        }
    }
}
