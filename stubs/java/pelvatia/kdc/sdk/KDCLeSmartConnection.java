/*
 * Stand-in for KDCLeSmartConnection of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A Bluetooth LE link to a KDC through a serial (UART) GATT service: the reader notifies its data
 * on the TX characteristic, commands are written to the RX characteristic in chunks of at most
 * 20 bytes. States reported: 0 none, 2 connecting, 3 connected, 4 lost, 5 failed.
 */
@SuppressLint("MissingPermission")
class KDCLeSmartConnection implements KDCConnection {
    private static final String TAG = "KDCLeConn";

    static final UUID UART_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID UART_RX_CHARACTERISTIC_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID UART_TX_CHARACTERISTIC_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID IMMEDIATE_ALERT_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805F9B34FB");
    static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
    static final UUID HID_SERVICE_UUID = UUID.fromString("00001812-0000-1000-8000-00805F9B34FB");
    static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private static final int MAX_CHUNK = 20;
    private static final int WRITE_WAIT_TIME = 1000;

    private final WeakReference<Context> wrContext;
    private final KDCConnectionObserver.ConnectionStateListenerEx stateListener;
    private final KDCConnectionObserver.HandleDataListener dataListener;
    private final KDCConnectionObserver.ScanListener scanListener;
    private final KDCConnectionObserver.ErrorListener errorListener;

    private volatile boolean isConnectionListenerEnabled = true;
    private volatile boolean isDataListenerEnabled = true;
    private volatile boolean secureSocket;
    private volatile boolean disconnectByUser;
    private volatile int state;
    private volatile KDCDevice connectedDevice;
    private KDCDeviceInfo cachedDeviceInfo;

    private BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic rxCharacteristic;
    private volatile CountDownLatch writeLatch;

    private ScanCallback scanCallback;
    private KDCConnectionObserver.ScanListener activeScanListener;

    KDCLeSmartConnection(Context context, KDCConnectionObserver.ConnectionStateListenerEx stateListener,
                         KDCConnectionObserver.HandleDataListener dataListener,
                         KDCConnectionObserver.ScanListener scanListener, KDCConnectionObserver.ErrorListener errorListener) {
        this.wrContext = new WeakReference<>(context);
        this.stateListener = stateListener;
        this.dataListener = dataListener;
        this.scanListener = scanListener;
        this.errorListener = errorListener;
    }

