/*
 * Runs one fetch from the sync server for a user and writes each batch of received rows into the
 * local database through AppSyncProcessDb, passing per-table success or failure on to a
 * caller-supplied callback. The process object is a lazily created singleton. Each fetchAndStore
 * call builds a fresh SyncFetchAndStore subclass and database writer and wires them together with
 * an anonymous SFSCallback. The only state carried between events is the record counter inside
 * that callback.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.sync.DataValues;
import com.belsaro.mdc.android.sync.SyncFetchAndStore;
import com.belsaro.mdc.android.sync.callback.SFSCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppSyncFetchAndStoreProcess implements AppConfig.ParamsKeys{

    public static final String TAG = "FETCH_AND_STORE_PROCESS";

    private final static boolean USE_DB_TRANSACTION = false;

    private static AppSyncFetchAndStoreProcess instance = null;

    private AppSyncFetchAndStoreProcess() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppSyncFetchAndStoreProcess getInstance() {
        if (instance == null)
            instance = new AppSyncFetchAndStoreProcess();
        return instance;
    }

    public static abstract class SyncFetchAndStoreCallback {

        /**
         * recCount is the number of rows written since fetchAndStore began, not only the rows for
         * tableName.
         */
        public abstract void onSuccess(String tableName, int recCount);

        public abstract void onFailure(String tableName, String reason);
    }

    /**
     * Fetches the data from the server and stores it in the local db.
     * @return always 0
     */
    public int fetchAndStore(String syncServerHostPath, String userId, final SyncFetchAndStoreCallback callback) {

        Logger.d(TAG, "fetchAndStore start");

        final AtomicBoolean bTransactionStarted = new AtomicBoolean(false);
        final AppSyncProcessDb aspDb = new AppSyncProcessDb();

        SyncFetchAndStoreImpl syncFetchAndStore = new SyncFetchAndStoreImpl();
        // Each batch passed to onDbInsertOrUpdate is written immediately, so rows are stored even
        // when callback is null; a null callback only drops the success and failure notifications.
        syncFetchAndStore.fetchAndStore(syncServerHostPath, userId, new SFSCallback() {
            // Never reset between tables, so the count is cumulative: after batches of 3 and then
            // 2 rows, the next onSuccess reports 5 whatever table it names.
            int recCount = 0;
            @Override
            public void onSuccess(String tableName) {
                Logger.d(TAG, "fetchAndStore onSuccess: " + tableName + " recCount " + recCount);
                if (callback != null)
                    callback.onSuccess(tableName, recCount);
            }

            @Override
            public void onStartLoadingData() {
                Logger.d(TAG, "fetchAndStore onStartLoadingData");
            }

            @Override
            public void onFailure(String tableName, String reason) {
                Logger.d(TAG, "fetchAndStore onFailure: " + tableName + " " + reason);
                if (callback != null)
                        callback.onFailure(tableName, reason);
            }

            @Override
            public void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> valuesList) {
                recCount += valuesList.size();
                aspDb.insertOrUpdateDb(tableName, valuesList);
            }
        });

        return 0;
    }


    /**
     * Adds no behaviour of its own; fetchAndStore uses it to create a SyncFetchAndStore instance.
     */
    private final class SyncFetchAndStoreImpl extends SyncFetchAndStore {
        SyncFetchAndStoreImpl(){}
    }

}
