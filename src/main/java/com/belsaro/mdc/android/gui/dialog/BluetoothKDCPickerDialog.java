/*
 * Offers a dialog listing KDC reader devices and reports the chosen device name to a callback. The
 * constructor builds a KDCReader that sends all its events back into this object and sets its
 * attach and delimiter options. show() then builds the dialog and only after that fills it, either
 * from a live BLE scan or from the bonded Bluetooth list. Rows are radio buttons kept mutually
 * exclusive by onClick. The OK or Cancel button stops any scan and hands the selected tag, or an
 * empty string, to the callback, while the reader event callbacks only write to the log.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.materialdialogs.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.dialog.callback.BluetoothKDCPickerDialogCallback;

import java.util.ArrayList;
import java.util.List;

import pelvatia.kdc.sdk.KDCBarcodeDataReceivedListener;
import pelvatia.kdc.sdk.KDCConnectionListener;
import pelvatia.kdc.sdk.KDCConstants;
import pelvatia.kdc.sdk.KDCData;
import pelvatia.kdc.sdk.KDCDataReceivedListener;
import pelvatia.kdc.sdk.KDCDevice;
import pelvatia.kdc.sdk.KDCErrorListener;
import pelvatia.kdc.sdk.KDCGPSDataReceivedListener;
import pelvatia.kdc.sdk.KDCMSRDataReceivedListener;
import pelvatia.kdc.sdk.KDCNFCDataReceivedListener;
import pelvatia.kdc.sdk.KDCReader;
import pelvatia.kdc.sdk.KDCScanResultListener;

public class BluetoothKDCPickerDialog implements View.OnClickListener, KDCErrorListener,
        KDCBarcodeDataReceivedListener, KDCDataReceivedListener, KDCGPSDataReceivedListener,
        KDCMSRDataReceivedListener, KDCConnectionListener, KDCNFCDataReceivedListener {

    /**
     * Log tag shared by the Logger and android.util.Log calls below.
     */
    public static final String TAG = "KDC";
    /**
     * Chooses the device source in addBtDevice: true runs a BLE scan, false lists bonded Bluetooth
     * devices.
     */
    private boolean mUseBLE = true;
    private KDCReader mKdcReader = null;

    private LinearLayout mainLayout = null;
    private LayoutInflater mInflater = null;
    private BluetoothKDCPickerDialogCallback mBppdl = null;
    private Context mContext = null;
    /**
     * Every row button added, in insertion order; OK and onClick walk this list rather than the
     * layout.
     */
    private ArrayList<RadioButton> mListOfRb = null;
    private String mCurrentDevice = null;

    public BluetoothKDCPickerDialog(Context context, String currentDevice, boolean useBLE, BluetoothKDCPickerDialogCallback bppdl) {
        this.mContext = context;
        this.mBppdl = bppdl;
        this.mCurrentDevice = currentDevice;
        this.mUseBLE = useBLE;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mListOfRb = new ArrayList<RadioButton>();

        // This object is passed as each of the six listener arguments, so every reader event lands
        // in the logging methods at the end of the class.
        mKdcReader = new KDCReader(this, this, this, this, this, this, false);
        // Context and options are set right after construction, before show() can start a scan or
        // list devices.
        configureKDCReader();
        configureSyncOptions();
    }

    /**
     * Builds and shows a dialog, then fills the device list. mainLayout must be assigned before
     * addBtDevice, because both the bonded loop and the asynchronous scan callbacks append rows to
     * it.
     */
    public void show() {
        // Setup View
        View dialogView = mInflater.inflate(R.layout.dialog_kdc_picker, null);
        mainLayout = (LinearLayout)dialogView.findViewById(R.id.mainLayout);

        // The title falls back to an empty string if the GUI customization cannot supply one.
        String title = "";
        try {
            title = AppGuiCustomization.getInstance().getActionBarTitle();
        } catch (Exception e) {}

        try {
            // Create and show the dialog
            CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
            builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
            builder.setTitle(title);
            builder.setView(dialogView);
            // Not cancelable, so leaving goes through OK or Cancel, which stop the scan and call
            // the callback.
            builder.setCancelable(false);
            builder.setPositiveButton(mContext.getString(R.string.lbl_ok), ((dialogInterface, i) -> {
                onBtnOkClick();
                dialogInterface.cancel();
                dialogInterface.dismiss();
            }));
            // Setup "CANCEL" button
            builder.setNegativeButton(mContext.getString(R.string.lbl_cancel), ((dialogInterface, i) -> {
                onBtnAbortClick();
                dialogInterface.cancel();
                dialogInterface.dismiss();
            }));
            builder.show();
            // Runs after the dialog is shown, so BLE rows appear in the visible dialog as devices
            // are found.
            addBtDevice();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void configureKDCReader(){

        mKdcReader.SetContext(mContext);
        mKdcReader.SetKDCErrorListener(this);
    }

    private void configureSyncOptions(){

        // Each record gets its type, serial number, timestamp and location attached, with fields
        // split by semicolons and records ended by CR LF.
        mKdcReader.EnableAttachType(true);
        mKdcReader.EnableAttachSerialNumber(true);
        mKdcReader.EnableAttachTimestamp(true);
        mKdcReader.EnableAttachLocation(true);
        mKdcReader.SetDataDelimiter(KDCConstants.DataDelimiter.SEMICOLON);
        mKdcReader.SetRecordDelimiter(KDCConstants.RecordDelimiter.CRnLF);
    }

    /**
     * Adds one radio row per device. Returns the result of StartScan in BLE mode and false on the
     * bonded path.
     */
    private boolean addBtDevice() {
        if(mUseBLE){
            if(mKdcReader != null) {
                return mKdcReader.StartScan(new KDCScanResultListener() {
                    @Override
                    public void onDeviceScanned(KDCDevice device) {
                        Logger.d(TAG, "onDeviceScanned : " + device.GetDeviceName());

                        // The " [BLE]" suffix is part of the tag too, so a device named "R1" is
                        // reported to the callback as "R1 [BLE]".
                        String deviceName = device.GetDeviceName() + " [BLE]";

                        View itemView = mInflater.inflate(R.layout.row_dialog_kdc_picker_item, null);

                        RadioButton rbButton = itemView.findViewById(R.id.itemValue);
                        rbButton.setText(deviceName);
                        rbButton.setTag(deviceName);
                        rbButton.setOnClickListener(BluetoothKDCPickerDialog.this);
                        mListOfRb.add(rbButton);
                        mainLayout.addView(itemView);
                    }

                    @Override
                    public void onScanFailed(int i) {

                        // A scan failure only shows a toast with the error code; rows already
                        // added stay in the list.
                        Toast.makeText(mContext, "Scanning device is failed ["+i+"].", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        else{
            if(mKdcReader != null){
                // Bonded devices are listed at once, with the plain device name as both text and
                // tag.
                List<KDCDevice<?>> devices = mKdcReader.GetAvailableDeviceListEx("BondedBluetooth");

                for (KDCDevice device : devices) {
                    String currentDev = device.GetDeviceName();

                    View itemView = mInflater.inflate(R.layout.row_dialog_kdc_picker_item, null);

                    RadioButton rbButton = itemView.findViewById(R.id.itemValue);
                    rbButton.setText(currentDev);
                    rbButton.setTag(currentDev);
                    rbButton.setOnClickListener(this);
                    mListOfRb.add(rbButton);
                    mainLayout.addView(itemView);
                }
            }
        }

        return false;
    }

    /**
     * Stops the scan first so no rows are added after the choice. Then returns the tag of the
     * first checked button, or an empty string if none is checked.
     */
    private void onBtnOkClick() {
        if(mKdcReader != null) {
            mKdcReader.StopScan();
        }
        int buttonsNumber = mListOfRb.size();

        String selectedDeviceName = "";
        for (int i = 0; i < buttonsNumber; i++) {
            RadioButton rbButton = mListOfRb.get(i);
            if (rbButton.isChecked()) {
                selectedDeviceName = (String)rbButton.getTag(); //get name
                break;
            }
        }
        mBppdl.onDeviceSelected(selectedDeviceName);
    }

    /**
     * Cancel reports the same empty string as an OK with nothing checked, so the callback cannot
     * tell them apart.
     */
    private void onBtnAbortClick() {
        if(mKdcReader != null) {
            mKdcReader.StopScan();
        }
        mBppdl.onDeviceSelected("");
    }

    /**
     * Each row is inflated on its own rather than inside one RadioGroup, so exclusivity is kept
     * here. After a click at most one other button can still be checked, so unchecking the first
     * one found is enough.
     */
    @Override
    public void onClick(View view) {

        if(view instanceof RadioButton) {

            RadioButton rbClicked = (RadioButton)view;

            int buttonsNumber = mListOfRb.size();
            for (int i = 0; i < buttonsNumber; i++) {
                RadioButton rbButton = mListOfRb.get(i);
                if (rbButton != rbClicked && rbButton.isChecked()) {
                    rbButton.setChecked(false);
                    break;
                }
            }
        }
    }

    /**
     * Reader callbacks only log; ErrorReceived drops the error code and logs just the device.
     */
    @Override
    public void ErrorReceived(KDCDevice<?> kdcDevice, int i) {
        Log.d(TAG, "ErrorReceived: " + kdcDevice);
    }

    @Override
    public void BarcodeDataReceived(KDCData kdcData) {
        Log.d(TAG, "BarcodeDataReceived: " + kdcData);
    }

    @Override
    public void DataReceived(KDCData kdcData) {
        Log.d(TAG, "DataReceived: " + kdcData);
    }

    @Override
    public void GPSDataReceived(KDCData kdcData) {
        Log.d(TAG, "GPSDataReceived: " + kdcData);
    }

    @Override
    public void MSRDataReceived(KDCData kdcData) {
        Log.d(TAG, "MSRDataReceived: " + kdcData);
    }

    @Override
    public void ConnectionChanged(BluetoothDevice bluetoothDevice, int i) {
        Log.d(TAG, "ConnectionChanged: " + bluetoothDevice);
    }

    @Override
    public void NFCDataReceived(KDCData kdcData) {
        Log.d(TAG, "NFCDataReceived: " + kdcData);
    }

}
