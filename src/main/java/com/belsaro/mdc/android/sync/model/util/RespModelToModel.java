/*
 * Converts server response objects into the app's sync model objects through static methods only.
 * Two response families are handled, the Resp types and the GOAL types, and the extra-data and
 * session helpers are overloaded once per family. The two getLogin overloads each build a Signin
 * from a profile, extra data and a session, any of which may be null. Any exception thrown while
 * converting those parts is caught and discarded. Permissions reach the UserProfile from the login
 * response or the GOAL session, while a profile built for a user status gets an empty permission
 * map.
 */
package com.belsaro.mdc.android.sync.model.util;

import com.belsaro.mdc.android.sync.model.LoginSession;
import com.belsaro.mdc.android.sync.model.RedirectActivation;
import com.belsaro.mdc.android.sync.model.RedirectLogin;
import com.belsaro.mdc.android.sync.model.RedirectSignup;
import com.belsaro.mdc.android.sync.model.Signin;
import com.belsaro.mdc.android.sync.model.SigninConfig;
import com.belsaro.mdc.android.sync.model.SigninExtraData;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;
import com.belsaro.mdc.android.sync.model.UserProfile;
import com.belsaro.mdc.android.sync.model.UserStatus;
import com.belsaro.mdc.android.sync.model.response.GOALRespLogin;
import com.belsaro.mdc.android.sync.model.response.GOALRespLoginExtraData;
import com.belsaro.mdc.android.sync.model.response.GOALRespLoginSession;
import com.belsaro.mdc.android.sync.model.response.GOALRespSigninConfig;
import com.belsaro.mdc.android.sync.model.response.RespLogin;
import com.belsaro.mdc.android.sync.model.response.RespLoginExtraData;
import com.belsaro.mdc.android.sync.model.response.RespLoginSession;
import com.belsaro.mdc.android.sync.model.response.RespRedirectActivation;
import com.belsaro.mdc.android.sync.model.response.RespRedirectLogin;
import com.belsaro.mdc.android.sync.model.response.RespRedirectSignup;
import com.belsaro.mdc.android.sync.model.response.RespSignup;
import com.belsaro.mdc.android.sync.model.response.RespUserProfile;
import com.belsaro.mdc.android.sync.model.response.RespUserStatus;

import java.util.EnumSet;
import java.util.HashMap;

public class RespModelToModel {
    /**
     * Private constructor, so the class cannot be instantiated from outside.
     */
    private RespModelToModel() {}

    /**
     * Copies the five activation fields one-to-one into a RedirectActivation, with no checks or
     * defaults.
     */
    public static RedirectActivation getRedirectActivationToken(final RespRedirectActivation respRedirectActivation) {
        return new RedirectActivation(
                respRedirectActivation.getSyncUrl(),
                respRedirectActivation.getSyncArea(),
                respRedirectActivation.getAuthProvider(),
                respRedirectActivation.getAuthIdToken(),
                respRedirectActivation.getAppToken());
    }


    public static RedirectLogin getRedirectLogin(final RespRedirectLogin respRedirectLogin) {
        return new RedirectLogin(
                respRedirectLogin.getSyncUrl(),
                respRedirectLogin.getSyncArea(),
                respRedirectLogin.getAppToken());
    }


    /**
     * Only the sync URL and area are carried over. Unlike the login and activation redirects, no
     * app token is copied.
     */
    public static RedirectSignup getRedirectSignup(final RespRedirectSignup respRedirectSignup) {
        return new RedirectSignup(
                respRedirectSignup.getSyncUrl(),
                respRedirectSignup.getSyncArea());
    }


