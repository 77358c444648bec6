package com.belsaro.mdc.android.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belsaro.android.lib.log.Logger;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrappers that return null, false or 0 on failure instead of throwing.
 */
public class JSONUtil {

	public static final String TAG = "JSON_UTIL";
	
	private JSONUtil() {
		// Costruttore privato
	}
	
	/**
	 * Restituisce la jsonObject del file passato come parametro
	 */
	public static JSONObject objectFromFile(File file) {
		// Risultato
		JSONObject result = null;
		try {
			// Recupera la stringa JSON
			String resJSON = FileUtils.readFileToString(file, Charset.defaultCharset());
			// Crea un oggetto JSON
			result = new JSONObject(resJSON);
		} catch (Exception e) {
			Logger.e(TAG, e, "readJSONObjectFromFile({})", file.getAbsolutePath());
		} 
		
		return result;
	}
	
	/**
	 * Restituisce una jsonArray del file passato come parametro
	 */
	public static JSONArray arrayFromFile(File file) {
		// Array da restituire
		JSONArray JSONArray = null;
		// Contenuto file quale stringa
		String strJSON = null;
		try {
			// Recupera il contenuto del file
			strJSON = FileUtils.readFileToString(file, Charset.defaultCharset());
			// Crea il JSONArray
			JSONArray = new JSONArray(strJSON);
		} catch (Exception e) {
			Logger.e(TAG, e, "readJSONArrayFromFile({})", file.getAbsolutePath());
		} 
		
		return JSONArray;
	}

	/**
	 * Restituisce una jsonObject data una stringa JSON
	 */
	public static JSONObject objectFromString(String sJSON) {
		// Oggetto di tipo JSONObject da restituire
		JSONObject oJSON = null;

		// Invalid or null text returns null, so callers must check the result.
		try {
			// Crea un oggetto JSON a partire da una stringa
			oJSON = new JSONObject(sJSON);
		} catch (Exception e) {	}
		
		return oJSON;
	}
	
	/**
	 * Restituisce una jsonArray data una stringa JSON
	 */
	public static JSONArray arrayFromString(String sJSON) {
		// Oggetto di tipo JSONArray da restituire
		JSONArray oJSON = null;

		try {
			// Crea un oggetto JSONArray a partire da una stringa
			oJSON = new JSONArray(sJSON);
		} catch (Exception e) {	}
		
		return oJSON;
	}
	
	/**
	 * Restituisce true se il JSONArray contiene il valore da cercare altrimenti false
	 * @param jsonArray: oggetto JSONArray
	 * @param key: valore da cercare nel jsonArray
	 * @param caseSensitive: indica se il dato da cercare è case sensitive oppure no
	 */
	public static boolean arrayContains(JSONArray jsonArray, String key, boolean caseSensitive) {
		// A null array or a null key never matches. Entries that getString cannot read are
		// skipped.
		if( jsonArray!=null ) {
			// Dimensione
			int size = jsonArray.length();
			// Valore letto corrente da JSONArray
			String valToSearch = null;
			// Scorre il JSONArray recuperando le chiavi e verificando quella cercata
			for (int i = 0; i < size; i++) {
				try {
					// Legge il valore all'interno del JSONArray
					valToSearch = jsonArray.getString(i);
					// Verifica quella cercata
					if( caseSensitive )  {
						if( valToSearch.equals(key) ) {
							return true;
						}
					} else {
						if( valToSearch.equalsIgnoreCase(key) ) {
							return true;
						}
					}
						
				} catch (JSONException e) { /*Valore non leggibile*/ }
			}
		}

		return false;
	}
	
	/**
	 * Restituisce una stringa da un oggetto JSONObject
	 * @param jsonObj: oggetto JSON
	 * @param key: chiave da cercare in jsonObj
	 */
	public static String getString(JSONObject jsonObj, String key) {
		String result = null;
		try {
			// A missing key returns null.
			result = jsonObj.getString(key);
		} catch (Exception e) { }
		return result;
	}

	/**
	 * Restituisce un dato di tipo long da un oggetto JSONObject
	 * @param jsonObj: oggetto JSON
	 * @param key: chiave da cercare in jsonObj
	 */
	public static long getLong(JSONObject jsonObj, String key) {
		long result = 0;
		try {
			// A missing or non-numeric value returns 0, which looks the same as a stored 0.
			result = jsonObj.getLong(key);
		} catch (Exception e) { }
		return result;
	}

	public static String toJson(Object object) {
        String result = null;
        try {
            // Uses a new Jackson mapper on each call. Failures are logged and return null.
            ObjectMapper mapper = new ObjectMapper();
            result = mapper.writeValueAsString(object);
        } catch (Exception e) {
            Logger.w(TAG, "tojson {}", object);
        }
        return result;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        T _class = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Returns null if the JSON does not map onto classOfT.
            _class = mapper.readValue(json, classOfT);
        } catch (Exception e) {
            Logger.w(TAG, "fromJson {}, {}", json, classOfT);
        }
        return _class;
    }

}
