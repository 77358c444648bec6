/*
 * Shows a non-cancelable dialog where the user enters an activation code, activates it through
 * AppSyncProcess, and on success runs a full data sync before logging in and notifying the
 * caller's ActivationDialogCallback. Both action buttons pass a double-click guard and a privacy
 * and terms check, then go through activation() to token activation; the email and password layout
 * starts hidden. show() inflates every view the other methods use, so it must run first. If the
 * app's managed restrictions carry an activation code, it is filled in and activated automatically
 * shortly after show().
 */
package com.belsaro.mdc.android.gui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.UserManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.fancybuttons.FancyButton;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.android.materialdialogs.dialog.CustomDialog;
import com.belsaro.android.materialdialogs.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.gui.FrmChangePassword;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.gui.dialog.callback.ActivationDialogCallback;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.helper.PreventDblClick;
import com.belsaro.mdc.android.gui.panel.PanelPrivacyAndTerms;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.belsaro.mdc.android.support.os.OSUiThread;

public class ActivationDialog {

    /**
     * Key read from the application restrictions bundle returned by UserManager, used by
     * checkForAutoActivation.
     */
    private static final String APP_CONFIG_ACTIVATIONCODE_KEY = "activationcode";

    public static final String TAG = "ACTIVATION_DIALOG";

    private final LayoutInflater inflater;
    /**
     * Null until show() builds the dialog, and stays null if the builder throws. dismiss() checks
     * for null; isShowing() does not, so it needs a successful show() first.
     */
    private CustomDialog mDialog = null;

    /**
     * All the view fields below are assigned in show(), and every later method reads them, so none
     * of those methods may run before it.
     */
    private LinearLayout llActivationCode;
    private LinearLayout llActivationEmailPwd;
    private EditText txtActivationCode;
    private EditText txtEmail;
    private EditText txtPwd;
    private FancyButton btnActivationCode;
    private FancyButton btnActivationEmailPwd;
    private TextView txtSyncMessage;
    private TextView txtVer;

    private final MdcBaseActivity mdcBaseActivity;
    /**
     * Receives onCancel from the Cancel button, onActivated after a successful sync and onError
     * after a failed one.
     */
    private final ActivationDialogCallback mCallback;

    /**
     * Trimmed copies of the inputs, taken when an activation starts. mEmail is also passed on to
     * the password change form.
     */
    private String mActivationCode = "";
    private String mEmail = "";
    private String mPwd = "";

    public ActivationDialog(MdcBaseActivity mdcBaseActivity, ActivationDialogCallback callback) {
        this.mdcBaseActivity = mdcBaseActivity;
        this.mCallback = callback;
        this.inflater = (LayoutInflater) mdcBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void show() {

        View content = inflater.inflate(R.layout.dialog_activation, null);

        llActivationCode = content.findViewById(R.id.llActivationCode);
        llActivationEmailPwd = content.findViewById(R.id.llActivationEmailPwd);

        llActivationCode.setVisibility(View.VISIBLE);
        llActivationEmailPwd.setVisibility(View.GONE);

        txtVer = content.findViewById(R.id.txtVersion);
        txtVer.setText("Ver. 1.4.13-8283 - API Level 3");

        TextView txtBuild = content.findViewById(R.id.txtBuild);
        txtBuild.setText(" Build 8283");

        txtSyncMessage = content.findViewById(R.id.bottomSyncMessageLbl);

        txtActivationCode = content.findViewById(R.id.txtActivationCode);
        txtEmail = content.findViewById(R.id.txtUser);
        txtPwd = content.findViewById(R.id.txtPwd);

        btnActivationCode = content.findViewById(R.id.btnActivationCode);
        btnActivationCode.setOnClickListener(view -> {

            // Returns early when PreventDblClick rejects the tap under this button's key, which
            // guards against a repeated activation request.
            if (!PreventDblClick.canClick("ActivationDialog.btnActivationCode")) {
                return;
            }

            // The privacy and terms check runs on the same inflated content, and activation is
            // skipped until it passes.
            if (!PanelPrivacyAndTerms.checkPrivacyAndTerms(mdcBaseActivity, content)) {
                return;
            }

            activation();
        });

        btnActivationEmailPwd = content.findViewById(R.id.btnActivationEmailPwd);
        // This button also calls activation(), which always uses token activation with the code
        // field.
        btnActivationEmailPwd.setOnClickListener(view -> {

            if (!PreventDblClick.canClick("ActivationDialog.btnActivationEmailPwd")) {
                return;
            }

            if (!PanelPrivacyAndTerms.checkPrivacyAndTerms(mdcBaseActivity, content)) {
                return;
            }

            activation();
        });

        /* Privacy and terms panel */
        PanelPrivacyAndTerms.setPrivacyAndTermsPanel(mdcBaseActivity, content, PanelPrivacyAndTerms.Type.B2B_ACTIVATION, mdcBaseActivity.getColor(R.color.activation_dialog_foreground));

        String actionBarTitle = "";
        try {
            actionBarTitle = AppGuiCustomization.getInstance().getActionBarTitle();
        } catch (Exception ignore) {
        }

        ColorHelper.applyAccentColor(content, mdcBaseActivity.getColor(R.color.activation_dialog_accent));

        try {
            CustomDialogBuilder alertDialog = new CustomDialogBuilder(mdcBaseActivity);
            alertDialog.setAccentColor(mdcBaseActivity.getColor(R.color.activation_dialog_accent));
            alertDialog.setTitle(actionBarTitle);
            alertDialog.setView(content);
            // Set non-cancelable; the user leaves through the Cancel button, which reports
            // onCancel to the caller.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(
                    mdcBaseActivity.getString(R.string.lbl_cancel),
                    (dialogInterface, i) -> mCallback.onCancel());
            mDialog = alertDialog.show();
        } catch (Exception ex) {
            Logger.d("AboutDialog.show() error : " + ex.getMessage());
        }

        // Check if activation code is already set (AppConfig)
        checkForAutoActivation();
    }

