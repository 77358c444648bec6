/*
 * Shows a signature pad sized to one named field of a PDF and, when the user taps the sign menu
 * item, writes the captured signature into that field through AdvancedSignatureManager. onCreate
 * reads the PDF path, field name, optional background PNG and title from intent extras, creates
 * the pad only when the PDF file exists and scales it to the display width by the field's aspect
 * ratio. returnData then passes the field name back to the caller, with RESULT_OK only when a
 * signature was captured and signing succeeded. The screen is locked to the orientation it opened
 * in.
 */
package com.belsaro.mdc.android.gui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.helper.UiHelper;
import com.belsaro.mdc.android.support.advancedsignature.AdvancedSignatureException;
import com.belsaro.mdc.android.support.advancedsignature.AdvancedSignatureManager;
import com.belsaro.mdc.android.support.advancedsignature.AdvancedSignatureSignField;
import com.dalnedor.android.namirialds.DalnedorFEAData;
import com.dalnedor.android.namirialds.DalnedorFEASignatureView;

import java.io.File;
import java.util.ArrayList;

public class FrmSignatureAdvanced extends MdcBaseActivity {

    // Menu
    private MenuItem mnuLicense = null;
    private MenuItem mnuSign = null;

    /**
     * Stays null when the PDF file does not exist; returnData checks for that.
     */
    private DalnedorFEASignatureView signView;
    private String signingFieldName = "";
    private String pdfFileName = "";

    //region gui elements
    private LinearLayout llMain;
    private TextView txtLicenseData;
    //endregion

    public static final String KEY_EXTRA_TITLE = "KEY_TITLE";
    public static final String KEY_EXTRA_PDF_FILE_NAME = "KEY_PDF";
    public static final String KEY_EXTRA_SIGN_FIELD_NAME = "KEY_SIGN_FIELD_NAME";
    public static final String KEY_EXTRA_SIGN_BACKGROUND_PNG_FILE_NAME = "KEY_BACKGROUND_PNG";

    /**
     * Extra key under which the signed field's name is returned, on success and on cancel alike.
     */
    public static String RETURN_SIGNED_FIELDNAME = "keyreturnfieldname";

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frm_signature_advanced);

        llMain 			= findViewById(R.id.main);
        txtLicenseData             = findViewById(R.id.tvLicenseData);

        //Get params
        String sigFile     = "";
        String stitle       = "";
        Bundle savedState   = getIntent().getExtras();

        // An exception while reading the extras is logged, and any value not yet read keeps its
        // empty default.
        try {
            pdfFileName         = StringUtils.trim(savedState.getString(KEY_EXTRA_PDF_FILE_NAME));
            signingFieldName    = StringUtils.trim(savedState.getString(KEY_EXTRA_SIGN_FIELD_NAME));
            sigFile     		= StringUtils.trim(savedState.getString(KEY_EXTRA_SIGN_BACKGROUND_PNG_FILE_NAME));
            stitle              = StringUtils.trim(savedState.getString(KEY_EXTRA_TITLE));

        } catch (Exception e) {
            Logger.e(e);
        }

        getMdcToolbarAndSidebar().setToolbarVisible(true);
        getMdcToolbarAndSidebar().showToolbarHomeButton(null);
        // An empty title falls back to the app name.
        if(stitle.isEmpty()){
            getMdcToolbarAndSidebar().setToolbarTitle(getResources().getString(R.string.app_name));
        }else{
            getMdcToolbarAndSidebar().setToolbarTitle(stitle);
        }

        Point sizePoint = UiHelper.getDisplaySize(this);

        AdvancedSignatureManager advancedSignatureManager = AdvancedSignatureManager.getInstance();

        File pdfF = new File(pdfFileName);
        // When the PDF is missing, signView stays null and no pad is added. A later tap on sign
        // then returns a canceled result from returnData.
        if (pdfF.exists()) {

            signView = new DalnedorFEASignatureView(this);

            try {
                // Only the first field whose name equals signingFieldName sizes the pad; if none
                // matches or the lookup throws, the pad is still added without setDimensions or a
                // background being called.
                ArrayList<AdvancedSignatureSignField> signatureFields = advancedSignatureManager.getSignatureFieldsEmpty(pdfFileName);
                if (signatureFields != null) {
                    for (AdvancedSignatureSignField signField : signatureFields) {
                        if (signField.getName().equals(signingFieldName)) {
                            // scale the pdf field to the display width, keeping its aspect ratio
                            float pdfSigWidth = Math.abs(signField.getWidth());
                            float pdfSigHeight = Math.abs(signField.getHeight());
                            float targetWidth = sizePoint.x;
                            float targetHeight = (int) ((targetWidth / pdfSigWidth) * pdfSigHeight);
                            signView.setDimensions((int) targetWidth, (int) targetHeight, false);
                            // No background name means a plain white pad; otherwise the PNG at
                            // that path is drawn behind the strokes.
                            if(sigFile.isEmpty()){
                                signView.setBackground(new ColorDrawable(Color.WHITE));
                            }else{
                                Drawable drawable = BitmapDrawable.createFromPath(sigFile);
                                signView.setBackground(drawable);
                            }
                            break;
                        }
                    }
                }


            } catch (Exception e) {
                Logger.e("MDC_BASE_ACTIVITY", e, "onCreate - pdf file name: {}", pdfF.getAbsolutePath());
            }



            llMain.addView(signView);
        }

        //Show license info
        txtLicenseData.setText(String.format(getString(R.string.msg_frm_signature_advanced_licensed_to),
            advancedSignatureManager.getLicensedTo()));

        // Dismisses any waiting dialog still on screen once the pad is ready.
        ProgressDialog.dismissDialogs();

        // Requesting the current orientation keeps a rotation from reorienting the activity while
        // the user signs.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Retrieve all resources according to color style theme
        AppGuiCustomization cc = AppGuiCustomization.getInstance();

        //add sign menu
        mnuSign = menu.add(0, 1, 1, getString(R.string.mnu_frm_signature_advanced_signature));
        // The stored MenuItem references are what onOptionsItemSelected compares ids against.
        mnuSign.setIcon(cc.getMenuIconSave());
        mnuSign.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        //add license menu
        mnuLicense = menu.add(0, 2, 2, getString(R.string.mnu_frm_signature_advanced_dalnedor_license_recovery));
        mnuLicense.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        //hide license menu
        mnuLicense.setVisible(false);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == mnuLicense.getItemId()) {
            // Shows a waiting message only and consumes the event without further action.
            ProgressDialog.showWaitingDialogMessage(FrmSignatureAdvanced.this, getString(R.string.msg_frm_signature_advanced_check_license));
            return true;
        } else if (item.getItemId() == mnuSign.getItemId()) {
            // Returns the result and finishes; the call then still falls through to super.
            returnData();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }



    private void returnData() {

        // A missing pad or no captured signature leaves RESULT_CANCELED; RESULT_OK is set only
        // after signField returns without AdvancedSignatureException.
        DalnedorFEAData.SignatureData signatureData = signView == null ? null : signView.getSignature();
        int result = RESULT_CANCELED;
        if (signatureData != null) {
            try {
                AdvancedSignatureManager.getInstance().signField(pdfFileName, signingFieldName, signatureData);
                result = RESULT_OK;
            } catch (AdvancedSignatureException e) {
                Logger.e("MDC_BASE_ACTIVITY", e, "returnData");
            }
        }

        Intent data = new Intent();


        // The field name goes back every time, so the caller knows which field the result refers
        // to.
        data.putExtra(RETURN_SIGNED_FIELDNAME, signingFieldName);


        setFrmResult(result, data);
        finish();

    }


}
