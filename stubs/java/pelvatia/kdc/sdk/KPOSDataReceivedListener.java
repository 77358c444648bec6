/*
 * Stand-in for KPOSDataReceivedListener of the vendor's KDC barcode reader SDK, one of the SDK
 * types that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Receives the events a POS reader sends on its own (card read, key pressed, ...).
 */
public interface KPOSDataReceivedListener {
    void POSDataReceived(KPOSData data);
}
