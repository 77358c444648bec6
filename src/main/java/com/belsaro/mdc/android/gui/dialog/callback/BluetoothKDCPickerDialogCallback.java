package com.belsaro.mdc.android.gui.dialog.callback;

/**
 * Callback of the KDC barcode reader picker dialog.
 */
public interface BluetoothKDCPickerDialogCallback {

	/**
	 * Called when the user closes the picker.
	 * @param deviceName	Name of the checked reader, or "" when no reader was checked or the
	 *                      picker was aborted
	 */
	void onDeviceSelected(String deviceName);

}
