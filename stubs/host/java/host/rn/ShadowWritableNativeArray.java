/*
 * Stand-in for the JNI side of React Native's WritableNativeArray (com.facebook.react.bridge.WritableNativeArray):
 * the push* natives append to the values held by ShadowNativeArray, with the native rules: ints become doubles, a
 * null string is null, a map or array pushed is taken over (copied).
 */
package host.rn;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = WritableNativeArray.class, isInAndroidSdk = false)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {

    @Implementation
    public void pushNull() {
        add(null);
    }

    @Implementation
    public void pushBoolean(boolean value) {
        add(value);
    }

    @Implementation
    public void pushDouble(double value) {
        add(value);
    }

    @Implementation
    public void pushInt(int value) {
        add((double) value);
    }

    @Implementation
    public void pushString(String value) {
        add(value);
    }

    @Implementation
    protected void pushNativeArray(ReadableNativeArray value) {
        add(value == null ? null : BridgeValues.copyOf(value));
    }

    @Implementation
    protected void pushNativeMap(ReadableNativeMap value) {
        add(value == null ? null : BridgeValues.copyOf(value));
    }
}
