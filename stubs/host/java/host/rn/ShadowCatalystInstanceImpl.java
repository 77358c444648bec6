/*
 * Stand-in for the C++ half of React Native's bridge (com.facebook.react.bridge.CatalystInstanceImpl, backed by
 * libreactnativejni.so and the JS engine). No JavaScript runs on a JVM, so the JS side is replaced by a record:
 * - initHybrid returns a real HybridData, so that destroy() can reset it and the bridge threads end;
 * - initializeBridge/jniExtendNativeModules keep the native modules (JavaModuleWrapper) that the C++ module
 *   registry would hold, through which JsBridge.call invokes module methods as JS does;
 * - jniLoadScriptFromFile/Assets note the bundle that would be evaluated (a missing file fails as natively);
 * - jniCallJSFunction records each call to a JS module (AppRegistry.runApplication, RCTDeviceEventEmitter.emit,
 *   ...) and jniCallJSCallback each callback or promise settlement, both in JsBridge, with the arguments as Java
 *   lists.
 * The remaining natives of the class are no-ops (instrumentedPackages in robolectric.properties).
 */
package host.rn;

import android.content.res.AssetManager;

import com.facebook.jni.CppSystemErrorException;
import com.facebook.jni.HybridData;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.JavaScriptExecutor;
import com.facebook.react.bridge.ModuleHolder;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.queue.MessageQueueThread;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(value = CatalystInstanceImpl.class, isInAndroidSdk = false)
public class ShadowCatalystInstanceImpl {

    @RealObject
    private CatalystInstanceImpl mRealObject;

    /** The Java modules registered with the (C++) module registry, in registration order. */
    private final List<JavaModuleWrapper> mJavaModules = new CopyOnWriteArrayList<>();

    /** The scripts (bundle files or asset URLs) loaded into this instance. */
    private final List<String> mScripts = new CopyOnWriteArrayList<>();

    @Implementation
    protected static HybridData initHybrid(boolean enableRuntimeScheduler, boolean enableRuntimeSchedulerInTurboModule) {
        ShadowSoLoader.initNativeLoader();
        return new HybridData();
    }

    @Implementation
    protected void initializeBridge(@ClassName("com.facebook.react.bridge.ReactCallback") Object callback,
                                    JavaScriptExecutor jsExecutor,
                                    MessageQueueThread jsQueue,
                                    MessageQueueThread moduleQueue,
                                    Collection<JavaModuleWrapper> javaModules,
                                    Collection<ModuleHolder> cxxModules) {
        mJavaModules.addAll(javaModules);
    }

    @Implementation
    protected void jniExtendNativeModules(Collection<JavaModuleWrapper> javaModules, Collection<ModuleHolder> cxxModules) {
        mJavaModules.addAll(javaModules);
    }

    @Implementation
    protected void jniLoadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
        if (!new File(fileName).isFile()) {
            // JSBigFileString::fromPath fails on open()
            throw new CppSystemErrorException("open(\"" + fileName + "\") failed: No such file or directory", 2);
        }
        mScripts.add(fileName);
    }

    /**
     * Any asset URL is accepted and only recorded here. React Native's native loader opens the
     * asset and throws when it is missing, which this stub does not do.
     */
    @Implementation
    protected void jniLoadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
        mScripts.add(assetURL);
    }

    @Implementation
    protected void jniCallJSFunction(String module, String method, NativeArray arguments) {
        JsBridge.recordCall(mRealObject, module, method, BridgeValues.toJavaList(arguments));
    }

    @Implementation
    protected void jniCallJSCallback(int callbackID, NativeArray arguments) {
        JsBridge.recordCallback(mRealObject, callbackID, BridgeValues.toJavaList(arguments));
    }

    /** The native modules that JS could call on this instance. */
    List<JavaModuleWrapper> javaModules() {
        return new ArrayList<>(mJavaModules);
    }

    /** The scripts loaded into this instance, in order. */
    List<String> scripts() {
        return new ArrayList<>(mScripts);
    }
}
