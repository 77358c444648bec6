package com.belsaro.android.lib;

/**
 * Gulliver library
 * 
 */
public class GulliverLib {
	/**
	 * base level for the log print on logcat
	 */
	public final static String LOG_TAG = "GLIB_";
	
	/**
	 * if this value is <strong>true</strong> the logger is enabled.
	 */
	private static boolean mLogEnabled = false;
	
	/**
	 * if this value is <strong>true</strong> the trace utility is enabled.
	 */
	private static boolean mTraceEnabled = false;
	
	/**
	 * Static-only holder; the private constructor keeps it from being instantiated.
	 */
	private GulliverLib() {
	}
	
	/**
	 * enable/disable the Gulliver logger
	 * 
	 * @param enable
	 */
	public static void enableLog(boolean enable) {
		// This is a process-wide switch read by every DAO on each call, so changing it affects
		// queries already in progress.
		GulliverLib.mLogEnabled = enable;
	}
	
	/**
	 * enable/disable the Gulliver trace utility
	 * 
	 * @param enable
	 */
	public static void enableTrace(boolean enable) {
		GulliverLib.mTraceEnabled = enable;
	}

	/**
	 * @return the mLogEnabled
	 */
	public static boolean isLogEnabled() {
		return mLogEnabled;
	}
	
	/**
	 * @return the mTraceEnabled
	 */
	public static boolean isTraceEnabled() {
		return mTraceEnabled;
	}	
}
