package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.callback.ICallback;

import java.util.ArrayList;
import java.util.Set;

/**
 * Receives what {@link InputReader} reads from a downloaded data block. All methods run on the
 * reader's worker thread, in the order of the data: onProgress while rows are parsed, onDbClear
 * for a DELETE_ALL command, then onDbDelete and onDbInsertOrUpdate once per table, and finally
 * either onSuccess or onFailure.
 */
public abstract class InputReaderCallBack implements ICallback {

    /**
     * @param msg      name of the table being read
     * @param progress number of records read so far in that table
     */
    public abstract void onProgress(String msg, int progress);

    /**
     * Runs for a DELETE_ALL command, before any table data of the block.
     */
    public abstract void onDbClear();

    /**
     * Comes after onDbDelete for the same table, so deletions are applied before the new rows.
     */
    public abstract void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfDataValues);

    /**
     * Carries the rows to remove from tableName.
     */
    public abstract void onDbDelete(String tableName, ArrayList<DataValues> listOfDataValues);

    /**
     * Ends the read with no error detail; no onSuccess follows.
     */
    public abstract void onFailure();

    /**
     * @param sessionId             sync session the block belongs to (0 when none)
     * @param isRequiredToUpdateApp true when the block asked for an app update
     * @param isDeleteAll           true when the block cleared all data
     * @param downloadAppUrl        url of the app update, empty when none
     * @param listOfTableReceived   names of the tables the block held
     * @param isAllDataSent         true when this was the last block of the session
     */
    public abstract void onSuccess(int sessionId, boolean isRequiredToUpdateApp, boolean isDeleteAll, String downloadAppUrl,
                                   Set<String> listOfTableReceived, boolean isAllDataSent);

}
