/*
 * Stand-in for KPOSConstantsPrivate of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Constants of the POS protocol used inside the SDK only.
 */
class KPOSConstantsPrivate {

    private KPOSConstantsPrivate() {
    }

    static class KPOS {

        private KPOS() {
        }

        /**
         * DER header (SEQUENCE, two length bytes) in front of a 2048-bit RSA public key; the reader
         * takes the key without it.
         */
        static final byte[] SEQUENCE_HEADER = {(byte) 0x30, (byte) 0x82, (byte) 0x01, (byte) 0x0A};

        static final byte STX = 0x02;
        static final byte ETX = 0x03;
        /** STX, 2 length bytes, 2 command bytes, sequence, 4 reserved bytes. */
        static final int HEADER_LENGTH = 10;
        /** Offset of the 2-byte result code in a reply. */
        static final int RESULT_CODE_OFFSET = 10;
        /** Offset of the data in a reply. */
        static final int DATA_OFFSET = 12;
    }
}
