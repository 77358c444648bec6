/*
 * Stand-in for KDCConnectionAgentListener of the vendor's KDC barcode reader SDK, one of the SDK
 * types that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * What a connection agent hands back to the reader: parsed records, POS events, and the key for
 * encrypted MSR data.
 */
interface KDCConnectionAgentListener {
    void onDeviceDataReceived(KDCData data);

    void onDeviceDataReceived(KPOSData data);

    /** A software trigger ended without a barcode. */
    void onNoBarcodeDataReceived();

    boolean isDecryptRequired();

    byte[] requestDecryptKey();
}
