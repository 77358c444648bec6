/*
 * Stand-in for KPOSEMVTagList of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import java.io.ByteArrayOutputStream;

/**
 * EMV data objects (tag, length, value) sent back to a POS reader, in the order they were added.
 */
public class KPOSEMVTagList {
    private final ByteArrayOutputStream tlvs = new ByteArrayOutputStream();

    public KPOSEMVTagList() {
    }

    /**
     * Adds one object. Tags are 1 or 2 bytes as EMV defines them; lengths above 127 use the long
     * form (0x81 or 0x82 followed by the length).
     */
    public KPOSEMVTagList Add(int tag, byte[] value) {
        byte[] data = value == null ? new byte[0] : value;
        if (tag > 0xFF)
            tlvs.write((tag >> 8) & 0xFF);
        tlvs.write(tag & 0xFF);

        int len = data.length;
        if (len < 0x80) {
            tlvs.write(len);
        } else if (len <= 0xFF) {
            tlvs.write(0x81);
            tlvs.write(len);
        } else {
            tlvs.write(0x82);
            tlvs.write((len >> 8) & 0xFF);
            tlvs.write(len & 0xFF);
        }
        tlvs.write(data, 0, len);
        return this;
    }

    public void Clear() {
        tlvs.reset();
    }

    /** Number of bytes of all objects. */
    public int GetLength() {
        return tlvs.size();
    }

    /** The objects, encoded one after the other. */
    public byte[] GetTLVs() {
        return tlvs.toByteArray();
    }
}
