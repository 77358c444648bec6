/*
 * Shows and hides the bottom bar container of the FrmMdcApp screen and reads the bar's definition
 * from AppConfig.
 */
package com.belsaro.mdc.android.gui.support;

import android.widget.LinearLayout;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.FrmMdcApp;

public class MdcBottombarManager {

    public static final String TAG = "MDC_BOTTOMBAR_MANAGER";

	private static final boolean DEBUG = false;

	private FrmMdcApp mFrmMdcApp;
	private LinearLayout mContainer;
    
	
	public MdcBottombarManager(FrmMdcApp frmMdcApp, LinearLayout container) {
		mFrmMdcApp = frmMdcApp;
		mContainer = container;
	}
	
	
    /**
     * Returns the raw "guibottombardef" config value; this class does not parse it.
     */
    public String getDefinition() {
		return AppConfig.getInstance().getStringValue("guibottombardef");
	}

	/**
	 * Calls onLayoutChanged only when visibility actually changes, so repeated show calls cause no
	 * extra layout work.
	 */
	public void show() {
		if (mContainer.getVisibility() != LinearLayout.VISIBLE) {
			mContainer.setVisibility(LinearLayout.VISIBLE);
			mFrmMdcApp.onLayoutChanged();
		}
	}
	

	/**
	 * GONE removes the bar from layout, not just from view, and the app is told so that the
	 * remaining layout can adjust; a bar already GONE triggers nothing.
	 */
	public void hide() {
		Logger.d(TAG, "hide()");
		if (mContainer.getVisibility() != LinearLayout.GONE) {
			mContainer.setVisibility(LinearLayout.GONE);
			mFrmMdcApp.onLayoutChanged();
		}
	}
	
	
}
