/*
 * Stand-in for KPOSConstants of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Public constants of the POS commands.
 */
public class KPOSConstants {

    private KPOSConstants() {
    }

    /**
     * Display language of a POS message: its id on the wire and the charset its text is encoded
     * with.
     */
    public enum KPOSLocale {
        ENGLISH((byte) 0x00, "ISO-8859-1"),
        KOREAN((byte) 0x01, "EUC-KR"),
        JAPANESE((byte) 0x02, "Shift_JIS"),
        CHINESE_SIMPLIFIED((byte) 0x03, "GB2312"),
        CHINESE_TRADITIONAL((byte) 0x04, "Big5"),
        LATIN((byte) 0x05, "ISO-8859-1"),
        CYRILLIC((byte) 0x06, "ISO-8859-5");

        private final byte id;
        private final String encoding;

        KPOSLocale(byte id, String encoding) {
            this.id = id;
            this.encoding = encoding;
        }

        public byte getId() {
            return id;
        }

        public String getEncoding() {
            return encoding;
        }

        /** The locales whose bit is set in the mask the reader reports (bit n: id n). */
        static java.util.List<KPOSLocale> fromMask(int mask) {
            java.util.List<KPOSLocale> list = new java.util.ArrayList<>();
            for (KPOSLocale locale : values()) {
                if ((mask & (1 << locale.id)) != 0)
                    list.add(locale);
            }
            return list;
        }
    }

    /** Alignment of the text typed on the keypad. */
    public enum KPOSAlign {
        LEFT((byte) 0x00), CENTER((byte) 0x01), RIGHT((byte) 0x02);

        private final byte value;

        KPOSAlign(byte value) {
            this.value = value;
        }

        public byte value() {
            return value;
        }
    }
}
