/*
 * Holds the broadcast action to listen for and the name of the intent extra carrying the scanned
 * code; BarcodeManager builds it from the JSON after the INTENT: prefix, and
 * IntentBarcodeManager.open reads both.
 */
package com.belsaro.mdc.android.support.barcode.intentbarcode;

import com.belsaro.android.lib.model.JSONModel;

public class IntentBarcodeParams extends JSONModel {

    private String action;
    private String datakey;

    public IntentBarcodeParams(String action, String datakey) {
        this.action = action;
        this.datakey = datakey;
    }


    /**********************************************************************
     **                 ACCESSORS                                     **
     **********************************************************************/
    public String getAction() {
        return action;
    }

    public String getDatakey() {
        return datakey;
    }



}
