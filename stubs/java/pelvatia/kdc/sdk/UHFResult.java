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

        public int GetTarget() {
            return target;
        }

        public int GetAction() {
            return action;
        }

        public KDCConstants.UHFMemoryBank GetMemoryBank() {
            return memoryBank;
        }

        public int GetPointer() {
            return pointer;
        }

        public int GetMaskLength() {
            return maskLength;
        }

        public byte[] GetMask() {
            return mask;
        }

        public boolean IsTruncate() {
            return truncate;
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

        public int GetSession() {
            return session;
        }

        public int GetTarget() {
            return target;
        }

        public int GetAlgorithm() {
            return algorithm;
        }

        public int GetQ() {
            return q;
        }

        public int GetM() {
            return m;
        }

        public int GetMultiplier() {
            return multiplier;
        }

        public int GetModFreqBand() {
            return modFreqBand;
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

    public SelectParameter GetSelectParameter() {
        return selectParameter;
    }

    public QueryParameter GetQueryParameter() {
        return queryParameter;
    }
}
