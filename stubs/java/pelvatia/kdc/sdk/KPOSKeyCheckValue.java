/*
 * Stand-in for KPOSKeyCheckValue of the vendor's KDC barcode reader SDK, one of the SDK types that
 * the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * The check value of one key loaded in a POS reader.
 */
public class KPOSKeyCheckValue {
    private final short keyType;
    private final byte[] keyId;
    private final byte[] checkValue;

    KPOSKeyCheckValue(short keyType, byte[] keyId, byte[] checkValue) {
        this.keyType = keyType;
        this.keyId = keyId;
        this.checkValue = checkValue;
    }
}
