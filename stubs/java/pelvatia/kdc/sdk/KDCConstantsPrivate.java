/*
 * Stand-in for KDCConstantsPrivate of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Constants used inside the SDK only: the reader models and what each of them can do.
 */
class KDCConstantsPrivate {

    private KDCConstantsPrivate() {
    }

    static class KDC {

        private KDC() {
        }

        // Capability bits of a model.
        private static final int F_2D = 0x0001;
        private static final int F_MSR = 0x0002;
        private static final int F_NFC = 0x0004;
        private static final int F_GPS = 0x0008;
        private static final int F_UHF = 0x0010;
        private static final int F_CDMA = 0x0020;
        private static final int F_WIFI = 0x0040;
        private static final int F_KEYPAD = 0x0080;
        private static final int F_VIB = 0x0100;
        private static final int F_DISP = 0x0200;
        private static final int F_BARCODE = 0x0400;
        private static final int F_POS = 0x0800;
        private static final int F_PASSPORT = 0x1000;
        private static final int F_FINGERPRINT = 0x2000;

        /**
         * A reader model. The model number is the third character of the 10-character serial
         * number (see KDCDeviceInfo). The order of the entries is written to parcels by ordinal:
         * new models go at the end.
         */
        enum ModelConfig {
            UNKNOWN("", "UNKNOWN", 0),
            KDC20("0", "KDC20", F_BARCODE),
            KDC100("1", "KDC100", F_BARCODE | F_DISP),
            KDC200("2", "KDC200", F_BARCODE | F_DISP | F_VIB),
            KDC200i("3", "KDC200i", F_BARCODE | F_DISP | F_VIB),
            KDC250("4", "KDC250", F_BARCODE | F_DISP | F_VIB | F_MSR),
            KDC280("5", "KDC280", F_BARCODE | F_DISP | F_VIB | F_2D),
            KDC300("6", "KDC300", F_BARCODE | F_DISP | F_VIB | F_2D | F_GPS),
            KDC350C("7", "KDC350C", F_BARCODE | F_DISP | F_VIB | F_2D | F_NFC),
            KDC420("8", "KDC420", F_BARCODE | F_DISP | F_VIB | F_2D),
            KDC425("9", "KDC425", F_BARCODE | F_DISP | F_VIB | F_2D | F_KEYPAD),
            KDC30("A", "KDC30", F_BARCODE | F_2D),
            KDC30i("B", "KDC30i", F_BARCODE | F_2D),
            KDC450("C", "KDC450", F_BARCODE | F_DISP | F_VIB | F_2D | F_NFC | F_KEYPAD),
            KDC450UHF("D", "KDC450UHF", F_BARCODE | F_DISP | F_VIB | F_2D | F_UHF),
            KDC425R2("E", "KDC425R2", F_BARCODE | F_DISP | F_VIB | F_2D | F_KEYPAD),
            KDC421("F", "KDC421", F_BARCODE | F_DISP | F_VIB | F_2D),
            KDC480("G", "KDC480", F_BARCODE | F_DISP | F_VIB | F_2D | F_WIFI),
            KDC500("H", "KDC500", F_BARCODE | F_DISP | F_VIB | F_2D | F_MSR | F_KEYPAD | F_POS),
            KDC600("I", "KDC600", F_BARCODE | F_DISP | F_VIB | F_2D | F_PASSPORT),
            KDC700("J", "KDC700", F_BARCODE | F_DISP | F_VIB | F_2D | F_FINGERPRINT),
            KDC410("K", "KDC410", F_BARCODE | F_DISP | F_VIB | F_2D | F_CDMA),
            KBMXP67("L", "KBMXP67", F_BARCODE | F_2D),
            SKXPRO("M", "SKXPRO", F_BARCODE | F_2D);

            private final String modelNumber;
            private final String modelName;
            private final int features;

            ModelConfig(String modelNumber, String modelName, int features) {
                this.modelNumber = modelNumber;
                this.modelName = modelName;
                this.features = features;
            }

            String GetModelNumber() {
                return modelNumber;
            }

            String GetModelName() {
                return modelName;
            }

            private boolean has(int feature) {
                return (features & feature) != 0;
            }

            boolean Is2DModel() {
                return has(F_2D);
            }

            boolean IsMSR() {
                return has(F_MSR);
            }

            boolean IsNFC() {
                return has(F_NFC);
            }

            boolean IsGPS() {
                return has(F_GPS);
            }

            boolean IsUHF() {
                return has(F_UHF);
            }

            boolean IsCDMA() {
                return has(F_CDMA);
            }

            boolean IsWiFi() {
                return has(F_WIFI);
            }

            boolean IsKeypad() {
                return has(F_KEYPAD);
            }

            boolean IsVib() {
                return has(F_VIB);
            }

            boolean IsDisp() {
                return has(F_DISP);
            }

            boolean IsBarcode() {
                return has(F_BARCODE);
            }

            boolean IsPOS() {
                return has(F_POS);
            }

            boolean IsPassport() {
                return has(F_PASSPORT);
            }

            boolean IsFingerPrint() {
                return has(F_FINGERPRINT);
            }
        }

        /**
         * The characters a menu password may hold (digits and upper-case letters), each with the
         * value the reader stores for it.
         */
        enum PasswordValue {
            P0('0'), P1('1'), P2('2'), P3('3'), P4('4'), P5('5'), P6('6'), P7('7'), P8('8'), P9('9'),
            PA('A'), PB('B'), PC('C'), PD('D'), PE('E'), PF('F'), PG('G'), PH('H'), PI('I'), PJ('J'),
            PK('K'), PL('L'), PM('M'), PN('N'), PO('O'), PP('P'), PQ('Q'), PR('R'), PS('S'), PT('T'),
            PU('U'), PV('V'), PW('W'), PX('X'), PY('Y'), PZ('Z');

            private final char character;

            PasswordValue(char character) {
                this.character = character;
            }

            char GetCharacter() {
                return character;
            }

            int GetValue() {
                return ordinal();
            }

            /** The entry for c, or null when c may not appear in a password. */
            static PasswordValue GetPasswordValue(char c) {
                for (PasswordValue value : values()) {
                    if (value.character == c)
                        return value;
                }
                return null;
            }
        }
    }
}
