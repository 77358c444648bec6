/*
 * Stand-in for KDCErrorListener of the vendor's KDC barcode reader SDK, one of the SDK types that
 * the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Errors raised by a connection or by the reader itself (for example 0xF400: no permission for an
 * attached USB device).
 */
public interface KDCErrorListener {
    void ErrorReceived(KDCDevice<?> device, int errorCode);
}
