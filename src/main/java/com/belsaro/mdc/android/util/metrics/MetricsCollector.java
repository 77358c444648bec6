package com.belsaro.mdc.android.util.metrics;

import com.google.gson.JsonElement;

/**
 * Base class of the metrics collectors (histogram, top-k). A collector records values from any
 * thread and hands out a JSON snapshot of what it recorded, optionally resetting itself so the
 * next snapshot covers only new values. Collectors are registered with
 * {@link MetricsCollectorRegistry} through the {@link Builder}.
 */
public abstract class MetricsCollector {

    /**
     * Type name written in the report ("histogram", "topk", ...).
     */
    public abstract String getType();

    /**
     * @param reset whether the recorded values must be cleared after taking the snapshot
     * @return the collector data as JSON
     */
    public abstract JsonElement getSnapshot(boolean reset);

    /**
     * Fluent registration: {@code new Builder().setName(..).setLabel(..).setUnit(..).register(collector)}.
     */
    public static class Builder {
        private String name;
        private String label;
        /**
         * Used when setUnit is never called.
         */
        private MetricsUnit unit = MetricsUnit.NONE;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setUnit(MetricsUnit unit) {
            this.unit = unit;
            return this;
        }

        /**
         * Registers the collector under the name (a label defaults to the name) and returns it.
         */
        public <T extends MetricsCollector> T register(T collector) {
            // The name is checked here rather than in setName, so the setters can be called in any
            // order.
            if (name == null || name.isEmpty()) {
                throw new IllegalStateException("metrics collector name is required");
            }
            // An empty label is treated like a missing one.
            String l = (label == null || label.isEmpty()) ? name : label;
            return MetricsCollectorRegistry.INSTANCE.register(name, l, null, unit, collector);
        }
    }
}
