package pelvatia.kdc.sdk;

/**
 * Receives GPS records, and barcode records that carry a GPS fix.
 */
public interface KDCGPSDataReceivedListener {
    void GPSDataReceived(KDCData data);
}
