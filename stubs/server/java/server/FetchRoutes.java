/*
 * Stand-in for the MDC server: the fetch-and-store source, a plain GET without authorization, as the app's
 * SyncFetchAndStore sends it.
 *
 * GET <server>/syncserver/fetch?table=<name>: the table file tables/<area>/<name>.txt of the instance's area, in the
 *   data text format of a sync download (SyncText: VERSION=2 ... end marker; the file's comments left out).
 *   404 NOT_FOUND when the area has no such table.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import server.Router.ApiError;
import server.Router.Auth;
import server.Router.Call;

final class FetchRoutes {

    private final SyncData data;

    private FetchRoutes(Store store) {
        this.data = new SyncData(store);
    }

    static void register(Router router, Store store) {
        FetchRoutes f = new FetchRoutes(store);
        router.instance("GET", "/syncserver/fetch", Auth.NONE, f::fetch);
    }

    private void fetch(Call c) throws IOException {
        String table = c.query("table");
        String area = Store.str(c.server, "area");
        c.note = "fetch table " + table + " of area " + area;
        File file = new File(data.tablesDir(area), Store.safeName(table) + ".txt");
        if (table.isEmpty() || !file.isFile()) {
            throw new ApiError(404, "NOT_FOUND", "No table " + table + " in area " + area);
        }
        List<SyncText.Item> items = SyncText.parseFile(file);
        c.note += " " + SyncText.rowCount(items) + " rows";
        String text = SyncText.pages(items, Integer.MAX_VALUE).get(0);
        c.sendBytes(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
