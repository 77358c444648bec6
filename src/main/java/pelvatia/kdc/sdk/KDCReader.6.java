/*
 * Connects a KDC device link to the application. Each device data callback is routed by data type
 * to the matching registered listener, and each delivery runs on a new short-lived thread that
 * holds the reader only weakly and sets the shared eventFired flag when it finishes.
 * ActivateVSPCommunication turns on data handling and reports activation on the main looper. For a
 * service connection with no known model, it first re-reads device information on a background
 * thread. Connection-end paths wake every waiter on connLock/connCond and on the agent. Static
 * helpers map delimiter enums to strings, and the getters read the cached KDCDeviceInfo or query
 * the device.
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Receives data, no-barcode and decryption callbacks from the connection layer as its observer and
 * agent listener, and exposes device queries and settings to the application.
 */
public class KDCReader implements KDCConnectionObserver.ConnectionStateListenerEx, KDCConnectionObserver.HandleDataListener, KDCConnectionObserver.ScanListener, KDCConnectionObserver.ErrorListener, KDCConnectionAgentListener {
    private static final String TAG = "KDCReader";

    /**
     * Cleared at the start of each KDCData callback and set true by a delivery thread after its
     * listener returns. It is volatile so a write on a delivery thread is seen by readers on other
     * threads.
     */
    private volatile boolean eventFired;

    /**
     * Threads waiting on connCond are woken through signalAll: by the activation thread once
     * configuration finishes, and by connectionNone, connectionLost and connectionFailed.
     */
    private final ReentrantLock connLock = new ReentrantLock();
    private final Condition connCond = connLock.newCondition();

    /**
     * Holds the latest activation thread, so a still-running one can be interrupted before a new
     * one is started.
     */
    private Thread activateThread;
    /**
     * Reset to false under the object monitor when the connection is lost.
     */
    private volatile boolean disconnectByUser;
    /**
     * Device data is dispatched only while this equals 3; with any other value
     * onDeviceDataReceived logs and drops the data.
     */
    private int mConnectionState = 0;

    private KDCDataReceivedListener dataReceivedListener;
    private KDCMSRDataReceivedListener msrDataReceivedListener;
    private KDCGPSDataReceivedListener gpsDataReceivedListener;
    private KDCBarcodeDataReceivedListener barcodeDataReceivedListener;
    private KPOSDataReceivedListener posDataReceivedListener;
    private KDCNFCDataReceivedListener nfcDataReceivedListener;

    /**
     * Keys are RFID tag IDs already delivered. While unique filtering is on, a tag ID already
     * present here is dropped without reaching any listener.
     */
    private Map<String, String> uniqueUhfData;

    /**
     * Each field holds the most recent delivery thread of its kind, so the next arrival of that
     * kind can interrupt it before starting a new one.
     */
    private DataThread dataThread;
    private MSRDataThread msrThread;
    private GPSDataThread gpsThread;
    private BarcodeDataThread barcodeThread;
    private KPOSDataThread posThread;
    private NFCDataThread nfcThread;

    private KDCDeviceInfo kdcDeviceInfo;
    private KDCConnection connection;
    private KDCConnectionAgent connectionAgent;

    /**
     * Beep resources used only for barcode data on a device-agent connection; readingBeep selects
     * which one plays, and NONE plays nothing.
     */
    private ToneGenerator toneGenerator;
    private SoundPool soundPool;
    private int soundId;
    private KDCConstants.ReadingBeep readingBeep = KDCConstants.ReadingBeep.NONE;
    /**
     * Tone type handed to ToneGenerator.startTone for the TONE beep.
     */
    private int toneType = 92;

    /**
     * While true, a no-barcode callback produces an empty BARCODE event. BarcodeDataThread clears
     * it on each barcode delivery.
     */
    private boolean bIsSoftwareTrigger;
    /**
     * Returned to the connection through isDecryptRequired and requestDecryptKey, which ask
     * whether incoming data must be decrypted and with which key.
     */
    private boolean isDecryptEnabled;
    private byte[] aesKey;
    private boolean isUniqueUhfEnabled;

    /**
     * Collects the attach flags and delimiters set through the sync option setters below.
     */
    private KDCSyncOptions kdcSyncOptions = new KDCSyncOptions();

