/*
 * Gives the SDK one shared set of values for device states, UHF settings, return codes and reader
 * settings, as plain int constants and nested enums. Most enums convert a raw int into a constant,
 * either by the constant's ordinal or by an explicit value stored in it. Their static lookups scan
 * values() and return null when nothing matches, except the two Bluetooth delay lookups, which
 * fall back to defaults. BarcodeOption and Symbology each carry two bit positions, bitC and bitL,
 * with -1 meaning "absent", and fold one of them into a single-bit int mask. Nothing here holds
 * mutable state of its own, so no call order is required.
 */
package pelvatia.kdc.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The class for KDC Constant.
 */
@SuppressWarnings({"JavaDoc", "unused"})
public class KDCConstants {
    // The private constructor stops code outside this class from creating instances; only the
    // static constants and nested types are meant to be used.
    private KDCConstants() {
    }

    // Connection states are distinct ints from 0 to 8, so they can be compared with == or used as
    // switch labels; a new state needs a number not used here.
    public static final int CONNECTION_STATE_NONE = 0;
    public static final int CONNECTION_STATE_LISTEN = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_STATE_LOST = 4;
    public static final int CONNECTION_STATE_FAILED = 5;
    // CONNECTED_XP67 is 6, after LOST (4) and FAILED (5), so a range test such as state >=
    // CONNECTION_STATE_CONNECTED would also match those failure states; compare against exact
    // constants.
    public static final int CONNECTION_STATE_CONNECTED_XP67 = 6;
    public static final int CONNECTION_STATE_INITIALIZING = 7;
    public static final int CONNECTION_STATE_INITIALIZING_FAILED = 8;

    // Debug categories carry no raw value and no lookup method, so their only numeric form is
    // ordinal(), which changes if constants are reordered.
    public enum DebugCategory {
        ALL_CATEGORY, KDC_READER, KDC_READER_WRITE, KDC_READER_READ, KDC_READER_LOCK, KDC_DEVICE, KDC_BT, KDC_BT_WRITE,
        KDC_BT_READ, KDC_SERVICE, KDC_EZVSP, KDC_USB, KDC_USB_WRITE, KDC_USB_READ, KDC_USB_CDC, KDC_LE_SMART
    }

    // ConnectionMode also has no lookup, so NONE is ordinal 0 and USB_HOST ordinal 4 purely by
    // declaration order.
    public enum ConnectionMode {
        NONE, BLUETOOTH_CLASSIC, BLUETOOTH_SMART, EZVSP, USB_HOST
    }

    // KDCConnectionMode stores an explicit code (BLUETOOTH 0x01, OTG 0x02) rather than using
    // ordinals, so reordering the constants does not change their codes.
    public enum KDCConnectionMode {
        BLUETOOTH(0x01), OTG(0x02);

        private int value;

        KDCConnectionMode(int value) {
            this.value = value;
        }

        int getValue() {
            return this.value;
        }

        /**
         * getMode scans every constant without breaking and keeps the last match; because the two
         * codes differ, at most one matches. An unknown code such as 0 or 3 yields null, so
         * callers must check for null.
         */
        static KDCConnectionMode getMode(int value) {
            KDCConnectionMode result = null;
            KDCConnectionMode[] modes = KDCConnectionMode.values();
            for (KDCConnectionMode mode : modes) {
                if (value == mode.getValue())
                    result = mode;
            }
            return result;
        }
    }

    // DataType and AppDataType have no lookup, and UNKNOWN is declared first in each, so it is
    // ordinal 0 in both.
    public enum DataType {
        UNKNOWN, BARCODE, MSR, NFC, GPS, KEY_EVENT, UHF_LIST, POS_MSR, POS_PINBLOCK, POS_EMV
    }

    public enum AppDataType {
        UNKNOWN, COMPLIANT, NONCOMPLIANT
    }

    /*****************************************************************************
     * public constants for Barcode
     *****************************************************************************/
    /**
     * Data Delimiter
     */
    public enum DataDelimiter {
        /**
         * The raw delimiter setting is the ordinal: NONE 0, TAB 1, SPACE 2, COMMA 3, SEMICOLON 4.
         * Inserting or reordering a constant changes which setting a stored number means.
         */
        NONE, TAB, SPACE, COMMA, SEMICOLON;

        /**
         * Matches the input against ordinal(), so GetDataDelimiter(2) gives SPACE; negative values
         * or values above 4 give null.
         */
        static DataDelimiter GetDataDelimiter(int deliver) {
            DataDelimiter result = null;
            DataDelimiter[] delis = DataDelimiter.values();
            for (DataDelimiter del : delis) {
                if (del.ordinal() == deliver)
                    result = del;
            }
            return result;
        }
    }

    /**
     * Record Delimiter
     */
    public enum RecordDelimiter {
        /**
         * Ordinals are NONE 0, LF 1, CR 2, TAB 3, CRnLF 4. The order differs from DataTerminator,
         * where CR is 1 and LF is 2, so numbers from one enum must not be reused for the other.
         */
        NONE, LF, CR, TAB, CRnLF;

        /**
         * Ordinal lookup, so GetRecordDelimiter(2) returns CR, not LF; any value outside 0 to 4
         * returns null.
         */
        static RecordDelimiter GetRecordDelimiter(int delimiter) {
            RecordDelimiter result = null;
            RecordDelimiter[] delis = RecordDelimiter.values();
            for (RecordDelimiter del : delis) {
                if (del.ordinal() == delimiter)
                    result = del;
            }
            return result;
        }
    }

    /**
     * Button Lock Type
     */
    public enum ButtonLockType {
        /**
         * There is no lookup method, so the only numeric form is the ordinal: SCAN_BUTTON_ONLY 0,
         * UP_DOWN_SCAN 1, ALL_BUTTONS 2.
         */
        SCAN_BUTTON_ONLY,
        UP_DOWN_SCAN,
        ALL_BUTTONS
    }

    // Several UHF option pairs reuse 0x00 and 0x01, so a raw value alone does not say which option
    // it belongs to; the setting it is passed with decides that.
    public static final int UHF_TRUNCATE_ENABLE = 0x01;
    public static final int UHF_TRUNCATE_DISABLE = 0x00;
    public static final int UHF_TREXT_NO_PILOT = 0x00;
    public static final int UHF_TREXT_USE_PILOT = 0x01;
    // 0x100 is bit 8. It shares no bit with the other small UHF codes in this group, which use
    // only bits 0 and 4 (at most 0x11).
    public static final int UHF_SELECTED_FLAG = 0x100;
    public static final int UHF_INVENTORY_A = 0x00;
    public static final int UHF_INVENTORY_B = 0x01;
    // These are hexadecimal literals: S2 is 0x10 = 16 and S3 is 0x11 = 17, not 2 and 3. The cycle
    // constants M4 and M8 follow the same pattern, so these values cannot be built by counting or
    // indexing.
    public static final int UHF_SESSION_S0 = 0x00;
    public static final int UHF_SESSION_S1 = 0x01;
    public static final int UHF_SESSION_S2 = 0x10;
    public static final int UHF_SESSION_S3 = 0x11;
    public static final int UHF_CYCLE_M1 = 0x00;
    public static final int UHF_CYCLE_M2 = 0x01;
    public static final int UHF_CYCLE_M4 = 0x10;
    public static final int UHF_CYCLE_M8 = 0x11;
    public static final int UHF_DR_08 = 0x00;
    public static final int UHF_DR_64 = 0x01;
    // The select codes run contiguously from 0 to 3.
    public static final int UHF_SEL_ALL = 0x00;
    public static final int UHF_SEL_ALL_EX = 0x01;
    public static final int UHF_SEL_NOT_SL = 0x02;
    public static final int UHF_SEL_SL = 0x03;
    // Each *_MASK is one bit in positions 10 to 19 and equals its matching *_LOCK constant shifted
    // left by 10. For example, UHF_ACCESS_PWD_LOCK 0x80 << 10 = 0x20000 = UHF_ACCESS_PWD_MASK, and
    // UHF_USER_MEMORY_PERM_LOCK 0x01 << 10 = 0x400. Masks and locks therefore never share a bit
    // and can be combined with | into one int.
    public static final int UHF_ACCESS_PWD_MASK = 0x20000;
    public static final int UHF_ACCESS_PWD_PERM_MASK = 0x10000;
    public static final int UHF_KILL_PWD_MASK = 0x80000;
    public static final int UHF_KILL_PWD_PERM_MASK = 0x40000;
    public static final int UHF_USER_MEMORY_MASK = 0x00800;
    public static final int UHF_USER_MEMORY_PERM_MASK = 0x00400;
    public static final int UHF_TID_MEMORY_MASK = 0x02000;
    public static final int UHF_TID_MEMORY_PERM_MASK = 0x01000;
    public static final int UHF_EPC_MEMORY_MASK = 0x08000;
    public static final int UHF_EPC_MEMORY_PERM_MASK = 0x04000;
    // The lock bits fill positions 0 to 9, one per constant: user memory 0–1, TID 2–3, EPC 4–5,
    // access password 6–7, kill password 8–9. In each pair the PERM variant is the lower bit, e.g.
    // TID_PERM 0x04 (bit 2) and TID 0x08 (bit 3).
    public static final int UHF_ACCESS_PWD_LOCK = 0x80;
    public static final int UHF_ACCESS_PWD_PERM_LOCK = 0x40;
    public static final int UHF_KILL_PWD_LOCK = 0x200;
    public static final int UHF_KILL_PWD_PERM_LOCK = 0x100;
    public static final int UHF_USER_MEMORY_LOCK = 0x02;
    public static final int UHF_USER_MEMORY_PERM_LOCK = 0x01;
    public static final int UHF_TID_MEMORY_LOCK = 0x08;
    public static final int UHF_TID_MEMORY_PERM_LOCK = 0x04;
    public static final int UHF_EPC_MEMORY_LOCK = 0x20;
    public static final int UHF_EPC_MEMORY_PERM_LOCK = 0x10;

