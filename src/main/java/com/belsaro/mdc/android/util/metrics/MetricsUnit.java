package com.belsaro.mdc.android.util.metrics;

/**
 * Unit of the values a collector records; its name() is sent in the metrics report.
 */
public enum MetricsUnit {
    /**
     * The constant names are sent in the report, so renaming one changes the report.
     */
    TIME_MS,
    TIME_NS,
    COUNT,
    BYTES,
    PERCENT,
    NONE
}
