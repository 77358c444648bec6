/*
 * Stand-in for the JNI side of React Native's ReadableNativeMap (com.facebook.react.bridge.ReadableNativeMap):
 * importKeys/importValues/importTypes hand the entries held by ShadowNativeMap to RN's Java code, which caches them
 * and reads them with its own getters.
 */
package host.rn;

import com.facebook.react.bridge.ReadableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

@Implements(value = ReadableNativeMap.class, isInAndroidSdk = false)
public class ShadowReadableNativeMap extends ShadowNativeMap {

    @Implementation
    protected String[] importKeys() {
        return snapshot().keySet().toArray(new String[0]);
    }

    @Implementation
    protected Object[] importValues() {
        return snapshot().values().toArray();
    }

    @Implementation
    protected Object[] importTypes() {
        Map<String, Object> entries = snapshot();
        Object[] types = new Object[entries.size()];
        int i = 0;
        for (Object value : entries.values()) {
            types[i++] = BridgeValues.typeOf(value);
        }
        return types;
    }
}