    // Return code constants
    public static final int RCODE_NONE = 0x00;
    // Apart from RCODE_NONE = 0, the high byte groups the codes: 0xf0 general, 0xf2 unavailable,
    // 0xf3 GATT, 0xf4 USB permission. So (code & 0xff00) == 0xf300 tests for any GATT code; e.g.
    // 0xf30d & 0xff00 = 0xf300.
    public static final int RCODE_UNKNOWN_FAILED = 0xf000;
    public static final int RCODE_UNAVAILABLE = 0xf200;
    // The USB code is declared before the GATT group but is numerically above it (0xf400 >
    // 0xf30d), so declaration order is not value order.
    public static final int RCODE_USB_NO_PERMISSION = 0xf400;
    public static final int RCODE_GATT_FAILURE = 0xf300;
    // The GATT codes run contiguously from the 0xf300 base to 0xf30d; the next unused value in
    // this group is 0xf30e.
    public static final int RCODE_GATT_INSUFFICIENT_AUTHENTICATION = 0xf301;
    public static final int RCODE_GATT_REQUEST_NOT_SUPPORTED = 0xf302;
    public static final int RCODE_GATT_INSUFFICIENT_ENCRYPTION = 0xf303;
    public static final int RCODE_GATT_INVALID_OFFSET = 0xf304;
    public static final int RCODE_GATT_INVALID_ATTRIBUTE_LENGTH = 0xf305;
    public static final int RCODE_GATT_CONNECTION_CONGESTED = 0xf306;
    public static final int RCODE_GATT_DISCOVER_SERVICE = 0xf307;
    public static final int RCODE_GATT_DISCOVER_CHARACTERISTIC = 0xf308;
    public static final int RCODE_GATT_READ_VALUE = 0xf309;
    public static final int RCODE_GATT_READ_NOT_PERMITTED = 0xf30a;
    public static final int RCODE_GATT_WRITE_VALUE = 0xf30b;
    public static final int RCODE_GATT_WRITE_NOT_PERMITTED = 0xf30c;
    public static final int RCODE_GATT_WRITE_CCCD_FAIL = 0xf30d;

    // These list-type keys are Strings, not an enum, so compare them with equals(); == only holds
    // when both sides are the same String object.
    public static class DeviceListType {

        public static final String BONDED_BLUETOOTH_LIST = "BondedBluetooth";

        public static final String SCANNED_BLUETOOTH_LIST = "ScannedBluetooth";

        public static final String ATTACHED_USB_LIST = "AttachedUsbDevice";
    }

    // WiFiProtocol has no lookup method, so UDP is ordinal 0 through HTTP_POST at ordinal 3.
    public enum WiFiProtocol {
        UDP, TCP, HTTP_GET, HTTP_POST
    }

    // UHFUniqueType has no lookup; its ordinals are DISABLE 0, EPC 1, TID 2, EPC_TID 3.
    public enum UHFUniqueType {
        DISABLE, EPC, TID, EPC_TID
    }

    public enum UHFModuleType {
        /**
         * The ordinal is the raw module code, with MODULE_DETACHED at 0. The 0_5W and 1_0W names
         * alternate in declaration order (MODULE_1_0W_TYPE2 is 3 and MODULE_0_5W_TYPE2 is 4), so
         * appending is the only change that keeps existing codes.
         */
        MODULE_DETACHED, MODULE_0_5W_TYPE1, MODULE_1_0W_TYPE1, MODULE_1_0W_TYPE2, MODULE_0_5W_TYPE2, MODULE_1_0W_TYPE3, MODULE_1_0W_TYPE4;

        /**
         * Ordinal lookup: 0 gives MODULE_DETACHED, 6 gives MODULE_1_0W_TYPE4, and 7 or a negative
         * value gives null.
         */
        static UHFModuleType getModuleType(int value) {
            UHFModuleType result = null;
            UHFModuleType[] types = UHFModuleType.values();
            for (UHFModuleType type : types) {
                if (value == type.ordinal())
                    result = type;
            }
            return result;
        }
    }

    // The ordinals SINGLE 0, MULTIPLE 1, ACTIVE 2 are the raw values the lookup below expects.
    public enum UHFReadTagMode {
        SINGLE, MULTIPLE, ACTIVE;

        /**
         * Any value outside 0 to 2 returns null.
         */
        static UHFReadTagMode getReadTagMode(int value) {
            UHFReadTagMode result = null;
            UHFReadTagMode[] modes = UHFReadTagMode.values();
            for (UHFReadTagMode mode : modes) {
                if (value == mode.ordinal())
                    result = mode;
            }
            return result;
        }
    }

    // The memory bank number is the ordinal: RFU 0, EPC 1, TID 2, USER 3, so getMemoryBank(2)
    // returns TID.
    public enum UHFMemoryBank {
        RFU, EPC, TID, USER;

        static UHFMemoryBank getMemoryBank(int value) {
            UHFMemoryBank result = null;
            UHFMemoryBank[] banks = UHFMemoryBank.values();
            for (UHFMemoryBank bank : banks) {
                if (value == bank.ordinal())
                    result = bank;
            }
            return result;
        }
    }

    // There are seven formats with ordinals 0 to 6; getDataType(4) returns TID, and 7 returns
    // null.
    public enum UHFDataType {
        EPC, PC_EPC, RSSI_EPC, RSSI_PC_EPC, TID, EPC_TID, PC_EPC_TID;

        static UHFDataType getDataType(int value) {
            UHFDataType result = null;
            UHFDataType[] types = UHFDataType.values();
            for (UHFDataType type : types) {
                if (value == type.ordinal())
                    result = type;
            }
            return result;
        }
    }

    // NFC_RFID is 0 and BARCODE is 1 by ordinal.
    public enum UHFReadMode {
        NFC_RFID, BARCODE;

        static UHFReadMode getReadMode(int value) {
            UHFReadMode result = null;
            UHFReadMode[] modes = UHFReadMode.values();
            for (UHFReadMode mode : modes) {
                if (value == mode.ordinal())
                    result = mode;
            }
            return result;
        }
    }

    // Region codes are explicit and start at 1 (US 0x01 through EU 0x04), while US's ordinal is 0.
    // Using ordinal() in place of getValue() would therefore be off by one for every region.
    public enum UHFRegion {
        US(0x01), KR(0x02), JP(0x03), EU(0x04);

        private int value;

        UHFRegion(int value) {
            this.value = value;
        }

        int getValue() {
            return this.value;
        }

        /**
         * The match is by stored code, so getRegion(0) returns null and getRegion(4) returns EU.
         */
        static UHFRegion getRegion(int value) {
            UHFRegion result = null;
            UHFRegion[] regions = UHFRegion.values();
            for (UHFRegion region : regions) {
                if (value == region.getValue())
                    result = region;
            }
            return result;
        }
    }

    // LEVEL0 to LEVEL12 have ordinals 0 to 12, equal to the number in each name.
    public enum UHFPowerLevel {
        LEVEL0, LEVEL1, LEVEL2, LEVEL3, LEVEL4, LEVEL5, LEVEL6, LEVEL7, LEVEL8, LEVEL9, LEVEL10, LEVEL11, LEVEL12;

        /**
         * Ordinal lookup, so 13 or any negative value returns null.
         */
        static UHFPowerLevel getPowerLevel(int value) {
            UHFPowerLevel result = null;
            UHFPowerLevel[] levels = UHFPowerLevel.values();
            for (UHFPowerLevel level : levels) {
                if (value == level.ordinal())
                    result = level;
            }
            return result;
        }
    }

