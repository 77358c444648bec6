/*
 * Bridge module for the app's sidebar: JavaScript can open or close it, read its definition string
 * and select a button, and the native side pushes button-selection and end-of-sync events back
 * through the base class sendEvent. Opening and closing are posted to the UI thread with a delay
 * argument of 150, while getDefinition and selectButton run on the calling thread. Button
 * selection is handed to the root view manager instead of being emitted directly by this module.
 */
package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.support.os.OSUiThread;

public class GuiSidebarModuleMdcReact extends AModuleMdcReact {
	// Costanti
	public static final String TAG = "GUI_SIDEBAR_MODULE";
	public static final String NAME = "GuiSidebarModule";


	// Costanti per ID_EVENT
	private static final String EVENT_NAME_BUTTON_ID_SELECT = "BUTTON_ID_SELECT";
	private static final String EVENT_NAME_SYNC_END = "SYNC_END";

	public GuiSidebarModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String mdcReactRootViewTag) {
		super(reactContext, frmMdcApp, mdcReactRootViewTag);
	}

	@ReactMethod
	public void show() {
		// The activity is looked up inside the task, so it is the one current when the delayed
		// task runs, not when show was called.
		OSUiThread.run(() -> {
			// Recupero l'activity
			FrmMdcApp frmMdcApp = getFrmMdcApp();

			// Mostro la sidebar
			frmMdcApp.getMdcToolbarAndSidebar().showSidebar();
		}, 150);
	}

	@ReactMethod
	public void hide() {
		OSUiThread.run(() -> {
			// Recupero l'activity
			FrmMdcApp frmMdcApp = getFrmMdcApp();

			// Chiudo la sidebar
			frmMdcApp.getMdcToolbarAndSidebar().closeSidebar();
		}, 150);
	}

	@ReactMethod
	public void getDefinition(Promise promise) {
		// Recupero l'activity
		FrmMdcApp frmMdcApp = getFrmMdcApp();

		String definition = frmMdcApp.getMdcToolbarAndSidebar().getSidebarDefinition();
		Logger.d(TAG, "getDefinition()" + definition);
		// An empty definition reaches JavaScript as null, never as "".
		if (definition.isEmpty())
			promise.resolve(null);
		else
			promise.resolve(definition);
	}

	@ReactMethod
	public void selectButton(final String buttonId) {
		// Recupero l'activity
		FrmMdcApp frmMdcApp = getFrmMdcApp();

		// Eseguo
		frmMdcApp.getMdcReactRootViewManager().sendSidebarEventButtonIdSelect(buttonId);
	}


	// Gestione eventi verso MDCREACT
	public void sendEventButtonIdSelect(final String buttonId) {
		// Failures while emitting are logged and swallowed, so native callers never see an
		// exception from these senders.
		try {
			super.sendEvent(EVENT_NAME_BUTTON_ID_SELECT, buttonId);
		} catch (Exception e) {
			Logger.e(TAG, e, "sidebarSendEventButtonIdSelect()");
		}
	}

	public void sendEventSyncEnd() {
		try {
			super.sendEvent(EVENT_NAME_SYNC_END);
		} catch (Exception e) {
			Logger.e(TAG, e, "sidebarSendEventSyncEnd()");
		}
	}


	@Override
	public String getName() {
		return NAME;
	}
}
