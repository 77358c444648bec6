/*
 * Lets React JavaScript show, hide and query the app's bottom bar and ask for a button to be
 * selected. It also gives native code two methods for emitting bottom-bar events back to JS. View
 * changes are posted to the UI thread, and event-sending failures are logged, not thrown.
 */
package com.belsaro.mdc.android.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.support.os.OSUiThread;

public class GuiBottombarModuleMdcReact extends AModuleMdcReact {

	public static final String TAG = "GUI_BOTTOMBAR_MODULE";
	public static final String NAME = "GuiBottombarModule";
	
	// Event names
	private static final String EVENT_NAME_SYNC_END = "SYNC_END";
	/**
	 * Event name used when a bottom-bar button is reported as selected; SYNC_END carries no
	 * payload.
	 */
	private static final String EVENT_NAME_BUTTON_ID_SELECT = "BUTTON_ID_SELECT";


	public GuiBottombarModuleMdcReact(@NonNull ReactApplicationContext reactApplicationContext, @NonNull FrmMdcApp frmMdcApp, String reactJsName) {
		super(reactApplicationContext, frmMdcApp, reactJsName);
	}

	
	@ReactMethod
	public void show() {
		FrmMdcApp frmMdcApp = getFrmMdcApp();
		// The bar's view is changed only through OSUiThread, because bridge methods are not called
		// on the UI thread.
		OSUiThread.run(() -> frmMdcApp.getMdcBottombar().show());
	}


	@ReactMethod
	public void hide() {
		FrmMdcApp frmMdcApp = getFrmMdcApp();
		Logger.d(TAG, "hide()");
		OSUiThread.run(() -> frmMdcApp.getMdcBottombar().hide());
	}
	
	
	@ReactMethod
	public void getDefinition(final Promise promise) {
		final String def = getFrmMdcApp().getMdcBottombar().getDefinition();
		// An empty definition string is reported to JS as null.
		if( def.isEmpty() ) {
			promise.resolve(null);
		} else {
			promise.resolve(def);
		}
	}
	
	
	@ReactMethod
	public void selectButton(final String buttonId) {
		// Selection is routed through the root view manager rather than emitting an event from
		// this module.
		getFrmMdcApp().getMdcReactRootViewManager().sendBottombarEventButtonIdSelect(buttonId);
	}
	
	
	/**
	 * Called from native code, not from JS, to tell JS which button id was selected; errors are
	 * logged and swallowed so the caller continues.
	 */
	public void sendEventButtonIdSelect(String buttonId) { 
		try {
			super.sendEvent(EVENT_NAME_BUTTON_ID_SELECT, buttonId);
		} catch(Exception e) {
			Logger.e(TAG, e, "bottombarSendEventButtonIdSelect()");
		}
	}
	
	
	/**
	 * Sends the sync-end notification with no payload; failures are only logged.
	 */
	public void sendEventSyncEnd() {
		try {
			super.sendEvent(EVENT_NAME_SYNC_END);
		} catch(Exception e) {
			Logger.e(TAG, e, "bottombarSendEventSyncEnd()");
		}
	}


	@NonNull
	@Override
	public String getName() {
		return NAME;
	}
}