    // BINARY is ordinal 0 and HEX_DECIMAL is ordinal 1.
    public enum UHFDataFormat {
        BINARY, HEX_DECIMAL;

        static UHFDataFormat getDataFormat(int value) {
            UHFDataFormat result = null;
            UHFDataFormat[] formats = UHFDataFormat.values();
            for (UHFDataFormat format : formats) {
                if (value == format.ordinal())
                    result = format;
            }
            return result;
        }
    }

    // Ordinal n from 1 to 10 is the constant named n × 500 ms, and DISABLED is 0, so
    // getPowerTime(3) returns TIME_1500MS.
    public enum UHFPowerTime {
        DISABLED, TIME_500MS, TIME_1000MS, TIME_1500MS, TIME_2000MS, TIME_2500MS, TIME_3000MS, TIME_3500MS, TIME_4000MS, TIME_4500MS, TIME_5000MS;

        /**
         * Values outside 0 to 10 return null.
         */
        static UHFPowerTime getPowerTime(int value) {
            UHFPowerTime result = null;
            UHFPowerTime[] times = UHFPowerTime.values();
            for (UHFPowerTime time : times) {
                if (value == time.ordinal())
                    result = time;
            }
            return result;
        }
    }

    // The stored values are explicit and not contiguous; each decimal value equals the number in
    // its name (0x0A = 10, 0x0F = 15, 0x1E = 30, 0x2D = 45, 0x3C = 60). Ordinals and values
    // therefore differ for every constant except DISABLED.
    public enum HibernationTimeout {
        DISABLED(0x00), MINUTES_10(0x0A), MINUTES_15(0x0F), MINUTES_30(0x1E), MINUTES_45(0x2D), MINUTES_60(0x3C);

        private int value;

        HibernationTimeout(int value) {
            this.value = value;
        }

        int getValue() {
            return this.value;
        }

        /**
         * The match is exact with no rounding, so 20 returns null, while 45 returns MINUTES_45.
         */
        static HibernationTimeout getHibernationTimeoutByValue(int value) {
            HibernationTimeout result = null;
            HibernationTimeout[] timeouts = HibernationTimeout.values();
            for (HibernationTimeout timeout : timeouts) {
                if (value == timeout.getValue())
                    result = timeout;
            }
            return result;
        }
    }

    // There are sixteen levels, with ordinals 0 to 15 equal to their names.
    public enum BrightnessLevel {
        LEVEL0, LEVEL1, LEVEL2, LEVEL3, LEVEL4, LEVEL5, LEVEL6, LEVEL7, LEVEL8, LEVEL9, LEVEL10, LEVEL11, LEVEL12, LEVEL13, LEVEL14, LEVEL15;

        /**
         * Ordinal lookup, so 16 or any negative value returns null.
         */
        static BrightnessLevel GetBrightnessLevel(int value) {
            BrightnessLevel result = null;
            BrightnessLevel[] levels = BrightnessLevel.values();
            for (BrightnessLevel level : levels) {
                if (value == level.ordinal())
                    result = level;
            }
            return result;
        }
    }

    // Each stored value's decimal equals the number in its name, in steps of ten: 0x28 = 40, 0x32
    // = 50, 0x3c = 60, 0x46 = 70, 0x50 = 80, 0x5a = 90.
    public enum ChargingThreshold {
        THRESHOLD_40(0x28), THRESHOLD_50(0x32), THRESHOLD_60(0x3c), THRESHOLD_70(0x46), THRESHOLD_80(0x50), THRESHOLD_90(0x5a);

        private int value;

        ChargingThreshold(int value) {
            this.value = value;
        }

        int getValue() {
            return this.value;
        }

        /**
         * The match is by stored value, not ordinal, so getThreshold(0x32) returns THRESHOLD_50,
         * while 45 or 1 returns null.
         */
        static ChargingThreshold getThreshold(int value) {
            ChargingThreshold result = null;
            ChargingThreshold[] thresholds = ChargingThreshold.values();
            for (ChargingThreshold threshold : thresholds) {
                if (value == threshold.getValue())
                    result = threshold;
            }
            return result;
        }
    }

    // PACKET_FORMAT is ordinal 0 and DATA_ONLY is ordinal 1.
    public enum NFCDataFormat {
        PACKET_FORMAT, DATA_ONLY;

        static NFCDataFormat GetNFCDataFormat(int value) {
            NFCDataFormat result = null;
            NFCDataFormat[] formats = NFCDataFormat.values();
            for (NFCDataFormat format : formats) {
                if (value == format.ordinal())
                    result = format;
            }
            return result;
        }
    }

    // The stored length is in bytes: 16, 24 and 32 bytes times 8 give the 128, 192 and 256 bits in
    // the names.
    public enum AESBitLengths {
        AES_128_BITS(16), AES_192_BITS(24), AES_256_BITS(32);

        private int length;

        AESBitLengths(int length) {
            this.length = length;
        }

        /**
         * This returns bytes, not bits; AES_256_BITS gives 32.
         */
        int getKeyLength() {
            return this.length;
        }

        /**
         * The lookup is by ordinal, not by length: 0 gives AES_128_BITS and 2 gives AES_256_BITS,
         * while 16, 32 or 128 give null. A value from getKeyLength() therefore does not round-trip
         * through this method.
         */
        static AESBitLengths GetAESBitLengths(int value) {
            AESBitLengths result = null;
            AESBitLengths[] lengths = AESBitLengths.values();
            for (AESBitLengths length : lengths) {
                if (value == length.ordinal())
                    result = length;
            }
            return result;
        }
    }

    // NORMAL_TEXT is ordinal 0 and REVERSE_TEXT is ordinal 1.
    public enum MessageTextAttribute {
        NORMAL_TEXT, REVERSE_TEXT;

        static MessageTextAttribute GetMessageTextAttribute(int value) {
            MessageTextAttribute result = null;
            MessageTextAttribute[] attributes = MessageTextAttribute.values();
            for (MessageTextAttribute attribute : attributes) {
                if (value == attribute.ordinal())
                    result = attribute;
            }
            return result;
        }
    }

    // The language codes skip 0x02, so from FRENCH onward the code is one more than the ordinal
    // (FRENCH: ordinal 2, code 3), and GetLanguage(2) returns null.
    public enum Language {
        DISABLE(0x00), ENGLISH(0x01), FRENCH(0x03), ITALIAN(0x04), SPANISH(0x05), KOREAN(0x06), JAPANESE(0x07);

        private int value;

        Language(int value) {
            this.value = value;
        }

        int GetValue() {
            return this.value;
        }

        /**
         * This lookup is public, so code outside the package can call it, unlike most lookups
         * here, which are package-private.
         */
        public static Language GetLanguage(int value) {
            Language result = null;
            Language[] languages = Language.values();
            for (Language language : languages) {
                if (value == language.GetValue())
                    result = language;
            }
            return result;
        }
    }

    // The ordinals run in pairs per LED group, with even values off and odd values on: GREEN 0/1,
    // RED 2/3, BOTH 4/5.
    public enum LEDState {
        GREEN_LED_OFF, GREEN_LED_ON, RED_LED_OFF, RED_LED_ON, BOTH_LED_OFF, BOTH_LED_ON;

        /**
         * Ordinal lookup, so any value outside 0 to 5 returns null.
         */
        static LEDState GetLEDState(int ledsState) {
            LEDState result = null;
            LEDState[] ledStates = LEDState.values();
            for (LEDState ledState : ledStates) {
                if (ledState.ordinal() == ledsState)
                    result = ledState;
            }
            return result;
        }
    }

    // Each decimal value equals the named duration counted in seconds: SECONDS_10 0x0a = 10,
    // MINUTE_1 0x3c = 60, MINUTES_2 0x78 = 120, MINUTES_5 0x12c = 300, MINUTES_10 0x258 = 600. The
    // last two exceed 0xff and do not fit in one byte.
    public enum SleepTimeout {
        DISABLED(0x00), SECOND_1(0x01), SECONDS_2(0x02), SECONDS_3(0x03), SECONDS_4(0x04), SECONDS_5(0x05), SECONDS_10(0x0a),
        SECONDS_20(0x14), SECONDS_30(0x1e), MINUTE_1(0x3c), MINUTES_2(0x78), MINUTES_5(0x12c), MINUTES_10(0x258);

        private int value;

        SleepTimeout(int value) {
            this.value = value;
        }

        int GetValue() {
            return this.value;
        }

        /**
         * The match is exact, so 6 returns null because no SECONDS_6 exists, and 300 returns
         * MINUTES_5.
         */
        static SleepTimeout GetSleepTimeout(int value) {
            SleepTimeout result = null;
            SleepTimeout[] timeouts = SleepTimeout.values();
            for (SleepTimeout timeout : timeouts) {
                if (value == timeout.GetValue())
                    result = timeout;
            }
            return result;
        }
    }

