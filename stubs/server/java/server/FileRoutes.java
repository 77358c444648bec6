/*
 * Stand-in for the MDC server: file downloads from its data folder, as the app's AppResources fetches them.
 *
 * GET /data/v0/blob/raw/<blobId> (host services.mdc-platform.example): the file blobs/<blobId>.
 * GET <server>/files/<path> (a path below a sync server instance): the file files/<path>.
 * Both need the user's bearer token (the app leaves it out for a "public" download: 401 then); 404 NOT_FOUND when
 * there is no such file. Answered with Content-Length and a Content-Type from the file's extension.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

import server.Router.ApiError;
import server.Router.Auth;
import server.Router.Call;

final class FileRoutes {

    private final Store store;

    private FileRoutes(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        FileRoutes f = new FileRoutes(store);
        router.global("GET", "/data/v0/blob/raw/*", Auth.BEARER_AND_MDC, c -> f.send(c, "blobs"));
        router.instance("GET", "/files/*", Auth.BEARER_AND_MDC, c -> f.send(c, "files"));
    }

    private void send(Call c, String folder) throws IOException {
        File root = new File(store.dataDir, folder).getCanonicalFile();
        File file = new File(root, c.rest).getCanonicalFile();
        c.note = folder + "/" + c.rest;
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            throw new ApiError(404, "NOT_FOUND", "No file " + c.rest);
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        c.sendBytes(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }
}
