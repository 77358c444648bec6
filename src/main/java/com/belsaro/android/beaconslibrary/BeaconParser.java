package com.belsaro.android.beaconslibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Decodes beacon advertisements from the raw bytes of a BLE scan record (advertising data plus
 * scan response, a list of [length][type][data] elements). Recognised frames:
 * - iBeacon: manufacturer specific data (type 0xFF), company 0x004C, then 0x02 0x15, 16-byte UUID,
 *   2-byte major, 2-byte minor, 1 signed byte measured power at 1 m;
 * - Eddystone-UID: 16-bit service data (type 0x16) of service 0xFEAA, frame type 0x00, signed
 *   tx power at 0 m, 10-byte namespace, 6-byte instance, 2 reserved bytes.
 * The extra data fields added with addExtraDataField are read from the bytes after the frame.
 */
public class BeaconParser {

    private static final String TAG = "BEACON_PARSER";

    private static final int AD_TYPE_SERVICE_DATA_16 = 0x16;
    private static final int AD_TYPE_MANUFACTURER_DATA = 0xFF;
    private static final int AD_TYPE_SHORT_NAME = 0x08;
    private static final int AD_TYPE_COMPLETE_NAME = 0x09;

    /** company id (2) + 0x02 0x15 + uuid (16) + major (2) + minor (2) + power (1) */
    private static final int IBEACON_FRAME_LENGTH = 25;
    /** service uuid (2) + frame type (1) + tx power (1) + namespace (10) + instance (6) + rfu (2) */
    private static final int EDDYSTONE_UID_FRAME_LENGTH = 22;
    /** Eddystone tx power is measured at 0 m; the path loss at 1 m is about 41 dB. */
    private static final int EDDYSTONE_0M_TO_1M_LOSS = 41;

    private final List<ExtraDataField> mExtraDataFields = new ArrayList<>();

    public BeaconParser addExtraDataField(ExtraDataField field) {
        if (field != null) {
            // Guarded because fields may be added while another thread parses. readExtra iterates
            // over a copy.
            synchronized (mExtraDataFields) {
                mExtraDataFields.add(field);
            }
        }
        return this;
    }

    public List<ExtraDataField> getExtraDataFields() {
        synchronized (mExtraDataFields) {
            // A copy, so callers iterate without holding the lock.
            return new ArrayList<>(mExtraDataFields);
        }
    }

