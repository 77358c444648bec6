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

    public int GetTryCount() {
        return tryCount;
    }

    public int GetSuccessCount() {
        return successCount;
    }

    public int GetFailCount() {
        return tryCount - successCount;
    }

    /** Mean time (ms) the reader took to answer, over the answered attempts; 0 when none. */
    public long GetAverageResponseTime() {
        return successCount == 0 ? 0 : totalResponseTime / successCount;
    }
}
