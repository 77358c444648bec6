/*
 * Stand-in for the MDC server: the server's static resources (GET {serverurl}/resources/<file>), which the app's file
 * download dialog (gui/dialog/FileDownloadDialog) fetches. Each file of the data folder resources/ is served as it
 * is; any other name is 404 NOT_FOUND.
 */
package server;

import java.io.File;
import java.net.URLConnection;
import java.nio.file.Files;

import server.Router.Auth;

final class ResourceRoutes {

    private ResourceRoutes() {
    }

    static void register(Router router, Store store) {
        File[] files = new File(store.dataDir, "resources").listFiles(File::isFile);
        if (files == null) return;
        for (File file : files) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            router.instance("GET", "/resources/" + file.getName(), Auth.NONE,
                    c -> c.sendBytes(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath())));
        }
    }
}
