/*
 * Stand-in for the MDC server: the client settings files (GET https://updates.example/clientsettings/<file>),
 * e.g. ANDROID_<package>.appudate.json, the app-update notice the app reads on resume (app/AppUpdater). Each file of
 * the data folder clientsettings/ is served as it is, as JSON; any other name is 404 NOT_FOUND.
 */
package server;

import java.io.File;
import java.nio.file.Files;

import server.Router.Auth;

final class ClientSettingsRoutes {

    private ClientSettingsRoutes() {
    }

    static void register(Router router, Store store) {
        File[] files = new File(store.dataDir, "clientsettings").listFiles(File::isFile);
        if (files == null) return;
        for (File file : files) {
            router.global("GET", "/clientsettings/" + file.getName(), Auth.NONE,
                    c -> c.sendBytes(200, "application/json; charset=utf-8", Files.readAllBytes(file.toPath())));
        }
    }
}
