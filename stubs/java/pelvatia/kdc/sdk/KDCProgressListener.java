/*
 * Stand-in for KDCProgressListener of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Progress of a download of the records stored in the reader's memory.
 */
public interface KDCProgressListener {
    void onStarted();

    /**
     * @param total number of stored records
     * @param index index of the record just received
     */
    void onProgress(int total, int index);

    void onCompleted();

    /**
     * @param index index of the record that could not be read
     */
    void onFailed(int index);
}
