package com.belsaro.mdc.android.support.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** What the beacon tests share: Bluetooth on, the beacon service the app started, a beacon in range. */
final class Beacons {

    static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    private Beacons() {
    }

    /** Bluetooth on, with the permissions to scan. */
    static void bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Runs the beacon service that the app started. */
    static void startService() {
        // Takes the oldest start request not yet taken, so call this once per start of the
        // service.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BeaconService.class.getName(), intent.getComponent().getClassName());
        ServiceController<BeaconService> controller = Robolectric.buildService(BeaconService.class, intent).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
    }

    /** The scanner that the service registered sees the beacon UUID major/minor. */
    static void scan(int major, int minor) {
        // The scan result goes to the callback the scanner registered (the shadow's addScanResult did not hand it on).
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            // With no callback registered, nothing is delivered and no error is raised.
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, iBeacon(major, minor));
        }
    }

    /** An iBeacon advertisement (flags, Apple manufacturer data 02 15, UUID, major, minor, tx power). */
    private static ScanResult iBeacon(int major, int minor) {
        // 3 bytes of flags come first, then a 27-byte manufacturer element. Its length byte 26
        // covers the type byte, 2 company bytes, 02 15, 16 UUID bytes, 4 bytes of major and minor
        // and 1 tx byte, so 3 + 27 = 30.
        byte[] record = new byte[30];
        int i = 0;
        record[i++] = 2; record[i++] = 0x01; record[i++] = 0x06;
        record[i++] = 26; record[i++] = (byte) 0xFF; record[i++] = 0x4C; record[i++] = 0x00; record[i++] = 0x02; record[i++] = 0x15;
        String hex = UUID.replace("-", "");
        for (int k = 0; k < 16; k++) {
            record[i++] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        }
        // Big-endian, so major 7 becomes 00 07.
        record[i++] = (byte) (major >> 8); record[i++] = (byte) major;
        record[i++] = (byte) (minor >> 8); record[i++] = (byte) minor;
        record[i] = (byte) -59;
        // parseFromBytes is hidden, so it is reached by reflection.
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, record));
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), scanRecord, -60, 0);
    }

    /** The first file of the folder whose name ends so, or null. */
    static String uploaded(File dir, String suffix) {
        // listFiles gives null while the folder does not exist yet. Read errors also give null, so
        // callers polling for an upload just try again. The file order is whatever listFiles
        // returns.
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        if (files == null || files.length == 0) return null;
        try {
            return new String(Files.readAllBytes(files[0].toPath()));
        } catch (Exception e) {
            return null;
        }
    }
}
