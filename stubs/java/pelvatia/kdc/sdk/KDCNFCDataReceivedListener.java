package pelvatia.kdc.sdk;

/**
 * Receives NFC records and UHF tag lists.
 */
public interface KDCNFCDataReceivedListener {
    void NFCDataReceived(KDCData data);
}
