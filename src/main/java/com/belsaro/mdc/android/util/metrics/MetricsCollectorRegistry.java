package com.belsaro.mdc.android.util.metrics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belsaro.android.lib.util.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A process-wide registry keyed by collector name. The concurrent map lets collectors register
 * while snapshots are taken on other threads.
 */
public final class MetricsCollectorRegistry {
    public static final MetricsCollectorRegistry INSTANCE = new MetricsCollectorRegistry();

    private final ConcurrentHashMap<String, CollectorInfo> collectorMap = new ConcurrentHashMap<>();

    private MetricsCollectorRegistry() {
    }

    /**
     * Register a new collector with this registry. If a collector is already registered with this name it
     * is kept and the new one is ignored
     *
     * @param name      the unique name of the collector
     * @param label     the label of the collector
     * @param help      the description of the collector
     * @param unit      the unit of measurement
     * @param collector the implementation of the collector to be registered
     * @param <T>       the collector's type
     * @return the given collector for chaining purposes
     */
    public <T extends MetricsCollector> T register(final String name, final String label, final String help, final MetricsUnit unit, final T collector) {
        // A null name makes the concurrent map throw NullPointerException.
        final CollectorInfo collectorInfo = new CollectorInfo(name, label, help, unit, collector);
        collectorMap.putIfAbsent(collectorInfo.name, collectorInfo);
        // The argument is returned even when its registration was ignored. A caller may then
        // update a collector that never appears in snapshots.
        return collector;
    }

    /**
     * Returns the snapshot of all the registered metrics
     *
     * @param reset whether the internal state of each collector must be reset
     * @return an array of json objects containing the metrics data
     */
    public JsonArray getSnapshot(boolean reset) {
        JsonArray jsonArray = new JsonArray();
        // The iteration order is unspecified and weakly consistent. A collector registered during
        // the loop may or may not be included.
        for (CollectorInfo collectorInfo : collectorMap.values()) {
            jsonArray.add(collectorInfo.toJson(collectorInfo.getSnapshot(reset)));
        }
        return jsonArray;
    }

    private static final class CollectorInfo {
        private final String name;
        private final String label;
        private final String help;
        private final MetricsUnit unit;
        private final MetricsCollector collector;

        private CollectorInfo(String name, String label, String help, MetricsUnit unit, MetricsCollector collector) {
            this.name = name;
            this.label = label;
            this.help = help;
            this.unit = unit;
            this.collector = collector;
        }

        public JsonObject toJson(JsonElement data) {
            JsonObject result = new JsonObject();
            result.addProperty("name", name);
            result.addProperty("label", label);
            result.addProperty("type", collector.getType());
            // A null unit throws NullPointerException here.
            result.addProperty("unit", unit.name());
            // The help key is left out entirely when help is null or empty.
            if (StringUtils.isNotEmpty(help)) {
                result.addProperty("help", help);
            }
            result.add("data", data);
            return result;
        }

        public JsonElement getSnapshot(boolean reset) {
            return collector.getSnapshot(reset);
        }

        /**
         * Identity is by name only, matching the map key.
         */
        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof CollectorInfo)) {
                return false;
            }
            CollectorInfo other = (CollectorInfo) obj;
            return name.equals(other.name);
        }
    }
}
