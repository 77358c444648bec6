/*
 * Stand-in for KDCServiceConnection of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import android.os.IBinder;

import java.io.IOException;
import java.util.List;

/**
 * A link to the reader through the VSP service, built only in EZVSP mode, which the app never
 * selects. It holds what KDCReader calls on a connection: with no VSP service to talk to it never
 * connects and writes nothing.
 */
class KDCServiceConnection implements KDCConnection {
    private boolean secureSocket;
    private KDCDeviceInfo cachedDeviceInfo;

    KDCServiceConnection(KDCConnectionObserver.ConnectionStateListenerEx stateListener,
                         KDCConnectionObserver.HandleDataListener dataListener, boolean secure) {
        this.secureSocket = secure;
    }

    @Override
    public void setService(String type, IBinder service) {
    }

    @Override
    public void start() {
    }

    @Override
    public boolean startScan(KDCConnectionObserver.ScanListener listener, List<String> filters) {
        return false;
    }

    @Override
    public void stopScan() {
    }

    @Override
    public boolean connect(KDCDevice device) {
        return false;
    }

    @Override
    public void stop(boolean byUser) {
    }

    @Override
    public void release() {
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
    }

    @Override
    public void enableHandleDataListener(boolean enable) {
    }

    @Override
    public boolean isWakeupNeeded() {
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
        return false;
    }

    @Override
    public KDCDevice getDevice() {
        return null;
    }

    @Override
    public boolean writeCommand(byte[] data, long nTime) throws IOException {
        throw new IOException("VSP service not bound");
    }
}
