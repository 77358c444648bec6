/*
 * Stand-in for the C++ object behind React Native's NativeMap (com.facebook.react.bridge.NativeMap): the
 * folly::dynamic map that each ReadableNativeMap/WritableNativeMap holds through JNI. Here the entries live in a
 * Java map on this shadow (keys in insertion order; numbers as Double, nested maps and arrays as native ones), and
 * toString() gives its JSON as the native one does. RN's own Java code (getters, iterators, toHashMap) runs
 * unchanged on top.
 */
package host.rn;

import com.facebook.react.bridge.NativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(value = NativeMap.class, isInAndroidSdk = false)
public class ShadowNativeMap {

    private final LinkedHashMap<String, Object> mEntries = new LinkedHashMap<>();

    synchronized Map<String, Object> snapshot() {
        return new LinkedHashMap<>(mEntries);
    }

    synchronized void put(String key, Object value) {
        mEntries.put(key, value);
    }

    synchronized void putAll(Map<String, Object> entries) {
        mEntries.putAll(entries);
    }

    @Override
    @Implementation
    public String toString() {
        StringBuilder out = new StringBuilder();
        BridgeValues.appendObject(snapshot(), out);
        return out.toString();
    }
}
