/*
 * Stand-in for KVSPServiceStateListener of the vendor's KDC barcode reader SDK, one of the SDK
 * types that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Told about the state of the VSP service the reader binds to.
 */
public interface KVSPServiceStateListener {
    void onServiceStateChanged(KVSPServiceInfo info);
}