    /**
     * The local name advertised in the scan record, or null.
     */
    public static String parseName(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        String shortName = null;
        int i = 0;
        while (i < scanRecord.length) {
            // The length byte is unsigned. Without the mask, 0x80 and above would read as
            // negative.
            int len = scanRecord[i] & 0xFF;
            // len counts the type byte plus the data, so each element takes len + 1 bytes. Parsing
            // stops on a zero length or an element that overruns the record.
            if (len == 0 || i + 1 + len > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            if (type == AD_TYPE_COMPLETE_NAME) {
                // The data is the len - 1 bytes after the type byte. A complete name is returned
                // at once; a short name is kept only until a complete one turns up.
                return new String(scanRecord, i + 2, len - 1, java.nio.charset.StandardCharsets.UTF_8);
            }
            if (type == AD_TYPE_SHORT_NAME) {
                shortName = new String(scanRecord, i + 2, len - 1, java.nio.charset.StandardCharsets.UTF_8);
            }
            i += len + 1;
        }
        return shortName;
    }

    /**
     * The beacon advertised in the scan record, or null when it holds no recognised beacon frame.
     *
     * @param scanRecord raw scan record bytes
     * @param rssi       received signal strength (dBm)
     * @param address    Bluetooth address of the sender (may be null)
     * @param name       device name (may be null: the advertised name is then used)
     * @param timeStamp  time of the sighting (millis)
     */
    public Beacon parse(byte[] scanRecord, int rssi, String address, String name, long timeStamp) {
        if (scanRecord == null) {
            return null;
        }
        // An explicit name wins. The advertised name is read only when none is given.
        String deviceName = name != null ? name : parseName(scanRecord);
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            // a zero length ends the significant part; an element running past the end is ignored
            if (len == 0 || i + 1 + len > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            int dataStart = i + 2;
            // dataEnd is exclusive. For example, len 26 at i = 0 gives data bytes 2..26 (25
            // bytes), exactly one iBeacon frame.
            int dataEnd = i + 1 + len;
            Beacon beacon = null;
            if (type == AD_TYPE_MANUFACTURER_DATA) {
                beacon = parseIBeacon(scanRecord, dataStart, dataEnd, rssi, address, deviceName, timeStamp);
            } else if (type == AD_TYPE_SERVICE_DATA_16) {
                beacon = parseEddystoneUid(scanRecord, dataStart, dataEnd, rssi, address, deviceName, timeStamp);
            }
            // The first recognised frame wins, and later elements are not examined.
            if (beacon != null) {
                return beacon;
            }
            i += len + 1;
        }
        return null;
    }

    private Beacon parseIBeacon(byte[] b, int start, int end, int rssi, String address, String name, long ts) {
        if (end - start < IBEACON_FRAME_LENGTH) {
            return null;
        }
        // The company id is little-endian: bytes 0x4C 0x00 give 0x004C.
        int company = (b[start] & 0xFF) | ((b[start + 1] & 0xFF) << 8);
        if (company != Beacon.MANUFACTURER_APPLE || (b[start + 2] & 0xFF) != 0x02 || (b[start + 3] & 0xFF) != 0x15) {
            return null;
        }
        Identifier uuid = Identifier.fromBytes(b, start + 4, start + 20);
        Identifier major = Identifier.fromBytes(b, start + 20, start + 22);
        Identifier minor = Identifier.fromBytes(b, start + 22, start + 24);
        // A Java byte is signed, so 0xC5 reads directly as -59 dBm.
        int txPower = b[start + 24];    // signed
        HashMap<String, Long> extra = readExtra(b, start + IBEACON_FRAME_LENGTH, end);
        return new Beacon(Beacon.TYPE_CODE_IBEACON, uuid, major, minor, 0, Beacon.MANUFACTURER_APPLE,
                txPower, rssi, address, name, ts, extra);
    }

    private Beacon parseEddystoneUid(byte[] b, int start, int end, int rssi, String address, String name, long ts) {
        // rfu bytes are optional in practice: accept frames of 20 bytes too
        if (end - start < EDDYSTONE_UID_FRAME_LENGTH - 2) {
            return null;
        }
        // The service UUID is little-endian: bytes 0xAA 0xFE give 0xFEAA.
        int service = (b[start] & 0xFF) | ((b[start + 1] & 0xFF) << 8);
        if (service != Beacon.SERVICE_UUID_EDDYSTONE || (b[start + 2] & 0xFF) != 0x00) {
            return null;
        }
        int txPower0m = b[start + 3];    // signed
        Identifier namespace = Identifier.fromBytes(b, start + 4, start + 14);
        Identifier instance = Identifier.fromBytes(b, start + 14, start + 20);
        // For a 20-byte frame without the reserved bytes, extraStart is clamped to end, so no
        // extra field can be read.
        int extraStart = Math.min(end, start + EDDYSTONE_UID_FRAME_LENGTH);
        HashMap<String, Long> extra = readExtra(b, extraStart, end);
        return new Beacon(Beacon.TYPE_CODE_EDDYSTONE_UID, namespace, instance, new Identifier(new byte[0]),
                Beacon.SERVICE_UUID_EDDYSTONE, 0, txPower0m - EDDYSTONE_0M_TO_1M_LOSS, rssi, address, name, ts, extra);
    }

    private HashMap<String, Long> readExtra(byte[] b, int start, int end) {
        HashMap<String, Long> values = new HashMap<>();
        for (ExtraDataField field : getExtraDataFields()) {
            Long value = field.read(b, start, end);
            // A field that does not fit is left out, not stored as 0.
            if (value != null) {
                values.put(field.getName(), value);
            }
        }
        return values;
    }
}
