/*
 * Stand-in for KDCBarcodeDataReceivedListener of the vendor's KDC barcode reader SDK, one of the
 * SDK types that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Receives barcode data read by a KDC. Called on a delivery thread of the reader, one call per
 * barcode record.
 */
public interface KDCBarcodeDataReceivedListener {
    void BarcodeDataReceived(KDCData data);
}
