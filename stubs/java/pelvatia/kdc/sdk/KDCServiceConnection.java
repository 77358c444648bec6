package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * A link to the reader through the VSP service, which holds the real connection. The reader binds
 * to the service and hands its binder over with {@link #setService(String, IBinder)}; the two
 * talk through {@link Messenger}s: requests go to the service's messenger, state changes and data
 * come back to ours.
 */
class KDCServiceConnection implements KDCConnection {
    private static final String TAG = "KDCServiceConn";

    // Requests to the service.
    static final int MSG_REGISTER = 1;
    static final int MSG_UNREGISTER = 2;
    static final int MSG_CONNECT = 3;
    static final int MSG_DISCONNECT = 4;
    static final int MSG_WRITE = 5;
    static final int MSG_LISTEN = 6;
    // Messages from the service.
    static final int MSG_STATE = 101;
    static final int MSG_DATA = 102;

    static final String KEY_DEVICE = "device";
    static final String KEY_DATA = "data";
    static final String KEY_SECURE = "secure";
    static final String KEY_BY_USER = "byUser";

    private final KDCConnectionObserver.ConnectionStateListenerEx stateListener;
    private final KDCConnectionObserver.HandleDataListener dataListener;

    private volatile boolean secureSocket;
    private volatile boolean isConnectionListenerEnabled = true;
    private volatile boolean isDataListenerEnabled = true;
    private volatile int state;
    private volatile KDCDevice connectedDevice;
    private KDCDeviceInfo cachedDeviceInfo;

    private volatile Messenger serviceMessenger;
    private HandlerThread replyThread;
    private Messenger replyMessenger;

    KDCServiceConnection(KDCConnectionObserver.ConnectionStateListenerEx stateListener,
                         KDCConnectionObserver.HandleDataListener dataListener, boolean secure) {
        this.stateListener = stateListener;
        this.dataListener = dataListener;
        this.secureSocket = secure;
    }

    private synchronized Messenger getReplyMessenger() {
        if (replyMessenger == null) {
            replyThread = new HandlerThread("VspReplyThread");
            replyThread.start();
            replyMessenger = new Messenger(new Handler(replyThread.getLooper(), this::handleServiceMessage));
        }
        return replyMessenger;
    }

    private boolean handleServiceMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case MSG_STATE: {
                Parcelable device = data != null ? data.getParcelable(KEY_DEVICE) : null;
                if (device instanceof KDCDevice)
                    connectedDevice = (KDCDevice) device;
                setState(msg.arg1);
                return true;
            }
            case MSG_DATA: {
                byte[] bytes = data != null ? data.getByteArray(KEY_DATA) : null;
                if (bytes != null && bytes.length > 0 && isDataListenerEnabled && dataListener != null)
                    dataListener.onHandleReceivedData(bytes, bytes.length);
                return true;
            }
            default:
                return false;
        }
    }

    private void setState(int newState) {
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_SERVICE, TAG, "setState() " + state + " -> " + newState);
        state = newState;
        if (stateListener != null && isConnectionListenerEnabled)
            stateListener.onConnectionChangedEx(connectedDevice, newState);
    }

    private boolean send(int what, int arg1, Bundle data) {
        Messenger service = serviceMessenger;
        if (service == null)
            return false;
        Message msg = Message.obtain(null, what, arg1, 0);
        msg.replyTo = getReplyMessenger();
        if (data != null)
            msg.setData(data);
        try {
            service.send(msg);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "service gone: " + e.getMessage());
            serviceMessenger = null;
            return false;
        }
    }

    @Override
    public void setService(String type, IBinder service) {
        if (service == null) {
            send(MSG_UNREGISTER, 0, null);
            serviceMessenger = null;
            if (state != 0) {
                state = 0;
                setState(0);
            }
            return;
        }
        serviceMessenger = new Messenger(service);
        send(MSG_REGISTER, 0, null);
    }

    @Override
    public void start() {
        Bundle data = new Bundle();
        data.putBoolean(KEY_SECURE, secureSocket);
        send(MSG_LISTEN, 0, data);
    }

    @Override
    public boolean startScan(KDCConnectionObserver.ScanListener listener, List<String> filters) {
        // The service does its own device discovery.
        return false;
    }

    @Override
    public void stopScan() {
        // Nothing to stop.
    }

    @Override
    public boolean connect(KDCDevice device) {
        if (device == null)
            return false;
        Bundle data = new Bundle();
        data.putParcelable(KEY_DEVICE, device);
        data.putBoolean(KEY_SECURE, secureSocket);
        connectedDevice = device;
        return send(MSG_CONNECT, 0, data);
    }

    @Override
    public void stop(boolean byUser) {
        Bundle data = new Bundle();
        data.putBoolean(KEY_BY_USER, byUser);
        send(MSG_DISCONNECT, 0, data);
    }

    @Override
    public synchronized void release() {
        isDataListenerEnabled = false;
        send(MSG_UNREGISTER, 0, null);
        serviceMessenger = null;
        if (replyThread != null) {
            replyThread.quit();
            replyThread = null;
            replyMessenger = null;
        }
        connectedDevice = null;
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
        // The service wakes the reader itself.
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
        return serviceMessenger != null && (state == 3 || state == 6);
    }

    @Override
    public KDCDevice getDevice() {
        return connectedDevice;
    }

    @Override
    public boolean writeCommand(byte[] data, long nTime) throws IOException, InterruptedException {
        if (data == null)
            return false;
        if (serviceMessenger == null)
            throw new IOException("VSP service not bound");

        if (nTime > 0) {
            for (byte b : data) {
                Bundle bundle = new Bundle();
                bundle.putByteArray(KEY_DATA, new byte[]{b});
                if (!send(MSG_WRITE, 0, bundle))
                    throw new IOException("VSP service gone");
                Thread.sleep(nTime);
            }
            return true;
        }

        Bundle bundle = new Bundle();
        bundle.putByteArray(KEY_DATA, data);
        if (!send(MSG_WRITE, 0, bundle))
            throw new IOException("VSP service gone");
        return true;
    }
}
