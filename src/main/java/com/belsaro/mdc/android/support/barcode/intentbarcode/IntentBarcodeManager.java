/*
 * Receives scanned barcodes sent as broadcast intents by an integrated scanner and forwards each
 * code to one listener. A single shared instance keeps the context from its first getInstance
 * call, and later contexts are ignored. open registers a BarcodeBroadcastReceiver for the
 * configured action and close unregisters it; the listener may be set before or after open, since
 * the receiver reads it on every broadcast. The receiver takes the code from the extra named by
 * the params datakey and drops quick repeats.
 */
package com.belsaro.mdc.android.support.barcode.intentbarcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belsaro.android.lib.log.Logger;

public class IntentBarcodeManager {

    private static IntentBarcodeManager instance;
    private Context mContext;

    private IntentBarcodeManagerListener mIntentBarcodeManagerListener = null;

    private BarcodeBroadcastReceiver mBarcodeBroadcastReceiver = null;


    private IntentBarcodeManager(Context context){
        this.mContext = context;
    }

    /**
     * @return Returns the lib instance
     */
    public static IntentBarcodeManager getInstance(Context context) {
        if(instance == null){
            instance = new IntentBarcodeManager(context);
        }
        return instance;
    }


    public void open(IntentBarcodeParams params){
        // Unregisters any earlier receiver first, so reopening with new params leaves this manager
        // with a single registration.
        close();

        try {
            mBarcodeBroadcastReceiver = new BarcodeBroadcastReceiver(params.getDatakey());
            IntentFilter filter = new IntentFilter(params.getAction());
            mContext.registerReceiver(mBarcodeBroadcastReceiver, filter);

        } catch (Exception ex) {
            Logger.e(ex);
        }
    }


    public void setIntentBarcodeManagerListener(IntentBarcodeManagerListener changeListener) {
        this.mIntentBarcodeManagerListener = changeListener;
    }


    public void close(){
        try {
            // Unregister errors, such as for a receiver that is no longer registered, are
            // swallowed, so close does not throw when called twice.
            if(mBarcodeBroadcastReceiver != null)
                mContext.unregisterReceiver(mBarcodeBroadcastReceiver);

        } catch (Throwable th) {
        }
    }


    /**
     * Classe BroadcastReceiver interna per la gestione della ricezione dei dati scansionati.
     */
    private class BarcodeBroadcastReceiver extends BroadcastReceiver {
        // Tempo minimo da assumere per discriminare due scansioni consecutive.
        private static final int MIN_SCAN_INTERVAL_MILLIS = 1000;

        // Dato contenuto nell'intent che contiene il codice.
        private String mDataKey;

        // Variabili per la gestione di scansioni consecutive.
        private final Object _sync = new Object();
        private long mLastScanMillis = 0;
        private String mLastScanData = "";


        public BarcodeBroadcastReceiver(String datakey) {
            mDataKey = datakey;
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listener the broadcast is dropped and the last-scan state is not updated.
            if(mIntentBarcodeManagerListener != null) {

                synchronized (_sync) {

                    String scanStringData = intent.getStringExtra(mDataKey);
                    if (scanStringData != null) {

                        if(scanStringData.equalsIgnoreCase(mLastScanData)){
                            // The same code, ignoring case, is delivered again only after more
                            // than 1000 ms; the timestamp below also updates on suppressed
                            // repeats, so "ABC" at 0, 600, 1200 and 2300 ms is delivered at 0 and
                            // 2300 only.
                            if(System.currentTimeMillis() - mLastScanMillis > MIN_SCAN_INTERVAL_MILLIS){
                                // Si assume che siano dati diversi.
                                mIntentBarcodeManagerListener.onIntentBarcodeData(scanStringData);
                            }
                        }else{
                            mIntentBarcodeManagerListener.onIntentBarcodeData(scanStringData);
                        }


                        // Memorizza il dati della scansione
                        mLastScanMillis = System.currentTimeMillis();
                        mLastScanData = scanStringData;
                    }
                }
            }
        }

    }



}
