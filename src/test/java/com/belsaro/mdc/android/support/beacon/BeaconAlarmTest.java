package com.belsaro.mdc.android.support.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import host.rn.JsBridge;
import host.rn.NativeCall;

@RunWith(RobolectricTestRunner.class)
public class BeaconAlarmTest {

    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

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
     * comes in range, the countdown notification runs out and the alarm reaches the server's gps tracker (E25).
     */
    @Test
    public void theAlarmBeaconInRangeSendsTheAlarm() throws Exception {
        server.append("sample_area", "configtable", "V=locationbeaconenabled|?|true\nV=locationbeaconuuid|?|" + UUID
                + "\nV=locationbeaconmajor|?|8\nV=locationbeaconevicespecs|?|[{\"manufacturer\":\"" + Build.MANUFACTURER
                + "\",\"model\":\"" + Build.MODEL + "\",\"rssi\":-60}]\n");
        Run.signedIn("mario.rossi", "Mario2024");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);

        NativeCall started = JsBridge.call(JsBridge.instanceRunning("home"), "BeaconModule", "startAlarmBeacon",
                Map.of("beacon", Map.of("uuid", UUID.toUpperCase(), "major", 7, "minor", 12))).await();
        assertTrue(started.toString(), started.isResolved());

        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BeaconService.class.getName(), intent.getComponent().getClassName());
        ServiceController<BeaconService> controller = Robolectric.buildService(BeaconService.class, intent).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        // The scan result goes to the callback the scanner registered (the shadow's addScanResult did not hand it on).
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, iBeacon(8, 1));
        }
        Run.until(() -> !LocationAndDistanceBeaconStore.getInstance().get().getData().isEmpty());
        // RSSI -60 at a 1 m RSSI of -60: 0.89976 * 1^7.7095 + 0.111
        assertEquals(1.01076, LocationAndDistanceBeaconStore.getInstance().get().getData().get(0).getDistance(), 1e-9);
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, iBeacon(7, 12));
        }
        File received = new File(store, "received/sync/mario.rossi");
        Run.until(() -> uploaded(received) != null);
        assertTrue(uploaded(received), uploaded(received).contains("T=gpstracker"));
    }

    /** An iBeacon advertisement (flags, Apple manufacturer data 02 15, UUID, major, minor, tx power). */
    private static ScanResult iBeacon(int major, int minor) {
        byte[] record = new byte[30];
        int i = 0;
        record[i++] = 2; record[i++] = 0x01; record[i++] = 0x06;
        record[i++] = 26; record[i++] = (byte) 0xFF; record[i++] = 0x4C; record[i++] = 0x00; record[i++] = 0x02; record[i++] = 0x15;
        String hex = UUID.replace("-", "");
        for (int k = 0; k < 16; k++) {
            record[i++] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        }
        record[i++] = (byte) (major >> 8); record[i++] = (byte) major;
        record[i++] = (byte) (minor >> 8); record[i++] = (byte) minor;
        record[i] = (byte) -59;
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, record));
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), scanRecord, -60, 0);
    }

    private static String uploaded(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith("-CMD_SYNCLOCATIONDATA.txt"));
        if (files == null || files.length == 0) return null;
        try {
            return new String(Files.readAllBytes(files[0].toPath()));
        } catch (Exception e) {
            return null;
        }
    }
}
