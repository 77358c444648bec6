/*
 * Stand-in for KPOSCommand of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * One command for a POS reader. The frame: STX, total length (2 bytes), command code (2 bytes),
 * sequence number, 4 reserved bytes, parameters. The reply carries the same code and sequence
 * number, a 2-byte result code at offset 10 and its data from offset 12.
 */
class KPOSCommand {
    static final int DEFAULT_WAIT_TIME = 10000;

    private static int nextSequence = 0;

    private final byte[] code;
    private final byte[] parameters;
    private final byte sequence;
    private int waitTime = DEFAULT_WAIT_TIME;

    KPOSCommand(byte[] code) {
        this(code, null);
    }

    KPOSCommand(byte[] code, byte[] parameters) {
        this.code = new byte[]{code != null && code.length > 0 ? code[0] : 0, code != null && code.length > 1 ? code[1] : 0};
        this.parameters = parameters == null ? new byte[0] : parameters;
        synchronized (KPOSCommand.class) {
            nextSequence = (nextSequence + 1) & 0xFF;
            this.sequence = (byte) nextSequence;
        }
    }

    byte[] getCode() {
        return code.clone();
    }

    byte getSequence() {
        return sequence;
    }

    KPOSCommand setWaitTime(int waitTime) {
        this.waitTime = waitTime;
        return this;
    }

    int getWaitTime() {
        return waitTime;
    }

    byte[] getCommand() {
        int length = KPOSConstantsPrivate.KPOS.HEADER_LENGTH + parameters.length;
        byte[] frame = new byte[length];
        frame[0] = KPOSConstantsPrivate.KPOS.STX;
        frame[1] = (byte) ((length >> 8) & 0xFF);
        frame[2] = (byte) (length & 0xFF);
        frame[3] = code[0];
        frame[4] = code[1];
        frame[5] = sequence;
        System.arraycopy(parameters, 0, frame, KPOSConstantsPrivate.KPOS.HEADER_LENGTH, parameters.length);
        return frame;
    }
}
