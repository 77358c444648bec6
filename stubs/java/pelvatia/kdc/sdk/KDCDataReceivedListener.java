package pelvatia.kdc.sdk;

/**
 * Receives every record that no type-specific listener took (and records of types that have no
 * listener of their own).
 */
public interface KDCDataReceivedListener {
    void DataReceived(KDCData data);
}
