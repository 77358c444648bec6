/*
 * Stand-in for KDCConverter of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between the bytes of the reader protocol and Java values. Binary numbers are
 * big-endian; texts are ASCII.
 */
class KDCConverter {

    private KDCConverter() {
    }

    static byte[] To2ByteArray(short value) {
        return new byte[]{(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    }

    static byte[] To4ByteArray(int value) {
        return new byte[]{(byte) ((value >> 24) & 0xFF), (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    }

    /**
     * A binary reply of one to four bytes as an unsigned big-endian number; only the last four
     * bytes of a longer reply count. Null or empty gives 0.
     */
    static int ToInt32(byte[] data) {
        if (data == null || data.length == 0)
            return 0;

        int value = 0;
        for (int i = Math.max(0, data.length - 4); i < data.length; i++)
            value = (value << 8) | (data[i] & 0xFF);
        return value;
    }

    /**
     * A reply of exactly four bytes as a signed big-endian int; any other length gives 0.
     */
    static int ToInt(byte[] data) {
        if (data == null || data.length != 4)
            return 0;
        return ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
    }

    /**
     * A reply written as decimal text ("12", "-1"); surrounding blanks and control characters
     * are ignored. A reply that is not a number gives -1.
     */
    static int ToInt32Ex(byte[] data) {
        if (data == null)
            return -1;
        String text = new String(data, StandardCharsets.US_ASCII).trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A binary flag: true for any nonzero value. */
    static boolean ToBoolean(byte[] data) {
        return ToInt32(data) != 0;
    }

    /** True when the reply starts with the given character. */
    static boolean ToBoolean(byte[] data, char value) {
        return data != null && data.length > 0 && (char) (data[0] & 0xFF) == value;
    }

    /** True when the bit (or any of the bits) of mask is set in the binary reply. */
    static boolean ToBoolean(byte[] data, int mask) {
        return (ToInt32(data) & mask) != 0;
    }

    /**
     * The date and time as the reader writes it: twelve ASCII digits "yyMMddHHmmss", years from
     * 2000 (see {@link KDCCommand#KDCCommand(String, Date)}). Anything else gives null.
     */
    static Date ToDateTime(byte[] data) {
        if (data == null || data.length < 12)
            return null;

        String text = new String(data, 0, 12, StandardCharsets.US_ASCII);
        try {
            int year = 2000 + Integer.parseInt(text.substring(0, 2));
            int month = Integer.parseInt(text.substring(2, 4));
            int day = Integer.parseInt(text.substring(4, 6));
            int hour = Integer.parseInt(text.substring(6, 8));
            int minute = Integer.parseInt(text.substring(8, 10));
            int second = Integer.parseInt(text.substring(10, 12));

            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(year, month - 1, day, hour, minute, second);
            return cal.getTime();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The reverse of {@link #ToDateTime(byte[])}. */
    static String FromDateTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return String.format(Locale.US, "%02d%02d%02d%02d%02d%02d",
                cal.get(Calendar.YEAR) % 100, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    /** Two upper-case hex digits. */
    static String ToHexString(byte value) {
        return String.format(Locale.US, "%02X", value & 0xFF);
    }

    /** At least two upper-case hex digits ("0A", "1F4"). */
    static String ToHexString(int value) {
        return String.format(Locale.US, "%02X", value);
    }

    /** Two upper-case hex digits per byte, no separator; null gives "". */
    static String ToHexString(byte[] data) {
        if (data == null)
            return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data)
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        return sb.toString();
    }

    /**
     * Hex text ("0AFF") to its bytes ({0x0A, 0xFF}). Blanks are skipped; an odd digit count takes
     * the first digit alone. Null gives an empty array; a character that is not a hex digit
     * counts as 0.
     */
    static byte[] ASCIIHexString2HexArray(String hex) {
        if (hex == null)
            return new byte[0];

        String digits = hex.replaceAll("\\s", "");
        if (digits.length() % 2 != 0)
            digits = "0" + digits;

        byte[] result = new byte[digits.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(digits.charAt(2 * i), 16);
            int low = Character.digit(digits.charAt(2 * i + 1), 16);
            result[i] = (byte) (((high < 0 ? 0 : high) << 4) | (low < 0 ? 0 : low));
        }
        return result;
    }

    /** Same as {@link #ASCIIHexString2HexArray(String)}. */
    static byte[] HexString2HexBytes(String hex) {
        return ASCIIHexString2HexArray(hex);
    }

    /**
     * length bytes of data from offset, written as ASCII hex digits (two per byte).
     */
    static byte[] HexArray2ASCIIHexArray(byte[] data, int offset, int length) {
        if (data == null || length <= 0 || offset < 0 || offset + length > data.length)
            return new byte[0];

        byte[] result = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            String hex = String.format(Locale.US, "%02X", data[offset + i] & 0xFF);
            result[2 * i] = (byte) hex.charAt(0);
            result[2 * i + 1] = (byte) hex.charAt(1);
        }
        return result;
    }
}
