/*
 * Stand-in for the C++ object behind React Native's NativeArray (com.facebook.react.bridge.NativeArray): the
 * folly::dynamic array that each ReadableNativeArray/WritableNativeArray holds through JNI. Here the values live in
 * a Java list on this shadow (numbers as Double, nested maps and arrays as native ones); toString() gives its JSON.
 */
package host.rn;

import com.facebook.react.bridge.NativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(value = NativeArray.class, isInAndroidSdk = false)
public class ShadowNativeArray {

    private final ArrayList<Object> mValues = new ArrayList<>();

    synchronized List<Object> snapshot() {
        return new ArrayList<>(mValues);
    }

    synchronized void add(Object value) {
        mValues.add(value);
    }

    synchronized void addAll(List<Object> values) {
        mValues.addAll(values);
    }

    @Override
    @Implementation
    public String toString() {
        StringBuilder out = new StringBuilder();
        BridgeValues.appendArray(snapshot(), out);
        return out.toString();
    }
}
