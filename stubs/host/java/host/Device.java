/*
 * Stand-in for what an Android device gives every app and a Robolectric run lacks: its device id
 * (Settings.Secure.ANDROID_ID, 16 hex digits as on Android 8 and later).
 */
package host;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

public final class Device {

    public static final String ANDROID_ID = "5e1f0c2a9d3b4e71";

    private Device() {
    }

    public static void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
    }
}
