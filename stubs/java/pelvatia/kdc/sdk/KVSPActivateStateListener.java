package pelvatia.kdc.sdk;

/**
 * Told on the main thread when VSP communication has been activated.
 */
public interface KVSPActivateStateListener {
    void onActivated();
}