    // NONE is 0, TONE is 1 and SOUND is 2 by ordinal.
    public enum ReadingBeep {
        NONE, TONE, SOUND;

        static ReadingBeep getReadingBeepByValue(int value) {
            ReadingBeep result = null;
            ReadingBeep[] beeps = ReadingBeep.values();
            for (ReadingBeep beep : beeps) {
                if (value == beep.ordinal())
                    result = beep;
            }
            return result;
        }
    }

    // ERASE is 0 and SELECT is 1 by ordinal.
    public enum PartialDataAction {
        ERASE, SELECT;

        static PartialDataAction GetActionFlag(int value) {
            PartialDataAction result = null;
            PartialDataAction[] actions = PartialDataAction.values();
            for (PartialDataAction action : actions) {
                if (value == action.ordinal())
                    result = action;
            }
            return result;
        }
    }

    // Each option carries two bit positions, bitC and bitL, where -1 means the option has no bit
    // in that set. Two-argument constants give bitC first. One-argument constants set only bitC,
    // which ranges from 0 to 62 across two 32-bit words; bitL stays within 0 to 31.
    public enum BarcodeOption {
        CODABAR_NO_START_STOP_CHARS(-1, 0), REVERSE_DIRECTION(-1, 4), UPCE_AS_UPCA(28, 9), EAN8_AS_EAN13(26, 10), UPCE_AS_EAN13(25, 11),
        RETURN_CHECK_DIGIT(-1, 12), VERIFY_CHECK_DIGIT(-1, 13), WIDE_SCAN_ANGLE(-1, 14), HIGH_FILTER_MODE(-1, 15), UPCA_AS_EAN13(27, 19),
        I2OF5_VERIFY_CHECK_DIGIT(-1, 22), CODE39_VERIFY_CHECK_DIGIT(-1, 23), I2OF5_RETURN_CHECK_DIGIT(-1, 26),
        CODE39_RETURN_CHECK_DIGIT(-1, 27), UPCE_RETURN_CHECK_DIGIT(-1, 28), UPCA_RETURN_CHECK_DIGIT(-1, 29),
        EAN8_RETURN_CHECK_DIGIT(-1, 30), EAN13_RETURN_CHECK_DIGIT(-1, 31),
        CODABAR_TRANSMIT_START_STOP(0), CODABAR_CHECK_DIGIT_VERIFY_NO_TRANSMIT(1), CODABAR_CHECK_DIGIT_VERIFY_TRANSMIT(2),
        CODABAR_CONCATENATION_ON(3), CODABAR_CONCATENATION_REQUIRE(4),

        CODE39_TRANSMIT_START_STOP(0x8),
        CODE39_CHECK_DIGIT_VERIFY_NO_TRANSMIT(0x9), CODE39_CHECK_DIGIT_VERIFY_TRANSMIT(0xA), CODE39_APPEND_ON(0xB),
        CODE39_FULL_ASCII_ON(0xC),

        I2OF5_CHECK_DIGIT_VERIFY_NO_TRANSMIT(16), I2OF5_CHECK_DIGIT_VERIFY_TRANSMIT(17), CODE11_CHECK_DIGIT(20),
        CODE128_ISBT_CONCATENATION_ON(21), TELEPEN_AIM_OUTPUT_AIM(22),

        POSI_CODE_AB_LIMITED_A_ON(30), POSI_CODE_AB_LIMITED_B_ON(31), UPCA_CHECK_DIGIT_VERIFY(32), UPCA_NUMBER_SYSTEM_ON(33),
        UPCA_2DIGIT_ADDENDA_ON(34), UPCA_5DIGIT_ADDENDA_ON(35), UPCA_ADDENDA_REQUIRED(36), UPCA_ADDENDA_SEPARATOR_ON(37),
        UPCA_EXTENDED_COUPON_CODE_ON(38), UPCE_EXPAND_ON(39), UPCE_ADDENDA_REQUIRED(40), UPCE_ADDENDA_SEPARATOR_ON(41),

        UPCE_CHECK_DIGIT_ON(42), UPCE_NUMBER_SYSTEM_ON(43), UPCE_2DIGIT_ADDENDA_ON(44), UPCE_5DIGIT_ADDENDA_ON(45),
        EAN13_CHECK_DIGIT_VERIFY(46), EAN13_2DIGIT_ADDENDA_ON(47), EAN13_5DIGIT_ADDENDA_ON(48), EAN13_ADDENDA_REQUIRED(49),
        EAN13_ADDENDA_SEPARATOR_ON(50), EAN13_ISBN_TRANSLATOR_ON(51), POSTNET_CHECK_DIGIT_TRANSMIT(52),
        PLANETCODE_CHECK_DIGIT_TRANSMIT(53),

        EAN8_VERIFY_CHECK_DIGIT(54), EAN8_2DIGIT_ADDENDA_ON(55), EAN8_5DIGIT_ADDENDA_ON(56), EAN8_ADDENDA_REQUIRED(57),
        EAN8_ADDENDA_SEPARATOR_ON(58),

        MSI_VERIFY_CHECK_CHARACTER_TRANSMIT(59), MSI_VERSION_ON(60), MSI_128_EMULATION(61), MSI_RSS_EMULATION(62),

        ;

        /**
         * A bitC of 32 or more addresses the second 32-bit word; GetMask folds it back into the
         * range 0 to 31.
         */
        private int _bitC;
        private int _bitL;

        /**
         * The parameters are named byteC and byteL, but they hold bit positions, which are stored
         * unchanged.
         */
        BarcodeOption(int byteC, int byteL) {
            _bitC = byteC;
            _bitL = byteL;
        }

        /**
         * The single-argument form delegates with bitL = -1, so these options never match a bitL
         * search except a search for -1.
         */
        BarcodeOption(int byteC) {
            this(byteC, -1);
        }

        int GetBitC() {
            return _bitC;
        }

        int GetBitL() {
            return _bitL;
        }

        /**
         * If bitC is present (> -1), the mask uses bitC, reduced by 32 when it is 32 or more;
         * otherwise it uses bitL.
         */
        int GetMask() {
            int bit = (_bitC > -1) ? _bitC : _bitL;
            // Worked examples: UPCE_AS_UPCA(28, 9) gives 1 << 28. MSI_RSS_EMULATION(62) gives 62 -
            // 32 = 30, so 1 << 30. REVERSE_DIRECTION(-1, 4) gives 1 << 4.
            // UPCA_CHECK_DIGIT_VERIFY(32) gives 1 << 0, the same mask as
            // CODABAR_TRANSMIT_START_STOP(0), so a mask alone does not identify which word it
            // belongs to.
            bit = (_bitC > -1) ? ((bit >= 32) ? bit - 32 : bit) : bit;

            // A bit of 31, as for EAN13_RETURN_CHECK_DIGIT, produces Integer.MIN_VALUE, a negative
            // int, so test masks with & rather than with a sign or magnitude comparison.
            return (1 << bit);
        }

        /**
         * Returns the first match in declaration order. The bitC values other than -1 are unique,
         * so those results are unambiguous, but a search for -1 returns
         * CODABAR_NO_START_STOP_CHARS, the first option declared without a bitC.
         */
        static BarcodeOption GetBarcodeOptionBitC(int bitc) {

            BarcodeOption match = null;
            BarcodeOption[] options = BarcodeOption.values();
            for (BarcodeOption option : options) {
                if (option.GetBitC() == bitc) {
                    match = option;
                    break;
                }
            }
            return match;
        }

        /**
         * Returns the first match; the bitL values other than -1 are unique, and a search for -1
         * returns CODABAR_TRANSMIT_START_STOP, the first option declared with bitL -1.
         */
        static BarcodeOption GetBarcodeOptionBitL(int bitl) {
            BarcodeOption match = null;
            BarcodeOption[] options = BarcodeOption.values();
            for (BarcodeOption option : options) {
                if (option.GetBitL() == bitl) {
                    match = option;
                    break;
                }
            }
            return match;
        }

        /**
         * This counts every option, including those present in only one of the two bit sets.
         */
        static int Count() {
            return BarcodeOption.values().length;
        }

        /**
         * The list is in declaration order, not sorted by bit, and includes the bitC values from
         * 32 up, which share masks with lower bits.
         */
        static ArrayList<BarcodeOption> GetAllBarcodeOptionsBitC() {
            ArrayList<BarcodeOption> list = new ArrayList<BarcodeOption>();
            BarcodeOption[] options = BarcodeOption.values();
            for (BarcodeOption option : options) {
                if (option.GetBitC() != -1)
                    list.add(option);
            }
            return list;
        }

