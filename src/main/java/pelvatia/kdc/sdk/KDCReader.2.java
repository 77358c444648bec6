package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.util.Log;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class KDCReader implements KDCConnectionObserver.ConnectionStateListenerEx,
        KDCConnectionObserver.HandleDataListener,
        KDCConnectionObserver.ScanListener,
        KDCConnectionObserver.ErrorListener,
        KDCConnectionAgentListener {
    /**
     * Pairs with connCond: connectSync() waits on it and Disconnect() signals it.
     */
    private final ReentrantLock connLock = new ReentrantLock();
    private final Condition connCond = connLock.newCondition();

    private ArrayList<KDCDevice<BluetoothDevice>> mAvailScannedDeviceList = new ArrayList<>();

    /**
     * Starts empty, so USB lookups and permission checks find nothing until a context is stored.
     */
    private WeakReference<Context> wrContext = new WeakReference<>(null);

    private KDCSyncOptions kdcSyncOptions = new KDCSyncOptions();
    private KDCDeviceInfo kdcDeviceInfo;
    private KDCReaderSettingManager settingManager = new KDCReaderSettingManager();
    private KDCConnectionAgent connectionAgent;
    private UsbActionThread usbActionThread;

    private KDCConnection connection;
    private KDCDevice<?> currentDevice;
    /**
     * Volatile because the device loops in Connect() and ConnectEx() read it outside the object
     * lock.
     */
    private volatile boolean disconnectByUser;

    private KDCErrorListener kdcErrorListener;

    private boolean bIsSoftwareTrigger;

    /**
     * An unrecognised type gives an empty list. The result is always a new list, but the KDCDevice
     * entries for scanned devices are shared with the reader.
     */
    public ArrayList<KDCDevice<?>> GetAvailableDeviceListEx(String type) {
        ArrayList<KDCDevice<?>> ret = new ArrayList<>();

        switch (type) {
            case "BondedBluetooth":
                for (BluetoothDevice item : GetAvailableDeviceList()) {
                    ret.add(new KDCDevice<BluetoothDevice>(item));
                }
                break;
            case "AttachedUsbDevice":
                UsbManager mUsbManager;
                Context appCxt = wrContext.get();
                Collection<UsbDevice> deviceList;

                deviceList = new ArrayList<UsbDevice>();

                // Without a context or the USB host feature the USB list stays empty.
                if (appCxt != null
                        && appCxt.getPackageManager() != null
                        && appCxt.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST))
                    mUsbManager = (UsbManager) appCxt.getSystemService(Context.USB_SERVICE);
                else
                    mUsbManager = null;

                if (mUsbManager != null && mUsbManager.getDeviceList() != null)
                    deviceList = mUsbManager.getDeviceList().values();

                for (UsbDevice device : deviceList) {
                    if (KDCUsbConnection.isSupportedDevice(device)) {
                        KDCDevice<UsbDevice> usbDevice;
                        usbDevice = new KDCDevice<UsbDevice>(device);
                        usbDevice.setSubType("USBDEVICE");
                        usbDevice.setDeviceName(device.getDeviceName());
                        ret.add(usbDevice);
                    }
                }
                break;
            case "ScannedBluetooth":
                ret.addAll(mAvailScannedDeviceList);
                break;
        }
        return ret;
    }

    /**
     * Only devices that are instances of clazz are returned. The unchecked cast of scanned entries
     * follows a check on the wrapped device.
     */
    public <T extends Parcelable> ArrayList<KDCDevice<T>> GetAvailableDeviceListEx(String type, Class<T> clazz) {
        ArrayList<KDCDevice<T>> ret = new ArrayList<>();

        switch (type) {
            case "BondedBluetooth":
                for (BluetoothDevice item : GetAvailableDeviceList()) {
                    if (clazz.isInstance(item))
                        ret.add(new KDCDevice<T>(clazz.cast(item)));
                }
                break;
            case "AttachedUsbDevice":
                UsbManager mUsbManager;

                Context appCxt = wrContext.get();

                Collection<UsbDevice> deviceList;

                deviceList = new ArrayList<UsbDevice>();

                if (appCxt != null)
                    mUsbManager = (UsbManager) appCxt.getSystemService(Context.USB_SERVICE);
                else
                    mUsbManager = null;

                if (mUsbManager != null && mUsbManager.getDeviceList() != null)
                    deviceList = mUsbManager.getDeviceList().values();

                for (UsbDevice device : deviceList) {
                    if (KDCUsbConnection.isSupportedDevice(device) && clazz.isInstance(device)) {
                        KDCDevice<T> usbDevice;
                        usbDevice = new KDCDevice<T>(clazz.cast(device));
                        usbDevice.setSubType("USBDEVICE");
                        usbDevice.setDeviceName(device.getDeviceName());

                        ret.add(usbDevice);
                    }
                }
                break;
            case "ScannedBluetooth":
                for (KDCDevice<BluetoothDevice> item : mAvailScannedDeviceList)
                    if (clazz.isInstance(item.GetDevice()))
                        ret.add((KDCDevice<T>) item);
                break;
        }
        return ret;
    }

    /**
     * Synchronized so that connecting threads and configureKDCReader() see the same current
     * device.
     */
    private synchronized void setCurrentDevice(KDCDevice<?> currentDevice) {
        this.currentDevice = currentDevice;
    }

    private synchronized KDCDevice<?> getCurrentDevice() {
        return this.currentDevice;
    }

    private KDCCommandResult execCommand(KDCCommand command) {
        return execCommand(command, true, 10L);
    }

    /**
     * Commands are only sent while a connection exists and ACTIVATED is set. Otherwise a new,
     * unexecuted result for the command is returned, so callers read its status instead of getting
     * null.
     */
    private KDCCommandResult execCommand(KDCCommand command, boolean waitResult, long timeout) {
        if (connection != null && settingManager.exist(KDCReaderSettingManager.Setting.ACTIVATED))
            return connectionAgent.execCommand(command, waitResult, timeout);
        return new KDCCommandResult(command);
    }

    /**
     * The event flag is cleared before the POS check, so it is reset even when the command is not
     * sent. Non-POS devices always get an unexecuted result.
     */
    private KPOSCommandResult execCommand(KPOSCommand command) {
        setEventFired(false);
        if (!IsPOSSupported())
            return new KPOSCommandResult(command);

        if (connection != null && settingManager.exist(KDCReaderSettingManager.Setting.ACTIVATED))
            return connectionAgent.execCommand(command);
        return new KPOSCommandResult(command);
    }

    private KPOSCommandResult execDownloadCommand(KPOSCommand command) {
        setEventFired(false);
        if (!IsPOSSupported())
            return new KPOSCommandResult(command);

        if (connection != null && settingManager.exist(KDCReaderSettingManager.Setting.ACTIVATED))
            return connectionAgent.execDownloadCommand(command);
        return new KPOSCommandResult(command);
    }

    private void execCommandNoWait(KDCCommand command, boolean hasTerminator) {
        if (connection != null && settingManager.exist(KDCReaderSettingManager.Setting.ACTIVATED))
            connectionAgent.execCommandNoWait(command, hasTerminator);
    }

    private KDCCommandResult execCommandWoTerminator(KDCCommand command) {
        setEventFired(false);
        if (connection != null && settingManager.exist(KDCReaderSettingManager.Setting.ACTIVATED)) {
            return connectionAgent.execCommandWoTerminator(command);
        }
        return new KDCCommandResult(command);
    }

    /**
     * Stops any current link and clears the cached device info before connecting, so configuration
     * on the new link has to query the device again. Returns false at once if connect() refuses.
     * Otherwise the result is read from isConnected() after the wait, not from connect().
     */
    private boolean connectSync(KDCDevice<?> device) {
        if (connection == null) {
            Log.i("KDCReader", "connection is null");
            return false;
        }

        boolean connectionRet = false;
        synchronized (this) {
            connection.stop(true);
            connection.setCachedKDCDeviceInfo(null);
            disconnectByUser = false;
            selectConnectionMode(device);
            if (!connection.connect(device))
                return false;
        }
        // block until the connection attempt is signalled
        connLock.lock();
        try {
            // The waiter is woken through connCond, for example by Disconnect(), which calls
            // sendSignal. On interrupt the flag is set again so the caller's isInterrupted() check
            // ends its device loop.
            connCond.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            connLock.unlock();
        }

        if (connection != null && connection.isConnected())
            connectionRet = true;
        return connectionRet;
    }

    private void connect(KDCDevice<?> device, boolean reconnect) {
        disconnect(reconnect, false);
        synchronized (this) {
            disconnectByUser = false;
            selectConnectionMode(device);
            setCurrentDevice(device);
            if (connection != null)
                connection.connect(device);
        }
    }

    /**
     * Tries every bonded device in turn. LE and dual-mode devices are treated as SMART, all others
     * as CLASSIC. Any exception ends the search with false.
     */
    public boolean Connect() {
        ArrayList<BluetoothDevice> btDevices = GetAvailableDeviceList();

        try {
            for (BluetoothDevice bd : btDevices) {
                setCurrentDevice(new KDCDevice<>("BLUETOOTH", (bd.getType() == BluetoothDevice.DEVICE_TYPE_LE || bd.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) ? "SMART" : "CLASSIC", bd));

                if (connectSync(getCurrentDevice()))
                    return true;

                if (disconnectByUser || Thread.currentThread().isInterrupted())
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean Connect(KDCDevice<? extends BluetoothDevice> dev) {
        return dev != null && Connect(dev.GetDevice());
    }

    /**
     * Unlike Connect(), this does not wait for the connection signal. It returns whatever
     * connection.connect() reports for the attempt.
     */
    public boolean Connect(BluetoothDevice btDev) {
        Disconnect();

        if (btDev == null)
            return false;

        KDCDevice<BluetoothDevice> kdcDevice;
        boolean connectionRet = false;

        int deviceType = btDev.getType();
        boolean isBTLe = deviceType == BluetoothDevice.DEVICE_TYPE_LE || deviceType == BluetoothDevice.DEVICE_TYPE_DUAL;

        synchronized (this) {
            disconnectByUser = false;
            kdcDevice = new KDCDevice<>("BLUETOOTH",
                    isBTLe ? "SMART" : "CLASSIC",
                    btDev);
            setCurrentDevice(kdcDevice);
            selectConnectionMode(kdcDevice);

            if (connection != null)
                connectionRet = this.connection.connect(getCurrentDevice());

            return connectionRet;
        }
    }

    /**
     * Returns false when the context is gone or the device does not wrap a UsbDevice; a failed
     * cast is logged and treated as no permission.
     */
    private boolean hasUsbPermission(KDCDevice<?> device) {
        Context appCxt = wrContext.get();

        UsbDevice usbDev = null;
        UsbManager usbManager;

        boolean hasPermission = false;

        try {
            usbDev = (UsbDevice) device.GetDevice();
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }

        if (appCxt != null && usbDev != null) {
            usbManager = (UsbManager) appCxt.getSystemService(Context.USB_SERVICE);
            hasPermission = usbManager.hasPermission(usbDev);
        }

        return hasPermission;
    }

    /**
     * A running action thread is interrupted before the new one starts, so a later attach or
     * detach takes over from an earlier one.
     */
    void handleUsbStatusChanged(boolean bAttached) {
        if (usbActionThread != null && usbActionThread.isAlive())
            usbActionThread.interrupt();

        usbActionThread = new UsbActionThread(this, bAttached);
        usbActionThread.start();
    }

    /**
     * Attached USB devices are tried before bonded Bluetooth ones. The search stops at the first
     * success, or when the user disconnects or the thread is interrupted.
     */
    public boolean ConnectEx() {
        ArrayList<KDCDevice<?>> devices;

        devices = GetAvailableDeviceListEx("AttachedUsbDevice");

        for (KDCDevice<?> item : devices) {
            // One attached USB device without permission reports error 62464 and ends the whole
            // search, so bonded Bluetooth devices are not tried.
            if (!hasUsbPermission(item)) {
                if (kdcErrorListener != null)
                    kdcErrorListener.ErrorReceived(item, 62464);
                return false;
            }

            if (connectSync(item))
                return true;

            if (disconnectByUser || Thread.currentThread().isInterrupted())
                return false;
        }

        devices = GetAvailableDeviceListEx("BondedBluetooth");

        for (KDCDevice<?> item : devices) {
            if (connectSync(item))
                return true;

            if (disconnectByUser || Thread.currentThread().isInterrupted())
                return false;
        }

        return false;
    }

    public boolean ConnectEx(KDCDevice<?> kdcDevice) {
        boolean connectionRet = false;

        Disconnect();

        if (kdcDevice == null)
            return false;

        synchronized (this) {
            disconnectByUser = false;
        }

        // The permission check applies only to the USBDEVICE subtype. A null subtype would throw
        // here.
        if (kdcDevice.GetSubType().equals("USBDEVICE") && !hasUsbPermission(kdcDevice)) {
            if (kdcErrorListener != null)
                kdcErrorListener.ErrorReceived(kdcDevice, 62464);
            return false;
        }

        synchronized (this) {
            selectConnectionMode(kdcDevice);
            setCurrentDevice(kdcDevice);

            if (connection != null)
                connectionRet = connection.connect(kdcDevice);
        }

        return connectionRet;
    }

    /**
     * In auto connection mode, any mode other than EZVSP is switched to Bluetooth classic. The
     * current device becomes an empty KDCDevice and the connection is started with start() instead
     * of connect().
     */
    public void Listen() {
        Disconnect();

        if (settingManager.exist(KDCReaderSettingManager.Setting.AUTO_CONNECTION_MODE)) {
            if (GetConnectionMode() != KDCConstants.ConnectionMode.EZVSP) {
                SetConnectionMode(KDCConstants.ConnectionMode.BLUETOOTH_CLASSIC);
            }
        }

        synchronized (this) {
            setCurrentDevice(new KDCDevice<>());
            disconnectByUser = false;

            if (connection != null)
                connection.start();
        }
    }

    /**
     * Returns true without talking to the device when the connection still caches info with a
     * known model. Cached info with an UNKNOWN model is discarded and the serial number is read
     * again.
     */
    private boolean configureKDCReader(KDCConnection connection) {
        KDCDeviceInfo retrievedDevInfo;
        int retry = 4;
        String serialNumberStr = null;

        Log.i("KDCReader", "ConfigureKDCReader SDK V3.05.22");

        if (connectionAgent != null) {
            connectionAgent.clearBuffer();
            connectionAgent.setAgentListener(this);
            connectionAgent.setConnection(this.connection);
        }

        if (this.connection != null) {
            retrievedDevInfo = this.connection.getCachedKDCDeviceInfo();
            kdcDeviceInfo = retrievedDevInfo;
            if (retrievedDevInfo != null) {
                if (retrievedDevInfo.getModelConfig() != KDCConstantsPrivate.KDC.ModelConfig.UNKNOWN) {
                    LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, "KDCReader", "get Cached KDCDeviceInfo ");
                    if (connectionAgent != null)
                        connectionAgent.initialize(kdcDeviceInfo, kdcSyncOptions);
                    return true;
                } else {
                    LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, "KDCReader", "get Cached KDCDeviceInfo but " + "invalid.");
                    this.connection.setCachedKDCDeviceInfo(null);
                }
            }
        }

        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, "KDCReader", "getSerialNumber");
        // up to four attempts to read the serial number
        while (retry > 0) {
            // Gives up as soon as the link drops or ACTIVATED is cleared, without using the
            // remaining attempts.
            if (!connection.isConnected() || !settingManager.exist(KDCReaderSettingManager.Setting.ACTIVATED)) {
                Log.i("KDCReader", "isConnected: " + this.IsConnected() + " " + connection.isConnected() +
                      " activate: " + settingManager.exist(KDCReaderSettingManager.Setting.ACTIVATED
                ));
                return false;
            }

            serialNumberStr = getSerialNumber();

            if (Thread.currentThread().isInterrupted())
                return false;

            // A serial number that maps to an UNKNOWN model uses up an attempt, the same as a null
            // one. After four such results the method returns false.
            if (serialNumberStr != null) {
                kdcDeviceInfo = new KDCDeviceInfo(serialNumberStr);
                if (kdcDeviceInfo.getModelConfig() != KDCConstantsPrivate.KDC.ModelConfig.UNKNOWN)
                    break;
                else {
                    Log.e("KDCReader", "Detected as unknown device");
                    kdcDeviceInfo = null;
                }
            }

            retry--;
        }

        if (kdcDeviceInfo != null && kdcDeviceInfo.getModelConfig() != KDCConstantsPrivate.KDC.ModelConfig.UNKNOWN) {
            String firmwareVer;

            if (connectionAgent != null)
                connectionAgent.initialize(kdcDeviceInfo, kdcSyncOptions);

            // The link can drop between these queries, so each step checks isConnected() first and
            // returns false without caching partial info. A null firmware version is stored as "".
            if (!IsPOSSupported()) {
                Log.i("KDCReader", "Non POS device");

                if (!connection.isConnected())
                    return false;

                firmwareVer = getFirmwareVersion();

                if (kdcDeviceInfo != null)
                    kdcDeviceInfo.setFirmwareVersion((firmwareVer != null) ? firmwareVer : "");

                if (!connection.isConnected())
                    return false;

                SetDataFormat(KDCConstants.DataFormat.PACKET_DATA);

                if (kdcDeviceInfo != null) {
                    if (kdcDeviceInfo.IsMSR()) {
                        if (!connection.isConnected()) return false;
                        SetMSRDataType(KDCConstants.MSRDataType.PACKET);
                    }

                    kdcDeviceInfo.setDataFormat(KDCConstants.DataFormat.PACKET_DATA);

                    if (kdcDeviceInfo.IsNFC()) {
                        if (!connection.isConnected()) return false;
                        EnableNFCUIDOnly(true);
                    }

                    if (kdcDeviceInfo.IsUHF()){
                        if (!connection.isConnected()) return false;
                        kdcDeviceInfo.setUHFAttached(IsUHFModuleAttached());
                    }
                }

                Log.i("KDCReader", "Non POS device init done");
            } else
                Log.i("KDCReader", "POS device");

            if (kdcDeviceInfo != null && kdcDeviceInfo.IsBluetooth()) {
                boolean isBluetooth = false;

                // A current device that is not Bluetooth, or any exception here, falls through to
                // empty name and address. The Bluetooth firmware is also set to "" for non-POS
                // devices.
                try {
                    KDCDevice<?> currentDevice;
                    BluetoothDevice kdcBTDevice;

                    currentDevice = getCurrentDevice();

                    if (currentDevice != null && currentDevice.GetType().equals("BLUETOOTH")) {
                        kdcBTDevice = (BluetoothDevice) currentDevice.GetDevice();
                        kdcDeviceInfo.setBluetoothName(kdcBTDevice.getName());
                        kdcDeviceInfo.setBluetoothAddress(kdcBTDevice.getAddress());

                        if (!IsPOSSupported()) {
                            if (!connection.isConnected())
                                return false;
                            kdcDeviceInfo.setBluetoothFirmware(GetBluetoothFirmwareVersion());
                        }

                        isBluetooth = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (!isBluetooth) {
                    kdcDeviceInfo.setBluetoothName("");
                    kdcDeviceInfo.setBluetoothAddress("");
                    if (!IsPOSSupported())
                        kdcDeviceInfo.setBluetoothFirmware("");
                }
            }

            // Caching the info lets the next configure call on this connection skip the serial
            // number queries.
            if (this.connection != null)
                this.connection.setCachedKDCDeviceInfo(kdcDeviceInfo);

            return true;
        }

        return false;
    }

    public boolean IsConnected() {
        return connection != null && connection.isConnected();
    }

    public void Disconnect() {
        disconnect(false, true);
    }

    /**
     * Setting disconnectByUser stops the device loops in Connect() and ConnectEx() after their
     * current attempt. The sleep is 750 ms, or 1500 ms when a link was actually stopped, so
     * callers such as Connect(BluetoothDevice) always block for at least 750 ms.
     */
    private void disconnect(boolean reconnect, boolean signalCall) {
        int interval = 750;

        synchronized (this) {
            disconnectByUser = true;

            if (connection != null) {
                if (reconnect || connection.isConnected()) {
                    connection.stop(true);
                    connection.setCachedKDCDeviceInfo(null);
                    interval = 1500;
                }
            }
        }

        try {
            Thread.sleep(interval);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Thread.currentThread().interrupt();
        }

        kdcDeviceInfo = null;

        // Only the public Disconnect() passes true. It interrupts a running USB action thread and
        // wakes a connectSync() waiter. The private connect() passes false and wakes neither.
        if (signalCall) {
            if (usbActionThread != null && usbActionThread.isAlive())
                usbActionThread.interrupt();

            sendSignal(connLock, connCond);
        }
    }

    private String getFirmwareVersion() {
        KDCCommandResult result;

        result = execCommand(new KDCCommand("V"));

        return result.getResult();
    }

    private String getSerialNumber() {
        String retVal = null;
        KDCCommandResult resultObj;

        resultObj = execCommand(new KDCCommand("M"));

        if (resultObj.getStatus())
            retVal = resultObj.getResult();

        return retVal;
    }

    public boolean EnableButtonLock(boolean enable) {
        return execCommand(new KDCCommand("GB", enable)).getStatus();
    }

    /**
     * GNS takes the inverse of enable: enable=true sends false. This matches LockButtons, which
     * sends 0 to GNS to lock the scan button and 1 to unlock it.
     */
    public boolean EnableScanButtonLock(boolean enable) {
        return execCommand(new KDCCommand("GNS", !enable)).getStatus();
    }

    public boolean LockButtons(KDCConstants.ButtonLockType lockType) {
        KDCCommandResult result = null;

        switch (lockType) {
            case UP_DOWN_SCAN:
                result = execCommand(new KDCCommand("GB", true));
                break;
            case SCAN_BUTTON_ONLY:
                result = execCommand(new KDCCommand("GNS", 0));
                break;
            case ALL_BUTTONS:
                // For ALL_BUTTONS the GB result is dropped; only the GNS status is returned. A
                // lock type not handled here returns false.
                execCommand(new KDCCommand("GB", true));
                result = execCommand(new KDCCommand("GNS", 0));
                break;
            default:
                break;
        }

        return result != null && result.getStatus();
    }

    public boolean UnlockButtons(KDCConstants.ButtonLockType lockType) {
        KDCCommandResult result = null;

        switch (lockType) {
            case UP_DOWN_SCAN:
                result = execCommand(new KDCCommand("GB", false));
                break;
            case SCAN_BUTTON_ONLY:
                result = execCommand(new KDCCommand("GNS", 1));
                break;
            case ALL_BUTTONS:
                execCommand(new KDCCommand("GB", false));
                result = execCommand(new KDCCommand("GNS", 1));
                break;
            default:
                break;
        }

        return result != null && result.getStatus();
    }

    public int GetBatteryLevel() {
        KDCCommandResult result;

        result = execCommand(new KDCCommand("B"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    public boolean SetTime(Date date) {
        return execCommand(new KDCCommand("C", date)).getStatus();
    }

    public Date GetTime() {
        KDCCommandResult result;

        result = execCommand(new KDCCommand("c"));

        return KDCConverter.ToDateTime(result.getRawResult());
    }

    public boolean SyncSystemTime() {
        return SetTime(new Date(System.currentTimeMillis()));
    }

    /**
     * The time is midnight on 1 January 2000 in the default time zone. MILLISECOND is not set, so
     * the current sub-second value carries over.
     */
    public boolean ResetSystemTime() {
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR, 2000);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        return SetTime(cal.getTime());
    }

    /**
     * Only this overload sets bIsSoftwareTrigger. It always sends with a terminator, while the
     * other overload passes start as hasTerminator.
     */
    public void SoftwareTrigger() {
        bIsSoftwareTrigger = true;
        execCommandNoWait(new KDCCommand("D"), true);
    }

    public void SoftwareTrigger(boolean start) {
        execCommandNoWait(new KDCCommand("D"), start);
    }

    public boolean EraseMemory() {
        // These commands set an explicit wait time of 30000 here and 60000 for the factory reset,
        // in place of the default used by other commands.
        KDCCommandResult result = execCommand(new KDCCommand("E").setWaitTime(30000));
        return result.getStatus();
    }

    public boolean EraseLastData() {
        return execCommand(new KDCCommand("e")).getStatus();
    }

    public boolean SetFactoryDefault() {
        KDCCommandResult result = execCommand(new KDCCommand("F").setWaitTime(60000));
        return result.getStatus();
    }

    public int GetMemoryLeft() {
        KDCCommandResult result;

        result = execCommand(new KDCCommand("GnS1"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    public KDCConstants.SleepTimeout GetSleepTimeout() {
        KDCCommandResult result = execCommand(new KDCCommand("GnTG"));
        return KDCConstants.SleepTimeout.GetSleepTimeout(KDCConverter.ToInt32(result.getRawResult()));
    }

    public boolean SetSleepTimeout(KDCConstants.SleepTimeout sleepTimeout) {
        // The set commands for sleep timeout and HID lock time end with "#" instead of the default
        // terminator.
        KDCCommandResult result = execCommand(new KDCCommand("GnTS", sleepTimeout.GetValue()).setTerminator("#"));

        return result.getStatus();
    }

    public KDCConstants.HIDAutoLockTime GetHIDAutoLockTime() {
        KDCCommandResult result = execCommand(new KDCCommand("GHTG"));
        return KDCConstants.HIDAutoLockTime.GetHIDAutoLockTime(KDCConverter.ToInt32(result.getRawResult()));
    }

    public boolean SetHIDAutoLockTime(KDCConstants.HIDAutoLockTime lockTime) {
        KDCCommandResult result = execCommand(new KDCCommand("GHTS", lockTime.GetValue()).setTerminator("#"));

        return result.getStatus();
    }

    public KDCConstants.HIDKeyboard GetHIDKeyboard() {
        KDCCommandResult result = execCommand(new KDCCommand("GHKG"));
        return KDCConstants.HIDKeyboard.GetHIDKeyboard(KDCConverter.ToInt32(result.getRawResult()));
    }
}
