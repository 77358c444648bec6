package com.belsaro.android.lib.util;

import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;

public class ClosableUtils {

	/**
	 * Chiude l'oggetto in modo sicuro (gestendo eventuali eccezioni)
	 */
	public static void closeSilently(Closeable item) {
		// A null argument is ignored. Any Throwable from close, including Errors, is swallowed, so
		// callers cannot detect a failed close.
		if (item == null) {
			return;
		}
		try {
			item.close();
		} catch (Throwable ignore) {
			// ignore
		}
	}

	/**
	 * Chiude il file in modo sicuro (gestendo eventuali eccezioni)
	 */
	public static void closeSilently(ParcelFileDescriptor item) {
		// Same null-and-swallow rules as the Closeable overload.
		if (item == null) {
			return;
		}
		try {
			item.close();
		} catch (Throwable ignore) {
			// ignore
		}
	}

	public static void closeSilently(Cursor item) {
		if (item == null) {
			return;
		}
		try {
			item.close();
		} catch (Throwable ignore) {
			// ignore
		}
	}
}
