package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KDCReader implements KDCConnectionObserver.ConnectionStateListenerEx, KDCConnectionObserver.HandleDataListener,
        KDCConnectionObserver.ScanListener, KDCConnectionObserver.ErrorListener, KDCConnectionAgentListener {

    private static final String TAG = "KDCReader";

    private String mManufacturerData;

    private static final int MAX_MANUFACTURER_DATA = 16;

    /**
     * Only the value 3 is treated as connected in onDeviceDataReceived.
     */
    private int mConnectionState = 0;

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

        KPOSDataThread(KDCReader reader, KPOSData data) {
            this.wrReader = new WeakReference<>(reader);
            this.posData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.posDataReceivedListener != null) {
                reader.posDataReceivedListener.POSDataReceived(posData);
            }

            reader.setEventFired(true);
        }
    }

    /**
     * Delivers one data event on its own thread. The weak reference lets the reader be collected
     * while the thread waits to run; if it has been, the event is dropped.
     */
    /**
     * Each delivery thread holds the reader weakly, so a queued delivery does not keep a discarded
     * reader alive. It skips delivery if the reader is gone.
     */
    /**
     * Like the other data threads, it calls the listener first and sets the event flag afterwards,
     * so a stored-data download waits until the listener has returned.
     */
    private static class DataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        DataThread(KDCReader reader, KDCData data) {
            this.wrReader = new WeakReference<>(reader);
            this.wedgedData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.dataReceivedListener != null) {
                reader.dataReceivedListener.DataReceived(wedgedData);
            }

            reader.setEventFired(true);
        }
    }

    private static class GPSDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        GPSDataThread(KDCReader reader, KDCData data) {
            this.wrReader = new WeakReference<>(reader);
            this.wedgedData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.gpsDataReceivedListener != null) {
                reader.gpsDataReceivedListener.GPSDataReceived(wedgedData);
            }

            reader.setEventFired(true);
        }
    }

    private static class MSRDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        MSRDataThread(KDCReader reader, KDCData data) {
            this.wrReader = new WeakReference<>(reader);
            this.wedgedData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.msrDataReceivedListener != null) {
                reader.msrDataReceivedListener.MSRDataReceived(wedgedData);
            }

            reader.setEventFired(true);
        }
    }

    private static class NFCDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        NFCDataThread(KDCReader reader, KDCData data) {
            this.wrReader = new WeakReference<>(reader);
            this.wedgedData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.nfcDataReceivedListener != null) {
                reader.nfcDataReceivedListener.NFCDataReceived(wedgedData);
            }

            reader.setEventFired(true);
        }
    }

    /**
     * Delivers the barcode, then the GPS listener again with the same record when GPS data is
     * attached.
     */
    private static class BarcodeDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        BarcodeDataThread(KDCReader reader, KDCData data) {
            this.wrReader = new WeakReference<>(reader);
            this.wedgedData = data;
        }
        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            // The software trigger flag is cleared before the listener runs.
            reader.bIsSoftwareTrigger = false;
            if (reader.barcodeDataReceivedListener != null) {
                reader.barcodeDataReceivedListener.BarcodeDataReceived(wedgedData);
            }
            // Barcode data that carries GPS data is also passed, as the same object, to the GPS
            // listener.
            if (wedgedData._gpsData != null) {
                if (reader.gpsDataReceivedListener != null) {
                    reader.gpsDataReceivedListener.GPSDataReceived(wedgedData);
                }
            }

            reader.setEventFired(true);
        }
    }

    private UsbActionThread usbActionThread;

    private KDCScanResultListener mScanResultListener;

    // Event call flag.
    /**
     * Written by delivery threads and read from others, hence volatile.
     */
    private volatile boolean eventFired;

    /**
     * Volatile because the device loops in Connect() and ConnectEx() read it outside the object
     * lock.
     */
    // Volatile. Dispose also writes it while holding the reader's monitor.
    private volatile boolean disconnectByUser;

    /**** KDC Connection ****/
    private KDCConnection connection; // KDC Connection

    /**
     * Devices already reported during scanning, kept so each one is reported only once.
     */
    // Emptied at the start of every scan, whether or not the scan then starts.
    private ArrayList<KDCDevice<BluetoothDevice>> mAvailScannedDeviceList = new ArrayList<>();

    /**
     * Pairs with connCond: connectSync() waits on it and Disconnect() signals it.
     */
    // Only its hold count is read here, for logging during connection cleanup.
    private final ReentrantLock connLock = new ReentrantLock();

    private final Condition connCond = connLock.newCondition();

    private KDCDevice<?> currentDevice;

    /**
     * Built lazily from the serial number and reused by the option and symbology methods.
     */
    /**
     * Cached device info is read by the model and data-format queries below, without any device
     * round trip.
     */
    private KDCDeviceInfo kdcDeviceInfo;

    private boolean isStartOnly;

    /**
     * connLock and connCond are passed to sendSignal by the configuration thread after a
     * successful configuration.
     */
    private boolean bIsSoftwareTrigger;

	/**
	 * Defaults to NONE until GenerateReadingBeep is called.
	 */
	private KDCConstants.ReadingBeep readingBeep = KDCConstants.ReadingBeep.NONE;

    private int toneType = 92;

    /**
     * Starts empty, so USB lookups and permission checks find nothing until a context is stored.
     */
    // Held weakly, so the context can be collected. If it has been, switching to BLE or USB mode
    // fails with 61952.
    private WeakReference<Context> wrContext = new WeakReference<>(null);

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

    private KDCConstants.ConnectionMode mConnectionMode = KDCConstants.ConnectionMode.NONE;

    /**
     * This holds the key bytes built by EnableDecryptMSRData, and its length comes from the
     * selected AESBitLengths.
     */
    /**
     * Handed out as-is by requestDecryptKey when decryption is required.
     */
    private byte[] aesKey;

    /**
     * This is true only after a successful enable with both a key and a key length. A failed
     * enable resets it to false.
     */
    private boolean isDecryptEnabled;

    private KDCSyncOptions kdcSyncOptions = new KDCSyncOptions();

    // Dispose removes its pending callbacks and then sets it to null, so nothing may post to it
    // after Dispose.
    /**
     * All activation callbacks are posted to the main looper through this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The most recently started stored-data read; a new read cancels it.
     */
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

    private KDCReaderSettingManager settingManager = new KDCReaderSettingManager();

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
                if (currentDevice.GetDevice().equals(device))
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

    /**
     * @param setting HIDKeyboard
     * @return Boolean
     * "true" if setting was successful and "false" if it failed.
     */
    public boolean SetHIDKeyboard(KDCConstants.HIDKeyboard setting) {
        // Enum-valued setters send the constant's own value and end with "#". The matching getter
        // converts the raw reply with ToInt32 and maps it back.
        return execCommand(new KDCCommand("GHKS", setting.GetValue()).setTerminator("#")).getStatus();
    }

    /**
     * @return HIDInitialDelay
     * HIDInitialDelay constant that represents the current setting
     */
    public KDCConstants.HIDInitialDelay GetHIDInitialDelay() {
        return KDCConstants.HIDInitialDelay.GetHIDInitialDelay(KDCConverter.ToInt32(execCommand(new KDCCommand("GndBG")).getRawResult()));
    }

    /**
     * @param setting HIDInitialDelay
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetHIDInitialDelay(KDCConstants.HIDInitialDelay setting) {
        return execCommand(new KDCCommand("GndBS", setting.GetValue()).setTerminator("#")).getStatus();
    }

    /**
     * @return HIDInterDelay
     * HIDInterDelay constant that represents the current setting
     */
    public KDCConstants.HIDInterDelay GetHIDInterDelay() {
        return KDCConstants.HIDInterDelay.GetHIDInterDelay(KDCConverter.ToInt32(execCommand(new KDCCommand("GndCG")).getRawResult()));
    }

    /**
     * @param setting HIDInterDelay
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetHIDInterDelay(KDCConstants.HIDInterDelay setting) {
        return execCommand(new KDCCommand("GndCS", setting.GetValue()).setTerminator("#")).getStatus();
    }

    /**
     * @return HIDControlCharacter
     * HIDControlCharacter constant that represents the current setting
     */
    public KDCConstants.HIDControlCharacter GetHIDControlCharacter() {
        return KDCConstants.HIDControlCharacter.GetHIDControlCharacter(KDCConverter.ToInt32(execCommand(new KDCCommand("GnCG")).getRawResult()));
    }

    /**
     * @param setting HIDControlCharacter
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetHIDControlCharacter(KDCConstants.HIDControlCharacter setting) {
        // The enum ordinal is sent, so the declaration order of HIDControlCharacter must match the
        // device's numbering. The getter maps back through GetHIDControlCharacter instead.
        return execCommand(new KDCCommand("GnCS", setting.ordinal()).setTerminator("#")).getStatus();
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableDisplayConnectionStatus(boolean enable) {
        return execCommand(new KDCCommand("GC", enable)).getStatus();
    }

    /**
     * @return State
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsDisplayConnectionStatusEnabled() {
        // This reply is tested against the character '1', unlike the getters that call ToBoolean
        // without a second argument.
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GC2")).getRawResult(), '1');
    }

    /**
     * @param lock "true" to lock the setting and "false" to unlock it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean LockDateTimeSetting(boolean lock) {
        return execCommand(new KDCCommand("GD", lock)).getStatus();
    }

    /**
     * @return OperationMode<br>
     * OperationMode constant that represents the current setting
     */
    public KDCConstants.OperationMode GetKDCMode() {
        return KDCConstants.OperationMode.GetOperationMode(KDCConverter.ToInt32(execCommand(new KDCCommand("GKG")).getRawResult()));
    }

    /**
     * @param mode OperationMode
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetKDCMode(KDCConstants.OperationMode mode) {
        return execCommand(new KDCCommand("GKS", mode.GetMode()).setTerminator("#")).getStatus();
    }

    /**
     * @return State<br>
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsMenuBarcodeStateEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GnBG")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableMenuBarcodeState(boolean enable) {
        return execCommand(new KDCCommand("GnBS", enable)).getStatus();
    }

    /**
     * @return current database memory size
     */
    public int GetCurrentDBMemorySize() {
        return KDCConverter.ToInt32(execCommand(new KDCCommand("GFM")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableEnterKeyFunction(boolean enable) {
        return execCommand(new KDCCommand("GESE", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsEnterKeyFunctionEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GEGE")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableExtendKeypad(boolean enable) {
        return execCommand(new KDCCommand("GESX", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsExtendKeypadEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GEGX")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableKeypad(boolean enable) {
        return execCommand(new KDCCommand("GkNS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsKeypadEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GkNG")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableMFiMode(boolean enable) {
        return execCommand(new KDCCommand("GfS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsMFiEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GfG")).getRawResult());
    }

    /**
     * @return state
     * "true" if the chip is installed and "false" if it is not.
     */
    public boolean IsMFiAuthChipInstalled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bTi")).getRawResult());
    }

    /**
     * Sends the same GC command as EnableDisplayConnectionStatus, so both methods change one
     * setting, read back by IsDisplayConnectionStatusEnabled.
     */
    public boolean EnablePortConnectionStatusMessage(boolean enable) {
        return execCommand(new KDCCommand("GC", enable)).getStatus();
    }

    /**
     * Get Memory Configuration
     *
     * @return result
     */
    public KDCConstants.MemoryConfiguration GetMemoryConfiguration() {
        // Without flash support the device is not queried and this fixed configuration is
        // reported.
        if (!IsFlashSupported())
            return KDCConstants.MemoryConfiguration.MEMORY_0P5M_3P5M;
        int result = KDCConverter.ToInt32(execCommand(new KDCCommand("GFCG")).getRawResult());
        return KDCConstants.MemoryConfiguration.GetMemoryConfiguration(result);
    }

    /**
     * Set Memory Configuration
     *
     * @param config
     * @return success or failure
     */
    public boolean SetMemoryConfiguration(KDCConstants.MemoryConfiguration config) {
        // Both guards return false before any command is sent, so a null config or a reader
        // without flash leaves the device untouched.
        if (!IsFlashSupported())
            return false;
        if (config == null)
            return false;
        // The GFCC confirmation must succeed before GFCS is sent. If it fails, the configuration
        // is never written and false is returned.
        if (confirmMemoryConfigurationChange()) {
            return execCommand(new KDCCommand("GFCS", config.GetMemoryConfiguration()).setTerminator("#")).getStatus();
        }
        return false;
    }

    /**
     * Confirms a memory configuration change
     *
     * @return true/false
     */
    private boolean confirmMemoryConfigurationChange() {
        return execCommand(new KDCCommand("GFCC")).getStatus();
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableDisplayScroll(boolean enable) {
        return execCommand(new KDCCommand("GL", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsScrollingEnabled() {
        // Tested against '1' like GC2, not with the default ToBoolean form.
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GL2")).getRawResult(), '1');
    }

    /**
     * @param x X
     * @param y Y
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetDisplayPosition(int x, int y) {
        // Parameter = x in hex + semi-colon + y in hex
        String parameter = "" + Integer.toHexString(x) + ";" + Integer.toHexString(y);
        // Both coordinates go out as lowercase hex, so x=10, y=255 becomes "a;ff". A negative
        // value becomes eight hex digits, for example -1 is "ffffffff".
        return execCommand(new KDCCommand("GM", parameter).setTerminator("#")).getStatus();
    }

    /**
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean ClearDisplay() {
        return execCommand(new KDCCommand("GMC0")).getStatus();
    }

    /**
     * @param bitmapNumber
     * @return success or failure
     */
    public boolean DisplayBitmap(int bitmapNumber) {
        return execCommand(new KDCCommand("GMd", bitmapNumber).setTerminator("#")).getStatus();
    }

    /**
     * Display Bitmap with Clear Screen
     *
     * @param bitmapNumber
     * @return success or failure
     */
    public boolean DisplayBitmapWithClearScreen(int bitmapNumber) {
        return execCommand(new KDCCommand("GMD", bitmapNumber).setTerminator("#")).getStatus();
    }

    /**
     * Set Display Message Font Size
     *
     * @param size
     * @return success or failure
     */
    public boolean SetDisplayMessageFontSize(KDCConstants.FontSize size) {
        // The FontSize ordinal is the value sent, so reordering its constants changes the device
        // setting.
        return execCommand(new KDCCommand("GMf", size.ordinal()).setTerminator("#")).getStatus();
    }

    /**
     * Set Display Message Duration
     *
     * @param duration
     * @return success or failure
     */
    public boolean SetDisplayMessageDuration(int duration) {
        return execCommand(new KDCCommand("GMS", duration).setTerminator("#")).getStatus();
    }

    /**
     * Set Message Text Attribute
     *
     * @param attr
     * @return success or failure
     */
    public boolean SetMessageTextAttribute(KDCConstants.MessageTextAttribute attr) {
        // Only REVERSE_TEXT sends true; every other attribute, and null, sends false.
        return execCommand(new KDCCommand("GMR", attr == KDCConstants.MessageTextAttribute.REVERSE_TEXT).setTerminator("#")).getStatus();
    }

    /**
     * Set Display Message
     *
     * @param message
     * @return success or failure
     */
    public boolean SetDisplayMessage(String message) {
        // Sent without a terminator, unlike the "#"-terminated setters, so the message text is the
        // whole argument.
        return execCommandWoTerminator(new KDCCommand("GMT", message)).getStatus();
    }

    /**
     * Set Display Message
     *
     * @param message
     * @return success or failure
     */
    public boolean SetDisplayMessage(byte[] message) {
        // A null or empty message returns false before any bytes are built. Otherwise the command
        // is "GMT" followed directly by the message bytes, so a 5-byte message yields an 8-byte
        // command.
        byte bytes_GMT[] = "GMT".getBytes();
        if (message == null || message.length == 0) {
            return false;
        }
        byte cmd[] = new byte[bytes_GMT.length + message.length];
        System.arraycopy(bytes_GMT, 0, cmd, 0, bytes_GMT.length);
        System.arraycopy(message, 0, cmd, bytes_GMT.length, message.length);
        return execCommandWoTerminator(new KDCCommand(cmd)).getStatus();
    }

    /**
     * Set Display Message and Get User Confirmation
     *
     * @param message
     * @return result string
     */
    public String SetDisplayMessageAndGetUserConfirmation(String message) {
        // The wait is 60000, six times the 10000 used for option and symbology writes, because the
        // reply only comes after the user confirms on the device.
        return execCommandWoTerminator(new KDCCommand("GMQ", message).setWaitTime(60000)).getResult();
    }

    /**
     * Set Display Message and Get User Confirmation
     *
     * @param message
     * @return result string, or null if the message is empty
     */
    public String SetDisplayMessageAndGetUserConfirmation(byte[] message) {
        byte bytes_GMQ[] = "GMQ".getBytes();
        // An empty or null byte message returns null with no command sent. The String overload
        // performs no such check.
        if (message == null || message.length == 0)
            return null;
        byte cmd[] = new byte[bytes_GMQ.length + message.length];
        System.arraycopy(bytes_GMQ, 0, cmd, 0, bytes_GMQ.length);
        System.arraycopy(message, 0, cmd, bytes_GMQ.length, message.length);
        return execCommandWoTerminator(new KDCCommand(cmd).setWaitTime(60000)).getResult();
    }

    public boolean EnablePartialDisplayMenuEntry(boolean enable) {
        return execCommand(new KDCCommand("Gpm", enable)).getStatus();
    }

    public boolean SetPartialDataDisplayStartPosition(int position) {
        return execCommand(new KDCCommand("Gps", position).setTerminator("#")).getStatus();
    }

    public boolean SetPartialDataDisplayLength(int length) {
        return execCommand(new KDCCommand("Gpl", length).setTerminator("#")).getStatus();
    }

    /**
     * @return volume
     */
    public KDCConstants.Volume GetBeepVolume() {
        // The volume level is only queried when beep sound is enabled. A disabled beep reports
        // NONE, so two commands are sent in the enabled case.
        return IsBeepSoundEnabled() ? getBeeperVolume() : KDCConstants.Volume.NONE;
    }

    /**
     * @param volume Volume
     */
    public void SetBeepVolume(KDCConstants.Volume volume) {
        // NONE is expressed by turning beep sound off, and the stored level is left as it was. Any
        // other volume turns sound on before setting the level. Neither command's status reaches
        // the caller.
        if (volume == KDCConstants.Volume.NONE)
            EnableBeepSound(false);
        else {
            EnableBeepSound(true);
            setBeeperVolume(volume);
        }
    }

    /**
     * @return volume
     */
    private KDCConstants.Volume getBeeperVolume() {
        int result = KDCConverter.ToInt32(execCommand(new KDCCommand("Gb3")).getRawResult());
        // The raw reply is shifted by one before mapping, so a reply of 0 is looked up as 1 and a
        // reply of 1 as 2.
        return KDCConstants.Volume.GetVolume(result + 1);
    }

    /**
     * @param volume Volume
     * @return success or failure
     */
    private boolean setBeeperVolume(KDCConstants.Volume volume) {
        // GbV carries only a boolean: HIGH sends true and every other volume, including LOW, sends
        // false.
        return execCommand(new KDCCommand("GbV", volume == KDCConstants.Volume.HIGH)).getStatus();
    }

    /**
     * @param set Volume
     * @return state
     */
    public boolean EnableHighBeepVolume(boolean set) {
        // Only the level is written here; beep sound is not enabled, unlike SetBeepVolume.
        return setBeeperVolume(set ? KDCConstants.Volume.HIGH : KDCConstants.Volume.LOW);
    }

    /**
     * @return state
     * "true" if High is selected and "false" if Low is selected.
     */
    public boolean IsHighBeepVolumeEnabled() {
        return getBeeperVolume() == KDCConstants.Volume.HIGH;
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBeepSound(boolean enable) {
        return execCommand(new KDCCommand("Gb", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBeepSoundEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("Gb2")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnablePowerOnBeep(boolean enable) {
        return execCommand(new KDCCommand("GbPS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsPowerOnBeepEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GbPG")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBeepOnScan(boolean enable) {
        return execCommand(new KDCCommand("GbSS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBeepOnScanEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GbSG")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBeepOnConnect(boolean enable) {
        return execCommand(new KDCCommand("GbCS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBeepOnConnectEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GbCG")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableVibrator(boolean enable) {
        return execCommand(new KDCCommand("GnVS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsVibratorEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GnVG")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothAutoConnect(boolean enable) {
        return execCommand(new KDCCommand("bT3", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsAutoConnectEnabled() {
        // bT0 is read by seven getters that differ only in the value handed to ToBoolean (1, 4, 8,
        // 16, 32, 64, 128), and each getter sends its own bT0 query. A new flag read from bT0
        // needs a value not already in that list.
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 8);
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothAutoPowerOn(boolean enable) {
        return execCommand(new KDCCommand("bT4", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsAutoPowerOnEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 16);
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothAutoPowerOff(boolean enable) {
        return execCommand(new KDCCommand("bT5", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBluetoothAutoPowerOffEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 32);
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothBeepWarning(boolean enable) {
        return execCommand(new KDCCommand("bT6", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBluetoothBeepWarningEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 64);
    }

    /**
     * @param profile DeviceProfile
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetDeviceProfile(KDCConstants.DeviceProfile profile) {
        return execCommand(new KDCCommand("bTc", profile.GetValue()).setTerminator("#")).getStatus();
    }

    /**
     * @return DeviceProfile
     * DeviceProfile constant that represents the current setting
     */
    public KDCConstants.DeviceProfile GetDeviceProfile() {
        int result = KDCConverter.ToInt32(execCommand(new KDCCommand("bTcG")).getRawResult());
        return KDCConstants.DeviceProfile.GetDeviceProfile(result);
    }

    /**
     * @return AutoPowerOff
     * AutoPowerOff constant that represents the current setting
     */
    public KDCConstants.BluetoothAutoPowerOffDelay GetBluetoothAutoPowerOffTimeout() {
        int result = KDCConverter.ToInt32(execCommand(new KDCCommand("bT70")).getRawResult());
        return KDCConstants.BluetoothAutoPowerOffDelay.GetBluetoothAutoPowerOffDelay(result);
    }

    /**
     * @param setting AutoPowerOff
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetBluetoothAutoPowerOffTimeout(KDCConstants.BluetoothAutoPowerOffDelay setting) {
        // The delay is sent as its minute count in decimal text, not as an ordinal.
        return execCommand(new KDCCommand("bT71", "" + setting.GetMinutes()).setTerminator("#")).getStatus();
    }

    /**
     * @param enable
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothPowerOffMessage(boolean enable) {
        // The on/off state is part of the command name rather than an argument.
        String cmd = enable ? "bT81" : "bT80";
        return execCommand(new KDCCommand(cmd)).getStatus();
    }

    /**
     * @return "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsPowerOffMessageEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 4);
    }

    /**
     * @return Bluetooth MAC address
     */
    public String GetBluetoothMACAddress() {
        return execCommand(new KDCCommand("bT9")).getResult();
    }

    /**
     * @return BluetoothAutoPowerOnDelay constant that represents the current setting
     */
    public KDCConstants.BluetoothAutoPowerOnDelay GetBluetoothAutoPowerOnDelay() {
        // Parsed with ToInt, while the other numeric getters here use ToInt32.
        int result = KDCConverter.ToInt(execCommand(new KDCCommand("bTO0")).getRawResult());
        return KDCConstants.BluetoothAutoPowerOnDelay.GetBluetoothAutoPowerOnDelay(result);
    }

    /**
     * @param delay
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetBluetoothAutoPowerOnDelay(KDCConstants.BluetoothAutoPowerOnDelay delay) {
        // The ordinal goes out as a decimal string, and the getter maps the reply back with
        // GetBluetoothAutoPowerOnDelay, so enum order and device numbering must stay aligned.
        return execCommand(new KDCCommand("bTO1", "" + delay.ordinal()).setTerminator("#")).getStatus();
    }

    /**
     * @return Bluetooth firmware version
     */
    public String GetBluetoothFirmwareVersion() {
        return execCommand(new KDCCommand("bTV")).getResult();
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothWakeupNull(boolean enable) {
        // As with the power-off message, the flag is the last character of the command.
        String cmd = enable ? "bTW1" : "bTW0";
        return execCommand(new KDCCommand(cmd)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsWakeupNullsEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 128);
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothToggle(boolean enable) {
        return execCommand(new KDCCommand("bTHA", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBluetoothToggleEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 1);
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothDisconnectButton(boolean enable) {
        return execCommand(new KDCCommand("bTdS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBluetoothDisconnectButtonEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bTdG")).getRawResult());
    }

    /**
     * @return length
     * int value that represents current setting
     */
    public int GetMinimumBarcodeLength() {
        return KDCConverter.ToInt32(execCommand(new KDCCommand("l")).getRawResult());
    }

    /**
     * @param length
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetMinimumBarcodeLength(int length) {
        // The longer 10000 wait also applies to the option and symbology writes.
        return execCommand(new KDCCommand("L", length).setTerminator("#").setWaitTime(10000)).getStatus();
    }

    /**
     * @return number of stored barcode
     */
    public int GetNumberOfStoredBarcode() {
        return KDCConverter.ToInt32(execCommand(new KDCCommand("N")).getRawResult());
    }

    /**
     * Reads the stored data on a background thread.
     */
    public void GetStoredDataSingle() {
        // No progress listener is attached to this read.
        GetStoredDataSingle(null);
    }

    /**
     * Reads the stored data on a background thread, cancelling any read still running.
     */
    public void GetStoredDataSingle(KDCProgressListener progressListener) {
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, "KDCReader", "GetStoredDataSingle");
        // A running read is interrupted, and any earlier thread is cancelled even if it has
        // finished. The field then points only at the new thread, so at most one read is tracked.
        if (getStoredDataThread != null) {
            if (getStoredDataThread.isAlive())
                getStoredDataThread.interrupt();
            getStoredDataThread.cancel();
        }
        getStoredDataThread = new GetStoredDataSingleThread(this, progressListener);
        getStoredDataThread.start();
    }

    /**
     * @return current barcode option
     */
    public KDCBarcodeOption GetBarcodeOption() {
        KDCCommandResult result = execCommand(new KDCCommand("o"));
        KDCBarcodeOption option = new KDCBarcodeOption(result.getRawResult());

        // The device info is built once from the serial number and cached. Later calls, and the
        // Enable/Disable-all methods, reuse it.
        if (kdcDeviceInfo == null)
            kdcDeviceInfo = new KDCDeviceInfo(getSerialNumber());
        option.Initialize(kdcDeviceInfo);

        return option;
    }

    /**
     * @param barcodeOption
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetBarcodeOption(KDCBarcodeOption barcodeOption, KDCDeviceInfo deviceInfo) {
        // The command body comes from the option encoded for the given device info, so the same
        // option can produce different bytes on different models.
        return execCommand(new KDCCommand("O", barcodeOption.GetCommand(deviceInfo)).setTerminator("#").setWaitTime(10000)).getStatus();
    }

    /**
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean DisableAllOptions() {
        byte _barcodeOption[] = new byte[8];
        Arrays.fill(_barcodeOption, (byte) 0);
        // The && short-circuits, so without a cached kdcDeviceInfo nothing reaches the device and
        // false is returned.
        return kdcDeviceInfo != null && SetBarcodeOption(new KDCBarcodeOption(_barcodeOption), kdcDeviceInfo);
    }

    /**
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableAllOptions() {
        byte _barcodeOption[];
        // 2D models take an 8-byte option and others take 4 bytes. ByteBuffer writes big-endian,
        // so putInt(0x80100008) fills bytes 0..3 as 80 10 00 08, and putInt(4, ...) fills bytes
        // 4..7 without moving the position.
        if (IsModel2D())
            _barcodeOption = ByteBuffer.allocate(8).putInt(0x80100008).putInt(4, 0x04444E63).array();
        else
            _barcodeOption = ByteBuffer.allocate(4).putInt(0xFCC8FE01).array();

        // No command is sent when kdcDeviceInfo is still null; it is filled by GetBarcodeOption or
        // GetSymbology. Until then this returns false.
        return kdcDeviceInfo != null && SetBarcodeOption(new KDCBarcodeOption(_barcodeOption), kdcDeviceInfo);
    }

    /**
     * @return current symbology
     */
    public KDCSymbology GetSymbology() {
        KDCCommandResult result = execCommand(new KDCCommand("s"));
        KDCSymbology option = new KDCSymbology(result.getRawResult());
        // The cached device info feeds GetMRZMode, which may send an extra IDV command before the
        // symbology is initialized.
        if (kdcDeviceInfo == null)
            kdcDeviceInfo = new KDCDeviceInfo(getSerialNumber());
        KDCConstants.MRZMode mode = GetMRZMode(kdcDeviceInfo);
        option.Initialize(kdcDeviceInfo, mode);

        return option;
    }

    /**
     * @param symbology
     * @param deviceInfo
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetSymbology(KDCSymbology symbology, KDCDeviceInfo deviceInfo) {
        return execCommand(new KDCCommand("S", symbology.GetCommand(deviceInfo)).setTerminator("#").setWaitTime(10000)).getStatus();
    }

    /**
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean DisableAllSymbologies() {
        byte _symbology[] = new byte[8];
        Arrays.fill(_symbology, (byte) 0);
        // Returns false without contacting the device until kdcDeviceInfo has been cached.
        if (kdcDeviceInfo != null)
            return SetSymbology(new KDCSymbology(_symbology), kdcDeviceInfo);
        else
            return false;
    }

    /**
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableAllSymbologies() {
        byte _symbology[];
        // Same layout as EnableAllOptions: 8 big-endian bytes for 2D models, with the second int
        // written at index 4, and 4 bytes otherwise.
        if (IsModel2D())
            _symbology = ByteBuffer.allocate(8).putInt(0x01FFFFFF).putInt(4, 0x001FF7FF).array();
        else
            _symbology = ByteBuffer.allocate(4).putInt(0x000FFFFF).array();

        if (kdcDeviceInfo != null)
            return SetSymbology(new KDCSymbology(_symbology), kdcDeviceInfo);
        else
            return false;
    }

    /**
     * Only a barcode device with a 2D model can report an MRZ mode; a null deviceInfo or any other
     * device gets MRZ_MODE_NONE. KDC30 and KDC30i are always NONE and the listed models are always
     * OCR, with no command sent. Every other 2D model is queried with IDV, and only a successful
     * reply starting with "BD" yields MRZ_MODE_MRZ.
     */
    public KDCConstants.MRZMode GetMRZMode(KDCDeviceInfo deviceInfo) {
        if (deviceInfo != null && deviceInfo.IsBarcode() && deviceInfo.IsModel2D()) {
            KDCConstantsPrivate.KDC.ModelConfig modelConfig = deviceInfo.getModelConfig();

            switch (modelConfig) {
                case KDC30:
                case KDC30i:
                    return KDCConstants.MRZMode.MRZ_MODE_NONE;

                case KDC300:
                case KDC420:
                case KDC425:
                case KDC350C:
                case KDC450:
                case KDC425R2:
                case KDC421:
                case KDC450UHF:
                    return KDCConstants.MRZMode.MRZ_MODE_OCR;

                default:
                    KDCCommandResult result = execCommand(new KDCCommand("IDV"));
                    if (result.getStatus()) {
                        String ver = result.getResult();
                        if (ver != null && ver.startsWith("BD"))
                            return KDCConstants.MRZMode.MRZ_MODE_MRZ;
                    }
                    break;
            }
        }
        return KDCConstants.MRZMode.MRZ_MODE_NONE;
    }

    /**
     * @return timeout
     */
    public int GetScanTimeout() {
        return KDCConverter.ToInt32(execCommand(new KDCCommand("t")).getRawResult());
    }

    /**
     * @param timeout clamped to 100 - 10000
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetScanTimeout(int timeout) {
        // Out-of-range values are clamped rather than rejected, so 50 is sent as 100 and 20000 as
        // 10000.
        if (timeout < 100)
            timeout = 100;
        else if (timeout > 10000)
            timeout = 10000;

        return execCommand(new KDCCommand("T", timeout).setTerminator("#")).getStatus();
    }

    /**
     * @param process DataProcess
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetDataProcessMode(KDCConstants.DataProcess process) {
        // The ordinal is sent as a decimal string, while the getter maps the reply back through
        // GetDataProcess.
        return execCommand(new KDCCommand("U", Integer.toString(process.ordinal())).setTerminator("#")).getStatus();
    }

    /**
     * @return DataProcess<br>
     * DataProcess constant that represents the current setting
     */
    public KDCConstants.DataProcess GetDataProcessMode() {
        return KDCConstants.DataProcess.GetDataProcess(KDCConverter.ToInt32(execCommand(new KDCCommand("u")).getRawResult()));
    }

    /**
     * @param format DataFormat
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetDataFormat(KDCConstants.DataFormat format) {
        // The cached data format in kdcDeviceInfo is updated whether or not the command succeeded.
        // The value sent is the enum ordinal, so reordering DataFormat changes what the device
        // receives.
        KDCCommandResult result = execCommand(new KDCCommand("w", format.ordinal()).setTerminator("#"));
        if (kdcDeviceInfo != null)
            kdcDeviceInfo.setDataFormat(format);
        return result.getStatus();
    }

    /**
     * @return DataFormat<br>
     * DataFormat constant that represents the current setting
     */
    public KDCConstants.DataFormat GetDataFormat() {
        // Unlike most getters here, a failed query yields null instead of a mapped value.
        KDCCommandResult result =execCommand(new KDCCommand("GnF"));
        return result.getStatus()
                ? KDCConstants.DataFormat.GetDataFormat(KDCConverter.ToInt32(result.getRawResult()))
                : null;
    }

    /**
     * @param level
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetSecurityLevel(int level) {
        return execCommand(new KDCCommand("Z", level).setTerminator("#")).getStatus();
    }

    /**
     * @return level
     */
    public int GetSecurityLevel() {
        return KDCConverter.ToInt32(execCommand(new KDCCommand("z")).getRawResult());
    }

    /**
     * @return String value that represents current setting
     */
    public String GetDataPrefix() {
        return execCommand(new KDCCommand("GEGP")).getResult();
    }

    /**
     * @param prefix
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetDataPrefix(String prefix) {
        // The prefix length is sent ahead of the text, counted in Java chars. For example, "AB"
        // goes out with length 2. A null prefix throws before anything is sent.
        int length = prefix.length();
        return execCommandWoTerminator(new KDCCommand("GESP", length, prefix)).getStatus();
    }

    /**
     * @return String value that represents current setting
     */
    public String GetDataSuffix() {
        return execCommand(new KDCCommand("GEGS")).getResult();
    }

    /**
     * Sets data suffix. <br>
     * Data suffix is a character string that can be added at the end of the barcode data.
     *
     * @param suffix : data suffix
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetDataSuffix(String suffix) {
        // The suffix length is sent as an explicit count and no terminator is used, so the count
        // alone marks where the suffix ends. A null suffix throws.
        KDCCommandResult result = execCommandWoTerminator(
                new KDCCommand("GESS", suffix.length(), suffix));

        return result.getStatus();
    }

    /**
     * Enables or disables Age Verification.
     *
     * @param enable : enable\disable flag
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableAgeVerify(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GVAS", enable));

        return result.getStatus();
    }

    /**
     * Returns whether Age Verification is enabled or not.
     *
     * @return <b>false</b> if the operation failed or Age Verification is disabled.<br>
     * <b>true</b> if Age Verification is enabled.
     */
    public boolean IsAgeVerifyEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GVAG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Sets AIMID setting.
     *
     * @param flag : AIMID status
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetAIMIDSetting(KDCConstants.AIMIDStatus flag) {
        // This sends the value from GetAIMIDStatus() rather than the ordinal. Reordering
        // AIMIDStatus constants therefore does not change what the device receives.
        KDCCommandResult result = execCommand(
                new KDCCommand("GESA", flag.GetAIMIDStatus()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the current AIMID setting.
     *
     * @return AIMIDStatus
     *
     * @see #SetAIMIDSetting
     */
    public KDCConstants.AIMIDStatus GetAIMIDSetting() {
        KDCCommandResult result = execCommand(new KDCCommand("GEGA"));

        return KDCConstants.AIMIDStatus.GetAIMIDStatus(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Returns KDCPartialDataOptions object.
     *
     * @return KDCPartialDataOptions object
     *
     * @see #SetPartialDataStartPosition
     * @see #SetPartialDataLength
     * @see #SetPartialDataAction
     */
    public KDCPartialDataOptions GetBarcodePartialDataOption() {
        // This makes three round trips, one per field, in the order start, length, action. The
        // result is not a single atomic snapshot.
        return new KDCPartialDataOptions(GetPartialDataStartPosition(), GetPartialDataLength(), GetPartialDataAction());
    }

    /**
     * Sets KDCPartialDataOptions object.
     *
     * @param data : partial data option
     */
    public void SetBarcodePartialDataOption(KDCPartialDataOptions data) {
        // These are three separate commands, and their results are discarded. If one fails, the
        // others are still sent, and the caller gets no indication of which one failed. A null
        // data argument throws on the first call.
        SetPartialDataStartPosition(data.GetStartingPosition());
        SetPartialDataLength(data.GetLength());
        SetPartialDataAction(data.GetDataAction());
    }

    /**
     * Sets starting position for partial data.<br>
     * To set the starting position to send partial data after barcode scanning.
     *
     * @param start : starting position
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetPartialDataStartPosition
     */
    public boolean SetPartialDataStartPosition(int start) {
        KDCCommandResult result = execCommand(new KDCCommand("GESO", start).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the current starting position for partial data.
     *
     * @return starting position
     *
     * @see #SetPartialDataStartPosition
     */
    public int GetPartialDataStartPosition() {
        KDCCommandResult result = execCommand(new KDCCommand("GEGO"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    /**
     * Sets data length to send only partial data after barcode scanning.
     *
     * @param len : data length
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetPartialDataLength(int len) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GESL", len).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the current data length to send only partial data after barcode scanning.
     *
     * @return data length
     *
     * @see #SetPartialDataLength
     */
    public int GetPartialDataLength() {
        KDCCommandResult result = execCommand(new KDCCommand("GEGL"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    /**
     * Sets an action flag related to partial data.
     *
     * @param flag : partial data action
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetPartialDataAction
     */
    public boolean SetPartialDataAction(KDCConstants.PartialDataAction flag) {
        // The device receives the enum's declaration position (ordinal), not a named value.
        // Reordering or inserting PartialDataAction constants changes what gets written. The other
        // ordinal-based setters in this class follow the same rule.
        KDCCommandResult result = execCommand(
                new KDCCommand("GEST", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the current action flag related to partial data.
     *
     * @return PartialDataAction
     *
     * @see #SetPartialDataAction
     */
    public KDCConstants.PartialDataAction GetPartialDataAction() {
        KDCCommandResult result = execCommand(new KDCCommand("GEGT"));

        return KDCConstants.PartialDataAction.GetActionFlag(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Gets the current duplicate check status.
     *
     * @return true, when duplicate check is enabled
     *
     */
    public boolean IsDuplicateCheckEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GnDG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * To change the duplicate check settings.
     *
     * @param enable : enable\disable flag
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableDuplicateCheck(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnDS", enable));

        return result.getStatus();
    }

    /**
     * To get the auto erase settings status.
     *
     * @return false: auto erase function is turned off<br>
     *  true: auto erase function is enabled
     *
     */
    public boolean IsAutoEraseEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GnEG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * To change the auto erase settings.
     *
     * @param enable : enable\disable flag
     *                 false: Turn off auto erase function<br>
     *                 true: Enable auto erase function
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableAutoErase(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnES", enable));

        return result.getStatus();
    }

    /**
     * To get the Scan-If-Connect setting status.<br>
     * Scan-If-Connect transmits scanned data only when connected.
     *
     * @return false: Scan-If-connect is turned off<br>
     *  true: Scan-If-connect is enabled
     *
     */
    public boolean IsScanIfConnectedEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GnsG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * To change the Scan-If-Connect setting.<br>
     * Scan-If-Connect transmits scanned data only when connected.
     *
     * @param enable : enable\disable flag
     *                 false: Turn off Scan-If-connect<br>
     *                 true: Enable Scan-If-connect
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableScanIfConnected(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnsS", enable));

        return result.getStatus();
    }

    /**
     * To get the MSR Error Beep settings status.<br>
     * This function is supported only on models with a MSR port.
     *
     * @return false if the operation failed or MSR Error Beep function is turned off.<br>
     *  true if MSR Error Beep function is enabled.
     *
     */
    public boolean IsMSRErrorBeepEnabled() {
        // On models without MSR support, this returns false without sending a command, so false
        // can mean either unsupported or disabled.
        if (IsMSRSupported() == false)
            return false;

        KDCCommandResult result = execCommand(new KDCCommand("GnMBG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * To change the MSR Error Beep settings.<br>
     * This function is supported only on models with a MSR port.
     *
     * @param enable : enable\disable flag
     *                 false: Turn off MSR Error Beep function<br>
     *                 true: Enable MSR Error Beep function
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableMSRErrorBeep(boolean enable) {
        if (IsMSRSupported() == false)
            return false;

        KDCCommandResult result = execCommand(
                new KDCCommand("GnMBS", enable));

        return result.getStatus();
    }

    /**
     * To get the MSR Data Type status.
     *
     * @return KDCConstants.MSRDataType
     *
     */
    public KDCConstants.MSRDataType GetMSRDataType() {
        KDCCommandResult result = execCommand(new KDCCommand("GnMDG"));

        return KDCConstants.MSRDataType.GetMSRDataType(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To change the MSR Data Type.
     *
     * @param mdt : KDCConstants.MSRDataType
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetMSRDataType(KDCConstants.MSRDataType mdt) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMDS", mdt.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * To get the MSR Data Encryption status.
     *
     * @return KDCConstants.MSRDataEncryption
     *
     */
    public KDCConstants.MSRDataEncryption GetMSRDataEncryption() {
        KDCCommandResult result = execCommand(new KDCCommand("GnMEG"));

        return KDCConstants.MSRDataEncryption.GetMSRDataEncryption(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To change the MSR Data Encryption.
     *
     * @param enc : Data Encryption Type
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetMSRDataEncryption(KDCConstants.MSRDataEncryption enc) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMES", enc.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * To get the track separator settings.
     *
     * @return KDCConstants.MSRTrackSeparator
     */
    public KDCConstants.MSRTrackSeparator GetMSRTrackSeparator() {
        KDCCommandResult result = execCommand(new KDCCommand("GnMSG"));

        return KDCConstants.MSRTrackSeparator.GetMSRTrackSeparator(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To change the track separator settings.
     *
     * @param sep : track separator
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetMSRTrackSeparator(KDCConstants.MSRTrackSeparator sep) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMSS", sep.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * To get the track selection status.
     *
     * @return KDCMSRTrack
     */
    public KDCMSRTrack GetMSRTrackSelection() {
        KDCCommandResult result = execCommand(new KDCCommand("GnMTG"));

        return new KDCMSRTrack(result.getRawResult());
    }

    /**
     * To change the track selection.
     *
     * @param tk : KDCMSRTrack
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see KDCMSRTrack
     */
    public boolean SetMSRTrackSelection(KDCMSRTrack tk) {
        // The track selection is sent as hex text built from the tracks value.
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMTS", KDCConverter.ToHexString(tk.GetTracks())).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Finishes loading new configuration.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean FinishSynchronization() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GS0"));

        return result.getStatus();
    }

    /**
     * Starts saving new configuration.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean StartSynchronization() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GS1"));

        return result.getStatus();
    }

    /**
     * To set the terminator.
     *
     * @param flag : data terminator
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetDataTerminator
     */
    public boolean SetDataTerminator(KDCConstants.DataTerminator flag) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GTS", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * To get the terminator.
     *
     * @return KDCConstants.DataTerminator
     *
     * @see #SetDataTerminator
     */
    public KDCConstants.DataTerminator GetDataTerminator() {
        KDCCommandResult result = execCommand(new KDCCommand("GTG"));

        // This maps the text form of the result (getResult), not the raw bytes used by the other
        // getters.
        return KDCConstants.DataTerminator.GetDataTerminator(result.getResult());
    }

    /**
     * To get the auto trigger rereading delay.
     *
     * @return RereadDelay
     *
     * @see #SetAutoTriggerRereadDelay
     */
    public KDCConstants.RereadDelay GetAutoTriggerRereadDelay() {
        KDCCommandResult result = execCommand(new KDCCommand("GtGD"));

        return KDCConstants.RereadDelay.GetRereadDelay(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To set the auto trigger rereading delay.<br>
     * Auto trigger rereading delay means delay before KDC starts next reading when user scans barcodes with auto trigger configuration.
     *
     * @param delay : KDCConstants.RereadDelay
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetAutoTriggerRereadDelay
     */
    public boolean SetAutoTriggerRereadDelay(KDCConstants.RereadDelay delay) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GtSD", delay.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * To get the Auto Trigger status.
     *
     * @return -1 if the response is not 4 bytes long.<br>
     *          0x00 : Disabled.<br>
     *          0x01 : Enabled.
     *
     * @see #EnableAutoTrigger
     */
    public int IsAutoTriggerEnabled() {

        KDCCommandResult result = execCommand(new KDCCommand("GtGM"));

        // Only a 4-byte response is treated as valid; any other length returns -1. This keeps -1
        // apart from the 0 and 1 states listed in the Javadoc.
        if(result.getRawResult().length != 4)
            return -1;

        // This uses ToInt rather than the ToInt32 used by the other getters. The length check
        // above applies to this conversion.
        return KDCConverter.ToInt(result.getRawResult());
    }

    /**
     * To set the Auto Trigger status.
     *
     * @param enable : enable\disable flag
     *          false: Disable auto trigger setting<br>
     *          true: Enable auto trigger setting
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #IsAutoTriggerEnabled
     */
    public boolean EnableAutoTrigger(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GtSM", enable));

        return result.getStatus();
    }

    /**
     * To set the menu password.<br>
     * Note: The password must be exactly five characters long and every character must be an accepted password value, otherwise false is returned.
     *
     * @param password : menu password. null or "0" when deleting password.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetMenuPassword(String password) {
        // A null password or the literal "0" clears the password instead of setting one. This
        // means "0" itself can never be set as a password.
        if (password == null || password.equals("0")) {
            // Reset menu password
            KDCCommandResult result = execCommand(
                    new KDCCommand("GW0"));

            return result.getStatus();
        } else {
            // Invalid password length
            if (password.length() != 5) {
                return false;
            }

            // Convert to uppercase
            String strPassword = password.toUpperCase();

            // Character check
            for (int i = 0; i < 5; i++) {
                // Every one of the five characters must map to a PasswordValue. The first
                // character that fails returns false, and nothing is sent to the device.
                if (KDCConstantsPrivate.KDC.PasswordValue.GetPasswordValue(strPassword.charAt(i)) == null) {
                    return false;
                }
            }

            // Send menu password
            KDCCommandResult result = execCommand(
                    new KDCCommand("GW1", strPassword).setTerminator("#"));

            return result.getStatus();
        }
    }

    /**
     * Enables or disables Auto Menu Exit.
     *
     * @param enable : enable\disable flag
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #IsAutoMenuExitEnabled
     */
    public boolean EnableAutoMenuExit(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GX", enable));

        return result.getStatus();
    }

    /**
     * Returns whether Auto Menu Exit is enabled or not.
     *
     * @return true if Auto Menu Exit is enabled, otherwise false.
     *
     * @see #EnableAutoMenuExit
     */
    public boolean IsAutoMenuExitEnabled() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GX2"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Sets data display mode.
     *
     * @param format : DisplayFormat
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetDisplayFormat
     */
    public boolean SetDisplayFormat(KDCConstants.DisplayFormat format) {
        // This sends DisplayFormat.GetValue() rather than the ordinal. The getter maps the
        // returned number back through GetDisplayFormat.
        KDCCommandResult result = execCommand(
                new KDCCommand("GY", format.GetValue()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the current data display mode.
     *
     * @return DisplayFormat
     *
     * @see #SetDisplayFormat
     */
    public KDCConstants.DisplayFormat GetDisplayFormat() {
        KDCCommandResult result = execCommand(
                (new KDCCommand("GYG")));

        return KDCConstants.DisplayFormat.GetDisplayFormat(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Enables or disables the GPS module power.
     *
     * @param enable : enable\disable flag
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableGPSModulePower(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG1", enable));

        return result.getStatus();
    }

    /**
     * Enables or disables the GPS Bypass mode.
     *
     * @param enable : enable\disable flag
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableGPSBypassDataMode(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG2", enable));

        return result.getStatus();
    }

    /**
     * Resets the GPS module.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean ResetGPSModule() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG3"));

        return result.getStatus();
    }

    /**
     * Performs GPS acquire test.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean GPSAcquireTest() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG4"));

        return result.getStatus();
    }

    /**
     * Enables or disables GPS auto power off.
     *
     * @param enable : enable\disable flag
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableGPSAutoPowerOff(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG5", enable));

        return result.getStatus();
    }

    /**
     * Returns the mode of GPS power.
     *
     * @return GPSPowerMode
     *
     * @see #SetGPSPowerMode
     */
    public KDCConstants.GPSPowerMode GetGPSPowerMode() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG6G"));

        return KDCConstants.GPSPowerMode.GetGPSPowerMode(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Sets the mode of GPS power.
     *
     * @param mode : GPS power mode
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetGPSPowerMode
     */
    public boolean SetGPSPowerMode(KDCConstants.GPSPowerMode mode) {
        // This sends the mode's own value rather than its ordinal, and it sets no '#' terminator,
        // unlike the other numeric setters.
        KDCCommandResult result = execCommand(
                new KDCCommand("GG6S", mode.GetGPSPowerMode()));

        return result.getStatus();
    }

    /**
     * Returns the timeout for GPS auto power off.
     *
     * @return timeout
     *
     * @see #SetGPSAutoPowerOffTimeout
     */
    public int GetGPSAutoPowerOffTimeout() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG7G"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    /**
     * Sets the timeout for GPS auto power off.
     *
     * @param timeout : timeout
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetGPSAutoPowerOffTimeout(int timeout) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG7S", timeout).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the timeout for auto power off.
     *
     * @return timeout
     *
     * @see #SetAutoPowerOffTimeout
     */
    public int GetAutoPowerOffTimeout() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG7G"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    /**
     * Sets the timeout for auto power off.
     *
     * @param timeout : timeout
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetAutoPowerOffTimeout(int timeout) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG7S", timeout).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Sets the NFC data format.
     *
     * @param format : NFC data format
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetNFCDataFormat(KDCConstants.NFCDataFormat format) {
        // The ordinal is passed as a decimal string ("" + ordinal). This selects the String form
        // of KDCCommand rather than the int form used by most setters.
        KDCCommandResult result = execCommand(
                new KDCCommand("GRDS", "" + format.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the current NFC data format.
     *
     * @return NFCDataFormat
     *
     * @see #SetNFCDataFormat
     */
    public KDCConstants.NFCDataFormat GetNFCDataFormat() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GRDG"));

        return KDCConstants.NFCDataFormat.GetNFCDataFormat(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Returns the current NFC power status.
     *
     * @return true if NFC power is turned on.
     */
    public boolean IsNFCPowerEnabled() {
        // Without NFC support, this returns false without contacting the device.
        if (IsNFCSupported() == false)
            return false;

        KDCCommandResult result = execCommand(
                new KDCCommand("GRNG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Turns the NFC power on or off.
     *
     * @param enable : enables or disables NFC power.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableNFCPower(boolean enable) {
        if (IsNFCSupported() == false)
            return false;

        KDCCommandResult result = execCommand(
                new KDCCommand("GRNS", enable));

        return result.getStatus();
    }

    /**
     * Returns the current NFC UID Only status.
     *
     * @return true if NFC UID only option is enabled, otherwise false.
     *
     * @see #EnableNFCUIDOnly
     */
    public boolean IsNFCUIDOnlyEnabled() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GRFG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Turns on or off UID only option of the NFC module.
     *
     * @param enable : enables or disables UID only option of the NFC module.
     *                 disabled : reads complete tag data.
     *                 enabled : reads only UID of the tag.
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #IsNFCUIDOnlyEnabled
     */
    public boolean EnableNFCUIDOnly(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GRFS", enable));

        return result.getStatus();
    }

    /**
     * Returns the current NFC extended format status.
     *
     * @return true if NFC extended format option is enabled, otherwise false.
     *
     * @see #EnableNFCExtendedFormat
     */
    public boolean IsNFCExtendedFormatEnabled() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GRfG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Enables or disables extended format of NFC tags.
     *
     * @param enable : enables or disables NFC extended format option.
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #IsNFCExtendedFormatEnabled
     */
    public boolean EnableNFCExtendedFormat(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GRfS", enable));

        return result.getStatus();
    }

    /**
     * Returns the current NFC install status.
     *
     * @return true if NFC is installed.
     */
    public boolean IsNFCInstalled() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GRQN"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Writes ndef data to NFC tags.
     *
     * @param data : ndef data.
     *
     * @return true if the command was sent, otherwise false.
     */
    public boolean WriteNDEFDataToNFCTag(byte[] data) {
        if (IsNFCSupported() == false)
            return false;

        // Empty payloads are rejected, so the TLV always carries at least one payload byte.
        if (data == null || data.length < 1)
            return false;

        // NDEF TLV: type 0x03, length, payload, terminator 0xFE
        byte[] temp = new byte[data.length + 2 + 1];
        // Worked layout for a 10-byte payload: temp is 13 bytes long. It holds 0x03, then 0x0A,
        // then the 10 payload bytes at indices 2..11, then 0xFE at index 12.
        temp[0] = (byte) 0x03;
        // The length byte keeps only the low 8 bits of data.length. Payloads of 0..255 bytes are
        // recorded exactly; a 300-byte payload records 44 (300 - 256).
        temp[1] = (byte) data.length;
        temp[temp.length - 1] = (byte) 0xFE;
        System.arraycopy(data,0,temp,2,data.length);

        execCommand(
                new KDCCommand("GRW", temp.length, temp));

        // The command result is not examined. true only means both checks passed and the command
        // was issued, not that the tag was written.
        return true;
    }

    /**
     * Writes data to NFC tags.
     *
     * @param data : data to write.
     * @param len : data length.
     *
     * @return true if the command was sent, otherwise false.
     */
    public boolean WriteBinaryDataToNFCTag(byte[] data, int len) {
        if (IsNFCSupported() == false)
            return false;

        // Only len < 1 is rejected. The caller must keep len within data.length, since it is
        // passed to the command as the count to send.
        if (data == null || len < 1)
            return false;

        // Unlike the NDEF variant, the bytes go out without a TLV wrapper. The caller is
        // responsible for any tag framing.
        execCommand(
                new KDCCommand("GRW", len, data));

        return true;
    }

    /**
     * Enables or disables decryption of MSR data.
     *
     * @param enable : Enable or disable the decryption mode.
     * @param key : AES key to decrypt with.
     *              If null, the AES key and its bit length are read from the device.
     * @param keyLength : AES bit length corresponding to the key.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableDecryptMSRData(boolean enable, String key, KDCConstants.AESBitLengths keyLength) {
        if (IsMSRSupported() == false)
            return false;

        // The flag is set before any key work, so the enable branch below must clear it again on
        // failure. When disabling, only the flag changes and any previously built aesKey is left
        // in place.
        this.isDecryptEnabled = enable;

        if (enable) {
            // key == null -> use the key stored on the device
            if (key == null) {
                // Reading from the device replaces both the key and the length, even when the
                // caller passed a length. GetAESKey returns null when MSR is unsupported, but that
                // case already returned at the top.
                key = GetAESKey();
                keyLength = GetAESKeyLength();
            }

            // if AESKey or AES bit length is null, the operation will fail
            if (key == null || keyLength == null) {
                // A failed enable leaves decryption off. This way isDecryptEnabled is never true
                // without a key and length to go with it.
                isDecryptEnabled = false;
                return false;
            }

            // The buffer length comes from the chosen AESBitLengths value, not from the key
            // string. A shorter key is padded with zero bytes and a longer one is cut off. For
            // example, a 5-character key with a 16-byte length fills the first 5 bytes and leaves
            // 11 zeros.
            aesKey = new byte[keyLength.getKeyLength()];
            Arrays.fill(aesKey, (byte)0x00);
            // key.getBytes() uses the platform default charset, so a non-ASCII key can encode to
            // more bytes than it has characters. Math.min keeps the copy within aesKey, so an
            // oversized key is truncated rather than throwing.
            System.arraycopy(key.getBytes(), 0, aesKey, 0, Math.min(key.getBytes().length, aesKey.length));
        }

        return true;
    }

    /**
     * Read the current AES encryption key that is set in the KDC.
     *
     * @return AES key, or null if MSR is not supported
     */
    public String GetAESKey() {
        if (IsMSRSupported() == false)
            return null;

        KDCCommandResult result = execCommand(
                new KDCCommand("GnMKG"));

        // This returns the text form of the result, which EnableDecryptMSRData uses directly as
        // key material.
        return result.getResult();
    }

    /**
     * Sets AES encryption key.
     *
     * @param key : AES key
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #EnableDecryptMSRData
     */
    public boolean SetAESKey(String key) {
        if (IsMSRSupported() == false)
            return false;

        // A null key returns false before anything is sent.
        if (key == null)
            return false;

        // The payload is the key length in hex, then '#', then the key text. For example, a
        // 16-character key gives 0x10 as the length field followed by "#" and the key. The cast to
        // byte wraps lengths above 127.
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMKS",
                        KDCConverter.ToHexString((byte) key.length()) + "#" + key).
                        setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns AES bit length.
     *
     * @return AESBitLengths
     *
     * @see #SetAESKeyLength
     */
    public KDCConstants.AESBitLengths GetAESKeyLength() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMkG"));

        // The returned number is mapped to AESBitLengths and may be null. EnableDecryptMSRData
        // relies on that null to refuse enabling.
        return KDCConstants.AESBitLengths.GetAESBitLengths(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Sets AES bit length.
     *
     * @param length : AESBitLengths
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #EnableDecryptMSRData
     * @see #GetAESKeyLength
     */
    public boolean SetAESKeyLength(KDCConstants.AESBitLengths length) {
        if (IsMSRSupported() == false)
            return false;

        // The ordinal of AESBitLengths is what gets stored. GetAESKeyLength maps the device number
        // back to the enum.
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMkS", length.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns KDCPartialDataOptions object.
     *
     * @return KDCPartialDataOptions object, or null if MSR is not supported
     */
    public KDCPartialDataOptions GetMSRPartialDataOption() {
        // MSR support is checked once here. GetPartialDataMSRAction has no check of its own, so
        // this early return is what keeps it off unsupported devices.
        if (IsMSRSupported() == false)
            return null;

        return new KDCPartialDataOptions(GetPartialDataMSRStartPosition(),
                GetPartialDataMSRLength(),
                GetPartialDataMSRAction());
    }

    /**
     * Sets KDCPartialDataOptions object.
     *
     * @param data : partial data option
     *
     * @see #SetPartialDataMSRStartPosition
     * @see #SetPartialDataMSRAction
     * @see #SetPartialDataMSRLength
     */
    public void SetMSRPartialDataOption(KDCPartialDataOptions data) {
        if (IsMSRSupported() == false)
            return;

        // This has the same rules as the barcode variant: three independent commands, no combined
        // result, and nothing sent if MSR is unsupported.
        SetPartialDataMSRStartPosition(data.GetStartingPosition());
        SetPartialDataMSRLength(data.GetLength());
        SetPartialDataMSRAction(data.GetDataAction());
    }

    /**
     * MSR starting position
     *
     * @return Starting position to transfer data, or -1 if MSR is not supported.
     *
     * @see #SetPartialDataMSRStartPosition
     */
    public int GetPartialDataMSRStartPosition() {
        // -1 marks an unsupported device and is returned without sending a command. Callers must
        // not treat it as a position.
        if (IsMSRSupported() == false)
            return -1;

        KDCCommandResult result = execCommand(
                new KDCCommand("GnMPOG"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    /**
     * Sets MSR starting position.
     *
     * @param start : starting position
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetPartialDataMSRStartPosition
     */
    public boolean SetPartialDataMSRStartPosition(int start) {
        if (IsMSRSupported() == false)
            return false;

        KDCCommandResult result = execCommand(
                new KDCCommand("GnMPOS", start).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * MSR data processing method
     *
     * @return PartialDataAction
     *
     * @see #SetPartialDataMSRAction
     */
    public KDCConstants.PartialDataAction GetPartialDataMSRAction() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMPTG"));

        return KDCConstants.PartialDataAction.GetActionFlag(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To set the behavior of partial data extracted.<br>
     *
     * @param flag : partial data action
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #GetPartialDataMSRAction
     */
    public boolean SetPartialDataMSRAction(KDCConstants.PartialDataAction flag) {
        if (IsMSRSupported() == false)
            return false;

        KDCCommandResult result = execCommand(
                new KDCCommand("GnMPTS", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * MSR partial data length<br>
     * Transmit length when using partial data extraction.
     *
     * @return data length, or -1 if MSR is not supported.
     *
     * @see #SetPartialDataMSRLength
     */
    public int GetPartialDataMSRLength() {
        if (IsMSRSupported() == false)
            return -1;

        KDCCommandResult result = execCommand(
                new KDCCommand("GnMPLG"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    /**
     * MSR partial data length<br>
     * Transmit length when using partial data extraction.
     *
     * @param len : data length.
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetPartialDataMSRLength
     */
    public boolean SetPartialDataMSRLength(int len) {
        if (IsMSRSupported() == false)
            return false;

        // The length is converted to text with KDCConverter.ToHexString before sending, whereas
        // the barcode SetPartialDataLength passes the int directly.
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMPLS", KDCConverter.ToHexString(len)).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Card reading restriction<br>
     * You can restrict reading only specific card.
     *
     * @return MSRCardType
     *
     * @see #SetMSRCardType
     */
    public KDCConstants.MSRCardType GetMSRCardType() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMYG"));

        return KDCConstants.MSRCardType.GetMSRCardType(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To set card reading restriction.<br>
     * You can restrict reading only specific card.
     *
     * @param type : MSRCardType.
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #GetMSRCardType
     */
    public boolean SetMSRCardType(KDCConstants.MSRCardType type) {
        if (IsMSRSupported() == false)
            return false;

        // The ordinal is sent as a decimal string here too, the same as SetNFCDataFormat.
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMYS", "" + type.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Gets the current MSR Sentinel setting.
     *
     * @return true, if MSR sentinel is enabled, otherwise false.
     * @see #EnableMSRSentinel
     */
    public boolean IsMSRSentinelEnabled() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMIG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Sets the MSR Sentinel setting.
     *
     * @param enable : enable\disable flag
     *                 false: Disable MSR sentinel setting<br>
     *                 true: Enable MSR sentinel setting
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #IsMSRSentinelEnabled
     */
    public boolean EnableMSRSentinel(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMIS", enable));

        return result.getStatus();
    }

    /**
     * Sets Error Beep for failed operations.
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #SetSuccessAlertBeep
     * @see #SetCustomBeepTone
     */
    public boolean SetFailureAlertBeep() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GMB0"));

        return result.getStatus();
    }

    /**
     * Sets Success Beep for operations.
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #SetFailureAlertBeep
     * @see #SetCustomBeepTone
     */
    public boolean SetSuccessAlertBeep() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GMB1"));

        return result.getStatus();
    }

    /**
     * Sets custom beep tone.
     *
     * @param beepCount : beep count.
     * @param duration : beep time.
     * @param pause : stop time between beeps.
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #SetFailureAlertBeep
     * @see #SetSuccessAlertBeep
     */
    public boolean SetCustomBeepTone(int beepCount, int duration, int pause) {
        // All three values are sent as lowercase hex with no padding, joined by '#'. For example,
        // (3, 100, 50) becomes "3#64#32". Negative values print as eight hex digits.
        KDCCommandResult result = execCommand(
                new KDCCommand("GMBC",
                        Integer.toHexString(beepCount) + "#" + Integer.toHexString(duration) + "#" + Integer.toHexString(pause)).
                        setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Sets custom vibration.
     *
     * @param onTime : time the vibration is turned on.
     * @param offTime : time the vibration is turned off.
     * @param repeat : Repeat number
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetCustomVibration(int onTime, int offTime, int repeat) {
        // This uses the same encoding as the custom beep. For example, (200, 100, 2) becomes
        // "c8#64#2".
        KDCCommandResult result = execCommand(
                new KDCCommand("GMVC",
                        Integer.toHexString(onTime) + "#" + Integer.toHexString(offTime) + "#" + Integer.toHexString(repeat)).
                        setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Sets LED on\off.
     *
     * @param flag : Turns the LED on\off.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetLEDState(KDCConstants.LEDState flag) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GML", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Sets LED control mode.
     *
     * @param mode : LED control mode
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetLEDControlMode
     */
    public boolean SetLEDControlMode(KDCLedState.LEDControlMode mode) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnlS", mode.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Gets LED control mode.
     *
     * @return LED control mode
     *
     * @see #SetLEDControlMode
     */
    public KDCLedState.LEDControlMode GetLEDControlMode() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnlG"));

        // ToInt32Ex is used here and for the brightness level, instead of ToInt32 as in the other
        // getters.
        return KDCLedState.LEDControlMode.GetMode(KDCConverter.ToInt32Ex(result.getRawResult()));
    }

    /**
     * Sets LED state.<br>
     * Entries without id or color are skipped.
     *
     * @param stateList : List of LED state
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see KDCLedState
     */
    public boolean SetLEDStateEx(List<KDCLedState> stateList) {
        // A null or empty list returns false without contacting the device.
        if (stateList == null || stateList.isEmpty())
            return false;

        StringBuilder sb = new StringBuilder();
        for (KDCLedState state : stateList) {
            // Entries missing an id or a color are skipped silently. If every entry is skipped, an
            // empty string with length 0 is still sent.
            if (state.getId() == null || state.getColor() == null)
                continue;

            // Each entry becomes a fixed run of hex text: id, on flag, brightness and color as two
            // digits each, then rgb as six digits, 14 characters in all. Example: id ordinal 1,
            // on, brightness 100, color ordinal 2, rgb 0xFF0000 gives "01016402FF0000".
            sb.append(String.format(Locale.ENGLISH, "%02X", state.getId().ordinal()));
            // The on flag is sent as the number 1 or 0, not as text.
            sb.append(String.format(Locale.ENGLISH, "%02X", state.isOn() ? 1 : 0));
            // The fixed width only holds while brightness is within 0..255. Larger values print
            // more digits, and negative ints print as eight two's-complement digits, shifting
            // every field after them.
            sb.append(String.format(Locale.ENGLISH, "%02X", state.getBrightness()));
            // The enum positions of the id and the color are what the device receives. Reordering
            // those enum constants changes the meaning of stored LED states.
            sb.append(String.format(Locale.ENGLISH, "%02X", state.getColor().ordinal()));
            // The same width rule applies here: rgb must stay within 0..0xFFFFFF to print exactly
            // six digits.
            sb.append(String.format(Locale.ENGLISH, "%06X", state.getRgb()));
        }
        // The length passed with the command is the character count of the hex text, for example
        // 28 for two entries.
        String strCmd = sb.toString();
        KDCCommandResult result = execCommand(
                new KDCCommand("GnlL", strCmd.length(), strCmd).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Sets LED brightness level.
     *
     * @param level : LED brightness level
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetLEDBrightnessLevel
     */
    public boolean SetLEDBrightnessLevel(int level) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnkS", level).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Gets LED brightness level.
     *
     * @return LED brightness level
     *
     * @see #SetLEDBrightnessLevel
     */
    public int GetLEDBrightnessLevel() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnkG"));

        return KDCConverter.ToInt32Ex(result.getRawResult());
    }

    /**
     * Sets the brightness level.
     *
     * @param flag : BrightnessLevel
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #GetBrightnessLevel
     */
    public boolean SetBrightnessLevel(KDCConstants.BrightnessLevel flag) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GMOS", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Gets the brightness level.
     *
     * @return BrightnessLevel.
     *
     * @see #SetBrightnessLevel
     */
    public KDCConstants.BrightnessLevel GetBrightnessLevel() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GMOG"));

        return KDCConstants.BrightnessLevel.GetBrightnessLevel(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Changes the language.
     *
     * @param language : KDCConstants.Language
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetLanguage(KDCConstants.Language language) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnOLS", language.GetValue()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Gets the language.
     *
     * @return KDCConstants.Language
     *
     * @see #SetLanguage
     */
    public KDCConstants.Language GetLanguage() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnOLG"));

        return KDCConstants.Language.GetLanguage(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To set the Action Flag.<br>
     * Action flag related to partial display.
     *
     * @param flag : partial data action
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #SetPartialDisplayAction
     */
    public boolean SetPartialDisplayActionFlag(KDCConstants.PartialDataAction flag) {
        KDCCommandResult result = execCommand(
                new KDCCommand("Gpt", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Sets an action flag related to partial display.<br>
     * Refer SetPartialDisplayActionFlag.
     *
     * @param flag : partial data action
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #SetPartialDisplayActionFlag
     */
    public boolean SetPartialDisplayAction(KDCConstants.PartialDataAction flag) {
        // This sends the same "Gpt" command as SetPartialDisplayActionFlag, except that a null
        // flag returns false. In the other method, flag.ordinal() would throw a
        // NullPointerException.
        if (flag == null)
            return false;

        KDCCommandResult result = execCommand(
                new KDCCommand("Gpt", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * To get the current Action Flag.<br>
     * Action flag related to partial display.
     *
     * @return PartialDataAction.
     *
     * @see #SetPartialDisplayActionFlag
     */
    public KDCConstants.PartialDataAction GetPartialDisplayAction() {
        KDCCommandResult result = execCommand(
                new KDCCommand("Gpt2"));

        return KDCConstants.PartialDataAction.GetActionFlag(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Enables or disables the auto reconnection.
     *
     * @param enable : true or false.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableAutoReconnect(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("bTRS", enable));

        return result.getStatus();
    }

    /**
     * To get the use or non-use of auto reconnect settings.
     *
     * @return true if auto reconnect is enabled, otherwise false.
     */
    public boolean IsAutoReconnectEnabled() {
        KDCCommandResult result = execCommand(
                new KDCCommand("bTRG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Sets the wakeup leading null bytes option.
     *
     * @param remove : true or false.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableWakeupLeadingNullBytes(boolean remove) {
        // remove selects "bTW1"; otherwise "bTW0" is sent.
        String op = "W0";
        if (remove)
            op = "W1";

        KDCCommandResult result = execCommand(
                new KDCCommand("bT" + op));

        return result.getStatus();
    }

    /**
     * Returns the data format.<br>
     * Returns DataFormat or null.<br>
     * Note: This method returns null if no device info is available.
     */
    public KDCConstants.DataFormat GetCurrentDataFormat() {
        // This is answered from the cached device info with no device round trip. It returns null
        // until device info is present.
        if (kdcDeviceInfo != null)
            return kdcDeviceInfo.GetDataFormat();

        return null;
    }

    /**
     * Returns if the device uses 2D model.<br>
     */
    public boolean IsModel2D() {
        // This also reads from the cached device info and reports false when none is present, so
        // false does not prove the model is 1D.
        if (kdcDeviceInfo != null) {
            return kdcDeviceInfo.IsModel2D();
        }

        return false;
    }

    /**
     * Returns if the device has display.<br>
     */
    public boolean IsDisplay() {
        // This is answered from the cached device info, and it is false when none is available.
        if (kdcDeviceInfo != null) {
            return kdcDeviceInfo.IsDisp();
        }

        return false;
    }

    public KDCConnectionListener GetKDCConnectionListener() {
        return kdcConnectionListener;
    }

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

    /**
     * Activates VSP communication (Wireless Link Synchronous) and notifies the listener once activated.
     * <br>The Wireless Link Synchronous will transmits the DecodeData as a single string,
     * <br>Each individual "field" is separated by the delimiter, and each record is separated
     * <br>by the record delimiter. see {@linkplain #SetDataDelimiter(KDCConstants.DataDelimiter) SetDataDelimiter} and {@linkplain #SetRecordDelimiter(KDCConstants.RecordDelimiter) SetRecordDelimiter}
     * @param listener	Listener for VSP activation.
     */
    public void ActivateVSPCommunication(final KVSPActivateStateListener listener) {
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, TAG, "Activate " + GetConnectionMode());

        // Recorded before the connection check, so activation is remembered even when no
        // connection exists yet.
        settingManager.add(KDCReaderSettingManager.Setting.ACTIVATED);

        boolean configured = true;
        if(connection != null) {
            connection.enableHandleDataListener(true);

            // Asynchronous path only for a connected service connection whose model config is
            // still unknown. Every other case reports activation immediately.
            if(connection instanceof KDCServiceConnection &&
                    (kdcDeviceInfo == null || kdcDeviceInfo.getModelConfig() == KDCConstantsPrivate.KDC.ModelConfig.UNKNOWN)
                    && connection.isConnected()) {
                // Only the previous thread's interrupt flag is set. The flag is checked once at
                // the start of run(), so a thread past that check still configures and notifies.
                if(activateThread != null && activateThread.isAlive()) activateThread.interrupt();
                LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, TAG, "It will retry getting KDCDeviceInfo asynchronously.");
                //it will retry getting KDCDeviceInfo asynchronously
                activateThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(!Thread.currentThread().isInterrupted()) {
                            setCurrentDevice(connection.getDevice());
                            configureKDCReader(connection);
                            // Wakes any thread waiting on connCond for configuration to finish,
                            // before the listener is told.
                            sendSignal(connLock, connCond);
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
                // Stops the immediate post below, so onActivated fires once, from the worker
                // thread's post.
                configured = false;
            }
        }

        // The listener is always called on the main looper, never on the caller's thread.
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
        if(connection != null) {
            // Only a service connection drops the ACTIVATED setting. The data listener is disabled
            // for any connection type.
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
        // Cleared before any check, so an early return leaves it false. Only a delivery thread
        // sets it back to true, after its listener returns.
        setEventFired(false);
        boolean isHandled = false;

        if (deviceData == null) {
            Log.e(TAG, "wedgeData is null.");
            return;
        }
        // Data is delivered only in state 3. In every other state it is logged and dropped,
        // including the synthesized empty barcode from onNoBarcodeDataReceived.
        if(mConnectionState != 3) {
            Log.e(TAG, "KDC Device is not connected.");
            return;
        }

        switch(deviceData._dataType) {
            case BARCODE:
                if(barcodeDataReceivedListener != null) {

                    // interrupt() only sets the flag on the previous thread. A listener already
                    // running keeps running unless it checks that flag, so two deliveries can
                    // overlap.
                    if(barcodeThread != null)
                        barcodeThread.interrupt();

                    // Beeps only through a device agent and only when the record carries data.
                    // Empty records are delivered silently.
                    if( (connectionAgent instanceof KDCConnectionDeviceAgent) && deviceData._data != null) {
                        switch (readingBeep) {
                            case TONE:
                                try {
                                    if (toneGenerator != null) {
                                        // Stopping first restarts the 150 ms beep on rapid scans
                                        // instead of letting it overlap.
                                        toneGenerator.stopTone();
                                        toneGenerator.startTone(toneType, 150);
                                    }
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case SOUND:
                                if (soundPool != null) {
                                    soundPool.stop(soundId);
                                    // Full volume on both channels, priority 0, no loop, normal
                                    // rate.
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

                    isHandled = true;
                }
                break;

            case NFC:
            case UHF_LIST:
                // Duplicate RFID IDs are dropped with a return, which also skips the generic
                // fallback listener below. uniqueUhfData must be non-null whenever
                // isUniqueUhfEnabled is set. A null tag ID is never recorded and is always
                // delivered.
                if(isUniqueUhfEnabled && (deviceData.GetNFCTagType() == KDCConstants.NFCTag.RFID)) {
                    String nfcID = deviceData.GetNFCData();
                    if(nfcID != null) {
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

        // Fallback: data whose type-specific listener is absent, or whose type has no case above,
        // goes to the generic listener instead.
        if(!isHandled && dataReceivedListener != null) {

            if(dataThread != null)
                dataThread.interrupt();

            dataThread = new DataThread(this, deviceData);
            dataThread.start();
        }
    }

    @Override
    public void onDeviceDataReceived(KPOSData deviceData) {
        // Packets that fail to parse are dropped. No listener is called and eventFired is not
        // touched.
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
        // While a software trigger is pending, an empty BARCODE record is pushed through the
        // normal path so the barcode listener still gets a callback. BarcodeDataThread clears the
        // flag on any barcode delivery.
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

    /**
     * Returns the stored array itself; later changes to it affect decryption.
     */
    @Override
    public byte[] requestDecryptKey() {
        return aesKey;
    }

    /**
     * Wakes every waiter so blocked calls return once the connection is gone, instead of waiting
     * forever.
     */
    private void connectionNone() {
        if(configThread != null)
            configThread.interrupt();

        long start_time = System.currentTimeMillis();
        // getHoldCount reports holds by the current thread only, not by other threads.
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "connLock cnt:" + connLock.getHoldCount());
        sendSignalAll();

        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "The time used to send signal all " + (System.currentTimeMillis() - start_time) + "ms");
    }

    /**
     * Like connectionNone, but also resets disconnectByUser so the next loss is not treated as
     * user-initiated.
     */
    private void connectionLost() {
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

    /**
     * Unlike connectionNone and connectionLost, the config thread is left running.
     */
    private void connectionFailed() {
        long start_time = System.currentTimeMillis();
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "connLock cnt:" + connLock.getHoldCount());
        sendSignalAll();

        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_LOCK, TAG, "The time used to send signal all " + (System.currentTimeMillis() - start_time) + "ms");
    }

    /**
     * signalAll requires holding the lock; without it Condition throws
     * IllegalMonitorStateException.
     */
    private void sendSignal(Lock lock, Condition cond) {
        lock.lock();
        try {
            cond.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Wakes both the agent's waiters and connCond waiters. connectionAgent must be non-null here.
     */
    private void sendSignalAll() {
        connectionAgent.sendSignal();
        sendSignal(connLock, connCond);
    }

    /**
     * Returns the list of bluetooth devices that are paired with Android Device.
     * @return List of paired bluetooth devices whose name starts with "KDC".
     */
    public static ArrayList<BluetoothDevice> GetAvailableDeviceList() {
        ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter == null)
            return devices;

        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        for(BluetoothDevice bd: pairedDevices) {
            if(bd == null || bd.getName() == null)
                continue;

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
        // Null or unmapped values yield "". Example: TAB gives "\t".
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
        // Returns exactly what GetDataDelimiterString returns; both mappings must be kept in step.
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
        // Null or unmapped values yield "". Example: CRnLF gives the two characters "\r\n".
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
        // Returns exactly what GetRecordDelimiterString returns; both mappings must be kept in
        // step.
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
     * A no-op until a connection exists. silent is passed through unchanged.
     */
    void enableSecureSocket(boolean silent) {
        if(connection != null) {
            connection.enableSecureSocket(silent);
        }
    }

    //regarding sync option
    public void EnableAttachType(boolean enable) {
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

    /**
     * Every call overwrites the cached serial number with getSerialNumber() before reading it.
     * Returns "" when no device info exists.
     */
    public String GetKDCSerialNumber() {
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
        // A null result from the device returns "" and leaves the cached version unchanged.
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
        // No null guard: execCommand must return a command object.
        return execCommand(new KDCCommand("Iv")).getResult();
    }

    /**
     * Returns Android BluetoothDevice object from current connected KDC Device.
     * @return BluetoothDevice object of connected KDC Device.
     */
    public BluetoothDevice GetBluetoothDevice() {
        // Returns null for a connected device that is not a Bluetooth device.
        KDCDevice<?> device = getCurrentDevice();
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
        if(device != null && device.GetDevice() instanceof BluetoothDevice)
            return (BluetoothDevice)device.GetDevice();
        return null;
    }

    /**
     * Returns the current KDCDevice if a KDC Device is connected.
     * @return KDCDevice of connected KDC Device, or null if not connected.
     */
    public KDCDevice<?> GetConnectedDeviceEx()  {
        // Returns null when disconnected, unlike GetCurrentDeviceEx, which returns the current
        // device regardless.
        return (IsConnected()) ? getCurrentDevice() : null;
    }

    /**
     * May return a device even while not connected.
     */
    public KDCDevice<?> GetCurrentDeviceEx()  {
        return getCurrentDevice();
    }

    /**
     * Returns name of Current Bluetooth connected KDC
     * @return name of Current Bluetooth connected KDC
     */
    public String GetConnectedDeviceName() {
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
        return ((kdcDeviceInfo != null) && kdcDeviceInfo.IsFingerPrint());
    }

	// WiFi methods

	public boolean IsWiFiInstalled() {
		// Returns false without sending anything when WiFi is unsupported. The other WiFi methods
		// here skip this check.
		if (!IsWiFiSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GwQ");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		// ToBoolean is applied to the raw result without checking the command status first. The
		// same holds for the other boolean getters.
		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableWiFiPower(boolean isEnable) {
		if (!IsWiFiSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GwPS", isEnable);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsWiFiPowerEnabled() {
		KDCCommand command = new KDCCommand("GwPG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableWiFiAutoConnect(boolean isEnable) {
		KDCCommand command = new KDCCommand("GwCS", isEnable);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsWiFiAutoConnectEnabled() {
		KDCCommand command = new KDCCommand("GwCG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean SetWiFiServerIPAddress(String ipAddress) {
		if (ipAddress == null) {
			ipAddress = "0.0.0.0";
		}

		// Across these setters, string payloads are closed with "\r" and integer payloads with
		// "#", while boolean payloads set no terminator. New setters should follow the same split.
		KDCCommand command = new KDCCommand("GwSIS", ipAddress);
		command.setTerminator("\r");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public String GetWiFiServerIPAddress() {
		KDCCommand command = new KDCCommand("GwSIG");
		KDCCommandResult response = execCommand(command);

		return response.getResult();
	}

	public boolean SetWiFiServerURLAddress(String url) {
		if (url == null) {
			url = "";
		}

		KDCCommand command = new KDCCommand("GwSUS", url);
		command.setTerminator("\r");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public String GetWiFiServerURLAddress() {
		KDCCommand command = new KDCCommand("GwSUG");
		KDCCommandResult response = execCommand(command);

		return response.getResult();
	}

	public boolean SetWiFiServerPortNumber(int portNumber) {
		KDCCommand command = new KDCCommand("GwSNS", portNumber);
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public int GetWiFiServerPortNumber() {
		KDCCommand command = new KDCCommand("GwSNG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToInt32(result);
	}

	public boolean SetWiFiProtocol(KDCConstants.WiFiProtocol protocol) {
		int i = 0;

		if (protocol == null) {
			// A null protocol returns false without contacting the device.
			return false;
		}

		// The enum ordinal is what goes to the device, so reordering or inserting WiFiProtocol
		// constants changes the value sent. GetWiFiProtocol decodes by the same ordinal.
		i = protocol.ordinal();

		KDCCommand command = new KDCCommand("GwSLS", i);
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.WiFiProtocol GetWiFiProtocol() {
		// UDP is the fallback result when no ordinal matches.
		KDCConstants.WiFiProtocol wifiProtocol = KDCConstants.WiFiProtocol.UDP;

		KDCCommand command = new KDCCommand("GwSLG");

		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();
		int protocol = KDCConverter.ToInt32(result);

		// Maps the device value back by ordinal. A value matching no constant, including a failed
		// read, leaves the UDP default.
		for (KDCConstants.WiFiProtocol protocol1 : KDCConstants.WiFiProtocol.values()) {
			if (protocol == protocol1.ordinal()) {
				wifiProtocol = protocol1;
				break;
			}
		}

		return wifiProtocol;
	}

	public boolean EnableWiFiSSL(boolean isEnable) {
		KDCCommand command = new KDCCommand("GwSSS", isEnable);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsWiFiSSLEnabled() {
		KDCCommand command = new KDCCommand("GwSSG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean SetWiFiServerPage(String page) {
		if (page == null) {
			page = "";
		}

		KDCCommand command = new KDCCommand("GwSPS", page);
		command.setTerminator("\r");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public String GetWiFiServerPage() {
		KDCCommand command = new KDCCommand("GwSPG");
		KDCCommandResult response = execCommand(command);

		return response.getResult();
	}

	public boolean SetWiFiCertification(byte[] cert) {
		if (cert == null) {
			return false;
		}

		// The byte count is passed ahead of the certificate bytes. A null array returns false
		// without contacting the device.
		KDCCommand command = new KDCCommand("GwSCS", cert.length, cert);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public byte[] GetWiFiCertification() {
		byte[] certification = null;

		KDCCommand command = new KDCCommand("GwSCG");

		KDCCommandResult response = execCommand(command);
		// Returns null when the command fails or has no raw result. The certificate is the raw
		// result minus its first two bytes, so a 10-byte reply yields 8 bytes.
		if (response.getStatus() && response.getRawResult() != null) {
			// skip the two leading bytes of the response
			certification = new byte[response.getRawResult().length - 2];
			System.arraycopy(response.getRawResult(), 2, certification, 0,
					response.getRawResult().length - 2);
		}

		return certification;
	}

	public boolean SetWiFiApSSID(String ssid) {
		if (ssid == null) {
			ssid = "";
		}

		KDCCommand command = new KDCCommand("GwASS", ssid);
		command.setTerminator("\r");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public String GetWiFiApSSID() {
		KDCCommand command = new KDCCommand("GwASG");
		KDCCommandResult response = execCommand(command);

		return response.getResult();
	}

	public boolean SetWiFiApPasscode(String passcode) {
		if (passcode == null) {
			passcode = "";
		}

		KDCCommand command = new KDCCommand("GwAPS", passcode);
		command.setTerminator("\r" );
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public String GetWiFiApPasscode() {
		KDCCommand command = new KDCCommand("GwAPG" );
		KDCCommandResult response = execCommand(command);

		return response.getResult();
	}

	// Generic/Etc methods

	public KDCConstants.KDCConnectionMode GetKDCConnectionMode() {
		KDCCommand command = new KDCCommand("GhCG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		// The reply is decoded as an int and mapped through getMode.
		return KDCConstants.KDCConnectionMode.getMode(KDCConverter.ToInt32(result));
	}

	public boolean SetKDCConnectionMode(KDCConstants.KDCConnectionMode connectionMode) {
		if (connectionMode == null) {
			return false;
		}

		// Unlike the UHF setters, this sends getValue() rather than the ordinal, matching getMode
		// on the read side.
		KDCCommand command = new KDCCommand("GhCS", connectionMode.getValue());
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean GetChargingStatus() {
		KDCCommand command = new KDCCommand("GhPG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean SetChargingStatus(boolean enabled) {
		KDCCommand command = new KDCCommand("GhPS", enabled);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.ChargingThreshold GetChargingThreshold() {
		KDCCommand command = new KDCCommand("GhTG" );
		KDCCommandResult response = execCommand(command);

		byte[] result = response.getRawResult();

		return KDCConstants.ChargingThreshold.getThreshold(KDCConverter.ToInt32(result));
	}

	public boolean SetChargingThreshold(KDCConstants.ChargingThreshold mode) {
		if (mode == null) {
			return false;
		}

		KDCCommand command = new KDCCommand("GhTS", mode.getValue() );
		command.setTerminator("#" );
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.HibernationTimeout GetHibernationTimeout() {
		KDCCommand command = new KDCCommand("GPHG");
		KDCCommandResult response = execCommand(command);

		byte[] result = response.getRawResult();

		// The device value is mapped through getHibernationTimeoutByValue. The setter sends
		// getValue(), so both directions use the same value.
		return KDCConstants.HibernationTimeout.getHibernationTimeoutByValue(KDCConverter.ToInt32(result));
	}

	public boolean SetHibernationTimeout(KDCConstants.HibernationTimeout hibernationTimeout) {
		if (hibernationTimeout == null) {
			return false;
		}

		KDCCommand command = new KDCCommand("GPHS", hibernationTimeout.getValue() );
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	/**
	 * Returns null when command is null, when not connected, or when waitTime is zero or negative.
	 * The last case sends the command without waiting, so no reply is collected.
	 */
	public KDCRawResult SendKDCCommand(byte[] command, int waitTime, boolean sync) {
		KDCRawResult returnValue = null;
		KDCCommand kdcCommand = new KDCCommand(command);
		if (command != null && this.IsConnected()) {
			if (waitTime > 0) {
				kdcCommand.setWaitTime(waitTime);
				KDCCommandResult response = execCommand(kdcCommand, sync, 10);
				returnValue = new KDCRawResult(response.getRawResult(), response.getStatus());
			} else {
				execCommandNoWait(kdcCommand, sync);
				returnValue = null;
			}
		}

		return returnValue;
	}

	public int GetExtendedBatteryLevel() {
		KDCCommand command = new KDCCommand("Gx");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToInt32(result);
	}

	public boolean IsImmediateSleepAfterScanEnabled() {
		KDCCommand command = new KDCCommand("GySG" );
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableImmediateSleepAfterScan(boolean enabled) {
		KDCCommand command = new KDCCommand("GySS", enabled );
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsLowBatteryPowerOffEnabled() {
		KDCCommand command = new KDCCommand("GyPG" );
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableLowBatteryPowerOff(boolean enabled) {
		KDCCommand command = new KDCCommand("GyPS", enabled );
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public void GenerateReadingBeep(KDCConstants.ReadingBeep type) {
		// A null type is stored as NONE, which keeps readingBeep non-null.
		this.readingBeep = (type != null) ? type : KDCConstants.ReadingBeep.NONE;
	}

	public void SetReadingBeepToneType(int type) {
		// Stored as given, with no range check.
		toneType = type;
	}

	public void SetReadingBeepSound(Context context, int resId) {
		// Does nothing while soundPool is null. The previous sample is unloaded before the new one
		// is loaded, so only one beep sound stays in the pool, and soundId is replaced with the
		// new id.
		if (this.soundPool != null) {
			this.soundPool.unload(soundId);
			soundId = soundPool.load(context, resId, 1);
		}
	}

	// UHF methods

	public boolean IsUHFPowerEnabled() {
		// These methods check kdcDeviceInfo directly rather than calling IsUHFSupported. A null
		// kdcDeviceInfo returns false before any command is sent.
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUPG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFPower(boolean enabled) {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUPS", enabled);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	/**
	 * Returns null when UHF is unsupported or the read fails, so callers must handle null as well
	 * as a valid UHFPowerTime.
	 */
	public KDCConstants.UHFPowerTime GetUHFPowerOnTime() {
		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GRUOG");
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				byte[] result = response.getRawResult();
				return KDCConstants.UHFPowerTime.getPowerTime(KDCConverter.ToInt32(result));
			}
		}

		return null;
	}

	public boolean SetUHFPowerOnTime(KDCConstants.UHFPowerTime uhf) {
		if (!IsUHFSupported() || uhf == null) {
			return false;
		}

		// The UHF setters send ordinal(), while the getters decode through
		// getPowerTime/getDataFormat and similar lookups. Both sides must agree for a value to
		// round-trip.
		KDCCommand command = new KDCCommand("GRUOS", uhf.ordinal());
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.UHFPowerTime GetUHFPowerOffTime() {
		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GRUFG");
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				byte[] result = response.getRawResult();

				return KDCConstants.UHFPowerTime.getPowerTime(KDCConverter.ToInt32(result));
			}
		}
		return null;
	}

	public boolean SetUHFPowerOffTime(KDCConstants.UHFPowerTime uhf) {
		if (!IsUHFSupported() || uhf == null) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUFS", uhf.ordinal());
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.UHFDataFormat GetUHFDataFormat() {
		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GRUDG");
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				byte[] result = response.getRawResult();
				return KDCConstants.UHFDataFormat.getDataFormat(KDCConverter.ToInt32(result));
			}
		}

		return null;
	}

	public boolean SetUHFDataFormat(KDCConstants.UHFDataFormat mode) {
		if (!IsUHFSupported() || mode == null) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUDS", mode.ordinal());
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.UHFPowerLevel GetUHFPowerLevel() {
		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GRUAG");
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				byte[] result = response.getRawResult();
				return KDCConstants.UHFPowerLevel.getPowerLevel(KDCConverter.ToInt32(result));
			}
		}

		return null;
	}

	public boolean SetUHFPowerLevel(KDCConstants.UHFPowerLevel level) {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached() || level == null) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUAS", level.ordinal());
		command.setTerminator("#");
		// Sets an explicit wait time of 5000 for this command, as the region commands do.
		command.setWaitTime(5000);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFSingleReadEnabled() {
		// Starts at -1 so that an unsupported device or a failed read reports false. Only a device
		// value of 0 counts as single read.
		int i = -1;

		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GROG");
			KDCCommandResult command2 = execCommand(command);
			if (command2.getStatus()) {
				i = KDCConverter.ToInt32(command2.getRawResult());
			}
		}

		return (i == 0);
	}

	public boolean EnableUHFSingleRead() {
		// GROS with 0 selects single read and with 1 multiple read, the same values the
		// IsUHF...ReadEnabled checks compare against.
		return IsUHFSupported() ? execCommand(new KDCCommand("GROS", 0)).getStatus() : false;
	}

	public boolean IsUHFMultipleReadEnabled() {
		// Only a device value of 1 counts as multiple read. The -1 default covers the unsupported
		// case.
		int i = -1;

		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GROG" );
			KDCCommandResult command2 = execCommand(command);
			i = KDCConverter.ToInt32(command2.getRawResult());
		}

		return (i == 1);
	}

	public boolean EnableUHFMultipleRead() {
		return IsUHFSupported() ? execCommand(new KDCCommand("GROS", 1)).getStatus() : false;
	}

	public KDCConstants.UHFReadMode GetUHFReadMode() {
		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GRRG");
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				byte[] result = response.getRawResult();
				return KDCConstants.UHFReadMode.getReadMode(KDCConverter.ToInt32(result));
			}
		}

		return null;
	}

	public boolean SetUHFReadMode(KDCConstants.UHFReadMode mode) {
		if (!IsUHFSupported() || mode == null) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRRS", mode.ordinal());
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.UHFDataType GetUHFDataType() {
		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GRUMG" );
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				byte[] result = response.getRawResult();
				return KDCConstants.UHFDataType.getDataType(KDCConverter.ToInt32(result));
			}
		}

		return null;
	}

	public boolean SetUHFDataType(KDCConstants.UHFDataType type) {
		if (!IsUHFSupported() || type == null) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUMS", type.ordinal());
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFDuplicateCheckEnabled() {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUdG" );
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFDuplicateCheck(boolean mode) {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUdS", mode);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	/**
	 * The reply string is returned only on success; otherwise the result is null.
	 */
	public String GetUHFId() {
		if (kdcDeviceInfo != null && kdcDeviceInfo.isUHFAttached()) {
			KDCCommand command = new KDCCommand("GRUq" );
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				return response.getResult();
			}
		}

		return null;
	}

	/**
	 * -1 is the sentinel for unsupported or failed reads. A real timeout is never negative,
	 * because the setter clamps at 0.
	 */
	public int GetUHFReadingTimeout() {
		if (!IsUHFSupported()) {
			return -1;
		}

		KDCCommand command = new KDCCommand("GRUtG");
		KDCCommandResult response = execCommand(command);
		if (response.getStatus()) {
			byte[] result = response.getRawResult();
			return KDCConverter.ToInt32(result);
		}

		return -1;
	}

	public boolean SetUHFReadingTimeout(int timeout) {
		if (!IsUHFSupported()) {
			return false;
		}

		// Clamped to 0..65535 before sending, so -5 sends 0 and 70000 sends 65535. The return
		// value does not reveal that clamping happened.
		if (timeout < 0) {
			timeout = 0;
		} else if (timeout > 65535) {
			timeout = 65535;
		}

		KDCCommand command = new KDCCommand("GRUtS", timeout);
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	/**
	 * ACTIVE wins whenever GRUsG reports nonzero, and GROG is then never queried. Otherwise a
	 * nonzero GROG means MULTIPLE and zero means SINGLE. Returns null when UHF is unsupported or
	 * either command reports failure.
	 */
	public KDCConstants.UHFReadTagMode GetUHFReadTagMode() {
		if (IsUHFSupported()) {
			KDCCommand cmd = new KDCCommand("GRUsG");
			KDCCommandResult response = execCommand(cmd);
			if (response.getStatus()) {
				int activeMode = KDCConverter.ToInt32(response.getRawResult());
				if (activeMode != 0) {
					return KDCConstants.UHFReadTagMode.ACTIVE;
				} else {
					cmd = new KDCCommand("GROG");
					response = execCommand(cmd);
					if (response.getStatus()) {
						int readTagMode = KDCConverter.ToInt32(response.getRawResult());
						if (readTagMode != 0) {
							return KDCConstants.UHFReadTagMode.MULTIPLE;
						} else {
							return KDCConstants.UHFReadTagMode.SINGLE;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Sends up to two commands. GRUsS always goes first, carrying true only for ACTIVE. GROS
	 * follows only when that succeeded and the mode is not ACTIVE, carrying true only for
	 * MULTIPLE. The result is the status of the last command sent.
	 */
	public boolean SetUHFReadTagMode(KDCConstants.UHFReadTagMode mode) {
		if (!IsUHFSupported() || mode == null) {
			return false;
		}

		KDCCommand cmd = new KDCCommand("GRUsS", mode == KDCConstants.UHFReadTagMode.ACTIVE);
		KDCCommandResult response = execCommand(cmd);
		boolean succeeded = response.getStatus();
		if (succeeded && mode != KDCConstants.UHFReadTagMode.ACTIVE) {
			cmd = new KDCCommand("GROS", mode == KDCConstants.UHFReadTagMode.MULTIPLE);
			response = execCommand(cmd);
			succeeded = response.getStatus();
		}

		return succeeded;
	}

	public boolean IsUHFStopActiveReadEnabled() {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUoG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFStopActiveRead(boolean enable) {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUoS", enable);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	/**
	 * -1 is the sentinel for unsupported or failed reads, which stays distinct from the clamped
	 * 0..50 range.
	 */
	public int GetUHFBeepCount() {
		if (!IsUHFSupported()) {
			return -1;
		}

		KDCCommand command = new KDCCommand("GRUcG");
		KDCCommandResult response = execCommand(command);
		if (response.getStatus()) {
			byte[] result = response.getRawResult();
			return KDCConverter.ToInt32(result);
		}

		return -1;
	}

	public boolean SetUHFBeepCount(int count) {
		if (!IsUHFSupported()) {
			return false;
		}

		// Clamped to 0..50, so 80 is sent as 50 and -1 as 0.
		if (count < 0) {
			count = 0;
		} else if (count > 50) {
			count = 50;
		}

		KDCCommand command = new KDCCommand("GRUcS", count);
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFStoreDataEnabled() {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUrG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFStoreData(boolean enable) {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUrS", enable);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFChargingEnabled() {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUpG" );
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFCharging(boolean enable) {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUpS", enable);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	/**
	 * This no-argument overload sends GRUf, a different command from GRUBS in
	 * EnableUHFBurstMode(boolean).
	 */
	public boolean EnableUHFBurstMode() {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUf");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFBurstModeEnabled() {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUBG" );
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFBurstMode(boolean enable) {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUBS", enable );
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFKeyEventEnabled() {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUGG" );
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFKeyEvent(boolean enable) {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUGS", enable );
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	/**
	 * Attachment is decided by the command status alone, and the reply payload is ignored.
	 */
	public boolean IsUHFModuleAttached() {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUQ");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.UHFRegion GetUHFRegion() {
		if (kdcDeviceInfo != null && kdcDeviceInfo.isUHFAttached()) {
			KDCCommand command = new KDCCommand("GRUCG" );
			command.setWaitTime(5000);
			KDCCommandResult response = execCommand(command);
			byte[] result = response.getRawResult();

			// The region is decoded from the reply without checking the command status.
			return KDCConstants.UHFRegion.getRegion(KDCConverter.ToInt32(result));
		}

		return null;
	}

	public boolean SetUHFRegion(KDCConstants.UHFRegion region) {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached() || region == null) {
			return false;
		}

		// Region is sent by getValue() rather than ordinal, unlike most UHF setters.
		KDCCommand command = new KDCCommand("GRUCS", region.getValue() );
		command.setTerminator("#" );
		command.setWaitTime(5000);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean ExecuteUHFSmartHopping() {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUH");
		// Smart hopping gets the longest explicit wait in this class, 10000.
		command.setWaitTime(10000);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFSmartHoppingEnabled() {
		// Returns false without sending when UHF is unsupported. Otherwise the raw reply is read
		// as a boolean.
		return IsUHFSupported() ? KDCConverter.ToBoolean(execCommand(new KDCCommand("GRUhG")).getRawResult()) : false;
	}

	public boolean EnableUHFSmartHopping(boolean enable) {
		return IsUHFSupported() ? execCommand(new KDCCommand("GRUhS", enable)).getStatus() : false;
	}

	/**
	 * Sent without waiting for a reply. Nothing is sent at all when UHF is unsupported.
	 */
	public void CancelUHFReading() {
		if (IsUHFSupported()) {
			execCommandNoWait(new KDCCommand("a"), false);
		}
	}

    public KDCConstants.UHFModuleType GetUHFModuleType(){
        if(IsUHFSupported()){
            KDCCommandResult result = execCommand(new KDCCommand("GRUm"));
            if(result.getStatus()){
            return KDCConstants.UHFModuleType.getModuleType(KDCConverter.ToInt32Ex(result.getRawResult()));
            }
        }

        // Returns null when UHF is unsupported or the command fails.
        return null;
    }

    public int GetUHFPowerLevelEx(){
        // Returns -1 when UHF is unsupported or the command fails, so the caller cannot tell the
        // two cases apart.
        int powerLevel = -1;
        if(IsUHFSupported()){
            KDCCommandResult result = execCommand(new KDCCommand("GRUIG"));
            if(result.getStatus()) {
                powerLevel = KDCConverter.ToInt32Ex(result.getRawResult());
            }
        }

        return powerLevel;
    }

    /**
     * Unlike the other setters, this one checks only that kdcDeviceInfo reports a UHF module
     * attached. It waits up to 5000 ms for the reply.
     */
    public boolean SetUHFPowerLevelEx(int powerLevel){
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(uhfAttached){
            return execCommand(new KDCCommand("GRUIS", powerLevel).setTerminator("#").setWaitTime(5000)).getStatus();
        }else {
            return false;
        }
    }

    public int GetUHFPowerTimeout(){
        // Returns -1 when UHF is unsupported or the command fails.
        int timeout = -1;
        if(IsUHFSupported()){
            KDCCommandResult result = execCommand(new KDCCommand("GRUzG"));
            if(result.getStatus()) {
                timeout = KDCConverter.ToInt32(result.getRawResult());
            }
        }

        return timeout;
    }

    public boolean SetUHFPowerTimeout(int timeout){
        if(IsUHFSupported()){
            return execCommand(new KDCCommand("GRUzS", timeout).setTerminator("#").setWaitTime(5000)).getStatus();
        }else {
            return false;
        }
    }

    /******************************
     Read Length & Address
     ******************************/

    public int GetUHFReadTIDLength(){
        if(!IsUHFSupported()){
            return -1;
        }
        int length = -1;
        KDCCommandResult result = execCommand(new KDCCommand("GRUXG"));
        if(result.getStatus()){
            length = KDCConverter.ToInt32(result.getRawResult());
        }

        return length;
    }

    public boolean SetUHFReadTIDLength(int length){
        boolean status = false;
        if(!IsUHFSupported()){
            return false;
        }

        // Out-of-range lengths are clamped to 0..31 instead of being rejected.
        int maxLength = 31;
        if(length < 0) length = 0;
        else if (length > maxLength) length = maxLength;

        status = execCommand(new KDCCommand("GRUXS", length).setTerminator("#")).getStatus();

        return status;
    }

    public int GetUHFReadTIDAddress(){
        if(!IsUHFSupported()){
            return -1;
        }
        int address = -1;
        KDCCommandResult result = execCommand(new KDCCommand("GRUJG"));
        if(result.getStatus()){
            address = KDCConverter.ToInt32(result.getRawResult());
        }

        return address;
    }

    public boolean SetUHFReadTIDAddress(int address){
        boolean status = false;
        if(!IsUHFSupported()){
            return false;
        }

        // Out-of-range addresses are clamped to 0..31 instead of being rejected.
        int maxAddress = 31;
        if(address < 0) address = 0;
        else if (address > maxAddress) address = maxAddress;

        status = execCommand(new KDCCommand("GRUJS", address).setTerminator("#")).getStatus();
        return status;
    }

    /******************************
     Session Control
     ******************************/

    public boolean IsUHFAutoSessionControlEnabled(){
        if(!IsUHFSupported()){
            return false;
        }
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GRUkG")).getRawResult());
    }

    public boolean EnableUHFAutoSessionControl(boolean enable){
        if(!IsUHFSupported()){
            return false;
        }
        return execCommand(new KDCCommand("GRUkS", enable)).getStatus();
    }

    public int GetUHFAutoSessionControlTimeout(){
        if(!IsUHFSupported()){
            return -1;
        }
        int time = -1;
        KDCCommandResult result = execCommand(new KDCCommand("GRUjG"));
        if(result.getStatus()){
            time = KDCConverter.ToInt32(result.getRawResult());
        }

        return time;
    }

    public boolean SetUHFAutoSessionControlTimeout(int time){
        if(!IsUHFSupported()){
            return false;
        }
        // Out-of-range times are clamped to 1..600 instead of being rejected.
        int minTime = 1;
        int maxTime = 600;
        if(time < minTime) time = minTime;
        else if (time > maxTime) time = maxTime;


        return execCommand(new KDCCommand("GRUjS", time).setTerminator("#")).getStatus();
    }

    /******************************
     Unique Tag List
     ******************************/
    public boolean SendUHFUniqueTag(KDCConstants.UHFUniqueType type){
        boolean status = false;
        if(!IsConnected()){
            return status;
        }

        if(!IsUHFSupported()){
            return status;
        }

        // Collected unique data is cleared even when the data type change below fails.
        uniqueUhfData.clear();

        KDCConstants.UHFDataType dataType = null;

        // Any other type turns unique mode off and returns true without a device command.
        switch (type){
            case EPC:
                dataType = KDCConstants.UHFDataType.EPC;
                break;

            case TID:
                dataType = KDCConstants.UHFDataType.TID;
                break;

            case EPC_TID:
                dataType = KDCConstants.UHFDataType.EPC_TID;
                break;
            default:
                isUniqueUhfEnabled = false;
                status = true;
                break;
        }

        if(dataType != null){
            status = SetUHFDataType(dataType);

            // On failure isUniqueUhfEnabled keeps its previous value.
            if(status){
                isUniqueUhfEnabled = true;
            }
        }

        return status;
    }

    /**
     * This clears only the stored data and leaves isUniqueUhfEnabled as it is.
     */
    public void ClearUHFUniqueTag(){
        uniqueUhfData.clear();
    }

    /******************************
     UHF Module Version
     ******************************/

    public String GetUHFModuleVersion(){
        if(!(IsUHFSupported() && this.IsUHFModuleAttached())){
            return null;
        }

        String version = null;
        KDCCommandResult result = execCommand(new KDCCommand("GRUv"));
        if(result.getStatus()){
            version = result.getResult();

            // Prefixes the trimmed reply with "1.", so " 23 " becomes "1.23". An empty reply is
            // returned unchanged.
            if((version != null) && (!version.isEmpty())){
                version = "1." + version.trim();
            }
        }

        return version;
    }

    /******************************
     User Read Write
     ******************************/
    public boolean StartUHFUserReadWriteMode(){
        boolean status = false;
        if(!IsUHFSupported()){
            return status;
        }

        status = execCommand(new KDCCommand("GRUUS", true)).getStatus();
        return status;
    }

    public boolean FinishUHFUserReadWriteMode(){
        boolean status = false;
        if(!IsUHFSupported()){
            return status;
        }

        status = execCommand(new KDCCommand("GRUUS", false)).getStatus();
        return status;
    }

    /******************************************************
     * inventoryMode
     *****************************************************/

    public ArrayList<byte[]> GetUHFTagList(int timeout, UHFStatus status) {
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());
        ArrayList<byte[]> tagList = null;
        String result1 = "";

        if(status == null){
            status = new UHFStatus();
        }

        // Preset to 256. It stays 256 when the input is rejected or no UHF reader is attached.
        status.setErrorCode(256);

        //check data format
        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached){
            int time = 0;

            int maxTime = 255;

            // Converts timeout from milliseconds to tenths of a second and clamps it to 0..255.
            // For example, 3000 ms sends "30", and 30000 ms sends "255".
            time = timeout / 100;

            time = (time > maxTime) ? maxTime : time;
            time = (time < 0) ? 0 : time;

            String sTimeout = Integer.toString(time);


            // The reply wait is the full requested timeout plus 8000 ms, and it uses the unclamped
            // timeout.
            int wait = timeout + 8000;
            KDCCommandResult result = execCommand(new KDCCommand("GRUK", sTimeout).setTerminator("#").setWaitTime(wait));

            if(parseUHFResponseHeader(result, status)){

                if(status.GetErrorCode() == 0){
                    try{
                        // The first 5 characters are skipped as header. A shorter response is
                        // caught and leaves tagList null.
                        result1 = result.getResult().substring(5);

                        String[] tags;

                        tags = result1.split(";");
                        // The HashSet drops duplicate tags, so the returned list has no fixed
                        // order.
                        HashSet<String> tagSet = new HashSet<String>();
                        Collections.addAll(tagSet, tags);

                        tagList = new ArrayList<byte[]>();
                        for(String s : tagSet){
                            // Empty entries, such as one from a leading or doubled ";", are
                            // skipped.
                            if(!s.isEmpty()){
                                // In HEX_DECIMAL format the hex text itself is returned as bytes.
                                // Otherwise it is converted to binary.
                                if(hexDataFormat){
                                    byte[] data = s.getBytes();
                                    tagList.add(data);
                                }else {
                                    tagList.add(KDCConverter.ASCIIHexString2HexArray(s));
                                }
                            }
                        }
                    }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
            }

            // When no response was processed, the code stays 256. Otherwise an empty or missing
            // list is reported as 128.
            if(status.GetErrorCode() != 256){
                if((tagList == null) || tagList.isEmpty()){
                    status.setErrorCode(128);
                }
            }
        }


        return tagList;
    }

    public boolean SelectUHFTag(byte[] tag, UHFStatus status) {
        boolean result = false;
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((tag == null) || (tag.length == 0)){
            return result;
        }

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached){
            String stringTag = "";

            if(hexDataFormat){
                stringTag = new String(tag);
            }else {
                stringTag = KDCConverter.ToHexString(tag);
            }

            // Pads the tag to whole words of 4 hex characters by appending 4 - remainder zeros.
            // For example, "ABCDEF" becomes "ABCDEF00". The tag is not cut to 8 characters here.
            int remainder = stringTag.length() % 4;
            if(remainder != 0){
                StringBuilder sb = new StringBuilder(stringTag);
                for(int i = remainder; i < 4; i++){
                    sb.append("0");
                }
                stringTag = sb.toString();
            }


            KDCCommandResult r = execCommand(new KDCCommand("GRUT", stringTag).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    result = true;
                }
            }

        }

        return result;
    }

    public byte[] ReadUHFTagMemory(byte[] tag, KDCConstants.UHFMemoryBank memory, int address, int length, UHFStatus status) {
        byte[] result = null;

        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((tag == null) || (tag.length == 0)){
            return result;
        }

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached) {
            // The bank number is the enum ordinal, so reordering UHFMemoryBank constants changes
            // what is sent. Address and length are masked to 16 bits, so -1 becomes "FFFF".
            String bankId = String.format(Locale.US, "%02X", memory.ordinal() & 0xFF);
            String startAddr = String.format(Locale.US, "%04X", address & 0xFFFF);
            String readLength = String.format(Locale.US, "%04X", length & 0xFFFF);

            String stringTag = "";
            if(hexDataFormat){
                stringTag = new String(tag);
            }else {
                stringTag = KDCConverter.ToHexString(tag);
            }

            // The tag field is exactly 8 hex characters. Longer tags are cut and shorter ones are
            // right-padded with "0".
            if(stringTag.length() > 8){
                stringTag = stringTag.substring(0, 8);
            }else if(stringTag.length() < 8){
                StringBuilder sb = new StringBuilder(stringTag);
                for(int i = stringTag.length(); i < 8; i++){
                    sb.append("0");
                }
                stringTag = sb.toString();
            }

            String command = String.format(Locale.US, "%s;%s;%s;%s", stringTag, bankId, startAddr, readLength);

            KDCCommandResult r = execCommand(new KDCCommand("GRUR", command).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    try{
                        // The first 5 characters of the response are skipped as header. A shorter
                        // response is caught and the method returns null.
                        String data = r.getResult().substring(5);
                        result = hexDataFormat ? data.getBytes() : KDCConverter.ASCIIHexString2HexArray(data);
                    }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
            }
        }


        return result;
    }

    public boolean WriteUHFTagMemory(byte[] tag, KDCConstants.UHFMemoryBank memory, int address, int length, byte[] data, UHFStatus status) {
        boolean result = false;

        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((tag == null) || (data == null) ||(tag.length == 0) || (data.length == 0)){
            return result;
        }

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached) {
            String strEPC = "";
            if(hexDataFormat){
                strEPC = new String(tag);
            }else {
                strEPC = KDCConverter.ToHexString(tag);
            }


            String strData = "";
            if(hexDataFormat){
                strData = new String(data);
            }else {
                strData = KDCConverter.ToHexString(data);
            }


            // The bank number is the enum ordinal, so reordering UHFMemoryBank constants changes
            // what is sent. Negative addresses wrap, so -1 becomes "FFFF".
            String bankId = String.format(Locale.US, "%02X", memory.ordinal() & 0xFF);
            String startAddr = String.format(Locale.US, "%04X", address & 0xFFFF);

            // Only the first 8 hex characters (4 bytes) of the tag are sent. Shorter tags are
            // right-padded with "0".
            if(strEPC.length() > 8){
                strEPC = strEPC.substring(0, 8);
            }else if(strEPC.length() < 8){
                StringBuilder sb = new StringBuilder(strEPC);
                for(int i = strEPC.length(); i < 8; i++){
                    sb.append("0");
                }
                strEPC = sb.toString();
            }

            // Pads the data to whole words of 4 hex characters. For example, "ABCDEF" becomes
            // "ABCDEF00".
            int remainder = strData.length() % 4;

            if(remainder != 0){
                StringBuilder sb = new StringBuilder(strData);
                for(int i = remainder; i < 4; i++){
                    sb.append("0");
                }
                strData = sb.toString();
            }

            // length is in words (4 hex characters each)
            if(length != 0){
                int maxWriteLength = length * 4;

                if(maxWriteLength < strData.length()){
                    strData = strData.substring(0, maxWriteLength);
                }else if(maxWriteLength > strData.length()){
                    length = (strData.length() / 4);
                }
            }

            String stringWriteLenth = String.format(Locale.US, "%04X", length & 0xFFFF);

            String command = String.format(Locale.US, "%s;%s;%s;%s;%s", strEPC, bankId, startAddr, stringWriteLenth, strData);

            KDCCommandResult r = execCommand(new KDCCommand("GRUW", command).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    result = true;
                }
            }
        }

        return result;
    }

    public boolean SetUHFTagLock(byte[] tag, int lock, UHFStatus status) {
        boolean result = false;
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((tag == null) || (tag.length == 0)){
            return result;
        }

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached){
            String stringTag = "";

            if(hexDataFormat){
                stringTag = new String(tag);
            }else {
                stringTag = KDCConverter.ToHexString(tag);
            }

            if(stringTag.length() > 8){
                stringTag = stringTag.substring(0, 8);
            }else if(stringTag.length() < 8){
                StringBuilder sb = new StringBuilder(stringTag);
                for(int i = stringTag.length(); i < 8; i++){
                    sb.append("0");
                }
                stringTag = sb.toString();
            }

            // The lock value is masked to 24 bits and sent as 6 hex digits. For example, 0x1234567
            // becomes "234567".
            String strLock = String.format(Locale.US, "%06X", lock & 0xFFFFFF);

            String commandString = String.format(Locale.US, "%s;%s", stringTag, strLock);

            KDCCommandResult r = execCommand(new KDCCommand("GRUL", commandString).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    result = true;
                }
            }
        }

        return result;
    }

    public boolean KillUHFTag(byte[] tag, UHFStatus status) {
        boolean result = false;
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((tag == null) || (tag.length == 0)){
            return result;
        }

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached){
            String stringTag = "";

            if(hexDataFormat){
                stringTag = new String(tag);
            }else {
                stringTag = KDCConverter.ToHexString(tag);
            }

            if(stringTag.length() > 8){
                stringTag = stringTag.substring(0, 8);
            }else if(stringTag.length() < 8){
                StringBuilder sb = new StringBuilder(stringTag);
                for(int i = stringTag.length(); i < 8; i++){
                    sb.append("0");
                }
                stringTag = sb.toString();
            }

            KDCCommandResult r = execCommand(new KDCCommand("GRUZ", stringTag).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    result = true;
                }
            }
        }

        return result;
    }

    public boolean SetUHFUntraceable(int truncate, int pointer, int maskLength, int accessPassword, int killPassword, byte[] mask, UHFStatus status){
        boolean result = false;
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        List<Integer> params = new ArrayList<Integer>();

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((mask == null) || (mask.length == 0)){
            return result;
        }

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;


        params.add(truncate);
        params.add(pointer);
        params.add(maskLength);
        params.add(accessPassword);
        params.add(killPassword);

        if(uhfAttached){
            StringBuilder sb = new StringBuilder();

            // Only the low 8 bits of each value are sent, including both passwords. For example,
            // 0x12345678 is sent as the byte 0x78.
            for (Integer i : params){
                sb.append(KDCConverter.ToHexString(i & 0xFF));
                sb.append(";");
            }


            String stringMask = "";

            if(hexDataFormat){
                stringMask = new String(mask);
            }else {
                stringMask = KDCConverter.ToHexString(mask);
            }

            // The mask field is exactly 8 hex characters. Longer masks are cut and shorter ones
            // are right-padded with "0".
            if(stringMask.length() > 8){
                stringMask = stringMask.substring(0, 8);
            }else if(stringMask.length() < 8){
                StringBuilder sm = new StringBuilder(stringMask);
                for(int i = stringMask.length(); i < 8; i++){
                    sm.append("0");
                }
                stringMask = sm.toString();
            }

            sb.append(stringMask);

            KDCCommandResult r = execCommand(new KDCCommand("GRUS", sb.toString()).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    result = true;
                }
            }
        }


        return result;
    }

    /**
     * The mask check below runs before the attachment check and returns false with the error code
     * still 256. Only the low 8 bits of target, action, the bank ordinal and maskLength reach the
     * command; pointer is sent as four bytes.
     */
    public boolean SetUHFSelectParameter(int target, int action, KDCConstants.UHFMemoryBank memoryBank, int pointer, int maskLength, byte[] mask, boolean trancate, UHFStatus status){
        boolean result = false;
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());


        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((memoryBank == null) || (mask == null)){
            return result;
        }



        StringBuilder sb = new StringBuilder();

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;
        int maskMaxLengthBits;

        if(hexDataFormat){
            maskMaxLengthBits = 0x0200;
        }else {
            maskMaxLengthBits = 0x0100;
        }

        // Both limits allow the same 256-bit mask. In HEX_DECIMAL format each byte is one hex
        // character (4 bits), so 0x0200 / 8 = 64 characters = 32 data bytes. In the other format
        // each byte is 8 bits, so 0x0100 / 8 = 32 bytes.
        if((mask.length * 8) > maskMaxLengthBits){
            return false;
        }


        if(uhfAttached){
            String stringMask = "";

            if(hexDataFormat){
                stringMask = new String(mask);
            }else {
                stringMask = KDCConverter.ToHexString(mask);
            }

            // Pads an odd-length mask to whole bytes with one trailing "0", so "ABC" becomes
            // "ABC0".
            int remainder = stringMask.length() % 2;

            if(remainder != 0){
                sb.setLength(0);
                sb.trimToSize();
                sb.append(stringMask);

                for(int i = remainder; i < 2; i++){
                    sb.append("0");
                }
                stringMask = sb.toString();
            }

            // Converts maskLength from bits to hex characters, rounding up to whole bytes. For
            // example, 12 bits becomes 2 bytes, which is 4 characters.
            int lengthBytes = (maskLength / 8);
            if((maskLength % 8) != 0){
                ++lengthBytes;
            }
            lengthBytes *= 2; //hex string.

            // A shorter mask lowers maskLength to what it holds. For example, mask "AB" with
            // maskLength 16 gives 8. A longer mask is cut to maskLength. A maskLength of 0 leaves
            // both unchanged.
            if(lengthBytes != 0){
                if(lengthBytes > stringMask.length()){
                    maskLength = (stringMask.length() * 8)/2;
                }else if(lengthBytes < stringMask.length()){
                    stringMask = stringMask.substring(0, lengthBytes);
                }
            }


            sb.setLength(0);
            sb.trimToSize();
            sb.append(KDCConverter.ToHexString(target & 0xFF)).append(";")
                    .append(KDCConverter.ToHexString(action & 0xFF)).append(";")
                    .append(KDCConverter.ToHexString(memoryBank.ordinal() & 0xFF)).append(";")
                    .append(KDCConverter.ToHexString(KDCConverter.To4ByteArray(pointer))).append(";")
                    .append(KDCConverter.ToHexString(maskLength & 0xFF)).append(";")
                    .append(stringMask).append(";")
                    .append(KDCConverter.ToHexString(trancate ? 1 : 0));

            KDCCommandResult r = execCommand(new KDCCommand("GRUES", sb.toString()).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    result = true;
                }
            }
        }


        return result;
    }

    public UHFResult GetUHFSelectParameter(UHFStatus status){
        UHFResult result = null;
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);


        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached) {

            KDCCommandResult r = execCommand(new KDCCommand("GRUEG").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    try{
                        // The fields are target;action;bank;pointer;maskLength;mask;truncate, all
                        // parsed as hex after the 5-character header.
                        String[] tmp = r.getResult().substring(5).split(";");
                        int target = 0;
                        int action = 0;
                        KDCConstants.UHFMemoryBank memoryBank = null;
                        int pointer = 0;
                        int maskLength = 0;
                        byte[] mask = null;
                        boolean trancate = false;

                        // A reply with fewer than 7 fields returns null, and so does a field that
                        // is not valid hex.
                        if(tmp.length < 7){
                            return result;
                        }else {
                            target = Integer.valueOf(tmp[0], 16);
                            action = Integer.valueOf(tmp[1], 16);
                            memoryBank = KDCConstants.UHFMemoryBank.getMemoryBank(Integer.valueOf(tmp[2], 16));
                            pointer = Integer.valueOf(tmp[3], 16);
                            maskLength = Integer.valueOf(tmp[4], 16);
                            trancate = KDCConverter.ToBoolean(tmp[6].getBytes());

                            // The mask is returned in the same form as the caller's data format.
                            if(hexDataFormat){
                                mask = tmp[5].getBytes();
                            }else {
                                mask = KDCConverter.ASCIIHexString2HexArray(tmp[5]);
                            }

                            result = new UHFResult();
                            result.setSelectParameter(new UHFResult.SelectParameter(target, action, memoryBank, pointer, maskLength, mask, trancate));
                        }

                    }catch (NumberFormatException | NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    public boolean SetUHFQueryParameter(int session, int target, int alg, int Q, int M, int multiplier, int modFreqBand, UHFStatus status) {
        boolean ret = false;

        KDCDeviceInfo devInfo = kdcDeviceInfo;
        boolean bUHFAttached = (devInfo != null) && devInfo.isUHFAttached();

        if (status == null) {
            status = new UHFStatus();
        }

        // Preset error code. It stays in place when no UHF module is attached or when the reply
        // has no readable "H" header, so the caller can tell that nothing was parsed.
        status.setErrorCode(256);

        if (bUHFAttached) {
            StringBuilder strCommand = new StringBuilder();
            strCommand.append(KDCConverter.ToHexString(session & 0xFF))
                    .append(";")
                    .append(KDCConverter.ToHexString(target & 0xFF))
                    .append(";")
                    .append(KDCConverter.ToHexString(alg & 0xFF))
                    .append(";")
                    .append(KDCConverter.ToHexString(Q & 0xFF))
                    .append(";")
                    .append(KDCConverter.ToHexString(M & 0xFF))
                    .append(";")
                    .append(KDCConverter.ToHexString(multiplier & 0xFF))
                    .append(";")
                    .append(KDCConverter.ToHexString(modFreqBand & 0xFF));

            // Each value is masked to its low 8 bits before it is hex encoded, so 0x1FF is sent as
            // 0xFF. The seven fields go out semicolon separated, in the same order
            // GetUHFQueryParameter reads them back.
            KDCCommandResult cmdRet = execCommand(new KDCCommand("GRUYS", strCommand.toString()).setTerminator("#").setWaitTime(8000));
            if (parseUHFResponseHeader(cmdRet, status)) {
                ret = (status.GetErrorCode() == 0);
            }
        }

        return ret;
    }

    public UHFResult GetUHFQueryParameter(UHFStatus status) {
        UHFResult result = null;

        KDCDeviceInfo devInfo = kdcDeviceInfo;
        boolean bUHFAttached = (devInfo != null) && devInfo.isUHFAttached();

        if (status == null) {
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if (bUHFAttached) {
            KDCCommandResult cmdRet = execCommand(new KDCCommand("GRUYG").setWaitTime(8000));
            if (parseUHFResponseHeader(cmdRet, status)) {
                if (status.GetErrorCode() == 0) {
                    try {
                        // The payload starts after the 5-character header ("H" plus a 4-digit
                        // error code).
                        String ret = cmdRet.getResult().substring(5);
                        String[] params = ret.split(";");
                        // Fewer than seven fields returns null. Extra fields beyond the seventh
                        // are ignored.
                        if (params.length < 7) {
                            return result;
                        }
                        int idx = 0;
                        int session = Integer.parseInt(params[idx++], 16);
                        int target = Integer.parseInt(params[idx++], 16);
                        int alg = Integer.parseInt(params[idx++], 16);
                        int Q = Integer.parseInt(params[idx++], 16);
                        int M = Integer.parseInt(params[idx++], 16);
                        int multiplier = Integer.parseInt(params[idx++], 16);
                        int modFreqBand = Integer.parseInt(params[idx], 16);

                        // Built only after all seven fields have parsed, so a bad hex field leaves
                        // result null instead of half filled.
                        result = new UHFResult();
                        UHFResult.QueryParameter qp = new UHFResult.QueryParameter(
                                session,
                                target,
                                alg,
                                Q,
                                M,
                                multiplier,
                                modFreqBand);
                        result.setQueryParameter(qp);
                    } catch (NumberFormatException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    public byte[] AuthenticateUHFTag(int mb, int offset, int key, int keyBitLength, byte[] data, UHFStatus status) {
        byte[] ret = null;
        KDCDeviceInfo devInfo = kdcDeviceInfo;
        boolean bUHFAttached = devInfo != null && devInfo.isUHFAttached();
        StringBuilder strCommand = new StringBuilder();

        if (status == null) {
            status = new UHFStatus();
        }
        status.setErrorCode(256);

        // Empty or null key data returns null before the UHF check, with the preset error code
        // still in status.
        if ((data == null) || (data.length == 0)) {
            return ret;
        }

        // With HEX_DECIMAL, data already holds hex characters and the reply is returned as
        // characters. Otherwise raw bytes are hex encoded on the way out and decoded on the way
        // back.
        boolean isKeyHexDecimal = status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL;
        if (bUHFAttached) {
            String key_ASCII_Hex;
            if (isKeyHexDecimal) {
                key_ASCII_Hex = new String(data);
            } else {
                key_ASCII_Hex = KDCConverter.ToHexString(data);
            }

            // An odd-length hex key is padded with one trailing "0" so it holds whole bytes. For
            // example, "ABC" becomes "ABC0".
            int remainder = key_ASCII_Hex.length() % 2;
            if (remainder != 0) {
                strCommand.setLength(0);
                strCommand.trimToSize();
                strCommand.append(key_ASCII_Hex);
                for (int i = remainder; i < 2; i++) {
                    strCommand.append("0");
                }
                key_ASCII_Hex = strCommand.toString();
            }

            // number of hex characters needed for the given bit length
            int keyByteCount = keyBitLength / 8;
            // Bits are rounded up to whole bytes, then doubled for hex characters. For example, 12
            // bits gives 2 bytes, which is 4 hex characters.
            int keyHexLength = (keyBitLength % 8 != 0 ? keyByteCount + 1 : keyByteCount) * 2;

            // A bit length of 0 sends the key as is. A key shorter than the bit length lowers
            // keyBitLength to match the key, so 4 hex characters against 64 bits becomes 16 bits.
            // A longer key is cut to keyHexLength characters.
            if (keyHexLength != 0) {
                if (keyHexLength > key_ASCII_Hex.length()) {
                    keyBitLength = key_ASCII_Hex.length() * 8 / 2;
                } else if (keyHexLength < key_ASCII_Hex.length()) {
                    key_ASCII_Hex = key_ASCII_Hex.substring(0, keyHexLength);
                }
            }

            // The builder is reused from the padding step and has to be emptied before the command
            // is assembled.
            strCommand.setLength(0);
            strCommand.trimToSize();
            // Fields are masked before formatting: mb, offset and key become 2 hex digits and the
            // bit length becomes 4. For example, 16 bits is sent as "0010".
            strCommand.append(String.format(Locale.US, "%02X", mb & 0xFF))
                    .append(";")
                    .append(String.format(Locale.US, "%02X", offset & 0xFF))
                    .append(";")
                    .append(String.format(Locale.US, "%02X", key & 0xFF))
                    .append(";")
                    .append(String.format(Locale.US, "%04X", keyBitLength & 0xFFFF))
                    .append(";")
                    .append(key_ASCII_Hex);

            KDCCommandResult cmdRet = execCommand(new KDCCommand("GRUN", strCommand.toString()).setTerminator("#").setWaitTime(8000));
            if (parseUHFResponseHeader(cmdRet, status)) {
                if (status.GetErrorCode() == 0) {
                    try {
                        String result = cmdRet.getResult().substring(5);
                        ret = (isKeyHexDecimal ? result.getBytes() : KDCConverter.ASCIIHexString2HexArray(result));
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Accepts a reply only if it starts with "H" (any case) followed by a 4-character hex error
     * code. It returns true even when that code is nonzero; callers check the code separately. A
     * reply shorter than 5 characters is caught and reported as not parsed.
     */
    private boolean parseUHFResponseHeader(KDCCommandResult cmdRet, UHFStatus status) {
        boolean parsed = false;

        if ((cmdRet != null) && (cmdRet.getResult() != null)) {
            try {
                if (cmdRet.getResult().substring(0, 1).equalsIgnoreCase("H")) {
                    String strErrorCode = cmdRet.getResult().substring(1, 5);
                    int errorCode = KDCConverter.ToInt32(KDCConverter.HexString2HexBytes(strErrorCode));
                    // The code is written only when status is non-null. Callers pass their own
                    // status, so the value reaches the caller's object.
                    if (status != null) {
                        status.setErrorCode(errorCode);
                    }
                    parsed = true;
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }

        return parsed;
    }

    public KDCConstants.SDFindingRange GetSDFindingRange() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS1G"));
        return KDCConstants.SDFindingRange.getSDFindingRangeByValue(KDCConverter.ToInt32Ex(result.getRawResult()));
    }

    public boolean SetSDFindingRange(KDCConstants.SDFindingRange range) {
        if (range == null) {
            return false;
        }
        KDCCommandResult result = execCommand(new KDCCommand("bTS1S", range.getValue()).setTerminator("#"));
        return result.getStatus();
    }

    public boolean IsSDFindingHostAlertEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS2G"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableSDFindingHostAlert(boolean bOn) {
        KDCCommandResult result = execCommand(new KDCCommand("bTS2S", bOn));
        return result.getStatus();
    }

    public boolean IsSDFindingBeepEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS3G"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableSDFindingBeep(boolean bOn) {
        KDCCommandResult result = execCommand(new KDCCommand("bTS3S", bOn));
        return result.getStatus();
    }

    public boolean IsSDFindingVibratorEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS4G"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableSDFindingVibrator(boolean bOn) {
        KDCCommandResult result = execCommand(new KDCCommand("bTS4S", bOn));
        return result.getStatus();
    }

    public boolean IsSDFindingStoreEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS5G"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableSDFindingStore(boolean bOn) {
        KDCCommandResult result = execCommand(new KDCCommand("bTS5S", bOn));
        return result.getStatus();
    }

    public KDCConstants.SDFindingSecurity GetSDFindingSecurity() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS6G"));
        return KDCConstants.SDFindingSecurity.getSDFindingSecurityByValue(KDCConverter.ToInt32Ex(result.getRawResult()));
    }

    public boolean SetSDFindingSecurity(KDCConstants.SDFindingSecurity security) {
        if (security == null) {
            return false;
        }
        KDCCommandResult result = execCommand(new KDCCommand("bTS6S", security.getValue()).setTerminator("#"));
        return result.getStatus();
    }

    public String GetSDFindingCustomKeyData() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS7G"));
        String data = result.getResult();
        // The key is exactly 8 characters; any other length returns null. A valid key is returned
        // upper-cased.
        if ((data == null) || (data.length() != 8)) {
            return null;
        }

        return data.toUpperCase();
    }

    public boolean SetSDFindingCustomKeyData(String data) {
        // Only exactly 8 hex digits are sent, in either case.
        if ((data == null) || (data.length() != 8) || !data.matches("[a-fA-F0-9]+")) {
            return false;
        }

        KDCCommandResult result = execCommand(new KDCCommand("bTS7S", data).setTerminator("#"));
        return result.getStatus();
    }

    public String GetInterfaceVersion() {
        KDCDeviceInfo devInfo = kdcDeviceInfo;
        // This query is sent only on the SKXPRO model configuration; any other model, or no device
        // info, returns null without touching the device.
        if ((devInfo == null) || (devInfo.getModelConfig() != KDCConstantsPrivate.KDC.ModelConfig.SKXPRO)) {
            return null;
        }

        // Sent through execCommandWoTerminator instead of execCommand.
        KDCCommandResult result = execCommandWoTerminator(new KDCCommand("Ib"));
        return result.getResult();
    }

    public String GetPowerDeliveryVersion() {
        KDCDeviceInfo devInfo = kdcDeviceInfo;
        if ((devInfo == null) || (devInfo.getModelConfig() != KDCConstantsPrivate.KDC.ModelConfig.SKXPRO)) {
            return null;
        }

        KDCCommandResult result = execCommandWoTerminator(new KDCCommand("Id"));
        return result.getResult();
    }

    public KDCConstants.TestDataSize GetTestDataSize() {
        KDCCommandResult result = execCommand(new KDCCommand("GoBG"));
        return KDCConstants.TestDataSize.getTestDataSizeByIndex(KDCConverter.ToInt32(result.getRawResult()));
    }

    public boolean SetTestDataSize(KDCConstants.TestDataSize dSize) {
        KDCCommandResult result = execCommand(new KDCCommand("GoBS", dSize.ordinal()).setTerminator("#"));
        return result.getStatus();
    }

    public String ReadTestData() {
        // Uses a 10-second wait and the extended execCommand overload. A failed status returns
        // null instead of a partial result.
        KDCCommandResult result = execCommand(new KDCCommand("GoBP").setWaitTime(10000), false, 10L);
        return result.getStatus() ? result.getResult() : null;
    }

    /**
     * Returns an empty WakeResult in three cases: the connection is missing or needs no wakeup,
     * the reader is not activated, or the agent is not a KDCConnectionDeviceAgent.
     */
    public WakeResult doWakeupTest(int wakeupCount, int wakeupInterval, int resetDeviceSeconds) {
        KDCConnection conn = connection;
        if ((conn == null) || !conn.isWakeupNeeded()) {
            return new WakeResult();
        }

        if (!settingManager.exist(KDCReaderSettingManager.Setting.ACTIVATED)) {
            return new WakeResult();
        } else { // activated
            KDCConnectionAgent agent = connectionAgent;
            if ((!(agent instanceof KDCConnectionDeviceAgent))) {
                return new WakeResult();
            } else  {
                return ((KDCConnectionDeviceAgent)agent).doWakeupTest(wakeupCount, wakeupInterval, resetDeviceSeconds);
            }
        }
    }

    public boolean IsAgingTestEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GyZSG"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableAgingTest(boolean bEnable) {
        KDCCommandResult result = execCommand(new KDCCommand("GyZSS", bEnable));
        return result.getStatus();
    }

    public KDCConstants.AgingTestMode GetAgingTestMode() {
        KDCCommandResult result = execCommand(new KDCCommand("GyZMG"));
        return KDCConstants.AgingTestMode.getAgingTestModeByRawValue(KDCConverter.ToInt32(result.getRawResult()));
    }

    public boolean SetAgingTestMode(KDCConstants.AgingTestMode mode) {
        KDCCommandResult result = execCommand(new KDCCommand("GyZMS", mode.getRawValue()).setTerminator("#"));
        return result.getStatus();
    }

    public int GetAgingTestInterval() {
        KDCCommandResult result = execCommand(new KDCCommand("GyZTG"));
        return KDCConverter.ToInt32Ex(result.getRawResult());
    }

    public boolean SetAgingTestInterval(int sec) {
        KDCCommandResult result = execCommand(new KDCCommand("GyZTS", sec).setTerminator("#"));
        return result.getStatus();
    }

    public static void EnableDebug(KDCConstants.DebugCategory category, boolean value) {
        LogUtils.enableDebugCategory(category, value);
    }

    /**
     * Every _POS command first runs checkExecCondition and returns its nonzero code unchanged,
     * without sending anything. The opcode goes out as a 2-byte array.
     */
    public int SoftwareTrigger_POS() {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16651))).getResultCode();
    }

    public int EnableNFC_POS() {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        byte[] p = new byte[]{0, 0, 0, 0};
        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17923), p)).getResultCode();
    }

    public int DisableNFC_POS() {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17924))).getResultCode();
    }

    public int EnableMSR_POS() {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        byte[] p = new byte[]{0};
        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17921), p)).getResultCode();
    }

    public int DisableMSR_POS() {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17922))).getResultCode();
    }

    public int EnableCardReader_POS(short reader) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        byte[] p = new byte[]{(byte) (reader & 0xFF)};
        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17925), p)).getResultCode();
    }

    public int DisableCardReader_POS(short reader) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        byte[] p = new byte[]{(byte) (reader & 0xFF)};
        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17926), p)).getResultCode();
    }

    public int ReadCard_POS(short reader, short timeout) {
        // The public form always uses device index 0.
        return readCard_POS(reader, (short) 0, timeout);
    }

    private int readCard_POS(short reader, short deviceIndex, short timeout) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        // Payload is reader, index, then a big-endian 2-byte timeout. For example, 300 is sent as
        // 0x01, 0x2C.
        byte[] p = new byte[]{
                (byte) (reader & 0xFF), // Reader
                (byte) (deviceIndex & 0xFF), // Index
                (byte) ((timeout >> 8) & 0xFF),// Timeout
                (byte) (timeout & 0xFF) // Timeout
        };

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20483), p)).getResultCode();
    }

    public int CancelReadCard_POS(short reader) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        byte[] p = new byte[]{(byte) (reader & 0xFF)};
        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20484), p)).getResultCode();
    }

    public int SelectEMVApplication_POS(short appIdx) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        byte[] p = new byte[]{(byte) (appIdx & 0xFF)};
        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20494),p)).getResultCode();
    }

    public int InitiateEMVTransaction_POS(
            short transactionType,
            short currencyCode,
            short currencyExponent,
            int amount,
            int otherAmount,
            short merchantForcedOnlineFlag) {

        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        // Layout is 12 bytes: type, currency code and exponent take one byte each from their low 8
        // bits. Amount fills bytes 3-6, other amount bytes 7-10, and the forced-online flag is
        // byte 11.
        byte[] p = new byte[12];
        p[0] = (byte) (transactionType & 0xFF);
        p[1] = (byte) (currencyCode & 0xFF);
        p[2] = (byte) (currencyExponent & 0xFF);
        System.arraycopy(KDCConverter.To4ByteArray(amount), 0, p, 3, 4);
        System.arraycopy(KDCConverter.To4ByteArray(otherAmount), 0, p, 7, 4);
        p[11] = (byte) (merchantForcedOnlineFlag & 0xFF);

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20495),p)).getResultCode();
    }

    public int SelectApplicationAndInitiateEMVTransaction_POS(
            short appIdx,
            short transactionType,
            short currencyCode,
            short currencyExponent,
            int amount,
            int otherAmount,
            short merchantForcedOnlineFlag) {

        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        // Same layout as InitiateEMVTransaction_POS, shifted by one, with appIdx in byte 0. The
        // total is 13 bytes.
        byte[] p = new byte[13];
        p[0] = (byte) (appIdx & 0xFF);
        p[1] = (byte) (transactionType & 0xFF);
        p[2] = (byte) (currencyCode & 0xFF);
        p[3] = (byte) (currencyExponent & 0xFF);
        System.arraycopy(KDCConverter.To4ByteArray(amount), 0, p, 4, 4);
        System.arraycopy(KDCConverter.To4ByteArray(otherAmount), 0, p, 8, 4);
        p[12] = (byte) (merchantForcedOnlineFlag & 0xFF);

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20489),p)).getResultCode();
    }

    public int ReplyEMVTransaction_POS(KPOSEMVTagList tagList) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        int length = 0;
        if (tagList != null) {
            length = tagList.GetLength();
        }
        // A 2-byte big-endian length prefix is followed by the TLV bytes. A null tag list sends
        // just {0, 0]. Only the low 16 bits of the length fit in the prefix.
        byte[] p = new byte[2 + length];

        p[0] = (byte) ((length >> 8) & 0xFF);
        p[1] = (byte) (length & 0xFF);

        if (length > 0) {
            System.arraycopy(tagList.GetTLVs(), 0, p, 2, length);
        }

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20490),p)).getResultCode();
    }

    public int EnterPIN_POS(
            String pin,
            short minPINDigits,
            short maxPINDigits,
            short pinHeaderLength) {

        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        int pinLength = 0;
        if (pin != null) {
            pinLength = pin.length();
        }
        // A 5-byte header is followed by the PIN as ASCII. The PIN length is stored in one byte,
        // so it wraps above 255.
        byte[] p = new byte[5 + pinLength];
        Arrays.fill(p, (byte) 0);

        p[0] = (byte) (minPINDigits & 0xFF);
        p[1] = (byte) (maxPINDigits & 0xFF);
        // pinHeaderLength is sent big-endian in two bytes.
        p[2] = (byte) ((pinHeaderLength >> 8) & 0xFF);
        p[3] = (byte) (pinHeaderLength & 0xFF);
        p[4] = (byte) pinLength;

        if (pinLength != 0) {
            byte[] pbyPIN;

            try {
                pbyPIN = pin.getBytes("US-ASCII");
            } catch (Exception e) {
                e.printStackTrace();
                // If encoding fails, zeros of the same length are sent so the length byte still
                // matches the payload.
                pbyPIN = new byte[pinLength];
                Arrays.fill(pbyPIN, (byte) 0);
            }

            System.arraycopy(pbyPIN, 0, p, 5, pbyPIN.length);
        }

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20485),p)).getResultCode();
    }

    public int CancelEnterPIN_POS() {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20486))).getResultCode();
    }

    public KPOSResult GetDeviceStatus_POS() {
        KPOSResult result = new KPOSResult();

        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            result.setResultCode(errorCode);
            return result;
        }

        KPOSCommandResult cmdResult = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17952)));
        byte[] data = cmdResult.getRawResult();
        if (data != null) {
            // The result code is read from offset 10, so the reply needs at least 12 bytes. A
            // shorter or missing reply yields result code 1.
            if (data.length >= 12) {
                result.setResultCode(data, 10);
                if (result.GetResultCode() == 0) {
                    // Fixed offsets: serial (10 bytes at 12), loader (12 at 22), firmware (12 at
                    // 34), application (12 at 46), Bluetooth (12 at 70), barcode type at 82 and
                    // battery at 84.
                    if (data.length >= 87) {
                        byte[] name = new byte[13];

                        System.arraycopy(data, 12, name, 0, 10);
                        // The 13-byte buffer is shared between fields. Its last byte is forced to
                        // 0, so each 12-byte field is followed by a terminator.
                        name[name.length - 1] = 0;
                        result.setSerialNumber(name);

                        System.arraycopy(data, 22, name, 0, 12);
                        name[name.length - 1] = 0;
                        result.setLoaderVersion(name);

                        System.arraycopy(data, 34, name, 0, 12);
                        name[name.length - 1] = 0;
                        result.setFirmwareVersion(name);

                        System.arraycopy(data, 46, name, 0, 12);
                        name[name.length - 1] = 0;
                        result.setApplicationVersion(name);

                        System.arraycopy(data, 70, name, 0, 12);
                        name[name.length - 1] = 0;
                        result.setBluetoothVersion(name);

                        result.setBarcodeType((short) data[82]);

                        result.setBatteryStatus((short) data[84]);

                        // Longer replies add the EMV batch count from offset 85, a 14-byte
                        // Bluetooth name at 87 and the card enable status at 101.
                        if (data.length >= 108) {
                            result.setNumOfEMVBatchData(data, 85);

                            name = new byte[15];
                            System.arraycopy(data, 87, name, 0, 14);
                            name[name.length - 1] = 0;
                            result.setBTName(name);

                            result.setCardEnableStatus((short) data[101]);

                            if (data.length >= 109) {
                                result.setKeypadMenuEntryEnabled((short) data[106]);
                            }
                        }
                    }
                }
            } else {
                result.setResultCode(1);
            }
        } else {
            result.setResultCode(1);
        }

        return result;
    }

    public int SetBeepSound_POS(short frequency, short durationInMS, boolean needInitBuzzer, boolean isPlayBuzzer, boolean autoPlayLongBeep, boolean needVibrate) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        // Only the low 8 bits of frequency and duration are sent, so 1000 ms goes out as 232. Each
        // flag becomes 1 or 0.
        byte[] p = new byte[6];
        p[0] = (byte) (frequency & 0xFF);
        p[1] = (byte) (durationInMS & 0xFF);
        p[2] = (byte) (needInitBuzzer ? 1 : 0);
        p[3] = (byte) (isPlayBuzzer ? 1 : 0);
        p[4] = (byte) (autoPlayLongBeep ? 1 : 0);
        p[5] = (byte) (needVibrate ? 1 : 0);

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17953),p)).getResultCode();
    }

    /**
     * @A get beep setting command will be sent.
     */
    public KPOSResult GetBeepSound_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        // A nonzero execution state is returned as the result code, and no command is sent.
        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
           KPOSCommandResult kcr = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17954)));

           byte[] rawResult = kcr.getRawResult();
           if(rawResult != null)
           {
               // Every response carries its result code at offset 10, and the payload starts at
               // 12. A null response or one shorter than 12 bytes is reported as code 1.
               if(rawResult.length >= 12)
               {
                   kposResult.setResultCode(rawResult, 10);
                   if (kposResult.GetResultCode() == 0)
                   {
                       // If the reader reports success but sends fewer than 18 bytes, the six beep
                       // fields stay unset while the result code remains 0.
                       if (rawResult.length >= 18)
                       {
                           kposResult.setKeytoneVolume((short)rawResult[12]);
                           kposResult.setBeepVolume((short)rawResult[13]);
                           kposResult.setBeepSoundFlag((short)rawResult[14]);
                           kposResult.setBeepOnPowerOnEvent((short)rawResult[15]);
                           kposResult.setBeepOnBarcodeScanEvent((short)rawResult[16]);
                           kposResult.setBeepOnConnectionEvent((short)rawResult[17]);
                       }
                   }
               }
               else
                   kposResult.setResultCode(1);
           }
           else
           {
               kposResult.setResultCode(1);
           }
        }

        return kposResult;
    }

    /**
     * @A on-screen keypad display command will be sent.
     *
     * @param keypadOnScreen Specifies whether to enable the on-screen keypad setting menu items. Set {@code true} to enable the on-screen keypad setting menu items. Otherwise, {@code false}.
     */
    public int SetKeypadMenuEntry_POS(boolean keypadOnScreen)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        byte[] param = new byte[1];
        // The setting travels as a single byte, 0x01 to enable and 0x00 to disable.
        param[0] = (byte)(keypadOnScreen ? 0x01 : 0x00);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17960), param);
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A set datetime command will be sent. System calendar will be referred.
     */
    public int SyncDateTime_POS()
    {
        // The current system time in the default time zone is what gets sent.
        return setDateTime_POS(Calendar.getInstance());
    }

    /**
     * @A set datetime command will be sent.
     */
    private int setDateTime_POS(Calendar datetime)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        byte[] param = new byte[6];
        int year = 0;
        int month = 0;
        int day = 0;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        // All six fields come from the same Calendar instance, so they describe a single moment.
        year = datetime.get(Calendar.YEAR);
        month = datetime.get(Calendar.MONTH);
        day = datetime.get(Calendar.DATE);
        hours = datetime.get(Calendar.HOUR_OF_DAY);
        minutes = datetime.get(Calendar.MINUTE);
        seconds = datetime.get(Calendar.SECOND);

        // The year travels as a single byte offset from 2000, so only years 2000 to 2099 fit.
        // Years outside that range return 514 without sending anything.
        if (year < 2000 || year > 2099)
            return 514;

        param[0] = (byte)((year-2000) & 0xff);
        // Calendar.MONTH is zero-based, so 1 is added to send months as 1 to 12.
        param[1] = (byte)((month+1) & 0xff);
        param[2] = (byte)(day & 0xff);
        param[3] = (byte)(hours & 0xff);
        param[4] = (byte)(minutes & 0xff);
        param[5] = (byte)(seconds & 0xff);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17965), param);
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A get datetime command will be sent.
     */
    public KPOSResult GetDateTime_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17966));

            KPOSCommandResult kcr = execCommand(command);
            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        // As in the other getters, a short success response leaves the date and
                        // time unset with result code 0.
                        if (rawResult.length >= 18)
                            kposResult.setDateTime(rawResult[12], rawResult[13], rawResult[14], rawResult[15], rawResult[16], rawResult[17]);
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A battery check command will be periodically sent.
     *
     * @param seconds The interval (seconds) between the battery level checks, 1 to 3600.
     * @param option  The feedback level to be provided with each interval.
     */
    public int EnableBatteryAlarm_POS(short seconds, short option)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        // Only intervals from 1 to 3600 seconds are sent. Zero or negative values, and values
        // above 3600, return 514.
        if ((seconds <= 0) || (seconds > 3600))
            return 514;

        byte[] param = new byte[3];
        // The interval is sent big-endian in 2 bytes; for example, 3600 becomes 0x0E 0x10.
        param[0] = (byte)((seconds >> 8) & 0xff);
        param[1] = (byte)(seconds & 0xff);
        // Only the low byte of option is sent.
        param[2] = (byte)(option & 0xff);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17927), param);

        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A disable battery check.<br>
     */
    public int DisableBatteryAlarm_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17928));

        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A read data command will be sent.
     */
    public int ReadData_POS(short typeDebit, short typeSwipe, short typeEmv, short cashback, boolean messageFlag)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        // The 7-byte layout is typeDebit (2 bytes, big-endian), typeSwipe (1 byte), typeEmv (2
        // bytes, big-endian), cashback (1 byte) and the message flag. Only the low byte of
        // typeSwipe and of cashback is kept.
        byte[] param = new byte[7];
        param[0] = (byte)((typeDebit >> 8) & 0xff);
        param[1] = (byte)(typeDebit & 0xff);
        param[2] = (byte)(typeSwipe & 0xff);
        param[3] = (byte)((typeEmv >> 8) & 0xff);
        param[4] = (byte)(typeEmv & 0xff);
        param[5] = (byte)(cashback & 0xff);
        param[6] = (byte)(messageFlag ? 0x01 : 0x00);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16645), param);
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A command to cancel reading data will be sent.
     */
    public int CancelReadData_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16646));
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A find my KDC command will be sent.
     */
    public int FindMyKDC_POS(short timeout)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        byte[] param = new byte[1];
        // Only the low byte of timeout is sent, so values above 255 wrap; for example, 300 becomes
        // 44.
        param[0] = (byte)(timeout & 0xff);
        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16650), param);
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A display message command will be sent.
     */
    public int SetDisplayMessage_POS(String message1, String message2, String message3, String message4, short timeout)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        // After the 2-byte big-endian timeout, the buffer leaves 56 bytes for the four message
        // lines.
        byte[] param = new byte[58];
        int index = 0;

        param[index++] = (byte)((timeout >> 8) & 0xff);
        param[index++] = (byte)(timeout & 0xff);
        // each call writes one message line and returns the next write position
        index = setMessageParam(message1, 0, param, index, null);
        index = setMessageParam(message2, 0, param, index, null);
        index = setMessageParam(message3, 0, param, index, null);
        // The position after the last line is not needed, so its return value is dropped.
        setMessageParam(message4, 0, param, index, null);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16652), param);
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A clear display command will be sent.
     */
    public int ClearDisplay_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16642));
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A enable keypad command will be sent.
     *
     * @param option It specifies what data to send via Event, 1 to 4.
     * @param startPos up to 13
     * @param timeout keypad timeout
     */
    public int EnableKeypad_POS(short option, short startPos, boolean echo, boolean enableCL, short timeout)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        // option must be 1 to 4 and startPos at most 13. Otherwise 514 is returned and nothing is
        // sent.
        if (option < 1 || option > 4)
            return 514;
        if (startPos > 13)
            return 514;

        byte[] param = new byte[6];
        param[0] = (byte)(option & 0xff);
        param[1] = (byte)(startPos & 0xff);
        // The echo and contactless flags are each sent as one byte, 0x01 or 0x00.
        param[2] = (byte)(echo ? 0x01 : 0x00);
        param[3] = (byte)(enableCL ? 0x01 : 0x00);
        // The keypad timeout is sent as 2 bytes, high byte first.
        param[4] = (byte)((timeout >> 8) & 0xff);
        param[5] = (byte)(timeout & 0xff);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16653), param);
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A enable keypad event only command will be sent.
     */
    public int EnableKeypadEventOnly_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;


        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16654));
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A disable keypad command will be sent.
     */
    public int DisableKeypad_POS(boolean echoOn)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        byte[] param = new byte[1];
        // The echo setting is sent as a single byte, 0x01 or 0x00.
        param[0] = (byte)(echoOn ? 0x01 : 0x00);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16655), param);
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A EMV CL command will be sent.
     */
    public int ReadEmvCLCard_POS(short mode, short transactionNumber, short otherAmount, int amountNumber, int ratePercentageNumber, short countryDegreeNumber, short degreeNumber)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        // The 16-byte layout is degreeNumber (2 bytes, big-endian), mode, transactionNumber,
        // otherAmount (low byte each), amountNumber at 5 to 8, ratePercentageNumber at 9 to 12 and
        // countryDegreeNumber at 13.
        byte[] param = new byte[16];
        param[0] = (byte)((degreeNumber >> 8) & 0xff);
        param[1] = (byte)(degreeNumber & 0xff);
        param[2] = (byte)(mode & 0xff);
        param[3] = (byte)(transactionNumber & 0xff);
        param[4] = (byte)(otherAmount & 0xff);
        System.arraycopy(KDCConverter.To4ByteArray(amountNumber), 0, param, 5, 4);
        System.arraycopy(KDCConverter.To4ByteArray(ratePercentageNumber), 0, param, 9, 4);
        param[13] = (byte)(countryDegreeNumber & 0xff);
        // Bytes 14 and 15 are always sent as zero.
        param[14] = (byte)0;
        param[15] = (byte)0;

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20491), param);
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A command to stop waiting EMV CL Event will be sent.
     */
    public int StopEmvCLTransaction_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20493));
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A (POS Command) Begin RKL Mode
     *
     * @param typeEncKey {@code 1} or {@code 2}
     */
    public int BeginRKLMode_POS(short typeEncKey)
    {
        // The key type is validated before the execution state, so an invalid type returns 514
        // whatever the reader state.
        if ((typeEncKey != 1) && (typeEncKey != 2))
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        byte[] param = new byte[1];
        param[0] = (byte)(typeEncKey & 0xff);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18177), param);
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A (POS Command) End RKL Mode
     */
    public int EndRKLMode_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18178));
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A (POS Command) Get serial number and Signature
     */
    public KPOSResult GetRKLSerialNumberAndSignature_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18179));
            KPOSCommandResult kcr = execCommand(command);

            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        // A successful response must hold a 6-byte serial number at offset 12 and
                        // a 512-byte signature at offset 18, which is 530 bytes in all. Anything
                        // shorter is reported as code 1.
                        if (rawResult.length < 18 + 512)
                            kposResult.setResultCode(1);
                        else
                        {
                            byte[] temp = new byte[6];
                            System.arraycopy(rawResult, 12, temp, 0, 6);
                            kposResult.setRKLSerialNumber(temp, 6);

                            byte[] temp2 = new byte[512];
                            System.arraycopy(rawResult, 18, temp2, 0, 512);
                            kposResult.setRKLSerialNumberSignature(temp2);
                        }
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A (POS Command) Get KDC Public RSA Key and Signature
     */
    public KPOSResult GetKDCPublicKeyAndSignature_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18180));
            KPOSCommandResult kcr = execCommand(command);

            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        int skip = 12;
                        // The response is a 2-byte key length at offset 12, then the key, then a
                        // 512-byte signature, so at least 526 bytes must be present even for an
                        // empty key.
                        if (rawResult.length < skip + 2 + 512)
                            kposResult.setResultCode(1);
                        else
                        {
                            byte[] size = {rawResult[skip], rawResult[skip+1]};
                            int keyLength = KDCConverter.ToInt(size);
                            // The key plus the signature must fit in what follows the length
                            // field; for example, a key length of 270 needs at least 796 bytes in
                            // all.
                            if (keyLength > rawResult.length - (skip + 2 + 512))
                                kposResult.setResultCode(1);
                            else
                            {
                                // A zero key length leaves the public key unset but still reads
                                // the signature, which then starts at offset 14.
                                if(keyLength > 0)
                                {
                                    byte[] temp = new byte[keyLength];
                                    System.arraycopy(rawResult, skip+2, temp, 0, keyLength);
                                    kposResult.setKDCPublicKey(temp, keyLength);
                                    // Advancing skip by the key length moves the signature to
                                    // start right after the key. With a key length of 270, the
                                    // signature occupies offsets 284 to 795.
                                    skip = skip + keyLength;
                                }

                                byte[] temp2 = new byte[512];
                                System.arraycopy(rawResult, skip+2, temp2, 0, 512);
                                kposResult.setKDCPublicKeySignature(temp2);
                            }
                        }
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A (POS Command) Load HSM Public Key and Signature
     */
    public int LoadHSMPublicKeyAndSignature_POS(byte[] hsmKey, byte[] signature)
    {
        // Null arguments return 514 without contacting the reader.
        if((hsmKey == null) || (signature == null))
            return 514;
        else
        {
            // Only a signature of exactly 256 bytes is accepted. Any other size is rejected before
            // the reader state is checked.
            if(signature.length != 256)
                return 514;
        }

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // The key is sent without its leading SEQUENCE_HEADER bytes, and the remainder is
            // passed through HexArray2ASCIIHexArray, as is the signature.
            byte[] temp = KDCConverter.HexArray2ASCIIHexArray(hsmKey, KPOSConstantsPrivate.KPOS.SEQUENCE_HEADER.length, hsmKey.length-KPOSConstantsPrivate.KPOS.SEQUENCE_HEADER.length);
            byte[] temp2 = KDCConverter.HexArray2ASCIIHexArray(signature, 0, signature.length);
            byte[] param = new byte[temp.length + 2 + temp2.length];
            // This length prefix counts the raw hsmKey bytes including the header, not the
            // converted bytes that follow it.
            param[0] = (byte)((hsmKey.length >> 8) & 0xff);
            param[1] = (byte)(hsmKey.length & 0xff);
            System.arraycopy(temp, 0, param, 2, temp.length);
            System.arraycopy(temp2, 0, param, 2+temp.length, temp2.length);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18181), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Get Random Number
     */
    public KPOSResult GetKDCRandomNumber_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18182));
            KPOSCommandResult kcr = execCommand(command);

            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        // The random number is the 6 bytes that follow the result code.
                        byte[] temp = new byte[6];
                        System.arraycopy(rawResult, 12, temp, 0, 6);
                        kposResult.setRandomNumber(temp, 6);
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A (POS Command) Load DUKPT Key with RSA key
     */
    public int LoadDUKPTKeyWithRSAkey_POS(byte[] keyStruct, byte[] rsaKey)
    {
        // Either array being null returns 514 before the reader state is checked.
        if((keyStruct == null) || (rsaKey == null))
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // The parameter layout is a 2-byte big-endian keyStruct length, then keyStruct, then
            // rsaKey. The rsaKey length is not sent, so rsaKey runs to the end. For example, a
            // 20-byte keyStruct and a 256-byte rsaKey give 278 bytes with the prefix 0x00 0x14.
            byte[] param = new byte[keyStruct.length + rsaKey.length + 2];
            param[0] = (byte)((keyStruct.length >> 8) & 0xff);
            param[1] = (byte)(keyStruct.length & 0xff);
            System.arraycopy(keyStruct, 0, param, 2, keyStruct.length);
            System.arraycopy(rsaKey, 0, param, 2+keyStruct.length, rsaKey.length);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18183), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Load Fixed Key with RSA key
     */
    public int LoadFixedKeyWithRSAkey_POS(byte[] rsaKey)
    {
        if(rsaKey == null)
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // The parameter is a 2-byte big-endian length followed by the key; a 256-byte key gets
            // the prefix 0x01 0x00.
            byte[] param = new byte[rsaKey.length + 2];
            param[0] = (byte)((rsaKey.length >> 8) & 0xff);
            param[1] = (byte)(rsaKey.length & 0xff);
            System.arraycopy(rsaKey, 0, param, 2, rsaKey.length);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18184), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Get KTC hardware model number
     */
    public KPOSResult GetKTCHardwareModelNumber_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17963));
            KPOSCommandResult kcr = execCommand(command);

            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        // The model number is read by KPOSResult starting at offset 12.
                        kposResult.setKTCHWModelNumber(rawResult, 12);
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A (POS Command) Set Encrypt Seed PAN
     */
    public int SetSSGEncryptSeedPAN_POS(byte[] param)
    {
        // Exactly 16 bytes are required. Null or any other length returns 514 before the reader
        // state is checked.
        if((param == null) || (param.length != 16))
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // A copy of the caller's array is what goes into the command.
            byte[] command_param = new byte[param.length];
            System.arraycopy(param, 0, command_param, 0, param.length);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17964), command_param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A Read IC Cash Command
     */
    public int ReadICCash_POS(short forcedRead, boolean checkPIN)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            byte[] param = new byte[3];
            // forcedRead is sent as 2 bytes, high byte first.
            param[0] = (byte)((forcedRead >> 8) & 0xff);
            param[1] = (byte)(forcedRead & 0xff);
            // The flag is inverted: 0x00 is sent when a PIN check is requested, and 0x01 when it
            // is not.
            param[2] = (byte)(checkPIN ? 0x00 : 0x01);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20497), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A Select IC Cash Account Command.
     */
    public int SelectICCashAccount_POS(short account)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            byte[] param = new byte[1];
            param[0] = (byte)(account & 0xff);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20498), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Load KICC PIN Encryption Key
     *
     * @param key key bytes
     * @param keyLength number of bytes of {@code key} to be sent
     */
    public int LoadKICCPINEncryptionKey_POS(byte[] key, short keyLength)
    {
        if(key == null)
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // keyLength sets how many bytes of key are sent and must not exceed key.length, or
            // System.arraycopy throws. Only its low byte is sent as the length prefix.
            byte[] param = new byte[keyLength + 1];
            param[0] = (byte)(keyLength & 0xff);
            System.arraycopy(key, 0, param, 1, keyLength);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16897), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Get KICC Session Key for IPEK Public Key
     */
    public KPOSResult GetKICCSessionKeyForIPEKPublicKey_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16898));
            KPOSCommandResult kcr = execCommand(command);

            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        // The response is a 2-byte key length at offset 12 followed by that many
                        // key bytes. A zero length yields no key bytes while the result stays 0.
                        if (rawResult.length < 14)
                            kposResult.setResultCode(1);
                        else
                        {
                            byte[] size = {rawResult[12], rawResult[13]};
                            int skip = 12;
                            int keyLength = KDCConverter.ToInt(size);
                            // A declared key length larger than the bytes actually received is
                            // reported as code 1 rather than copied.
                            if (keyLength > rawResult.length - (skip + 2))
                                kposResult.setResultCode(1);
                            else if(keyLength > 0)
                            {
                                byte[] temp = new byte[keyLength];
                                System.arraycopy(rawResult, skip+2, temp, 0, keyLength);
                                kposResult.setKICCSessionKeyBytes(temp, keyLength);
                            }
                        }
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A (POS Command) Load KICC IPEK Public Key
     *
     * @param keyLength number of bytes of {@code key} to be sent
     */
    public int LoadKICCIPEKPublicKey_POS(byte[] key, short keyLength)
    {
        if((key == null))
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // keyLength must not exceed key.length, or System.arraycopy throws. The prefix is
            // keyLength in 2 bytes, big-endian.
            byte[] param = new byte[keyLength + 2];
            param[0] = (byte)((keyLength >> 8) & 0xff);
            param[1] = (byte)(keyLength & 0xff);
            System.arraycopy(key, 0, param, 2, keyLength);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16899), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Get KICC Session Key for IPEK
     */
    public KPOSResult GetKICCSessionKeyForIPEK_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16900));
            KPOSCommandResult kcr = execCommand(command);

            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        // The response is laid out the same way as in
                        // GetKICCSessionKeyForIPEKPublicKey_POS: a 2-byte length at offset 12,
                        // then the key.
                        if (rawResult.length < 14)
                            kposResult.setResultCode(1);
                        else
                        {
                            byte[] size = {rawResult[12], rawResult[13]};
                            int skip = 12;
                            int keyLength = KDCConverter.ToInt(size);
                            if (keyLength > rawResult.length - (skip + 2))
                                kposResult.setResultCode(1);
                            else if(keyLength > 0)
                            {
                                byte[] temp = new byte[keyLength];
                                System.arraycopy(rawResult, skip+2, temp, 0, keyLength);
                                kposResult.setKICCSessionKeyBytes(temp, keyLength);
                            }
                        }
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A (POS Command) Load KICC IPEK
     *
     * @param keyLength number of bytes of {@code key} to be sent
     */
    public int LoadKICCIPEK_POS(byte[] key, short keyLength)
    {
        if((key == null))
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // keyLength must not exceed key.length, or System.arraycopy throws. The prefix is
            // keyLength in 2 bytes, big-endian.
            byte[] param = new byte[keyLength + 2];
            param[0] = (byte)((keyLength >> 8) & 0xff);
            param[1] = (byte)(keyLength & 0xff);
            System.arraycopy(key, 0, param, 2, keyLength);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16901), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Check KTC Device Integrity
     */
    public int CheckKTCDeviceIntegrity_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17667));
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Verify KTC POS Terminal
     *
     * @param securityCode string whose first 16 bytes are sent
     */
    public int VerifyKTCPOSTerminal_POS(String securityCode)
    {
        if(securityCode == null)
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            byte[] param = new byte[16];
            Arrays.fill(param, (byte)0x00);
            // getBytes uses the platform default charset. The result is cut to its first 16 bytes,
            // or padded with zero bytes when shorter.
            byte[] temp = securityCode.getBytes();
            if(temp.length > 16)
                System.arraycopy(temp, 0, param, 0, 16);
            else
                System.arraycopy(temp, 0, param, 0, temp.length);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17668), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * Sends command 0x4630 and parses a response with the result code at offset 10, an entry count
     * at offset 12, and that many 8-byte key entries after it.
     */
    public KPOSResult GetKICCKCVs_POS() {
        KPOSResult result = new KPOSResult();

        int preResultCode = checkExecCondition();
        if (preResultCode != 0) {
            result.setResultCode(preResultCode);
            return result;
        }

        byte[] data = KDCConverter.To2ByteArray((short) 0x4630);

        KPOSCommand command = new KPOSCommand(data);
        KPOSCommandResult commandResult = execCommand(command);

        byte[] rawData = commandResult.getRawResult();

        if (rawData != null) {
            if (rawData.length >= 12) {
                // The result code is read from offset 10. A response of fewer than 12 bytes is
                // reported as code 1.
                result.setResultCode(rawData, 10);

                if (result.GetResultCode() == 0) {
                    int idx, offset;

                    idx = 12;
                    if (rawData.length <= idx) {
                        result.setResultCode(1);
                        return result;
                    }
                    // Masking reads the count as unsigned, 0 to 255.
                    short count = (short)(0x00FF & rawData[idx]);

                    // Each key entry is 8 bytes (1 type, 4 id, 3 check value). With a count of 2,
                    // at least 16 bytes must follow the count byte, for a total length of 29 or
                    // more. Shorter responses are reported as code 1 rather than read past the
                    // end.
                    if (count > 0 && rawData.length - (idx + 1) < count * (1 + 4 + 3)) {
                        result.setResultCode(1);
                        return result;
                    }

                    // With a count of 0 the call succeeds and no key check value list is set.
                    if (count > 0) {
                        offset = idx + 1;
                        KPOSKeyCheckValue[] kcvs = new KPOSKeyCheckValue[count];

                        for (idx = 0; idx < count; idx++) {
                            short keyType = (short)(0x00FF & rawData[offset]);
                            offset++;

                            byte[] keyId = new byte[4];
                            System.arraycopy(rawData, offset, keyId, 0, keyId.length);
                            offset += keyId.length;

                            byte[] kcv = new byte[3];
                            System.arraycopy(rawData, offset, kcv, 0, kcv.length);
                            offset += kcv.length;

                            kcvs[idx] = new KPOSKeyCheckValue(keyType, keyId, kcv);
                        }

                        result.setKeyCheckValueList(kcvs);
                    }
                }
            } else {
                result.setResultCode(1);
            }

        } else {
            result.setResultCode(1);
        }
        return result;
    }

    public KPOSResult GetSupportedLocales_POS() {
        KPOSResult result = new KPOSResult();
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
        {
            result.setResultCode(preResultCode);
            return result;
        }

        byte[] data = KDCConverter.To2ByteArray((short) 0x5201);

        KPOSCommand command = new KPOSCommand(data);

        KPOSCommandResult commandResult = execCommand(command);

        byte[] rawData = commandResult.getRawResult();

        if (rawData != null)
        {
            if (rawData.length >= 12)
            {
                result.setResultCode(rawData, 10);

                if (result.GetResultCode() == 0)
                {
                    // The locale byte at offset 12 is optional. Without it the result code stays 0
                    // and no locales are set.
                    if (rawData.length >= 13)
                    {
                        result.setSupportedLocales(rawData[12]);
                    }
                }
            } else
                result.setResultCode(1);
        } else
            result.setResultCode(1);

        return result;
    }

    /**
     * Writes one length byte and a fixed 13-byte field, and returns the offset just past them,
     * always 14 more than the input whatever the message. A null message or an encoding failure
     * leaves a length of 0 and the field as the array's existing zero bytes. The message is cut at
     * 13 bytes, not 13 characters.
     */
    private int setMessageParam(String message, int size, byte[] cmd, int offset, KPOSConstants.KPOSLocale locale)
    {
        byte[] msg = null;
        int len = 0, lenghOffset;

        if (message != null)
        {
            // With no locale, the platform default charset is used.
            if (locale == null)
                msg = message.getBytes();
            else
            {
                try {
                    msg = message.getBytes(locale.getEncoding());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // Each message takes one length byte followed by a fixed 13-byte field
        if (msg != null)
            len = Math.min(13, msg.length);

        lenghOffset = offset;
        offset += 1;

        cmd[lenghOffset] = (byte)len;

        if (msg != null)
            System.arraycopy(msg, 0, cmd, offset, len);
        offset += 13;

        return offset;
    }

    public int SetDisplayMessage_POS(String message1, String message2, String message3, String message4, KPOSConstants.KPOSLocale locale, short timeout) {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        if (locale == null)
            locale = KPOSConstants.KPOSLocale.ENGLISH;

        // Three header bytes (timeout high, timeout low, locale id) plus four 14-byte message
        // slots: 3 + 56 = 59 bytes.
        byte[] data = new byte[3 + (1 + 13) * 4];

        // The timeout is sent big-endian, high byte first.
        data[0] = (byte)((timeout >> 8) & 0x000000FF);
        data[1] = (byte)(timeout & 0x000000FF);

        // The locale id goes out with the messages, which are also encoded with that locale's
        // encoding. ENGLISH is used when none is given.
        data[2] = locale.getId();

        int offset = 3;
        offset = setMessageParam(message1, 0, data, offset, locale);
        offset = setMessageParam(message2, 0, data, offset, locale);
        offset = setMessageParam(message3, 0, data, offset, locale);
        // The offset after the last message is not needed because the array ends there.
        setMessageParam(message4, 0, data, offset, locale);

        byte[] cmd = KDCConverter.To2ByteArray((short) 0x5202);

        KPOSCommand kposCommand = new KPOSCommand(cmd, data);
        KPOSCommandResult result = execCommand(kposCommand);

        return result.getResultCode();
    }

    /**
     * Sends 16 bytes: timeout (2), locale id, four 2-byte big-endian message values, then read
     * mode, range flag, input mask, alignment and field length.
     */
    public int SetDisplayMessageAndReadKeypad_POS(short message1Cipher, short message2Cipher, short message3Cipher, short message4Cipher, KPOSConstants.KPOSLocale locale, short keypadReadMode, boolean showRangeIfFail, short inputMask, KPOSConstants.KPOSAlign alignment, short fieldLength, short timeout) {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        if (locale == null)
            locale = KPOSConstants.KPOSLocale.ENGLISH;

        // Parameter checks run after checkExecCondition, so a busy or inactive reader reports 3 or
        // 5 before any 514 for bad arguments.
        if ( (keypadReadMode != 0) && (keypadReadMode != 1) )
            return 514;

        if ( (inputMask < 1) || (inputMask > 4) )
            return 514;

        if ( (fieldLength < 1) || (fieldLength > 13) )
            return 514;


        byte[] data = new byte[16];

        data[0] = (byte)((timeout >> 8) & 0x000000FF);
        data[1] = (byte)(timeout & 0x000000FF);

        data[2] = locale.getId();

        data[3] = (byte)((message1Cipher >> 8) & 0x000000FF);
        data[4] = (byte)(message1Cipher & 0x000000FF);

        data[5] = (byte)((message2Cipher >> 8) & 0x000000FF);
        data[6] = (byte)(message2Cipher & 0x000000FF);

        data[7] = (byte)((message3Cipher >> 8) & 0x000000FF);
        data[8] = (byte)(message3Cipher & 0x000000FF);

        data[9] = (byte)((message4Cipher >> 8) & 0x000000FF);
        data[10] = (byte)(message4Cipher & 0x000000FF);

        data[11] = (byte)(keypadReadMode & 0x000000FF);
        data[12] = (byte)(showRangeIfFail ? 1 : 0);

        data[13] = (byte)(inputMask & 0x000000FF);

        data[14] = alignment.value();

        data[15] = (byte)(fieldLength & 0x000000FF);


        byte[] cmd = KDCConverter.To2ByteArray((short) 0x5203);

        KPOSCommand kposCommand = new KPOSCommand(cmd, data);
        KPOSCommandResult result = execCommand(kposCommand);

        return result.getResultCode();
    }

    public int SetDisplayMessageAndReadKeypad_POS(String message1, String message2, String message3, String message4, KPOSConstants.KPOSLocale locale, short keypadReadMode, boolean showRangeIfFail, short inputMask, KPOSConstants.KPOSAlign alignment, short fieldLength, short timeout) {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        if (locale == null)
            locale = KPOSConstants.KPOSLocale.ENGLISH;

        if ( (keypadReadMode != 0) && (keypadReadMode != 1) )
            return 514;

        if ( (inputMask < 1) || (inputMask > 4) )
            return 514;

        if ( (fieldLength < 1) || (fieldLength > 13) )
            return 514;


        // The 59 bytes as in SetDisplayMessage_POS, plus five trailing bytes for read mode, range
        // flag, input mask, alignment and field length. That is 64 in all, so the last write lands
        // on index 63.
        byte[] data = new byte[3 + (1 + 13) * 4 + 5];

        data[0] = (byte)((timeout >> 8) & 0x000000FF);
        data[1] = (byte)(timeout & 0x000000FF);

        data[2] = locale.getId();

        int offset = 3;
        offset = setMessageParam(message1, 0, data, offset, locale);
        offset = setMessageParam(message2, 0, data, offset, locale);
        offset = setMessageParam(message3, 0, data, offset, locale);
        offset = setMessageParam(message4, 0, data, offset, locale);

        data[offset] = (byte)(keypadReadMode & 0x000000FF);
        offset++;
        data[offset] = (byte)(showRangeIfFail ? 1 : 0);
        offset++;

        data[offset] = (byte)(inputMask & 0x000000FF);
        offset++;

        data[offset] = alignment.value();
        offset++;

        data[offset] = (byte)(fieldLength & 0x000000FF);


        byte[] cmd = KDCConverter.To2ByteArray((short) 0x5204);

        KPOSCommand kposCommand = new KPOSCommand(cmd, data);
        KPOSCommandResult result = execCommand(kposCommand);

        return result.getResultCode();
    }

    public int SetDisplayMessageAndSelectItem_POS(String message1, String message2, String message3, KPOSConstants.KPOSLocale locale, short inputMask, String[] items, short timeout)
    {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        if (locale == null)
            locale = KPOSConstants.KPOSLocale.ENGLISH;

        if (items == null || items.length == 0)
            return 514;

        if ((inputMask < 1) || (inputMask > 4) )
            return 514;

        // At most 8 items are sent
        List<String> itemList;
        // Items past the eighth are dropped without notice, and the count byte sent is the trimmed
        // size.
        if (items.length > 8) {
            itemList = Arrays.asList(items).subList(0, 8);
        } else {
            itemList = Arrays.asList(items);
        }

        // 47 = 3 header bytes + three 14-byte message slots + input mask + item count. Each item
        // adds a 13-byte slot, so 8 items give 151 bytes.
        byte[] data = new byte[47 + 13 * itemList.size()];

        data[0] = (byte) ((timeout >> 8) & 0x000000FF);
        data[1] = (byte) (timeout & 0x000000FF);
        data[2] = locale.getId();

        int offset = 3;
        offset = setMessageParam(message1, 0, data, offset, locale);
        offset = setMessageParam(message2, 0, data, offset, locale);
        offset = setMessageParam(message3, 0, data, offset, locale);

        data[offset] = (byte) (inputMask & 0x000000FF);
        offset++;

        data[offset] = (byte) (itemList.size() & 0x000000FF);
        offset++;

        // Items have no length byte. Each fills a 13-byte slot padded with zeros. An encoding
        // failure leaves the slot zeroed but still advances the offset, so later items stay
        // aligned.
        for (String item : itemList) {
            try {
                byte[] itemArray = item.getBytes(locale.getEncoding());
                System.arraycopy(itemArray, 0, data, offset, Math.min(itemArray.length, 13));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            offset = offset + 13;
        }

        byte[] cmd = KDCConverter.To2ByteArray((short) 0x5205);
        KPOSCommand kposCommand = new KPOSCommand(cmd, data);
        KPOSCommandResult result = execCommand(kposCommand);

        return result.getResultCode();
    }

    public int ClearDisplayAndCancelKeypad_POS() {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        byte[] cmd = KDCConverter.To2ByteArray((short) 0x5206);

        KPOSCommand kposCommand = new KPOSCommand(cmd);
        KPOSCommandResult result = execCommand(kposCommand);

        return result.getResultCode();
    }

    public int StartDownload_POS() {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        byte[] data = KDCConverter.To2ByteArray((short) 0x4401);

        KPOSCommand command = new KPOSCommand(data);
        KPOSCommandResult result = execCommand(command);

        return result.getResultCode();
    }

    public int SendDownloadData_POS(short size, byte[] data) {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        byte[] cmd = new byte[2 + data.length];

        // The size is sent as a big-endian 2-byte prefix and is taken as given, not derived from
        // data.length.
        cmd[0] = (byte)((size >> 8) & 0x000000FF);
        cmd[1] = (byte)(size & 0x000000FF);

        System.arraycopy(data, 0, cmd, 2, data.length);

        byte[] cmdCode = KDCConverter.To2ByteArray((short) 0x4402);

        KPOSCommand kposCommand = new KPOSCommand(cmdCode, cmd);
        // Download data goes through execDownloadCommand, not execCommand.
        KPOSCommandResult result = execDownloadCommand(kposCommand);

        return result.getResultCode();
    }

    public boolean IsKDCReaderActivated() {
        return settingManager.exist(KDCReaderSettingManager.Setting.ACTIVATED);
    }

    public boolean IsReInitProcessEnabled() {
        return settingManager.exist(KDCReaderSettingManager.Setting.REINITIALIZATION_PROCESS);
    }

    /**
     * There is no checkExecCondition here, so the notification is sent even when the reader is
     * busy or not activated.
     */
    public boolean SendDisconnectNotification() {
        KDCCommand command = new KDCCommand("bTX");
        command.setWaitTime(2000);
        KDCCommandResult commandResult = execCommand(command);
        return commandResult.getStatus();
    }

    /**
     * Busy is checked first, so a busy reader returns 3 even when it is also not activated.
     */
    private int checkExecCondition() {
        if (connectionAgent.isBusy()) {
            return 3;
        }
        if (!settingManager.exist(KDCReaderSettingManager.Setting.ACTIVATED)) {
            return 5;
        }
        return 0;
    }

    public static String GetKDCReaderVersion() {
        return "3.05.22";
    }

    public void EnableReInitProcess(boolean enable) {
        // Intentionally does nothing
    }

    public String GetSDKRevisionHistory() {
        return "Please refer to Android.SDK.ReleaseNote.pdf instead.";
    }

    /**
     * Holds the reader only weakly, so a running download does not keep a released reader alive.
     * It asks for each stored record in turn and waits for that record's data event before
     * requesting the next.
     */
    private static class GetStoredDataSingleThread extends Thread {
        private static final String NAME = "KDCGetStoredDataThread";

        private static final int START_DELAY_TIME = 100;

        private volatile boolean isCancelled;
        private WeakReference<KDCReader> wrReader;
        private KDCProgressListener progressListener;

        GetStoredDataSingleThread(KDCReader reader, KDCProgressListener listener) {
            super(NAME);
            this.wrReader = new WeakReference<>(reader);
            this.progressListener = listener;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                Log.e("KDCReader", "KDCReader is released already.");
                progressListener.onFailed(0);
                return;
            }

            if (progressListener != null) {
                progressListener.onStarted();
            }
            try {
                Thread.sleep(START_DELAY_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
                cancel();
                progressListener.onFailed(0);
                return;
            }

            int numberOfStoredData = reader.GetNumberOfStoredBarcode();
            // Response wait limit in 10 ms steps
            int timeout = reader.IsPOSSupported() ? 1000 : 300;
            int index;

            // Both a thread interrupt and cancel() stop the loop before the next record.
            for (index = 0; !isInterrupted() && !isCancelled && index < numberOfStoredData; index++) {
                if (!reader.IsConnected()) {
                    break;
                }

                LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, "KDCReader", "index: 0x" + Integer.toHexString(index));
                // The flag is cleared before each request so that a flag left set by the previous
                // record is not taken as this record's reply. The data threads set it only after
                // their listener returns.
                reader.setEventFired(false);

                KDCCommand command = new KDCCommand("p", index);
                command.setTerminator("#");

                reader.execCommandNoWait(command, false);

                // The loop sleeps 10 ms per step, so the limit is about 10 s for POS-capable
                // readers and about 3 s otherwise.
                int count = 0;
                while (!reader.isEventFired() && !isCancelled) {
                    count++;
                    try {
                        // Passing the limit only sets the cancel flag. The loop ends at its next
                        // check, after one more sleep.
                        if (count > timeout) {
                            cancel();
                        }
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        cancel();
                    }
                }

                // Leaving here keeps index at the record that failed, which is the value onFailed
                // receives below.
                if (!reader.isEventFired() || isCancelled) {
                    break;
                }

                if (progressListener != null) {
                    progressListener.onProgress(numberOfStoredData, index);
                }
            }

            if (progressListener != null) {
                // Only a run through every record reaches this branch. With zero stored records it
                // completes at once, while a disconnect, interrupt or cancel at record i reports
                // i.
                if (index >= numberOfStoredData) {
                    progressListener.onCompleted();
                } else {
                    progressListener.onFailed(index);
                }
            }
        }

        void cancel() {
            this.isCancelled = true;
        }
    }

    private static class UsbActionThread extends Thread {
        private static final String NAME = "UsbActionThread";
        private static final int WAIT_TIME = 1000;

        private WeakReference<KDCReader> wrReader;
        private boolean isAttached;

        UsbActionThread(KDCReader reader, boolean attached) {
            super(NAME);

            this.wrReader = new WeakReference<>(reader);
            this.isAttached = attached;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            // The device is captured before any wait, so after a detach its name is the one in use
            // before the wait.
            KDCDevice currentDevice = reader.getCurrentDevice();

            // On attach, the attached USB devices are tried in order until one connects. The first
            // device without permission reports error 0xF400 and ends the search, so later devices
            // are not tried.
            if (isAttached) {
                ArrayList<KDCDevice<?>> devices = reader.GetAvailableDeviceListEx("AttachedUsbDevice");
                for (KDCDevice device : devices) {
                    boolean hasPermission = reader.hasUsbPermission(device);
                    if (!hasPermission) {
                        if (reader.kdcErrorListener != null) {
                            reader.kdcErrorListener.ErrorReceived(device, 0xF400);
                        }
                        break;
                    }
                    if (isInterrupted() || reader.connectSync(device)) {
                        break;
                    }
                }
            } else {
                // On detach, wait 1 s, then reconnect to the bonded Bluetooth device whose KDC
                // name matches the previous device.
                try {
                    Thread.sleep(WAIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if (currentDevice == null || currentDevice.GetKdcName() == null) {
                    return;
                }

                ArrayList<KDCDevice<?>> devices = reader.GetAvailableDeviceListEx("BondedBluetooth");
                for (KDCDevice paired : devices) {
                    if (currentDevice.GetKdcName().equals(paired.GetKdcName())) {
                        reader.connectSync(paired);
                        break;
                    }
                }
            }
        }
    }

    private static class ConfigThread extends Thread {

        private static final String NAME = "ConfigThread";

        private WeakReference<KDCReader> wrReader;
        private KDCConnection storedConnection;
        private KDCDevice storedDevice;

        ConfigThread(KDCReader reader, KDCConnection connection, KDCDevice device) {
            setName(NAME);
            this.wrReader = new WeakReference<>(reader);
            this.storedConnection = connection;
            this.storedDevice = device;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null || storedConnection == null || storedDevice == null
                    || Thread.currentThread().isInterrupted()) {
                Log.i("KDCReader", "Reader: " + reader + " Connection: " + storedConnection + " Device:" + storedDevice);
                return;
            }

            BluetoothDevice btDevice = null;
            // Only Bluetooth devices yield a BluetoothDevice. For other types, null is passed with
            // each state.
            if (storedDevice.GetType().equals("BLUETOOTH")) {
                try {
                    btDevice = (BluetoothDevice) storedDevice.GetDevice();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }

            // State 7 is fired before configuration starts. Success later fires 3 and failure
            // fires 8.
            reader.fireKDCConnectionListener(storedDevice, btDevice, 7);
            boolean isConfigured = reader.configureKDCReader(storedConnection);

            // The interrupt flag is read after configuration, so an interrupt during it drops the
            // events only when the connection has also closed. A still-open connection is handled
            // as usual.
            boolean isInterrupted = isInterrupted();
            boolean notify = false;
            if (isInterrupted && !storedConnection.isConnected()) {
                Log.i("KDCReader","connection closed. stored: "+storedConnection+"("+storedConnection.isConnected()+") current:"+reader.getConnection()+"("+reader.IsConnected()+")");
            } else {
                if (isConfigured) {
                    KDCDeviceInfo deviceInfo = reader.kdcDeviceInfo;
                    Log.i("KDCReader", "ConfigureKDCReader success...");
                    if (deviceInfo != null) {
                        if (storedDevice.GetType().equals("USB")) {
                            String serialNumber = deviceInfo.GetSerialNumber();
                            String modelName = deviceInfo.GetModelName();
                            if (serialNumber != null && modelName != null) {
                                // USB devices are named "<model>[<last 6 digits of serial>]"
                                final Pattern regPattern = Pattern.compile("KDC[0-9]+");
                                Matcher matcher = regPattern.matcher(modelName);

                                final String modelNameSimple;
                                // The first "KDC" plus digits match is used. Without one, the full
                                // model name is kept.
                                if (matcher.find()) {
                                    modelNameSimple = matcher.group();
                                } else {
                                    modelNameSimple = modelName;
                                }
                                try {
                                    // Example: model "KDC200i" and serial "ABC123456789" give
                                    // "KDC200[456789]". A serial shorter than 6 characters throws
                                    // here and the name is left unchanged.
                                    String serialNumberSuffix = serialNumber.substring(serialNumber.length() - 6);
                                    storedDevice.setKdcName(modelNameSimple + "[" +
                                            serialNumberSuffix + "]");
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // sendSignal runs before state 3 is reported to listeners.
                    reader.sendSignal(reader.connLock, reader.connCond);
                    notify = true;
                } else {
                    Log.w("KDCReader", "ConfigureKDCReader failed...");
                    reader.fireKDCConnectionListener(storedDevice, btDevice, 8);
                    // After a failed configuration the connection is closed and the agent listener
                    // is detached.
                    reader.disconnect(false, false);
                    reader.connectionAgent.setAgentListener(null);
                }
            }

            if (notify) {
                reader.fireKDCConnectionListener(storedDevice, btDevice, 3);
            }
        }
    }
}
