/*
 * Stand-in for KDCDataReceivedListener of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Receives every record that no type-specific listener took (and records of types that have no
 * listener of their own).
 */
public interface KDCDataReceivedListener {
    void DataReceived(KDCData data);
}
