package com.belsaro.android.lib.util;

import java.util.AbstractList;
import java.util.List;

/**
 * Read-only view of a list cut into consecutive chunks of a fixed size; the last chunk holds the
 * remainder. Chunks are sub-list views of the source list, so the source must not change while
 * the partition is used. Example: 10 elements with size 4 give chunks of 4, 4 and 2.
 */
public class Partition<T> extends AbstractList<List<T>> {

    private final List<T> mList;
    private final int mChunkSize;

    private Partition(final List<T> list, final int chunkSize) {
        mList = list;
        mChunkSize = chunkSize;
    }

    /**
     * @param list source list
     * @param chunkSize elements per chunk, must be positive
     */
    public static <T> Partition<T> ofSize(final List<T> list, final int chunkSize) {
        if (list == null) {
            throw new NullPointerException("list");
        }
        if (chunkSize <= 0) {
            throw new IllegalArgumentException("Invalid chunk size: " + chunkSize);
        }
        return new Partition<>(list, chunkSize);
    }

    @Override
    public List<T> get(final int index) {
        final int start = index * mChunkSize;
        if (index < 0 || start >= mList.size()) {
            throw new IndexOutOfBoundsException("Index " + index + " out of range 0.." + (size() - 1));
        }
        final int end = Math.min(start + mChunkSize, mList.size());
        return mList.subList(start, end);
    }

    @Override
    public int size() {
        return (mList.size() + mChunkSize - 1) / mChunkSize;
    }
}
