/*
 * Walks a user through a password reset in one activity by switching which of three panels is
 * visible. The first panel takes a username and asks AppSyncProcess for contact methods. A
 * non-empty reply stores that username in mUsername and builds one row per method. Tapping a row
 * asks for a one-time code by that method's type and, on success, shows the last panel, which
 * sends the code and a new password typed twice. Each server call shows a waiting dialog,
 * dismisses it in both callbacks and turns failures into toasts; mUsername must be set before the
 * later panels are built, since their titles and requests read it.
 */
package com.belsaro.mdc.android.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.belsaro.android.fancybuttons.FancyButton;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.KeyboardUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.AppUpdater;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.helper.StatusBarHelper;
import com.belsaro.mdc.android.sync.model.request.ReqResetPasswordReset;
import com.belsaro.mdc.android.sync.model.request.ReqResetPasswordSendOTP;
import com.belsaro.mdc.android.sync.model.response.GOALRespContactMethod;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class FrmResetPassword extends MdcBaseActivity {

    /**
     * Names the panel on screen; each show method sets it together with the matching visibilities.
     */
    private enum UIStatus {
        MAIN_RESET_PASSWORD,
        SELECT_CONTACT_METHOD,
        CONFIRM_PASSWORD
    }

    /**
     * Message kinds handled by message(String, int); any other value falls into its empty default
     * branch and shows nothing.
     */
    private static final int MSG_TYPE_BOTTOMTEXT = 1;
    private static final int MSG_TYPE_TOAST = 3;
    public static final String TAG = "FRM_RESET_PASSWORD";

    private UIStatus mUiStatus;
    private LinearLayout llMainResetPassword = null;
    private LinearLayout llContactSelection = null;
    private LinearLayout llPasswordConfirm = null;

    //region private GuiObjects
    //region main
    private EditText txtUser = null;
    private FancyButton btnGetContactMethods = null;
    private TextView lblPasswordRecoverCancel = null;
    private TextView txtMessage = null;
    /**
     * Username the server accepted in step one; set only when a non-empty method list comes back,
     * and read by both later panels and their requests.
     */
    private String mUsername = null;
    //endregion



    //endregion

    //region lifecycle


    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frm_reset_password);

        // Tints the widgets under the root view with the signup foreground colour.
        ColorHelper.applyAccentColor(getRootView(), getResources().getColor(R.color.frm_login_signup_edit_foreground));

        // Light status bar icons go over a dark background and dark icons over a light one, so
        // they stay readable.
        if(ColorHelper.isColorDark(getColor(R.color.frm_login_signup_edit_background))){
            StatusBarHelper.setIconStyle(this, StatusBarHelper.StatusBarIconStyle.LIGHT);
        }else{
            StatusBarHelper.setIconStyle(this, StatusBarHelper.StatusBarIconStyle.DARK);
        }

        LinearLayout llMain = findViewById(R.id.llMain);

        llMainResetPassword = findViewById(R.id.llMainResetPassword);

        llContactSelection = findViewById(R.id.llContactSelection);
        llPasswordConfirm = findViewById(R.id.llPasswordConfirm);

        ImageView imgHeaderIcon 	= findViewById(R.id.headerIcon);
        ImageView imgHeaderLogoAbout= findViewById(R.id.headerLogoAbout);
        ImageView imgHeaderLogoLogin= findViewById(R.id.headerLogoLogin);
        TextView txtHeaderText 		= findViewById(R.id.headerText);
        TextView txtHeaderVersion	= findViewById(R.id.headerVersionText);

        // Every header image and the header text are hidden first, then only the login logo is
        // shown again.
        imgHeaderIcon.setVisibility(View.GONE);
        imgHeaderLogoAbout.setVisibility(View.GONE);
        imgHeaderLogoLogin.setVisibility(View.GONE);

        txtHeaderText.setVisibility(View.GONE);
        imgHeaderLogoLogin.setVisibility(View.VISIBLE);

        txtHeaderVersion.setText("Ver. 1.4.13-8283 (8283)");

        lblPasswordRecoverCancel = findViewById(R.id.lblPasswordRecoverCancel);

        // Cancel ends the whole flow from any panel, the same as back.
        lblPasswordRecoverCancel.setOnClickListener(view -> endPasswordReset());


        // Buttons
        btnGetContactMethods = findViewById(R.id.btn_resetpassword_getmethods);
        btnGetContactMethods.setOnClickListener(view -> {
            // The lambda reads txtUser only on click, after onCreate has assigned it further down.
            KeyboardUtils.hideKeyboard(FrmResetPassword.this, txtUser);
            ProgressDialog.showWaitingDialog(FrmResetPassword.this);
            // The text is captured before the call so the callback stores exactly the username
            // that was queried, even if the field changes while waiting.
            String user = txtUser.getText().toString();
            AppSyncProcess.getInstance().resetPasswordContactMethods(user, new AppSyncProcess.ResetPasswordMethodsCallback() {
                @Override
                public void onSuccess(List<GOALRespContactMethod> contactMethods) {
                    ProgressDialog.dismissDialogs();
                    // A null or empty list keeps the first panel with a toast and leaves mUsername
                    // unchanged.
                    if (contactMethods != null && !contactMethods.isEmpty()) {
                        mUsername = user;
                        showContactMethodSelection(contactMethods);
                    } else {
                        //no methods available
                        String errorMessage = getString(R.string.frm_reset_password_no_methods_msg);
                        message(errorMessage, MSG_TYPE_TOAST);
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    ProgressDialog.dismissDialogs();
                    // A server message is shown as is; only a null one falls back to the generic
                    // text.
                    if (message != null) {
                        message(message, MSG_TYPE_TOAST);
                    }else{
                        // generic error
                        String errorMessage = getString(R.string.reset_password_error_generic);
                        message(errorMessage, MSG_TYPE_TOAST);
                    }
                }
            });
        });

        txtUser = (EditText) findViewById(R.id.txtUser);
        txtMessage = (TextView) findViewById(R.id.txtMessage);


        // Starts with an empty bottom message area.
        txtMessage.setText("");

        showMain();
    }

    @Override
    public void onResume() {
        super.onResume();
        //check updates
        AppUpdater.getInstance().checkUpdate(this);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the flow from whichever panel is showing instead of stepping to the previous
        // one.
        endPasswordReset();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    //endregion

    //region messages

    private void message(int message, int messageType){
        // Overload for string resources; an exception while resolving the id is logged instead of
        // thrown.
        try{
            message(getString(message), messageType);
        }catch (Exception e) {
            Logger.e(e);
        }
    }

    private void message(String message, int messageType){

        // Trimming first means whitespace-only text shows nothing at all.
        message = StringUtils.trim(message);

        if (!message.isEmpty()) {
            switch (messageType) {
                case MSG_TYPE_BOTTOMTEXT:

                    txtMessage.setText(message);

                    break;

                case MSG_TYPE_TOAST:
                    showToast(message);
                    break;

                default:
                    break;
            }
        }

    }



    private void endPasswordReset() {
        // Reports RESULT_OK with an empty intent to the caller from any panel.
        setFrmResult(RESULT_OK, new Intent());
        finish();
    }

    private void showMain() {
        // Each show method makes exactly one of the three panels visible.
        mUiStatus = UIStatus.MAIN_RESET_PASSWORD;
        llMainResetPassword.setVisibility(View.VISIBLE);
        llContactSelection.setVisibility(View.GONE);
        llPasswordConfirm.setVisibility(View.GONE);
    }


    private void showContactMethodSelection(List<GOALRespContactMethod> contactMethods) {
        // Rows are rebuilt before the panel becomes visible, so it never shows an earlier list.
        updateContactMethodsUi(contactMethods);
        mUiStatus = UIStatus.SELECT_CONTACT_METHOD;
        llMainResetPassword.setVisibility(View.GONE);
        llContactSelection.setVisibility(View.VISIBLE);
        llPasswordConfirm.setVisibility(View.GONE);
    }

    private void showPasswordConfirm() {
        updatePasswordConfirmUi();
        mUiStatus = UIStatus.CONFIRM_PASSWORD;
        llMainResetPassword.setVisibility(View.GONE);
        llContactSelection.setVisibility(View.GONE);
        llPasswordConfirm.setVisibility(View.VISIBLE);
    }

    private void updateContactMethodsUi(List<GOALRespContactMethod> contactMethods) {
        // The title is formatted with mUsername and parsed as HTML, so the string resource may
        // carry markup.
        final String lbl = getString(R.string.lbl_frm_reset_password_contact_title, mUsername);
        TextView txtTitle = llContactSelection.findViewById(R.id.txtTitle);
        txtTitle.setText(HtmlCompat.fromHtml(lbl, HtmlCompat.FROM_HTML_MODE_COMPACT));

        LinearLayout llContactMethods = llContactSelection.findViewById(R.id.ll_contact_methods_container);
        // Clearing old rows first keeps a repeated lookup from stacking duplicate entries.
        llContactMethods.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        for (GOALRespContactMethod mtd : contactMethods) {
            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);
            // Inflating with a root attaches the row to container and returns container, so
            // convertView, the lookups below and the click target are all the wrapper itself.
            View convertView = inflater.inflate(R.layout.row_contact_method_item, container);
            ImageView imgIcon = convertView.findViewById(R.id.iconView);
            TextView txtText = convertView.findViewById(R.id.titleView);

            // e-mail gets the mail icon, every other type the sms icon
            int resIcId = mtd.getType() == GOALRespContactMethod.ContactType.EMAIL
                    ? R.drawable.ic_contact_method_mail : R.drawable.ic_contact_method_sms;
            imgIcon.setImageResource(resIcId);
            txtText.setText(mtd.getLabel());
            convertView.setOnClickListener(v -> {
                ProgressDialog.showWaitingDialog(this);
                // The request carries the username from step one and the type constant's name, for
                // example EMAIL for an e-mail method.
                ReqResetPasswordSendOTP req = new ReqResetPasswordSendOTP(mUsername, mtd.getType().name());
                AppSyncProcess.getInstance().resetPasswordSendOTP(req, new AppSyncProcess.ResetPasswordSendOPTCallback() {
                    @Override
                    public void onSuccess() {
                        ProgressDialog.dismissDialogs();
                        // Only a successful send moves on; a failure leaves the method list on
                        // screen for another choice.
                        showPasswordConfirm();
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        ProgressDialog.dismissDialogs();
                        if (message != null) {
                            message(message, MSG_TYPE_TOAST);
                        }else{
                            // generic error
                            String errorMessage = getString(R.string.reset_password_error_generic);
                            message(errorMessage, MSG_TYPE_TOAST);
                        }
                    }
                });
            });
            llContactMethods.addView(container);
        }
    }

    private void updatePasswordConfirmUi() {
        // Uses the same title string as the method list, so both panels show the same heading for
        // mUsername.
        String lbl = getString(R.string.lbl_frm_reset_password_contact_title, mUsername);
        TextView txtTitle = llPasswordConfirm.findViewById(R.id.txtTitle);
        txtTitle.setText(HtmlCompat.fromHtml(lbl, HtmlCompat.FROM_HTML_MODE_COMPACT));
        final TextInputEditText txtOTP = llPasswordConfirm.findViewById(R.id.txtOTP);
        final TextInputEditText txtPwd = llPasswordConfirm.findViewById(R.id.txtPwd);
        final TextInputEditText txtPwdConfirm = llPasswordConfirm.findViewById(R.id.txtPwdConfirm);
        // Buttons
        FancyButton btnConfirm = llPasswordConfirm.findViewById(R.id.btn_resetpassword_confirm);
        // Each call sets a fresh listener that replaces the earlier one, so showing this panel
        // again does not stack handlers.
        btnConfirm.setOnClickListener(view -> {
            String otp = txtOTP.getText().toString();
            String pwd = txtPwd.getText().toString();
            String pwdConfirm = txtPwdConfirm.getText().toString();
            // Only the two password fields are compared; equal values, two empty ones included, go
            // on to the request, and the code field is sent as typed.
            if(!pwd.equals(pwdConfirm)) {
                String msg = getString(R.string.frm_reset_password_not_match);
                message(msg, MSG_TYPE_TOAST);
                return;
            }
            ProgressDialog.showWaitingDialog(this);
            // The password is sent as its UTF-8 bytes.
            ReqResetPasswordReset reqReset = new ReqResetPasswordReset(mUsername, otp, pwd.getBytes(StandardCharsets.UTF_8));
            AppSyncProcess.getInstance().resetPasswordReset(reqReset, new AppSyncProcess.ResetPasswordResetCallback() {
                @Override
                public void onSuccess() {
                    ProgressDialog.dismissDialogs();
                    String message = getString(R.string.frm_reset_password_success);
                    String positiveButtonLabel = getString(R.string.lbl_ok);
                    // After success the dialog's OK button closes the form; the string passed to
                    // the callback is not read.
                    showDialog(message, positiveButtonLabel, new MessageDialog.DialogCallback(){
                        @Override
                        public void onPositiveButton(String pwd) {
                            finish();
                        }
                    });
                }

                @Override
                public void onFailure(String code, String message) {
                    // Failures keep the panel and its typed values so the user can retry.
                    ProgressDialog.dismissDialogs();
                    if (message != null) {
                        message(message, MSG_TYPE_TOAST);
                    }else{
                        // generic error
                        String errorMessage = getString(R.string.reset_password_error_generic);
                        message(errorMessage, MSG_TYPE_TOAST);
                    }
                }
            });
        });
    }
    //endregion

}
