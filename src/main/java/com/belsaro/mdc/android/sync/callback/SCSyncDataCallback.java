package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.DataValues;

import java.util.ArrayList;
import java.util.Set;

/**
 * Drives one data sync: onGetData supplies the rows to upload, the onDb methods apply what the
 * server sends down (in the order it arrives), and onSuccess or onFailure ends the sync.
 */
public abstract class SCSyncDataCallback implements ICallback {

    /**
     * @return the upload text (data lines after the header), empty when there is nothing to send
     */
    public abstract String onGetData();

    /**
     * After this call, onSuccess reports isDeleteAll as true.
     */
    public abstract void onDbClear();
    public abstract void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfDataValues);
    /**
     * Deletions and insertions of the same table keep the order in which the server sent them.
     */
    public abstract void onDbDelete(String tableName, ArrayList<DataValues> listOfDataValues);

    /**
     * error is a status code and message its detail text.
     */
    public abstract void onFailure(String error, String message);

    /**
     * @param isRequiredToUpdateApp true when the server asked for an app update
     * @param isDeleteAll           true when the server cleared all local data
     * @param urlApp                url of the app update, empty when none
     * @param listOfTableReceived   names of all tables received during the sync
     * @param filesToSend           number of media files uploaded after the data
     */
    public abstract void onSuccess(boolean isRequiredToUpdateApp, boolean isDeleteAll, String urlApp,
                                   Set<String> listOfTableReceived, int filesToSend);

}
