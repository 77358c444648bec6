/*
 * Base for Serializable models that convert to and from JSON through one shared Gson instance
 * configured for pretty printing. The parsing and org.json conversion methods return null on any
 * exception and log it through Logger only when GulliverLib.isLogEnabled() returns true.
 */
package com.belsaro.android.lib.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.belsaro.android.lib.GulliverLib;
import com.belsaro.android.lib.log.Logger;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSONModel implements Serializable{
	
	public static final String TAG = "GLIB_JSON_MODEL";

	private static final Gson GSON = new GsonBuilder()
						        .setPrettyPrinting()
						        .create();

    /**
     * Callers must check for null, since malformed JSON or a type mismatch yields null instead of
     * an exception.
     */
    public static <T> T fromJson(String jsonString, Class<T> clazz) {
        try {
            return JSONModel.GSON.fromJson(jsonString, clazz);
        }catch (Exception e) {
            if (GulliverLib.isLogEnabled())
                Logger.d(TAG, "Unable to parse object: {} \njson: {} \nex: {}", clazz.getCanonicalName(), jsonString, e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(JsonObject json, Class<T> clazz) {
        try {
            return JSONModel.GSON.fromJson(json, clazz);
        }catch (Exception e) {
            if (GulliverLib.isLogEnabled())
                Logger.d(TAG, "Unable to parse object: {} \njson: {} \nex: {}", clazz.getCanonicalName(), json, e.getMessage());
            return null;
        }
    }

    public JSONObject toJSONObject() {
        try {
            // Gson's output text is parsed again by org.json, so the result holds only what Gson
            // serialized.
            return new JSONObject(toJson());
        }catch (Exception e) {
            if (GulliverLib.isLogEnabled())
                Logger.d(TAG, "Unable to create JSONModel: {}", e.getMessage());
            return null;
        }
    }
    
    public JSONArray toJSONArray() {
    	try {
			// Succeeds only when toJson() produces a JSON array; otherwise the parse fails and
			// null is returned.
			return new JSONArray(toJson());
    	}catch (Exception e) {
            if (GulliverLib.isLogEnabled())
            	Logger.d(TAG, "Unable to create JSONArray: {}", e.getMessage());
			return null;
		}
    }

    /**
     * Serializes the argument, not this instance; a null argument gives the text "null".
     */
    public String toJson(JSONModel json) {
        return JSONModel.GSON.toJson(json);
    }

    public String toJson() {
        return JSONModel.GSON.toJson(this);
    }
}
