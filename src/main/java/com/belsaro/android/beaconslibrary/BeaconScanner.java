package com.belsaro.android.beaconslibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.belsaro.android.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for BLE beacons with Android's BluetoothLeScanner and reports every decoded sighting
 * (iBeacon, Eddystone-UID, see {@link BeaconParser}) to the listener. The scan is filtered on the
 * two frame kinds, so it keeps running with the screen off. Sightings are not merged: the same
 * beacon is reported each time it is heard.
 */
public class BeaconScanner {

    private static final String TAG = "BEACON_SCANNER";

    /**
     * The 16-bit Eddystone UUID 0xFEAA written in the Bluetooth base UUID form.
     */
    private static final ParcelUuid EDDYSTONE_SERVICE_UUID = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");

    /**
     * Receives each beacon sighting, on the thread Android delivers scan results on (the main thread).
     */
    public interface BeaconScannerListener {
        void onBeacon(Beacon beacon);
    }

    private final Context mContext;
    private final BeaconParser mDefaultParser;
    /**
     * Volatile, because it can be set from any thread and is read on the callback thread.
     */
    private volatile BeaconScannerListener mListener;
    private BluetoothLeScanner mScanner;
    private ScanCallback mScanCallback;
    private boolean mScanning = false;

    public BeaconScanner(Context context) {
        // The application context avoids holding an Activity. The given context is used when no
        // application context is available.
        Context appContext = context != null ? context.getApplicationContext() : null;
        mContext = appContext != null ? appContext : context;
        mDefaultParser = new BeaconParser();
    }

    /**
     * The parser used for every scan result; extra data fields are added to it.
     */
    public BeaconParser getDefaultParser() {
        return mDefaultParser;
    }

    public void setBeaconScannerListener(BeaconScannerListener listener) {
        mListener = listener;
    }

    /**
     * Starts scanning.
     *
     * @param scanMode one of ScanSettings.SCAN_MODE_*: 0 low power, 1 balanced, 2 low latency
     *                 (out-of-range values use balanced)
     * @return true when the scan was started; false when Bluetooth LE is missing, off, or not permitted
     */
    public synchronized boolean start(int scanMode) {
        // A running scan is stopped first, so its callback does not keep delivering results
        // alongside the new one.
        if (mScanning) {
            stop();
        }
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            Logger.w(TAG, "start: Bluetooth not available");
            return false;
        }
        if (!adapter.isEnabled()) {
            Logger.w(TAG, "start: Bluetooth is off");
            return false;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Logger.w(TAG, "start: Bluetooth LE scanner not available");
            return false;
        }

        // Unknown modes are mapped to balanced rather than passed to the platform.
        int mode = scanMode;
        if (mode != ScanSettings.SCAN_MODE_LOW_POWER && mode != ScanSettings.SCAN_MODE_BALANCED
                && mode != ScanSettings.SCAN_MODE_LOW_LATENCY) {
            mode = ScanSettings.SCAN_MODE_BALANCED;
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(mode)
                .setReportDelay(0)
                .build();

        List<ScanFilter> filters = new ArrayList<>();
        // iBeacon: Apple manufacturer data starting with 0x02 0x15
        filters.add(new ScanFilter.Builder()
                .setManufacturerData(Beacon.MANUFACTURER_APPLE, new byte[]{0x02, 0x15}, new byte[]{(byte) 0xFF, (byte) 0xFF})
                .build());
        // Eddystone
        filters.add(new ScanFilter.Builder()
                .setServiceData(EDDYSTONE_SERVICE_UUID, new byte[0])
                .build());

        // A new callback for every start. stop must pass this same instance to stopScan.
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                handleScanResult(result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                if (results != null) {
                    for (ScanResult result : results) {
                        handleScanResult(result);
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                Logger.w(TAG, "onScanFailed: error " + errorCode);
                // Runs on the callback thread, so it locks like start and stop. mScanCallback
                // stays set, so stop still calls stopScan.
                synchronized (BeaconScanner.this) {
                    mScanning = false;
                }
            }
        };

        try {
            scanner.startScan(filters, settings, mScanCallback);
            // These fields are set only after startScan returned without throwing.
            mScanner = scanner;
            mScanning = true;
            Logger.d(TAG, "start: scanning, mode " + mode);
            return true;
        } catch (SecurityException e) {
            Logger.e(TAG, e, "start: Bluetooth scan permission missing");
        } catch (Exception e) {
            Logger.e(TAG, e, "start");
        }
        // Cleared on failure, so a later stop does nothing.
        mScanCallback = null;
        return false;
    }

    /**
     * Stops scanning; does nothing when not scanning.
     */
    public synchronized void stop() {
        // Goes on when a callback exists even if onScanFailed already cleared mScanning.
        if (!mScanning && mScanCallback == null) {
            return;
        }
        try {
            if (mScanner != null && mScanCallback != null) {
                BluetoothAdapter adapter = getAdapter();
                // stopScan on a switched-off adapter throws
                if (adapter != null && adapter.isEnabled()) {
                    mScanner.stopScan(mScanCallback);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e, "stop");
        }
        // The state is reset even when stopScan threw or was skipped.
        mScanning = false;
        mScanCallback = null;
        mScanner = null;
        Logger.d(TAG, "stop: scanning stopped");
    }

    /**
     * Decodes a raw scan record and reports the beacon it holds, if any. Scan results go through
     * here; it can also be fed records received in other ways.
     *
     * @return the beacon reported, or null
     */
    public Beacon onScanRecord(byte[] scanRecord, int rssi, String address, String name) {
        // The timestamp is the time of decoding, not a time taken from the ScanResult.
        Beacon beacon = mDefaultParser.parse(scanRecord, rssi, address, name, System.currentTimeMillis());
        if (beacon != null) {
            // The volatile field is copied once, so the null check and the call see the same
            // listener.
            BeaconScannerListener listener = mListener;
            if (listener != null) {
                // A throwing listener is only logged. Result delivery goes on, and the beacon is
                // still returned.
                try {
                    listener.onBeacon(beacon);
                } catch (Exception e) {
                    Logger.e(TAG, e, "listener error");
                }
            }
        }
        return beacon;
    }

    private void handleScanResult(ScanResult result) {
        if (result == null) {
            return;
        }
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        String address = null;
        // May be null. The parser then reads the name from the raw bytes.
        String name = record.getDeviceName();
        BluetoothDevice device = result.getDevice();
        if (device != null) {
            address = device.getAddress();
        }
        onScanRecord(record.getBytes(), result.getRssi(), address, name);
    }

    private BluetoothAdapter getAdapter() {
        try {
            if (mContext != null) {
                // BluetoothManager is preferred. The default adapter is used when there is no
                // context or manager; any exception gives null, which start reports as Bluetooth
                // not available.
                BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                if (manager != null) {
                    return manager.getAdapter();
                }
            }
            return BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            Logger.e(TAG, e, "getAdapter");
            return null;
        }
    }
}
