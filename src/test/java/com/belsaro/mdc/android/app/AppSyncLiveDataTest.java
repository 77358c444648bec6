package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.ServerData;
import com.facebook.react.bridge.CatalystInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import host.rn.JsBridge;
import host.rn.MainLooper;

/** Live data: the polling loop that fetches the server's changes (get-data-only syncs) while the app runs. */
@RunWith(RobolectricTestRunner.class)
public class AppSyncLiveDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerData server;

    @Before
    public void startServer() throws Exception {
        server = ServerData.start(folder.newFolder("data"), folder.newFolder("store"));
    }

    @After
    public void stopServer() {
        // The live-data instance is shared, so polling is also stopped here in case the test fails
        // before its own stop.
        AppSyncLiveData.getInstance().stop();
        server.server.stop();
    }

    @Test
    public void pollingBringsEachChangeOfTheServerUntilStopped() throws Exception {
        Run.signedIn("mario.rossi", "Mario2024");
        CatalystInstance home = JsBridge.instanceRunning("home");
        // C010 is stored locally first, so that the delete in the second poll can be observed.
        JsBridge.call(home, "EntityModule", "upsert", "customers", "[{\"code\":\"C010\",\"name\":\"Gialli Sas\"}]").await();
        AtomicInteger entityChanges = new AtomicInteger();
        AppSyncLiveData live = AppSyncLiveData.getInstance();
        // Only changes to table data are counted. Each poll that brings such changes adds one.
        live.setSyncLiveDataCallback(new AppSyncLiveData.SyncLiveDataCallback() {
            @Override
            public void onDefinitionDataChanged() {
            }

            @Override
            public void onTabgenDataChanged() {
                entityChanges.incrementAndGet();
            }
        });

        // the first poll goes at once
        server.append("sample_area", "entity", "V=name|?|C003|?|customers|?|Neri Snc\n");
        live.start(1000);
        assertTrue(live.isRunning());
        // 1000 ms was asked for, but the interval reads back as 10 s.
        assertEquals(10_000, live.getInterval());
        MainLooper.await("first poll", () -> entityChanges.get() == 1);
        assertTrue(customer(home, "C003").contains("Neri Snc"));

        // the next one an interval later, with a delete and an insert of the same table
        server.append("sample_area", "entity", "RO=3\nV=name|?|C010|?|customers|?|Gialli Sas\n"
                + "RO=1\nV=name|?|C004|?|customers|?|Gialli Srl\n");
        // 25 seconds covers one 10-second interval plus the sync itself.
        MainLooper.await("second poll", () -> entityChanges.get() == 2, java.time.Duration.ofSeconds(25));
        assertTrue(customer(home, "C004").contains("Gialli Srl"));
        assertFalse(customer(home, "C010").contains("Gialli Sas"));

        live.stop();
        assertFalse(live.isRunning());
    }

    private static String customer(CatalystInstance home, String key) {
        Object value = JsBridge.call(home, "EntityModule", "get", "customers", key).await().value();
        return String.valueOf(value);
    }
}
