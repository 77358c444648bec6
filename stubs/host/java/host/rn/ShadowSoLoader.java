/*
 * Stand-in for SoLoader (com.facebook.soloader.SoLoader), which unpacks and loads React Native's native libraries
 * (libreactnativejni.so, libjscexecutor.so, libyoga.so, libfbjni.so, ...) from the APK. A JVM has none of them: the
 * native methods that would live there are neutralised by Robolectric (instrumentedPackages in
 * robolectric.properties) or replaced by the other shadows of this package, so every library "loads" at once.
 */
package host.rn;

import android.content.Context;

import com.facebook.soloader.SoFileLoader;
import com.facebook.soloader.SoLoader;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.NativeLoaderDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {

    /** The libraries that React Native asked for, in the order asked. */
    private static final Set<String> sLoaded = Collections.synchronizedSet(new LinkedHashSet<>());

    /** fbjni's loader (used by HybridData and the other fbjni classes): loads nothing, as SoLoader does here. */
    private static final NativeLoaderDelegate NO_NATIVE_LIBRARIES = new NativeLoaderDelegate() {
        @Override
        public boolean loadLibrary(String shortName, int flags) {
            sLoaded.add(shortName);
            return true;
        }

        @Override
        public String getLibraryPath(String libName) {
            return null;
        }

        @Override
        public int getSoSourcesVersion() {
            return 0;
        }
    };

    /** Sets up fbjni's NativeLoader, as SoLoader.init does on a device; needed before any HybridData exists. */
    static void initNativeLoader() {
        NativeLoader.initIfUninitialized(NO_NATIVE_LIBRARIES);
    }

    /** The libraries loaded so far (short names, e.g. "reactnativejni"). */
    public static Set<String> loadedLibraries() {
        synchronized (sLoaded) {
            return new LinkedHashSet<>(sLoaded);
        }
    }

    @Implementation
    protected static void init(Context context, int flags) {
        initNativeLoader();
    }

    @Implementation
    protected static void init(Context context, int flags, SoFileLoader soFileLoader) {
        initNativeLoader();
    }

    @Implementation
    protected static void init(Context context, int flags, SoFileLoader soFileLoader, String[] denyList) {
        initNativeLoader();
    }

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
        initNativeLoader();
    }

    @Implementation
    protected static boolean loadLibrary(String shortName) {
        return loadLibrary(shortName, 0);
    }

    @Implementation
    protected static boolean loadLibrary(String shortName, int loadFlags) {
        initNativeLoader();
        sLoaded.add(shortName);
        return true;
    }

    /**
     * This is always true, even before any init call. SoLoader itself reports false until it has
     * been initialised.
     */
    @Implementation
    protected static boolean isInitialized() {
        return true;
    }
}
