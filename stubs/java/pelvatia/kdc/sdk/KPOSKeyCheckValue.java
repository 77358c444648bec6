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

    public short GetKeyType() {
        return keyType;
    }

    /** 4 bytes. */
    public byte[] GetKeyId() {
        return keyId;
    }

    /** 3 bytes. */
    public byte[] GetKeyCheckValue() {
        return checkValue;
    }
}
