/*
 * Stand-in for the MDC server: the service-util endpoint (POST <server>/syncserverserviceutil, binary).
 * CMD_RECOVER_PWD (password recovery by e-mail, at most recoverPassword.maxPerDay a day per user) e-mails a
 * temporary password; signing in with it answers PASSWORD_EXPIRED, so the app asks for a new one.
 * CMD_EMAIL_MESSAGE sends a service e-mail. "Sent" mails are written to the store's outbox/ folder.
 * The answer is one int: 131 done, 130 refused (ERR_UTIL), 0 error.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import server.Router.Auth;
import server.Router.Call;

import static server.Store.num;
import static server.Store.obj;
import static server.Store.str;

final class ServiceUtilRoutes {

    static final int RET_ERROR = 0;
    static final int RET_UTIL_ERROR = 130;
    static final int RET_UTIL_OK = 131;

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    private ServiceUtilRoutes(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        ServiceUtilRoutes s = new ServiceUtilRoutes(store);
        // The app sends its bearer header here, but password recovery happens signed out: no session is required.
        router.instance("POST", "/syncserverserviceutil", Auth.NONE, s::serviceUtil);
    }

    private void serviceUtil(Call c) throws Exception {
        int ret;
        try {
            DataInputStream in = Wire.in(c.body());
            Wire.Header header = Wire.Header.parse(in.readUTF());
            c.note = header.toString();
            switch (header.command) {
                case "CMD_RECOVER_PWD":
                    ret = recoverPassword(c, header, in);
                    break;
                case "CMD_EMAIL_MESSAGE":
                    ret = emailMessage(c, in);
                    break;
                default:
                    c.note += " unknown command";
                    ret = RET_ERROR;
            }
        } catch (IOException e) {
            c.note += " unreadable request: " + e.getMessage();
            ret = RET_ERROR;
        }
        c.note += " -> " + ret;
        c.sendBytes(200, "application/octet-stream", Wire.ints(ret));
    }

    /** UTF e-mail (or user name), UTF "-", UTF {"lang"}. */
    private int recoverPassword(Call c, Wire.Header header, DataInputStream in) throws IOException {
        String email = in.readUTF().trim();
        in.readUTF();
        String lang = header.lang;
        try {
            JsonElement msg = JsonParser.parseString(in.readUTF());
            if (msg.isJsonObject() && !str(msg.getAsJsonObject(), "lang").isEmpty()) lang = str(msg.getAsJsonObject(), "lang");
        } catch (Exception ignored) {
            // no message: header language
        }
        c.note += " recover " + email;
        Store.User user = store.findUser(email);
        if (user == null || user.deleted()) {
            c.note += " (no such user)";
            return RET_UTIL_ERROR;
        }
        JsonObject cfg = store.config("recoverPassword");
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        JsonObject count = obj(user.state, "recover");
        long sent = today.equals(str(count, "day")) ? num(count, "count") : 0;
        if (sent >= num(cfg, "maxPerDay", 3)) {
            c.note += " (daily limit reached)";
            return RET_UTIL_ERROR;
        }
        String temp = temporaryPassword();
        long validHours = Math.max(1, num(cfg, "tempPasswordValidHours", 24));
        user.state.addProperty("tempPasswordHash", store.hash(temp));
        user.state.addProperty("tempPasswordExpiresUtc", System.currentTimeMillis() + validHours * 3600_000L);
        count.addProperty("day", today);
        count.addProperty("count", sent + 1);
        user.state.add("recover", count);
        store.saveUser(user);
        String to = user.email().isEmpty() ? email : user.email();
        store.outbox("EMAIL", to, "Password recovery",
                "User: " + user.name() + "\nTemporary password: " + temp + "\n\nIt is valid for " + validHours
                        + " hours. Sign in with it and choose a new password.\n(lang " + lang + ")");
        return RET_UTIL_OK;
    }

    /** UTF key, UTF EmailMessage JSON {from,to,cc,subject,object,lang,templatename,templatefields,asyncSend}. */
    private int emailMessage(Call c, DataInputStream in) throws IOException {
        String key = in.readUTF();
        if (!key.equals(str(store.config(), "serviceUtilKey"))) {
            c.note += " (wrong key)";
            return RET_UTIL_ERROR;
        }
        JsonObject msg;
        try {
            msg = JsonParser.parseString(in.readUTF()).getAsJsonObject();
        } catch (Exception e) {
            return RET_ERROR;
        }
        String to = str(msg, "to");
        if (to.isEmpty()) return RET_UTIL_ERROR;
        StringBuilder text = new StringBuilder();
        text.append("From: ").append(str(msg, "from")).append("\nCc: ").append(str(msg, "cc")).append('\n');
        if (!str(msg, "templatename").isEmpty()) {
            text.append("Template: ").append(str(msg, "templatename")).append(" (lang ").append(str(msg, "lang")).append(")\n");
            JsonObject fields = obj(msg, "templatefields");
            for (String k : fields.keySet()) text.append("  ").append(k).append(" = ").append(str(fields, k)).append('\n');
        }
        text.append('\n').append(str(msg, "object"));
        store.outbox("EMAIL", to, str(msg, "subject"), text.toString());
        return RET_UTIL_OK;
    }

    /** Upper and lower case letters and digits, at least 10 and minLength long, so it passes the password policy. */
    private String temporaryPassword() {
        String upper = "ABCDEFGHJKLMNPQRSTUVWXYZ";
        String lower = "abcdefghijkmnpqrstuvwxyz";
        String digits = "23456789";
        char[] pw = new char[(int) Math.max(10, num(store.config("passwordPolicy"), "minLength"))];
        for (int i = 0; i < pw.length; i++) {
            String set = i < 2 ? upper : i < pw.length - 4 ? lower : digits;
            pw[i] = set.charAt(random.nextInt(set.length()));
        }
        for (int i = pw.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            char t = pw[i];
            pw[i] = pw[j];
            pw[j] = t;
        }
        return new String(pw);
    }
}
