package pelvatia.kdc.sdk;

/**
 * Receives magnetic stripe records.
 */
public interface KDCMSRDataReceivedListener {
    void MSRDataReceived(KDCData data);
}