    /**
     * Each of the three parts is converted only when the response carries it, so a missing part
     * becomes null rather than an empty object.
     */
    public static Signin getLogin(final RespLogin respLogin) {
        UserProfile userProfile = null;
        SigninExtraData loginExtraData = null;
        LoginSession loginSession = null;

        // The steps run in the order profile, extra data, session. If one throws, the exception is
        // swallowed, parts already converted are kept, later parts stay null, and a Signin is
        // still returned.
        try {
            // The login's own permission map is what ends up in UserProfile.Permissions, not
            // anything read from the profile response.
            userProfile = (respLogin.getUserProfile() != null ? getUserProfile(respLogin.getPermissions(), respLogin.getUserProfile()) : null);
            loginExtraData = (respLogin.getLoginExtraData() != null ? getLoginExtraData(respLogin.getLoginExtraData()) : null);
            loginSession = (respLogin.getRespLoginSession() != null ? RespModelToModel.getLoginSession(respLogin.getRespLoginSession()) : null);
        } catch (Exception e) {
        }

        return new Signin(userProfile, loginExtraData, loginSession);
    }

    /**
     * The sync URL given by the caller is stored in the LoginSession. The GOAL session supplies
     * the username, groups, permissions, environment name and access token.
     */
    public static Signin getLogin(final String syncUrl, final GOALRespLogin goalRespLogin) {
        LoginSession loginSession = null;
        UserProfile userProfile = null;
        SigninExtraData loginExtraData = null;

        // The defaults are an empty username, no groups and an empty permission map. Without a
        // session, the UserProfile is still built from these defaults and only loginSession stays
        // null.
        try {
            String username = "";
            String[] groups = new String[0];
            HashMap<String, String[]> permissions = new HashMap<>();
            if (goalRespLogin.getSession() != null) {
                username = goalRespLogin.getSession().getUsername();
                loginSession = getLoginSession(syncUrl, goalRespLogin.getSession());
                groups = goalRespLogin.getSession().getGroups();
                permissions = goalRespLogin.getSession().getPermissions();
            }
            userProfile = new UserProfile(username, groups, new UserProfile.Permissions(permissions));
            loginExtraData = (goalRespLogin.getLoginExtraData() != null ? getLoginExtraData(goalRespLogin.getLoginExtraData()) : null);
        } catch (Exception e) {
        }

        return new Signin(userProfile, loginExtraData, loginSession);
    }

    /**
     * Maps the response's activation methods onto the model enum one value at a time, checking
     * only SMS, EMAIL and SERVER. For example, {EMAIL, SERVER} gives {EMAIL, SERVER} and an empty
     * set gives an empty EnumSet. getActivationMethods() is read without a null check, so it must
     * return a set.
     */
    public static SigninConfig getSigninConfig(final GOALRespSigninConfig goalRespSigninConfig) {

        // Convert supported activation methods
        EnumSet<SigninConfig.ContactMethodType> activationMethods = EnumSet.noneOf(SigninConfig.ContactMethodType.class);
        if (goalRespSigninConfig.getActivationMethods().contains(GOALRespSigninConfig.ContactMethodType.SMS)) {
            activationMethods.add(SigninConfig.ContactMethodType.SMS);
        }
        if (goalRespSigninConfig.getActivationMethods().contains(GOALRespSigninConfig.ContactMethodType.EMAIL)) {
            activationMethods.add(SigninConfig.ContactMethodType.EMAIL);
        }
        if (goalRespSigninConfig.getActivationMethods().contains(GOALRespSigninConfig.ContactMethodType.SERVER)) {
            activationMethods.add(SigninConfig.ContactMethodType.SERVER);
        }

        // Create Signin Config
        SigninConfig result = new SigninConfig(goalRespSigninConfig.getPublicKeyType(),
                goalRespSigninConfig.getPublicKey(),
                goalRespSigninConfig.isSignUpEnabled(),
                goalRespSigninConfig.isResetPasswordEnabled(),
                goalRespSigninConfig.isRequireVerification(),
                activationMethods);

        return result;
    }

    /**
     * The extra data already has the model type, so it is passed on as the same object rather than
     * converted.
     */
    public static Signup getSignup(final RespSignup respSignup) {
        SignupExtraData signupExtraData = respSignup.getSignupExtraData();
        boolean verificationCodeSent = respSignup.isVerificationCodeSent();
        return new Signup(signupExtraData, verificationCodeSent);
    }

