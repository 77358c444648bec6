/*
 * Lets the user change a password. It reads the server user and two flags from the launching
 * intent, validates three text fields locally, then calls AppSyncProcess.changePassword and reacts
 * to its callback. Local validation in check() must pass before any remote call is made, and the
 * confirm button is disabled while a request runs. On success the form either asks before closing
 * the whole app (mForceClose) or returns RESULT_OK with a RETURN_PASSWORD_CHANGED flag.
 * mForceChange only alters what the back button does.
 */
package com.belsaro.mdc.android.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.util.KeyboardUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.databinding.FrmChangePasswordBinding;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;

public class FrmChangePassword extends MdcBaseActivity {

    /**
     * Keys for the launching intent's extras. When extras exist but lack EXTRA_SERVER_USER,
     * mServerUser becomes null, because getString returns null for a missing key.
     */
    public static final String EXTRA_SERVER_USER = "keyserveruser";
    public static final String EXTRA_FORCE_CHANGE = "keyforcechange";
    public static final String EXTRA_FORCE_CLOSE = "keyforceclose";

    /**
     * Key of the boolean put into the result intent after a non-forced successful change.
     */
    public static final String RETURN_PASSWORD_CHANGED = "keyreturnpasswordchanged";

    private FrmChangePasswordBinding mBinder;

    private String mServerUser = "";
    private boolean mForceChange = false; // The user must change the password and cannot go back
    private boolean mForceClose = false;  // Close the application once the password has been changed



    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinder = FrmChangePasswordBinding.inflate(getLayoutInflater());
        setContentView(mBinder.getRoot());         // DataBinding

        // Apply colors
        ColorHelper.applyAccentColor(getRootView(), getResources().getColor(R.color.frm_login_signup_edit_foreground));

        // Read parameterd
        Bundle extras = getIntent().getExtras();
        // Without any extras the field defaults stay: an empty user and both flags false.
        if (extras != null) {
            mServerUser =   extras.getString(EXTRA_SERVER_USER);
            mForceChange =  extras.getBoolean(EXTRA_FORCE_CHANGE);
            mForceClose =   extras.getBoolean(EXTRA_FORCE_CLOSE);
        }

	    // Header
	    ImageView headerIcon = (ImageView) findViewById(R.id.headerIcon);
        headerIcon.setVisibility(View.GONE);

	    ImageView headerLogoautoabout = (ImageView) findViewById(R.id.headerLogoAbout);
        headerLogoautoabout.setVisibility(View.GONE);

        ImageView headerLogoLogin = (ImageView) findViewById(R.id.headerLogoLogin);
        headerLogoLogin.setVisibility(View.GONE);

        TextView headerText = (TextView) findViewById(R.id.headerText);
        headerText.setVisibility(View.GONE);

        // Shows again the login logo hidden above, leaving it as the only visible header view.
        headerLogoLogin.setVisibility(View.VISIBLE);

