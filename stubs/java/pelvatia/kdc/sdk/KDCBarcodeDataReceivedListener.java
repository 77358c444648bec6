package pelvatia.kdc.sdk;

/**
 * Receives barcode data read by a KDC. Called on a delivery thread of the reader, one call per
 * barcode record.
 */
public interface KDCBarcodeDataReceivedListener {
    void BarcodeDataReceived(KDCData data);
}
