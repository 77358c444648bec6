/*
 * One call from JS to a native module method, made by JsBridge.call (part of the stand-in for the JS side of React
 * Native's bridge): whether the method ran, what it returned (sync methods), how its promise settled (promise
 * methods: the value, or the error map {code, message, userInfo, nativeStackAndroid}), or what it threw.
 */
package host.rn;

import com.facebook.react.bridge.BaseJavaModule;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public final class NativeCall {

    private final String mModule;
    private final String mMethod;
    private final String mType;

    private volatile boolean mInvoked;
    private volatile Throwable mFailure;
    private volatile Object mReturned;
    private volatile boolean mSettled;
    private volatile boolean mResolved;
    private volatile Object mResult;

    NativeCall(String module, String method, String type) {
        mModule = module;
        mMethod = method;
        mType = type;
    }

    void invoked() {
        mInvoked = true;
    }

    void returned(Object value) {
        mReturned = value;
        mInvoked = true;
    }

    void failed(Throwable failure) {
        mFailure = failure;
    }

    void resolved(List<Object> args) {
        mResult = args.isEmpty() ? null : args.get(0);
        mResolved = true;
        mSettled = true;
    }

    void rejected(List<Object> args) {
        mResult = args.isEmpty() ? null : args.get(0);
        mResolved = false;
        mSettled = true;
    }

    /** "async", "promise" or "sync", as the bridge describes the method to JS. */
    public String type() {
        return mType;
    }

    public boolean isPromise() {
        return BaseJavaModule.METHOD_TYPE_PROMISE.equals(mType);
    }

    /** The method ran to its end (its promise may settle later). */
    public boolean wasInvoked() {
        return mInvoked;
    }

    /** What the method threw, or null. */
    public Throwable failure() {
        return mFailure;
    }

    /** Done: the method threw, or its promise settled, or (no promise) it returned. */
    public boolean isDone() {
        return mFailure != null || (isPromise() ? mSettled : mInvoked);
    }

    public boolean isResolved() {
        return mSettled && mResolved;
    }

    public boolean isRejected() {
        return mSettled && !mResolved;
    }

    /** The value the promise resolved with (numbers Double, maps HashMap, arrays ArrayList). */
    public Object value() {
        if (!isResolved()) {
            throw new AssertionError(this + " did not resolve");
        }
        return mResult;
    }

    /** The error map the promise was rejected with. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> rejection() {
        if (!isRejected()) {
            throw new AssertionError(this + " was not rejected");
        }
        return (Map<String, Object>) mResult;
    }

    /** What a sync method returned, as JS receives it. */
    public Object returnedValue() {
        return mReturned;
    }

    /** Runs the main looper until the call is done; fails if the method threw. */
    public NativeCall await() {
        return await(MainLooper.DEFAULT_TIMEOUT);
    }

    public NativeCall await(Duration timeout) {
        MainLooper.await(toString(), this::isDone, timeout);
        if (mFailure != null) {
            throw new AssertionError(this + " threw " + mFailure, mFailure);
        }
        return this;
    }

    @Override
    public String toString() {
        String state = mFailure != null ? "threw " + mFailure
                : isResolved() ? "resolved " + mResult
                : isRejected() ? "rejected " + mResult
                : mInvoked ? "invoked" : "pending";
        return mModule + "." + mMethod + " (" + mType + ", " + state + ")";
    }
}
