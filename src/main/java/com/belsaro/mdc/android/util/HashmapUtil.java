/*
 * Reads typed values from a string-keyed map and falls back to the caller's default when the map
 * is null, the key is missing or the value cannot be converted. Missing keys give a null value
 * whose toString throws, and the catch turns that into the default.
 */
package com.belsaro.mdc.android.util;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

public class HashmapUtil {

    private HashmapUtil() {
        // Avoid class instantiation
    }

    /**
     * Any value whose text is not "true", ignoring case, yields false rather than the default.
     */
    public static boolean getBool(HashMap<String, Object> hashMap, String key, boolean defValue) {
        if (hashMap!=null) {
            try {
                return Boolean.parseBoolean( hashMap.get(key).toString() );
            } catch (Exception e) { }
        }
        return defValue;
    }

    public static String getString(HashMap<String, Object> hashMap, String key, String defValue) {
        if (hashMap!=null) {
            try {
                return hashMap.get(key).toString();
            } catch (Exception e) { }
        }
        return defValue;
    }

    public static String getHashMapAsString(HashMap<String, Object> hashMap, String key, String defValue) {
        if (hashMap!=null) {
            try {
                // The value must be a Gson LinkedTreeMap; any other type throws ClassCastException
                // and the default is returned, otherwise it is serialized back to JSON text.
                LinkedTreeMap elements = (LinkedTreeMap)hashMap.get(key);
                if (elements == null) {
                    return defValue;
                }
                Gson gson = new Gson();
                return gson.toJson(elements);
            } catch (Exception e) { }
        }
        return defValue;
    }


}
