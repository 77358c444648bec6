/*
 * Stand-in for what an Android device gives every app and a Robolectric run lacks: its device id
 * (Settings.Secure.ANDROID_ID, 16 hex digits as on Android 8 and later) and a network that reaches the internet
 * (Robolectric's default network lacks that capability); a test may take it away again. It also creates the content
 * providers that the app's manifest declares, as Android does when the app's process starts (Robolectric does not):
 * among them Firebase's, which sets Firebase up from the app's google-services values.
 */
package host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public final class Device {

    /**
     * Every run gets this same id, unlike a device, where ANDROID_ID differs by device, user and
     * app signing key.
     */
    public static final String ANDROID_ID = "5e1f0c2a9d3b4e71";

    /** The application whose providers were created: Robolectric gives each test a new one, as a new process. */
    private static Application started;

    private Device() {
    }

    public static void setUp() {
        if (started != RuntimeEnvironment.getApplication()) {
            started = RuntimeEnvironment.getApplication();
            createProviders(started);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        online();
    }

    private static void createProviders(Application app) {
        try {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