        /**
         * The list is in declaration order and, unlike Symbology's bitL list, is not sorted by
         * bit.
         */
        static ArrayList<BarcodeOption> GetAllBarcodeOptionsBitL() {
            ArrayList<BarcodeOption> list = new ArrayList<BarcodeOption>();
            BarcodeOption[] options = BarcodeOption.values();
            for (BarcodeOption option : options) {
                if (option.GetBitL() != -1)
                    list.add(option);
            }
            return list;
        }

    }

    // Each symbology has a bitC position, a bitL position (-1 means absent), a display name and a
    // type group. Type-1 bitC values run from 0 to 24, and the other types use 32 and above.
    public enum Symbology {
        UPCE(-1, 3, "UPCE", 1), CODE35(-1, 11, "Code 35", 1), BOOKLANDEAN(-1, 12, "BooklandEAN", 1),
        EAN13WADDON(-1, 13, "EAN13wAddon", 1), EAN8WADDON(-1, 14, "EAN8wAddon", 1), UPCAWADDON(-1, 15, "UPCAwAddon", 1),
        UPCEWADDON(-1, 16, "UPCEwAddon", 1), GS1128(-1, 9, "GS1-128", 1), ITF14(-1, 5, "ITF 14", 1),
        CODABAR(0, 8, "Codabar", 1), CODE11(1, -1, "Code 11", 1), CODE32(2, -1, "Code 32", 1), CODE39(3, 4, "Code 39", 1),
        CODE93(4, 10, "Code 93", 1), CODE128(5, 6, "Code 128", 1), EAN8(6, 1, "EAN-8", 1), EAN13(7, 0, "EAN-13", 1),
        GS1_COMPOSIT(8, -1, "GS1 Composit", 1), I2OF5(9, 7, "I2of5", 1), MATRIX2OF5(10, -1, "Matrix 2of5", 1),
        MSI(11, -1, "MSI", 1), PLESSEY_CODE(12, -1, "Plessey", 1), POSICODE(13, -1, "PosiCode", 1),
        GS1_OMNI(14, 17, "GS1 Omni", 1), GS1_LIMITED(15, 18, "GS1 Limited", 1), GS1_EXPANDED(16, 19, "GS1 Expanded", 1),
        S2OF5IND(17, -1, "S2of5 Ind", 1), S2OF5IATA(18, -1, "S20f5 IATA", 1), TLC39(19, -1, "TLC39", 1),
        TELEPEN(20, -1, "Telepen", 1), TRIOPTIC(21, -1, "Trioptic", 1), UPCA(22, 2, "UPCA", 1), UPCE0(23, -1, "UPCE0", 1),
        UPCE1(24, -1, "UPCE1", 1),

        AZTEC_CODE(32, -1, "Aztec Code", 2), AZTEC_RUNES(33, -1, "Aztec Runes", 2), CODABLOCK_F(34, -1, "Codablock F", 2),
        CODE16K(35, -1, "Code 16K", 2), CODE49(36, -1, "Code 49", 2), DATA_MATRIX(37, -1, "Data Matrix", 2),
        MAXICODE(38, -1, "Maxi Code", 2), MICROPDF417(39, -1, "MicroPDF417", 2), PDF417(40, -1, "PDF417", 2),
        QR_CODE(41, -1, "QR Code", 2), HANXIN(42, -1, "HanXin Code", 2),

        POSTNET(44, -1, "Postnet", 3), PLANET_CODE(45, -1, "Planet Code", 3), BRITISH_POST(46, -1, "UK Post", 3),
        CANADIAN_POST(47, -1, "Canada Post", 3), KIX_POST(48, -1, "KIX Post", 3), AUSTRALIAN_POST(49, -1, "Aus Post", 3),
        JAPANESE_POST(50, -1, "Japan Post", 3), CHINA_POST(51, -1, "China Post", 3), KOREA_POST(52, -1, "Korea Post", 3),

        OCR_OFF(56, -1, "OCR Off", 4), OCR_A(57, -1, "OCR A", 4), OCR_B(58, -1, "OCR B", 4), OCR_US_CURRENCY(59, -1, "OCR USC", 4),
        OCR_MICR_E13B(60, -1, "OCR MICR", 4), OCR_SEMI_FONT(61, -1, "OCR SEMI", 4),

        UNDEFINED(-1, -1, "UNDEFINED", 1), OCR(-1, -1, "OCR", 1), VERICODE(-1, -1, "VeriCode", 1),
        GS1_DATABAR(-1, -1, "GS1 Databar", 1), NO_READ(-1, -1, "No Read", 1), DRIVER_LICENSE(-1, -1, "Driver License", 1),
        GS1_DATA_MATRIX(-1, -1, "GS1 Data Matrix", 1), MRZ(56, -1, "MRZ", 5), SOCIAL(-1, -1, "Social", 6);

        /**
         * This counts every constant, including the entries with -1 in both bit positions, such as
         * UNDEFINED and NO_READ.
         */
        static int Count() {
            return Symbology.values().length;
        }

        private int _bitC;
        private int _bitL;
        private String _name;
        private int _type; // 1 - 1D; 2- 2D; 3 -Postal; 4 -Ocr;5 -MRZ;
        // 6-Social;

        Symbology(int byteC, int byteL, String name, int type) {
            // The stored values are copied from the constant declarations unchanged; the bit
            // positions are read later by GetMask and the lookups.
            _type = type;
            _bitC = byteC;
            _bitL = byteL;
            _name = name;
        }

        int GetBitC() {
            return _bitC;
        }

        int GetBitL() {
            return _bitL;
        }

        /**
         * If bitC is present, type-1 symbologies use it directly and all other types subtract 32;
         * without a bitC, the bitL position is used.
         */
        int GetMask() {
            int bit = (_bitC > -1) ? _bitC : _bitL;
            // Worked examples: CODE39(3, 4) gives 1 << 3, because bitC wins over bitL. QR_CODE(41,
            // type 2) gives 41 - 32 = 9, the same mask as I2OF5(9). MRZ(56, type 5) and
            // OCR_OFF(56, type 4) both give 1 << 24. UPCE(-1, 3) gives 1 << 3.
            bit = (_bitC > -1) ? ((_type == 1) ? bit : bit - 32) : bit;

            // For entries with both positions at -1, such as UNDEFINED, the shift distance is -1.
            // Java uses only the low five bits of an int shift distance, so this gives 1 << 31 =
            // Integer.MIN_VALUE.
            return (1 << bit);
        }

        /**
         * The display name can differ from the identifier, e.g. BRITISH_POST is "UK Post" and
         * S2OF5IATA is "S20f5 IATA"; GetSymbology matches this string, not name().
         */
        public String GetName() {
            return _name;
        }

        int GetType() {
            return _type;
        }

        /**
         * Returns the first match in declaration order. OCR_OFF and MRZ share bitC 56, so 56
         * returns OCR_OFF, and -1 returns UPCE, the first entry without a bitC.
         */
        static Symbology GetSymbologyBitC(int bitc) {

            Symbology match = null;
            Symbology[] symbologies = Symbology.values();
            for (Symbology symbology : symbologies) {
                if (symbology.GetBitC() == bitc) {
                    match = symbology;
                    break;
                }
            }
            return match;
        }

        /**
         * Returns the first match; the bitL values other than -1 are unique, and -1 returns
         * CODE11, the first entry declared without a bitL.
         */
        static Symbology GetSymbologyBitL(int bitl) {
            Symbology match = null;
            Symbology[] symbologies = Symbology.values();
            for (Symbology symbology : symbologies) {
                if (symbology.GetBitL() == bitl) {
                    match = symbology;
                    break;
                }
            }
            return match;
        }

        /**
         * The match ignores case and the loop does not break, so the last matching constant wins.
         * "qr code" returns QR_CODE, while "QR_CODE" returns null because the display name is "QR
         * Code". A null name makes equalsIgnoreCase return false, so the result is null.
         */
        static Symbology GetSymbology(String name) {
            Symbology match = null;
            Symbology[] symbologies = Symbology.values();
            for (Symbology symbology : symbologies) {
                if (symbology.GetName().equalsIgnoreCase(name))
                    match = symbology;
            }
            return match;
        }

        /**
         * The list is in declaration order and includes both OCR_OFF and MRZ, which share bitC 56.
         */
        static ArrayList<Symbology> GetAllSymbologiesBitC() {
            ArrayList<Symbology> list = new ArrayList<Symbology>();
            Symbology[] symbologies = Symbology.values();
            for (Symbology symbology : symbologies) {
                if (symbology.GetBitC() != -1)
                    list.add(symbology);
            }
            return list;
        }

