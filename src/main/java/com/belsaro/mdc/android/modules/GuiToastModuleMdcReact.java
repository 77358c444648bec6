/*
 * Lets JavaScript show a toast by passing the map's "message" entry to FrmMdcApp.showToast;
 * nothing is returned to the caller.
 */
package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.gui.FrmMdcApp;

public class GuiToastModuleMdcReact extends AModuleMdcReact {
	// Costanti
	public static final String TAG = "GUI_TOAST_MODULE";
	public static final String NAME = "GuiToastModule";


	public GuiToastModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String mdcReactRootViewTag) {
		super(reactContext, frmMdcApp, mdcReactRootViewTag);
	}

	@ReactMethod()
	public void show(ReadableMap params) {
		Logger.d(TAG, "show({})", params);

		// Variabili
		final FrmMdcApp frmMdcApp = getFrmMdcApp();

		// There is no promise, so any failure here, for example a null map, is only logged.
		try {
			frmMdcApp.showToast(params.getString("message"));
		} catch (Exception e) {
			Logger.e(TAG, e, "show()");
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

}
