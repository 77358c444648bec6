/*
 * Bridge module that lets JavaScript change and query the Android navigation bar: its background
 * color, its icon style and its height. Each call logs, takes the current activity from the base
 * class, and hands the window work to OSUiThread.run. The getters answer through the promise from
 * inside that posted task, except getBackgroundColor, which reads the window color on the calling
 * thread. Style names are compared ignoring case, and the empty string is the reply meaning no
 * style is known.
 */
package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.gui.helper.NavBarHelper;
import com.belsaro.mdc.android.gui.helper.ScreenHelper;
import com.belsaro.mdc.android.support.os.OSUiThread;

public class GuiNavbarModuleMdcReact extends AModuleMdcReact {
	// Costanti
	public static final String TAG = "GUI_NAVBAR_MODULE";
	/**
	 * Returned by getName, this is the name under which React Native exposes the module to
	 * JavaScript.
	 */
	public static final String NAME = "GuiNavbarModule";

	// Parametri di stile della navbar
	private static final String NAVBAR_STYLE_NO_CHANGE = "";
	private static final String NAVBAR_STYLE_LIGHT = "LIGHT";
	private static final String NAVBAR_STYLE_DARK = "DARK";

	// Costruttore
	public GuiNavbarModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String mdcReactRootViewTag) {
		super(reactContext, frmMdcApp, mdcReactRootViewTag);
	}

	/**
	 * The color string is parsed before posting, so only the int reaches the UI task, falling back
	 * to 0xFF000000 when it cannot be parsed. Only "DARK" in any case gives dark icons; "LIGHT",
	 * the empty string or any other value gives light ones.
	 */
	@ReactMethod()
	public void backgroundColor(final String color, final String style) {
		// Log
		Logger.d(TAG, "getBackgroundColor({},{}) - bundle '{}'", color, style, getModuleName());

		// Recupero attività corrente
		MdcBaseActivity frmActivity = getFrmMdcApp();
		int rgbColor = ColorHelper.parseColor(color, 0xFF000000);

		// Eseguo tutto sul thread della GUI
		OSUiThread.run(() -> {
			// There is no promise here, so a failure inside the helpers is only logged and the
			// caller is never told.
			try {
				// Setto il colore attuale
				NavBarHelper.setBackgroundColor(frmActivity, rgbColor);

				// Modifica lo stile
				if (style.equalsIgnoreCase(NAVBAR_STYLE_DARK))
					NavBarHelper.setIconStyle(frmActivity, NavBarHelper.NavBarIconStyle.DARK);
				else
					NavBarHelper.setIconStyle(frmActivity, NavBarHelper.NavBarIconStyle.LIGHT);

			} catch (Exception e) {
				Logger.e(e);
			}
		});
	}

	@ReactMethod()
	public void getBackgroundColor(Promise promise) {
		// Log
		Logger.d(TAG, "getBackgroundColor() - bundle '{}'", getModuleName());

		// Recupero attività corrente
		MdcBaseActivity frmActivity = getFrmMdcApp();

		// get color
		String statusbarColor = "";
		// If reading or converting the color throws, the promise is rejected and statusbarColor
		// stays empty, which is what stops the check below from also resolving it.
		try {
			int color = frmActivity.getWindow().getNavigationBarColor();
			statusbarColor = ColorHelper.getHexColor(color);
		} catch (Exception e) {
			promise.reject("GET_BACKGROUND_COLOR_FAILED", e);
		}

		if (!statusbarColor.isEmpty())
			promise.resolve(statusbarColor);
	}

	@ReactMethod()
	public void style(final String style) {
		// Log
		Logger.d(TAG, "style({}) - bundle '{}'", style, getModuleName());

		// Recupero attività corrente
		MdcBaseActivity frmActivity = getFrmMdcApp();

		// Eseguo tutto sul thread della GUI
		OSUiThread.run(() -> {
			// The default is the reverse of backgroundColor: only "LIGHT" selects light icons, and
			// every other value, including "", selects dark.
			if (style.equalsIgnoreCase(NAVBAR_STYLE_LIGHT))
				NavBarHelper.setIconStyle(frmActivity, NavBarHelper.NavBarIconStyle.LIGHT);
			else
				NavBarHelper.setIconStyle(frmActivity, NavBarHelper.NavBarIconStyle.DARK);

		});
	}

	@ReactMethod()
	public void getStyle(Promise promise) {
		// Log
		Logger.d(TAG, "getStyle() - bundle '{}'", getModuleName());

		// Recupero attività corrente
		MdcBaseActivity frmActivity = getFrmMdcApp();

		// Eseguo tutto sul thread della GUI
		OSUiThread.run(() -> {
			NavBarHelper.NavBarIconStyle style = NavBarHelper.getIconStyle(frmActivity);
			// A null style from the helper is reported as the empty string rather than guessed as
			// light or dark.
			if (style != null) {
				if (style == NavBarHelper.NavBarIconStyle.LIGHT)
					promise.resolve(NAVBAR_STYLE_LIGHT);
				else
					promise.resolve(NAVBAR_STYLE_DARK);
			} else {
				promise.resolve(NAVBAR_STYLE_NO_CHANGE);
			}
		});
	}

	@ReactMethod()
	public void getSize(Promise promise) {
		// Log
		Logger.d(TAG, "getSize() - bundle '{}'", getModuleName());

		// Recupero attività corrente
		MdcBaseActivity frmActivity = getFrmMdcApp();

		// Eseguo tutto sul thread della GUI
		OSUiThread.run(() -> {
			int heightPixel = NavBarHelper.getHeight(frmActivity);
			// The helper returns pixels; the value is converted to density-independent units
			// before it reaches JavaScript.
			promise.resolve(ScreenHelper.pixelToDip(frmActivity, heightPixel));
		});
	}

	@Override
	public String getName() {
		return NAME;
	}

}
