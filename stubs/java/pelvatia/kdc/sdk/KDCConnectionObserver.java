/*
 * Stand-in for KDCConnectionObserver of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;

/**
 * The callbacks a {@link KDCConnection} reports to.
 */
class KDCConnectionObserver {

    private KDCConnectionObserver() {
    }

    interface ConnectionStateListenerEx {
        void onConnectionChangedEx(KDCDevice device, int state);
    }

    interface HandleDataListener {
        /** The buffer is reused by the connection: use or copy the first length bytes. */
        void onHandleReceivedData(byte[] data, int length);
    }

    interface ScanListener {
        void onDeviceScanned(String type, String subType, String name, BluetoothDevice device, String manufacturerData);

        void onScanFailed(int errorCode);
    }

    interface ErrorListener {
        void onError(KDCDevice device, int errorCode);
    }
}
