/*
 * Lets React Native JavaScript write debug lines to the native Logger, tagging each one with this
 * module instance's name. It also publishes a constants map to JavaScript that holds a single
 * debug flag.
 */
package com.belsaro.mdc.android.modules;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.gui.FrmMdcApp;

import java.util.HashMap;
import java.util.Map;

public class LogModuleMdcReact extends AModuleMdcReact {

    public static final String TAG = "LOG_MODULE";
    public static final String NAME = "LogModule";

    private static final String TAG_SUFFIX = "REACT_BUNDLE";

    public LogModuleMdcReact(@NonNull ReactApplicationContext reactContext, @NonNull FrmMdcApp frmMdcApp, @NonNull String moduleName) {
        super(reactContext, frmMdcApp, moduleName);
        Logger.d(TAG, "onCreate()");
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // The flag is always false here, whatever the build type.
        constants.put("BUILDCONFIG_DEBUG", false);
        return constants;
    }

    @ReactMethod
    public void d(String msg) {
        // The tag combines the fixed suffix with the module name, so a module named "Home" logs
        // under "REACT_BUNDLE(Home)".
        Logger.d(TAG_SUFFIX + "(" + getModuleName() + ")", msg);
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }
}
