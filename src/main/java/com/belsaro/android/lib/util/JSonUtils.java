package com.belsaro.android.lib.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.belsaro.android.lib.GulliverLib;
import com.belsaro.android.lib.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class JSonUtils {

	private static final String TAG = "GLIB_JSON_UTIL";

	/**
	 * Convert a map to json string
	 * @param map map
	 * @return json string
	 */
	public static String convertMapToJson(Map<String, Object> map) {
		Gson gson = new Gson();
		return gson.toJson(map);
	}

	/**
	 * Get an object to json string
	 * @param object object
	 * @return json string
	 */
	public static String objectToJson(Object object) {
		Gson gson = new Gson();
		return gson.toJson(object);
	}

	/**
	 * Convert json string to object
	 * @param json json string
	 * @param _class object class
	 * @return converted object
	 */
	public static <T> T jsonToObject(String json, Class<T> _class) {
		Gson gson = new Gson();
		return gson.fromJson(json, _class);
	}

	/**
	 * Get the string value of a key from JSON Object
	 * @param jsonObject json object
	 * @param key key name
	 * @return value or empty string if a problem occurs
	 */
	public static String getAsString(JsonObject jsonObject, String key) {
		try {
			if (jsonObject != null) {
				// A missing key makes get return null, and the resulting exception is turned into
				// "" below.
				return StringUtils.trim(jsonObject.get(key).getAsString());
			}
		} catch (Exception e) {
			if (GulliverLib.isLogEnabled())
				Logger.d(TAG, "getAsString: " + e.getMessage());
			return "";
		}
		
		return "";
	}
	
	/**
	 * Convert an HashMap to json element
	 * @param hashMap map with key and value
	 * @return json element
	 */
	public static JsonElement toJsonElement(HashMap<String, String> hashMap){
		
		// Null or empty maps give null rather than an empty JSON object.
		if (hashMap == null || hashMap.isEmpty())
			return null;
		
		Gson gson = new Gson();
		JsonElement element = null;
		
		try {
			// The TypeToken fixes the serialized type to a String-to-String map.
			element = gson.toJsonTree(hashMap, new TypeToken<HashMap<String, String>>(){}.getType());
		} catch (Exception e) {
			if (GulliverLib.isLogEnabled())
				Logger.e(TAG, "toJsonElement", e);
		}
		
		return element;
	}
}