        /**
         * The entries are sorted by ascending bitL, so the list starts EAN13(0), EAN8(1), UPCA(2),
         * UPCE(3), CODE39(4), ITF14(5).
         */
        static ArrayList<Symbology> GetAllSymbologiesBitL() {
            ArrayList<Symbology> list = new ArrayList<Symbology>();
            Symbology[] symbologies = Symbology.values();
            for (Symbology symbology : symbologies) {
                if (symbology.GetBitL() != -1)
                    list.add(symbology);
            }
            // The comparator returns -1, 0 or 1 explicitly; since no two included entries share a
            // bitL, the order is fully determined.
            Collections.sort(list, new Comparator<Symbology>() {
                public int compare(Symbology arg0, Symbology arg1) {
                    return (arg0.GetBitL() < arg1.GetBitL()) ? -1 : ((arg0.GetBitL() == arg1.GetBitL()) ? 0 : 1);
                }
            });
            return list;
        }
    }

    // The eight font sizes have ordinals 0 to 7, from FONT8X8 to FONT32X32.
    public enum FontSize {
        FONT8X8, FONT10X16, FONT16X16, FONT16X24, FONT16X32, FONT24X24, FONT24X32, FONT32X32;

        /**
         * Ordinal lookup, so 8 or any negative value returns null.
         */
        static FontSize GetFontSize(int value) {
            FontSize result = null;
            FontSize[] sizes = FontSize.values();
            for (FontSize size : sizes) {
                if (value == size.ordinal())
                    result = size;
            }
            return result;
        }
    }

    // The tag codes run contiguously from 0x70 to 0x7d, with UNDEFINED at 0x00. This enum has no
    // lookup by code, so converting a raw code needs a scan over _type.
    public enum NFCTag {

        NDEF_TYPE1(0x70, "NDEF_TYPE1"), NDEF_TYPE2(0x71, "NDEF_TYPE2"), RFID(0x72, "RFID"), CALYPSO(0x73, "CALYPSO"),
        MIFARE_4K(0x74, "MIFARE_4K"), TYPE_A(0x75, "TYPE_A"), TYPE_B(0x76, "TYPE_B"), FELICA(0x77, "FELICA"), JEWEL(0x78, "JEWEL"),
        MIFARE_1K(0x79, "MIFARE_1K"), MIFARE_UL_C(0x7a, "MIFARE_UL_C"), MIFARE_UL(0x7b, "MIFARE_UL"),
        MIFARE_DESFIRE(0x7c, "MIFARE_DESFIRE"), ISO15693(0x7d, "ISO15693"), UNDEFINED(0x00, "UNDEFINED");

        /**
         * These fields are package-private and read directly within the package; _name spells the
         * identifier of each constant.
         */
        int _type;
        String _name;

        /**
         * Each constant is given its own identifier as its string, so GetName() returns the same
         * text as name() for every tag here.
         */
        public String GetName() {
            return _name;
        }

        NFCTag(int value, String name) {
            _type = value;
            _name = name;
        }
    }

    // The raw configuration values 0 to 4 equal the ordinals in declaration order.
    public enum MemoryConfiguration {
        MEMORY_0P5M_3P5M(0x00), MEMORY_1M_3M(0x01), MEMORY_2M_2M(0x02), MEMORY_3M_1M(0x03), MEMORY_4M_0M(0x04);

        /**
         * The -1 initializer runs before the constructor body, which overwrites it, so
         * GetMemoryConfiguration() never returns -1 for any constant.
         */
        private int _memoryConfiguration = -1;

        int GetMemoryConfiguration() {
            return _memoryConfiguration;
        }

        MemoryConfiguration(int value) {
            _memoryConfiguration = value;
        }

        /**
         * This static method shares its name with the instance getter and is told apart only by
         * its int parameter; any value outside 0 to 4 returns null.
         */
        static MemoryConfiguration GetMemoryConfiguration(int value) {
            MemoryConfiguration temp = null;
            MemoryConfiguration[] configurationArray = MemoryConfiguration.values();
            for (MemoryConfiguration conf : configurationArray) {
                if (conf.GetMemoryConfiguration() == value)
                    temp = conf;
            }
            return temp;
        }
    }

    // NONE is 0, PREFIX is 1 and SUFFIX is 2; these raw values equal the ordinals.
    public enum AIMIDStatus {
        NONE(0x00), PREFIX(0x01), SUFFIX(0x02);

        private int _aimIdStatus = -1;

        int GetAIMIDStatus() {
            return _aimIdStatus;
        }

        AIMIDStatus(int value) {
            _aimIdStatus = value;
        }

        /**
         * The match is by stored value; 3 or any negative value returns null.
         */
        static AIMIDStatus GetAIMIDStatus(int value) {
            AIMIDStatus result = null;
            AIMIDStatus[] statuses = AIMIDStatus.values();
            for (AIMIDStatus status : statuses) {
                if (status.GetAIMIDStatus() == value)
                    result = status;
            }
            return result;
        }

        static int Count() {
            return AIMIDStatus.values().length;
        }
    }

    // The values VERTICAL 0, HORIZONTAL 1 and ALL 2 equal the ordinals.
    public enum ScrollType {
        VERTICAL(0x00), HORIZONTAL(0x01), ALL(0x02);

        private int type = -1;

        int GetValue() {
            return type;
        }

        ScrollType(int value) {
            type = value;
        }

        /**
         * The loop variable reuses the name type, which shadows the instance field only inside
         * this static loop. Unknown values return null.
         */
        static ScrollType GetScrollType(int value) {
            ScrollType result = null;
            ScrollType[] types = ScrollType.values();
            for (ScrollType type : types) {
                if (type.GetValue() == value)
                    result = type;
            }
            return result;
        }
    }

    // The display formats use the values 0 to 6, equal to the ordinals.
    public enum DisplayFormat {
        TIME_BATTERY(0x00), TYPE_TIME(0x01), TYPE_BATTERY(0x02), MEMORY(0x03), GPS(0x04), BARCODE_ONLY(0x05), GRAPHIC(0x06);

        private int _format = -1;

        int GetValue() {
            return _format;
        }

        DisplayFormat(int value) {
            _format = value;
        }

        /**
         * Values outside 0 to 6 return null.
         */
        static DisplayFormat GetDisplayFormat(int value) {
            DisplayFormat result = null;
            DisplayFormat[] formats = DisplayFormat.values();
            for (DisplayFormat format : formats) {
                if (format.GetValue() == value)
                    result = format;
            }
            return result;
        }
    }

    // NONE is 0, LOW is 1 and HIGH is 2, and no other raw volume is accepted.
    public enum Volume {
        NONE(0x00), LOW(0x01), HIGH(0x02);

        private int _volume = -1;

        int GetVolume() {
            return _volume;
        }

        Volume(int value) {
            _volume = value;
        }

        /**
         * This static method shares its name with the instance getter; values above 2 or below 0
         * return null.
         */
        static Volume GetVolume(int value) {
            Volume temp = null;
            Volume[] volumes = Volume.values();
            for (Volume vol : volumes) {
                if (vol.GetVolume() == value) {
                    temp = vol;
                }
            }
            return temp;
        }

        static int Count() {
            return Volume.values().length;
        }
    }

    public enum MRZMode {
        MRZ_MODE_NONE, MRZ_MODE_OCR, MRZ_MODE_MRZ

    }

    // The profile codes 0 to 4 equal the ordinals; the 0x00 initializer is overwritten by the
    // constructor.
    public enum DeviceProfile {
        SPP(0x00), HID_iOS(0x01), iPHONE(0x02), SPP2_0(0x03), HID_NORMAL(0x04);
        private int value = 0x00;

        int GetValue() {
            return value;
        }

        DeviceProfile(int val) {
            value = val;
        }

        /**
         * The loop keeps the last match; with unique codes, 5 or any negative value returns null.
         */
        static DeviceProfile GetDeviceProfile(int value) {
            DeviceProfile profile = null;
            DeviceProfile[] profiles = DeviceProfile.values();
            for (DeviceProfile profile2 : profiles) {
                if (profile2.GetValue() == value) {
                    profile = profile2;
                }
            }
            return profile;
        }
    }

    // Each value equals its minute count, running contiguously from 1 to 30; MINUTES_16 is written
    // 0x010, which is still 16.
    public enum BluetoothAutoPowerOffDelay {
        MINUTE_1(0x01), MINUTES_2(0x02), MINUTES_3(0x03), MINUTES_4(0x04), MINUTES_5(0x05), MINUTES_6(0x06), MINUTES_7(0x07),
        MINUTES_8(0x08), MINUTES_9(0x09), MINUTES_10(0x0A), MINUTES_11(0x0B), MINUTES_12(0x0C), MINUTES_13(0x0D), MINUTES_14(0x0E),
        MINUTES_15(0x0F), MINUTES_16(0x010), MINUTES_17(0x11), MINUTES_18(0x12), MINUTES_19(0x13), MINUTES_20(0x14), MINUTES_21(0x15),
        MINUTES_22(0x16), MINUTES_23(0x17), MINUTES_24(0x18), MINUTES_25(0x19), MINUTES_26(0x1a), MINUTES_27(0x1b), MINUTES_28(0x1c),
        MINUTES_29(0x1d), MINUTES_30(0x1e);

