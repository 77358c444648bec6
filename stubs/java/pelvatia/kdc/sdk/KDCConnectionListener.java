/*
 * Stand-in for KDCConnectionListener of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;

/**
 * Connection state changes of the reader, for Bluetooth devices. The device is null for other
 * connection types. States: 0 none, 1 listening, 2 connecting, 3 connected, 4 lost, 5 failed,
 * 6 connected by the service, 7 configuring, 8 configuration failed.
 */
public interface KDCConnectionListener {
    void ConnectionChanged(BluetoothDevice device, int state);
}
