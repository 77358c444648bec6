package pelvatia.kdc.sdk;

/**
 * Results of a Bluetooth LE scan started with {@link KDCReader#StartScan(KDCScanResultListener)}.
 * Both callbacks run on the main thread.
 */
public interface KDCScanResultListener {
    void onDeviceScanned(KDCDevice device);

    void onScanFailed(int errorCode);
}
