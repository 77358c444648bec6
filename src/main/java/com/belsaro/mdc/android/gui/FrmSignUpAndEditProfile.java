package com.belsaro.mdc.android.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.KeyboardUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.databinding.FrmSignupAndEditProfileBinding;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.panel.PanelPrivacyAndTerms;
import com.belsaro.mdc.android.sync.model.Signin;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;

/**
 * Sign up of a new user (B2C custom login) or, when a session is logged, editing of the user
 * profile (name, surname, photo) sent to the server with AppSyncProcess.updateUserProfile.
 *
 * Sign-up result (RESULT_OK) read by FrmSingIn:
 * - {@link #RETURN_SIGNED_IN}: the user is signed up and already logged in
 * - {@link #RETURN_SIGNED_UP} with {@link #RETURN_USERNAME} and {@link #RETURN_PWD}: the user is
 *   signed up (e.g. a verification is pending) and the sign-in form logs in with these credentials
 */
public class FrmSignUpAndEditProfile extends MdcBaseActivity {

    public static final String TAG = "FRM_SIGNUP_AND_EDIT_PROFILE";

    public static final String RETURN_SIGNED_UP = "keyreturnsignedup";
    public static final String RETURN_SIGNED_IN = "keyreturnsignedin";
    public static final String RETURN_USERNAME = "keyusername";
    public static final String RETURN_PWD = "keypwd";

    /**
     * After trimming, names and surnames shorter than two characters are rejected: "A" fails and
     * "Ab" passes.
     */
    private static final int MIN_NAME_LENGTH = 2;

    private FrmSignupAndEditProfileBinding mBinder;

    private boolean mEditProfile = false;
    // Profile photo as base64 JPEG, "" when none
    private String mPhotoB64 = "";
    /**
     * Set only by setPhoto. In edit mode the photo is written again only when this is true.
     */
    private boolean mPhotoChanged = false;

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinder = FrmSignupAndEditProfileBinding.inflate(getLayoutInflater());
        setContentView(mBinder.getRoot());

        // Apply colors
        ColorHelper.applyAccentColor(getRootView(), getResources().getColor(R.color.frm_login_signup_edit_foreground));

        // Header: the login logo only
        mBinder.headerIcon.setVisibility(View.GONE);
        mBinder.headerLogoAbout.setVisibility(View.GONE);
        mBinder.headerText.setVisibility(View.GONE);
        mBinder.headerLogoLogin.setVisibility(View.VISIBLE);

        mBinder.llActivationCode.setVisibility(View.GONE);
        mBinder.llCropper.setVisibility(View.GONE);
        mBinder.llMessage.setVisibility(View.GONE);

        // With a logged session the form edits the profile of the logged user
        final AppLogin appLogin = AppLogin.getInstance();
        // Edit mode needs both a logged session and a logged user. It is decided once, when the
        // form is created.
        mEditProfile = appLogin.isSessionLogged() && appLogin.isLogged();

        if (mEditProfile) {
            initEditProfile(appLogin.getUserParams());
        } else {
            initSignup();
        }

