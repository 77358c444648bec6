/*
 * Runs a task through TaskManager on behalf of React Native JavaScript as TaskModule and reports
 * its outcome. execute turns the JavaScript params and headers into HashMaps and starts the task
 * with a callback that settles the Promise: on success it resolves a map with the status code and
 * body, and on a request failure it rejects with the ModuleException code and message.
 */
package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.modules.excepion.ModuleException;
import com.belsaro.mdc.android.modules.support.task.TaskManager;
import com.belsaro.mdc.android.modules.util.NativeMapUtils;

import java.util.HashMap;

public class TaskModuleMdcReact extends AModuleMdcReact {

    public static final String NAME = "TaskModule";
    public static final String TAG = "TASK_MODULE";

    public TaskModuleMdcReact(ReactApplicationContext reactContext, final FrmMdcApp frmMdcApp, String moduleName) {
        super(reactContext, frmMdcApp, moduleName);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void execute(String taskType, String taskSubtype, String taskId, ReadableMap paramsObj, ReadableMap headersObj, String body, final Promise promise) {

        try {
            // Convert ReadableMap to HashMap
            HashMap<String, Object> params = NativeMapUtils.convertMapToHashMap(paramsObj);
            HashMap<String, Object> headers = NativeMapUtils.convertMapToHashMap(headersObj);

            // Call executeTask
            TaskManager.execute(taskType, taskSubtype, taskId, params, headers, body, new TaskManager.ExecuteCallback() {
                @Override
                public void onSuccess(int statusCode, String returnValues) {
                    RetValue retValue = new RetValue(statusCode, returnValues);
                    // Resolves with a map of status and body, such as status 200 with the returned
                    // body string.
                    promise.resolve(getMap(retValue));
                }

                @Override
                public void onRequestFailure(ModuleException moduleException) {
                    promise.reject(moduleException.getCode(), moduleException.getMessage());
                }

            });
        }
        catch (ModuleException pluginRunException) {
            // A ModuleException thrown before the callback runs, during conversion or while
            // starting the task, rejects with the exception as the cause as well.
            promise.reject(pluginRunException.getCode(), pluginRunException.getMessage(), pluginRunException);
        }
    }

    // ----------------------------
    // Private methods
    // ----------------------------
    private WritableNativeMap getMap(RetValue retValue) {
        WritableNativeMap writableNativeMap = new WritableNativeMap();
        writableNativeMap.putInt("status", retValue.status);
        writableNativeMap.putString("body", retValue.body);
        return writableNativeMap;
    }

    /**
     * Holds the status and body of a successful task until getMap turns them into a bridge map.
     */
    private class RetValue  {

        private int status;
        private String body;

        public RetValue(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }
}
