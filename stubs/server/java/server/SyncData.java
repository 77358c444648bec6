/*
 * Stand-in for the MDC server: the data the sync server sends down and what the app uploads with a sync.
 *
 * Data (read on every sync, so edits apply at once), in the data folder:
 *   tables/<area>/<table>.txt   the rows of an area's tables in the data text format (SyncText): T=, TF=, RO=, V=,
 *                               optional CMD=DELETE_ALL; '#' starts a comment line. Sent in the order configtable,
 *                               entitydef, entity, formbase, formconfig, then the other files by name.
 *   bundles/<bundleId>/         one folder per bundle: index.android.jsbundle, descriptor.json
 *                               ({"mdcx-api-level":"3","mdcx-app-version":...}) and any other file of the bundle,
 *                               all zipped for /bundle/download; bundle.json (server side only, not zipped):
 *                               {areas[] (none = every area), startOrder, buttonId, params (string or object)}.
 *                               Each folder is one row of the table "bundle" of the areas it serves.
 *   server.json "sync"          {pageRows: rows per download text before it is paged with CMD_TABGEN (500),
 *                               deleteAllOnFullSync: CMD_SYNCALLDATA answers start with CMD=DELETE_ALL (true)}
 *
 * serverlastupdated: the newest change (ms) of an area's table files, its folder and the folders of its bundles.
 * Every download ends with the configtable row serverlastupdated, which the app sends back as LASTUPDATED: a
 * CMD_SYNCDATA then gets only the table files and bundles changed since (CMD_SYNCALLDATA always gets all of
 * them). Rows removed from a file reach the app with a full sync, or as RO=3 rows.
 *
 * State, in the store folder:
 *   received/sync/<user>/magicdata.json         the magicdata rows the user uploaded (by groupid, bundleid,
 *                                               category, categorykey; the newest upload of a key wins)
 *   received/sync/<user>/<time>-<command>.txt   each upload text as received (<time>-beacon-locations.json: the
 *                                               beacon sightings, SyncRoutes)
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import server.SyncText.Item;
import server.SyncText.Row;
import server.SyncText.Table;

import static server.Store.arr;
import static server.Store.bool;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.str;

final class SyncData {

    /** Send order of the table files; other files follow by name. */
    private static final List<String> TABLE_ORDER = Arrays.asList("configtable", "entitydef", "entity", "formbase", "formconfig");
    static final String BUNDLE_JS = "index.android.jsbundle";
    static final String BUNDLE_SETTINGS = "bundle.json";
    private static final List<String> MAGICDATA_KEY = Arrays.asList("groupid", "bundleid", "category", "categorykey");

    private final Store store;

    SyncData(Store store) {
        this.store = store;
    }

    // ------------------------------------------------------------------------------------------ settings

    int pageRows() {
        return (int) Math.max(1, num(obj(store.config(), "sync"), "pageRows", 500));
    }

    boolean deleteAllOnFullSync() {
        JsonObject sync = obj(store.config(), "sync");
        return !sync.has("deleteAllOnFullSync") || bool(sync, "deleteAllOnFullSync");
    }

    // ------------------------------------------------------------------------------------------ tables

    File tablesDir(String area) {
        return new File(new File(store.dataDir, "tables"), Store.safeName(area));
    }

    /** The table files of an area in send order. */
    List<File> tableFiles(String area) {
        File[] files = tablesDir(area).listFiles((dir, name) -> name.endsWith(".txt"));
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort(Comparator.comparingInt((File f) -> {
            int i = TABLE_ORDER.indexOf(tableOf(f));
            return i < 0 ? TABLE_ORDER.size() : i;
        }).thenComparing(File::getName));
        return list;
    }

    private static String tableOf(File f) {
        String n = f.getName();
        return n.substring(0, n.length() - 4).toLowerCase(Locale.ROOT);
    }

    /** All rows an area holds: its table files and its bundle rows (for server script functions). */
    List<Table> tables(String area) throws IOException {
        List<Table> out = new ArrayList<>();
        for (File f : tableFiles(area)) {
            for (Item item : SyncText.parseFile(f)) {
                if (item.table != null) out.add(item.table);
            }
        }
        out.add(bundleTable(area, 0L));
        return out;
    }

    // ------------------------------------------------------------------------------------------ bundles

    File bundlesDir() {
        return new File(store.dataDir, "bundles");
    }

    /** The folder of a bundle, or null when there is none (or the id is not a plain folder name). */
    File bundleDir(String bundleId) {
        if (bundleId == null || bundleId.isEmpty() || !bundleId.equals(Store.safeName(bundleId))) return null;
        File dir = new File(bundlesDir(), bundleId);
        return dir.isDirectory() ? dir : null;
    }

    JsonObject bundleSettings(File bundleDir) {
        return Store.readObject(new File(bundleDir, BUNDLE_SETTINGS));
    }

    /** Whether a bundle serves an area: bundle.json "areas" lists it, or has no list. */
    boolean bundleServes(File bundleDir, String area) {
        JsonObject settings = bundleSettings(bundleDir);
        return !settings.has("areas") || Store.contains(arr(settings, "areas"), area);
    }

    /** The bundle folders serving an area, by name. */
    List<File> bundleDirs(String area) {
        File[] dirs = bundlesDir().listFiles(File::isDirectory);
        List<File> list = new ArrayList<>();
        if (dirs != null) {
            for (File d : dirs) {
                if (bundleServes(d, area)) list.add(d);
            }
        }
        list.sort(Comparator.comparing(File::getName));
        return list;
    }

    /**
     * The table "bundle" of an area: a row per bundle folder changed after {@code since} (bundleid, bundlevalues
     * {androidFile, startOrder, buttonId, params}); androidFile names the bundle's script, "" when it has none.
     */
    Table bundleTable(String area, long since) {
        Table t = new Table("bundle", SyncText.list("bundleid", "bundlevalues"));
        for (File dir : bundleDirs(area)) {
            if (lastModified(dir) <= since) continue;
            JsonObject settings = bundleSettings(dir);
            JsonObject values = new JsonObject();
            values.addProperty("androidFile", new File(dir, BUNDLE_JS).isFile() ? dir.getName() + "/" + BUNDLE_JS : "");
            values.addProperty("startOrder", num(settings, "startOrder"));
            values.addProperty("buttonId", str(settings, "buttonId"));
            values.addProperty("params", str(settings, "params"));
            t.rows.add(new Row(SyncText.OP_UPSERT, SyncText.list(dir.getName(), values.toString())));
        }
        return t;
    }

    // ------------------------------------------------------------------------------------------ downloads

    /** The newest change of an area's data: its table files, their folder and its bundle folders. */
    long serverLastUpdated(String area) {
        long last = tablesDir(area).lastModified();
        for (File f : tableFiles(area)) last = Math.max(last, f.lastModified());
        for (File d : bundleDirs(area)) last = Math.max(last, lastModified(d));
        return last;
    }

    /** A download: what to send, and which tables it holds. */
    static final class Download {
        final List<Item> items = new ArrayList<>();
        final List<String> tables = new ArrayList<>();
        long serverLastUpdated;

        int rows() {
            return SyncText.rowCount(items);
        }
    }

    /**
     * What a sync sends to the app of an area.
     *
     * @param lastUpdated the serverlastupdated the app sent (LASTUPDATED), "" when it has none
     * @param full        CMD_SYNCALLDATA: everything, after CMD=DELETE_ALL when so configured
     */
    Download download(String area, String lastUpdated, boolean full) throws IOException {
        long since;
        try {
            since = lastUpdated == null || lastUpdated.trim().isEmpty() ? 0L : Long.parseLong(lastUpdated.trim());
        } catch (NumberFormatException e) {
            since = 0L;
        }
        Download d = new Download();
        d.serverLastUpdated = serverLastUpdated(area);
        // Everything when asked, when the app has nothing, or when its value is not one this data ever had.
        boolean everything = full || since <= 0 || since > d.serverLastUpdated;
        long from = everything ? 0L : since;
        if (full && deleteAllOnFullSync()) d.items.add(Item.command("DELETE_ALL"));
        for (File f : tableFiles(area)) {
            if (f.lastModified() <= from) continue;
            for (Item item : SyncText.parseFile(f)) {
                d.items.add(item);
                if (item.table != null && !d.tables.contains(item.table.name)) d.tables.add(item.table.name);
            }
        }
        Table bundles = bundleTable(area, from);
        if (!bundles.rows.isEmpty()) {
            d.items.add(Item.of(bundles));
            d.tables.add(bundles.name);
        }
        if (!d.items.isEmpty() || since != d.serverLastUpdated) {
            Table config = new Table("configtable", SyncText.list("paramname", "paramvalue"));
            config.rows.add(new Row(SyncText.OP_UPSERT, SyncText.list("serverlastupdated", String.valueOf(d.serverLastUpdated))));
            d.items.add(Item.of(config));
            if (!d.tables.contains(config.name)) d.tables.add(config.name);
        }
        return d;
    }

    /** The newest change in a folder tree (the folder itself included). */
    static long lastModified(File f) {
        long last = f.lastModified();
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) last = Math.max(last, lastModified(c));
        }
        return last;
    }

    // ------------------------------------------------------------------------------------------ uploads

    private File userDir(String user) {
        return new File(new File(new File(store.storeDir, "received"), "sync"), Store.safeName(user));
    }

    /**
     * Keeps an upload: the text as received, and its magicdata rows merged into the user's magicdata.json.
     *
     * @return the number of magicdata rows the upload held
     */
    synchronized int keepUpload(String user, String deviceId, String command, String text, SyncText.Upload upload) {
        keepText(user, command + ".txt", text);
        Table magic = upload.table("magicdata");
        if (magic == null || magic.rows.isEmpty()) return 0;
        File file = new File(userDir(user), "magicdata.json");
        JsonObject root = Store.readObject(file);
        JsonArray rows = arr(root, "rows");
        long now = System.currentTimeMillis();
        for (Row row : magic.rows) {
            JsonObject r = new JsonObject();
            magic.asMap(row).forEach(r::addProperty);
            for (Iterator<JsonElement> it = rows.iterator(); it.hasNext(); ) {
                if (sameKey(it.next().getAsJsonObject(), r)) it.remove();
            }
            if (row.op == SyncText.OP_DELETE) continue;
            r.addProperty("deviceId", deviceId);
            r.addProperty("receivedUtc", now);
            rows.add(r);
        }
        root.add("rows", rows);
        Store.writeJson(file, root);
        return magic.rows.size();
    }

    /** Keeps an upload as received: received/sync/<user>/<time>-<name>. */
    synchronized void keepText(String user, String name, String text) {
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.ROOT).format(new Date());
        Store.writeText(new File(userDir(user), stamp + "-" + name), text);
    }

    /** The magicdata rows a user has uploaded so far. */
    synchronized JsonArray magicData(String user) {
        return arr(Store.readObject(new File(userDir(user), "magicdata.json")), "rows");
    }

    private static boolean sameKey(JsonObject a, JsonObject b) {
        for (String k : MAGICDATA_KEY) {
            if (!str(a, k).equals(str(b, k))) return false;
        }
        return true;
    }

    static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }
}
