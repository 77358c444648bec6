/*
 * Stand-in for UHFStatus of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Carries the outcome of a UHF tag operation: the error code the reader returned (0: none) and
 * the data format the caller wants tag data in.
 */
public class UHFStatus {
    private int errorCode;
    private KDCConstants.UHFDataFormat dataFormat;

    public UHFStatus() {
        this(KDCConstants.UHFDataFormat.BINARY);
    }

    public UHFStatus(KDCConstants.UHFDataFormat dataFormat) {
        this.dataFormat = dataFormat;
    }

    public int GetErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public KDCConstants.UHFDataFormat GetUHFDataFormat() {
        return dataFormat;
    }

    public void SetUHFDataFormat(KDCConstants.UHFDataFormat dataFormat) {
        this.dataFormat = dataFormat;
    }
}
