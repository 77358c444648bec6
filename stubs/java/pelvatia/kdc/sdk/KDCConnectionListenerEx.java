/*
 * Stand-in for KDCConnectionListenerEx of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Connection state changes of the reader for any device type. When set it replaces
 * {@link KDCConnectionListener}; the states are the same.
 */
public interface KDCConnectionListenerEx {
    void ConnectionChangedEx(KDCDevice device, int state);
}
