/*
 * A JS function, as passed through React Native's bridge where a native method takes a Callback (part of the
 * stand-in for the JS side, see JsBridge): native code invokes it through CallbackImpl -> jniCallJSCallback, and
 * each invocation's arguments are kept here (numbers as Double, maps HashMap, arrays ArrayList).
 */
package host.rn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JsFunction {

    private final List<List<Object>> mInvocations = new CopyOnWriteArrayList<>();

    JsFunction() {
    }

    /** A new callback id for one call that passes this function, as JS's MessageQueue gives one per call. */
    int newCallbackId() {
        return JsBridge.register(JsBridge.nextCallbackId(), mInvocations::add);
    }

    public boolean wasInvoked() {
        return !mInvocations.isEmpty();
    }

    /** The arguments of each invocation, in order. */
    public List<List<Object>> invocations() {
        return new ArrayList<>(mInvocations);
    }

    /** The arguments of the last invocation. */
    public List<Object> args() {
        if (mInvocations.isEmpty()) {
            throw new AssertionError("The JS function was not invoked");
        }
        return mInvocations.get(mInvocations.size() - 1);
    }

    /** Runs the main looper until native code invokes this function. */
    public JsFunction await() {
        return await(MainLooper.DEFAULT_TIMEOUT);
    }

    public JsFunction await(Duration timeout) {
        MainLooper.await("a JS callback invocation", this::wasInvoked, timeout);
        return this;
    }
}
