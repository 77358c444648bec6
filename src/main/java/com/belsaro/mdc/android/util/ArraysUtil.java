/*
 * Linear searches that return the first index of a string in an array, or -1 when there is no
 * match or when the array or value is null. For {"A","b"} and "B", indexOf gives -1 and
 * indexOfIgnoreCase gives 1.
 */
package com.belsaro.mdc.android.util;

public class ArraysUtil {
    private ArraysUtil(){}

    public static int indexOfIgnoreCase(final String[] array, final String valueToSearch) {
        if (array != null && valueToSearch != null) {
            for (int i = 0, n = array.length; i < n; i++) {
                if (array[i].equalsIgnoreCase(valueToSearch)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int indexOf(final String[] array, final String valueToSearch) {
        if (array != null && valueToSearch != null) {
            for (int i = 0, n = array.length; i < n; i++) {
                if (array[i].equals(valueToSearch)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
