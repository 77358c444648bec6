package com.belsaro.mdc.android.support.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.ServerData;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.support.beacon.store.LocationAndDistanceBeaconStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import host.AppStart;
import host.rn.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class BeaconSightingsTest {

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

    /**
     * The area's settings turn distance beacons on: the main screen starts the beacon service when it is first shown
     * with the user signed in (at the next start); the distance beacon seen is stored, sent with the upload that runs
     * every 30 s and then dropped from the store.
     */
    @Test
    public void aDistanceBeaconInRangeIsSentToTheServer() throws Exception {
        // Distance beacons use major 7, which matches scan(7, 12) below.
        server.append("sample_area", "configtable", "V=enablebeacons|?|true\nV=distancebeaconenabled|?|true\n"
                + "V=distancebeaconuuid|?|" + Beacons.UUID + "\nV=distancebeaconmajor|?|7\nV=distancebeaconrangemetersalarm|?|2\n");
        // The main screen starts the service when it is first shown with a user signed in, so both
        // of these must hold before launch.
        Run.signedIn("mario.rossi", "Mario2024");
        Beacons.bluetoothOn();
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = AppStart.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // The splash hands over to the main screen, and that start queues the beacon service
        // intent that startService takes.
        AppStart.launch(Run.next(splash, FrmMdcApp.class.getName()));

        Beacons.startService();
        Beacons.scan(7, 12);
        LocationAndDistanceBeaconStore sightings = LocationAndDistanceBeaconStore.getInstance();
        // No wait is needed here, because the sighting is stored while the scan callback runs.
        assertEquals(1, sightings.size());
        // 45 s leaves room above the 30 s upload period. An empty store means the sighting was
        // sent and then dropped.
        MainLooper.await("sightings sent", () -> sightings.size() == 0, Duration.ofSeconds(45));
        String sent = Beacons.uploaded(new File(folder.getRoot(), "store/received/sync/mario.rossi"), "-beacon-locations.json");
        assertTrue(sent, sent.contains("\"major\":\"7\"") && sent.contains("\"type\":\"DISTANCE\""));
    }
}
