package pelvatia.kdc.sdk;

/**
 * Receives the events a POS reader sends on its own (card read, key pressed, ...).
 */
public interface KPOSDataReceivedListener {
    void POSDataReceived(KPOSData data);
}
