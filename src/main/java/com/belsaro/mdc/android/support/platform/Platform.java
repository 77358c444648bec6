/*
 * Static checks of the device environment: emulator detection from Build fields, whether developer
 * options are enabled, and root detection handed to the RootBeer library.
 */
package com.belsaro.mdc.android.support.platform;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.scottyab.rootbeer.RootBeer;

import java.util.Locale;

public class Platform {

    public static boolean isEmulator() {
        // Any single match returns true. The checks lowercase each Build string before comparing,
        // except the DEVICE half of the generic brand test, which is compared as it stands.
        return Build.FINGERPRINT.toLowerCase(Locale.ROOT).startsWith("generic")
                || Build.FINGERPRINT.toLowerCase(Locale.ROOT).startsWith("unknown")
                || Build.MODEL.toLowerCase(Locale.ROOT).contains("google_sdk")
                || Build.MODEL.toLowerCase(Locale.ROOT).contains("emulator")
                || Build.MODEL.toLowerCase(Locale.ROOT).contains("android sdk built for x86")
                || Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("genymotion")
                || Build.MODEL.toLowerCase(Locale.ROOT).startsWith("sdk_")
                || Build.DEVICE.toLowerCase(Locale.ROOT).startsWith("emulator")
                || (Build.BRAND.toLowerCase(Locale.ROOT).startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.toLowerCase(Locale.ROOT).equals("google_sdk");
    }

    public static boolean isDeveloperEnabled(Context context) {
        // When the setting is absent, the default 0 is used, so the result is false.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static boolean isRooted(Context context) {
        // A new RootBeer is built on each call, so every call repeats its checks.
        RootBeer rootBeer = new RootBeer(context);
        if (rootBeer.isRooted()) {
            //we found indication of root
            return true;
        } else {
            //we didn't find indication of root
            return false;
        }
    }

}
