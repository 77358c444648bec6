/*
 * Lets JavaScript lock the screen to landscape or portrait, or hand orientation back to the
 * sensor, through FrmMdcApp.forceOrientation, answering with a null resolve or a rejection.
 */
package com.belsaro.mdc.android.modules;

import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.gui.FrmMdcApp;

public class GuiOrientationModuleMdcReact extends AModuleMdcReact {
	// Costanti
	public static final String TAG = "GUI_ORIENTATION_MODULE";
	public static final String NAME = "GuiOrientationModule";

	public GuiOrientationModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String mdcReactRootViewTag) {
		super(reactContext, frmMdcApp, mdcReactRootViewTag);
	}

	@ReactMethod()
	public void setOrientation(String orientation, Promise promise) {
		Logger.d(TAG, "setOrientation({})", orientation);

		// Variabili
		final FrmMdcApp frmMdcApp = getFrmMdcApp();

		// Names match ignoring case; any other value, for example "auto" or "", falls to
		// SCREEN_ORIENTATION_SENSOR, while a null value throws here and ends in the rejection
		// below.
		try {
			// Imposto l'orientamento richiesto, altrimenti segue il sensore
			if (orientation.equalsIgnoreCase("landscape"))
				frmMdcApp.forceOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else if (orientation.equalsIgnoreCase("portrait"))
				frmMdcApp.forceOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				frmMdcApp.forceOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			// Resolved with null: the caller only learns that forceOrientation returned without
			// throwing.
			promise.resolve(null);
		} catch (Exception e) {
			Logger.e(TAG, e, "show()");
			promise.reject(e);
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

}