    private BluetoothAdapter getAdapter() {
        Context context = wrContext.get();
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null)
                return manager.getAdapter();
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    private void setState(int newState) {
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_LE_SMART, TAG, "setState() " + state + " -> " + newState);
        state = newState;
        final KDCDevice device = connectedDevice;
        if (stateListener != null && isConnectionListenerEnabled) {
            new Thread("LeStateThread") {
                @Override
                public void run() {
                    stateListener.onConnectionChangedEx(device, newState);
                }
            }.start();
        }
    }

    private void reportError(int errorCode) {
        if (errorListener != null)
            errorListener.onError(connectedDevice, errorCode);
    }

    //region scanning

    @Override
    public synchronized boolean startScan(KDCConnectionObserver.ScanListener listener, List<String> filters) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !adapter.isEnabled())
            return false;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null)
            return false;

        stopScan();

        List<ScanFilter> scanFilters = new ArrayList<>();
        if (filters != null) {
            for (String uuid : filters) {
                try {
                    scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid)).build());
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "bad service filter " + uuid);
                }
            }
        }

        activeScanListener = listener != null ? listener : scanListener;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                KDCConnectionObserver.ScanListener target = activeScanListener;
                BluetoothDevice device = result.getDevice();
                if (target == null || device == null)
                    return;
                ScanRecord record = result.getScanRecord();
                String name = record != null && record.getDeviceName() != null ? record.getDeviceName() : device.getName();
                target.onDeviceScanned(KDCDevice.Type.BLUETOOTH, KDCDevice.Subtype.BLUETOOTH_SMART, name, device,
                        manufacturerData(record));
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results)
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }

            @Override
            public void onScanFailed(int errorCode) {
                KDCConnectionObserver.ScanListener target = activeScanListener;
                if (target != null)
                    target.onScanFailed(errorCode);
            }
        };

        try {
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanner.startScan(scanFilters, settings, scanCallback);
            return true;
        } catch (SecurityException | IllegalStateException e) {
            Log.e(TAG, "scan not started: " + e.getMessage());
            scanCallback = null;
            return false;
        }
    }

    /** The manufacturer data of the advertisement as text (the first entry), or null. */
    private static String manufacturerData(ScanRecord record) {
        if (record == null)
            return null;
        SparseArray<byte[]> data = record.getManufacturerSpecificData();
        if (data == null || data.size() == 0 || data.valueAt(0) == null)
            return null;
        return new String(data.valueAt(0), java.nio.charset.StandardCharsets.ISO_8859_1).trim();
    }

    @Override
    public synchronized void stopScan() {
        if (scanCallback == null)
            return;
        BluetoothAdapter adapter = getAdapter();
        try {
            if (adapter != null && adapter.getBluetoothLeScanner() != null)
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "stopScan: " + e.getMessage());
        }
        scanCallback = null;
        activeScanListener = null;
    }

    //endregion

    @Override
    public void start() {
        // An LE reader does not connect to us: nothing to wait for.
    }

    @Override
    public synchronized boolean connect(KDCDevice device) {
        Context context = wrContext.get();
        if (context == null || device == null || !(device.GetDevice() instanceof BluetoothDevice))
            return false;

        closeGatt();
        disconnectByUser = false;
        connectedDevice = device;
        setState(2);
        try {
            gatt = ((BluetoothDevice) device.GetDevice()).connectGatt(context, false, gattCallback);
        } catch (SecurityException e) {
            Log.e(TAG, "connect: " + e.getMessage());
            gatt = null;
        }
        if (gatt == null) {
            setState(5);
            return false;
        }
        return true;
    }

    private synchronized void closeGatt() {
        rxCharacteristic = null;
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                Log.w(TAG, "close: " + e.getMessage());
            }
            gatt = null;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!g.discoverServices()) {
                    closeGatt();
                    setState(5);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasConnected = state == 3;
                closeGatt();
                if (wasConnected)
                    setState(disconnectByUser ? 0 : 4);
                else if (state == 2)
                    setState(5);
                disconnectByUser = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? g.getService(UART_SERVICE_UUID) : null;
            BluetoothGattCharacteristic tx = service != null ? service.getCharacteristic(UART_TX_CHARACTERISTIC_UUID) : null;
            BluetoothGattCharacteristic rx = service != null ? service.getCharacteristic(UART_RX_CHARACTERISTIC_UUID) : null;
            if (tx == null || rx == null) {
                Log.e(TAG, "no UART service on the device");
                reportError(status);
                closeGatt();
                setState(5);
                return;
            }

            g.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor config = tx.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(config);
            }
            rxCharacteristic = rx;
            setState(3);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value != null && value.length > 0 && isDataListenerEnabled && dataListener != null)
                dataListener.onHandleReceivedData(value, value.length);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            CountDownLatch latch = writeLatch;
            if (latch != null)
                latch.countDown();
            if (status != BluetoothGatt.GATT_SUCCESS)
                reportError(status);
        }
    };

    @Override
    public void stop(boolean byUser) {
        disconnectByUser = byUser;
        boolean wasActive = state == 2 || state == 3;
        closeGatt();
        // close() stops the callbacks, so the end of the link is reported here.
        if (wasActive)
            setState(byUser ? 0 : 4);
        disconnectByUser = false;
        connectedDevice = null;
    }

    @Override
    public void release() {
        isDataListenerEnabled = false;
        stopScan();
        closeGatt();
        connectedDevice = null;
    }

    @Override
    public void setService(String type, IBinder service) {
        // A direct link needs no service.
    }

    @Override
    public KDCDeviceInfo getCachedKDCDeviceInfo() {
        return cachedDeviceInfo;
    }

    @Override
    public void setCachedKDCDeviceInfo(KDCDeviceInfo kdcDeviceInfo) {
        cachedDeviceInfo = kdcDeviceInfo;
    }

    @Override
    public void enableConnectionStateListener(boolean enable) {
        isConnectionListenerEnabled = enable;
    }

    @Override
    public void enableHandleDataListener(boolean enable) {
        isDataListenerEnabled = enable;
    }

    @Override
    public boolean isWakeupNeeded() {
        // An LE link is only up while the reader is awake.
        return false;
    }

    @Override
    public void enableSecureSocket(boolean enable) {
        secureSocket = enable;
    }

    @Override
    public boolean isSecureSocket() {
        return secureSocket;
    }

    @Override
    public boolean isConnected() {
        return state == 3;
    }

    @Override
    public KDCDevice getDevice() {
        return connectedDevice;
    }

    /**
     * Writes the data in chunks of 20 bytes (one byte at a time, nTime ms apart, when nTime &gt; 0),
     * each chunk waiting for the previous write to complete.
     */
    @Override
    public boolean writeCommand(byte[] data, long nTime) throws IOException, InterruptedException {
        if (data == null)
            return false;
        int chunk = nTime > 0 ? 1 : MAX_CHUNK;
        for (int offset = 0; offset < data.length; offset += chunk) {
            BluetoothGatt g;
            BluetoothGattCharacteristic rx;
            synchronized (this) {
                g = gatt;
                rx = rxCharacteristic;
            }
            if (g == null || rx == null)
                throw new IOException("not connected");

            byte[] part = java.util.Arrays.copyOfRange(data, offset, Math.min(data.length, offset + chunk));
            writeLatch = new CountDownLatch(1);
            rx.setValue(part);
            if (!g.writeCharacteristic(rx))
                throw new IOException("write refused");
            if (!writeLatch.await(WRITE_WAIT_TIME, TimeUnit.MILLISECONDS))
                throw new IOException("write timed out");
            if (nTime > 0)
                Thread.sleep(nTime);
        }
        return true;
    }
}
