package com.belsaro.mdc.android.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fixed array of items that can also be looked up by value in constant time: get(i) gives the
 * item at a position, getIndex(item) the position of an item (-1 when absent). Used for the column
 * names of a sync table, shared by every row of that table.
 * When an item appears more than once, getIndex returns its first position.
 */
public class HashIndexedArray<T> {

    private static final String TAG = "HASH_INDEXED_ARRAY";

    private final T[] items;
    private final HashMap<T, Integer> indexes;

    public HashIndexedArray(T[] items) {
        // The array is held, not copied. Changing it afterwards would make get and getIndex
        // disagree.
        this.items = items;
        int size = items != null ? items.length : 0;
        // A capacity of twice the item count keeps the map under HashMap's default 0.75 load
        // factor, so filling it never resizes. 16 is the floor.
        this.indexes = new HashMap<>(Math.max(16, size * 2));
        for (int i = 0; i < size; i++) {
            if (!indexes.containsKey(items[i])) {
                indexes.put(items[i], i);
            }
        }
    }

    public int size() {
        return items != null ? items.length : 0;
    }

    public T get(int index) {
        return items[index];
    }

    public int getIndex(T item) {
        Integer index = indexes.get(item);
        return index != null ? index : -1;
    }

    public boolean contains(T item) {
        return indexes.containsKey(item);
    }

    public List<T> asList() {
        return Arrays.asList(items);
    }

    @Override
    public String toString() {
        return "HashIndexedArray" + Arrays.toString(items);
    }
}
