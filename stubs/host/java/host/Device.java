/*
 * Stand-in for what an Android device gives every app and a Robolectric run lacks: its device id
 * (Settings.Secure.ANDROID_ID, 16 hex digits as on Android 8 and later) and a network that reaches the internet
 * (Robolectric's default network lacks that capability); a test may take it away again.
 */
package host;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public final class Device {

    public static final String ANDROID_ID = "5e1f0c2a9d3b4e71";

    private Device() {
    }

    public static void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        online();
    }

    /** The active network: Wi-Fi with internet access (again, after a test took it away). */
    public static void online() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(connectivity).setDefaultNetworkActive(true);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
    }
}
