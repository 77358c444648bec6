/*
 * Callback that receives each scanned code IntentBarcodeManager lets through its repeat filter.
 */
package com.belsaro.mdc.android.support.barcode.intentbarcode;

public interface IntentBarcodeManagerListener {

    void onIntentBarcodeData(String barcodeData);

}
