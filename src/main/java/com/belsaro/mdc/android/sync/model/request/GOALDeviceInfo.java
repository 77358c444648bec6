package com.belsaro.mdc.android.sync.model.request;

import android.os.Build;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppLang;

/**
 * Describes this device inside a sign-in request: the device id (ANDROID_ID), the platform, the
 * OS release, the maker and model, and the language in use. Filled when constructed.
 */
public class GOALDeviceInfo extends JSONModel {

    private static final String TAG = "GOAL_DEVICE_INFO";

    private final String deviceId;
    private final String os;
    private final String osVersion;
    private final String manufacturer;
    private final String model;
    private final String lang;

    /**
     * App state is read at construction, so the values reflect the moment the object is created. A
     * value that cannot be read becomes an empty string.
     */
    public GOALDeviceInfo() {
        this.deviceId = readDeviceId();
        this.os = "Android";
        // The Build values come from the platform as they are.
        this.osVersion = Build.VERSION.RELEASE;
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
        this.lang = readLang();
    }

    private static String readDeviceId() {
        try {
            App app = App.getInstance();
            // A null App instance gives an empty id instead of an exception.
            return app != null ? app.getDeviceId_2() : "";
        } catch (Exception e) {
            Logger.e(TAG, e);
            return "";
        }
    }

    private static String readLang() {
        try {
            // Any failure, including a missing AppLang instance, is logged and yields an empty
            // language.
            return AppLang.getInstance().getLang();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return "";
        }
    }

    @Override
    public String toString() {
        return "GOALDeviceInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", os='" + os + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", lang='" + lang + '\'' +
                '}';
    }
}
