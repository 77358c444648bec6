package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.DataValues;

import java.util.ArrayList;

/**
 * Reports a fetch-and-store run: onStartLoadingData once the data has been downloaded,
 * onDbInsertOrUpdate for each table read, then onSuccess with the operation id or onFailure.
 */
public abstract class SFSCallback implements ICallback {

    /**
     * Called after the download and before any table is passed on.
     */
    public abstract void onStartLoadingData();
    public abstract void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfDataValues);
    public abstract void onSuccess(String operationId);
    /**
     * error is a status code and message its detail text.
     */
    public abstract void onFailure(String error, String message);

}
