/*
 * Dispatches a task request by prefix and reports the outcome through an ExecuteCallback. execute
 * upper-cases prefix and method, rejects prefixes other than MDC and GOAL, and checks the method
 * against GET, POST and DELETE only for non-MDC prefixes. For MDC it calls executeMdc, which
 * starts a server script call only when the network is available; otherwise execute throws a
 * network-unavailable exception, and results arrive later on the callback.
 */
package com.belsaro.mdc.android.modules.support.task;

import com.facebook.react.bridge.ReactMethod;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.modules.excepion.ModuleException;
import com.belsaro.mdc.android.modules.excepion.TaskModuleErrors;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TaskManager {

    public static final String TAG = "TASK_MANAGER";

    private static final String PREFIX_MDC = "MDC";
    private static final String PREFIX_GOAL = "GOAL";
    private static final List<String> PREFIX = Arrays.asList(PREFIX_MDC, PREFIX_GOAL);

    /**
     * Server code meaning the script ran; it is the only code treated as success and is reported
     * to the caller as 200.
     */
    private static final int RET_CODE_MDC_EXECUTE_DONE = 140;
    private static final int RET_CODE_DONE = 200;

    private static final List<String> METHODS = Arrays.asList("GET", "POST", "DELETE");

    @ReactMethod
    public static void execute(String prefix, String method, String endpoint, Map<String, Object> headers, Map<String, Object> body, String module, final ExecuteCallback callback) throws ModuleException {
        // Upper-casing first means "mdc" and "get" are accepted; a null prefix or method throws
        // before any check.
        final String l_prefix = prefix.toUpperCase();
        String l_method = method.toUpperCase();

        // Check the prefix
        if (!PREFIX.contains(l_prefix)) {
            throw TaskModuleErrors.invalidPrefixException(PREFIX.toString());
        }

        // If the prefix is not MDC ...
        if (! l_prefix.equals(PREFIX_MDC)) {
            // ... Check the method
            if (!METHODS.contains(l_method)) {
                throw TaskModuleErrors.invalidMethodException(METHODS.toString());
            }
        }

        // For MDC, endpoint becomes the script function name and module its arguments; the adapter
        // wraps a failure message in a ModuleException for onRequestFailure.
        if (l_prefix.equals(PREFIX_MDC)) {
            // Execute an MDC tasks
            if (!executeMdc(endpoint, module, new ExecuteMdcCallback() {
                @Override
                public void onSuccess(int code, String result) {
                    callback.onSuccess(code, result);
                }
                @Override
                public void onFailure(String message) {
                    callback.onRequestFailure(TaskModuleErrors.requestException(message));
                }
            })) {
                // Sorry MDC is not available
                throw TaskModuleErrors.networkUnavailableException("com.belsaro.TaskModule");
            }
        }
    }

    private interface ExecuteMdcCallback {
        void onSuccess(int code, String result);
        void onFailure(String message);
    }
    /**
     * Returns whether the call was started, not whether it succeeded. Any server code other than
     * 140, such as 200, reaches the callback as a failure naming that code.
     */
    private static boolean executeMdc(String funcionName, String funcionArgs, final ExecuteMdcCallback callback) {
        Logger.d(TAG, "executeMdc(funcionName {}, functionArgs {})", funcionName, funcionArgs);
        if (App.getInstance().isNetworkAvailable()) {
            // Execute a scriptFunction on MDC server
            AppSyncProcess.getInstance().callServerScriptFunction(funcionName, funcionArgs, new AppSyncProcess.CallServerScriptFunctionCallback() {
                @Override
                public void onSuccess(int mdcCode, String mdcMessage) {
                    if (mdcCode == RET_CODE_MDC_EXECUTE_DONE) {
                        callback.onSuccess(RET_CODE_DONE, mdcMessage);
                    } else {
                        callback.onFailure("Mdc call function ret code: " + mdcCode);
                    }
                }
                @Override
                public void onFailure(String mdcMessage) {
                    callback.onFailure(mdcMessage);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    public interface ExecuteCallback {
        void onSuccess(int code, String Result);
        void onRequestFailure(ModuleException exception);
    }



}
