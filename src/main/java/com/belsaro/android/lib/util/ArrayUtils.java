package com.belsaro.android.lib.util;

/**
 * Conversions between primitive and boxed arrays.
 */
public class ArrayUtils {

    private ArrayUtils() {
        // Prevent class instantiation
    }

    /**
     * @return the boxed copy of the array, or null for null
     */
    public static Byte[] toObject(final byte[] array) {
        if (array == null) {
            return null;
        }
        final Byte[] result = new Byte[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    /**
     * @return the primitive copy of the array, or null for null; null elements become 0
     */
    public static byte[] toPrimitive(final Byte[] array) {
        if (array == null) {
            return null;
        }
        final byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            final Byte b = array[i];
            result[i] = (b == null) ? 0 : b;
        }
        return result;
    }
}
