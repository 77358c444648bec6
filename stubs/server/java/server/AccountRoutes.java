/*
 * Stand-in for the MDC server: the account endpoints. It serves the redirect service (/redirect/login), the
 * sync server's sign-in (/syncserver/login; /syncserver/login/oauth, with an identity provider's token),
 * token refresh (/syncserver/session/refresh), logout (/syncserver/session/logout), sign-in configuration
 * (GET on the server URL itself), user status, profile update, password change and password
 * reset with a one-time code, from the users of users.json and the state kept in the store folder.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import server.Router.ApiError;
import server.Router.Auth;
import server.Router.Call;

import static server.Store.arr;
import static server.Store.bool;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.str;

final class AccountRoutes {

    /** Wrong reset codes tried per user since the last code was sent; the code is dropped after MAX_CODE_ATTEMPTS. */
    private static final int MAX_CODE_ATTEMPTS = 5;

    private final Store store;
    private final Map<String, Integer> codeAttempts = new ConcurrentHashMap<>();

    private AccountRoutes(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        AccountRoutes a = new AccountRoutes(store);
        router.global("POST", "/redirect/login", Auth.APIKEY, a::redirectLogin);
        router.instance("POST", "/syncserver/login", Auth.APIKEY_AND_MDC, a::login);
        router.instance("POST", "/syncserver/login/oauth", Auth.APIKEY_AND_MDC, a::loginOauth);
        router.instance("POST", "/syncserver/session/refresh", Auth.APIKEY_AND_MDC, a::refresh);
        router.instance("POST", "/syncserver/session/logout", Auth.BEARER_AND_MDC, a::logout);
        router.instance("GET", "", Auth.APIKEY, a::signinConfig);
        router.instance("GET", "/syncserver/user/status", Auth.BEARER_AND_MDC, a::userStatus);
        router.instance("POST", "/syncserver/user/profile/update", Auth.BEARER_AND_MDC, a::updateProfile);
        router.instance("POST", "/syncserver/user/password/change", Auth.APIKEY_AND_MDC, a::changePassword);
        router.instance("GET", "/auth/v0/user/password/reset/methods", Auth.APIKEY_AND_MDC, a::resetMethods);
        router.instance("POST", "/auth/v0/user/password/send-reset", Auth.APIKEY_AND_MDC, a::sendReset);
        router.instance("POST", "/auth/v0/user/password/reset", Auth.APIKEY_AND_MDC, a::reset);
    }

    // ------------------------------------------------------------------------------------------------

    /** {authProvider, appToken, company, application, tenant, username, extraData} -> {syncUrl, syncArea, appToken}. */
    private void redirectLogin(Call c) throws Exception {
        JsonObject req = c.json();
        JsonObject redirect = store.config("redirect");
        String provider = str(req, "authProvider");
        String username = str(req, "username");
        c.note = "redirect user=" + username + " tenant=" + str(req, "tenant");
        JsonArray providers = redirect.has("providers") ? arr(redirect, "providers") : new JsonArray();
        if (!redirect.has("providers")) providers.add("");
        if (!Store.contains(providers, provider)) {
            throw new ApiError(400, "REDIRECT_PROVIDER_NOT_SUPPORTED", "Sign-in provider not supported: " + provider, fallbackServer());
        }
        Store.User user = store.findUser(username);
        JsonObject server = user == null ? null : store.serverForArea(user.area());
        if (user == null || server == null || !Store.contains(arr(redirect, "areas"), user.area())) {
            throw new ApiError(404, "REDIRECT_USER_NOT_FOUND", "No server is registered for " + username, fallbackServer());
        }
        JsonObject out = new JsonObject();
        out.addProperty("syncUrl", str(server, "url"));
        out.addProperty("syncArea", user.area());
        out.addProperty("appToken", store.appTokenFor(user.name(), str(req, "appToken")));
        c.sendJson(200, out);
    }

    /** The default server the app falls back to when the redirect has none: data {syncUrl, area}. */
    private JsonObject fallbackServer() {
        JsonObject server = store.serverByPath(str(store.config("redirect"), "defaultServer"));
        JsonObject data = new JsonObject();
        data.addProperty("syncUrl", server == null ? "" : str(server, "url"));
        data.addProperty("area", server == null ? "" : str(server, "area"));
        return data;
    }

    // ------------------------------------------------------------------------------------------------

    /** {username, password, pin, lastLoggedUser, lastUpdated, extraData} -> {userProfile, loginExtraData, session, permissions}. */
    private void login(Call c) throws Exception {
        JsonObject req = c.json();
        String username = str(req, "username");
        c.note = "login user=" + username + " lastLoggedUser=" + str(req, "lastLoggedUser");
        Store.User user = store.findUser(username);
        Store.PasswordMatch match = user == null ? Store.PasswordMatch.NONE : store.checkPassword(user, str(req, "password"));
        // A user signs in on the servers of its own area only.
        if (match == Store.PasswordMatch.NONE || !user.area().equals(str(c.server, "area"))) {
            throw loginError(401, "LOGIN_FAILED", "Wrong user name or password");
        }
        if (user.deleted()) {
            throw loginError(403, "USER_DELETED", "The user has been deleted");
        }
        if (user.notVerified()) {
            throw loginError(403, "USER_NOT_VERIFIED", "The user's e-mail address is not verified yet");
        }
        if (match == Store.PasswordMatch.TEMPORARY || user.passwordExpired(store.config("passwordPolicy"))) {
            throw loginError(403, "PASSWORD_EXPIRED", "The password has expired and must be changed");
        }
        signedIn(c, user);
    }

    /** The answer to a sign-in: {userProfile, loginExtraData, session, permissions}. */
    private void signedIn(Call c, Store.User user) throws Exception {
        JsonObject session = store.newSession(user, c.server, c.deviceId(), c.lang(), store.appTokenOf(user.name()));
        user.state.addProperty("lastLoginUtc", System.currentTimeMillis());
        user.state.addProperty("lastDeviceId", c.deviceId());
        store.saveUser(user);

        JsonObject out = new JsonObject();
        out.add("userProfile", profileJson(user));
        JsonObject extra = obj(user.data, "loginExtraData");
        out.add("loginExtraData", extra.size() > 0 ? extra : store.config("loginExtraData"));
        out.add("session", sessionJson(session, user));
        JsonObject permissions = new JsonObject();
        permissions.add("moduleRoles", user.permissions());
        out.add("permissions", permissions);
        c.sendJson(200, out);
    }

    // ------------------------------------------------------------------------------------------------

    /**
     * {authProvider, authIdToken, pin, lastLoggedUser, lastUpdated, extraData}: answered as the sign-in for the user whose
     * users.json "oauth" names that provider and token (the provider's own check of the token is not rebuilt).
     */
    private void loginOauth(Call c) throws Exception {
        JsonObject req = c.json();
        String provider = str(req, "authProvider");
        c.note = "login oauth provider=" + provider + " lastLoggedUser=" + str(req, "lastLoggedUser");
        Store.User user = store.userByOauth(provider, str(req, "authIdToken"));
        if (user == null || user.deleted() || !user.area().equals(str(c.server, "area"))) {
            throw loginError(401, "LOGIN_FAILED", "Sign-in with " + provider + " refused");
        }
        signedIn(c, user);
    }

    /** A sign-in error; data.loginExtraData comes from server.json "errorExtraData" for that status, if any. */
    private ApiError loginError(int code, String status, String message) {
        JsonObject extra = obj(store.config("errorExtraData"), status);
        JsonObject data = new JsonObject();
        if (extra.size() > 0) data.add("loginExtraData", extra);
        return new ApiError(code, status, message, data);
    }

    // ------------------------------------------------------------------------------------------------ logout

    /** {refreshToken} -> {session}: the old tokens stop working, new ones are issued. */
    private void refresh(Call c) throws Exception {
        JsonObject old = store.sessionByRefreshToken(str(c.json(), "refreshToken"));
        if (old == null || num(old, "revokedUtc") > 0) {
            throw new ApiError(401, "INVALID_AUTH", "Refresh token unknown or already used");
        }
        if (num(old, "refreshExpiresUtc") <= System.currentTimeMillis()) {
            throw new ApiError(401, "SESSION_EXPIRED", "Refresh token expired, sign in again");
        }
        Store.User user = store.userByName(str(old, "user"));
        if (user == null || user.deleted()) {
            throw new ApiError(403, "USER_DELETED", "The user has been deleted");
        }
        JsonObject server = store.serverByPath(str(old, "serverPath"));
        if (server == null) server = c.server;
        store.revoke(old, "refreshed");
        JsonObject fresh = store.newSession(user, server, str(old, "deviceId"), str(old, "lang"), str(old, "appToken"));
        c.note = "refresh user=" + user.name();
        JsonObject out = new JsonObject();
        out.add("session", sessionJson(fresh, user));
        c.sendJson(200, out);
    }

    private void logout(Call c) throws Exception {
        store.revoke(c.session, "logout");
        c.note = "logout";
        c.sendJson(200, new JsonObject());
    }

    // ------------------------------------------------------------------------------------------------

    /** -> {publicKeyType, publicKey, signUpEnabled, resetPasswordEnabled, requireVerification, activationMethods}. */
    private void signinConfig(Call c) throws Exception {
        JsonObject cfg = store.config("signinConfig");
        JsonObject out = new JsonObject();
        out.addProperty("publicKeyType", str(cfg, "publicKeyType").isEmpty() ? "RSA" : str(cfg, "publicKeyType"));
        out.addProperty("publicKey", store.signinPublicKey());
        out.addProperty("signUpEnabled", bool(cfg, "signUpEnabled"));
        out.addProperty("resetPasswordEnabled", bool(cfg, "resetPasswordEnabled"));
        out.addProperty("requireVerification", bool(cfg, "requireVerification"));
        out.add("activationMethods", arr(cfg, "activationMethods"));
        c.sendJson(200, out);
    }

    // ------------------------------------------------------------------------------------------------

    /** -> {userProfile, passwordExpirationUtc, passwordExpired}. */
    private void userStatus(Call c) throws Exception {
        JsonObject policy = store.config("passwordPolicy");
        JsonObject out = new JsonObject();
        out.add("userProfile", profileJson(c.user));
        out.addProperty("passwordExpirationUtc", c.user.passwordExpirationUtc(policy));
        out.addProperty("passwordExpired", c.user.passwordExpired(policy));
        c.sendJson(200, out);
    }

    /** {name, surname, b64profilePhoto, profileExtra}: kept in the user's state, answered with the new profile. */
    private void updateProfile(Call c) throws Exception {
        JsonObject req = c.json();
        Store.User user = c.user;
        JsonObject profile = obj(user.state, "profile");
        for (String[] map : new String[][]{{"name", "name"}, {"surname", "surname"}, {"b64profilePhoto", "photo"}}) {
            if (req.has(map[0]) && !req.get(map[0]).isJsonNull()) profile.addProperty(map[1], str(req, map[0]));
        }
        String extra = str(req, "profileExtra").trim();
        if (!extra.isEmpty()) {
            profile.addProperty("profileExtra", extra);
            try {
                JsonElement e = JsonParser.parseString(extra);
                if (e.isJsonObject()) {
                    for (String k : new String[]{"country", "district", "city", "address1", "address2", "zipCode", "email"}) {
                        if (e.getAsJsonObject().has(k)) profile.addProperty(k, str(e.getAsJsonObject(), k));
                    }
                }
            } catch (Exception notJson) {
                // free text: kept as profileExtra only
            }
        }
        user.state.add("profile", profile);
        store.saveUser(user);
        c.note = "profile of " + user.name();
        JsonObject out = new JsonObject();
        out.add("userProfile", profileJson(user));
        c.sendJson(200, out);
    }

    // ------------------------------------------------------------------------------------------------

    /** {username, oldPassword, newPassword}: INVALID_AUTH, PASSWORD_TOO_WEAK, USER_NOT_EXISTS. */
    private void changePassword(Call c) throws Exception {
        JsonObject req = c.json();
        Store.User user = store.findUser(str(req, "username"));
        c.note = "change password user=" + str(req, "username");
        if (user == null || user.deleted()) {
            throw new ApiError(404, "USER_NOT_EXISTS", "No such user");
        }
        if (store.checkPassword(user, str(req, "oldPassword")) == Store.PasswordMatch.NONE) {
            throw new ApiError(401, "INVALID_AUTH", "The current password is wrong");
        }
        String newPassword = str(req, "newPassword");
        String weak = store.passwordPolicyViolation(newPassword);
        if (weak == null && store.checkPassword(user, newPassword) != Store.PasswordMatch.NONE) {
            weak = "The new password must differ from the current one.";
        }
        if (weak != null) {
            throw new ApiError(400, "PASSWORD_TOO_WEAK", weak);
        }
        store.setPassword(user, newPassword);
        c.sendJson(200, new JsonObject());
    }

    // ------------------------------------------------------------------------------------------------

    /** ?username= -> [{label, type}] from the user's resetMethods (or its profile e-mail). */
    private void resetMethods(Call c) throws Exception {
        Store.User user = resetUser(c.query("username"));
        JsonArray out = new JsonArray();
        for (JsonObject m : contactMethods(user)) {
            JsonObject o = new JsonObject();
            o.addProperty("label", mask(str(m, "type"), str(m, "value")));
            o.addProperty("type", str(m, "type"));
            out.add(o);
        }
        c.note = "reset methods user=" + user.name();
        c.sendJson(200, out);
    }

    /** {username, methodType}: sends a new one-time code; kept in reset-codes/<user>.txt and outbox/. */
    private void sendReset(Call c) throws Exception {
        JsonObject req = c.json();
        Store.User user = resetUser(str(req, "username"));
        String type = str(req, "methodType");
        JsonObject method = null;
        for (JsonObject m : contactMethods(user)) {
            if (str(m, "type").equalsIgnoreCase(type)) method = m;
        }
        if (method == null) {
            throw new ApiError(400, "METHOD_NOT_AVAILABLE", "No " + type + " contact for this user");
        }
        JsonObject cfg = store.config("resetCode");
        String code = store.randomDigits((int) Math.max(4, num(cfg, "digits", 6)));
        Store.writeText(store.resetCodeFile(user.name()), code + "\n");
        codeAttempts.remove(user.name());
        long minutes = Math.max(1, num(cfg, "validMinutes", 15));
        store.outbox(str(method, "type"), str(method, "value"), "Password reset code",
                "Your password reset code for " + user.name() + " is " + code + ". It is valid for " + minutes + " minutes.");
        c.note = "reset code sent user=" + user.name() + " via " + type;
        c.sendJson(200, new JsonObject());
    }

    /** {username, code, newPassword: [UTF-8 bytes]}: INVALID_CODE, CODE_EXPIRED, PASSWORD_TOO_WEAK. */
    private void reset(Call c) throws Exception {
        JsonObject req = c.json();
        Store.User user = resetUser(str(req, "username"));
        File codeFile = store.resetCodeFile(user.name());
        c.note = "reset user=" + user.name();
        if (!codeFile.isFile()) {
            throw new ApiError(400, "INVALID_CODE", "No reset code was sent to this user");
        }
        long validMs = Math.max(1, num(store.config("resetCode"), "validMinutes", 15)) * 60_000L;
        if (codeFile.lastModified() + validMs < System.currentTimeMillis()) {
            codeFile.delete();
            throw new ApiError(400, "CODE_EXPIRED", "The reset code has expired, ask for a new one");
        }
        if (!Files.readString(codeFile.toPath()).trim().equals(str(req, "code").trim())) {
            if (codeAttempts.merge(user.name(), 1, Integer::sum) >= MAX_CODE_ATTEMPTS) {
                codeFile.delete();
                codeAttempts.remove(user.name());
                throw new ApiError(400, "INVALID_CODE", "Wrong reset code, too many attempts: ask for a new one");
            }
            throw new ApiError(400, "INVALID_CODE", "Wrong reset code");
        }
        String newPassword = decodePassword(req.get("newPassword"));
        String weak = store.passwordPolicyViolation(newPassword);
        if (weak != null) {
            throw new ApiError(400, "PASSWORD_TOO_WEAK", weak);
        }
        store.setPassword(user, newPassword);
        codeAttempts.remove(user.name());
        c.sendJson(200, new JsonObject());
    }

    private Store.User resetUser(String username) {
        if (!bool(store.config("signinConfig"), "resetPasswordEnabled")) {
            throw new ApiError(403, "RESET_PASSWORD_DISABLED", "Password reset is not enabled");
        }
        Store.User user = store.findUser(username);
        if (user == null || user.deleted()) {
            throw new ApiError(404, "USER_NOT_EXISTS", "No such user");
        }
        return user;
    }

    private static List<JsonObject> contactMethods(Store.User user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(user.data, "resetMethods")) {
            if (e.isJsonObject() && !str(e.getAsJsonObject(), "value").isEmpty()) out.add(e.getAsJsonObject());
        }
        if (!user.data.has("resetMethods") && !user.email().isEmpty()) {
            JsonObject m = new JsonObject();
            m.addProperty("type", "EMAIL");
            m.addProperty("value", user.email());
            out.add(m);
        }
        return out;
    }

    /** "m***@mail.example" / "*******4567". */
    private static String mask(String type, String value) {
        if ("EMAIL".equalsIgnoreCase(type)) {
            int at = value.indexOf('@');
            return at <= 0 ? "***" : value.charAt(0) + "***" + value.substring(at);
        }
        String digits = value.replaceAll("[^0-9+]", "");
        int keep = Math.min(4, digits.length());
        return "*".repeat(digits.length() - keep) + digits.substring(digits.length() - keep);
    }

    /** The app sends the new password as Gson writes a byte[]: an array of (signed) byte numbers. A string is accepted too. */
    private static String decodePassword(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        JsonArray a = e.getAsJsonArray();
        byte[] bytes = new byte[a.size()];
        for (int i = 0; i < a.size(); i++) bytes[i] = (byte) a.get(i).getAsInt();
        return new String(bytes, StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------------------------------------ answers

    /** RespUserProfile: {userName, descrizione (JSON {name,surname,country,...}), b64profilePhoto, displayUsername, verifiedEmail, groups}. */
    private JsonObject profileJson(Store.User user) {
        JsonObject info = new JsonObject();
        for (String k : new String[]{"name", "surname", "country", "district", "city", "address1", "address2", "zipCode"}) {
            info.addProperty(k, user.profileValue(k));
        }
        String display = user.profileValue("displayName");
        if (display.isEmpty()) display = (user.profileValue("name") + " " + user.profileValue("surname")).trim();
        JsonObject p = new JsonObject();
        p.addProperty("userName", user.name());
        p.addProperty("descrizione", Router.GSON.toJson(info));
        p.addProperty("b64profilePhoto", store.photoB64(user.profileValue("photo")));
        p.addProperty("displayUsername", display.isEmpty() ? user.name() : display);
        p.addProperty("verifiedEmail", user.notVerified() ? "" : user.email());
        p.add("groups", user.groups());
        return p;
    }

    /** The session object the app keeps (MdcHttpSession, with syncUrl/syncArea/appToken read as RespLoginSession). */
    private JsonObject sessionJson(JsonObject s, Store.User user) {
        JsonObject cfg = store.config();
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", str(s, "accessToken"));
        o.addProperty("refreshToken", str(s, "refreshToken"));
        o.addProperty("idToken", str(s, "idToken"));
        o.addProperty("syncUrl", str(s, "syncUrl"));
        o.addProperty("syncArea", str(s, "area"));
        o.addProperty("appToken", str(s, "appToken"));
        o.addProperty("authProvider", "");
        o.addProperty("authIdToken", "");
        o.addProperty("expireTimeUtc", num(s, "accessExpiresUtc"));
        o.addProperty("expiresIn", num(s, "expiresInSec"));
        o.addProperty("apiKey", "");
        o.add("groups", user.groups());
        o.addProperty("type", "USER");
        o.addProperty("uid", user.uid());
        o.addProperty("envName", str(s, "area"));
        o.addProperty("envType", str(cfg, "envType"));
        o.addProperty("projectId", str(cfg, "projectId"));
        o.addProperty("username", user.name());
        o.add("permissions", user.permissions());
        o.addProperty("lang", str(s, "lang"));
        return o;
    }
}
