/*
 * Stand-in for KDCNFCDataReceivedListener of the vendor's KDC barcode reader SDK, one of the SDK
 * types that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Receives NFC records and UHF tag lists.
 */
public interface KDCNFCDataReceivedListener {
    void NFCDataReceived(KDCData data);
}
