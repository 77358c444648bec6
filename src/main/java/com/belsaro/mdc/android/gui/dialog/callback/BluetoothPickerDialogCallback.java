package com.belsaro.mdc.android.gui.dialog.callback;

/**
 * Callback of the Bluetooth device picker dialog.
 */
public interface BluetoothPickerDialogCallback {

	/**
	 * Called when the user closes the picker.
	 * @param deviceName	Label of the checked device as shown in the list, or "" when no device
	 *                      was checked or the picker was aborted
	 */
	void onDeviceSelected(String deviceName);

}
