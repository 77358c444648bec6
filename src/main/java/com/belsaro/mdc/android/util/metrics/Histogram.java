package com.belsaro.mdc.android.util.metrics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

/**
 * Histogram with fixed upper bounds: bucket i counts values v with bounds[i-1] < v <= bounds[i],
 * and one last bucket counts values above the highest bound. Also keeps count, sum, min and max.
 * Thread safe.
 */
public class Histogram extends MetricsCollector {

    private static final String TAG = "HISTOGRAM";

    public static final String TYPE = "histogram";

    /**
     * Bounds for durations in milliseconds, from 5 ms to 1 minute.
     */
    public static final long[] DEFAULT_DURATION_BOUNDS = {
            5, 10, 25, 50, 100, 250, 500, 1000, 2500, 5000, 10000, 30000, 60000
    };

    private final long[] bounds;
    private final long[] counts;
    private long count;
    private long sum;
    private long min;
    private long max;

    /**
     * The bounds are copied and sorted, so the caller's array is untouched and any order works. A
     * null array leaves only the +Inf bucket, which is why counts has one slot more than bounds.
     */
    public Histogram(long[] bounds) {
        long[] b = bounds != null ? bounds.clone() : new long[0];
        Arrays.sort(b);
        this.bounds = b;
        this.counts = new long[b.length + 1];
        clear();
    }

    public synchronized void add(long value) {
        // An exact match returns the bound's own index, so a value equal to a bound counts in that
        // bucket. With the default bounds, 7 goes to "le 10", 10 also to "le 10", and 70000 to
        // "+Inf" (index 13).
        int index = Arrays.binarySearch(bounds, value);
        if (index < 0) {
            // insertion point: first bound greater than value
            index = -index - 1;
        }
        counts[index]++;
        count++;
        sum += value;
        if (value < min) min = value;
        if (value > max) max = value;
    }

    private void clear() {
        Arrays.fill(counts, 0);
        count = 0;
        sum = 0;
        // These start values let the first add set both min and max. They mean nothing while count
        // is 0, which is why the snapshot leaves them out.
        min = Long.MAX_VALUE;
        max = Long.MIN_VALUE;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * {"count","sum","min","max","avg","buckets":[{"le":bound,"count":n},...,{"le":"+Inf","count":n}]};
     * min, max and avg are left out while nothing was recorded.
     */
    @Override
    public synchronized JsonElement getSnapshot(boolean reset) {
        JsonObject result = new JsonObject();
        result.addProperty("count", count);
        result.addProperty("sum", sum);
        if (count > 0) {
            result.addProperty("min", min);
            result.addProperty("max", max);
            result.addProperty("avg", (double) sum / count);
        }
        JsonArray buckets = new JsonArray();
        for (int i = 0; i < counts.length; i++) {
            JsonObject bucket = new JsonObject();
            if (i < bounds.length) {
                bucket.addProperty("le", bounds[i]);
            } else {
                bucket.addProperty("le", "+Inf");
            }
            bucket.addProperty("count", counts[i]);
            buckets.add(bucket);
        }
        result.add("buckets", buckets);
        // The clear happens under the same lock as building the snapshot, so no value added in
        // between is lost or counted twice.
        if (reset) {
            clear();
        }
        return result;
    }
}
