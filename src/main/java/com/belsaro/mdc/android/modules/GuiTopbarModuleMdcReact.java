/*
 * Bridge module that lets JavaScript drive the top toolbar and status bar: left and right buttons,
 * title, background and foreground colors, visibility and status bar style, plus reading style and
 * size back. Setters check and convert their arguments on the calling thread, then post a task
 * through OSUiThread.run that fetches the toolbar manager from the activity and does nothing if it
 * is null. Status bar style travels to the manager as an int, 2 for dark and 1 for light. The
 * constructor wires toolbar clicks back toward JavaScript through the root view manager, and the
 * two senders at the end emit the click events by name.
 */
package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.gui.helper.ScreenHelper;
import com.belsaro.mdc.android.gui.helper.StatusBarHelper;
import com.belsaro.mdc.android.gui.support.MdcToolbarAndSidebarManager;
import com.belsaro.mdc.android.support.os.OSUiThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GuiTopbarModuleMdcReact extends AModuleMdcReact {
	// Costanti
	public static final String TAG = "GUI_TOPBAR_MODULE";
	public static final String NAME = "GuiTopbarModule";

	// Costanti per ID delle icone predefinite
	private static final String MDC_MENU_ICON_NAME = "MDC_MENU";

	// Costanti per ID_EVENT
	private static final String EVENT_NAME_RIGHT_BUTTON_CLICK = "RIGHT_BUTTON_CLICK";
	/**
	 * Event names emitted by sendEventRightButtonClick and sendEventLeftButtonClick, with the
	 * button index as payload.
	 */
	private static final String EVENT_NAME_LEFT_BUTTON_CLICK = "LEFT_BUTTON_CLICK";

	// Parametri di stile della statusbar
	private static final String STATUSBAR_STYLE_NO_CHANGE = "";
	/**
	 * Strings exchanged with JavaScript for status bar style; the empty string means leave the
	 * style alone when sent in, and no manager when returned.
	 */
	private static final String STATUSBAR_STYLE_LIGHT = "LIGHT";
	private static final String STATUSBAR_STYLE_DARK = "DARK";


	// Costruttore
	public GuiTopbarModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String mdcReactRootViewTag) {
		super(reactContext, frmMdcApp, mdcReactRootViewTag);

		// Imposto il listener della toolbar
		MdcToolbarAndSidebarManager mdcToolbarAndSidebarManager = frmMdcApp.getMdcToolbarAndSidebar();
		// Without a manager no listener is set, so toolbar clicks are not forwarded for this
		// module.
		if (mdcToolbarAndSidebarManager != null) {
			// The listener only passes the clicked index on to the root view manager; which React
			// view receives the event is decided there.
			mdcToolbarAndSidebarManager.setToolbarOnButtonClickListener(new MdcToolbarAndSidebarManager.OnButtonClickListener() {
				@Override
				public void onRightButtonClick(int buttonIndex) {
					frmMdcApp.getMdcReactRootViewManager().sendTopbarEventRightButtonClcikToActiveReactView(buttonIndex);
				}

				@Override
				public void onLeftButtonClick(int buttonIndex) {
					frmMdcApp.getMdcReactRootViewManager().sendTopbarEventLeftButtonClcikToActiveReactView(buttonIndex);
				}
			});
		}

	}


	@Override
	public Map<String, Object> getConstants() {
		// React Native reads exported constants once, so STATUSBAR_SIZE holds the height at that
		// moment, in density-independent units; getStatusbarSize asks the manager again on each
		// call.
		Map<String, Object> constants = new HashMap<>();

		// Variabili
		final FrmMdcApp frmMdcApp = getFrmMdcApp();
		int heightPixel = StatusBarHelper.getHeight(frmMdcApp);
		constants.put("STATUSBAR_SIZE", ScreenHelper.pixelToDip(frmMdcApp, heightPixel));

		// Result
		return constants;
	}

	/**
	 * A null map clears the left button; otherwise one descriptor is built from icon, title and an
	 * optional buttonId and installed on the UI thread.
	 */
	@ReactMethod()
	public void leftSet(ReadableMap params) {
		// Log
		Logger.d(TAG, "leftSet() - bundle '{}'", getModuleName());

		// Recupero attività corrente
		MdcBaseActivity activity = getFrmMdcApp();

		// Verifico se i parametri sono nulli
		if (params == null) {
			OSUiThread.run(() -> {
				MdcToolbarAndSidebarManager mdcToolbarAndSidebarManager = activity.getMdcToolbarAndSidebar();
				if (mdcToolbarAndSidebarManager != null)
					mdcToolbarAndSidebarManager.leftToolbarSet(null);
			});

			// Returning here keeps the null map from reaching the getString calls below.
			return;
		}


		String icon = StringUtils.trim(params.getString("icon"));
		String title = StringUtils.trim(params.getString("title"));

		// buttonId is optional: when the key is missing or not an int, getInt throws and the value
		// stays 0, so {icon: "a"} yields a descriptor with buttonId 0.
		int buttonId = 0;
		try {
			buttonId = params.getInt("buttonId");
		} catch (Exception e) {
		}
		Logger.d(TAG, "leftSet({}, {}, {})", icon, title, buttonId);

		// Preparo la struttura dati
		final MdcToolbarAndSidebarManager.ActionMenuDesc[] desc = new MdcToolbarAndSidebarManager.ActionMenuDesc[]{new MdcToolbarAndSidebarManager.ActionMenuDesc(icon, title, buttonId)};

		// Eseguo tutto sul thread della GUI
		OSUiThread.run(() -> {
			MdcToolbarAndSidebarManager mdcToolbarAndSidebarManager = activity.getMdcToolbarAndSidebar();
			if (mdcToolbarAndSidebarManager != null)
				mdcToolbarAndSidebarManager.leftToolbarSet(desc[0]);
		});
	}

	/**
	 * Unlike leftSet, every entry must carry icon, title and an int buttonId. The whole list is
	 * built before anything is posted, so the toolbar gets either the full list or, when any step
	 * throws, null, which clears the right buttons; an empty array installs an empty list instead
	 * of null.
	 */
	@ReactMethod()
	public void rightSet(ReadableArray params) {
		// Log
		Logger.d(TAG, "rightSet() - bundle '{}'", getModuleName());

		// Recupero attività corrente
		MdcBaseActivity activity = getFrmMdcApp();

		try {

			// Recupero la lista
			final ArrayList<MdcToolbarAndSidebarManager.ActionMenuDesc> actionList = new ArrayList<>();

			int size = params.size();
			for (int i = 0; i < size; i++) {
				// Recupero il singolo oggetto
				ReadableMap rightButton = params.getMap(i);

				// Recupero parametri
				String icon = StringUtils.trim(rightButton.getString("icon"));
				String title = StringUtils.trim(rightButton.getString("title"));
				// No fallback here: a missing buttonId throws and sends the whole call to the
				// catch block.
				int buttonId = rightButton.getInt("buttonId");

				Logger.d(TAG, "rightSet() icon: {}, title: {}, buttonId: {}", icon, title, buttonId);

				// Creo l'oggetto da aggiungere alla lista
				MdcToolbarAndSidebarManager.ActionMenuDesc actionDesc = new MdcToolbarAndSidebarManager.ActionMenuDesc(icon, title, buttonId);

				// Lo aggiungo al lista
				actionList.add(actionDesc);
			}

			// Eseguo tutto sul thread della GUI
			OSUiThread.run(() -> {
				MdcToolbarAndSidebarManager mdcToolbarAndSidebarManager = activity.getMdcToolbarAndSidebar();
				if (mdcToolbarAndSidebarManager != null)
					mdcToolbarAndSidebarManager.rightToolbarSet(actionList);
			});

		} catch (Exception e) {
			Logger.e(e);
			// A null params array, a non-map entry or a missing key all land here.
			OSUiThread.run(() -> {
				MdcToolbarAndSidebarManager mdcToolbarAndSidebarManager = activity.getMdcToolbarAndSidebar();
				if (mdcToolbarAndSidebarManager != null)
					mdcToolbarAndSidebarManager.rightToolbarSet(null);
			});
		}
	}

	@ReactMethod()
	public void title(String title) {
		// Log
		Logger.d(TAG, "title({}) - bundle '{}'", title, getModuleName());

		// Recupero attività corrente
		MdcBaseActivity activity = getFrmMdcApp();

		// Componente GUI
		OSUiThread.run(() -> {
			MdcToolbarAndSidebarManager mdcToolbarAndSidebarManager = activity.getMdcToolbarAndSidebar();
			if (mdcToolbarAndSidebarManager != null) {
				String title_current = mdcToolbarAndSidebarManager.getToolbarTitle();
				Logger.d(TAG,"title current:{}, new:{}", title_current, title);
				// The new title is set only when it differs from the current one; a null current
				// title always counts as different, as does a null new title against a non-null
				// current one.
				if(title_current == null || !title_current.equals(title)) {
					mdcToolbarAndSidebarManager.setToolbarTitle(title);
				}
			}
		});
	}

	/**
	 * The empty string returns before anything is posted, so it leaves the status bar untouched;
	 * "DARK" in any case maps to 2 and every other value to 1.
	 */
	@ReactMethod()
	public void statusbarStyle(String style) {
		// Log
		Logger.d(TAG, "statusbarStyle({}) - bundle '{}'", style, getModuleName());

		// Recupero attività corrente
		MdcBaseActivity activity = getFrmMdcApp();

		if (style.equalsIgnoreCase(STATUSBAR_STYLE_NO_CHANGE))
			return;

		// Stile verso la toolbar (2 = scuro, 1 = chiaro)
		final int statusbarStyle = style.equalsIgnoreCase(STATUSBAR_STYLE_DARK) ? 2 : 1;

		// Eseguo tutto sul thread della GUI
		OSUiThread.run(() -> {
			MdcToolbarAndSidebarManager mdcToolbarAndSidebarManager = activity.getMdcToolbarAndSidebar();
			if (mdcToolbarAndSidebarManager != null)
				mdcToolbarAndSidebarManager.setStatusbarStyle(statusbarStyle);
		});
	}

	/**
	 * The manager's int is read on the UI thread: 1 answers "LIGHT", any other value "DARK", and a
	 * missing manager answers the empty string.
	 */
	@ReactMethod()
	public void getStatusbarStyle(Promise promise) {
		// Log
		Logger.d(TAG, "getStatusbarStyle() - bundle '{}'", getModuleName());

		// Recupero attività corrente
		MdcBaseActivity activity = getFrmMdcApp();

		// Eseguo tutto sul thread della GUI
		OSUiThread.run(() -> {
			MdcToolbarAndSidebarManager mdcToolbarAndSidebarManager = activity.getMdcToolbarAndSidebar();
			if (mdcToolbarAndSidebarManager != null) {
				// Vedo se è in light
				if (mdcToolbarAndSidebarManager.getStatusbarStyle() == 1)
					promise.resolve(STATUSBAR_STYLE_LIGHT);
				else
					promise.resolve(STATUSBAR_STYLE_DARK);

			} else
				promise.resolve(STATUSBAR_STYLE_NO_CHANGE);
		});
	}


	/**
	 * The answer comes through the promise, from the UI thread.
	 */
	@ReactMethod()
	public void getStatusbarSize(Promise promise) {
		// Log
		Logger.d(TAG, "getStatusbarSize() - bundle '{}'", getModuleName());

		// Recupero attività corrente
		MdcBaseActivity activity = getFrmMdcApp();

		// Eseguo tutto sul thread della GUI
		OSUiThread.run(() -> {
			MdcToolbarAndSidebarManager mdcToolbarAndSidebarManager = activity.getMdcToolbarAndSidebar();
			// Without a manager the promise is resolved with -1 instead of a size; otherwise the
			// pixel height is converted to density-independent units.
			if (mdcToolbarAndSidebarManager != null) {
				int statusbarHeightPixel = mdcToolbarAndSidebarManager.getStatusbarSize();
				promise.resolve(ScreenHelper.pixelToDip(activity, statusbarHeightPixel));
			} else
				promise.resolve(-1);
		});
	}

	/**
	 * The color falls back to 0xFF000000 when it cannot be parsed. An empty style returns before
	 * anything is posted, so the color is dropped too; otherwise color and style are applied
	 * together in one manager call, "DARK" as 2 and any other style as 1.
	 */
	@ReactMethod()
	public void backgroundColor(String color, String style) {
		// Log
		Logger.d(TAG, "backgroundColor({}, {}) - bundle '{}'", color, style, getModuleName());

		// Recupero attività corrente
		MdcBaseActivity activity = getFrmMdcApp();

		// Variabili
		final int rgbColor = ColorHelper.parseColor(color, 0xFF000000);

		if (style.equalsIgnoreCase(STATUSBAR_STYLE_NO_CHANGE))
			return;

		// Verifico lo stile (2 = scuro, 1 = chiaro)
		final int statusbarStyle = style.equalsIgnoreCase(STATUSBAR_STYLE_DARK) ? 2 : 1;

		// Eseguo tutto sul thread della GUI
		OSUiThread.run(() -> {
			MdcToolbarAndSidebarManager mdcToolbarAndSidebarManager = activity.getMdcToolbarAndSidebar();
			if (mdcToolbarAndSidebarManager != null)
				mdcToolbarAndSidebarManager.setToolbarBackgroundColor(rgbColor, statusbarStyle);

		});
	}

	/**
	 * Same fallback color as backgroundColor, but with no style check, so every call posts a
	 * change.
	 */
	@ReactMethod()
	public void foregroundColor(String color) {
		// Log
		Logger.d(TAG, "foregroundColor({}) - bundle '{}'", color, getModuleName());

		// Recupero attività corrente
		MdcBaseActivity activity = getFrmMdcApp();

		// Variabili
		final int rgbColor = ColorHelper.parseColor(color, 0xFF000000);

		// Eseguo tutto sul thread della GUI
		OSUiThread.run(() -> {
			MdcToolbarAndSidebarManager mdcToolbarAndSidebarManager = activity.getMdcToolbarAndSidebar();
			if (mdcToolbarAndSidebarManager != null)
				mdcToolbarAndSidebarManager.setToolbarForegroundColor(rgbColor);
		});
	}

	/**
	 * show and hide differ only in the flag passed to setToolbarVisible.
	 */
	@ReactMethod()
	public void show() {
		// Log
		Logger.d(TAG, "show() - bundle '{}'", getModuleName());

		// Recupero attività corrente
		MdcBaseActivity activity = getFrmMdcApp();

		// Eseguo tutto sul thread della GUI
		OSUiThread.run(() -> {
			MdcToolbarAndSidebarManager mdcToolbarAndSidebarManager = activity.getMdcToolbarAndSidebar();
			if (mdcToolbarAndSidebarManager != null)
				mdcToolbarAndSidebarManager.setToolbarVisible(true);
		});
	}

	@ReactMethod()
	public void hide() {
		// Log
		Logger.d(TAG, "hide() - bundle '{}'", getModuleName());

		// Recupero attività corrente
		MdcBaseActivity activity = getFrmMdcApp();

		// Eseguo tutto sul thread della GUI
		OSUiThread.run(() -> {
			MdcToolbarAndSidebarManager mdcToolbarAndSidebarManager = activity.getMdcToolbarAndSidebar();
			if (mdcToolbarAndSidebarManager != null)
				mdcToolbarAndSidebarManager.setToolbarVisible(false);
		});
	}

	@Override
	public String getName() {
		return NAME;
	}

	// Gestione eventi verso MDCREACT
	public void sendEventRightButtonClick(int buttonIndex) {
		// Unlike the sidebar senders, this lets any exception from sendEvent reach the caller.
		sendEvent(EVENT_NAME_RIGHT_BUTTON_CLICK, buttonIndex);
	}

	public void sendEventLeftButtonClick(int buttonIndex) {
		sendEvent(EVENT_NAME_LEFT_BUTTON_CLICK, buttonIndex);
	}
}
