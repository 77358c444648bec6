package com.belsaro.mdc.android.support.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.ServerData;
import com.belsaro.mdc.android.support.beacon.store.LocationAndDistanceBeaconStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

import host.rn.JsBridge;
import host.rn.NativeCall;

@RunWith(RobolectricTestRunner.class)
public class BeaconAlarmTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File store;
    private ServerData server;

    @Before
    public void startServer() throws Exception {
        store = folder.newFolder("store");
        server = ServerData.start(folder.newFolder("data"), store);
    }

    @After
    public void stopServer() {
        server.server.stop();
    }

    /**
     * JS sets the alarm beacon and starts discovery; the beacon service scans, a location beacon of the area's
     * settings is kept with its distance (by the 1 m RSSI that the settings give for this device), the alarm beacon
     * comes in range, the countdown notification runs out and the alarm reaches the server's gps tracker.
     */
    @Test
    public void theAlarmBeaconInRangeSendsTheAlarm() throws Exception {
        // Location beacons use major 8, so scan(8, 1) below is one and scan(7, 12), the alarm
        // beacon, is not. The device rssi of -60 equals the RSSI every fake scan reports, which
        // gives a ratio of 1 in the distance formula.
        server.append("sample_area", "configtable", "V=locationbeaconenabled|?|true\nV=locationbeaconuuid|?|" + Beacons.UUID
                + "\nV=locationbeaconmajor|?|8\nV=locationbeaconevicespecs|?|[{\"manufacturer\":\"" + Build.MANUFACTURER
                + "\",\"model\":\"" + Build.MODEL + "\",\"rssi\":-60}]\n");
        Run.signedIn("mario.rossi", "Mario2024");
        Beacons.bluetoothOn();

        // The same UUID the scans send, written in upper case.
        NativeCall started = JsBridge.call(JsBridge.instanceRunning("home"), "BeaconModule", "startAlarmBeacon",
                Map.of("beacon", Map.of("uuid", Beacons.UUID.toUpperCase(), "major", 7, "minor", 12))).await();
        assertTrue(started.toString(), started.isResolved());

        Beacons.startService();
        Beacons.scan(8, 1);
        // The store is filled off the test thread, so wait for it before reading its first entry.
        Run.until(() -> !LocationAndDistanceBeaconStore.getInstance().get().getData().isEmpty());
        // RSSI -60 at a 1 m RSSI of -60: 0.89976 * 1^7.7095 + 0.111
        assertEquals(1.01076, LocationAndDistanceBeaconStore.getInstance().get().getData().get(0).getDistance(), 1e-9);
        Beacons.scan(7, 12);
        File received = new File(store, "received/sync/mario.rossi");
        // Another thread writes the upload, so poll for the file under the user's received sync
        // folder.
        Run.until(() -> Beacons.uploaded(received, "-CMD_SYNCLOCATIONDATA.txt") != null);
        assertTrue(Beacons.uploaded(received, "-CMD_SYNCLOCATIONDATA.txt").contains("T=gpstracker"));
    }
}
