package pelvatia.kdc.sdk;

/**
 * Told about the state of the VSP service the reader binds to.
 */
public interface KVSPServiceStateListener {
    void onServiceStateChanged(KVSPServiceInfo info);
}
