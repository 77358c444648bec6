/*
 * Stand-in for KDCConnection of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import android.os.IBinder;

import java.io.IOException;
import java.util.List;

/**
 * A link to a KDC: Bluetooth classic, Bluetooth LE, USB or the VSP service. State changes, data and
 * errors go to the observers given to the implementation.
 */
interface KDCConnection {
    /** Waits for an incoming connection (where the link supports it). */
    void start();

    boolean startScan(KDCConnectionObserver.ScanListener listener, List<String> filters);

    void stopScan();

    boolean connect(KDCDevice device);

    void stop(boolean byUser);

    void release();

    void setService(String type, IBinder service);

    KDCDeviceInfo getCachedKDCDeviceInfo();

    void setCachedKDCDeviceInfo(KDCDeviceInfo kdcDeviceInfo);

    void enableConnectionStateListener(boolean enable);

    void enableHandleDataListener(boolean enable);

    /** True when the device sleeps and must be woken with leading null bytes before a command. */
    boolean isWakeupNeeded();

    void enableSecureSocket(boolean enable);

    boolean isSecureSocket();

    boolean isConnected();

    KDCDevice getDevice();

    /**
     * Writes a command. With nTime &gt; 0 each byte is written alone, nTime ms apart.
     */
    boolean writeCommand(byte[] data, long nTime) throws IOException, InterruptedException;
}
