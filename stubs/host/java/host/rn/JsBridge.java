/*
 * The JS side of React Native's bridge, as tests see it (stands in for the JS engine and the bundle, which cannot
 * run on a JVM; ShadowCatalystInstanceImpl feeds it):
 * - what native code sent to JS: calls() of JS modules (AppRegistry.runApplication, RCTDeviceEventEmitter.emit,
 *   ...), events(name) sent with RCTDeviceEventEmitter, callbacks() invoked and promises settled;
 * - what JS would send to native code: call(...) invokes a native module's @ReactMethod as the bridge does, on the
 *   bridge's threads, with the arguments converted to bridge types (Map -> ReadableMap, List -> ReadableArray,
 *   numbers -> double, JsFunction -> Callback, and for promise methods a Promise whose settlement comes back
 *   through jniCallJSCallback).
 * Records belong to the running test: they are dropped when a new test (a new Application) starts, or by clear().
 */
package host.rn;

import android.app.Application;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.DynamicFromArray;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.ModuleHolder;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class JsBridge {

    public static final String EVENT_EMITTER = "RCTDeviceEventEmitter";
    public static final String APP_REGISTRY = "AppRegistry";

    /** A call from native code to a JS module method. Numbers in args are Double, maps HashMap, arrays ArrayList. */
    public static final class JsCall {
        private final CatalystInstance mInstance;
        private final String mModule;
        private final String mMethod;
        private final List<Object> mArgs;
        private final String mThread;

        JsCall(CatalystInstance instance, String module, String method, List<Object> args) {
            mInstance = instance;
            mModule = module;
            mMethod = method;
            mArgs = Collections.unmodifiableList(args);
            mThread = Thread.currentThread().getName();
        }

        public CatalystInstance instance() {
            return mInstance;
        }

        public String module() {
            return mModule;
        }

        public String method() {
            return mMethod;
        }

        public List<Object> args() {
            return mArgs;
        }

        public Object arg(int index) {
            return index < mArgs.size() ? mArgs.get(index) : null;
        }

        /** The thread that made the call (mqt_js for events, the main thread or mqt_native_modules for others). */
        public String thread() {
            return mThread;
        }

        @Override
        public String toString() {
            return mModule + "." + mMethod + " " + mArgs;
        }
    }

    /** A JS callback (or a promise's resolve/reject) invoked by native code. */
    public static final class CallbackCall {
        private final CatalystInstance mInstance;
        private final int mId;
        private final List<Object> mArgs;

        CallbackCall(CatalystInstance instance, int id, List<Object> args) {
            mInstance = instance;
            mId = id;
            mArgs = Collections.unmodifiableList(args);
        }

        public CatalystInstance instance() {
            return mInstance;
        }

        public int id() {
            return mId;
        }

        public List<Object> args() {
            return mArgs;
        }

        @Override
        public String toString() {
            return "callback#" + mId + " " + mArgs;
        }
    }

    private static final Object sLock = new Object();
    private static Application sApplication;
    private static final List<JsCall> sCalls = new ArrayList<>();
    private static final List<CallbackCall> sCallbacks = new ArrayList<>();
    private static final Map<Integer, Consumer<List<Object>>> sCallbackTargets = new HashMap<>();
    private static final List<Throwable> sUncaught = new ArrayList<>();
    /** JS's MessageQueue numbers its calls; a call's callbacks get ids callId*2 and callId*2+1. */
    private static final AtomicInteger sNextCallId = new AtomicInteger(1);

    private JsBridge() {
    }

    // ---------------------------------------------------------------------------------------------
    // Records
    // ---------------------------------------------------------------------------------------------

    /** Drops the records of an earlier test. Call with sLock held. */
    private static void forCurrentTest() {
        Application current = RuntimeEnvironment.getApplication();
        if (current != sApplication) {
            clearLocked();
            sApplication = current;
        }
    }

    private static void clearLocked() {
        sCalls.clear();
        sCallbacks.clear();
        sCallbackTargets.clear();
        sUncaught.clear();
    }

    static void recordCall(CatalystInstance instance, String module, String method, List<Object> args) {
        synchronized (sLock) {
            forCurrentTest();
            sCalls.add(new JsCall(instance, module, method, args));
        }
    }

    static void recordCallback(CatalystInstance instance, int id, List<Object> args) {
        Consumer<List<Object>> target;
        synchronized (sLock) {
            forCurrentTest();
            sCallbacks.add(new CallbackCall(instance, id, args));
            target = sCallbackTargets.remove(id);
        }
        if (target != null) {
            target.accept(args);
        }
    }

    static void recordUncaught(Throwable throwable) {
        synchronized (sLock) {
            forCurrentTest();
            sUncaught.add(throwable);
        }
    }

    /** Forgets everything recorded so far. */
    public static void clear() {
        synchronized (sLock) {
            clearLocked();
            sApplication = RuntimeEnvironment.getApplication();
        }
    }

    /** Every call from native code to JS so far, in order. */
    public static List<JsCall> calls() {
        synchronized (sLock) {
            forCurrentTest();
            return new ArrayList<>(sCalls);
        }
    }

    /** The calls to one JS module method, e.g. calls("AppRegistry", "runApplication"). */
    public static List<JsCall> calls(String module, String method) {
        List<JsCall> result = new ArrayList<>();
        for (JsCall call : calls()) {
            if (call.module().equals(module) && call.method().equals(method)) {
                result.add(call);
            }
        }
        return result;
    }

    /** The payloads of the events emitted with RCTDeviceEventEmitter under that name, in order. */
    public static List<Object> events(String name) {
        return events(null, name);
    }

    /** As events(name), only those sent to one instance (null: any). */
    public static List<Object> events(CatalystInstance instance, String name) {
        List<Object> result = new ArrayList<>();
        for (JsCall call : calls(EVENT_EMITTER, "emit")) {
            if ((instance == null || call.instance() == instance) && name.equals(call.arg(0))) {
                result.add(call.arg(1));
            }
        }
        return result;
    }

    /** The callbacks and promise settlements that native code sent to JS, in order. */
    public static List<CallbackCall> callbacks() {
        synchronized (sLock) {
            forCurrentTest();
            return new ArrayList<>(sCallbacks);
        }
    }

    /** Throwables that ended a thread so far (recorded once MainLooper.pauseFrames() ran in the process). */
    public static List<Throwable> uncaught() {
        synchronized (sLock) {
            forCurrentTest();
            return new ArrayList<>(sUncaught);
        }
    }

    /** The app keys that AppRegistry.runApplication was called with, in order. */
    public static List<String> runApplications() {
        List<String> result = new ArrayList<>();
        for (JsCall call : calls(APP_REGISTRY, "runApplication")) {
            result.add(String.valueOf(call.arg(0)));
        }
        return result;
    }

    /** The instance that last ran the app key (AppRegistry.runApplication), or null. */
    public static CatalystInstance instanceRunning(String appKey) {
        CatalystInstance instance = null;
        for (JsCall call : calls(APP_REGISTRY, "runApplication")) {
            if (appKey.equals(call.arg(0))) {
                instance = call.instance();
            }
        }
        return instance;
    }

    /** The bundle files (or asset URLs) that the instance loaded. */
    public static List<String> scripts(CatalystInstance instance) {
        return shadowOf(instance).scripts();
    }

    /** The names of the native modules registered with the instance, as JS sees them. */
    public static List<String> nativeModules(CatalystInstance instance) {
        List<String> names = new ArrayList<>();
        for (JavaModuleWrapper wrapper : shadowOf(instance).javaModules()) {
            names.add(wrapper.getName());
        }
        return names;
    }

    /**
     * The constants of a native module as JS reads them (NativeModules.Module.CONSTANT): getConstants() of its
     * JavaModuleWrapper, run on the mqt_js thread while the main looper runs.
     */
    public static Map<String, Object> constants(CatalystInstance instance, String moduleName) {
        JavaModuleWrapper module = findModule(instance, moduleName);
        Future<NativeMap> constants = instance.getReactQueueConfiguration().getJSQueueThread()
                .callOnQueue(module::getConstants);
        MainLooper.await(moduleName + " constants", constants::isDone);
        try {
            NativeMap map = constants.get();
            return map == null ? new HashMap<>() : ((ReadableNativeMap) map).toHashMap();
        } catch (InterruptedException | ExecutionException e) {
            throw new AssertionError(moduleName + ".getConstants() failed", e);
        }
    }

    private static ShadowCatalystInstanceImpl shadowOf(CatalystInstance instance) {
        return Shadow.extract(instance);
    }

    // ---------------------------------------------------------------------------------------------
    // Calls from JS to native modules
    // ---------------------------------------------------------------------------------------------

    /** A JS function to pass where a method takes a Callback. */
    public static JsFunction function() {
        return new JsFunction();
    }

    /** As call(instance, ...) on the context's instance. */
    public static NativeCall call(ReactContext context, String module, String method, Object... args) {
        return call(context.getCatalystInstance(), module, method, args);
    }

    /**
     * Calls a native module method as JS does (NativeModules.Module.method(args)): async and promise methods run on
     * the mqt_native_modules thread through the module's JavaModuleWrapper.invoke, with the arguments as a native
     * array; a promise method gets two more arguments, the ids of its resolve and reject callbacks; sync methods run
     * on the mqt_js thread. The result comes back in the returned NativeCall (await() it).
     */
    public static NativeCall call(CatalystInstance instance, String moduleName, String methodName, Object... args) {
        JavaModuleWrapper module = findModule(instance, moduleName);
        List<JavaModuleWrapper.MethodDescriptor> descriptors = module.getMethodDescriptors();
        int methodId = -1;
        for (int i = 0; i < descriptors.size(); i++) {
            if (methodName.equals(field(descriptors.get(i), "name"))) {
                methodId = i;
                break;
            }
        }
        if (methodId < 0) {
            List<String> names = new ArrayList<>();
            for (JavaModuleWrapper.MethodDescriptor descriptor : descriptors) {
                names.add((String) field(descriptor, "name"));
            }
            throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName + "; it has " + names);
        }
        JavaModuleWrapper.MethodDescriptor descriptor = descriptors.get(methodId);
        String type = (String) field(descriptor, "type");
        NativeCall call = new NativeCall(moduleName, methodName, type);

        WritableNativeArray jsArgs = new WritableNativeArray();
        for (Object arg : args) {
            pushArgument(jsArgs, arg);
        }
        if (BaseJavaModule.METHOD_TYPE_PROMISE.equals(type)) {
            // One counter serves every instance and is never reset, not even by clear(). Each JS
            // runtime's MessageQueue numbers only its own calls, so ids here stay unique across
            // instances and tests.
            int callId = sNextCallId.getAndIncrement();
            jsArgs.pushDouble(register(callId << 1, call::resolved));
            jsArgs.pushDouble(register((callId << 1) | 1, call::rejected));
        }

        final int id = methodId;
        if (BaseJavaModule.METHOD_TYPE_SYNC.equals(type)) {
            // The method is invoked by reflection here, not through the bridge's MethodInvoker, so
            // syncArguments has to convert arguments as that invoker does.
            Method method = (Method) field(descriptor, "method");
            instance.getReactQueueConfiguration().getJSQueueThread().runOnQueue(() -> {
                try {
                    Object[] values = syncArguments(instance, method, jsArgs);
                    Object value = method.invoke(module.getModule(), values);
                    call.returned(toJava(value));
                } catch (InvocationTargetException e) {
                    call.failed(e.getCause());
                } catch (Throwable e) {
                    call.failed(e);
                }
            });
        } else {
            instance.getReactQueueConfiguration().getNativeModulesQueueThread().runOnQueue(() -> {
                try {
                    module.invoke(id, jsArgs);
                    call.invoked();
                } catch (RuntimeException | Error e) {
                    call.failed(e);
                    // as natively: the queue's handler passes it to the app's NativeModuleCallExceptionHandler,
                    // which ends the instance (CatalystInstanceImpl.onNativeException)
                    throw e;
                }
            });
        }
        return call;
    }

    static int register(int callbackId, Consumer<List<Object>> target) {
        synchronized (sLock) {
            forCurrentTest();
            sCallbackTargets.put(callbackId, target);
        }
        return callbackId;
    }

    static int nextCallbackId() {
        return sNextCallId.getAndIncrement() << 1;
    }

    private static JavaModuleWrapper findModule(CatalystInstance instance, String moduleName) {
        ShadowCatalystInstanceImpl shadow = shadowOf(instance);
        List<String> names = new ArrayList<>();
        for (JavaModuleWrapper wrapper : shadow.javaModules()) {
            if (moduleName.equals(wrapper.getName())) {
                return wrapper;
            }
            names.add(wrapper.getName());
        }
        if (names.isEmpty()) {
            // the bridge was not set up through initializeBridge: take the module from the registry
            NativeModule module = instance.getNativeModule(moduleName);
            if (module != null) {
                return new JavaModuleWrapper(instance, new ModuleHolder(module));
            }
        }
        throw new IllegalArgumentException("No native module " + moduleName + "; registered: " + names);
    }

    /** A Java value as JS passes it through the bridge. */
    private static void pushArgument(WritableNativeArray array, Object arg) {
        if (arg == null) {
            array.pushNull();
        } else if (arg instanceof Boolean) {
            array.pushBoolean((Boolean) arg);
        } else if (arg instanceof Number) {
            array.pushDouble(((Number) arg).doubleValue());
        } else if (arg instanceof CharSequence || arg instanceof Character) {
            array.pushString(arg.toString());
        } else if (arg instanceof JsFunction) {
            // JS's NativeModules take only the last one or two arguments as callbacks. Here a
            // JsFunction may stand anywhere, and each one takes a call id of its own.
            array.pushDouble(((JsFunction) arg).newCallbackId());
        } else if (arg instanceof ReadableNativeMap) {
            array.pushMap((ReadableNativeMap) arg);
        } else if (arg instanceof ReadableNativeArray) {
            array.pushArray((ReadableNativeArray) arg);
        } else if (arg instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) arg;
            array.pushMap(Arguments.makeNativeMap(map));
        } else if (arg instanceof List) {
            array.pushArray(Arguments.makeNativeArray((List<?>) arg));
        } else if (arg.getClass().isArray()) {
            array.pushArray(Arguments.makeNativeArray(arg));
        } else {
            throw new IllegalArgumentException("JS cannot pass a " + arg.getClass().getName() + " to native code");
        }
    }

    /** The Java arguments of a sync method, from the JS arguments, as the bridge's MethodInvoker converts them. */
    private static Object[] syncArguments(CatalystInstance instance, Method method, ReadableNativeArray jsArgs) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int js = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == Promise.class) {
                values[i] = new PromiseImpl(new CallbackImpl(instance, (int) jsArgs.getDouble(js)),
                        new CallbackImpl(instance, (int) jsArgs.getDouble(js + 1)));
                js += 2;
                continue;
            }
            if (js >= jsArgs.size()) {
                throw new IllegalArgumentException(method.getName() + " got " + jsArgs.size() + " arguments, expected more");
            }
            if (type == Callback.class) {
                values[i] = jsArgs.isNull(js) ? null : new CallbackImpl(instance, (int) jsArgs.getDouble(js));
            } else if (type == boolean.class || type == Boolean.class) {
                values[i] = jsArgs.getBoolean(js);
            } else if (type == int.class || type == Integer.class) {
                values[i] = (int) jsArgs.getDouble(js);
            } else if (type == double.class || type == Double.class) {
                values[i] = jsArgs.getDouble(js);
            } else if (type == float.class || type == Float.class) {
                values[i] = (float) jsArgs.getDouble(js);
            } else if (type == String.class) {
                values[i] = jsArgs.getString(js);
            } else if (type == ReadableMap.class) {
                values[i] = jsArgs.getMap(js);
            } else if (type == ReadableArray.class) {
                values[i] = jsArgs.getArray(js);
            } else if (type == Dynamic.class) {
                values[i] = DynamicFromArray.create(jsArgs, js);
            } else {
                throw new IllegalArgumentException("Unsupported sync argument type " + type.getName());
            }
            js++;
        }
        if (js != jsArgs.size()) {
            throw new IllegalArgumentException(method.getName() + " got " + jsArgs.size() + " arguments, expected " + js);
        }
        return values;
    }

    /** A value returned to JS, as JS receives it (numbers as Double, maps as HashMap, arrays as ArrayList). */
    private static Object toJava(Object value) {
        if (value == null) {
            return null;
        }
        return Arguments.fromJavaArgs(new Object[]{value}).toArrayList().get(0);
    }

    private static Object field(JavaModuleWrapper.MethodDescriptor descriptor, String name) {
        try {
            Field field = JavaModuleWrapper.MethodDescriptor.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(descriptor);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("MethodDescriptor." + name, e);
        }
    }
}
