/*
 * Small helpers for React Native JavaScript as UtilModule: a random UUID, closing the FrmMdcApp
 * screen, and the device location settings prompt.
 */
package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.gui.FrmMdcApp;

import java.util.UUID;

public class UtilModuleMdcReact extends AModuleMdcReact  {

    public static final String TAG = "UTIL_MODULE";
    public static final String NAME = "UtilModule";

    public UtilModuleMdcReact(ReactApplicationContext reactContext, final FrmMdcApp frmMdcApp, String moduleName) {
        super(reactContext, frmMdcApp, moduleName);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Marked as blocking synchronous, so JavaScript gets the string directly instead of a Promise;
     * UUID.randomUUID gives a random version 4 UUID.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getUUID() {
        return UUID.randomUUID().toString();
    }

    @ReactMethod
    public void exitApp() {
        FrmMdcApp frmMdcApp = getFrmMdcApp();
        frmMdcApp.finish();
    }

    @ReactMethod
    public void openLocationSettings(Promise promise) {
        FrmMdcApp frmMdcApp = getFrmMdcApp();
        AppLocation.getInstance().showMessageDeviceLocationSettings(frmMdcApp, null);
        // Resolves at once after asking AppLocation to show the prompt, without waiting for the
        // user to act on it.
        promise.resolve(null);
    }

}
