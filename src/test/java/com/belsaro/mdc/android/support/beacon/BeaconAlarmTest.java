package com.belsaro.mdc.android.support.beacon;

import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.Run;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

import host.AppStart;
import host.rn.JsBridge;
import host.rn.NativeCall;
import server.MdcServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconAlarmTest {

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private MdcServer server;

    @Before
    public void startServer() throws Exception {
        server = AppStart.startServer(store.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * JS sets the alarm beacon and starts discovery; the beacon service scans, the alarm beacon comes in range, the
     * countdown notification runs out and the alarm reaches the server's gps tracker (E25).
     */
    @Test
    public void theAlarmBeaconInRangeSendsTheAlarm() throws Exception {
        Run.signedIn("mario.rossi", "Mario2024");
        Beacons.bluetoothOn();

        NativeCall started = JsBridge.call(JsBridge.instanceRunning("home"), "BeaconModule", "startAlarmBeacon",
                Map.of("beacon", Map.of("uuid", Beacons.UUID.toUpperCase(), "major", 7, "minor", 12))).await();
        assertTrue(started.toString(), started.isResolved());

        Beacons.startServiceAndScan();
        File received = new File(store.getRoot(), "received/sync/mario.rossi");
        Run.until(() -> Beacons.uploaded(received, "-CMD_SYNCLOCATIONDATA.txt") != null);
        assertTrue(Beacons.uploaded(received, "-CMD_SYNCLOCATIONDATA.txt").contains("T=gpstracker"));
    }
}
