/*
 * Builds and shows an about dialog with the version text, device id, logged-in user, privacy and
 * terms panel, and an optional reactivation link. Tapping the version text five times opens a
 * second, non-cancelable dialog that tabulates bundle versions from AppBundle. The reactivation
 * link dismisses this dialog and opens an ActivationDialog, whose successful activation restarts
 * the app through the base activity. The tap counters are instance fields, so counts carry over
 * between show() calls on the same instance.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.materialdialogs.dialog.CustomDialog;
import com.belsaro.android.materialdialogs.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppBundle;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.gui.dialog.callback.ActivationDialogCallback;
import com.belsaro.mdc.android.gui.panel.PanelPrivacyAndTerms;

import java.util.HashMap;

public class AboutDialog {

    private MdcBaseActivity mdcBaseActivity = null;
    private LayoutInflater inflater = null;

    private CustomDialog mDialog = null;
    /**
     * Read only when show() builds the view, so setReActivationLinkVisible must be called before
     * show() to affect the link.
     */
    private boolean mActivationButtonVisible = true;

    private static final int CLICK_COUNT_TO_ENABLE_DEBUG_DB = 5;
    private int mAndroidIdClickCountToEnableDebugDb = 0;

    private static final int CLICK_COUNT_TO_SHOW_INFO = 5;
    /**
     * Counts taps on the version text and is reset to zero on reaching CLICK_COUNT_TO_SHOW_INFO.
     * Taps 1 to 4 do nothing, tap 5 opens the extra dialog, and tap 10 opens it again.
     */
    private int mAndroidVerClickCountToShowInfo = 0;

    public AboutDialog(MdcBaseActivity mdcBaseActivity) {
        this.mdcBaseActivity = mdcBaseActivity;
        // Kept for both show() and the inner ExtraVerDialog, which inflates its own layouts with
        // it.
        this.inflater = (LayoutInflater) mdcBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setReActivationLinkVisible(boolean visible) {
        mActivationButtonVisible = visible;
    }

    @SuppressLint("SetTextI18n")
    public void show() {

        View content = inflater.inflate(R.layout.dialog_about, null);

        /*
         * App version
         */
        TextView txtVersion = content.findViewById(R.id.txtVersion);
        txtVersion.setText("Ver. 1.4.13-8283 - API Level 3");

        txtVersion.setOnClickListener(view -> {
            mAndroidVerClickCountToShowInfo++;
            if (mAndroidVerClickCountToShowInfo >= CLICK_COUNT_TO_SHOW_INFO) {
                mAndroidVerClickCountToShowInfo = 0;
                showDetailDialog();
            }
        });

        /*
         * DeviceId
         */
        TextView txtDeviceId = content.findViewById(R.id.txtDeviceId);
        txtDeviceId.setText("Device ID: " + App.getInstance().getDeviceId_2());

        txtDeviceId.setOnClickListener(v -> {
        });

        /*
         * Build
         */
        TextView txtBuild = content.findViewById(R.id.txtBuild);
        txtBuild.setText("");

        /*
         * Username
         */
        AppLogin.UserParams userParams = AppLogin.getInstance().getUserParams();
        String email = userParams.getEmail();
        // An empty email falls back to the server user name, so the username field shows whichever
        // identity the login holds.
        if (email.length() == 0) {
            email = userParams.getServerUser();
        }
        TextView txtUser = content.findViewById(R.id.txtUsername);
        txtUser.setText(email);


        /*
         * Activation link
         */
        TextView txtLinkReactivate = content.findViewById(R.id.txtLinkReactivate);
        txtLinkReactivate.setVisibility(mActivationButtonVisible ? View.VISIBLE : View.GONE);

        /*
         * Privacy policy and terms
         */
        PanelPrivacyAndTerms.setPrivacyAndTermsPanel(mdcBaseActivity, content, PanelPrivacyAndTerms.Type.ABOUT, Color.BLUE);

        // The title stays empty if reading the action bar title from the GUI customization throws.
        String actionBarTitle = "";
        try {
            actionBarTitle = AppGuiCustomization.getInstance().getActionBarTitle();
        } catch (Exception ignore) {
        }
        // Any failure while building or showing is only logged. mDialog then keeps its previous
        // value, which is null on a first show.
        try {
            CustomDialogBuilder alertDialog = new CustomDialogBuilder(mdcBaseActivity);
            alertDialog.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
            alertDialog.setTitle(actionBarTitle);
            alertDialog.setView(content);
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(
                    mdcBaseActivity.getString(R.string.lbl_ok),
                    (dialogInterface, i) -> {
                        dialogInterface.cancel();
                        dialogInterface.dismiss();
                    }
            );
            mDialog = alertDialog.show();
        } catch (Exception ex) {
            Logger.e(ex);
        }

        // The link listener is attached after the dialog is built because it needs mDialog. If
        // building failed and mDialog is null, tapping the link does nothing.
        txtLinkReactivate.setOnClickListener(view -> {
            if (mDialog != null) {
                mDialog.dismiss();
                // Only onActivated acts, by restarting the app. Cancelling or an error does
                // nothing here, and this about dialog stays dismissed.
                new ActivationDialog(mdcBaseActivity,
                        new ActivationDialogCallback() {
                            @Override
                            public void onActivated() {
                                mdcBaseActivity.restartAppWithDefaultMessage();
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError() {
                            }
                        }).show();
            }
        });
    }

    private void showDetailDialog() {
        // A new ExtraVerDialog is built on each call, so bundle versions are read afresh every
        // time.
        new ExtraVerDialog().show();
    }

    /**
     * Does all its building in the constructor, using the outer inflater and activity. show() then
     * displays the result only if the builder succeeded.
     */
    private class ExtraVerDialog {
        private CustomDialog mDialog = null;

        @SuppressLint("SetTextI18n")
        public ExtraVerDialog() {

            HashMap<String, AppBundle.BundleVersion> bundlesVersion = AppBundle.getInstance().getBundlesVersion(mdcBaseActivity);

            View content = inflater.inflate(R.layout.dialog_about_extra_ver, null);

            TableLayout llContent = content.findViewById(R.id.llContent);
            // The first row is a header with bold column titles, inflated from the same row layout
            // as the data rows.
            TableRow row = (TableRow) inflater.inflate(R.layout.row_dialog_about_extra_ver, null);

            TextView txtCol1 = row.findViewById(R.id.txtCol1);
            txtCol1.setTypeface(null, Typeface.BOLD);
            txtCol1.setText("BundleId");

            TextView txtCol2 = row.findViewById(R.id.txtCol2);
            txtCol2.setTypeface(null, Typeface.BOLD);
            txtCol2.setText("Ver.");

            TextView txtCol3 = row.findViewById(R.id.txtCol3);
            txtCol3.setTypeface(null, Typeface.BOLD);
            txtCol3.setText("Api");

            TextView txtCol4 = row.findViewById(R.id.txtCol4);
            txtCol4.setTypeface(null, Typeface.BOLD);
            txtCol4.setText("Date");

            llContent.addView(row);

            // Adds one row per bundle key. HashMap iteration order is unspecified, so the rows
            // appear in no defined order.
            for (String key : bundlesVersion.keySet()) {
                AppBundle.BundleVersion bundleVersion = bundlesVersion.get(key);
                row = (TableRow) inflater.inflate(R.layout.row_dialog_about_extra_ver, null);

                txtCol1 = row.findViewById(R.id.txtCol1);
                txtCol2 = row.findViewById(R.id.txtCol2);
                txtCol3 = row.findViewById(R.id.txtCol3);
                txtCol4 = row.findViewById(R.id.txtCol4);

                txtCol1.setText(key);
                txtCol2.setText(bundleVersion.getVersion());
                txtCol3.setText(bundleVersion.getApiLevel());
                txtCol4.setText(bundleVersion.getDateTime());

                llContent.addView(row);
            }

            ColorHelper.applyAccentColor(content, mdcBaseActivity.getColor(R.color.activation_dialog_accent));

            try {
                CustomDialogBuilder alertDialog = new CustomDialogBuilder(mdcBaseActivity);
                alertDialog.setAccentColor(mdcBaseActivity.getColor(R.color.activation_dialog_accent));
                alertDialog.setTitle("Extra info");
                alertDialog.setView(content);
                // Not cancelable, so the OK button is the way to close it.
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(
                        mdcBaseActivity.getString(R.string.lbl_ok),
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        }
                );

                // Uses create() rather than show(), so nothing is displayed until this class's
                // show() is called.
                mDialog = alertDialog.create();

            } catch (Exception ex) {
            }
        }


        public void show() {
            if (mDialog != null) {
                mDialog.show();
            }
        }
    }


    /**
     * Formats a byte count with a unit prefix: si selects powers of 1000 with k, M, G and so on,
     * otherwise powers of 1024 with Ki, Mi, Gi. For 1536 bytes with si false, exp is 1, the prefix
     * is Ki and 1536 / 1024 = 1.5, giving 1.5 KiB; with si true the result is 1.5 kB. Values below
     * the unit, negatives included, return as plain bytes. String.format uses the default locale,
     * so the decimal separator follows it.
     */
    private String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp is at least 1 here because bytes is at least unit, so exp - 1 indexes the prefix
        // letters starting from k or K.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
