/*
 * Stand-in for WakeResult of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Outcome of {@link KDCReader#doWakeupTest(int, int, int)}: how many wake-up attempts were made and
 * how many of them the reader answered. An empty result (no test run) has all counts 0.
 */
public class WakeResult {
    private int tryCount;
    private int successCount;
    private long totalResponseTime;

    public WakeResult() {
    }

    WakeResult(int tryCount, int successCount, long totalResponseTime) {
        this.tryCount = tryCount;
        this.successCount = successCount;
        this.totalResponseTime = totalResponseTime;
    }
}
