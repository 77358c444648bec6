package com.belsaro.android.beaconslibrary;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

/**
 * One identifier of a beacon, kept as its advertised bytes (big-endian).
 * toString(): 16 bytes print as a lower-case UUID ("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"), 1 or 2
 * bytes as a decimal number (major/minor, "7"), any other length as lower-case hex with "0x"
 * (Eddystone namespace/instance). An empty identifier (no bytes) prints as "" and toInt() is 0.
 */
public class Identifier implements Serializable {

    private static final long serialVersionUID = 6146245094219377390L;

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private final byte[] value;

    public Identifier(byte[] value) {
        // Cloned, so later writes to the caller's array do not change the identifier. Null gives
        // an empty identifier.
        this.value = value != null ? value.clone() : new byte[0];
    }

    public static Identifier fromBytes(byte[] bytes, int start, int end) {
        // end is exclusive. Arrays.copyOfRange throws when start is out of range or start > end.
        return new Identifier(Arrays.copyOfRange(bytes, start, end));
    }

    /**
     * Unsigned big-endian value; longer identifiers give their last four bytes.
     */
    public int toInt() {
        int result = 0;
        // Only the last four bytes count. With four or more bytes and the top bit set, the result
        // is negative.
        int start = Math.max(0, value.length - 4);
        for (int i = start; i < value.length; i++) {
            result = (result << 8) | (value[i] & 0xFF);
        }
        return result;
    }

    public String toHexString() {
        StringBuilder sb = new StringBuilder(2 + value.length * 2);
        sb.append("0x");
        for (byte b : value) {
            // b >> 4 sign-extends, but & 0x0F keeps just the high nibble.
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public String toUuidString() {
        if (value.length != 16) {
            throw new UnsupportedOperationException("identifier is not 16 bytes long");
        }
        // The "0x" is dropped, leaving 32 hex digits split 8-4-4-4-12.
        String hex = toHexString().substring(2);
        return String.format(Locale.US, "%s-%s-%s-%s-%s",
                hex.substring(0, 8), hex.substring(8, 12), hex.substring(12, 16), hex.substring(16, 20), hex.substring(20));
    }

    @Override
    public String toString() {
        if (value.length == 0) {
            return "";
        }
        // One or two bytes print in decimal: 0x00 0x07 gives "7".
        if (value.length <= 2) {
            return Integer.toString(toInt());
        }
        if (value.length == 16) {
            return toUuidString();
        }
        return toHexString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Identifier)) return false;
        // Content equality, consistent with hashCode, so identifiers work as map keys.
        return Arrays.equals(value, ((Identifier) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
