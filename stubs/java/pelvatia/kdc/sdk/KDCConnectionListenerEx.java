package pelvatia.kdc.sdk;

/**
 * Connection state changes of the reader for any device type. When set it replaces
 * {@link KDCConnectionListener}; the states are the same.
 */
public interface KDCConnectionListenerEx {
    void ConnectionChangedEx(KDCDevice device, int state);
}
