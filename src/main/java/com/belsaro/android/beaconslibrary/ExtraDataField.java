package com.belsaro.android.beaconslibrary;

import java.io.Serializable;

/**
 * A vendor value carried in a beacon advertisement beside the standard frame (e.g. the battery
 * level). offset and length are in bytes, counted from the first byte after the standard frame in
 * the same advertising element: for iBeacon the byte after the measured power, for Eddystone-UID
 * the byte after the two reserved bytes. The value is read as an unsigned big-endian number of
 * 1 to 8 bytes; if the advertisement is too short the field is absent.
 */
public class ExtraDataField implements Serializable {

    private static final long serialVersionUID = -1638466416839431473L;

    private final String name;
    private final int offset;
    private final int length;

    public ExtraDataField(String name, int offset, int length) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("extra data field name is required");
        }
        if (offset < 0) {
            throw new IllegalArgumentException("offset must be >= 0: " + offset);
        }
        // At most 8 bytes, so the value fits a long. An 8-byte value with its top bit set comes
        // out negative.
        if (length < 1 || length > 8) {
            throw new IllegalArgumentException("length must be between 1 and 8: " + length);
        }
        this.name = name;
        this.offset = offset;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    /**
     * The value read from extra (the bytes after the standard frame), or null when extra is too short.
     */
    public Long read(byte[] extra, int extraStart, int extraEnd) {
        int start = extraStart + offset;
        int end = start + length;
        // start < extraStart catches int overflow from a very large offset. A field reaching past
        // extraEnd or the array is absent.
        if (extra == null || start < extraStart || end > extraEnd || end > extra.length) {
            return null;
        }
        long value = 0;
        for (int i = start; i < end; i++) {
            // Big-endian: bytes 0x01 0x2C give 300.
            value = (value << 8) | (extra[i] & 0xFF);
        }
        return value;
    }

    @Override
    public String toString() {
        return "ExtraDataField{" +
                "name='" + name + '\'' +
                ", offset=" + offset +
                ", length=" + length +
                '}';
    }
}