    /**
     * Posts through OSUiThread so it can be called from activation and sync callbacks. Does
     * nothing if the dialog was never created.
     */
    public void dismiss() {
        OSUiThread.run(() -> {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Every activation request, manual or automatic, ends up here and takes the token path.
     */
    private void activation() {
        activateToken();
    }

    /**
     * Validates only mActivationCode as last stored. A code field of spaces trims to empty, shows
     * the code-required toast and returns false.
     */
    private boolean check() {

        boolean isCorrect = true;

        if (mActivationCode.isEmpty()) {
            isCorrect = false;
            mdcBaseActivity.showToast(mdcBaseActivity.getString(R.string.msg_activation_dialog_code_required));
        }

        return isCorrect;
    }

    @SuppressLint("HandlerLeak")
    private void checkForAutoActivation() {

        // The handler fills the code field and calls activation(), so the automatic path reads,
        // trims and validates the code like manual entry. It does not pass the double-click guard
        // or the privacy and terms check.
        OSHandler autoHandler = new OSHandler() {
            @Override
            public void handleMessage(Message msg) {
                String activationCode = (String) msg.obj;
                txtActivationCode.setText(activationCode);
                activation();
            }
        };

        String key = APP_CONFIG_ACTIVATIONCODE_KEY;

        // Application restrictions are the managed configuration a device policy sets for this
        // package. A missing step only logs and leaves the dialog for manual entry.
        UserManager restrictionsManager = (UserManager) mdcBaseActivity.getSystemService(Context.USER_SERVICE);
        if (restrictionsManager != null) {
            Bundle bundle = restrictionsManager.getApplicationRestrictions(mdcBaseActivity.getPackageName());
            if (bundle != null) {
                if (bundle.containsKey(key)) {
                    String ac = bundle.getString(key);
                    ac = StringUtils.trim(ac);
                    if (!ac.isEmpty()) {
                        Message message = autoHandler.obtainMessage();
                        message.obj = ac;
                        // Sent with a 500 ms delay, so activation begins after show() has
                        // finished.
                        autoHandler.sendMessageDelayed(message, 500);
                    } else {
                        Logger.d(TAG, "AppConfig - Bundle key " + key + " is empty");
                    }
                } else {
                    Logger.d(TAG, "AppConfig - Restriction bundle not contain key " + key);
                }
            } else {
                Logger.d(TAG, "AppConfig - Restriction bundle is null");
            }
        } else {
            Logger.d(TAG, "AppConfig - Restriction manager is null");
        }
    }

    /**
     * Messages go to the bottom sync label, which disableUi clears.
     */
    private void activationMessage(String message) {
        txtSyncMessage.setText(message);
    }

    /**
     * Success continues with a full data sync; failure re-enables the inputs so the user can try
     * again.
     */
    private void endActivation(boolean success) {
        if (success) {
            syncAllData();
        } else {
            enableUi();
        }
    }

    private void enableUi() {
        txtActivationCode.setEnabled(true);
        txtEmail.setEnabled(true);
        txtPwd.setEnabled(true);
        btnActivationCode.setEnabled(true);
        btnActivationEmailPwd.setEnabled(true);
    }

    private void disableUi() {
        txtActivationCode.setEnabled(false);
        txtEmail.setEnabled(false);
        txtPwd.setEnabled(false);
        btnActivationCode.setEnabled(false);
        btnActivationEmailPwd.setEnabled(false);
        // Besides disabling the inputs, clears any earlier status message.
        txtSyncMessage.setText("");
    }

    private void activateToken() {
        // All three fields are read and trimmed, though only the code is passed to
        // activationByToken.
        mActivationCode = txtActivationCode.getText().toString();
        mActivationCode = StringUtils.trim(mActivationCode);
        mEmail = txtEmail.getText().toString();
        mEmail = StringUtils.trim(mEmail);
        mPwd = txtPwd.getText().toString();
        mPwd = StringUtils.trim(mPwd);

        if (check()) {

            // The waiting dialog is shown before the request, and each callback dismisses it
            // before doing anything else.
            ProgressDialog.showWaitingDialog(mdcBaseActivity);
            AppSyncProcess.getInstance().activationByToken(mActivationCode,
                    new AppSyncProcess.ActivationCallback() {
                        @Override
                        public void onSuccess() {
                            ProgressDialog.dismissDialogs();
                            endActivation(true);
                        }

                        @Override
                        public void onFailure(String key, String extra) {

                            ProgressDialog.dismissDialogs();

                            // An already-active user, reported in key, only gets a message;
                            // endActivation is not called, so the inputs keep their current state.
                            // Any other key shows the invalid-code message and re-enables them.
                            if (key.equals("REDIRECT_USER_ALREADY_ACTIVE")) {
                                activationMessage(mdcBaseActivity.getString(R.string.msg_activation_dialog_code_already_exist));
                            } else {
                                activationMessage(mdcBaseActivity.getString(R.string.msg_activation_dialog_invalid_code));
                                endActivation(false);
                            }
                        }
                    });
        }
    }

    /**
     * Reads and trims the email and password, then runs check(), which looks at mActivationCode
     * rather than these two fields.
     */
    private void activateSmartVodafone() {
        mEmail = txtEmail.getText().toString();
        mEmail = StringUtils.trim(mEmail);
        mPwd = txtPwd.getText().toString();
        mPwd = StringUtils.trim(mPwd);

        if (check()) {

            ProgressDialog.showWaitingDialog(mdcBaseActivity);
            AppSyncProcess.getInstance().activationSmartVodafone(mEmail, mPwd,
                    new AppSyncProcess.ActivationCallback() {
                        @Override
                        public void onSuccess() {
                            ProgressDialog.dismissDialogs();
                            endActivation(true);
                        }

                        @Override
                        public void onFailure(String key, String extra) {

                            ProgressDialog.dismissDialogs();

                            /*
                             * In case PASSWORD_EXPIRED change password form is showed
                             */
                            if (key.equals("PASSWORD_EXPIRED")) {
                                // An expired password clears the field and asks the user to change
                                // it. OK opens FrmChangePassword with the email as server user and
                                // the force-change and force-close flags set. The inputs are not
                                // re-enabled on this path.
                                txtPwd.setText("");
                                mdcBaseActivity.showDialog(
                                        mdcBaseActivity.getString(R.string.msg_frm_mdc_app_password_expired_change_required),
                                        mdcBaseActivity.getString(R.string.lbl_ok),
                                        new MessageDialog.DialogCallback() {
                                            @Override
                                            public void onPositiveButton(String key) {
                                                // Show change form and pass username and "forceChange" flag enabled
                                                Bundle bundle = new Bundle();
                                                bundle.putString("keyserveruser", mEmail);
                                                bundle.putBoolean("keyforcechange", true);
                                                bundle.putBoolean("keyforceclose", true);
                                                mdcBaseActivity.showForm(FrmChangePassword.class, bundle, null);
                                            }
                                        });
                            }

                            else {

                                // Here the already-active marker is read from extra, not key. Only
                                // the other failures re-enable the inputs.
                                if (extra.equals("REDIRECT_USER_ALREADY_ACTIVE")) {
                                    activationMessage(mdcBaseActivity.getString(R.string.msg_activation_dialog_code_already_exist));
                                } else {
                                    activationMessage(mdcBaseActivity.getString(R.string.msg_activation_dialog_invalid_code));
                                    endActivation(false);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Same email and password flow as the method above, but it calls activationGProducts and
     * handles failures differently.
     */
    private void activateGProducts() {
        mEmail = txtEmail.getText().toString();
        mEmail = StringUtils.trim(mEmail);
        mPwd = txtPwd.getText().toString();
        mPwd = StringUtils.trim(mPwd);

        if (check()) {
            ProgressDialog.showWaitingDialog(mdcBaseActivity);
            AppSyncProcess.getInstance().activationGProducts(mEmail, mPwd,
                    new AppSyncProcess.ActivationCallback() {
                        @Override
                        public void onSuccess() {
                            ProgressDialog.dismissDialogs();
                            endActivation(true);
                        }

                        @Override
                        public void onFailure(String key, String extra) {

                            ProgressDialog.dismissDialogs();
                            // endActivation(false) runs before the branching, so every failure
                            // here re-enables the inputs, including an expired password and an
                            // already-active user.
                            endActivation(false);

                            if (key.equals("PASSWORD_EXPIRED")) {
                                // Set empty password
                                txtPwd.setText("");
                                mdcBaseActivity.showDialog(
                                        mdcBaseActivity.getString(R.string.msg_frm_mdc_app_password_expired_change_required),
                                        mdcBaseActivity.getString(R.string.lbl_ok),
                                        new MessageDialog.DialogCallback() {
                                            @Override
                                            public void onPositiveButton(String key) {
                                                // Show change form and pass username and "forceChange" flag enabled
                                                Bundle bundle = new Bundle();
                                                // Unlike the method above, no force-close flag is
                                                // passed to the change form.
                                                bundle.putString("keyserveruser", mEmail);
                                                bundle.putBoolean("keyforcechange", true);
                                                mdcBaseActivity.showForm(FrmChangePassword.class, bundle, null);
                                            }
                                        });
                            } else if (extra.equals("REDIRECT_USER_ALREADY_ACTIVE")) {
                                activationMessage(mdcBaseActivity.getString(R.string.msg_activation_dialog_code_already_exist));
                            } else {
                                activationMessage(mdcBaseActivity.getString(R.string.msg_activation_dialog_invalid_code));
                            }
                        }
                    });
        }
    }

    /**
     * Starts a full sync. Success logs in and notifies the caller; failure restarts the app and
     * reports onError. Both paths then dismiss this dialog.
     */
    private void syncAllData() {
        boolean isSyncStarted = AppSyncProcess.getInstance()
                .syncDataAll(mdcBaseActivity, new AppSyncProcess.SyncDataCallback() {
                    @Override
                    public void onStartContest(int syncId) {
                        // Only sync id 2 shows the bundle sync toast; other ids are ignored.
                        if (syncId == 2) {
                            mdcBaseActivity.showSyncBundleToast();
                        }
                    }

                    @Override
                    public void onSuccess(boolean dataSync, boolean credentialsChange, int syncTime, AppSyncProcess.DataChanged dataChanged) {
                        mdcBaseActivity.closeProgressDialogs();
                        // Login with the B2B method happens before onActivated, so the caller
                        // already sees a logged-in state when notified.
                        AppLogin.getInstance().login(AppLogin.LoginMethod.B2B);
                        mCallback.onActivated();
                        ActivationDialog.this.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        mdcBaseActivity.closeProgressDialogs();
                        // The app restart is requested before onError and dismiss run.
                        mdcBaseActivity.restartAppWithDefaultMessage();
                        mCallback.onError();
                        ActivationDialog.this.dismiss();
                    }
                });

        // The sync progress dialog appears only if syncDataAll returns true, and both callbacks
        // close it via closeProgressDialogs.
        if (isSyncStarted) {
            mdcBaseActivity.showProgressSyncDialog();
        }
    }
}
