/*
 * Callback for each trimmed barcode line received while capture is enabled.
 */
package com.belsaro.mdc.android.support.barcode.ipbarcode;

public interface IpBarcodeManagerListener {
	public void onIpBarcodeData(String data);
}
