/*
 * Stand-in for the JNI side of React Native's ReadableNativeArray (com.facebook.react.bridge.ReadableNativeArray):
 * importArray/importTypeArray hand the values held by ShadowNativeArray to RN's Java code, which caches and reads
 * them with its own getters (and toArrayList).
 */
package host.rn;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(value = ReadableNativeArray.class, isInAndroidSdk = false)
public class ShadowReadableNativeArray extends ShadowNativeArray {

    @Implementation
    protected Object[] importArray() {
        return snapshot().toArray();
    }

    @Implementation
    protected Object[] importTypeArray() {
        List<Object> values = snapshot();
        ReadableType[] types = new ReadableType[values.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = BridgeValues.typeOf(values.get(i));
        }
        return types;
    }
}
