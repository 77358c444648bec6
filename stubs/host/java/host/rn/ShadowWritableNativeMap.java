/*
 * Stand-in for the JNI side of React Native's WritableNativeMap (com.facebook.react.bridge.WritableNativeMap): the
 * put* natives store into the entries held by ShadowNativeMap, with the native rules: ints become doubles, a null
 * string is null, a map or array put into another is taken over (copied) and merge overwrites same keys.
 */
package host.rn;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = WritableNativeMap.class, isInAndroidSdk = false)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {

    @Implementation
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Implementation
    public void putDouble(String key, double value) {
        put(key, value);
    }

    @Implementation
    public void putInt(String key, int value) {
        put(key, (double) value);
    }

    @Implementation
    public void putNull(String key) {
        put(key, null);
    }

    @Implementation
    public void putString(String key, String value) {
        put(key, value);
    }

    @Implementation
    protected void putNativeMap(String key, ReadableNativeMap value) {
        put(key, value == null ? null : BridgeValues.copyOf(value));
    }

    @Implementation
    protected void putNativeArray(String key, ReadableNativeArray value) {
        put(key, value == null ? null : BridgeValues.copyOf(value));
    }

    @Implementation
    protected void mergeNativeMap(ReadableNativeMap source) {
        ShadowNativeMap other = Shadow.extract(source);
        putAll(other.snapshot());
    }
}
