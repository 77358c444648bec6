/*
 * Stand-in for KDCGPSDataReceivedListener of the vendor's KDC barcode reader SDK, one of the SDK
 * types that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Receives GPS records, and barcode records that carry a GPS fix.
 */
public interface KDCGPSDataReceivedListener {
    void GPSDataReceived(KDCData data);
}
