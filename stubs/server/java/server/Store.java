/*
 * Stand-in for the MDC server: its data and its state.
 *
 * Data (read-only, read again on every request, so edits apply at once), in the data folder:
 *   server.json  apiKey, serviceUtilKey, projectId, envType, servers[{path,url,area}], redirect{areas,providers,
 *                defaultServer}, session{accessTokenTtlSec,refreshTokenTtlSec}, passwordPolicy{minLength,
 *                requireLetter,requireDigit,requireMixedCase,maxAgeDays}, recoverPassword{maxPerDay,
 *                tempPasswordValidHours}, resetCode{digits,validMinutes}, signinConfig{...}, loginExtraData{...},
 *                errorExtraData{<status>:{...}}
 *   users.json   users[{name, password, area, uid, groups[], permissions{module:[roles]}, profile{name, surname,
 *                email, photo (file in the data folder or base64), displayName, country, district, city, address1,
 *                address2, zipCode}, passwordExpired, passwordExpirationUtc, deleted, notVerified,
 *                resetMethods[{type: EMAIL|SMS, value}], loginExtraData{...}, oauth{provider, idToken}}]
 *   clientsettings/<file>    served as it is at GET /clientsettings/<file> (ClientSettingsRoutes)
 *
 * State (written by the server, read back), in the store folder:
 *   users/<user>.json        what changed for a user: passwordHash, passwordChangedUtc, passwordExpired,
 *                            tempPasswordHash/tempPasswordExpiresUtc (password recovery), profile{...} (profile
 *                            update), recover{day,count}, lastLoginUtc, lastDeviceId
 *   sessions.json            issued sessions (access/refresh tokens, expiry, revocation)
 *   app-tokens.json          application tokens issued by the redirect service, token -> user
 *   reset-codes/<user>.txt   the one-time password reset code last sent to the user
 *   outbox/*.txt             e-mails and SMS the server "sent" (reset codes, temporary passwords, service mails)
 *   received/**              what the app uploads (for the upload routes: sync data, media, beacon sightings)
 *   requests.log             one line per request
 *   server-secret.key, signin-key.txt   keys made on first use (token signature, sign-in public key)
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

final class Store {

    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final int PBKDF2_ITERATIONS = 20000;

    /** Which password of the user a sign-in matched. */
    enum PasswordMatch { NONE, MAIN, TEMPORARY }

    final File dataDir;
    final File storeDir;
    private final SecureRandom random = new SecureRandom();
    private final JsonArray sessions;
    private final JsonObject appTokens;

    Store(File dataDir, File storeDir) throws IOException {
        this.dataDir = dataDir;
        this.storeDir = storeDir;
        if (!new File(dataDir, "server.json").isFile()) {
            throw new IOException("no server.json in " + dataDir.getAbsolutePath());
        }
        Files.createDirectories(storeDir.toPath());
        JsonObject s = readObject(new File(storeDir, "sessions.json"));
        this.sessions = s.has("sessions") ? s.getAsJsonArray("sessions") : new JsonArray();
        this.appTokens = readObject(new File(storeDir, "app-tokens.json"));
    }

    // ---------------------------------------------------------------------------------------------- data files

    synchronized JsonObject config() {
        return readObject(new File(dataDir, "server.json"));
    }

    /** The section {@code name} of server.json, or an empty object. */
    JsonObject config(String name) {
        return obj(config(), name);
    }

    /** The server.json "servers" entry whose path is {@code path} (e.g. "/srv_sample_area"), or null. */
    JsonObject serverByPath(String path) {
        for (JsonElement e : arr(config(), "servers")) {
            if (e.isJsonObject() && str(e.getAsJsonObject(), "path").equals(path)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The first server of an area: the one the redirect service sends the area's users to. */
    JsonObject serverForArea(String area) {
        for (JsonElement e : arr(config(), "servers")) {
            if (e.isJsonObject() && str(e.getAsJsonObject(), "area").equals(area)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A user by name, or by profile e-mail (case-insensitive); null when unknown. */
    synchronized User findUser(String nameOrEmail) {
        String key = nameOrEmail == null ? "" : nameOrEmail.trim();
        if (key.isEmpty()) return null;
        User byName = userByName(key);
        if (byName != null) return byName;
        for (JsonElement e : arr(readObject(new File(dataDir, "users.json")), "users")) {
            User user = user(e.getAsJsonObject());
            if (user.email().equalsIgnoreCase(key)) return user;
        }
        return null;
    }

    synchronized User userByName(String name) {
        for (JsonElement e : arr(readObject(new File(dataDir, "users.json")), "users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "name").equalsIgnoreCase(name)) {
                return user(u);
            }
        }
        return null;
    }

    /** The user whose users.json "oauth" {provider, idToken} is the one given; null when none. */
    synchronized User userByOauth(String provider, String idToken) {
        if (idToken.isEmpty()) return null;
        for (JsonElement e : arr(readObject(new File(dataDir, "users.json")), "users")) {
            JsonObject oauth = obj(e.getAsJsonObject(), "oauth");
            if (str(oauth, "provider").equals(provider) && str(oauth, "idToken").equals(idToken)) {
                return user(e.getAsJsonObject());
            }
        }
        return null;
    }

    /** A users.json entry with its state from the store folder. */
    private User user(JsonObject u) {
        return new User(u, readObject(userStateFile(str(u, "name"))));
    }

    synchronized void saveUser(User user) {
        writeJson(userStateFile(user.name()), user.state);
    }

    private File userStateFile(String name) {
        return new File(new File(storeDir, "users"), safeName(name) + ".json");
    }

    /** The base64 of a profile photo: a file in the data folder, or the value itself (already base64). */
    String photoB64(String photo) {
        if (photo == null || photo.isEmpty()) return "";
        File f = new File(dataDir, photo);
        try {
            if (photo.length() < 256 && f.isFile()) return Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            return "";
        }
        return photo;
    }

    // ---------------------------------------------------------------------------------------------- passwords

    synchronized PasswordMatch checkPassword(User user, String password) {
        if (password == null || password.isEmpty()) return PasswordMatch.NONE;
        String hash = str(user.state, "passwordHash");
        boolean main = hash.isEmpty()
                ? MessageDigest.isEqual(str(user.data, "password").getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8))
                : verifyHash(password, hash);
        if (main) return PasswordMatch.MAIN;
        String temp = str(user.state, "tempPasswordHash");
        if (!temp.isEmpty() && num(user.state, "tempPasswordExpiresUtc") > System.currentTimeMillis() && verifyHash(password, temp)) {
            return PasswordMatch.TEMPORARY;
        }
        return PasswordMatch.NONE;
    }

    /** Stores a new password for the user: not expired, temporary password and reset code dropped. */
    synchronized void setPassword(User user, String password) {
        user.state.addProperty("passwordHash", hash(password));
        user.state.addProperty("passwordChangedUtc", System.currentTimeMillis());
        user.state.addProperty("passwordExpired", false);
        user.state.remove("tempPasswordHash");
        user.state.remove("tempPasswordExpiresUtc");
        saveUser(user);
        resetCodeFile(user.name()).delete();
    }

    /** Null when the password follows server.json "passwordPolicy", else the reason it does not. */
    String passwordPolicyViolation(String password) {
        JsonObject policy = config("passwordPolicy");
        long min = Math.max(1, num(policy, "minLength"));
        StringBuilder rule = new StringBuilder("The password must be at least " + min + " characters long");
        boolean ok = password != null && password.length() >= min;
        if (bool(policy, "requireLetter")) {
            rule.append(", contain a letter");
            ok &= password != null && password.chars().anyMatch(Character::isLetter);
        }
        if (bool(policy, "requireDigit")) {
            rule.append(", contain a digit");
            ok &= password != null && password.chars().anyMatch(Character::isDigit);
        }
        if (bool(policy, "requireMixedCase")) {
            rule.append(", contain upper and lower case letters");
            ok &= password != null && password.chars().anyMatch(Character::isUpperCase) && password.chars().anyMatch(Character::isLowerCase);
        }
        if (password != null && !password.trim().equals(password)) {
            ok = false;
            rule.append(", not start or end with a space");
        }
        return ok ? null : rule.append('.').toString();
    }

    String hash(String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        return "pbkdf2-sha256$" + PBKDF2_ITERATIONS + "$" + Base64.getEncoder().encodeToString(salt) + "$"
                + Base64.getEncoder().encodeToString(pbkdf2(password, salt, PBKDF2_ITERATIONS));
    }

    private static boolean verifyHash(String password, String stored) {
        String[] p = stored.split("\\$");
        if (p.length != 4) return false;
        byte[] expected = Base64.getDecoder().decode(p[3]);
        byte[] actual = pbkdf2(password, Base64.getDecoder().decode(p[2]), Integer.parseInt(p[1]));
        return MessageDigest.isEqual(expected, actual);
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------- sessions

    /** Issues a session (new access and refresh token) for the user on a sync server instance. */
    synchronized JsonObject newSession(User user, JsonObject server, String deviceId, String lang, String appToken) {
        JsonObject ttl = config("session");
        long now = System.currentTimeMillis();
        long accessTtl = Math.max(1, num(ttl, "accessTokenTtlSec", 3600));
        long refreshTtl = Math.max(accessTtl, num(ttl, "refreshTokenTtlSec", 30L * 24 * 3600));
        JsonObject s = new JsonObject();
        s.addProperty("accessToken", randomToken(32));
        s.addProperty("refreshToken", randomToken(32));
        s.addProperty("user", user.name());
        s.addProperty("area", str(server, "area"));
        s.addProperty("serverPath", str(server, "path"));
        s.addProperty("syncUrl", str(server, "url"));
        s.addProperty("deviceId", deviceId);
        s.addProperty("lang", lang);
        s.addProperty("appToken", appToken);
        s.addProperty("createdUtc", now);
        s.addProperty("expiresInSec", accessTtl);
        s.addProperty("accessExpiresUtc", now + accessTtl * 1000L);
        s.addProperty("refreshExpiresUtc", now + refreshTtl * 1000L);
        s.addProperty("revokedUtc", 0L);
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", str(server, "url"));
        claims.addProperty("sub", user.uid());
        claims.addProperty("preferred_username", user.name());
        claims.addProperty("name", (user.profileValue("name") + " " + user.profileValue("surname")).trim());
        claims.addProperty("email", user.email());
        claims.addProperty("area", str(server, "area"));
        claims.addProperty("iat", now / 1000L);
        claims.addProperty("exp", now / 1000L + accessTtl);
        s.addProperty("idToken", signJwt(claims));
        sessions.add(s);
        saveSessions();
        return s;
    }

    synchronized JsonObject sessionByAccessToken(String token) {
        return findSession("accessToken", token);
    }

    synchronized JsonObject sessionByRefreshToken(String token) {
        return findSession("refreshToken", token);
    }

    synchronized void revoke(JsonObject session, String reason) {
        session.addProperty("revokedUtc", System.currentTimeMillis());
        session.addProperty("revokedReason", reason);
        saveSessions();
    }

    private JsonObject findSession(String key, String token) {
        if (token == null || token.isEmpty()) return null;
        for (JsonElement e : sessions) {
            if (str(e.getAsJsonObject(), key).equals(token)) return e.getAsJsonObject();
        }
        return null;
    }

    private void saveSessions() {
        long dropBefore = System.currentTimeMillis() - 24L * 3600 * 1000;
        for (Iterator<JsonElement> it = sessions.iterator(); it.hasNext(); ) {
            if (num(it.next().getAsJsonObject(), "refreshExpiresUtc") < dropBefore) it.remove();
        }
        JsonObject root = new JsonObject();
        root.add("sessions", sessions);
        writeJson(new File(storeDir, "sessions.json"), root);
    }

    /**
     * The application token of the redirect service for a user: the one the app presents when it was issued to
     * that user, else a new one.
     */
    synchronized String appTokenFor(String user, String presented) {
        if (presented != null && !presented.isEmpty() && user.equals(str(appTokens, presented))) return presented;
        String token = randomToken(24);
        appTokens.addProperty(token, user);
        writeJson(new File(storeDir, "app-tokens.json"), appTokens);
        return token;
    }

    /** The latest application token issued to the user, or "". */
    synchronized String appTokenOf(String user) {
        String last = "";
        for (String token : appTokens.keySet()) {
            if (str(appTokens, token).equals(user)) last = token;
        }
        return last;
    }

    // ---------------------------------------------------------------------------------------------- files

    File resetCodeFile(String user) {
        return new File(new File(storeDir, "reset-codes"), safeName(user) + ".txt");
    }

    /** "Sends" a message: writes it to outbox/ and returns the file. */
    synchronized File outbox(String channel, String to, String subject, String text) {
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.ROOT).format(new Date());
        File f = new File(new File(storeDir, "outbox"), stamp + "-" + channel + "-" + safeName(to) + ".txt");
        writeText(f, "To: " + to + "\nChannel: " + channel + "\nSubject: " + subject + "\n\n" + text + "\n");
        System.out.println("[server] " + channel + " to " + to + ": " + subject + " (" + f.getName() + ")");
        return f;
    }

    synchronized void logRequest(Router.Call call) {
        String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT).format(new Date())
                + " " + call.method + " " + call.exchange.getRequestURI() + " -> " + call.status
                + " user=" + (call.user != null ? call.user.name() : call.header("X-Mdc-User"))
                + " area=" + call.header("X-Mdc-Area") + " device=" + call.deviceId()
                + " " + call.elapsedMillis() + "ms trace=" + call.traceId + (call.note.isEmpty() ? "" : " " + call.note);
        System.out.println("[server] " + line);
        try {
            Files.write(new File(storeDir, "requests.log").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("[server] cannot write requests.log: " + e);
        }
    }

    // ---------------------------------------------------------------------------------------------- keys, tokens

    String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String randomDigits(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** An HS256 JSON web token signed with this server's secret (storeDir/server-secret.key). */
    synchronized String signJwt(JsonObject claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            File keyFile = new File(storeDir, "server-secret.key");
            if (!keyFile.isFile()) writeText(keyFile, randomToken(32));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Files.readString(keyFile.toPath()).trim().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return head + "." + body + "." + b64.encodeToString(mac.doFinal((head + "." + body).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign-in public key (base64 X.509), made on first use and kept in storeDir/signin-key.txt. */
    synchronized String signinPublicKey() {
        File f = new File(storeDir, "signin-key.txt");
        try {
            if (!f.isFile()) {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                gen.initialize(2048, random);
                KeyPair pair = gen.generateKeyPair();
                writeText(f, "public=" + Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()) + "\n"
                        + "private=" + Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()) + "\n");
            }
            for (String line : Files.readAllLines(f.toPath())) {
                if (line.startsWith("public=")) return line.substring(7).trim();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return "";
    }

    // ---------------------------------------------------------------------------------------------- JSON helpers

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key) {
        return num(o, key, 0L);
    }

    static long num(JsonObject o, String key, long def) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : def;
        } catch (Exception e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) return true;
        }
        return false;
    }

    static JsonObject readObject(File f) {
        if (!f.isFile()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(Files.readString(f.toPath(), StandardCharsets.UTF_8));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + f + ": " + e.getMessage(), e);
        }
    }

    static void writeJson(File f, JsonElement json) {
        writeText(f, PRETTY.toJson(json) + "\n");
    }

    static void writeText(File f, String text) {
        try {
            Files.createDirectories(f.getParentFile().toPath());
            File tmp = new File(f.getParentFile(), f.getName() + ".tmp");
            Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + f + ": " + e.getMessage(), e);
        }
    }

    static String safeName(String name) {
        String s = name == null ? "" : name.replaceAll("[^A-Za-z0-9@._+-]", "_");
        return s.isEmpty() || s.startsWith(".") ? "_" + s : s;
    }

    // ---------------------------------------------------------------------------------------------- user

    /** A user of users.json with what changed for it since (storeDir/users/<name>.json). */
    static final class User {
        final JsonObject data;
        final JsonObject state;

        User(JsonObject data, JsonObject state) {
            this.data = data;
            this.state = state;
        }

        String name() {
            return str(data, "name");
        }

        String area() {
            return str(data, "area");
        }

        String uid() {
            String uid = str(data, "uid");
            return uid.isEmpty() ? UUID.nameUUIDFromBytes(("user:" + name()).getBytes(StandardCharsets.UTF_8)).toString() : uid;
        }

        /** A flag of users.json, unless the state has changed it. */
        boolean flag(String key) {
            return state.has(key) ? bool(state, key) : bool(data, key);
        }

        boolean deleted() {
            return flag("deleted");
        }

        boolean notVerified() {
            return flag("notVerified");
        }

        /** When the password expires (ms UTC), 0 = never. */
        long passwordExpirationUtc(JsonObject passwordPolicy) {
            long changed = num(state, "passwordChangedUtc");
            long maxAgeDays = num(passwordPolicy, "maxAgeDays");
            if (changed > 0) return maxAgeDays > 0 ? changed + maxAgeDays * 24L * 3600 * 1000 : 0L;
            return num(data, "passwordExpirationUtc");
        }

        boolean passwordExpired(JsonObject passwordPolicy) {
            long exp = passwordExpirationUtc(passwordPolicy);
            return flag("passwordExpired") || (exp > 0 && System.currentTimeMillis() >= exp);
        }

        /** A profile value: the changed one, else the one of users.json, else "". */
        String profileValue(String key) {
            JsonObject changed = obj(state, "profile");
            return changed.has(key) ? str(changed, key) : str(obj(data, "profile"), key);
        }

        String email() {
            return profileValue("email");
        }

        JsonArray groups() {
            return arr(data, "groups");
        }

        JsonObject permissions() {
            return obj(data, "permissions");
        }
    }
}
