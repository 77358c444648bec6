package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.ServerData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.rn.JsBridge;
import host.rn.MainLooper;

/** Fetch-and-store: a data text fetched by URL (no sign-in header) and its rows upserted in the local database. */
@RunWith(RobolectricTestRunner.class)
public class AppSyncFetchAndStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerData server;

    @Before
    public void startServer() throws Exception {
        server = ServerData.start(folder.newFolder("data"), folder.newFolder("store"));
    }

    @After
    public void stopServer() {
        server.server.stop();
    }

    @Test
    public void theFetchedRowsAreStoredAndAFailedFetchIsReported() throws Exception {
        Run.signedIn("mario.rossi", "Mario2024");
        // Appended after sign-in, so the row exists only on the server until the fetch brings it.
        server.append("sample_area", "entity", "V=name|?|C003|?|customers|?|Neri Snc\n");
        List<String> results = new ArrayList<>();
        AppSyncFetchAndStoreProcess.SyncFetchAndStoreCallback callback = new AppSyncFetchAndStoreProcess.SyncFetchAndStoreCallback() {
            @Override
            public void onSuccess(String tableName, int recCount) {
                results.add("ok " + tableName + " " + recCount);
            }

            @Override
            public void onFailure(String tableName, String reason) {
                results.add("failed " + tableName + " " + reason);
            }
        };

        AppSyncFetchAndStoreProcess.getInstance().fetchAndStore(
                "https://sync.example/srv_sample_area/syncserver/fetch?table=entity", "customers", callback);
        MainLooper.await("fetched", () -> !results.isEmpty());
        // The expected count is every row line of the table file, not only the appended one.
        long rowsSent = Files.readAllLines(new File(server.data, "tables/sample_area/entity.txt").toPath()).stream()
                .filter(line -> line.startsWith("V=")).count();
        assertEquals("ok customers " + rowsSent, results.get(0));
        // Read back through the running home bundle, which shows that the row reached the local
        // database.
        Object customer = JsBridge.call(JsBridge.instanceRunning("home"), "EntityModule", "get", "customers", "C003").await().value();
        assertTrue(String.valueOf(customer), String.valueOf(customer).contains("Neri Snc"));

        // The stub server has no orders table. This fetch must end in onFailure carrying the 404.
        AppSyncFetchAndStoreProcess.getInstance().fetchAndStore(
                "https://sync.example/srv_sample_area/syncserver/fetch?table=orders", "orders", callback);
        // The first result stays at index 0, so the failure is the second entry.
        MainLooper.await("refused", () -> results.size() == 2);
        assertEquals("failed HTTP_REQUEST_ERROR Response code: 404", results.get(1));
    }
}