    /**
     * Bound to the main looper, so activation callbacks reach the listener on the UI thread even
     * when they come from activateThread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Interrupted when the connection ends (none or lost), so configuration does not continue on a
     * dead link.
     */
    private ConfigThread configThread;
    /**
     * Records which reader settings are active; ACTIVATED is added on activation and removed on
     * deactivation for service connections.
     */
    private KDCReaderSettingManager settingManager = new KDCReaderSettingManager();

    /**
     * Delivers data that no type-specific listener took to dataReceivedListener. The weak
     * reference lets a pending thread avoid keeping the reader reachable; if the reader has
     * already been collected, the thread exits without calling anything.
     */
    private static class DataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        DataThread(KDCReader reader, KDCData data) {
            wrReader = new WeakReference<>(reader);
            wedgedData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) return;

            if (reader.dataReceivedListener != null)
                reader.dataReceivedListener.DataReceived(wedgedData);

            // Set even when no listener was registered, so waiters on the flag see that the event
            // was processed.
            reader.setEventFired(true);
        }
    }

    /**
     * Same pattern as DataThread, for magnetic stripe data sent to msrDataReceivedListener.
     */
    private static class MSRDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        MSRDataThread(KDCReader reader, KDCData data) {
            wrReader = new WeakReference<>(reader);
            wedgedData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) return;

            if (reader.msrDataReceivedListener != null)
                reader.msrDataReceivedListener.MSRDataReceived(wedgedData);

            reader.setEventFired(true);
        }
    }

    /**
     * Same pattern as DataThread, for GPS data sent to gpsDataReceivedListener.
     */
    private static class GPSDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        GPSDataThread(KDCReader reader, KDCData data) {
            wrReader = new WeakReference<>(reader);
            wedgedData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) return;

            if (reader.gpsDataReceivedListener != null)
                reader.gpsDataReceivedListener.GPSDataReceived(wedgedData);

            reader.setEventFired(true);
        }
    }

    /**
     * Same pattern as DataThread, for NFC and UHF list data sent to nfcDataReceivedListener.
     */
    private static class NFCDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        NFCDataThread(KDCReader reader, KDCData data) {
            wrReader = new WeakReference<>(reader);
            wedgedData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) return;

            if (reader.nfcDataReceivedListener != null)
                reader.nfcDataReceivedListener.NFCDataReceived(wedgedData);

            reader.setEventFired(true);
        }
    }

    /**
     * Delivers barcode data, then passes the same KDCData to the GPS listener when a location is
     * attached to it.
     */
    private static class BarcodeDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        BarcodeDataThread(KDCReader reader, KDCData data) {
            wrReader = new WeakReference<>(reader);
            wedgedData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) return;

            // Cleared before the listener runs, so a later no-barcode callback will not produce
            // another empty event until the trigger flag is set again.
            reader.bIsSoftwareTrigger = false;

            if (reader.barcodeDataReceivedListener != null)
                reader.barcodeDataReceivedListener.BarcodeDataReceived(wedgedData);

            // GPS data attached to the barcode data
            if(wedgedData._gpsData != null) {
                // Both listeners receive the same KDCData object, so the GPS listener sees the
                // barcode fields as well.
                if (reader.gpsDataReceivedListener != null)
                    reader.gpsDataReceivedListener.GPSDataReceived(wedgedData);
            }
            reader.setEventFired(true);
        }
    }

    /**
     * Activates VSP communication (Wireless Link Synchronous) and notifies the listener once activated.
     * <br>The Wireless Link Synchronous will transmits the DecodeData as a single string,
     * <br>Each individual "field" is separated by the delimiter, and each record is separated
     * <br>by the record delimiter. see {@linkplain #SetDataDelimiter(KDCConstants.DataDelimiter) SetDataDelimiter} and {@linkplain #SetRecordDelimiter(KDCConstants.RecordDelimiter) SetRecordDelimiter}
     * @param listener	Listener for VSP activation.
     */
    public void ActivateVSPCommunication(final KVSPActivateStateListener listener) {
        // The log line calls GetConnectionMode each time before any state check.
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, TAG, "Activate " + GetConnectionMode());

        // Recorded before the connection check, so ACTIVATED is stored even when there is no
        // connection yet.
        settingManager.add(KDCReaderSettingManager.Setting.ACTIVATED);

        boolean configured = true;
        if(connection != null) {
            // Data handling is switched on before configuration, so data can arrive before
            // onActivated is reported.
            connection.enableHandleDataListener(true);

            // The background path is taken only when all of these hold: the link is a service
            // connection, the model is unknown or no device info is cached, and the connection is
            // up. Otherwise activation is reported at once.
            if(connection instanceof KDCServiceConnection &&
                    (kdcDeviceInfo == null || kdcDeviceInfo.getModelConfig() == KDCConstantsPrivate.KDC.ModelConfig.UNKNOWN)
                    && connection.isConnected()) {
                // Keeps at most one activation thread running; the previous one is only
                // interrupted, not joined.
                if(activateThread != null && activateThread.isAlive()) activateThread.interrupt();
                LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, TAG, "It will retry getting KDCDeviceInfo asynchronously.");
                //it will retry getting KDCDeviceInfo asynchronously
                activateThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Interruption is checked only here at the start; an interrupt that
                        // arrives later does not stop configuration or the callback.
                        if(!Thread.currentThread().isInterrupted()) {
                            // Device and configuration are set before waiters are signalled, so a
                            // thread woken on connCond sees the configured reader.
                            setCurrentDevice(connection.getDevice());
                            configureKDCReader(connection);
                            sendSignal(connLock, connCond);
                            // The listener is posted to the main thread only after configuration,
                            // so onActivated follows the device info refresh.
                            if(mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onActivated();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

                activateThread.start();
                // Suppresses the immediate post below, so the listener is told only once, by the
                // background thread.
                configured = false;
            }
        }

        // The immediate path also runs when there is no connection, so onActivated fires even
        // then.
        if(mainHandler != null && configured) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onActivated();
                    }
                }
            });
        }
    }

    /**
     * De-active Wireless Link Synchronous.
     */
    public void DeactivateVSPCommunication() {
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, TAG, "DeActivate");
        // Without a connection this does nothing. For any connection, data handling is switched
        // off, but ACTIVATED is removed only for service connections.
        if(connection != null) {
            if(connection instanceof KDCServiceConnection)
                settingManager.remove(KDCReaderSettingManager.Setting.ACTIVATED);
            connection.enableHandleDataListener(false);
        }
    }

    private void setEventFired(boolean fired) {
        eventFired = fired;
    }

    private boolean isEventFired() {
        return eventFired;
    }

    /**
     * Data callback.
     *
     * @param deviceData data.
     */
    @Override
    public void onDeviceDataReceived(KDCData deviceData) {
        // Cleared before the checks below, so the flag stays false for data that is null or
        // arrives while not connected.
        setEventFired(false);
        boolean isHandled = false;

        if (deviceData == null) {
            Log.e(TAG, "wedgeData is null.");
            return;
        }
        // Data that arrives while not connected is dropped after logging.
        if(mConnectionState != 3) {
            Log.e(TAG, "KDC Device is not connected.");
            return;
        }

        switch(deviceData._dataType) {
            case BARCODE:
                if(barcodeDataReceivedListener != null) {

                    // Interrupts the previous barcode delivery thread before a new one is started
                    // for this scan.
                    if(barcodeThread != null)
                        barcodeThread.interrupt();

                    // The beep plays only for a device-agent connection and only when the data
                    // carries a payload, so an empty barcode event from a software trigger makes
                    // no sound.
                    if( (connectionAgent instanceof KDCConnectionDeviceAgent) && deviceData._data != null) {
                        switch (readingBeep) {
                            case TONE:
                                try {
                                    if (toneGenerator != null) {
                                        // Stopping first lets each scan restart the beep instead
                                        // of overlapping the previous one. The tone lasts 150 ms.
                                        toneGenerator.stopTone();
                                        toneGenerator.startTone(toneType, 150);
                                    }
                                } catch (RuntimeException e) {
                                    // A failing tone is caught and logged, so the barcode is still
                                    // delivered.
                                    e.printStackTrace();
                                }
                                break;
                            case SOUND:
                                if (soundPool != null) {
                                    // Stop then play restarts the sample. The play arguments give
                                    // full left and right volume, priority 0, no loop and normal
                                    // rate.
                                    soundPool.stop(soundId);
                                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                                }
                                break;
                            case NONE:
                            default:
                                break;
                        }
                    }

                    barcodeThread = new BarcodeDataThread(this, deviceData);
                    barcodeThread.start();

                    // Marked handled only when a barcode listener exists; otherwise the data falls
                    // through to the generic dataReceivedListener below.
                    isHandled = true;
                }
                break;

            // NFC and UHF list data share one path and one listener.
            case NFC:
            case UHF_LIST:
                // Unique filtering applies only to RFID tags. For example, tag ID "A" arriving
                // twice is stored and delivered the first time, and the second arrival returns at
                // once. A null tag ID is never filtered.
                if(isUniqueUhfEnabled && (deviceData.GetNFCTagType() == KDCConstants.NFCTag.RFID)) {
                    String nfcID = deviceData.GetNFCData();
                    if(nfcID != null) {
                        // A duplicate returns from the whole method, so even the generic listener
                        // does not receive it.
                        if (uniqueUhfData.containsKey(nfcID))
                            return;

                        uniqueUhfData.put(nfcID, nfcID);
                    }
                }

                if(nfcDataReceivedListener != null) {

                    if(nfcThread != null)
                        nfcThread.interrupt();

                    nfcThread = new NFCDataThread(this, deviceData);
                    nfcThread.start();

                    isHandled = true;
                }
                break;

            case MSR:
                if(msrDataReceivedListener != null) {
                    if(msrThread != null)
                        msrThread.interrupt();

                    msrThread = new MSRDataThread(this, deviceData);
                    msrThread.start();

                    isHandled = true;
                }
                break;

            case GPS:
                if(gpsDataReceivedListener != null) {
                    if(gpsThread != null)
                        gpsThread.interrupt();

                    gpsThread = new GPSDataThread(this, deviceData);
                    gpsThread.start();

                    isHandled = true;
                }
                break;

            default:
                break;
        }

        // Fallback for data types with no listener of their own, including types not covered by
        // the switch.
        if(!isHandled && dataReceivedListener != null) {

            if(dataThread != null)
                dataThread.interrupt();

            dataThread = new DataThread(this, deviceData);
            dataThread.start();
        }
    }

    @Override
    public void onDeviceDataReceived(KPOSData deviceData) {
        // Data that fails to parse is dropped. This path neither checks the connection state nor
        // touches eventFired.
        boolean isParsed = deviceData.ParseData();
        if(!isParsed) {
            return;
        }

        if(posDataReceivedListener != null) {
            if(posThread != null)
                posThread.interrupt();

            posThread = new KPOSDataThread(this, deviceData);
            posThread.start();
        }
    }

    @Override
    public void onNoBarcodeDataReceived() {
        // Turns an empty software-trigger read into a BARCODE event with no payload, passed
        // through the normal dispatch so the barcode listener learns the trigger produced nothing.
        if(bIsSoftwareTrigger) {
            KDCData deviceData = new KDCData();
            deviceData._dataType = KDCConstants.DataType.BARCODE;
            onDeviceDataReceived(deviceData);
        }
    }

    @Override
    public boolean isDecryptRequired() {
        return isDecryptEnabled;
    }

    @Override
    public byte[] requestDecryptKey() {
        return aesKey;
    }

    private void connectionNone() {
        // Stops any configuration in progress before waking waiters, so they do not resume into a
        // configuration that is still running.
        if(configThread != null)
            configThread.interrupt();

        long start_time = System.currentTimeMillis();
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "connLock cnt:" + connLock.getHoldCount());
        // Wakes every waiter on the agent and on connCond so blocked calls return after the
        // connection goes away. The elapsed time is logged.
        sendSignalAll();

        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "The time used to send signal all " + (System.currentTimeMillis() - start_time) + "ms");
    }

    private void connectionLost() {
        // Same wake-up as connectionNone, followed by resetting the user-disconnect flag under the
        // object monitor.
        if(configThread != null)
            configThread.interrupt();

        long start_time = System.currentTimeMillis();
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "connLock cnt:" + connLock.getHoldCount());
        sendSignalAll();

        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "The time used to send signal all " + (System.currentTimeMillis() - start_time) + "ms");
        synchronized (this) {
            disconnectByUser = false;
        }
    }

    private void connectionFailed() {
        // Wakes all waiters like the other end states, but leaves any configuration thread
        // running.
        long start_time = System.currentTimeMillis();
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "connLock cnt:" + connLock.getHoldCount());
        sendSignalAll();

        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "The time used to send signal all " + (System.currentTimeMillis() - start_time) + "ms");
    }

    private void sendSignal(Lock lock, Condition cond) {
        // Condition.signalAll requires the lock to be held; the finally block releases it even if
        // signalling throws.
        lock.lock();
        try {
            cond.signalAll();
        } finally {
            lock.unlock();
        }
    }

    private void sendSignalAll() {
        // The agent's waiters are signalled first, then the reader's own condition.
        connectionAgent.sendSignal();
        sendSignal(connLock, connCond);
    }

    /**
     * Returns the list of bluetooth devices that are paired with Android Device.
     * @return List of paired bluetooth devices whose name starts with "KDC".
     */
    public static ArrayList<BluetoothDevice> GetAvailableDeviceList() {
        // Returns an empty list when the platform has no Bluetooth adapter. Only bonded devices
        // are listed; no discovery is started.
        ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter == null)
            return devices;

        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        for(BluetoothDevice bd: pairedDevices) {
            // Devices with no reported name are skipped, since they cannot be matched by prefix.
            if(bd == null || bd.getName() == null)
                continue;

            // Matching is case-sensitive on the name prefix "KDC".
            if(bd.getName().startsWith("KDC"))
                devices.add(bd);
        }

        return devices;
    }

    /**
     * Returns String(Delimiter character) for DataDelimiter type.
     * @return String(Delimiter) for DataDelimiter
     * @see #GetDataDelimiter(KDCConstants.DataDelimiter)
     */
    public static String GetDataDelimiterString(KDCConstants.DataDelimiter delim)
    {
        // Maps the enum to its separator, for example COMMA to ",". A null value or any constant
        // not listed here returns an empty string.
        String delimiter = "";
        if( null != delim) {
            switch(delim)
            {
                case SPACE :
                    delimiter = " ";
                    break;
                case COMMA:
                    delimiter = ",";
                    break;
                case TAB:
                    delimiter = "\t";
                    break;
                case SEMICOLON:
                    delimiter = ";";
                    break;
                default:
                    break;
            }
        }
        return delimiter;
    }

    /**
     * Returns Delimiter character for DataDelimiter type.
     * @return String(Delimiter) for DataDelimiter
     * @see #GetDataDelimiterString(KDCConstants.DataDelimiter)
     */
    public static String GetDataDelimiter(KDCConstants.DataDelimiter delim)
    {
        // Uses the same mapping as GetDataDelimiterString, so both return identical results for
        // every input.
        String delimiter = "";
        if( null != delim) {
            switch(delim)
            {
                case SPACE :
                    delimiter = " ";
                    break;
                case COMMA:
                    delimiter = ",";
                    break;
                case TAB:
                    delimiter = "\t";
                    break;
                case SEMICOLON:
                    delimiter = ";";
                    break;
                default:
                    break;
            }
        }
        return delimiter;
    }

    /**
     * Returns String(Delimiter character) for RecordDelimiter type.
     * @return Delimiter for RecordDelimiter
     * @see #GetRecordDelimiter(KDCConstants.RecordDelimiter)
     */
    public static String GetRecordDelimiterString(KDCConstants.RecordDelimiter delim)
    {
        // Maps the enum to its record terminator: CRnLF gives the two-character "\r\n", the others
        // give one character. Null or an unlisted constant returns an empty string.
        String delimiter = "";
        if(null != delim) {
            switch(delim)
            {
                case CR :
                    delimiter =  "\r";
                    break;
                case LF:
                    delimiter = "\n";
                    break;
                case TAB:
                    delimiter = "\t";
                    break;
                case CRnLF:
                    delimiter = "\r\n";
                    break;
                default:
                    break;
            }
        }
        return delimiter;
    }

    /**
     * Returns delimiter character for RecordDelimiter type.
     * @return Delimiter for RecordDelimiter
     * @see #GetRecordDelimiterString(KDCConstants.RecordDelimiter)
     */
    public static String GetRecordDelimiter(KDCConstants.RecordDelimiter delim)
    {
        // Uses the same mapping as GetRecordDelimiterString.
        String delimiter = "";
        if(null != delim) {
            switch(delim)
            {
                case CR :
                    delimiter =  "\r";
                    break;
                case LF:
                    delimiter = "\n";
                    break;
                case TAB:
                    delimiter = "\t";
                    break;
                case CRnLF:
                    delimiter = "\r\n";
                    break;
                default:
                    break;
            }
        }
        return delimiter;
    }

    void enableSecureSocket(boolean silent) {
        // Forwards the silent flag to the connection; does nothing when there is no connection.
        if(connection != null) {
            connection.enableSecureSocket(silent);
        }
    }

    //regarding sync option
    public void EnableAttachType(boolean enable) {
        // These sync option setters only record their value in kdcSyncOptions; nothing is sent to
        // the device here.
        kdcSyncOptions.attachType = enable;
    }

    public void EnableAttachSerialNumber(boolean enable) {
        kdcSyncOptions.attachSerialNumber = enable;
    }

    public void EnableAttachTimestamp(boolean enable) {
        kdcSyncOptions.attachTimestamp = enable;
    }

    public void EnableAttachLocation(boolean enable) {
        kdcSyncOptions.attachLocation = enable;
    }

    public void EnableAttachAppQuantity(boolean enable) {
        kdcSyncOptions.attachAppQuantity = enable;
    }

    public void SetDataDelimiter(KDCConstants.DataDelimiter delimiter) {
        // A null delimiter is stored as given; the delimiter helpers above map null to an empty
        // string.
        kdcSyncOptions.dataDelimiter = delimiter;
    }

    public void SetRecordDelimiter(KDCConstants.RecordDelimiter delimiter) {
        kdcSyncOptions.recordDelimiter = delimiter;
    }

    /**
     * Returns object reference(KDCDeviceInfo) that stores Bluetooth connected KDC Device Information
     * @return KDCDeviceInfo object reference.
     */
    public KDCDeviceInfo GetKDCDeviceInfo() { return kdcDeviceInfo; }

    /**
     * Returns KDC model name.
     * @return KDC model name.
     * @see KDCDeviceInfo#GetModelName()
     */
    public String GetKDCModelName() { return (kdcDeviceInfo != null) ? kdcDeviceInfo.GetModelName() : "";}

    public String GetKDCSerialNumber() {
        // Refreshes the cached serial number from the device before returning it. With no cached
        // device info, the device is not queried and an empty string is returned.
        if(kdcDeviceInfo != null)
            kdcDeviceInfo.setSerialNumber(getSerialNumber());
        return (kdcDeviceInfo != null) ? kdcDeviceInfo.GetSerialNumber() : "";
    }

    public String GetKDCFirmwareVersion() { return GetKDCFirmwareVersion(false); }

    /**
     * KDC firmware version.
     * @param bCallDevice whether to query the device for the firmware version instead of using the cached KDCDeviceInfo.
     * @return KDC firmware version.
     */
    public String GetKDCFirmwareVersion(boolean bCallDevice) {
        // With bCallDevice set, the device is queried and the cache is updated only when a value
        // comes back; a null result returns "" and keeps the old cached value.
        if(bCallDevice)
        {
            String fmVer = getFirmwareVersion();
            if((kdcDeviceInfo != null) && (fmVer != null))
                kdcDeviceInfo.setFirmwareVersion(fmVer);
            return (fmVer != null)? fmVer : "";
        } else
            return (kdcDeviceInfo != null) ? kdcDeviceInfo.GetFirmwareVersion() : "";
    }

    /**
     * KDC firmware build number.
     * @return KDC firmware build.
     */
    public String GetKDCFirmwareBuild() {
        // Sends a command to the device on every call; the build number is not cached.
        return execCommand(new KDCCommand("Iv")).getResult();
    }

    /**
     * Returns Android BluetoothDevice object from current connected KDC Device.
     * @return BluetoothDevice object of connected KDC Device.
     */
    public BluetoothDevice GetBluetoothDevice() {
        KDCDevice<?> device = getCurrentDevice();
        // Returns the device only when the underlying object is a BluetoothDevice; other device
        // kinds give null.
        if(device != null && device.GetDevice() instanceof BluetoothDevice)
            return (BluetoothDevice)device.GetDevice();
        return null;
    }

    /**
     * Returns name of Current Bluetooth connected KDC
     * @return name of Current Bluetooth connected KDC
     * @see #GetBluetoothAddress()
     */
    public String GetBluetoothName() { return (kdcDeviceInfo != null) ? kdcDeviceInfo.GetBluetoothName() : ""; }

    /**
     * Returns address of Current Bluetooth connected KDC
     * @return address of Current Bluetooth connected KDC
     * @see #GetBluetoothName()
     */
    public String GetBluetoothAddress() { return (kdcDeviceInfo != null) ? kdcDeviceInfo.GetBluetoothAddress() : ""; }

    /**
     * Returns Android BluetoothDevice object from current connected KDC Device.
     * @return BluetoothDevice object of connected KDC Device.
     * @see #GetConnectedDeviceEx()
     */
    public BluetoothDevice GetConnectedDevice()
    {
        KDCDevice<?> device = getCurrentDevice();
        // Same result as GetBluetoothDevice.
        if(device != null && device.GetDevice() instanceof BluetoothDevice)
            return (BluetoothDevice)device.GetDevice();
        return null;
    }

    /**
     * Returns the current KDCDevice if a KDC Device is connected.
     * @return KDCDevice of connected KDC Device, or null if not connected.
     */
    public KDCDevice<?> GetConnectedDeviceEx()  {
        // Returns the device only while IsConnected is true; GetCurrentDeviceEx returns it without
        // that check.
        return (IsConnected()) ? getCurrentDevice() : null;
    }

    public KDCDevice<?> GetCurrentDeviceEx()  {
        return getCurrentDevice();
    }

    /**
     * Returns name of Current Bluetooth connected KDC
     * @return name of Current Bluetooth connected KDC
     */
    public String GetConnectedDeviceName() {
        // Reads the cached Bluetooth name, so it returns the same value as GetBluetoothName.
        return (kdcDeviceInfo != null) ? kdcDeviceInfo.GetBluetoothName() : "";
    }

    /**
     * This device has MSR?
     * @return bool type
     */
    public boolean IsMSRSupported() { return ((kdcDeviceInfo != null) && kdcDeviceInfo.IsMSR());}

    /**
     * This device has GPS?
     * @return bool type
     */
    public boolean IsGPSSupported() { return ((kdcDeviceInfo != null) && kdcDeviceInfo.IsGPS());}

    /**
     * This device has UHF?
     * @return bool type
     */
    public boolean IsUHFSupported() { return ((kdcDeviceInfo != null) && kdcDeviceInfo.IsUHF());}

    /**
     * This device has NFC?
     * @return bool type
     */
    public boolean IsNFCSupported() { return ((kdcDeviceInfo != null) && kdcDeviceInfo.IsNFC());}

    /**
     * This device has Vibrator feature?
     * @return bool type
     */
    public boolean IsVibratorSupported() { return ((kdcDeviceInfo != null) && kdcDeviceInfo.IsVib());}

    /**
     * This device has Flash Light feature?
     * @return bool type
     */
    public boolean IsFlashSupported() { return ((kdcDeviceInfo != null) && kdcDeviceInfo.IsFlash());}

    /**
     * This device has KeyPad?
     * @return bool type
     */
    public boolean IsKeyPadSupported() { return ((kdcDeviceInfo != null) && kdcDeviceInfo.IsKeypad());}

    /**
     * This device has Barcode feature?
     * @return bool type
     */
    public boolean IsBarcodeSupported() { return ((kdcDeviceInfo != null) && kdcDeviceInfo.IsBarcode());}

    /**
     * This device has Wi-Fi feature?
     * @return bool type
     */
    public boolean IsWiFiSupported() { return ((kdcDeviceInfo != null) && kdcDeviceInfo.IsWiFi());}

    /**
     * This device has POS support?
     * @return bool type
     */
    public boolean IsPOSSupported() { return ((kdcDeviceInfo != null) && kdcDeviceInfo.IsPOS());}

    /**
     * This device has passport reader support
     * @return bool type
     */
    public boolean IsPassportReaderSupported() { return ((kdcDeviceInfo != null) && kdcDeviceInfo.IsPassportReader());}

    /**
     * This device has fingerprint support
     * @return bool type
     */
    public boolean IsFingerPrintSupported() {
        // Like every capability check here, this returns false instead of failing when no device
        // info has been cached.
        return ((kdcDeviceInfo != null) && kdcDeviceInfo.IsFingerPrint());
    }
}
