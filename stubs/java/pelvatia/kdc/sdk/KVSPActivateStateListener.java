/*
 * Stand-in for KVSPActivateStateListener of the vendor's KDC barcode reader SDK, one of the SDK
 * types that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Told on the main thread when VSP communication has been activated.
 */
public interface KVSPActivateStateListener {
    void onActivated();
}
