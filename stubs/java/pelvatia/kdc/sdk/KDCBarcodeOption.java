/*
 * Stand-in for KDCBarcodeOption of the vendor's KDC barcode reader SDK, one of the SDK types that
 * the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * The barcode options of a reader as bit sets. Readers with a 2D (camera) engine use the C table:
 * 8 bytes, two big-endian 32-bit words, bits 0-31 in the first word and 32-63 in the second.
 * Laser readers use the L table: one big-endian 32-bit word.
 */
public class KDCBarcodeOption {
    private long cWords;
    private int lWord;
    private boolean isCamera;

    /** From the reader's reply (8 bytes for the C table, 4 for the L table). */
    KDCBarcodeOption(byte[] raw) {
        if (raw != null && raw.length >= 8) {
            long high = KDCConverter.ToInt32(java.util.Arrays.copyOfRange(raw, 0, 4)) & 0xFFFFFFFFL;
            long low = KDCConverter.ToInt32(java.util.Arrays.copyOfRange(raw, 4, 8)) & 0xFFFFFFFFL;
            cWords = (high) | (low << 32);
            lWord = (int) high;
            isCamera = true;
        } else if (raw != null && raw.length >= 4) {
            lWord = KDCConverter.ToInt32(java.util.Arrays.copyOfRange(raw, 0, 4));
            cWords = lWord & 0xFFFFFFFFL;
            isCamera = false;
        }
    }

    /** Picks the table of the reader. */
    void Initialize(KDCDeviceInfo deviceInfo) {
        if (deviceInfo != null)
            isCamera = deviceInfo.IsModel2D();
    }

    private static boolean inTable(KDCConstants.BarcodeOption option, boolean camera) {
        return camera ? option.GetBitC() > -1 : option.GetBitL() > -1;
    }

    /** True when the reader has this option. */
    public boolean IsSupported(KDCConstants.BarcodeOption option) {
        return option != null && inTable(option, isCamera);
    }

    public void Enable(KDCConstants.BarcodeOption option, boolean enable) {
        if (!IsSupported(option))
            return;
        if (isCamera) {
            long bit = 1L << option.GetBitC();
            cWords = enable ? (cWords | bit) : (cWords & ~bit);
        } else {
            int bit = 1 << option.GetBitL();
            lWord = enable ? (lWord | bit) : (lWord & ~bit);
        }
    }

    /** The command argument for deviceInfo's table: the words as hex text. */
    String GetCommand(KDCDeviceInfo deviceInfo) {
        boolean camera = deviceInfo != null ? deviceInfo.IsModel2D() : isCamera;
        if (camera) {
            return KDCConverter.ToHexString(KDCConverter.To4ByteArray((int) cWords))
                    + KDCConverter.ToHexString(KDCConverter.To4ByteArray((int) (cWords >>> 32)));
        }
        return KDCConverter.ToHexString(KDCConverter.To4ByteArray(lWord));
    }
}
