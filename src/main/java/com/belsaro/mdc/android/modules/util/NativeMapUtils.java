/*
 * Converts data between org.json trees, React Native bridge maps and arrays, and plain Java
 * HashMap/ArrayList values, and offers getters that fall back to defaults. Each converter walks
 * one level and calls its map or array partner for nested values, so a whole tree is copied
 * recursively with the same type rules at every depth. Numbers leaving the bridge are always read
 * as doubles, so whole numbers come back as values like 3.0. Null array elements coming from the
 * bridge are dropped, while null map values are kept as JSONObject.NULL.
 */
package com.belsaro.mdc.android.modules.util;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeMapUtils
{
    /**
     * Walks every key of the JSON object, recursing into nested objects and arrays, so
     * {"a":1,"b":[true]} becomes a map with int a=1 and array b=[true].
     */
    public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = new WritableNativeMap();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                // Recursion depth follows the JSON nesting, so a deeply nested document costs one
                // stack frame per level.
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray)value;
                map.putArray(key, convertJsonToArray(jsonArray));

                // option_values is also exposed under the "options" key
                if( "option_values".equals( key ) ){
                    // A second conversion builds a separate array rather than putting the one
                    // already inserted under the original key.
                    map.putArray("options", convertJsonToArray(jsonArray));
                }

            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                // The bridge map has no long setter, so Longs are stored as doubles; values above
                // 2^53, such as 9007199254740993, lose precision.
                map.putDouble(key, (Long) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                // Any other type, such as JSONObject.NULL, is stored as its toString() text, so a
                // JSON null arrives as the string "null".
                map.putString(key, value.toString());
            }
        }
        return map;
    }


    /**
     * Array counterpart of convertJsonToMap with the same recursion, but without a Long branch, so
     * a Long element reaches the final fallback and is pushed as its decimal text.
     */
    public static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = new WritableNativeArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Double) {
                array.pushDouble((Double) value);
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }


    /**
     * Copies a bridge map into a new JSONObject, recursing through convertMapToJson and
     * convertArrayToJson for nested values.
     */
    public static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    // JSONObject.NULL keeps the key present with a null value, unlike put(key,
                    // null), which would remove the key.
                    object.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    object.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // Every number is read as a double, so an int 3 sent from JavaScript is
                    // written to JSON as 3.0.
                    object.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    object.put(key, readableMap.getString(key));
                    break;
                case Map:
                    object.put(key, convertMapToJson(readableMap.getMap(key)));
                    break;
                case Array:
                    object.put(key, convertArrayToJson(readableMap.getArray(key)));
                    break;
            }
        }
        return object;
    }

    /**
     * Builds a JSONArray in index order; elements of type Null are skipped, so [1, null, 2]
     * becomes [1.0, 2.0] and later indexes shift down.
     */
    public static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableType type = readableArray.getType(i);
            switch (type) {
                case Null:
                    break;
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    array.put(readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(convertMapToJson(readableArray.getMap(i)));
                    break;
                case Array:
                    array.put(convertArrayToJson(readableArray.getArray(i)));
                    break;
            }
        }
        return array;
    }

    /**
     * Flattens a bridge map to one level of strings via convertMapToHashMap, so nested maps and
     * lists become their toString() text.
     */
    public static HashMap<String, String> convertMapToStringsHashMap(ReadableMap readableMap) {
        final HashMap<String, Object> input = convertMapToHashMap(readableMap);
        final HashMap<String, String> map = new HashMap<>();
        for( String key : input.keySet() ){
            final Object obj = input.get(key);
            // Null entries arrive as JSONObject.NULL, which is not Java null, so they pass this
            // check and are stored as the text "null"; numbers become text such as "3.0".
            if (obj != null) {
                map.put(key, obj.toString());
            }
        }
        return map;
    }

    /**
     * Returns an empty map for a null input, so callers never get null back; nested maps and
     * arrays become HashMap and ArrayList through mutual recursion.
     */
    public static HashMap<String, Object> convertMapToHashMap(ReadableMap readableMap) {
        HashMap<String, Object> map = new HashMap<>();

        if (readableMap == null) {
            return map;
        }

        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    map.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    map.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    map.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    map.put(key, readableMap.getString(key));
                    break;
                case Map:
                    map.put(key, convertMapToHashMap(readableMap.getMap(key)));
                    break;
                case Array:
                    map.put(key, convertArrayToArrayList(readableMap.getArray(key)));
                    break;
            }
        }
        return map;
    }

    /**
     * Same element rules as convertArrayToJson: a null input gives an empty list, Null elements
     * are skipped, and numbers are added as Double.
     */
    public static ArrayList<Object> convertArrayToArrayList(ReadableArray readableArray) {
        ArrayList<Object> arrayList = new ArrayList<Object>();

        if (readableArray == null) {
            return arrayList;
        }

        for (int i = 0; i < readableArray.size(); i++) {
            ReadableType type = readableArray.getType(i);
            switch (type) {
                case Null:
                    break;
                case Boolean:
                    arrayList.add(readableArray.getBoolean(i));
                    break;
                case Number:
                    arrayList.add(readableArray.getDouble(i));
                    break;
                case String:
                    arrayList.add(readableArray.getString(i));
                    break;
                case Map:
                    arrayList.add(convertMapToHashMap(readableArray.getMap(i)));
                    break;
                case Array:
                    arrayList.add(convertArrayToArrayList(readableArray.getArray(i)));
                    break;
            }
        }

        return arrayList;
    }

    /**
     * Scans elements in order and returns on the first match; a null array or no match gives
     * false.
     */
    public static boolean arrayContains(ReadableArray readableArray, String value, boolean caseSensitive){
        if(readableArray != null) {
            int size=readableArray.size();
            for(int i=0;i<size;i++){
                try {
                    // Any exception while reading or comparing an element, such as an element that
                    // cannot be read as a string, is caught, so that element simply counts as no
                    // match.
                    String val=readableArray.getString(i);
                    if(caseSensitive){
                        if(val.equals(value)){
                            return true;
                        }
                    }
                    else{
                        if(val.equalsIgnoreCase(value)){
                            return true;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Any exception from the read, including one from a null map, leaves defaultVal as the result.
     */
    public static boolean getBoolean( ReadableMap map, String key, boolean defaultVal ){
        boolean result = defaultVal;
        try{
            result = map.getBoolean(key);
        }catch (Exception ex){}
        return result;
    }

    /**
     * Keeps defaultVal both when the read throws and when it returns null, so the result is null
     * only if defaultVal is null.
     */
    public static String getString( ReadableMap map, String key, String defaultVal ){
        String result = defaultVal;
        try{
            String outputStr = map.getString(key);
            if(outputStr != null){
                result=outputStr;
            }
        }catch (Exception ex){}
        return result;
    }

    /**
     * Same fallback rule as getBoolean: any failure returns defaultVal.
     */
    public static int getInt( ReadableMap map, String key, int defaultVal ){
        int result = defaultVal;
        try{
            result = map.getInt(key);
        }catch (Exception ex){}
        return result;
    }

    /**
     * Returns null rather than throwing when the map, the key or the value type does not fit.
     */
    public static ReadableMap getMap( ReadableMap map, String key ){
        ReadableMap result = null;
        try{
            result = map.getMap(key);
        }catch (Exception ex){}
        return result;
    }

    /**
     * Returns true if the map is null or if it doesn't contain key values
     */
    public static boolean nullOrEmpty(ReadableMap map ){
        // Emptiness is measured by converting the whole map with toHashMap, which copies every
        // entry just to count them.
        return ( map == null || map.toHashMap().size()==0 );
    }
}
