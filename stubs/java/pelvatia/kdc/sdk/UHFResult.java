/*
 * Stand-in for UHFResult of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * UHF module parameters read back from the reader.
 */
public class UHFResult {

    /** Parameters of the Select command of the UHF air protocol. */
    public static class SelectParameter {
        private final int target;
        private final int action;
        private final KDCConstants.UHFMemoryBank memoryBank;
        private final int pointer;
        private final int maskLength;
        private final byte[] mask;
        private final boolean truncate;

        SelectParameter(int target, int action, KDCConstants.UHFMemoryBank memoryBank, int pointer,
                        int maskLength, byte[] mask, boolean truncate) {
            this.target = target;
            this.action = action;
            this.memoryBank = memoryBank;
            this.pointer = pointer;
            this.maskLength = maskLength;
            this.mask = mask;
            this.truncate = truncate;
        }
    }

    /** Parameters of the Query command of the UHF air protocol. */
    public static class QueryParameter {
        private final int session;
        private final int target;
        private final int algorithm;
        private final int q;
        private final int m;
        private final int multiplier;
        private final int modFreqBand;

        QueryParameter(int session, int target, int algorithm, int q, int m, int multiplier, int modFreqBand) {
            this.session = session;
            this.target = target;
            this.algorithm = algorithm;
            this.q = q;
            this.m = m;
            this.multiplier = multiplier;
            this.modFreqBand = modFreqBand;
        }
    }

    private SelectParameter selectParameter;
    private QueryParameter queryParameter;

    UHFResult() {
    }

    void setSelectParameter(SelectParameter parameter) {
        this.selectParameter = parameter;
    }

    void setQueryParameter(QueryParameter parameter) {
        this.queryParameter = parameter;
    }
}
