/*
 * Stand-in for KDCBluetoothConnection of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * A classic Bluetooth link (RFCOMM, serial port profile) to a KDC. connect() opens the socket on
 * a thread of its own; start() waits for the reader to connect to us. States reported: 0 none,
 * 1 listening, 2 connecting, 3 connected, 4 lost, 5 failed.
 */
@SuppressLint("MissingPermission")
class KDCBluetoothConnection implements KDCConnection {
    private static final String TAG = "KDCBtConn";

    /** The serial port profile. */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String SERVICE_NAME = "KDCReader";
    private static final int READ_BUFFER_SIZE = 1024;

    private final KDCConnectionObserver.ConnectionStateListenerEx stateListener;
    private final KDCConnectionObserver.HandleDataListener dataListener;

    private volatile boolean secureSocket;
    private volatile boolean isConnectionListenerEnabled = true;
    private volatile boolean isDataListenerEnabled = true;
    private volatile boolean disconnectByUser;
    private volatile int state;
    private KDCDeviceInfo cachedDeviceInfo;
    private volatile KDCDevice connectedDevice;

    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    KDCBluetoothConnection(KDCConnectionObserver.ConnectionStateListenerEx stateListener,
                           KDCConnectionObserver.HandleDataListener dataListener, boolean secure) {
        this.stateListener = stateListener;
        this.dataListener = dataListener;
        this.secureSocket = secure;
    }

    /**
     * True for a device that offers the serial port profile or has a Bluetooth class, which an
     * LE-only device does not have.
     */
    static boolean isClassicDevice(BluetoothDevice device) {
        if (device == null)
            return false;
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC)
            return true;

        ParcelUuid[] uuids = device.getUuids();
        if (uuids != null) {
            for (ParcelUuid uuid : uuids) {
                if (SPP_UUID.equals(uuid.getUuid()))
                    return true;
            }
        }

        BluetoothClass btClass = device.getBluetoothClass();
        return btClass != null && btClass.getMajorDeviceClass() != BluetoothClass.Device.Major.UNCATEGORIZED;
    }

    private synchronized void setState(int newState) {
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_BT, TAG, "setState() " + state + " -> " + newState);
        state = newState;
        final KDCDevice device = connectedDevice;
        if (stateListener != null && isConnectionListenerEnabled) {
            new Thread("BtStateThread") {
                @Override
                public void run() {
                    stateListener.onConnectionChangedEx(device, newState);
                }
            }.start();
        }
    }

    private synchronized void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
    }

    @Override
    public synchronized void start() {
        cancelThreads();
        disconnectByUser = false;
        acceptThread = new AcceptThread();
        acceptThread.start();
        setState(1);
    }

    @Override
    public boolean startScan(KDCConnectionObserver.ScanListener listener, List<String> filters) {
        // Classic readers are found among the bonded devices; there is nothing to scan for.
        return false;
    }

    @Override
    public void stopScan() {
        // Nothing to stop.
    }

    @Override
    public synchronized boolean connect(KDCDevice device) {
        if (device == null || !(device.GetDevice() instanceof BluetoothDevice))
            return false;

        cancelThreads();
        disconnectByUser = false;
        connectedDevice = device;
        connectThread = new ConnectThread((BluetoothDevice) device.GetDevice());
        connectThread.start();
        setState(2);
        return true;
    }

    @Override
    public void stop(boolean byUser) {
        disconnectByUser = byUser;
        boolean wasActive = state != 0;
        cancelThreads();
        // The threads were cancelled, so they report nothing: the state is reported here.
        if (wasActive)
            connectionLost();
        connectedDevice = null;
    }

    @Override
    public void release() {
        isDataListenerEnabled = false;
        cancelThreads();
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
        // A Bluetooth reader sleeps between scans and drops the first bytes it gets.
        return true;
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

    @Override
    public boolean writeCommand(byte[] data, long nTime) throws IOException, InterruptedException {
        ConnectedThread thread;
        synchronized (this) {
            thread = connectedThread;
        }
        if (thread == null || data == null)
            return false;

        if (nTime > 0) {
            for (byte b : data) {
                thread.write(new byte[]{b});
                Thread.sleep(nTime);
            }
        } else {
            thread.write(data);
        }
        return true;
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        if (connectThread != null && connectThread.isAlive() && connectThread != Thread.currentThread())
            connectThread.cancel();
        connectThread = null;
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }

        if (connectedDevice == null || connectedDevice.GetDevice() != device)
            connectedDevice = new KDCDevice<>(KDCDevice.Type.BLUETOOTH, KDCDevice.Subtype.BLUETOOTH_CLASSIC, device);

        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        setState(3);
    }

    private void connectionFailed() {
        setState(5);
    }

    private void connectionLost() {
        setState(disconnectByUser ? 0 : 4);
        disconnectByUser = false;
    }

    /** Waits for the reader to open the link. */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket serverSocket;

        AcceptThread() {
            super("BtAcceptThread");
            BluetoothServerSocket tmp = null;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            try {
                if (adapter != null) {
                    tmp = secureSocket
                            ? adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SPP_UUID)
                            : adapter.listenUsingInsecureRfcommWithServiceRecord(SERVICE_NAME, SPP_UUID);
                }
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "listen failed: " + e.getMessage());
            }
            serverSocket = tmp;
        }

        @Override
        public void run() {
            if (serverSocket == null)
                return;
            try {
                BluetoothSocket socket = serverSocket.accept();
                if (socket != null)
                    connected(socket, socket.getRemoteDevice());
            } catch (IOException e) {
                LogUtils.LOGD(KDCConstants.DebugCategory.KDC_BT, TAG, "accept ended: " + e.getMessage());
            }
        }

        void cancel() {
            try {
                if (serverSocket != null)
                    serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Opens the link to one reader. */
    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private volatile BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            super("BtConnectThread");
            this.device = device;
        }

        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            try {
                if (adapter != null)
                    adapter.cancelDiscovery();
                socket = secureSocket
                        ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                        : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
            } catch (IOException | SecurityException e) {
                Log.w(TAG, "connect failed: " + e.getMessage());
                cancel();
                connectionFailed();
                return;
            }
            connected(socket, device);
        }

        void cancel() {
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Reads what the reader sends and hands it to the data listener. */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream in;
        private final OutputStream out;
        private volatile boolean cancelled;

        ConnectedThread(BluetoothSocket socket) {
            super("BtReadThread");
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "no streams: " + e.getMessage());
            }
            in = tmpIn;
            out = tmpOut;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            while (!cancelled && in != null) {
                try {
                    int count = in.read(buffer);
                    if (count < 0)
                        break;
                    if (count > 0 && isDataListenerEnabled && dataListener != null)
                        dataListener.onHandleReceivedData(buffer, count);
                } catch (IOException e) {
                    break;
                }
            }
            if (!cancelled)
                connectionLost();
        }

        synchronized void write(byte[] data) throws IOException {
            if (out == null)
                throw new IOException("not connected");
            out.write(data);
            out.flush();
        }

        void cancel() {
            cancelled = true;
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
