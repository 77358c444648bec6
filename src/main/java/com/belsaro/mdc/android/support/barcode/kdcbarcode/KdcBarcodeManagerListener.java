package com.belsaro.mdc.android.support.barcode.kdcbarcode;

/**
 * Callbacks are delivered through the manager's handlers; data is already trimmed.
 */
public interface KdcBarcodeManagerListener {
	public void onKdcData(String data);
	/** Received when the KDC Barcode reader is connected */
	public void onKdcConnected();
	/** Received when the KDC Barcode reader is disconnected */
	public void onKdcDisconnected();
}