        // Each tap runs changePassword, which disables the button, so repeat taps are blocked
        // until a reply arrives.
        mBinder.confirmButton.setOnClickListener(btnView -> {
            changePassword();
        });
    }

    @Override
    public void onBackPressed() {
        if (mForceChange) { // if the change is forced, avoid back button. The only exit is to change the password or close the entire app
            closeAppWithoutMessage(false);
        } else { // if the change isn't forced, simply close the form
            finish();
        }
    }

    /**
     * Hides the keyboard, disables the button, validates locally, then starts the remote change.
     * The button is re-enabled when validation fails and in both callbacks.
     */
    private void changePassword() {
        KeyboardUtils.hideKeyboard(FrmChangePassword.this, mBinder.txtOldPwd);

        mBinder.confirmButton.setEnabled(false);
        // Check values
        if (check()) {
            // Values are read again after check() and passed through the same StringUtils.trim, so
            // what is sent matches what was validated.
            String pwd       = StringUtils.trim(mBinder.txtOldPwd.getText().toString());
            String newPwd1   = StringUtils.trim(mBinder.txtNewPwd.getText().toString());

            AppSyncProcess.getInstance().changePassword(mServerUser, pwd, newPwd1, new AppSyncProcess.ChangePasswordCallback() {
                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    mBinder.confirmButton.setEnabled(true);
                    // Known codes map to fixed messages, except PASSWORD_TOO_WEAK, which shows the
                    // server's text as is. Unknown codes show errorMsg when it is non-empty, or
                    // else a general message.
                    switch (errorCode) {
                        case "INVALID_AUTH":
                            showToast(R.string.msg_err_fmr_change_password_invalid_auth);
                            break;
                        case "PASSWORD_TOO_WEAK":
                            showToast(errorMsg);
                            break;
                        case "USER_NOT_EXISTS":
                            showToast(R.string.msg_err_fmr_change_password_usser_not_found);
                            break;
                        default:
                            if (errorMsg != null && !errorMsg.isEmpty()) showToast(errorMsg);
                            else showToast(R.string.msg_err_fmr_change_password_general);
                            break;
                    }
                }

                @Override
                public void onSuccess() {
                    // Re-enabled before closing so the button works again if the form stays open,
                    // for example while the restart dialog is shown.
                    mBinder.confirmButton.setEnabled(true);
                    FrmChangePassword.this.closeDoneAndReturnData();
                }
            });
        } else {
            mBinder.confirmButton.setEnabled(true);
        }

    }

    /**
     * Checks the old, new and confirmation fields in that order and stops at the first problem: it
     * focuses that field, sets an error on it and returns false. For example, old "a", new "b" and
     * confirm "c" pass the three empty checks and fail the match, which marks the confirmation
     * field.
     */
    private boolean check() {
        String pwd       = StringUtils.trim(mBinder.txtOldPwd.getText().toString());
        String newPwd1   = StringUtils.trim(mBinder.txtNewPwd.getText().toString());
        String newPwd2   = StringUtils.trim(mBinder.txtNewPwdCheck.getText().toString());

        if (pwd.isEmpty()) {
            mBinder.txtOldPwd.requestFocus();
            mBinder.txtOldPwd.setError(getString(R.string.msg_err_fmr_change_password_value_required));
            return false;
        } else if (newPwd1.isEmpty()) {
            mBinder.txtNewPwd.requestFocus();
            mBinder.txtNewPwd.setError(getString(R.string.msg_err_fmr_change_password_value_required));
            return false;
        } else if (newPwd2.isEmpty()) {
            mBinder.txtNewPwdCheck.requestFocus();
            mBinder.txtNewPwdCheck.setError(getString(R.string.msg_err_fmr_change_password_value_required));
            return false;
        } else if (!newPwd2.equals(newPwd1)) {
            mBinder.txtNewPwdCheck.requestFocus();
            mBinder.txtNewPwdCheck.setError(getString(R.string.msg_err_fmr_change_password_invalid_value));
            return false;
        }
        return true;
    }

    /**
     * In the forced-close path no activity result is set, and the app closes only when the
     * dialog's positive button is pressed. Otherwise a toast is shown, the result carries
     * RETURN_PASSWORD_CHANGED=true with RESULT_OK, and the form finishes.
     */
    private void closeDoneAndReturnData() {
        if (mForceClose) { // Close the entire app so it is restarted with the new password
            showDialog(getString(R.string.msg_fmr_change_password_done_restart_app),
                    getString(R.string.lbl_ok),
                    new MessageDialog.DialogCallback() {
                @Override
                public void onPositiveButton(String value) {
                    closeAppWithoutMessage(false); // Force close: do not ask and close
                }
            });
        }  else { // simple close and return data
            showToast(R.string.msg_fmr_change_password_done);

            Bundle bundle = new Bundle();
            bundle.putBoolean(RETURN_PASSWORD_CHANGED, true);
            Intent returnIntent = new Intent();
            returnIntent.putExtras(bundle);
            setFrmResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }
}
