package com.belsaro.mdc.android.gui.dialog.callback;

/**
 * Callback for the activation dialog; exactly which method fires depends on how the user leaves
 * the dialog.
 */
public interface ActivationDialogCallback {
	
	/**
	 * Calling when require to activate the app and user choose the button "Cancel"
	 */
	void onCancel();
	
	
	/**
	 * Calling when insert all require data and user choose the button "Activate"
	 */
	void onActivated();
	
	
	/**
	 * Calling when require to activate the app but some error occurres
	 */
	void onError();

}