        private int _minutes;

        int GetMinutes() {
            return _minutes;
        }

        BluetoothAutoPowerOffDelay(int mins) {
            _minutes = mins;
        }

        /**
         * Never returns null: values below 1 give MINUTES_5, values 1 to 30 match exactly, and
         * anything above 30 gives MINUTES_30. For example, 0 gives MINUTES_5, 12 gives MINUTES_12
         * and 45 gives MINUTES_30.
         */
        static BluetoothAutoPowerOffDelay GetBluetoothAutoPowerOffDelay(int value) {
            if (value < 1)
                return BluetoothAutoPowerOffDelay.MINUTES_5;

            // Unlike the other lookups, this loop returns at the first match and reads _minutes
            // directly.
            BluetoothAutoPowerOffDelay[] delays = BluetoothAutoPowerOffDelay.values();
            for (BluetoothAutoPowerOffDelay delay : delays) {
                if (delay._minutes == value)
                    return delay;
            }
            return BluetoothAutoPowerOffDelay.MINUTES_30;
        }
    }

    // The ordinal is the delay in seconds: DISABLED 0, then SECOND_1 through SECONDS_10 at 1 to
    // 10.
    public enum BluetoothAutoPowerOnDelay {
        DISABLED, SECOND_1, SECONDS_2, SECONDS_3, SECONDS_4, SECONDS_5, SECONDS_6, SECONDS_7, SECONDS_8, SECONDS_9, SECONDS_10;

        /**
         * Never returns null: negative values give DISABLED, 0 to 10 match by ordinal, and values
         * above 10 give SECONDS_10. For example, -3 gives DISABLED, 4 gives SECONDS_4 and 25 gives
         * SECONDS_10.
         */
        static BluetoothAutoPowerOnDelay GetBluetoothAutoPowerOnDelay(int value) {
            BluetoothAutoPowerOnDelay result = null;
            if (value < 0)
                result = DISABLED;
            else {
                BluetoothAutoPowerOnDelay[] delays = BluetoothAutoPowerOnDelay.values();
                for (BluetoothAutoPowerOnDelay delay : delays) {
                    if (value == delay.ordinal())
                        result = delay;
                }
            }
            // This fallback is reached only for values above 10, because negative values were
            // already set to DISABLED.
            if (result == null)
                result = SECONDS_10;
            return result;
        }
    }

    // DISABLE is 0 through REPLACE_TO_PIPE at 3, by ordinal.
    public enum HIDControlCharacter {
        DISABLE, ALT_NUMPAD, CNTL_CHAR, REPLACE_TO_PIPE;

        static HIDControlCharacter GetHIDControlCharacter(int value) {
            HIDControlCharacter result = null;
            HIDControlCharacter[] characters = HIDControlCharacter.values();
            for (HIDControlCharacter character : characters) {
                if (value == character.ordinal())
                    result = character;
            }
            return result;
        }
    }

    // Each decimal value equals the milliseconds in its name: 0x0a = 10, 0x14 = 20, 0x1e = 30,
    // 0x32 = 50, 0x64 = 100.
    public enum HIDInterDelay {
        DISABLED(0x00), MSECS_10(0x0a), MSECS_20(0x14), MSECS_30(0x1e), MSECS_50(0x32), MSECS_100(0x64);

        private int value;

        int GetValue() {
            return value;
        }

        HIDInterDelay(int value) {
            this.value = value;
        }

        /**
         * The match is exact, so 40 returns null.
         */
        static HIDInterDelay GetHIDInterDelay(int value) {
            HIDInterDelay result = null;
            HIDInterDelay[] delays = HIDInterDelay.values();
            for (HIDInterDelay delay : delays) {
                if (value == delay.GetValue())
                    result = delay;
            }
            return result;
        }
    }

    // The values skip 4, so GetHIDInitialDelay(4) returns null; SECONDS_10 is 0x0a = 10.
    public enum HIDInitialDelay {
        DISABLED(0x00), SECOND_1(0x01), SECONDS_2(0x02), SECONDS_3(0x03), SECONDS_5(0x05), SECONDS_10(0x0a);

        private int value;

        int GetValue() {
            return value;
        }

        HIDInitialDelay(int value) {
            this.value = value;
        }

        static HIDInitialDelay GetHIDInitialDelay(int value) {
            HIDInitialDelay result = null;
            HIDInitialDelay[] delays = HIDInitialDelay.values();
            for (HIDInitialDelay delay : delays) {
                if (value == delay.GetValue())
                    result = delay;
            }
            return result;
        }
    }

    // The keyboard codes 0 to 4 equal the ordinals and differ from Language codes: ENGLISH is 0
    // here but 1 there, and ITALIAN is 2 here but 4 there. Do not convert between the two enums by
    // number.
    public enum HIDKeyboard {
        ENGLISH(0x00), GERMAN(0x01), ITALIAN(0x02), FRENCH(0x03), SPANISH(0x04);

        private int value;

        int GetValue() {
            return value;
        }

        HIDKeyboard(int value) {
            this.value = value;
        }

        static HIDKeyboard GetHIDKeyboard(int value) {
            HIDKeyboard result = null;
            HIDKeyboard[] keys = HIDKeyboard.values();
            for (HIDKeyboard key : keys) {
                if (value == key.GetValue())
                    result = key;
            }
            return result;
        }
    }

    // The values skip 6 to 9 and 11 to 14, so a lookup of 7 returns null, while 0x0f = 15 matches
    // MINUTES_15.
    public enum HIDAutoLockTime {
        DISABLED(0x00), MINUTE_1(0x01), MINUTES_2(0x02), MINUTES_3(0x03), MINUTES_4(0x04), MINUTES_5(0x05), MINUTES_10(0x0a), MINUTES_15(0x0f);

        private int value;

        int GetValue() {
            return value;
        }

        HIDAutoLockTime(int value) {
            this.value = value;
        }

        /**
         * The loop keeps the last match by stored value; unknown values return null.
         */
        static HIDAutoLockTime GetHIDAutoLockTime(int value) {
            HIDAutoLockTime result = null;
            HIDAutoLockTime[] times = HIDAutoLockTime.values();
            for (HIDAutoLockTime time : times) {
                if (value == time.GetValue())
                    result = time;
            }
            return result;
        }
    }

    // NORMAL is 0 and APPLICATION is 1; the -1 initializer below is overwritten by the
    // constructor.
    public enum OperationMode {
        NORMAL(0x00), APPLICATION(0x01);

        private int _mode = -1;

        int GetMode() {
            return _mode;
        }

        OperationMode(int value) {
            _mode = value;
        }

        /**
         * Values other than 0 and 1 return null.
         */
        static OperationMode GetOperationMode(int value) {
            OperationMode temp = null;
            OperationMode[] operationModes = OperationMode.values();
            for (OperationMode mode : operationModes) {
                if (mode.GetMode() == value)
                    temp = mode;
            }
            return temp;
        }

        static int Count() {
            return OperationMode.values().length;
        }
    }

    // NORMAL is 0 and SAVE is 1.
    public enum GPSPowerMode {
        NORMAL(0x00), SAVE(0x01);

        private int _mode;

        GPSPowerMode(int mode) {
            _mode = mode;
        }

        int GetGPSPowerMode() {
            return _mode;
        }

        /**
         * This static method has the same name as the instance getter; values other than 0 and 1
         * return null.
         */
        static GPSPowerMode GetGPSPowerMode(int value) {
            GPSPowerMode temp = null;
            GPSPowerMode[] gpsPowerModes = GPSPowerMode.values();
            for (GPSPowerMode gpsPowerMode : gpsPowerModes) {
                if (gpsPowerMode.GetGPSPowerMode() == value)
                    temp = gpsPowerMode;
            }
            return temp;
        }
    }

    // The ordinals 0 to 4 run from WEDGE_ONLY to STORE_IF_NOT_SENT.
    public enum DataProcess {
        WEDGE_ONLY, WEDGE_STORE_ALWAYS, STORE_ONLY, STORE_IF_SENT, STORE_IF_NOT_SENT;

        /**
         * This lookup is public, unlike most in this class; values outside 0 to 4 return null.
         */
        public static DataProcess GetDataProcess(int value) {
            DataProcess result = null;
            DataProcess[] processes = DataProcess.values();
            for (DataProcess process : processes) {
                if (value == process.ordinal())
                    result = process;
            }
            return result;
        }
    }

