/*
 * Stand-in for KDCMSRDataReceivedListener of the vendor's KDC barcode reader SDK, one of the SDK
 * types that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Receives magnetic stripe records.
 */
public interface KDCMSRDataReceivedListener {
    void MSRDataReceived(KDCData data);
}
