package pelvatia.kdc.sdk;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * KDCReader provides the APIs to deal with a reader like connection establishing, data receiving and reader configuration.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class KDCReader implements KDCConnectionObserver.ConnectionStateListenerEx, KDCConnectionObserver.HandleDataListener,
        KDCConnectionObserver.ScanListener, KDCConnectionObserver.ErrorListener, KDCConnectionAgentListener
{
    // Only its hold count is read here, for logging during connection cleanup.
    private final ReentrantLock connLock = new ReentrantLock();
    // Emptied at the start of every scan, whether or not the scan then starts.
    private ArrayList<KDCDevice<BluetoothDevice>> mAvailScannedDeviceList = new ArrayList<>();
    // Held weakly, so the context can be collected. If it has been, switching to BLE or USB mode
    // fails with 61952.
    private WeakReference<Context> wrContext = new WeakReference<>(null);

    private ConfigThread configThread;
    private KDCScanResultListener mScanResultListener;

    private KDCErrorListener kdcErrorListener;
    private KDCConnectionListener kdcConnectionListener;
    private KDCConnectionListenerEx kdcConnectionListenerEx;
    private KDCBarcodeDataReceivedListener barcodeDataReceivedListener;
    private KDCDataReceivedListener dataReceivedListener;
    private KDCMSRDataReceivedListener msrDataReceivedListener;
    private KDCNFCDataReceivedListener nfcDataReceivedListener;
    private KDCGPSDataReceivedListener gpsDataReceivedListener;
    private KPOSDataReceivedListener posDataReceivedListener;

    private String mManufacturerData;
    private KDCConnectionAgent connectionAgent;

    private Thread activateThread;
    private GetStoredDataSingleThread getStoredDataThread;

    private KDCUsbBroadcastReceiver mKdcUsbReceiver;
    private UsbActionThread usbActionThread;

    private boolean isStartOnly;
    private boolean secureSocket;
    // Volatile. Dispose also writes it while holding the reader's monitor.
    private volatile boolean disconnectByUser;
    private ToneGenerator toneGenerator;
    private SoundPool soundPool;
    private ServiceConnection serviceConn;
    private KVSPServiceStateListener serviceListener;

    private KDCConstants.ConnectionMode mConnectionMode = KDCConstants.ConnectionMode.NONE;
    private KDCConnection connection;
    // Dispose removes its pending callbacks and then sets it to null, so nothing may post to it
    // after Dispose.
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private KDCReaderSettingManager settingManager = new KDCReaderSettingManager();

    public void SetKDCConnectionListener(KDCConnectionListener kdcConnectionListener) {
        this.kdcConnectionListener = kdcConnectionListener;
    }

    public KDCConnectionListenerEx GetKDCConnectionListenerEx() {
        return kdcConnectionListenerEx;
    }

    public void SetKDCConnectionListenerEx(KDCConnectionListenerEx kdcConnectionListenerEx) {
        this.kdcConnectionListenerEx = kdcConnectionListenerEx;
    }

    public KDCBarcodeDataReceivedListener GetBarcodeDataReceivedListener() {
        return barcodeDataReceivedListener;
    }

    public void SetBarcodeDataReceivedListener(KDCBarcodeDataReceivedListener barcodeDataReceivedListener) {
        this.barcodeDataReceivedListener = barcodeDataReceivedListener;
    }

    public KDCDataReceivedListener GetDataReceivedListener() {
        return dataReceivedListener;
    }

    public void SetDataReceivedListener(KDCDataReceivedListener dataReceivedListener) {
        this.dataReceivedListener = dataReceivedListener;
    }

    public KDCMSRDataReceivedListener GetMSRDataReceivedListener() {
        return msrDataReceivedListener;
    }

    public void SetMSRDataReceivedListener(KDCMSRDataReceivedListener msrDataReceivedListener) {
        this.msrDataReceivedListener = msrDataReceivedListener;
    }

    public KDCNFCDataReceivedListener GetNFCDataReceivedListener() {
        return nfcDataReceivedListener;
    }

    public void SetNFCDataReceivedListener(KDCNFCDataReceivedListener nfcDataReceivedListener) {
        this.nfcDataReceivedListener = nfcDataReceivedListener;
    }

    public KDCGPSDataReceivedListener GetGPSDataReceivedListener() {
        return gpsDataReceivedListener;
    }

    public void SetGPSDataReceivedListener(KDCGPSDataReceivedListener gpsDataReceivedListener) {
        this.gpsDataReceivedListener = gpsDataReceivedListener;
    }

    public KDCErrorListener GetKDCErrorListener() {
        return kdcErrorListener;
    }

    public void SetKDCErrorListener(KDCErrorListener kdcErrorListener) {
        this.kdcErrorListener = kdcErrorListener;
    }

    public KPOSDataReceivedListener GetKPOSDataReceivedListener() {
        return posDataReceivedListener;
    }

    public void SetKPOSDataReceivedListener(KPOSDataReceivedListener posDataReceivedListener) {
        this.posDataReceivedListener = posDataReceivedListener;
    }

    // Also passed on to an existing connection agent, so both use the same context.
    public void SetContext(Context context) {
        wrContext = new WeakReference<>(context);

        if(connectionAgent != null) {
            connectionAgent.setContext(context);
        }
    }

    public boolean IsUsbAutoReconnectEnabled() {
        return settingManager.exist(KDCReaderSettingManager.Setting.AUTO_USB_RECONNECTION);
    }

    // A null context returns 61952 and leaves the receiver and the setting unchanged. Any earlier
    // receiver is unregistered first, so repeated calls never register twice. That receiver is
    // unregistered through the context passed now, so callers should pass the same context every
    // time.
    public int EnableUsbAutoReconnect(Context context, boolean enable) {
        if(context == null) {
            return 61952;
        }

        if(mKdcUsbReceiver != null) {
            context.unregisterReceiver(mKdcUsbReceiver);
        }
        mKdcUsbReceiver = null;

        if(enable) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            mKdcUsbReceiver = new KDCUsbBroadcastReceiver(this);
            context.registerReceiver(mKdcUsbReceiver, filter);
            settingManager.add(KDCReaderSettingManager.Setting.AUTO_USB_RECONNECTION);
        }
        else {
            settingManager.remove(KDCReaderSettingManager.Setting.AUTO_USB_RECONNECTION);
        }

        return 0;
    }

    // Does nothing and returns 0 when the mode is unchanged. The new connection is built first,
    // and any failure (61952) leaves the current mode and connection as they were. Only on success
    // is the old connection cleaned up and then replaced, in that order, so cleanup acts on the
    // old one.
    public int SetConnectionMode(KDCConstants.ConnectionMode connectionMode) {
        KDCConstants.ConnectionMode currentMode = GetConnectionMode();
        int result = 0;

        if(currentMode != connectionMode) {
            KDCConnection newConnection = null;
            Context context;

            switch (connectionMode) {
                case BLUETOOTH_CLASSIC:
                    newConnection = new KDCBluetoothConnection(this, this, secureSocket);
                    settingManager.add(KDCReaderSettingManager.Setting.ACTIVATED);
                    break;

                case BLUETOOTH_SMART:
                    context = wrContext.get();
                    if(context != null && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                        newConnection = new KDCLeSmartConnection(context, this, this, this, this);
                        settingManager.add(KDCReaderSettingManager.Setting.ACTIVATED);
                    }
                    else {
                        result = 61952;
                    }
                    break;

                // EZVSP is the only mode that clears ACTIVATED. Every other successful mode sets
                // it.
                case EZVSP:
                    newConnection = new KDCServiceConnection(this, this, secureSocket);
                    settingManager.remove(KDCReaderSettingManager.Setting.ACTIVATED);
                    break;

                case USB_HOST:
                    context = wrContext.get();
                    if(context != null && context.getPackageManager().hasSystemFeature("android.hardware.usb.host")) {
                        newConnection = new KDCUsbConnection(context, this, this, this);
                        settingManager.add(KDCReaderSettingManager.Setting.ACTIVATED);
                    }
                    else {
                        result = 61952;
                    }
                    break;

                default:
                    result = 61952;
                    break;
            }

            if(result == 0) {
                Log.i("KDCReader", "New Connection Mode : " + connectionMode);
                cleanupConnection();
                mConnectionMode = connectionMode;
                connection = newConnection;
            }
        }

        return result;
    }

    // Applies only when auto connection mode is on, and never overrides EZVSP. Any subtype other
    // than "USBDEVICE" or "SMART" falls back to classic Bluetooth. The subtype must not be null,
    // since a string switch on null throws.
    private void selectConnectionMode(KDCDevice device) {
        if(settingManager.exist(KDCReaderSettingManager.Setting.AUTO_CONNECTION_MODE)
                && GetConnectionMode() != KDCConstants.ConnectionMode.EZVSP) {
            switch (device.GetSubType()) {
                case "USBDEVICE":
                    SetConnectionMode(KDCConstants.ConnectionMode.USB_HOST);
                    break;

                case "SMART":
                    SetConnectionMode(KDCConstants.ConnectionMode.BLUETOOTH_SMART);
                    break;

                default:
                    SetConnectionMode(KDCConstants.ConnectionMode.BLUETOOTH_CLASSIC);
                    break;
            }
        }
    }

    public KDCConstants.ConnectionMode GetConnectionMode() {
        return mConnectionMode;
    }

    public boolean IsAutoConnectionModeEnabled() {
        return settingManager.exist(KDCReaderSettingManager.Setting.AUTO_CONNECTION_MODE);
    }

    public void EnableAutoConnectionMode(boolean enable) {
        if(enable) {
            settingManager.add(KDCReaderSettingManager.Setting.AUTO_CONNECTION_MODE);
        }
        else {
            settingManager.remove(KDCReaderSettingManager.Setting.AUTO_CONNECTION_MODE);
        }
    }

    KDCConnection getConnection() {
        return connection;
    }

    /**
     * @brief Start to scan devices, and use a dedicated listener to get scanning results.
     * @param listener
     */
    public boolean StartScan(KDCScanResultListener listener) {
        KDCConstants.ConnectionMode connectionMode = GetConnectionMode();
        ArrayList<String> serviceFilter = new ArrayList<>();
        int result;
        boolean scanStarted = false;
        KDCConnection connection = this.connection;

        // Without a connection, false is returned before the listener, filter or device list are
        // touched.
        if(connection == null) {
            return scanStarted;
        }

        mScanResultListener = listener;
        mManufacturerData = null;

        mAvailScannedDeviceList.clear();

        // Auto connection mode forces BLE for scanning. In EZVSP mode it yields 61952 instead, so
        // no scan starts.
        if(settingManager.exist(KDCReaderSettingManager.Setting.AUTO_CONNECTION_MODE)) {
            if(connectionMode != KDCConstants.ConnectionMode.EZVSP) {
                result = SetConnectionMode(KDCConstants.ConnectionMode.BLUETOOTH_SMART);
            }
            else {
                result = 61952;
            }
        }
        else {
            result = 0;
        }

        serviceFilter.add(KDCLeSmartConnection.UART_SERVICE_UUID.toString());
        serviceFilter.add(KDCLeSmartConnection.IMMEDIATE_ALERT_SERVICE_UUID.toString());
        serviceFilter.add(KDCLeSmartConnection.DEVICE_INFO_SERVICE_UUID.toString());

        // the connection mode change above may have replaced the connection
        if(result == 0 && this.connection.startScan(this, serviceFilter)) {
            scanStarted = true;
        }

        return scanStarted;
    }

    /**
     * @brief Start scanning in limited device collection.
     * @param scanResultListener
     * @param manufacturerData
     * @param scanHIDDevice
     */
    public boolean StartScan(KDCScanResultListener scanResultListener, String manufacturerData, boolean scanHIDDevice) {
        KDCConstants.ConnectionMode connectionMode = GetConnectionMode();
        ArrayList<String> serviceFilter = new ArrayList<>();
        int result;
        boolean scanStarted = false;
        KDCConnection connection = this.connection;

        // A null or empty filter returns false before the listener or filter is stored.
        if(connection == null || manufacturerData == null || manufacturerData.isEmpty()) {
            return scanStarted;
        }

        mScanResultListener = scanResultListener;

        // Kept to at most 16 characters. For example, a 20-character value keeps only its first
        // 16.
        if(manufacturerData.length() > 16) {
            mManufacturerData = manufacturerData.substring(0, 16);
        }
        else {
            mManufacturerData = manufacturerData;
        }

        mAvailScannedDeviceList.clear();

        if(settingManager.exist(KDCReaderSettingManager.Setting.AUTO_CONNECTION_MODE)) {
            if(connectionMode != KDCConstants.ConnectionMode.EZVSP) {
                result = SetConnectionMode(KDCConstants.ConnectionMode.BLUETOOTH_SMART);
            }
            else {
                result = 61952;
            }
        }
        else {
            result = 0;
        }

        serviceFilter.add(KDCLeSmartConnection.UART_SERVICE_UUID.toString());
        serviceFilter.add(KDCLeSmartConnection.IMMEDIATE_ALERT_SERVICE_UUID.toString());
        serviceFilter.add(KDCLeSmartConnection.DEVICE_INFO_SERVICE_UUID.toString());

        // The HID service joins the filter only when asked for.
        if(scanHIDDevice) {
            serviceFilter.add(KDCLeSmartConnection.HID_SERVICE_UUID.toString());
        }

        if(result == 0 && this.connection.startScan(this, serviceFilter)) {
            scanStarted = true;
        }

        return scanStarted;
    }

    // The listener and filter are cleared before the scan stops. Both are cleared even when there
    // is no connection.
    public void StopScan() {
        mScanResultListener = null;
        mManufacturerData = null;

        if(connection != null) {
            connection.stopScan();
        }
    }

    // A null context returns false (result 61440) without changing the mode. On success, auto
    // connection mode is turned off, even if EZVSP was already set.
    public boolean SetVSPServiceContext(Context context) {
        int result = 61440;
        boolean success;

        if(context != null) {
            wrContext = new WeakReference<>(context);

            if(connectionAgent != null) {
                connectionAgent.setContext(context);
            }

            result = SetConnectionMode(KDCConstants.ConnectionMode.EZVSP);

            if(result == 0) {
                EnableAutoConnectionMode(false);
            }
        }

        success = result == 0;
        return success;
    }

    /**
     * @brief Start & Bind Service
     * @param serviceStateListener
     */
    public void StartVSPService(KVSPServiceStateListener serviceStateListener) {
        setupVSP(null, null, serviceStateListener, true);
    }

    /**
     * @brief Start & Bind Service
     * @param startAction action for start()
     * @param bindAction action for bind()
     * @param serviceStateListener
     */
    public void StartVSPService(String startAction, String bindAction, KVSPServiceStateListener serviceStateListener) {
        setupVSP(startAction, bindAction, serviceStateListener, true);
    }

    /**
     * @brief Bind Service
     * @param serviceStateListener
     */
    public void BindVSPService(KVSPServiceStateListener serviceStateListener) {
        setupVSP(null, null, serviceStateListener, false);
    }

    /**
     * @brief Bind Service
     * @param bindAction Intent action for bind()
     * @param serviceStateListener
     */
    public void BindVSPService(String bindAction, KVSPServiceStateListener serviceStateListener) {
        setupVSP(null, bindAction, serviceStateListener, false);
    }

    // Outside EZVSP nothing is bound and the listener is told CONNECTED at once. serviceConn must
    // be created before bindService runs, because bindService passes it to the system.
    private void setupVSP(String startAction, String bindAction, KVSPServiceStateListener serviceStateListener, boolean isStart) {
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, "KDCReader", "setupVSP: " + startAction + " " + isStart);
        serviceListener = serviceStateListener;
        if(!(connection instanceof KDCServiceConnection)) {
            notifyServiceState(KVSPServiceInfo.KVSPState.CONNECTED);
            return;
        }
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, "KDCReader", "onServiceDisconnected");
                if(connection != null) {
                    connection.setService(null, null);
                }
                notifyServiceState(KVSPServiceInfo.KVSPState.DISCONNECTED);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, "KDCReader", "onServiceConnected");
                if(binder != null) {
                    connection.setService(null, binder);
                    if(!connection.isConnected()) {
                        KDCDevice device = getCurrentDevice();
                        if(device != null && device.GetDevice() != null) {
                            connectSync(getCurrentDevice());
                        }
                        else {
                            if(isStartOnly) {
                                connection.start();
                            }
                            else {
                                if(!Connect()) {
                                    Listen();
                                }
                            }
                        }
                    }
                    notifyServiceState(KVSPServiceInfo.KVSPState.CONNECTED);
                }
            }
        };

        // Starting comes before binding, so the service stays started after it is unbound. Only
        // StartVSPService asks for this.
        if(isStart) {
            startService(startAction);
        }

        bindService(bindAction);
    }

    // Order: unbind, detach the service, stop scanning, stop the connection, then release it. The
    // config thread interrupt and sendSignalAll run even when there was no connection.
    private void cleanupConnection() {
        if (connection != null) {
            unBindService();
            connection.setService(null, null);
            connection.stopScan();
            connection.stop(true);
            connection.release();
        }
        connection = null;
        if(configThread != null) {
            configThread.interrupt();
        }

        long sendStart = System.currentTimeMillis();
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, "KDCReader", "connLock cnt:" + connLock.getHoldCount());
        sendSignalAll();
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, "KDCReader", "The time used to send signal all " + (System.currentTimeMillis() - sendStart) + "ms");
    }

    /**
     * Tear down current setup
     */
    public void Dispose() {
        Context context = wrContext.get();
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, "KDCReader", "Dispose");
        synchronized (KDCReader.this) {
            disconnectByUser = true;
        }

        if (context != null && mKdcUsbReceiver != null) {
            context.unregisterReceiver(mKdcUsbReceiver);
        }

        if(usbActionThread != null && usbActionThread.isAlive()) {
            usbActionThread.interrupt();
        }

        if(activateThread != null && activateThread.isAlive()) {
            activateThread.interrupt();
        }

        if(getStoredDataThread != null) {
            if(getStoredDataThread.isAlive()) {
                getStoredDataThread.interrupt();
            }

            // Cancelled even when the thread has already finished.
            getStoredDataThread.cancel();
        }

        cleanupConnection();

        if(connectionAgent != null) {
            connectionAgent.dispose();
        }

        if(toneGenerator != null) {
            toneGenerator.release();
        }

        if(soundPool != null) {
            soundPool.release();
        }

        if(mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        mainHandler = null;

        // Listeners are cleared only after the connection and agent have been torn down.
        serviceConn = null;
        serviceListener = null;
        kdcConnectionListener = null;
        kdcConnectionListenerEx = null;
        barcodeDataReceivedListener = null;
        dataReceivedListener = null;
        msrDataReceivedListener = null;
        nfcDataReceivedListener = null;
        gpsDataReceivedListener = null;
        posDataReceivedListener = null;
    }

    // Exactly one service must match the action. None gives SERVICE_NOT_EXIST and several give
    // SECURITY_PROBLEM; the single match is targeted through its component. DISCONNECTED here
    // stands for no problem, so a successful start reports nothing.
    private void startService(String startAction){
        Context context = wrContext.get();
        KVSPServiceInfo.KVSPState state = KVSPServiceInfo.KVSPState.DISCONNECTED;
        if(!(connection instanceof KDCServiceConnection)) {
            return;
        }
        if (context != null) {
            Intent startIntent = new Intent();
            List<ResolveInfo> resolveInfo;

            if(startAction != null) {
                startIntent.setAction(startAction);
            }
            else {
                startIntent.setAction("intent.action.pelvatia.kdc.ezvsp.START");
            }

            resolveInfo = context.getPackageManager().queryIntentServices(startIntent, 0);
            if (resolveInfo != null){
                if(resolveInfo.isEmpty()) {
                    state = KVSPServiceInfo.KVSPState.SERVICE_NOT_EXIST;
                }
                else if(resolveInfo.size() > 1) {
                    state = KVSPServiceInfo.KVSPState.SECURITY_PROBLEM;
                }
                else {
                    startIntent.setComponent(new ComponentName(resolveInfo.get(0).serviceInfo.packageName, resolveInfo.get(0).serviceInfo.name));
                    try {
                        context.startService(startIntent);
                    }
                    catch(SecurityException | IllegalArgumentException e) {
                        e.printStackTrace();
                        state =  KVSPServiceInfo.KVSPState.START_SERVICE_FAILED;
                    }
                }
            }
            else {
                state =  KVSPServiceInfo.KVSPState.NULL_POINTER;
            }
        }
        else {
            state =  KVSPServiceInfo.KVSPState.NULL_POINTER;
        }
        if(state != KVSPServiceInfo.KVSPState.DISCONNECTED) {
            notifyServiceState(state);
        }
    }

    // Follows the same resolution rules as startService. A failed bind reports
    // BIND_SERVICE_FAILED, while a successful bind is reported as CONNECTED from
    // onServiceConnected.
    private void bindService(String bindAction) {
        Context context = wrContext.get();
        KVSPServiceInfo.KVSPState state = KVSPServiceInfo.KVSPState.DISCONNECTED;
        if(!(connection instanceof KDCServiceConnection)) {
            return;
        }
        if (context != null) {
            Intent bindIntent = new Intent();
            List<ResolveInfo> resolveInfo;

            if(bindAction != null) {
                bindIntent.setAction(bindAction);
            }
            else {
                bindIntent.setAction("intent.action.pelvatia.kdc.ezvsp.BIND");
            }

            resolveInfo = context.getPackageManager().queryIntentServices(bindIntent, 0);
            if (resolveInfo != null) {
                if(resolveInfo.isEmpty()) {
                    state = KVSPServiceInfo.KVSPState.SERVICE_NOT_EXIST;
                }
                else if(resolveInfo.size() > 1) {
                    state = KVSPServiceInfo.KVSPState.SECURITY_PROBLEM;
                }
                else {
                    bindIntent.setComponent(new ComponentName(resolveInfo.get(0).serviceInfo.packageName, resolveInfo.get(0).serviceInfo.name));
                    try {
                        context.bindService(bindIntent, serviceConn, Context.BIND_AUTO_CREATE);
                    }
                    catch(SecurityException | IllegalArgumentException e) {
                        e.printStackTrace();
                        state = KVSPServiceInfo.KVSPState.BIND_SERVICE_FAILED;
                    }
                }
            }
            else {
                state = KVSPServiceInfo.KVSPState.NULL_POINTER;
            }
        }
        else {
            state = KVSPServiceInfo.KVSPState.NULL_POINTER;
        }
        if(state != KVSPServiceInfo.KVSPState.DISCONNECTED) {
            notifyServiceState(state);
        }
    }

    private void notifyServiceState(KVSPServiceInfo.KVSPState state) {
        if(serviceListener != null) {
            KVSPServiceInfo info = new KVSPServiceInfo();
            info.setStateCode(state);

            serviceListener.onServiceStateChanged(info);
        }
    }

    // serviceConn is cleared even if unbinding throws, so a second call does nothing. When the
    // context is gone the call is skipped and serviceConn stays set.
    private void unBindService() {
        Context context = wrContext.get();
        if(context != null && serviceConn != null) {
            try {
                context.unbindService(serviceConn);
            }
            catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
            finally {
                serviceConn = null;
            }
        }
    }
}
