package pelvatia.kdc.sdk;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class KDCReader implements KDCConnectionObserver.ConnectionStateListenerEx, KDCConnectionObserver.HandleDataListener,
        KDCConnectionObserver.ScanListener, KDCConnectionObserver.ErrorListener, KDCConnectionAgentListener{

    private static final String TAG = "KDCReader";

    private String mManufacturerData;
    private static final int MAX_MANUFACTURER_DATA = 16;
    private  int mConnectionState;

    private KDCUsbBroadcastReceiver mKdcUsbReceiver;
    private KDCConnectionAgent connectionAgent;


    private static final int READING_BEEP_TONE_DURATION = 150;
    private static final int READING_BEEP_TONE_VOLUME = 100;
    private ToneGenerator toneGenerator;
    private SoundPool soundPool;
    private int soundId;
    private KDCDataReceivedListener dataReceivedListener;
    private KDCBarcodeDataReceivedListener barcodeDataReceivedListener;
    private KDCGPSDataReceivedListener gpsDataReceivedListener;
    private KDCMSRDataReceivedListener msrDataReceivedListener;
    private KDCNFCDataReceivedListener nfcDataReceivedListener;
    private KPOSDataReceivedListener posDataReceivedListener;

    private DataThread dataThread;
    private BarcodeDataThread barcodeThread;
    private GPSDataThread gpsThread;
    private MSRDataThread msrThread;
    private NFCDataThread nfcThread;
    private KPOSDataThread posThread;

    /**
     * Same pattern as the other data threads, for POS data.
     */
    private static class KPOSDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KPOSData posData;

        KPOSDataThread(KDCReader reader, KPOSData data){
            wrReader = new WeakReference<>(reader);
            posData = data;
        }

        public void run(){

            KDCReader reader = wrReader.get();
            if(reader == null)
                return;

            if (reader.posDataReceivedListener != null)
                reader.posDataReceivedListener.POSDataReceived(posData);

            reader.setEventFired(true);
        }
    }

    /**
     * Delivers one data event on its own thread. The weak reference lets the reader be collected
     * while the thread waits to run; if it has been, the event is dropped.
     */
    private static class DataThread extends Thread {

        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        DataThread(KDCReader reader, KDCData data) {
            wrReader = new WeakReference<>(reader);
            wedgedData = data;
        }

        public void run() {

            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.dataReceivedListener != null)
                reader.dataReceivedListener.DataReceived(wedgedData);

            // The event flag is set after the listener returns, and also when no listener is
            // registered.
            reader.setEventFired(true);
        }
    }

    private static class GPSDataThread extends Thread {

        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        GPSDataThread(KDCReader reader, KDCData data) {
            wrReader = new WeakReference<>(reader);
            wedgedData = data;
        }

        public void run() {

            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.gpsDataReceivedListener != null)
                reader.gpsDataReceivedListener.GPSDataReceived(wedgedData);

            reader.setEventFired(true);
        }
    }

    private static class MSRDataThread extends Thread {

        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        MSRDataThread(KDCReader reader, KDCData data) {
            wrReader = new WeakReference<>(reader);
            wedgedData = data;
        }

        public void run() {

            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.msrDataReceivedListener != null)
                reader.msrDataReceivedListener.MSRDataReceived(wedgedData);

            reader.setEventFired(true);
        }
    }

    private static class NFCDataThread extends Thread {

        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        NFCDataThread(KDCReader reader, KDCData data) {
            wrReader = new WeakReference<>(reader);
            wedgedData = data;
        }

        public void run() {

            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.nfcDataReceivedListener != null)
                reader.nfcDataReceivedListener.NFCDataReceived(wedgedData);

            reader.setEventFired(true);
        }
    }

    private static class BarcodeDataThread extends Thread {

        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        BarcodeDataThread(KDCReader reader, KDCData data) {
            wrReader = new WeakReference<>(reader);
            wedgedData = data;
        }

        public void run() {

            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            // The software trigger flag is cleared before delivery, so the listener already sees
            // it reset.
            reader.bIsSoftwareTrigger = false;

            if (reader.barcodeDataReceivedListener != null)
                reader.barcodeDataReceivedListener.BarcodeDataReceived(wedgedData);

            // Barcode data that carries a GPS fix also goes to the GPS listener, on this same
            // thread and after the barcode listener.
            if (wedgedData._gpsData != null)
                if (reader.gpsDataReceivedListener != null)
                    reader.gpsDataReceivedListener.GPSDataReceived(wedgedData);


            reader.setEventFired(true);
        }
    }



    private UsbActionThread usbActionThread;
    private KDCScanResultListener mScanResultListener;

    // Event call flag.
    private volatile boolean eventFired;
    private volatile boolean disconnectByUser;

    /**** KDC Connection ****/
    private KDCConnection connection; // KDC Connection

    /**
     * Devices already reported during scanning, kept so each one is reported only once.
     */
    private ArrayList<KDCDevice<BluetoothDevice>> mAvailScannedDeviceList;
    private final ReentrantLock connLock = new ReentrantLock();
    private final Condition connCond = connLock.newCondition();
    private KDCDevice<?> currentDevice;
    private KDCDeviceInfo kdcDeviceInfo;
    private boolean isStartOnly;
    private boolean bIsSoftwareTrigger;
    private KDCConstants.ReadingBeep readingBeep;
    private int toneType;
    private WeakReference<Context> wrContext;
    private boolean secureSocket;
    private Thread activateThread;
    private Map<String, String> uniqueUhfData;
    private boolean isUniqueUhfEnabled;
    private KDCConnectionListener kdcConnectionListener;
    private KDCConnectionListenerEx kdcConnectionListenerEx;
    private KDCErrorListener kdcErrorListener;
    private ConfigThread configThread;
    /**
     * Parallel queues for onConnectionChangedEx; they must stay the same length.
     */
    private Vector<KDCConnection> connectionVector = new Vector<>();
    private Vector<KDCDevice> deviceVector = new Vector<>();
    private Vector<Integer> stateVector = new Vector<>();
    private KDCConstants.ConnectionMode mConnectionMode;
    private byte[] aesKey;
    private boolean isDecryptEnabled;
    private KDCSyncOptions kdcSyncOptions;
    private Handler mainHandler;
    private GetStoredDataSingleThread getStoredDataThread;
    private KVSPServiceStateListener serviceListener;
    private ServiceConnection serviceConn;
    private static final String STR_EMPTY = "";
    private static final String KDC_NAME_PREFIX = "KDC";
    /**
     * Matches "KDC" followed by one or more digits, for example "KDC12".
     */
    private static final String KDC_NAME_PATTERN = KDC_NAME_PREFIX + "[0-9]+";
    private static final int KDC_NAME_SERIAL_LENGTH = 6;
    private static final int RETRY_NUM_OF_GET_SERIAL_NUMBER = 4;
    private KDCReaderSettingManager settingManager;
    private static final byte NDEF_FORMAT_INDICATOR = (byte)0x03;
    private static final byte NDEF_TLV_TERMINATOR = (byte)0xFE;
    private static final String UHF_HEADER_MARK = "H";
    private static final int UHF_HEADER_LENGTH = 5;
    private static final int UHF_MESSAGE_UNIT_LENGTH = 8;
    private static final int UHF_DATA_UNIT_LENGTH = 2;
    private static final int UHF_PASSWORD_LENGTH = 4;
    private static final int UHF_QUERY_PARAM_SIZE = 7;
    private static final int UHF_CONTROL_LENGTH = 1;
    private static final int UHF_MASK_MAX_LENGTH = 32;
    private static final int SD_FINDING_CUSTOM_KEY_LENGTH = 8;
    private static final String UHF_MODULE_VERSION_PREFIX = "1.";
    private static final String UHF_PADDING_STRING = "0";
    private static final int UHF_TIMEOUT_UNIT = 100;
    private static final String KDCReaderVersion = "3.05.22";
    private static final int UHF_MIN_TIMEOUT = 0;
    private static final int UHF_MAX_TIMEOUT = 255;
    private static final int UHF_MIN_READ_TID_LENGTH = 0;
    private static final int UHF_MAX_READ_TID_LENGTH = 31;
    private static final int UHF_MIN_READ_TID_ADDRESS = 0;
    private static final int UHF_MAX_READ_TID_ADDRESS = 31;
    private static final int UHF_MIN_SESSION_RANGE = 0;
    private static final int UHF_MAX_SESSION_RANGE = 3;
    private static final int UHF_MIN_TREXT_RANGE = 0;
    private static final int UHF_MAX_TREXT_RANGE = 1;
    private static final int UHF_MIN_SEL_RANGE = 0;
    private static final int UHF_MAX_SEL_RANGE = 3;
    private static final int UHF_MIN_SLOT_NUM_RANGE = 0;
    private static final int UHF_MAX_SLOT_NUM_RANGE = 15;
    private static final int UHF_MIN_INVENTORY_FLAG_RANGE = 0;
    private static final int UHF_MAX_INVENTORY_FLAG_RANGE = 1;
    private static final int UHF_MIN_MASK_LENGTH = 0;
    private static final int UHF_MAX_MASK_LENGTH = 255;
    private static final int UHF_MIN_DR_RANGE = 0;
    private static final int UHF_MAX_DR_RANGE = 1;
    private static final int UHF_MIN_AUTO_SESSION_CONTROL_TIMEOUT = 1;
    private static final int UHF_MAX_AUTO_SESSION_CONTROL_TIMEOUT = 600;
    private static final int UHF_MIN_ACTION_RANGE = 0;
    private static final int UHF_MAX_ACTION_RANGE = 7;
    private static final int UHF_MIN_BEEP_COUNT = 0;
    private static final int UHF_MAX_BEEP_COUNT = 50;
    private static final int UHF_SELECT_PARAM_SIZE = 7;
    private static final int UHF_MIN_CYCLE_RANGE = 0;
    private static final int UHF_MAX_CYCLE_RANGE = 3;
    private static final int IMAGER_FIRST_SYMBOL_ALL = 0x1FFFFFF;
    private static final int IMAGER_SECOND_SYMBOL_ALL = 0x01FF7FF;
    private static final int IMAGER_FIRST_OPTION_ALL = 0x80100008;              //Mask value for valid  Imager option 1
    private static final int IMAGER_SECOND_OPTON_ALL = 0x4444E63;            //Mask value for valid Impager option 2
    private static final int LASER_SYMBOL_ALL = 0x00FFFFF;
    private static final int LASER_OPTION_ALL = 0xFCC8FE01;
    private static final int UHF_MIN_READING_TIMEOUT = 0;
    private static final int UHF_MAX_READING_TIMEOUT = 65535;

    /**
     * Only prepares state and never connects. The other constructors repeat this setup and then
     * call initialize.
     */
    public KDCReader() {
        super();
        toneType = 92;
        readingBeep = KDCConstants.ReadingBeep.NONE;
        mAvailScannedDeviceList = new ArrayList<>();
        mConnectionState = 0;
        wrContext = new WeakReference<>(null);
        mConnectionMode = KDCConstants.ConnectionMode.NONE;
        kdcSyncOptions = new KDCSyncOptions();
        mainHandler = new Handler(Looper.getMainLooper());
        settingManager = new KDCReaderSettingManager();
        settingManager.add(KDCReaderSettingManager.Setting.AUTO_CONNECTION_MODE);
        settingManager.add(KDCReaderSettingManager.Setting.AUTO_USB_RECONNECTION);
        // wrContext holds null at this point, so the agent is built without a Context.
        connectionAgent = new KDCConnectionDeviceAgent(wrContext.get());

        // ToneGenerator volume runs from 0 to 100, so this is full volume.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, READING_BEEP_TONE_VOLUME);
        // A pool of one stream: at most one sound plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        uniqueUhfData = new HashMap<>();
        setCurrentDevice(new KDCDevice<>());
    }

    /**
     * With a device, initialize connects to it synchronously.
     */
    public KDCReader(BluetoothDevice device, KDCDataReceivedListener dataReceivedListener,
                     KDCBarcodeDataReceivedListener barcodeDataReceivedListener, KDCGPSDataReceivedListener gpsDataReceivedListener,
                     KDCMSRDataReceivedListener msrDataReceivedListener, KDCNFCDataReceivedListener nfcDataReceivedListener,
                     KDCConnectionListener kdcConnectionListener, boolean secureConn) {
        super();
        toneType = 92;
        readingBeep = KDCConstants.ReadingBeep.NONE;
        mAvailScannedDeviceList = new ArrayList<>();
        mConnectionState = 0;
        wrContext = new WeakReference<>(null);
        mConnectionMode = KDCConstants.ConnectionMode.NONE;
        kdcSyncOptions = new KDCSyncOptions();
        mainHandler = new Handler(Looper.getMainLooper());
        settingManager = new KDCReaderSettingManager();
        settingManager.add(KDCReaderSettingManager.Setting.AUTO_CONNECTION_MODE);
        settingManager.add(KDCReaderSettingManager.Setting.AUTO_USB_RECONNECTION);
        connectionAgent = new KDCConnectionDeviceAgent(wrContext.get());

        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, READING_BEEP_TONE_VOLUME);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        uniqueUhfData = new HashMap<>();

        initialize(device, false, dataReceivedListener, barcodeDataReceivedListener, gpsDataReceivedListener, msrDataReceivedListener, nfcDataReceivedListener,
                null, kdcConnectionListener, secureConn);
    }

    public KDCReader(BluetoothDevice device, KDCDataReceivedListener dataReceivedListener,
                     KDCBarcodeDataReceivedListener barcodeDataReceivedListener, KDCGPSDataReceivedListener gpsDataReceivedListener,
                     KDCMSRDataReceivedListener msrDataReceivedListener, KDCNFCDataReceivedListener nfcDataReceivedListener,
                     KPOSDataReceivedListener posDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean secureConn) {
        super();
        toneType = 92;
        readingBeep = KDCConstants.ReadingBeep.NONE;
        mAvailScannedDeviceList = new ArrayList<>();
        mConnectionState = 0;
        wrContext = new WeakReference<>(null);
        mConnectionMode = KDCConstants.ConnectionMode.NONE;
        kdcSyncOptions = new KDCSyncOptions();
        mainHandler = new Handler(Looper.getMainLooper());
        settingManager = new KDCReaderSettingManager();
        settingManager.add(KDCReaderSettingManager.Setting.AUTO_CONNECTION_MODE);
        settingManager.add(KDCReaderSettingManager.Setting.AUTO_USB_RECONNECTION);
        connectionAgent = new KDCConnectionDeviceAgent(wrContext.get());

        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, READING_BEEP_TONE_VOLUME);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        uniqueUhfData = new HashMap<>();

        initialize(device, false, dataReceivedListener, barcodeDataReceivedListener, gpsDataReceivedListener, msrDataReceivedListener, nfcDataReceivedListener,
                posDataReceivedListener, kdcConnectionListener, secureConn);
    }

    /**
     * Without a device, startOnly is true, so initialize only starts an existing connection.
     */
    public KDCReader(KDCDataReceivedListener dataReceivedListener, KDCBarcodeDataReceivedListener barcodeDataReceivedListener,
                     KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener,
                     KDCNFCDataReceivedListener nfcDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean secureConn) {
        super();
        toneType = 92;
        readingBeep = KDCConstants.ReadingBeep.NONE;
        mAvailScannedDeviceList = new ArrayList<>();
        mConnectionState = 0;
        wrContext = new WeakReference<>(null);
        mConnectionMode = KDCConstants.ConnectionMode.NONE;
        kdcSyncOptions = new KDCSyncOptions();
        mainHandler = new Handler(Looper.getMainLooper());
        settingManager = new KDCReaderSettingManager();
        settingManager.add(KDCReaderSettingManager.Setting.AUTO_CONNECTION_MODE);
        settingManager.add(KDCReaderSettingManager.Setting.AUTO_USB_RECONNECTION);
        connectionAgent = new KDCConnectionDeviceAgent(wrContext.get());

        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, READING_BEEP_TONE_VOLUME);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        uniqueUhfData = new HashMap<>();

        initialize(null, true, dataReceivedListener, barcodeDataReceivedListener,
                gpsDataReceivedListener, msrDataReceivedListener, nfcDataReceivedListener, null, kdcConnectionListener, secureConn);
    }

    public KDCReader(KDCDataReceivedListener dataReceivedListener, KDCBarcodeDataReceivedListener barcodeDataReceivedListener,
                     KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener,
                     KDCNFCDataReceivedListener nfcDataReceivedListener, KPOSDataReceivedListener posDataReceivedListener,
                     KDCConnectionListener kdcConnectionListener, boolean secureConn) {
        super();
        toneType = 92;
        readingBeep = KDCConstants.ReadingBeep.NONE;
        mAvailScannedDeviceList = new ArrayList<>();
        mConnectionState = 0;
        wrContext = new WeakReference<>(null);
        mConnectionMode = KDCConstants.ConnectionMode.NONE;
        kdcSyncOptions = new KDCSyncOptions();
        mainHandler = new Handler(Looper.getMainLooper());
        settingManager = new KDCReaderSettingManager();
        settingManager.add(KDCReaderSettingManager.Setting.AUTO_CONNECTION_MODE);
        settingManager.add(KDCReaderSettingManager.Setting.AUTO_USB_RECONNECTION);
        connectionAgent = new KDCConnectionDeviceAgent(wrContext.get());

        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, READING_BEEP_TONE_VOLUME);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        uniqueUhfData = new HashMap<>();

        initialize(null, true, dataReceivedListener, barcodeDataReceivedListener, gpsDataReceivedListener,
                msrDataReceivedListener, nfcDataReceivedListener, posDataReceivedListener, kdcConnectionListener, secureConn);
    }

    private void initialize(BluetoothDevice device, boolean startOnly, KDCDataReceivedListener dataReceivedListener, KDCBarcodeDataReceivedListener barcodeDataReceivedListener,
                            KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener,
                            KDCNFCDataReceivedListener nfcDataReceivedListener, KPOSDataReceivedListener posDataReceivedListener,
                            KDCConnectionListener connectionListener, boolean secureConn) {

        isStartOnly = startOnly;
        secureSocket = secureConn;
        // Without a device the current device is an empty KDCDevice; with one it is wrapped as a
        // classic Bluetooth device.
        setCurrentDevice(device == null ? new KDCDevice<>() : new KDCDevice<>("BLUETOOTH", "CLASSIC", device));

        // Classic Bluetooth mode is set for every constructor that calls initialize, with or
        // without a device.
        SetConnectionMode(KDCConstants.ConnectionMode.BLUETOOTH_CLASSIC);

        // Listeners are set before the connect attempt below, so state changes raised during that
        // attempt can reach them.
        this.dataReceivedListener = dataReceivedListener;
        this.gpsDataReceivedListener = gpsDataReceivedListener;
        this.barcodeDataReceivedListener = barcodeDataReceivedListener;
        this.msrDataReceivedListener = msrDataReceivedListener;
        this.nfcDataReceivedListener = nfcDataReceivedListener;
        this.posDataReceivedListener = posDataReceivedListener;

        this.kdcConnectionListener = connectionListener;

        if(null == device){
            if(isStartOnly){
                // Start-only: an existing connection is started and nothing else; with no
                // connection this does nothing.
                if(null != connection) connection.start();
            }else{
                // Otherwise an outbound connect is tried, and if it fails the reader listens for
                // an incoming one.
                if (!Connect())
                    Listen();
            }
        }else
            connectSync(getCurrentDevice());
    }

    /**
     * Records the state before notifying anyone. When the Ex listener is set it replaces the older
     * one, so only one of the two is called.
     */
    private void fireKDCConnectionListener(KDCDevice curDevice, BluetoothDevice btDevice
            , int state) {
        mConnectionState = state;

        if (kdcConnectionListenerEx != null)
            kdcConnectionListenerEx.ConnectionChangedEx(curDevice, state);
        else if (kdcConnectionListener != null)
            kdcConnectionListener.ConnectionChanged(btDevice, state);
    }

    /**
     * Receives every connection state change and queues it, then drains the queue, doing cleanup
     * or configuration for some states before telling the app's listener.
     */
    @Override
    public void onConnectionChangedEx(KDCDevice device, int state) {

        Log.i(TAG, "ConnectionChangedEx (" + state + ")");
        boolean isStateHandle = true;
        BluetoothDevice btDevice = null;
        // Each change is stored as a triple across three parallel vectors. The same index in each
        // belongs to one event, so all three must always be added and removed together.
        deviceVector.add(device);
        stateVector.add(state);
        // The connection field is captured now. Each queued state is later handled with the
        // connection that was current when it arrived, not whatever the field holds by then.
        connectionVector.add(connection);

        // Queued state changes are handled in order, each with the connection it came from
        while (!stateVector.isEmpty()) {
            // Shadows the field, so the rest of this iteration uses the dequeued connection.
            KDCConnection connection;
            // Each vector is synchronized on its own, but the three are not locked together.
            // Another call may drain the queue between the isEmpty check and these removes; the
            // resulting ArrayIndexOutOfBoundsException ends this loop and leaves the remaining
            // events to that other call.
            try {
                state = stateVector.remove(0);
                connection = connectionVector.remove(0);
                device = deviceVector.remove(0);
            } catch (ArrayIndexOutOfBoundsException e) {
                break;
            }
            btDevice = null;
            // Only Bluetooth devices give the older listener a BluetoothDevice. For other types,
            // or if the cast fails, it receives null.
            if (device != null && device.GetType().equals("BLUETOOTH")) {
                try {
                    btDevice = (BluetoothDevice) device.GetDevice();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }

            // Reset for every event, because state 3 turns it off for its own iteration only.
            isStateHandle = true;

            switch (state) {
                case 0:
                case 4:
                case 5: {
                    // Connection closed, lost or failed

                    connectionAgent.setAgentListener(null);
                    // The cached device info belongs to the session that just ended.
                    if (connection != null)
                        connection.setCachedKDCDeviceInfo(null);

                    // UHF de-duplication data belongs to one session, so it is dropped and
                    // de-duplication switched off whenever the link ends.
                    uniqueUhfData.clear();
                    isUniqueUhfEnabled = false;

                    if (state == 0) {
                        connectionNone();
                    } else if (state == 4) {
                        connectionLost();
                    } else {
                        connectionFailed();
                    }

                    break;
                }
                case 6: {

                    // State 6 runs configuration on this thread first and only then wakes threads
                    // waiting on connCond, so a woken waiter finds the reader configured.
                    configureKDCReader(connection);
                    sendSignal(connLock, connCond);

                    break;
                }
                case 3: {

                    // The reader's current device follows the connection that reported this state.
                    if (connection != null) {
                        setCurrentDevice(connection.getDevice());
                    }
                    // A config thread left from an earlier state 3 is asked to stop before a new
                    // one starts.
                    if (configThread != null) {
                        configThread.interrupt();
                    }

                    // The listener is not notified of this state here
                    configThread = new ConfigThread(this, connection, device);
                    configThread.start();

                    isStateHandle = false;
                    break;
                }
            }

            // States 0, 4, 5, 6 and any other value reach the app's listener here; state 3 does
            // not.
            if (isStateHandle)
                fireKDCConnectionListener(device, btDevice, state);
        }
    }

    @Override
    public void onHandleReceivedData(byte[] data, int length) {
        // POS data handle or KDC data handle.

        if (IsPOSSupported()) {
            // The data path is chosen on every call, so it follows the current POS support.
            connectionAgent.handleReceivedPOSData(data, length);
        } else {
            connectionAgent.handleReceivedKDCData(data, length);
        }
    }

    @Override
    public void onDeviceScanned(final String type, final String subType, final String name, final BluetoothDevice device, String manufacturerData) {

        // Devices that report no name are ignored.
        if (device.getName() == null) {
            return;
        }

        // Only the prefix is checked here, not the full name pattern, so a name like "KDCX" is
        // kept.
        if (device.getName().startsWith(KDC_NAME_PREFIX)) {

            // With a non-empty manufacturer filter, a device is kept only when its data matches
            // exactly; a device reporting no data is dropped.
            if (mManufacturerData != null && !mManufacturerData.isEmpty()) {
                //Manufacturer filter is on
                if (manufacturerData != null) {
                    if (!mManufacturerData.contentEquals(manufacturerData)) {
                        return;
                    }
                } else {
                    return;
                }
            }

            boolean isDuplicated = false;

            // BluetoothDevice.equals compares hardware addresses, so a device seen again in later
            // advertisements is added and reported only once.
            for (KDCDevice<BluetoothDevice> currentDevice : mAvailScannedDeviceList)
                if (((BluetoothDevice) currentDevice.GetDevice()).equals(device))
                    isDuplicated = true;

            if (!isDuplicated) {
                final KDCDevice retKdcDevice = new KDCDevice<>() ;
                retKdcDevice.setType(type);
                retKdcDevice.setSubType(subType);
                retKdcDevice.setDevice(device);
                mAvailScannedDeviceList.add(retKdcDevice);
                // The scan listener is called on the main thread and read only when the posted
                // task runs, so a listener cleared before then gets nothing.
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mScanResultListener != null)
                                mScanResultListener.onDeviceScanned(retKdcDevice);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        // Posted to the main thread like scan results; the listener is read when the task runs.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScanResultListener != null)
                        mScanResultListener.onScanFailed(errorCode);
                }
            });
        }
    }

    @Override
    public void onError(KDCDevice device, int errorCode) {
        // Unlike scan results, errors reach the listener on the calling thread.
        if (kdcErrorListener != null)
            kdcErrorListener.ErrorReceived(device, errorCode);
    }

}
