package pelvatia.kdc.sdk;

/**
 * Errors raised by a connection or by the reader itself (for example 0xF400: no permission for an
 * attached USB device).
 */
public interface KDCErrorListener {
    void ErrorReceived(KDCDevice<?> device, int errorCode);
}
