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

    /** The bytes of the reply. */
    public byte[] GetResult() {
        return result;
    }

    /** True when the reader acknowledged the command. */
    public boolean GetStatus() {
        return status;
    }
}
