/*
 * Static checks that read AppConfig values to decide which barcode sources are active: a KDC
 * scanner, or the integrated scanner in IP, emulated-keyboard or intent mode, chosen by the prefix
 * of internalbarcodetype.
 */
package com.belsaro.mdc.android.support.barcode;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.support.barcode.intentbarcode.IntentBarcodeParams;
import com.belsaro.mdc.android.support.barcode.kdcbarcode.KdcBarcodeManager;

public class BarcodeManager implements AppConfig.ParamsKeys {


	public static final String TAG = "BarcodeManager";

	private static final String TYPE_INTENT = "INTENT:";
	private static final String TYPE_IP = "IP";


	private BarcodeManager(){
	}

	public static boolean isKdcBarcodeEnabled() {
		String pref_val = AppConfig.getInstance().getStringValue("kdcbtaddress");
		// Enabled when kdcbtaddress is non-empty or KdcBarcodeManager.INSTANCE reports an attached
		// USB device.
		return ((pref_val != null && pref_val.length() > 0) || KdcBarcodeManager.INSTANCE.hasAttachedUsbDevice());
	}


	public static boolean isIntegratedBarcodeIPEnabled() {
		String pref_val = AppConfig.getInstance().getStringValue("internalbarcodetype");
		return (pref_val != null && pref_val.length() > 0 && pref_val.startsWith(TYPE_IP));
	}


	/**
	 *
	 * @return Returns <code>true</code> if Emulated Keyboard Integrated Barcode is enabled
	 */
	public static boolean isIntegratedBarcodeEmulatedKeyboardEnabled() {
		String pref_val = AppConfig.getInstance().getStringValue("internalbarcodetype");
		// Exact complement of the IP check: null, empty or any value not starting with "IP", an
		// "INTENT:" value included, counts as emulated keyboard.
		return (pref_val == null || pref_val.length() <= 0 || !pref_val.startsWith(TYPE_IP));
	}


	/**
	 * @return the intent barcode parameters, or null if the intent barcode is not configured
	 */
	public static IntentBarcodeParams isIntegratedBarcodeIntentEnabled() {
		try {
			String pref_val = AppConfig.getInstance().getStringValue("internalbarcodetype");
			if (pref_val != null && pref_val.length() > 0 &&
			    pref_val.startsWith(TYPE_INTENT)) {
				// Strips the seven-character "INTENT:" prefix and parses the rest as JSON; a parse
				// error is caught below and yields null, the same as no intent configuration.
				return IntentBarcodeParams.fromJson(pref_val.substring(TYPE_INTENT.length()), IntentBarcodeParams.class); //"INTENT:" == 7 length
			}
		} catch (Exception ex) {
			Logger.d(TAG, "isIntegratedBarcodeIntentEnabled: " + ex.getMessage());
		}
		return null;
	}


}