        mBinder.imgProfile.setOnClickListener(v -> takeOrPickPhoto(false, this::setPhoto));
        mBinder.btnRegister.setOnClickListener(v -> {
            // The keyboard is hidden before the checks, so field errors and the message are not
            // covered.
            KeyboardUtils.hideKeyboard(FrmSignUpAndEditProfile.this, mBinder.txtNameOrUser);
            if (mEditProfile) updateProfile();
            else signup();
        });
    }

    @Override
    public void onToolbarHomeClick() {
        finish();
    }

    // ============= Sign up ==================================================================================================

    private void initSignup() {
        mBinder.btnChangePassword.setVisibility(View.GONE);

        // Privacy and terms checkboxes (when the layout has the panel)
        PanelPrivacyAndTerms.setPrivacyAndTermsPanel(this, getRootView(), PanelPrivacyAndTerms.Type.B2C_SIGNUP,
                getResources().getColor(R.color.frm_login_signup_edit_foreground));

        // Service policies link: the sign-up terms page
        final String urlTerms = StringUtils.trim(getString(R.string.url_b2c_signup_terms));
        // An empty terms URL hides the whole service-policies row.
        if (urlTerms.isEmpty()) {
            mBinder.llServicePolicies.setVisibility(View.GONE);
        } else {
            mBinder.llServicePolicies.setVisibility(View.VISIBLE);
            mBinder.txtClickHereServicePolicies.setOnClickListener(v -> {
                final Bundle frmParams = new Bundle();
                frmParams.putSerializable(FrmWebView.EXTRA_URL, urlTerms);
                frmParams.putSerializable(FrmWebView.EXTRA_TITLE,
                        Html.fromHtml(getString(R.string.lbl_b2c_signup_terms), Html.FROM_HTML_MODE_LEGACY).toString());
                frmParams.putSerializable(FrmWebView.EXTRA_BUILT_IN_ZOOM, false);
                showForm(FrmWebView.class, frmParams, null);
            });
        }
    }

    private void signup() {
        final String name = text(mBinder.txtNameOrUser);
        final String surname = text(mBinder.txtSurname);
        final String email = text(mBinder.txtEmailOrSms);
        final String pwd = text(mBinder.txtPassword);
        final String confirmPwd = text(mBinder.txtConfirmPassword);

        // Checks in screen order, the first error only
        if (!checkName(name, surname)) return;
        // Empty and malformed addresses get different messages. A valid address clears any error
        // left from an earlier try.
        if (email.isEmpty()) {
            setFieldError(mBinder.txtEmailOrSmsIL, mBinder.txtEmailOrSms, getString(R.string.msg_general_value_required));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            setFieldError(mBinder.txtEmailOrSmsIL, mBinder.txtEmailOrSms, getString(R.string.msg_recover_pwd_dialog_error_invalid_email));
            return;
        }
        setFieldError(mBinder.txtEmailOrSmsIL, mBinder.txtEmailOrSms, null);
        // Password errors are shown on the field itself, and the field clears them when its text
        // changes.
        if (pwd.isEmpty()) {
            mBinder.txtPassword.requestFocus();
            mBinder.txtPassword.setError(getString(R.string.msg_general_value_required));
            return;
        }
        // text() trims both fields, so surrounding spaces are neither compared nor part of the
        // password that is sent.
        if (!pwd.equals(confirmPwd)) {
            mBinder.txtConfirmPassword.requestFocus();
            mBinder.txtConfirmPassword.setError(getString(R.string.frm_reset_password_not_match));
            return;
        }
        // Checked last, so field errors are reported before the terms.
        if (!PanelPrivacyAndTerms.checkPrivacyAndTerms(this)) return;

        // The button stays disabled while the request runs, which prevents a second sign-up. Both
        // callbacks enable it again.
        showMessage("");
        mBinder.btnRegister.setEnabled(false);
        ProgressDialog.showWaitingDialog(this);

        // The arguments follow the order SyncClient.signup sends them in:
        // user info site name, password, account e-mail, phone number, place of work, avatar
        final String siteName = name + " " + surname;
        // Phone and place of work are sent empty. The avatar is an empty string when no photo was
        // chosen.
        AppSyncProcess.getInstance().signup(siteName, pwd, email, "", "", mPhotoB64,
                AppLogin.LoginMethod.B2C_CUSTOM, /*remember*/ true, new AppSyncProcess.SignupCallback() {
                    @Override
                    public void onSuccess(Signup signup, Signin signin) {
                        // The callback work runs through runOnUiThread because it touches views.
                        runOnUiThread(() -> {
                            ProgressDialog.dismissDialogs();
                            mBinder.btnRegister.setEnabled(true);
                            // Signed in only when both results exist and no verification code was
                            // sent. Otherwise FrmSingIn logs in with the returned credentials.
                            final boolean signedIn = signin != null && signup != null && !signup.isVerificationCodeSent();
                            Logger.d(TAG, "signup done for {}, signed in {}", email, signedIn);
                            if (signedIn) {
                                // The profile typed here is the user profile
                                final AppLogin appLogin = AppLogin.getInstance();
                                appLogin.setUserParamsExtName(name);
                                appLogin.setUserParamsExtSurname(surname);
                                // Without a photo, the stored photo is left as it is.
                                if (!mPhotoB64.isEmpty()) appLogin.setUserParamsExtPhoto(mPhotoB64);
                            }
                            closeSignup(signedIn, email, pwd);
                        });
                    }

                    @Override
                    public void onFailure(String error, String msg, SignupExtraData signupExtraData) {
                        runOnUiThread(() -> {
                            ProgressDialog.dismissDialogs();
                            mBinder.btnRegister.setEnabled(true);
                            Logger.w(TAG, "signup failed {}: {}", error, msg);
                            // Shows the server message, or the error when the message is empty.
                            showMessage(StringUtils.trim(msg).isEmpty() ? StringUtils.trim(error) : StringUtils.trim(msg));
                        });
                    }
                });
    }

    private void closeSignup(boolean signedIn, String username, String pwd) {
        final Intent returnIntent = new Intent();
        // RETURN_SIGNED_UP is always true here. The e-mail is returned as the username, and the
        // password is in the extras.
        returnIntent.putExtra(RETURN_SIGNED_UP, true);
        returnIntent.putExtra(RETURN_SIGNED_IN, signedIn);
        returnIntent.putExtra(RETURN_USERNAME, username);
        returnIntent.putExtra(RETURN_PWD, pwd);
        setFrmResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    // ============= Edit profile =============================================================================================

    private void initEditProfile(AppLogin.UserParams userParams) {
        mBinder.txtNameOrUser.setText(userParams.getName());
        mBinder.txtSurname.setText(userParams.getSurname());
        mBinder.txtEmailOrSms.setText(userParams.getEmail());
        // The e-mail is shown but cannot be changed in edit mode.
        mBinder.txtEmailOrSms.setEnabled(false);

        // The photo is shown only when a photo string exists and getProfilePhoto returns a bitmap.
        mPhotoB64 = StringUtils.trim(userParams.getProfilePhotoB64());
        if (!mPhotoB64.isEmpty()) {
            final Bitmap photo = userParams.getProfilePhoto();
            if (photo != null) mBinder.imgProfile.setImageBitmap(photo);
        }

        // The password is changed in its own form
        hideField(mBinder.txtPassword);
        hideField(mBinder.txtConfirmPassword);
        mBinder.llServicePolicies.setVisibility(View.GONE);
        // The privacy panel may be missing from the layout; findViewById then returns null.
        final View privacyPanel = findViewById(R.id.llPrivacyEndTerms);
        if (privacyPanel != null) privacyPanel.setVisibility(View.GONE);

        final String serverUser = userParams.getServerUser();
        mBinder.btnChangePassword.setVisibility(View.VISIBLE);
        mBinder.btnChangePassword.setOnClickListener(v -> {
            final Bundle frmParams = new Bundle();
            frmParams.putString(FrmChangePassword.EXTRA_SERVER_USER, serverUser);
            showForm(FrmChangePassword.class, frmParams, null);
        });
    }

    private void updateProfile() {
        final String name = text(mBinder.txtNameOrUser);
        final String surname = text(mBinder.txtSurname);
        if (!checkName(name, surname)) return;

        // Stored locally first: the profile stays marked to sync until the server accepts it
        final AppLogin appLogin = AppLogin.getInstance();
        appLogin.setUserParamsExtName(name);
        appLogin.setUserParamsExtSurname(surname);
        // Written only when a new photo was chosen, so the stored photo is not replaced by the
        // copy read at start.
        if (mPhotoChanged) appLogin.setUserParamsExtPhoto(mPhotoB64);

        showMessage("");
        mBinder.btnRegister.setEnabled(false);
        ProgressDialog.showWaitingDialog(this);
        AppSyncProcess.getInstance().updateUserProfile(new AppSyncProcess.UpdateUserProfileCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    ProgressDialog.dismissDialogs();
                    mBinder.btnRegister.setEnabled(true);
                    Logger.d(TAG, "profile updated");
                    // Closes with RESULT_OK and no data.
                    setFrmResult(Activity.RESULT_OK, null);
                    finish();
                });
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> {
                    // On failure the form stays open with the message, and the values stored above
                    // stay changed.
                    ProgressDialog.dismissDialogs();
                    mBinder.btnRegister.setEnabled(true);
                    Logger.w(TAG, "profile update failed {}", error);
                    showMessage(StringUtils.trim(error));
                });
            }
        });
    }

    // ============= Common ===================================================================================================

    private boolean checkName(String name, String surname) {
        // Stops at the first short field, so only one field shows an error. A field that passes
        // has its earlier error cleared.
        if (name.length() < MIN_NAME_LENGTH) {
            setFieldError(mBinder.txtNameOrUserIL, mBinder.txtNameOrUser, getString(R.string.msg_frm_login_err_name_required));
            return false;
        }
        setFieldError(mBinder.txtNameOrUserIL, mBinder.txtNameOrUser, null);
        if (surname.length() < MIN_NAME_LENGTH) {
            setFieldError(mBinder.txtSurnameIL, mBinder.txtSurname, getString(R.string.msg_frm_login_err_surname_required));
            return false;
        }
        setFieldError(mBinder.txtSurnameIL, mBinder.txtSurname, null);
        return true;
    }

    /**
     * Photo taken or picked: scaled to the profile photo size and kept as base64 JPEG
     */
    private void setPhoto(Bitmap bitmap) {
        try {
            final int size = AppGlobalConstant.PROFILE_PHOTO_SIZE;
            // If PROFILE_PHOTO_SIZE were 256, a 1024x768 picture would get scale 0.25 and become
            // 256x192. Pictures that already fit keep their size.
            final float scale = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            final Bitmap photo = scale < 1f
                    ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true)
                    : bitmap;
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG quality 90. NO_WRAP gives one line of base64 with no line breaks.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            mPhotoB64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            mPhotoChanged = true;
            mBinder.imgProfile.setImageBitmap(photo);
        } catch (Exception ex) {
            // Errors are only logged; the user gets no message.
            Logger.e(TAG, ex, "setPhoto");
        }
    }

    private void showMessage(String message) {
        mBinder.txtMessage.setText(message);
        // An empty message hides the message row.
        mBinder.llMessage.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static String text(EditText editText) {
        // Null text reads as an empty string, and the result is always trimmed.
        return StringUtils.trim(editText.getText() != null ? editText.getText().toString() : "");
    }

    private static void setFieldError(TextInputLayout layout, EditText field, String error) {
        layout.setError(error);
        // A null error clears the layout error. A non-null error also moves focus to the field.
        if (error != null) field.requestFocus();
    }

    /**
     * Hide a field together with its TextInputLayout
     */
    private static void hideField(View field) {
        View view = field;
        // A field inside a TextInputLayout is not always its direct child, so the parents are
        // walked up. If no TextInputLayout is found, the field itself is hidden.
        while (view != null && !(view instanceof TextInputLayout)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        (view != null ? view : field).setVisibility(View.GONE);
    }
}
