package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.callback.ICallback;

import java.util.ArrayList;
import java.util.Set;

/**
 * Receives the data of one TABGEN step (a further block of a sync session). onSuccess reports
 * with isAllDataSent whether the session is complete or another step must be requested.
 */
public abstract class SCSyncTabgenCallback implements ICallback {

    abstract void onDbClear();

    abstract void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfDataValues);

    abstract void onDbDelete(String tableName, ArrayList<DataValues> listOfDataValues);

    /**
     * Unlike InputReaderCallBack.onFailure, this gives a status code and its detail text.
     */
    abstract void onFailure(String error, String message);

    /**
     * When isAllDataSent is false, the next TABGEN step belongs to the same sessionId.
     */
    abstract void onSuccess(int sessionId, boolean isRequiredToUpdateApp, boolean isDeleteAll, String downloadAppUrl,
                            Set<String> listOfTableReceived, boolean isAllDataSent);

}
