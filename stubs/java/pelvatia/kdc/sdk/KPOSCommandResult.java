/*
 * Stand-in for KPOSCommandResult of the vendor's KDC barcode reader SDK, one of the SDK types that
 * the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * The reply to one {@link KPOSCommand}: the whole reply frame. Without a reply the raw result is
 * null and the result code is 1 (no answer).
 */
class KPOSCommandResult {
    /** Result code when no reply arrived. */
    static final int NO_REPLY = 1;

    private final KPOSCommand command;
    private volatile byte[] rawResult;

    KPOSCommandResult(KPOSCommand command) {
        this.command = command;
    }

    /** True when frame carries this command's code and sequence number. */
    boolean isReplyTo(byte[] frame) {
        return command != null && frame != null && frame.length >= KPOSConstantsPrivate.KPOS.HEADER_LENGTH
                && frame[3] == command.getCode()[0] && frame[4] == command.getCode()[1]
                && frame[5] == command.getSequence();
    }

    void setRawResult(byte[] frame) {
        this.rawResult = frame;
    }

    boolean isCompleted() {
        return rawResult != null;
    }

    byte[] getRawResult() {
        return rawResult;
    }

    /** The reader's 2-byte result code (0: success), or NO_REPLY. */
    int getResultCode() {
        byte[] raw = rawResult;
        if (raw == null || raw.length < KPOSConstantsPrivate.KPOS.DATA_OFFSET)
            return NO_REPLY;
        return ((raw[KPOSConstantsPrivate.KPOS.RESULT_CODE_OFFSET] & 0xFF) << 8)
                | (raw[KPOSConstantsPrivate.KPOS.RESULT_CODE_OFFSET + 1] & 0xFF);
    }
}
