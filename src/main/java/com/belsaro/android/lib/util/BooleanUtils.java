/*
 * Parses a string as a boolean: "true" in any case or "1" gives true; null or anything else gives
 * false.
 */
package com.belsaro.android.lib.util;

public class BooleanUtils {

	private BooleanUtils() {
		// NOP
	}

	public static boolean toBool(String val) {
		boolean ret = false;

		if (val != null) {
			try {
				ret = val.equalsIgnoreCase("true") || val.equalsIgnoreCase("1");
			} catch (Exception e) {
				// NOP
			}
		}

		return ret;
	}
}
