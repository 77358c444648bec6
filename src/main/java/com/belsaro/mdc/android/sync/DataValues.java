/*
 * Holds one record as parallel name and value lists, position i of one matching position i of the
 * other. Lookups try the exact name, then its lowercase form, and give an empty string when
 * neither is found. A record hashes to a column-order-independent SHA-512 digest, and a list of
 * records to one Base64 SHA-1 signature.
 */
package com.belsaro.mdc.android.sync;

import android.util.Base64;

import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.mdc.android.util.HashIndexedArray;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DataValues {	

	// General columns and values
	private final HashIndexedArray<String> fieldNames;
    private final List<String> fieldValues;

    public DataValues(HashIndexedArray<String> fieldNames, List<String> fieldValues) {
		this.fieldNames = fieldNames;
		this.fieldValues = fieldValues;
	}
	
	/**
	 * InputReader stores column names lowercased, so a lookup of "Price" misses the exact name and
	 * is then found as "price".
	 */
	private String getValue(String columnName) {
		int pos = fieldNames.getIndex(columnName);
		if (pos >= 0)
			return fieldValues.get(pos);
		pos = fieldNames.getIndex(columnName.toLowerCase());
		if (pos >= 0)
            return fieldValues.get(pos);
		else
			return "";
	}
	
	public String getStringValue(String columnName) {
		return getValue(columnName);
	}

	public int getIntValue(String columnName) {
		return NumberUtils.toInt(getValue(columnName), 0);
	}
	
	public double getDoubleValue(String columnName) {
		return NumberUtils.toDouble(getValue(columnName), 0);
	}
	
	/**
	 * Pairs are copied into a map and sorted by name, so {b=2, a=1} and {a=1, b=2} hash the same,
	 * and a repeated name keeps its later value. Name and value bytes use the platform default
	 * charset.
	 */
	public byte[] getHashDigest() throws NoSuchAlgorithmException{
		int size = fieldNames.size();
		HashMap<String, String> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
			map.put(fieldNames.get(i), fieldValues.get(i));
		}
		
		List<String> sortedList = new ArrayList<>(map.keySet());
		Collections.sort(sortedList);		
		
		MessageDigest  md = MessageDigest.getInstance("SHA-512");		
		for (String key : sortedList) {
			md.update(key.getBytes());
			md.update(map.get(key).getBytes());				
		}
		
		return md.digest();		
	}
		
	/**
	 * Row digests are chained in list order, so reordering rows changes the signature; null comes
	 * back if either algorithm is unavailable.
	 */
	public static String getHashDigest(List<DataValues> dbp) {
		
		try {
			MessageDigest  md = MessageDigest.getInstance("SHA-1");
		
			// Calculate current hash signature
			for (DataValues dbrp : dbp) {
				md.update(dbrp.getHashDigest());
			}
			
			byte[] byteData = md.digest();
			return  Base64.encodeToString(byteData, Base64.NO_WRAP);
				
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}	
	
	@Override
	public String toString() {
		return "DataValues [" + fieldValues + "]";
	}	
		
}
