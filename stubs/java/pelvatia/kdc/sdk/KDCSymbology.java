/*
 * Stand-in for KDCSymbology of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * The symbologies a reader decodes, as bit sets: the C table (2D readers, 8 bytes, two big-endian
 * words) or the L table (laser readers, one big-endian word). MRZ shares its bit with OCR_OFF and
 * is offered only when the reader reads MRZ.
 */
public class KDCSymbology {
    private long cWords;
    private int lWord;
    private boolean isCamera;
    private KDCConstants.MRZMode mrzMode = KDCConstants.MRZMode.MRZ_MODE_NONE;

    /** From the reader's reply (8 bytes for the C table, 4 for the L table). */
    KDCSymbology(byte[] raw) {
        if (raw != null && raw.length >= 8) {
            long first = KDCConverter.ToInt32(java.util.Arrays.copyOfRange(raw, 0, 4)) & 0xFFFFFFFFL;
            long second = KDCConverter.ToInt32(java.util.Arrays.copyOfRange(raw, 4, 8)) & 0xFFFFFFFFL;
            cWords = first | (second << 32);
            lWord = (int) first;
            isCamera = true;
        } else if (raw != null && raw.length >= 4) {
            lWord = KDCConverter.ToInt32(java.util.Arrays.copyOfRange(raw, 0, 4));
            cWords = lWord & 0xFFFFFFFFL;
            isCamera = false;
        }
    }

    void Initialize(KDCDeviceInfo deviceInfo, KDCConstants.MRZMode mode) {
        if (deviceInfo != null)
            isCamera = deviceInfo.IsModel2D();
        mrzMode = mode == null ? KDCConstants.MRZMode.MRZ_MODE_NONE : mode;
    }

    public boolean IsSupported(KDCConstants.Symbology symbology) {
        if (symbology == null)
            return false;
        if (symbology == KDCConstants.Symbology.MRZ)
            return isCamera && mrzMode == KDCConstants.MRZMode.MRZ_MODE_MRZ;
        if (symbology.GetType() == 4 && symbology.GetBitC() > -1)
            return isCamera && mrzMode == KDCConstants.MRZMode.MRZ_MODE_OCR;
        return isCamera ? symbology.GetBitC() > -1 : symbology.GetBitL() > -1;
    }

    public void Enable(KDCConstants.Symbology symbology, boolean enable) {
        if (!IsSupported(symbology))
            return;
        if (isCamera) {
            long bit = 1L << symbology.GetBitC();
            cWords = enable ? (cWords | bit) : (cWords & ~bit);
        } else {
            int bit = 1 << symbology.GetBitL();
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
