/*
 * Stand-in for KVSPServiceInfo of the vendor's KDC barcode reader SDK, one of the SDK types that
 * the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * State of the VSP service, given to {@link KVSPServiceStateListener}.
 */
public class KVSPServiceInfo {

    public enum KVSPState {
        CONNECTED, DISCONNECTED, SERVICE_NOT_EXIST, SECURITY_PROBLEM, START_SERVICE_FAILED,
        BIND_SERVICE_FAILED, NULL_POINTER
    }

    private KVSPState stateCode = KVSPState.DISCONNECTED;

    KVSPServiceInfo() {
    }

    void setStateCode(KVSPState state) {
        this.stateCode = state;
    }
}
