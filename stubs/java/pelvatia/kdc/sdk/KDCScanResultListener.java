/*
 * Stand-in for KDCScanResultListener of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Results of a Bluetooth LE scan started with {@link KDCReader#StartScan(KDCScanResultListener)}.
 * Both callbacks run on the main thread.
 */
public interface KDCScanResultListener {
    void onDeviceScanned(KDCDevice device);

    void onScanFailed(int errorCode);
}
