package com.belsaro.mdc.android.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that work on a window (start, length) of a byte array without copying it, used by the
 * sync parser to read one line at a time. Indexes returned by the search methods are relative to
 * the window start, so 0 means "at start" and -1 means "not found".
 */
public final class BytesUtil {

    private static final String TAG = "BYTES_UTIL";

    private BytesUtil() {
    }

    /**
     * Builds a String from a window of a byte array (for example with a decoding of its own).
     */
    public interface StringFromBytesBuilder {
        String newString(byte[] array, int start, int length);
    }

    /**
     * Default builder: plain UTF-8 decoding of the window.
     */
    public static final StringFromBytesBuilder UTF8_BUILDER =
            (array, start, length) -> new String(array, start, length, StandardCharsets.UTF_8);

    /**
     * True when the window begins with the given prefix. An empty prefix always matches.
     */
    public static boolean startsWith(byte[] array, int start, int length, byte[] prefix) {
        if (array == null || prefix == null) {
            return false;
        }
        // The window may extend past the array. Only the bytes the prefix needs are
        // bounds-checked, so a 3-byte prefix at start 8 needs an array length of at least 11.
        if (prefix.length > length || start < 0 || start + prefix.length > array.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (array[start + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Position of the first occurrence of value inside the window, relative to start; -1 when absent.
     */
    public static int indexOf(byte[] array, int start, int length, byte value) {
        if (array == null || length <= 0) {
            return -1;
        }
        // The window is clamped to the array, so a window that runs past the end is searched only
        // as far as the data goes. A negative start scans from 0, but results stay relative to
        // start.
        int end = Math.min(array.length, start + length);
        for (int i = Math.max(0, start); i < end; i++) {
            if (array[i] == value) {
                return i - start;
            }
        }
        return -1;
    }

    /**
     * Position of the first occurrence of the byte sequence inside the window, relative to start;
     * -1 when absent. An empty sequence is found at 0.
     */
    public static int indexOf(byte[] array, int start, int length, byte[] sequence) {
        if (array == null || sequence == null) {
            return -1;
        }
        if (sequence.length == 0) {
            return 0;
        }
        int end = Math.min(array.length, start + length);
        // This is the last position where the whole sequence still fits, so array[i + j] below
        // never reads past end.
        int last = end - sequence.length;
        byte first = sequence[0];
        for (int i = Math.max(0, start); i <= last; i++) {
            if (array[i] != first) {
                continue;
            }
            int j = 1;
            while (j < sequence.length && array[i + j] == sequence[j]) {
                j++;
            }
            if (j == sequence.length) {
                return i - start;
            }
        }
        return -1;
    }

    /**
     * True when the window holds the byte sequence anywhere.
     */
    public static boolean contains(byte[] array, int start, int length, byte[] sequence) {
        return indexOf(array, start, length, sequence) >= 0;
    }

    /**
     * Decodes (UTF-8) the window after the given prefix, e.g. "RO=1" with prefix "RO=" gives "1".
     * The prefix is skipped by length only; callers check it with startsWith first.
     */
    public static String newString(byte[] array, int start, int length, byte[] prefix) {
        int skip = prefix != null ? prefix.length : 0;
        // A window shorter than the prefix gives "" instead of a negative length.
        if (skip > length) {
            return "";
        }
        return new String(array, start + skip, length - skip, StandardCharsets.UTF_8);
    }

    /**
     * Splits the window on every occurrence of separator and builds each piece with builder.
     * Empty pieces are kept, also a trailing one: "a|?|" gives ["a", ""], and an empty window gives
     * [""] (one empty field).
     */
    public static List<String> splitAsString(byte[] array, int start, int length, byte[] separator,
                                             StringFromBytesBuilder builder) {
        StringFromBytesBuilder b = builder != null ? builder : UTF8_BUILDER;
        List<String> result = new ArrayList<>();
        // With no separator, the whole window is one piece.
        if (separator == null || separator.length == 0) {
            result.add(b.newString(array, start, length));
            return result;
        }
        // The loop also runs when pieceStart equals end, so an empty window still yields one empty
        // piece.
        int end = start + length;
        int pieceStart = start;
        while (pieceStart <= end) {
            int rel = indexOf(array, pieceStart, end - pieceStart, separator);
            if (rel < 0) {
                result.add(b.newString(array, pieceStart, end - pieceStart));
                break;
            }
            result.add(b.newString(array, pieceStart, rel));
            // The whole separator is skipped: in "a|?|b" with separator "|?|", the next piece
            // starts at 4.
            pieceStart += rel + separator.length;
            if (pieceStart == end) {
                // separator at the very end: one empty trailing field
                result.add(b.newString(array, end, 0));
                break;
            }
        }
        return result;
    }
}
