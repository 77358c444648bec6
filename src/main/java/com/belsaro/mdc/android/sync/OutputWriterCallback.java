package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.callback.ICallback;

/**
 * Used by {@link OutputWriter} while it prepares the text sent to the server. getData is asked
 * for the rows to append after the header, and onSuccess receives the complete text. All
 * methods run on the writer's worker thread.
 */
abstract class OutputWriterCallback implements ICallback {

    /**
     * @return the data lines to send, never null (an empty string when there is nothing to send)
     */
    abstract String getData();

    /**
     * Ends the preparation; onSuccess is not called afterwards.
     */
    public abstract void onFailure();

    public abstract void onProcess(String msg, int progress);

    /**
     * data is the header followed by the lines returned by getData.
     */
    public abstract void onSuccess(String data);

}
