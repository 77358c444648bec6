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
