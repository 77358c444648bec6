package com.belsaro.mdc.android.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32-character lower-case hex strings, used for file names, cache ids and the
 * local database key.
 */
public final class MD5 {

    private static final String TAG = "MD5";

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5() {
    }

    /**
     * MD5 of the UTF-8 bytes of text, e.g. "" gives "d41d8cd98f00b204e9800998ecf8427e".
     * A null text is digested as the empty string.
     */
    public static String toMD5(String text) {
        return toMD5(text != null ? text.getBytes(StandardCharsets.UTF_8) : new byte[0]);
    }

    /**
     * A null array is digested like an empty one. The result is always 32 characters, because an
     * MD5 digest is 16 bytes.
     */
    public static String toMD5(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(data != null ? data : new byte[0]));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    /**
     * Two hex digits per byte, high nibble first, so a byte 0xAB becomes "ab" and the output is
     * twice the input length.
     */
    static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask turns a negative byte into 0..255. Without it, the shift below could index
            // HEX with a negative value.
            int v = bytes[i] & 0xFF;
            out[i * 2] = HEX[v >>> 4];
            out[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(out);
    }
}