    /**
     * A user status supplies no permissions here, so the profile gets an empty map. A missing
     * profile gives a null userProfile, while the password expiry fields are still copied.
     */
    public static UserStatus getUserStatus(final RespUserStatus respUserStatus) {
        UserProfile userProfile = respUserStatus.getUserProfile() != null ? getUserProfile(new HashMap<>(), respUserStatus.getUserProfile()) : null;
        return new UserStatus(userProfile, respUserStatus.getPasswordExpirationUtc(), respUserStatus.getPasswordExpired());
    }


    // -----------------------------------------------------------------------------------------------------------
    // PRIVATE UTILITIES
    // -----------------------------------------------------------------------------------------------------------

    private static UserProfile getUserProfile(final HashMap<String, String[]> permissions, final RespUserProfile respUserProfile) {
        // Permissions come from the caller and are wrapped in a new UserProfile.Permissions. Every
        // other field is copied from the profile response as is.
        return new UserProfile(
                respUserProfile.getUserName(),
                respUserProfile.getDescrizione(),
                respUserProfile.getB64profilePhoto(),
                respUserProfile.getDisplayUsername(),
                respUserProfile.getVerifiedEmail(),
                respUserProfile.getGroups(),
                new UserProfile.Permissions(permissions));
    }

    /**
     * The nested session expiration is optional and stays null when absent. The other five fields
     * are copied whether or not they are null.
     */
    private static SigninExtraData getLoginExtraData(final RespLoginExtraData respLoginExtraData) {
        SigninExtraData.SessionExpiration sessionExpiration = null;
        RespLoginExtraData.SessionExpiration respSessionExpiration = respLoginExtraData.getSessionExpiration();
        if (respSessionExpiration != null) {
            sessionExpiration = new SigninExtraData.SessionExpiration(
                    respSessionExpiration.getCommand(),
                    respSessionExpiration.getDate(),
                    respSessionExpiration.getIntervalSec());
        }

        return new SigninExtraData(
                respLoginExtraData.getInfoMessage(),
                respLoginExtraData.getExtraButtonTitle(),
                respLoginExtraData.getExtraButtonUrl(),
                respLoginExtraData.getAutoOpenUrl(),
                respLoginExtraData.getAutoOpenUrlTitle(),
                sessionExpiration);
    }

    /**
     * Same field-for-field mapping as the RespLoginExtraData overload, for the GOAL response type.
     * Keep the two in step when SigninExtraData changes.
     */
    private static SigninExtraData getLoginExtraData(final GOALRespLoginExtraData goalRespLoginExtraData) {
        SigninExtraData.SessionExpiration sessionExpiration = null;
        GOALRespLoginExtraData.SessionExpiration respSessionExpiration = goalRespLoginExtraData.getSessionExpiration();
        if (respSessionExpiration != null) {
            sessionExpiration = new SigninExtraData.SessionExpiration(
                    respSessionExpiration.getCommand(),
                    respSessionExpiration.getDate(),
                    respSessionExpiration.getIntervalSec());
        }

        return new SigninExtraData(
                goalRespLoginExtraData.getInfoMessage(),
                goalRespLoginExtraData.getExtraButtonTitle(),
                goalRespLoginExtraData.getExtraButtonUrl(),
                goalRespLoginExtraData.getAutoOpenUrl(),
                goalRespLoginExtraData.getAutoOpenUrlTitle(),
                sessionExpiration);
    }

    /**
     * Groups and permissions are not read from this response. An empty array and an empty map are
     * stored instead of null.
     */
    private static LoginSession getLoginSession(final RespLoginSession respLoginSession) {
        return new LoginSession(respLoginSession.getSyncUrl(),
                respLoginSession.getSyncArea(),
                respLoginSession.getAppToken(),
                new String[]{},
                new HashMap<>());
    }

    /**
     * The environment name fills the position the other overload gives to the sync area, and the
     * access token fills the app-token position. Groups and permissions are passed through from
     * the session.
     */
    private static LoginSession getLoginSession(final String syncUrl, final GOALRespLoginSession goalRespLoginSession) {
        return new LoginSession(syncUrl,
                goalRespLoginSession.getEnvName(),
                goalRespLoginSession.getAccessToken(),
                goalRespLoginSession.getGroups(),
                goalRespLoginSession.getPermissions());
    }
}
