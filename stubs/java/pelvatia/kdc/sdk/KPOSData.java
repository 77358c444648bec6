/*
 * Stand-in for KPOSData of the vendor's KDC barcode reader SDK, one of the SDK types that the first
 * commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import java.util.Arrays;

/**
 * An event a POS reader sent on its own, for example a card read or a key press: the frame, and
 * once parsed its event code, result code and data.
 */
public class KPOSData {
    private final byte[] frame;
    private int eventCode;
    private int resultCode;
    private byte[] data;
    private boolean parsed;

    KPOSData(byte[] frame) {
        this.frame = frame;
    }

    /**
     * Reads the frame; false when it is too short or its length field does not match.
     */
    boolean ParseData() {
        if (frame == null || frame.length < KPOSConstantsPrivate.KPOS.DATA_OFFSET
                || frame[0] != KPOSConstantsPrivate.KPOS.STX)
            return false;

        int length = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
        if (length != frame.length)
            return false;

        eventCode = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
        resultCode = ((frame[KPOSConstantsPrivate.KPOS.RESULT_CODE_OFFSET] & 0xFF) << 8)
                | (frame[KPOSConstantsPrivate.KPOS.RESULT_CODE_OFFSET + 1] & 0xFF);
        data = Arrays.copyOfRange(frame, KPOSConstantsPrivate.KPOS.DATA_OFFSET, frame.length);
        parsed = true;
        return true;
    }
}
