/*
 * Part of the stand-in for React Native's native bridge (see ShadowNativeMap): the rules by which the C++ side
 * (folly::dynamic) holds the values of native maps and arrays, and turns them back into Java objects and JSON.
 */
package host.rn;

import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class BridgeValues {

    private BridgeValues() {
    }

    /** The type that the bridge reports for a stored value: numbers are doubles, maps and arrays native ones. */
    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Double) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableNativeMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableNativeArray) {
            return ReadableType.Array;
        }
        throw new IllegalStateException("Not a bridge value: " + value.getClass().getName());
    }

    /** A copy of a native map's entries, as the C++ side takes the map's dynamic when it is put into another. */
    static WritableNativeMap copyOf(ReadableNativeMap map) {
        WritableNativeMap copy = new WritableNativeMap();
        ShadowNativeMap source = Shadow.extract(map);
        ShadowNativeMap target = Shadow.extract(copy);
        target.putAll(source.snapshot());
        return copy;
    }

    /** A copy of a native array's values. */
    static WritableNativeArray copyOf(ReadableNativeArray array) {
        WritableNativeArray copy = new WritableNativeArray();
        ShadowNativeArray source = Shadow.extract(array);
        ShadowNativeArray target = Shadow.extract(copy);
        target.addAll(source.snapshot());
        return copy;
    }

    /** The arguments of a bridge call as plain Java values (HashMap, ArrayList, Double, String, Boolean, null). */
    static List<Object> toJavaList(NativeArray array) {
        if (array == null) {
            return new ArrayList<>();
        }
        return ((ReadableNativeArray) array).toArrayList();
    }

    /** JSON text of a stored value, as folly::toJson writes it for NativeMap/NativeArray.toString(). */
    static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        appendJson(value, out);
        return out.toString();
    }

    private static void appendJson(Object value, StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Double) {
            double number = (Double) value;
            if (number == Math.rint(number) && !Double.isInfinite(number) && Math.abs(number) < 1e15) {
                out.append((long) number);
            } else {
                out.append(number);
            }
        } else if (value instanceof String) {
            appendString((String) value, out);
        } else if (value instanceof ReadableNativeMap) {
            ShadowNativeMap map = Shadow.extract(value);
            appendObject(map.snapshot(), out);
        } else if (value instanceof ReadableNativeArray) {
            ShadowNativeArray array = Shadow.extract(value);
            appendArray(array.snapshot(), out);
        } else {
            appendString(String.valueOf(value), out);
        }
    }

    static void appendObject(Map<String, Object> entries, StringBuilder out) {
        out.append('{');
        boolean first = true;
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            if (!first) {
                out.append(',');
            }
            first = false;
            appendString(entry.getKey(), out);
            out.append(':');
            appendJson(entry.getValue(), out);
        }
        out.append('}');
    }

    static void appendArray(Collection<Object> values, StringBuilder out) {
        out.append('[');
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                out.append(',');
            }
            first = false;
            appendJson(value, out);
        }
        out.append(']');
    }

    private static void appendString(String text, StringBuilder out) {
        out.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }
}
