/*
 * Stand-in for the MDC server: the data sync endpoints, all with the bearer access token and the X-Mdc-* headers.
 *
 * POST <server>/syncserver, binary (Wire): UTF command header, UTF user, UTF "-", then per command
 *   CMD_SYNCDATA, CMD_SYNCALLDATA, CMD_SYNCDATA_SEND_ONLY: UTF lastSyncDone, int n, n bytes gzip(upload text).
 *       The upload's magicdata rows are kept per user (SyncData). Answer: int (bytes that follow), int retCode,
 *       int subCode, int syncSessionId, and when retCode 10 and subCode 20: int n, gzip(download text).
 *       retCode 10 = upload read (SEND_ONLY ends here), 11 = upload unreadable, 21 = the server's data unreadable.
 *       A download of more than server.json sync.pageRows rows is paged: the answer carries the first page and
 *       syncSessionId > 0, and the app fetches the others with CMD_TABGEN.
 *   CMD_TABGEN: int syncSessionId, int step (1, 2, ...). Answer: int (bytes that follow), int 31 (more pages) or
 *       30 (last page), int n, gzip(download text); 21 for an unknown session or step.
 *   CMD_CM_REGISTER: UTF push token. Answer: int 40 stored, 41 refused (no token). Kept in received/push-tokens.json.
 *   CMD_SYNCLOCATIONDATA (?gpstracker): int n, gzip(gpstracker rows). Kept in received/sync/<user>/; answer: 200, no body.
 *   CMD_FUNCTION: UTF task id, UTF body. Answer: int (bytes that follow), int code (140 done, 141 failed), int n,
 *       gzip(result text). The functions are files of the data folder (ScriptFunctions).
 *   The user sent must be the session's user and the header's area the server's area (else 403 INVALID_AUTH);
 *   an unreadable request or an unknown command is 400 BAD_REQUEST.
 * POST <server>/syncservermediamps, multipart: deviceParam, userParam, areaParam, bundleid, groupid, category,
 *   categorykey, filesegmenttot, filesegmentcount (1-based), filename (the segment, named as the upload file).
 *   Segments must come in order: segment 1 starts the file again, any other must follow the last one received
 *   (else 409 SEGMENT_OUT_OF_ORDER). The last one completes received/media/<user>/<file>, described in
 *   <file>.json (bundleid, groupid, category, categorykey, deviceId, size, segments, receivedUtc).
 * POST <server>/bundle/download {bundleId, os}: a zip made from data/bundles/<bundleId>/ (every file but
 *   bundle.json, under <bundleId>/; descriptor.json gets "timestamp" when it has none). 404 BUNDLE_NOT_FOUND for
 *   an unknown bundle, one of another area or one without index.android.jsbundle; 404 BUNDLE_VERSION_NOT_FOUND
 *   when its mdcx-api-level is not the X-Mdc-Api-Level the app sends.
 * POST <server>/sync/beacon/locations, a JSON array of beacon sightings {uuid, major, minor, rssi, distance, ts,
 *   extraData, type: DISTANCE|LOCATION}: kept as received/sync/<user>/<time>-beacon-locations.json; 400 BAD_REQUEST
 *   when the body is not a JSON array.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.Router.ApiError;
import server.Router.Auth;
import server.Router.Call;

import static server.Store.num;
import static server.Store.str;

final class SyncRoutes {

    static final String CMD_SYNCDATA = "CMD_SYNCDATA";
    static final String CMD_SYNCALLDATA = "CMD_SYNCALLDATA";
    static final String CMD_SYNCDATA_SEND_ONLY = "CMD_SYNCDATA_SEND_ONLY";
    static final String CMD_TABGEN = "CMD_TABGEN";
    static final String CMD_CM_REGISTER = "CMD_CM_REGISTER";
    static final String CMD_FUNCTION = "CMD_FUNCTION";
    static final String CMD_SYNCLOCATIONDATA = "CMD_SYNCLOCATIONDATA";

    /** Return codes, as the app's SyncClient reads them. */
    static final int RET_LOADDATA_OK = 10;
    static final int RET_LOADDATA_ERROR = 11;
    static final int RET_UNLOADDATA_OK = 20;
    static final int RET_UNLOADDATA_ERROR = 21;
    static final int RET_TABGEN_LAST = 30;
    static final int RET_TABGEN_MORE = 31;
    static final int RET_CMREGISTER_OK = 40;
    static final int RET_CMREGISTER_ERROR = 41;

    /** A paged download waiting for its CMD_TABGEN steps is dropped after this long. */
    private static final long TABGEN_TTL_MS = 30L * 60 * 1000;

    /** The pages of a download still to be fetched with CMD_TABGEN. */
    private static final class Tabgen {
        final String user;
        final List<String> pages;
        final long createdUtc = System.currentTimeMillis();

        Tabgen(String user, List<String> pages) {
            this.user = user;
            this.pages = pages;
        }
    }

    private final Store store;
    private final SyncData data;
    private final ScriptFunctions functions;
    private final Map<Integer, Tabgen> tabgens = new ConcurrentHashMap<>();
    private final AtomicInteger lastSessionId = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100_000));

    private SyncRoutes(Store store) {
        this.store = store;
        this.data = new SyncData(store);
        this.functions = new ScriptFunctions(store, data);
    }

    static void register(Router router, Store store) {
        SyncRoutes s = new SyncRoutes(store);
        router.instance("POST", "/syncserver", Auth.BEARER_AND_MDC, s::sync);
        router.instance("POST", "/syncservermediamps", Auth.BEARER_AND_MDC, s::media);
        router.instance("POST", "/bundle/download", Auth.BEARER_AND_MDC, s::bundleDownload);
        router.instance("POST", "/sync/beacon/locations", Auth.BEARER_AND_MDC, s::beaconLocations);
    }

    // ------------------------------------------------------------------------------------------------

    private void sync(Call c) throws Exception {
        DataInputStream in = Wire.in(c.body());
        Wire.Header header;
        String user;
        try {
            header = Wire.Header.parse(in.readUTF());
            user = in.readUTF();
            in.readUTF(); // "-", once the device id
        } catch (IOException e) {
            throw new ApiError(400, "BAD_REQUEST", "Unreadable sync request: " + e.getMessage());
        }
        c.note = header.toString();
        if (!user.equalsIgnoreCase(c.user.name())) {
            throw new ApiError(403, "INVALID_AUTH", "The request is for user " + user + ", the session is " + c.user.name());
        }
        String area = Store.str(c.server, "area");
        if (!header.area.equals(area)) {
            throw new ApiError(403, "INVALID_AUTH", "The request is for area " + header.area + ", this server serves " + area);
        }
        switch (header.command) {
            case CMD_SYNCDATA:
            case CMD_SYNCALLDATA:
            case CMD_SYNCDATA_SEND_ONLY:
                syncData(c, header, in);
                break;
            case CMD_TABGEN:
                tabgen(c, in);
                break;
            case CMD_CM_REGISTER:
                cmRegister(c, header, in);
                break;
            case CMD_FUNCTION:
                function(c, in);
                break;
            case CMD_SYNCLOCATIONDATA:
                locationData(c, header, in);
                break;
            default:
                throw new ApiError(400, "BAD_REQUEST", "Unknown command " + header.command);
        }
    }

    /** POST /syncserver?gpstracker: int n, gzip(gpstracker rows); kept like an upload, answered with the status only. */
    private void locationData(Call c, Wire.Header header, DataInputStream in) throws IOException {
        String text;
        SyncText.Upload upload;
        try {
            text = SyncData.utf8(Wire.readGzipBlock(in));
            upload = SyncText.parseUpload(text);
        } catch (IOException e) {
            throw new ApiError(400, "BAD_REQUEST", "Unreadable location data: " + e.getMessage());
        }
        data.keepUpload(c.user.name(), header.deviceId, header.command, text, upload);
        c.note += " gpstracker rows=" + (upload.table("gpstracker") == null ? 0 : upload.table("gpstracker").rows.size());
        c.sendBytes(200, "text/plain", new byte[0]);
    }

    /** UTF lastSyncDone, int n, gzip(upload text). */
    private void syncData(Call c, Wire.Header header, DataInputStream in) throws IOException {
        String user = c.user.name();
        String area = header.area;
        SyncText.Upload upload;
        String text;
        try {
            c.note += " lastSyncDone=" + in.readUTF();
            text = SyncData.utf8(Wire.readGzipBlock(in));
            upload = SyncText.parseUpload(text);
        } catch (IOException e) {
            c.note += " upload unreadable: " + e.getMessage();
            sendSyncAnswer(c, RET_LOADDATA_ERROR, 0, 0, null);
            return;
        }
        int rows = data.keepUpload(user, header.deviceId, header.command, text, upload);
        c.note += " lastUpdated=" + (upload.lastUpdated.isEmpty() ? "-" : upload.lastUpdated) + " uploaded " + rows + " magicdata rows";

        if (header.command.equals(CMD_SYNCDATA_SEND_ONLY)) {
            sendSyncAnswer(c, RET_LOADDATA_OK, 0, 0, null);
            return;
        }
        SyncData.Download download;
        try {
            download = data.download(area, upload.lastUpdated, header.command.equals(CMD_SYNCALLDATA));
        } catch (IOException e) {
            System.err.println("[server] sync data of area " + area + ": " + e.getMessage());
            c.note += " server data unreadable: " + e.getMessage();
            sendSyncAnswer(c, RET_UNLOADDATA_ERROR, 0, 0, null);
            return;
        }
        List<String> pages = SyncText.pages(download.items, data.pageRows());
        int sessionId = 0;
        if (pages.size() > 1) {
            dropOldTabgens();
            sessionId = lastSessionId.incrementAndGet();
            tabgens.put(sessionId, new Tabgen(user, pages));
        }
        c.note += " sent " + download.rows() + " rows " + download.tables + " serverlastupdated=" + download.serverLastUpdated
                + (sessionId > 0 ? " in " + pages.size() + " pages, session " + sessionId : "");
        sendSyncAnswer(c, RET_LOADDATA_OK, RET_UNLOADDATA_OK, sessionId, pages.get(0));
    }

    /** int sessionId, int step: page {@code step} of the session's download (page 0 went with the sync answer). */
    private void tabgen(Call c, DataInputStream in) throws IOException {
        int sessionId;
        int step;
        try {
            sessionId = in.readInt();
            step = in.readInt();
        } catch (IOException e) {
            throw new ApiError(400, "BAD_REQUEST", "Unreadable CMD_TABGEN request: " + e.getMessage());
        }
        c.note += " session " + sessionId + " step " + step;
        Tabgen t = tabgens.get(sessionId);
        if (t == null || !t.user.equals(c.user.name()) || step < 1 || step >= t.pages.size()) {
            c.note += t == null ? " (unknown session)" : " (no such step)";
            c.sendBytes(200, "application/octet-stream", withLength(Wire.ints(RET_UNLOADDATA_ERROR)));
            return;
        }
        boolean last = step == t.pages.size() - 1;
        if (last) tabgens.remove(sessionId);
        c.note += " of " + (t.pages.size() - 1) + (last ? " (last)" : "");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(last ? RET_TABGEN_LAST : RET_TABGEN_MORE);
        writeGzipBlock(out, t.pages.get(step));
        out.flush();
        c.sendBytes(200, "application/octet-stream", withLength(bos.toByteArray()));
    }

    private void dropOldTabgens() {
        long before = System.currentTimeMillis() - TABGEN_TTL_MS;
        tabgens.values().removeIf(t -> t.createdUtc < before);
    }

    /** UTF push token. */
    private void cmRegister(Call c, Wire.Header header, DataInputStream in) throws IOException {
        String token;
        try {
            token = in.readUTF().trim();
        } catch (IOException e) {
            throw new ApiError(400, "BAD_REQUEST", "Unreadable CMD_CM_REGISTER request: " + e.getMessage());
        }
        if (token.isEmpty() || token.equals("-")) {
            c.note += " no token";
            c.sendBytes(200, "application/octet-stream", Wire.ints(RET_CMREGISTER_ERROR));
            return;
        }
        keepPushToken(c.user.name(), header.deviceId, token);
        c.note += " token " + (token.length() > 12 ? token.substring(0, 12) + "..." : token);
        c.sendBytes(200, "application/octet-stream", Wire.ints(RET_CMREGISTER_OK));
    }

    /** received/push-tokens.json: {tokens:[{user, deviceId, token, registeredUtc}]}, one per user and device. */
    private synchronized void keepPushToken(String user, String deviceId, String token) {
        File f = new File(new File(store.storeDir, "received"), "push-tokens.json");
        JsonObject root = Store.readObject(f);
        JsonArray tokens = Store.arr(root, "tokens");
        for (Iterator<JsonElement> it = tokens.iterator(); it.hasNext(); ) {
            JsonObject t = it.next().getAsJsonObject();
            if (str(t, "user").equals(user) && str(t, "deviceId").equals(deviceId)) it.remove();
        }
        JsonObject t = new JsonObject();
        t.addProperty("user", user);
        t.addProperty("deviceId", deviceId);
        t.addProperty("token", token);
        t.addProperty("registeredUtc", System.currentTimeMillis());
        tokens.add(t);
        root.add("tokens", tokens);
        Store.writeJson(f, root);
    }

    /** UTF task id, UTF body. */
    private void function(Call c, DataInputStream in) throws IOException {
        String taskId;
        String body;
        try {
            taskId = in.readUTF();
            body = in.readUTF();
        } catch (IOException e) {
            throw new ApiError(400, "BAD_REQUEST", "Unreadable CMD_FUNCTION request: " + e.getMessage());
        }
        ScriptFunctions.Result r = functions.run(taskId, body, c.user, Store.str(c.server, "area"));
        c.note += " function " + taskId + " -> " + r.code;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(r.code);
        writeGzipBlock(out, r.text);
        out.flush();
        c.sendBytes(200, "application/octet-stream", withLength(bos.toByteArray()));
    }

    /** int retCode, int subCode, int syncSessionId, and the download (int n, gzip) when there is one. */
    private static void sendSyncAnswer(Call c, int retCode, int subCode, int sessionId, String download) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(retCode);
        out.writeInt(subCode);
        out.writeInt(sessionId);
        if (download != null) writeGzipBlock(out, download);
        out.flush();
        c.note += " -> " + retCode + "/" + subCode;
        c.sendBytes(200, "application/octet-stream", withLength(bos.toByteArray()));
    }

    private static void writeGzipBlock(DataOutputStream out, String text) throws IOException {
        byte[] zipped = Wire.gzip(text.getBytes(StandardCharsets.UTF_8));
        out.writeInt(zipped.length);
        out.write(zipped);
    }

    /** The answer with its first int: the number of bytes that follow it. */
    private static byte[] withLength(byte[] rest) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(rest.length);
        out.write(rest);
        out.flush();
        return bos.toByteArray();
    }

    // ------------------------------------------------------------------------------------------------

    private void beaconLocations(Call c) throws IOException {
        String text = SyncData.utf8(c.body());
        try {
            c.note = "beacon sightings=" + JsonParser.parseString(text).getAsJsonArray().size();
        } catch (RuntimeException e) {
            throw new ApiError(400, "BAD_REQUEST", "The body is not a JSON array");
        }
        data.keepText(c.user.name(), "beacon-locations.json", text);
    }

    // ------------------------------------------------------------------------------------------------

    private void media(Call c) throws Exception {
        Multipart m;
        try {
            m = Multipart.parse(c.header("Content-Type"), c.body());
        } catch (IOException e) {
            throw new ApiError(400, "BAD_REQUEST", "Unreadable multipart body: " + e.getMessage());
        }
        String user = m.field("userParam");
        if (!user.equalsIgnoreCase(c.user.name())) {
            throw new ApiError(403, "INVALID_AUTH", "The upload is for user " + user + ", the session is " + c.user.name());
        }
        Multipart.Part file = m.part("filename");
        if (file == null || file.fileName == null || file.fileName.trim().isEmpty()) {
            throw new ApiError(400, "BAD_REQUEST", "No file part \"filename\"");
        }
        int tot;
        int count;
        try {
            tot = Integer.parseInt(m.field("filesegmenttot"));
            count = Integer.parseInt(m.field("filesegmentcount"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "BAD_REQUEST", "filesegmenttot and filesegmentcount must be numbers");
        }
        if (tot < 1 || count < 1 || count > tot) {
            throw new ApiError(400, "BAD_REQUEST", "Segment " + count + " of " + tot);
        }
        String name = Store.safeName(file.fileName.trim());
        c.note = "media " + name + " segment " + count + "/" + tot + " " + file.data.length + " bytes";
        File dir = new File(new File(new File(store.storeDir, "received"), "media"), Store.safeName(c.user.name()));
        File part = new File(dir, name + ".part");
        File state = new File(dir, name + ".part.json");
        boolean complete;
        synchronized (this) {
            Files.createDirectories(dir.toPath());
            JsonObject st;
            if (count == 1) {
                Files.write(part.toPath(), file.data);
                st = new JsonObject();
                st.addProperty("segmentTot", tot);
                st.addProperty("bundleid", m.field("bundleid"));
                st.addProperty("groupid", m.field("groupid"));
                st.addProperty("category", m.field("category"));
                st.addProperty("categorykey", m.field("categorykey"));
                st.addProperty("deviceId", m.field("deviceParam"));
            } else {
                st = Store.readObject(state);
                long received = num(st, "received");
                if (!part.isFile() || num(st, "segmentTot") != tot || received != count - 1) {
                    throw new ApiError(409, "SEGMENT_OUT_OF_ORDER", "Segment " + count + " of " + name + " does not follow "
                            + (part.isFile() ? "segment " + received + " of " + num(st, "segmentTot") : "a first segment"));
                }
                Files.write(part.toPath(), file.data, StandardOpenOption.APPEND);
            }
            st.addProperty("received", count);
            complete = count == tot;
            if (complete) {
                File done = new File(dir, name);
                Files.move(part.toPath(), done.toPath(), StandardCopyOption.REPLACE_EXISTING);
                st.remove("received");
                st.addProperty("segments", tot);
                st.addProperty("size", done.length());
                st.addProperty("receivedUtc", System.currentTimeMillis());
                Store.writeJson(new File(dir, name + ".json"), st);
                state.delete();
                System.out.println("[server] received " + done.getPath() + " (" + done.length() + " bytes)");
            } else {
                Store.writeJson(state, st);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("filename", name);
        out.addProperty("filesegmentcount", count);
        out.addProperty("filesegmenttot", tot);
        out.addProperty("complete", complete);
        c.sendJson(200, out);
    }

    // ------------------------------------------------------------------------------------------------

    private void bundleDownload(Call c) throws Exception {
        JsonObject req = c.json();
        String bundleId = str(req, "bundleId");
        String os = str(req, "os").isEmpty() ? str(req, "OS") : str(req, "os");
        String area = Store.str(c.server, "area");
        c.note = "bundle " + bundleId + " os=" + os;
        File dir = data.bundleDir(bundleId);
        if (dir == null || !data.bundleServes(dir, area) || !new File(dir, SyncData.BUNDLE_JS).isFile()
                || !os.equalsIgnoreCase("Android")) {
            throw new ApiError(404, "BUNDLE_NOT_FOUND", "No " + os + " bundle " + bundleId + " in area " + area);
        }
        File descriptorFile = new File(dir, "descriptor.json");
        if (!descriptorFile.isFile()) descriptorFile = new File(dir, "mdcx-bundle-info.json");
        JsonObject descriptor = Store.readObject(descriptorFile);
        String apiLevel = c.header("X-Mdc-Api-Level");
        if (!apiLevel.isEmpty() && !apiLevel.equals(str(descriptor, "mdcx-api-level"))) {
            throw new ApiError(404, "BUNDLE_VERSION_NOT_FOUND", "Bundle " + bundleId + " has api level "
                    + str(descriptor, "mdcx-api-level") + ", the app asks for " + apiLevel);
        }
        byte[] zip = zip(dir, descriptorFile, descriptor);
        c.note += " " + zip.length + " bytes";
        c.sendBytes(200, "application/zip", zip);
    }

    /** Every file of the bundle folder but bundle.json, under <bundleId>/; the descriptor with its timestamp. */
    private static byte[] zip(File dir, File descriptorFile, JsonObject descriptor) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.putNextEntry(new ZipEntry(dir.getName() + "/"));
            zip.closeEntry();
            List<File> files = new ArrayList<>();
            listFiles(dir, files);
            for (File f : files) {
                String rel = dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
                if (rel.equals(SyncData.BUNDLE_SETTINGS)) continue;
                byte[] bytes;
                if (f.equals(descriptorFile) && descriptorFile.isFile() && !descriptor.has("timestamp")) {
                    JsonObject d = descriptor.deepCopy();
                    d.addProperty("timestamp", SyncData.lastModified(dir));
                    bytes = Router.GSON.toJson(d).getBytes(StandardCharsets.UTF_8);
                } else {
                    bytes = Files.readAllBytes(f.toPath());
                }
                zip.putNextEntry(new ZipEntry(dir.getName() + "/" + rel));
                zip.write(bytes);
                zip.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    private static void listFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        java.util.Arrays.sort(children);
        for (File c : children) {
            if (c.isDirectory()) listFiles(c, out);
            else out.add(c);
        }
    }
}
