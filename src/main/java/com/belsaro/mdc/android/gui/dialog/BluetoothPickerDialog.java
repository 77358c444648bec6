/*
 * Shows a dialog of the phone's paired Bluetooth devices as radio rows and passes the chosen entry
 * to a callback. show() fills the rows first so it can add a "not paired" message when none are
 * listed, and only then builds the dialog. onClick keeps one row checked, and the OK and Cancel
 * buttons report the checked row's tag or an empty string.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.android.materialdialogs.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.dialog.callback.BluetoothPickerDialogCallback;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothPickerDialog implements View.OnClickListener {

    private LinearLayout mainLayout = null;
    private LayoutInflater inflater = null;

    private Context context = null;
    private BluetoothPickerDialogCallback bppdl = null;

    private ArrayList<RadioButton> listOfRb = null;

    /**
     * Entry to pre-check. It is compared case-insensitively against the composed name-and-address
     * text, so it must be in the same form the callback returns.
     */
    private String currentDevice = null;

    public BluetoothPickerDialog(Context context, BluetoothPickerDialogCallback bppdl, String currentDevice) {
        this.context = context;
        this.bppdl = bppdl;
        this.currentDevice = currentDevice;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listOfRb = new ArrayList<RadioButton>();
    }

    public void show() {
        // Setup View
        View dialogView = inflater.inflate(R.layout.dialog_kdc_picker, null);
        mainLayout = (LinearLayout)dialogView.findViewById(R.id.mainLayout);
        // Filled before the dialog is built because its result decides whether the not-paired
        // message is added.
        boolean btListIsOk = addBtDevice();

        String title = "";
        try {
            title = AppGuiCustomization.getInstance().getActionBarTitle();
        } catch (Exception e) {}

        try {

            // Create and show the dialog
            CustomDialogBuilder builder = new CustomDialogBuilder(context);
            builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
            if (!btListIsOk) {
                builder.setContent ( this.context.getResources().getString(R.string.msg_kdc_dialog_bt_device_not_paired) );
            }
            builder.setTitle ( title );
            builder.setView(dialogView);
            // Cancelable, unlike the KDC picker, so the dialog can also be closed without pressing
            // either button.
            builder.setCancelable(true);

            // Setup "OK" button
            builder.setPositiveButton (this.context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    onBtnOkClick();
                    dialogInterface.cancel(); dialogInterface.dismiss();
                }
            });

            // Setup "CANCEL" button
            builder.setNegativeButton(this.context.getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    onBtnAbortClick();
                    dialogInterface.cancel(); dialogInterface.dismiss();
                }
            });

            builder.show ();

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Returns true only when at least one bonded device produced a row; every other path returns
     * false and leaves the layout empty.
     */
    private boolean addBtDevice() {

        // getDefaultAdapter() returns null on a device with no Bluetooth; that case, and a missing
        // connect permission, are reported as "not paired".
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return false;
        Set<BluetoothDevice> pairedDevices;
        try {
            pairedDevices = adapter.getBondedDevices();
        } catch (SecurityException e) {
            Logger.e(e);
            return false;
        }

        // If there are paired devices
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice currentDevice : pairedDevices) {

                // Square brackets in the name become parentheses so the trailing bracket pair
                // holds only the address; e.g. a name "Scan [2]" yields "Scan (2) [" plus the
                // address plus "]".
                String currentDev = StringUtils.replace(StringUtils.replace(currentDevice.getName(), "[", "("), "]", ")") + " [" + currentDevice.getAddress() + "]";

                View itemView = inflater.inflate(R.layout.row_dialog_kdc_picker_item, null);

                RadioButton rbButton = itemView.findViewById(R.id.itemValue);
                rbButton.setText(currentDev);
                // Text and tag are the same composed string, which is what the callback receives.
                rbButton.setTag ( currentDev );
                rbButton.setOnClickListener(this);

                if (currentDev.equalsIgnoreCase(this.currentDevice))
                    rbButton.setChecked(true);
                this.listOfRb.add(rbButton);
                this.mainLayout.addView(itemView);
            }
            return true;
        }

        return false;
    }

    /**
     * Returns the tag of the first checked row, or an empty string when none is checked or no
     * devices were listed.
     */
    private void onBtnOkClick() {

        int buttonsNumber = listOfRb.size();

        String selectedDeviceName = "";
        for (int i = 0; i < buttonsNumber; i++) {
            RadioButton rbButton = listOfRb.get(i);
            if (rbButton.isChecked()) {
                selectedDeviceName = (String)rbButton.getTag();	//get name
                break;
            }
        }
        bppdl.onDeviceSelected(selectedDeviceName);
    }

    /**
     * Cancel reports an empty string, the same value as OK with nothing selected.
     */
    private void onBtnAbortClick() {
        bppdl.onDeviceSelected("");
    }

    /**
     * Each row is inflated on its own, not inside a RadioGroup, so this unchecks the previously
     * checked button. At most one other can be checked, so the loop stops at the first one found.
     */
    public void onClick(View view) {

        if(view instanceof RadioButton) {

            RadioButton rbClicked = (RadioButton)view;

            int buttonsNumber = listOfRb.size();
            for (int i = 0; i < buttonsNumber; i++) {
                RadioButton rbButton = listOfRb.get(i);
                if (rbButton != rbClicked && rbButton.isChecked()) {
                    rbButton.setChecked(false);
                    break;
                }
            }
        }
    }
}
