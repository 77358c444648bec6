package com.belsaro.mdc.android.util.metrics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the k keys with the highest values (e.g. the slowest requests). Each kept key stores,
 * depending on the store type, its last value (Last), its highest value (Max) or its lowest and
 * highest values plus a count (MinMax). Keys are ranked by their stored value (highest for MinMax).
 * When a new key arrives and k keys are already kept, it replaces the lowest ranked key only if
 * its value is higher. Thread safe.
 */
public class TopK extends MetricsCollector {

    private static final String TAG = "TOP_K";

    public static final String TYPE = "topk";

    public enum TopKStoreType {
        Last,
        Max,
        MinMax
    }

    /**
     * A new entry starts with min, max and last all equal to its first value and a count of 1.
     */
    private static final class Entry {
        final String key;
        long min;
        long max;
        long last;
        long count;

        Entry(String key, long value) {
            this.key = key;
            this.min = value;
            this.max = value;
            this.last = value;
            this.count = 1;
        }
    }

    private final TopKStoreType storeType;
    private final int k;
    private final HashMap<String, Entry> entries = new HashMap<>();

    public TopK(TopKStoreType storeType, int k) {
        // A null store type falls back to Max. A k of 0 or less still keeps one key.
        this.storeType = storeType != null ? storeType : TopKStoreType.Max;
        this.k = Math.max(1, k);
    }

    /**
     * Last ranks by the latest value. Max and MinMax both rank by the highest value.
     */
    private long rank(Entry e) {
        return storeType == TopKStoreType.Last ? e.last : e.max;
    }

    public synchronized void add(String key, long value) {
        if (key == null) {
            return;
        }
        Entry entry = entries.get(key);
        // A kept key is updated even when the new value is lower. In Last mode its rank can fall
        // below that of other keys without it being evicted.
        if (entry != null) {
            entry.count++;
            entry.last = value;
            if (value < entry.min) entry.min = value;
            if (value > entry.max) entry.max = value;
            return;
        }
        // Linear scan for the lowest ranked key, done only when a new key arrives and the map is
        // full.
        if (entries.size() >= k) {
            Entry lowest = null;
            for (Entry e : entries.values()) {
                if (lowest == null || rank(e) < rank(lowest)) {
                    lowest = e;
                }
            }
            // A tie with the lowest rank does not evict. For example, with k=2 holding 5 and 9, a
            // new key with 5 is dropped, while one with 6 replaces the 5.
            if (lowest == null || rank(lowest) >= value) {
                return;
            }
            entries.remove(lowest.key);
        }
        entries.put(key, new Entry(key, value));
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Array sorted from the highest ranked key: {"key","value"} for Last/Max,
     * {"key","min","max","count"} for MinMax.
     */
    @Override
    public synchronized JsonElement getSnapshot(boolean reset) {
        List<Entry> list = new ArrayList<>(entries.values());
        // Descending by rank. Long.compare avoids the overflow a subtraction could cause.
        Collections.sort(list, (a, b) -> Long.compare(rank(b), rank(a)));
        JsonArray result = new JsonArray();
        for (Entry e : list) {
            JsonObject item = new JsonObject();
            item.addProperty("key", e.key);
            if (storeType == TopKStoreType.MinMax) {
                item.addProperty("min", e.min);
                item.addProperty("max", e.max);
                item.addProperty("count", e.count);
            } else {
                item.addProperty("value", rank(e));
            }
            result.add(item);
        }
        // Cleared only after the JSON is built, under the same lock.
        if (reset) {
            entries.clear();
        }
        return result;
    }
}