    // The ordinals are NONE 0, CR 1, LF 2, CRLF 3, TAB 4, RIGHT_ARROW 5, LEFT_ARROW 6, DOWN_ARROW
    // 7, UP_ARROW 8.
    public enum DataTerminator {
        NONE, CR, LF, CRLF, TAB, RIGHT_ARROW, LEFT_ARROW, DOWN_ARROW, UP_ARROW;

        /**
         * Ordinal lookup, so 9 or any negative value returns null.
         */
        static DataTerminator GetDataTerminator(int value) {
            DataTerminator result = null;
            DataTerminator[] terminators = DataTerminator.values();
            for (DataTerminator terminator : terminators) {
                if (value == terminator.ordinal())
                    result = terminator;
            }
            return result;
        }

        /**
         * The bytes are decoded with the platform default charset and then parsed as decimal text,
         * so the array must hold digit characters: the bytes of "3" give CRLF, while a one-byte
         * array holding the value 3 does not parse and gives null. A null array reaches the String
         * constructor before the try below.
         */
        static DataTerminator GetDataTerminator(byte[] temp) {
            return GetDataTerminator(new String(temp));
        }

        /**
         * Integer.parseInt accepts only an optional sign and decimal digits. Empty, spaced or null
         * text throws NumberFormatException, which is caught here and becomes null. "12" parses
         * but matches no ordinal, so it also returns null.
         */
        static DataTerminator GetDataTerminator(String temp) {
            DataTerminator terminator = null;
            try {
                terminator = GetDataTerminator(Integer.parseInt(temp));
            } catch (Exception ex) {
                // not a number: no terminator
            }
            return terminator;
        }
    }

    // BARCODE_ONLY is 0 and PACKET_DATA is 1.
    public enum DataFormat {
        BARCODE_ONLY, PACKET_DATA;

        static DataFormat GetDataFormat(int value) {
            DataFormat result = null;
            DataFormat[] formats = DataFormat.values();
            for (DataFormat format : formats) {
                if (value == format.ordinal())
                    result = format;
            }
            return result;
        }
    }

    // The ordinals 0 to 4 run from CONTINUOUS to EXTRA_LONG.
    public enum RereadDelay {
        CONTINUOUS, SHORT, MEDIUM, LONG, EXTRA_LONG;

        static RereadDelay GetRereadDelay(int value) {
            RereadDelay result = null;
            RereadDelay[] delays = RereadDelay.values();
            for (RereadDelay delay : delays) {
                if (value == delay.ordinal())
                    result = delay;
            }
            return result;
        }
    }

    // ISO is 0, OTHER_1 is 1 and AAMVA is 2.
    public enum MSRCardType {
        ISO, OTHER_1, AAMVA;

        static MSRCardType GetMSRCardType(int value) {
            MSRCardType result = null;
            MSRCardType[] types = MSRCardType.values();
            for (MSRCardType type : types) {
                if (value == type.ordinal())
                    result = type;
            }
            return result;
        }
    }

    // PAYLOAD is 0 and PACKET is 1.
    public enum MSRDataType {
        PAYLOAD, PACKET;

        static MSRDataType GetMSRDataType(int value) {
            MSRDataType result = null;
            MSRDataType[] types = MSRDataType.values();
            for (MSRDataType type : types) {
                if (value == type.ordinal())
                    result = type;
            }
            return result;
        }
    }

    // MSRTrack has no lookup, so each ordinal is one less than the track number in the name
    // (TRACK1 is 0).
    public enum MSRTrack {
        TRACK1, TRACK2, TRACK3;

    }

    // The ordinals run from NONE 0 to TAB 7; CR is 4 here but 1 in DataTerminator, so raw values
    // are specific to each enum.
    public enum MSRTrackSeparator {
        NONE, SPACE, COMMA, SEMICOLON, CR, LF, CRLF, TAB;

        static MSRTrackSeparator GetMSRTrackSeparator(int value) {
            MSRTrackSeparator result = null;
            MSRTrackSeparator[] separators = MSRTrackSeparator.values();
            for (MSRTrackSeparator separator : separators) {
                if (value == separator.ordinal())
                    result = separator;
            }
            return result;
        }
    }

    // NONE is 0 and AES is 1.
    public enum MSRDataEncryption {
        NONE, AES;

        static MSRDataEncryption GetMSRDataEncryption(int value) {
            MSRDataEncryption result = null;
            MSRDataEncryption[] encryptions = MSRDataEncryption.values();
            for (MSRDataEncryption encryption : encryptions) {
                if (value == encryption.ordinal())
                    result = encryption;
            }
            return result;
        }
    }

    // The raw values start at 1 (AGING_BARCODE 1, AGING_RFID 2), so they are one more than the
    // ordinals.
    public enum AgingTestMode {
        AGING_BARCODE(1), AGING_RFID(2);

        int rawValue;

        AgingTestMode(int value) {
            this.rawValue = value;
        }

        public int getRawValue() {
            return rawValue;
        }

        /**
         * The match is by raw value, so 0 returns null and 2 returns AGING_RFID.
         */
        static AgingTestMode getAgingTestModeByRawValue(int value) {
            AgingTestMode mode = null;
            AgingTestMode[] modes = AgingTestMode.values();

            for (AgingTestMode mod : modes) {
                if (value == mod.getRawValue())
                    mode = mod;
            }
            return mode;
        }
    }

    // Each constant stores its count in decimal, and the value equals the number in the name.
    public enum TestDataSize {
        SIZE_10(10), SIZE_20(20), SIZE_50(50), SIZE_100(100), SIZE_200(200), SIZE_500(500),
        SIZE_1000(1000), SIZE_10000(10000);

        int size;

        TestDataSize(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }

        /**
         * The lookup is by ordinal index, not by size: index 3 gives SIZE_100, index 7 gives
         * SIZE_10000, and getTestDataSizeByIndex(100) gives null.
         */
        static TestDataSize getTestDataSizeByIndex(int index) {
            TestDataSize dataSize = null;
            TestDataSize[] sizes = TestDataSize.values();

            for (TestDataSize value : sizes) {
                if (index == value.ordinal())
                    dataSize = value;
            }
            return dataSize;
        }
    }

    // The values 0 to 2 equal the ordinals; the trailing comma before the semicolon is legal Java
    // and adds no constant.
    public enum SDFindingSecurity {
        SD_FINDING_SECURITY_DISABLE(0x00), // Security is not active
        SD_FINDING_SECURITY_FIXED_KEY(0x01),
        SD_FINDING_SECURITY_CUSTOM_KEY(0x02),;

        private int value;

        SDFindingSecurity(int value) {
            this.value = value;
        }

        int getValue() {
            return this.value;
        }

        /**
         * The match is by stored value; 3 or any negative value returns null.
         */
        static SDFindingSecurity getSDFindingSecurityByValue(int value) {
            SDFindingSecurity result = null;
            SDFindingSecurity[] securities = SDFindingSecurity.values();
            for (SDFindingSecurity security : securities) {
                if (value == security.getValue())
                    result = security;
            }
            return result;
        }
    }

    // The stored values rise by 10 per metre from 0x0A up to 0x64; the 8 m and 9 m entries follow
    // the same step, with 0x50 = 80 and 0x5A = 90.
    public enum SDFindingRange {
        SD_FINDING_RANGE_DISABLE(0x00), // Disables SD Finding Mode
        SD_FINDING_RANGE_1M(0x0A), // About 1 meter (0x0A=10)
        SD_FINDING_RANGE_2M(0x14), // About 2 meters (0x14=20)
        SD_FINDING_RANGE_3M(0x1E), // About 3 meters (0x1E=30)
        SD_FINDING_RANGE_4M(0x28), // About 4 meters (0x28=40)
        SD_FINDING_RANGE_5M(0x32), // About 5 meters (0x32=50)
        SD_FINDING_RANGE_6M(0x3C), // About 6 meters (0x3C=60)
        SD_FINDING_RANGE_7M(0x46), // About 7 meters (0x46=70)
        SD_FINDING_RANGE_8M(0x50),
        SD_FINDING_RANGE_9M(0x5A),
        SD_FINDING_RANGE_10M(0x64), // About 10 meters (0x64=100)
        ;

        private int value;

        SDFindingRange(int value) {
            this.value = value;
        }

        int getValue() {
            return this.value;
        }

        /**
         * The match is exact with no nearest-range rounding, so 25 returns null and 0x32 returns
         * SD_FINDING_RANGE_5M.
         */
        static SDFindingRange getSDFindingRangeByValue(int value) {
            SDFindingRange result = null;
            SDFindingRange[] ranges = SDFindingRange.values();
            for (SDFindingRange range : ranges) {
                if (value == range.getValue())
                    result = range;
            }
            return result;
        }
    }
}
