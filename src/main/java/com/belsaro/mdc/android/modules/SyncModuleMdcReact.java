/*
 * Bridges the app sync process and the MagicDataManager data group store to React Native
 * JavaScript as SyncModule. The three sync entry points all go through _sync, which checks the
 * network, hands AppSyncProcess a callback and rejects at once if no sync could be started; the
 * callback later drives the FrmMdcApp progress dialogs, settles the Promise and posts onSyncEnd to
 * the UI thread. The data group methods pass the module name from getModuleName to
 * MagicDataManager on each call and turn a ModuleException into a rejection carrying its code,
 * message and cause. sendEventSyncEnd is public and emits a SYNC_END event to JavaScript.
 */
package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.modules.excepion.ModuleException;
import com.belsaro.mdc.android.modules.support.magicdata.MagicDataManager;
import com.belsaro.mdc.android.modules.util.NativeMapUtils;
import com.belsaro.mdc.android.store.datamodel.MagicData;
import com.belsaro.mdc.android.support.os.OSUiThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SyncModuleMdcReact extends AModuleMdcReact {

    public static final String NAME = "SyncModule";
    public static final String TAG = "SYNC_MODULE";
    /**
     * Event name JavaScript listens for; sent by sendEventSyncEnd.
     */
    private static final String EVENT_NAME_SYNC_END = "SYNC_END";

    private static final String ERROR_NETWORK_UNAVAILABLE_CODE = "NETWORK_UNAVAILABLE";
    private static final String ERROR_NETWORK_UNAVAILABLE_MESSAGE = "Network unavailable";

    private static final String ERROR_SYNC_IN_PROGRESS_CODE = "SYNC_ERROR_IN_PROGRESS";
    private static final String ERROR_SYNC_IN_PROGRESS_MESSAGE = "Sync error, another sync in progress";

    private static final String ERROR_SYNC_CODE = "SYNC_ERROR";
    private static final String ERROR_SYNC_MESSAGE = "Sync error";

    public SyncModuleMdcReact(ReactApplicationContext reactContext, final FrmMdcApp frmMdcApp, String moduleName) {
        super(reactContext, frmMdcApp, moduleName);
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // The module version is exported as the string "3", not a number.
        constants.put("SYNC_MODULE_VERSION", String.valueOf(3));
        return constants;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void sync(final boolean showWaitingDialog, final Promise promise) {
        // Passes syncAllData false and an empty tag, so _sync starts AppSyncProcess.syncData.
        _sync(showWaitingDialog, false, "", promise);
    }

    @ReactMethod
    public void syncAllData(final boolean showWaitingDialog, final Promise promise) {
        // Passes syncAllData true, so _sync starts AppSyncProcess.syncDataAll.
        _sync(showWaitingDialog, true, "", promise);
    }

    @ReactMethod
    public void syncWithOptions(ReadableMap options, Promise promise) {
        // Missing option keys fall back to false, false and the empty string, so an empty options
        // map behaves like sync(false).
        _sync(NativeMapUtils.getBoolean(options, "showWaitingDialog", false), NativeMapUtils.getBoolean(options, "syncAllData", false), NativeMapUtils.getString(options, "tag", ""),  promise);
    }

    @ReactMethod
    public void getInfo(Promise promise) {
        // The stored value is a long; bridge maps have no long type, so it is sent as a double,
        // which holds a millisecond timestamp without loss.
        long lastSyncDone = AppConfig.getInstance().getLongValue("lastsyncdatedone");
        WritableNativeMap writableNativeMap = new WritableNativeMap();
        writableNativeMap.putDouble("lastSyncDone", lastSyncDone);
        promise.resolve(writableNativeMap);
    }

    @ReactMethod
    public void createDataGroup(Promise promise) {
        try {
            // Resolves with whatever MagicDataManager.createDataGroup returns; an
            // IllegalStateException rejects with the exception itself.
            promise.resolve(MagicDataManager.createDataGroup());
        }
        catch (IllegalStateException createDataGroupException) {
            promise.reject(createDataGroupException);
        }
    }

    @ReactMethod
    public void getDataGroup(int dataGroupId, Promise promise) {
        try {
            // The first row of a group stands for the whole group and is sent as a map with
            // dataGroupId and status; a group with no row resolves null.
            MagicData magicData = MagicDataManager.getFirstRowOfDataGroup(getModuleName(), dataGroupId);
            if (magicData!=null) {
                promise.resolve(getMapDataGroup(magicData));
            }
            else {
                promise.resolve(null);
            }
        }
        catch (ModuleException createDataGroupException) {
            // The ModuleException code, message and cause are passed on, so JavaScript can tell
            // the error apart by its code.
            promise.reject(createDataGroupException.getCode(), createDataGroupException.getMessage(), createDataGroupException.getCause());
        }
    }

    @ReactMethod
    public void getDataGroupList(int dataGroupId, Promise promise) {
        try {
            // Reads the first row of each data group of this module and sends them as an array of
            // dataGroupId and status maps.
            List<MagicData> list = MagicDataManager.getFirstRowOfEveryDataGroup(getModuleName());
            if (list!=null) {
                promise.resolve(getMapDataGroups(list));
            }
            else {
                promise.resolve(null);
            }
        }
        catch (ModuleException createDataGroupException) {
            promise.reject(createDataGroupException.getCode(), createDataGroupException.getMessage(), createDataGroupException.getCause());
        }
    }

    @ReactMethod
    public void deleteDataGroup(int dataGroupId, Promise promise) {
        try {
            // Resolves null once MagicDataManager has deleted the group.
            MagicDataManager.deleteDataGroup(getModuleName(), dataGroupId);
            promise.resolve(null);
        }
        catch (ModuleException createDataGroupException) {
            promise.reject(createDataGroupException.getCode(), createDataGroupException.getMessage(), createDataGroupException.getCause());
        }
    }

    @ReactMethod
    public void upsertDataGroupRow(int dataGroupId, String category, String key, String data, String fullTextSearch1, String fullTextSearch2, String fullTextSearch3, final Promise promise) {
        // The debug log includes the full data string and all search fields.
        Logger.d(TAG, "upsertDataGroupRow {},{},{},{},{},{},{}", dataGroupId, category, key, data, fullTextSearch1, fullTextSearch2, fullTextSearch3);
        try {
            // Category, key and the first search field are trimmed, while data and the second and
            // third search fields are stored as given; the Promise resolves with the upsert's
            // return value.
            promise.resolve(MagicDataManager.upsertDataToDataGroup(getModuleName(), dataGroupId, StringUtils.trim(category), StringUtils.trim(key), data, StringUtils.trim(fullTextSearch1), fullTextSearch2, fullTextSearch3));
        }
        catch (ModuleException createDataGroupException) {
            promise.reject(createDataGroupException.getCode(), createDataGroupException.getMessage(), createDataGroupException.getCause());
        }
    }

    @ReactMethod
    public void getDataGroupRowList(int dataGroupId, Promise promise) {
        try {
            // Each row is sent as a map with category, key and data; a null list resolves null.
            List<MagicData> list = MagicDataManager.getRowsOfDataGroup(getModuleName(), dataGroupId);
            if (list!=null) {
                promise.resolve(getMapDataGroupRows(list));
            }
            else {
                promise.resolve(null);
            }
        }
        catch (ModuleException getDataGroupException) {
            promise.reject(getDataGroupException.getCode(), getDataGroupException.getMessage(), getDataGroupException.getCause());
        }
    }

    @ReactMethod
    public void getDataGroupRow(int dataGroupId, String category, String key, Promise promise) {
        try {
            // Category and key are trimmed as upsertDataGroupRow trims them, so a lookup with " a
            // " finds the row stored under "a".
            MagicData magicData = MagicDataManager.getDataFromDataGroup(getModuleName(), dataGroupId, StringUtils.trim(category), StringUtils.trim(key));
            // As in getDataGroup, a missing row resolves to null.
            if (magicData!=null) {
                promise.resolve(getMapDataGroupRow(magicData));
            }
            else {
                promise.resolve(null);
            }
        }
        catch (ModuleException getDataGroupException) {
            promise.reject(getDataGroupException.getCode(), getDataGroupException.getMessage(), getDataGroupException.getCause());
        }
    }

    @ReactMethod
    public void deleteDataGroupRow(int dataGroupId, String category, String key, Promise promise) {
        try {
            // The same trimming applies here, so the row is matched by the key it was stored
            // under.
            MagicDataManager.deleteDataFromDataGroup(getModuleName(), dataGroupId, StringUtils.trim(category), StringUtils.trim(key));
            promise.resolve(null);
        }
        catch (ModuleException deleteDataGroupException) {
            promise.reject(deleteDataGroupException.getCode(), deleteDataGroupException.getMessage(), deleteDataGroupException.getCause());
        }
    }

    @ReactMethod
    public void commitDataGroup(int dataGroupId, Promise promise) {
        try {
            // Resolves null once MagicDataManager has committed the group.
            MagicDataManager.commitDataGroup(getModuleName(), dataGroupId);
            promise.resolve(null);
        }
        catch (ModuleException commitDataGroupException) {
            promise.reject(commitDataGroupException.getCode(), commitDataGroupException.getMessage(), commitDataGroupException.getCause());
        }
    }

    // ----------------------------
    // Send Events
    // ----------------------------
    public void sendEventSyncEnd(boolean showWaitingDialog, boolean syncAllData, String tag, boolean success) {
        // The payload has the same fields as the map _sync settles its Promise with: tag,
        // syncAllData, showWaitingDialog and success. The inner catch ignores failures while
        // filling the JSON, and a failure while converting or sending is only logged, so callers
        // never get an exception from here.
        try {
            JSONObject json = new JSONObject();
            try {
                json.put("tag", tag);
                json.put("syncAllData", syncAllData);
                json.put("showWaitingDialog", showWaitingDialog);
                json.put("success", success);
            }
            catch (Exception exception) {}
            super.sendEvent(EVENT_NAME_SYNC_END, NativeMapUtils.convertJsonToMap(json));
        }
        catch (Exception e) {
            Logger.e(TAG, e, "sidebarSendEventSyncEnd()");
        }
    }

    // ----------------------------
    // Private methods
    // ----------------------------
    private WritableNativeMap getMapDataGroup(MagicData magicData) {
        WritableNativeMap writableNativeMap = new WritableNativeMap();
        // The group id is converted with NumberUtils.toInt before it goes into the map.
        writableNativeMap.putInt("dataGroupId", NumberUtils.toInt(magicData.getGroupid()));
        writableNativeMap.putInt("status", magicData.getStatus());
        return writableNativeMap;
    }

    private WritableNativeArray getMapDataGroups(List<MagicData> list) {
        WritableNativeArray writableNativeArray = new WritableNativeArray();
        for (MagicData magicData : list) {
            writableNativeArray.pushMap(getMapDataGroup(magicData));
        }
        return writableNativeArray;
    }

    private WritableNativeMap getMapDataGroupRow(MagicData magicData) {
        WritableNativeMap writableNativeMap = new WritableNativeMap();
        writableNativeMap.putString("category", magicData.getCategory());
        writableNativeMap.putString("key", magicData.getKey());
        writableNativeMap.putString("data", magicData.getData());
        return writableNativeMap;
    }

    private WritableNativeArray getMapDataGroupRows(List<MagicData> list) {
        WritableNativeArray writableNativeArray = new WritableNativeArray();
        for (MagicData magicData : list) {
            writableNativeArray.pushMap(getMapDataGroupRow(magicData));
        }
        return writableNativeArray;
    }

    /**
     * Shared sync path: checks the network, builds the base result, creates a callback bound to
     * this call's Promise and flags, then starts the requested kind of sync.
     */
    private void _sync(final boolean showWaitingDialog, final boolean syncAllData, final String tag, final Promise promise) {

        // Without network the Promise is rejected with NETWORK_UNAVAILABLE before any dialog is
        // shown or any sync is started.
        if (!App.getInstance().isNetworkAvailable()) {
            promise.reject(ERROR_NETWORK_UNAVAILABLE_CODE, ERROR_NETWORK_UNAVAILABLE_MESSAGE);
            return;
        }

        Logger.d(TAG, "_sync({},{},{})", showWaitingDialog, syncAllData, tag);
        // The callbacks share this object and add the success flag to it, so the settled value
        // always echoes the tag and flags the call was made with.
        final JSONObject returnJson = new JSONObject();
        try {
            returnJson.put("tag", tag);
            returnJson.put("syncAllData", syncAllData);
            returnJson.put("showWaitingDialog", showWaitingDialog);
        }
        catch (Exception exception) {}

        // Frm
        final FrmMdcApp frmMdcApp = getFrmMdcApp();

        // Callback data
        AppSyncProcess.SyncDataCallback syncDataCallback = new AppSyncProcess.SyncDataCallback() {
            @Override
            public void onStartContest(int contest) {
                // Contest 1 shows the progress dialog only when a waiting dialog was requested;
                // contest 2 shows the bundle dialog, or a toast when no dialog was requested; any
                // other value does nothing.
                if (contest == 1) {
                    if (showWaitingDialog) {
                        frmMdcApp.showProgressSyncDialog();
                    }
                }
                else if (contest == 2) {
                    if (showWaitingDialog) {
                        frmMdcApp.showProgressSyncBundleDialog();
                    }
                    else {
                        frmMdcApp.showSyncBundleToast();
                    }
                }
            }

            @Override
            public void onSuccess(final boolean syncDone, final boolean hasNewData, final int nAnagraphicTotalDownloaded, AppSyncProcess.DataChanged dataChange) {
                // Close dialog
                if (showWaitingDialog) {
                    // Dialogs are closed before the Promise is settled, so JavaScript does not
                    // resume while a dialog is still on screen.
                    frmMdcApp.closeProgressDialogs();
                }
                // Resolve
                frmMdcApp.getMdcReactRootViewManager();
                // Stays null if conversion fails, in which case the Promise resolves null instead
                // of the result map.
                WritableMap writableMap = null;
                try {
                    returnJson.put("success", true);
                    writableMap = NativeMapUtils.convertJsonToMap(returnJson);
                }
                catch (Exception e) {}
                promise.resolve(writableMap);
                // End sync
                OSUiThread.run(() -> frmMdcApp.onSyncEnd(showWaitingDialog, syncDone, hasNewData, tag, true));
            }

            @Override
            public void onFailure() {
                // Close dialog
                if (showWaitingDialog) {
                    frmMdcApp.closeProgressDialogs();
                }
                // Reject
                WritableMap writableMap = new WritableNativeMap();
                try {
                    returnJson.put("success", false);
                    writableMap = NativeMapUtils.convertJsonToMap(returnJson);
                }
                catch (Exception e) {}
                // The result map with success false is passed as the rejection's user info under
                // the SYNC_ERROR code.
                promise.reject(ERROR_SYNC_CODE, ERROR_SYNC_MESSAGE, writableMap);
                // End failure
                OSUiThread.run(() -> frmMdcApp.onSyncEnd(showWaitingDialog, syncAllData, false, tag, false));
            }
        };

        // Execute sync process
        boolean syncStarted = false;
        AppSyncProcess appSyncProcess = AppSyncProcess.getInstance();
        // The syncAllData flag selects between the full sync and the regular sync; both take the
        // same callback.
        if (syncAllData) {
            syncStarted = appSyncProcess.syncDataAll(frmMdcApp, syncDataCallback);
        }
        else {
            syncStarted = appSyncProcess.syncData(frmMdcApp, syncDataCallback);
        }
        // A false return means AppSyncProcess did not start this sync, which is reported as
        // another sync already in progress.
        if (!syncStarted) {
            promise.reject(ERROR_SYNC_IN_PROGRESS_CODE, ERROR_SYNC_IN_PROGRESS_MESSAGE);
        }
    }

}
