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
