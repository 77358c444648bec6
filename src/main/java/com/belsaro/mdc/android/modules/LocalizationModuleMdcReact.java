package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.gui.FrmMdcApp;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the I18n NativeModule. It is used to pass resources/objects from/to the frontend.
 *
 * @noinspection unused
 */
public class LocalizationModuleMdcReact extends AModuleMdcReact {
    public static final String NAME = "LocalizationModule";
    public static final String TAG = "LOCALIZATION_MODULE";

    public LocalizationModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String moduleId) {
        super(reactContext, frmMdcApp, moduleId);
    }

    @ReactMethod
    public void getResources(final Promise promise) {
        String resources = AppLang.getInstance().getLangResources();
        // An empty resource string is sent to JS as null; a null return from getLangResources
        // would throw here.
        promise.resolve(resources.isEmpty() ? null : resources);
    }

    @ReactMethod
    public void setLanguage(String tag) {
        AppLang.getInstance().setLang(tag);
    }

    @ReactMethod
    public void getLanguage(Promise promise) {
        promise.resolve(AppLang.getInstance().getLang());
    }

    /**
     * We pass the language and its resources during the init of the NativeModule.
     *
     * @return the constants map
     */
    @Override
    public Map<String, Object> getConstants() {
        // React Native reads these constants once, when the module is set up, so a later
        // setLanguage call does not change INIT_LANG or RESOURCES; JS must use getLanguage and
        // getResources for current values.
        final Map<String, Object> constants = new HashMap<>();
        // get the current language
        String lang = AppLang.getInstance().getLang();
        // get resources from android
        String resources = AppLang.getInstance().getLangResources();
        // put  values
        constants.put("INIT_LANG", lang);
        // Same mapping as getResources: an empty string becomes null.
        constants.put("RESOURCES", resources.isEmpty() ? null : resources);
        return constants;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
