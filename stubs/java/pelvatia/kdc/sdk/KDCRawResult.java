/*
 * Stand-in for KDCRawResult of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * The reply to a command sent with {@link KDCReader#SendKDCCommand(byte[], int, boolean)}.
 */
public class KDCRawResult {
    private final byte[] result;
    private final boolean status;

    KDCRawResult(byte[] result, boolean status) {
        this.result = result;
        this.status = status;
    }
}
