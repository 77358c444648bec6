/*
 * Registers a React Native module named MetricModule that exposes three histogram methods to
 * JavaScript. The methods take no arguments, have empty bodies and return nothing, so calling them
 * from JavaScript has no effect.
 */
package com.belsaro.mdc.android.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.belsaro.mdc.android.gui.FrmMdcApp;

public class MetricModuleMdcReact extends AModuleMdcReact {

    public static final String TAG = "GUI_METRIC_MODULE";
    public static final String NAME = "MetricModule";

    public MetricModuleMdcReact(@NonNull ReactApplicationContext reactContext, @NonNull FrmMdcApp frmMdcApp, @NonNull String moduleName) {
        super(reactContext, frmMdcApp, moduleName);
    }

    @ReactMethod
    public void createHistogram() {

    }

    @ReactMethod
    public void printHistogram() {

    }

    @ReactMethod
    public void addToHistogram() {

    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }
}
