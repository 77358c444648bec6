package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.callback.ICallback;

/**
 * Result of uploading the queued media files after a data sync.
 */
public abstract class SCSyncMediaCallback implements ICallback {

    /**
     * @param mediaFilesSent number of files actually uploaded
     */
    abstract void onSuccess(int mediaFilesSent);

    /**
     * Carries no count and no reason.
     */
    abstract void onFailure();

}
