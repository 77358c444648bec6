/*
 * Runs the app's sign-in screen: it gathers credentials or a provider result, authenticates
 * through AppSyncProcess, runs a full data sync, then returns RESULT_OK with a refresh flag to the
 * calling activity. Email/password and guest login go through customLogin. Google, Facebook,
 * Microsoft and Auth0 results are all funnelled into socialLogin, and both paths share
 * processLoginExtraData and the same syncDataAll callback handling. An SMS path switches between
 * three layouts tracked by mUiStatus: phone entry, entry of a locally generated PIN sent by SMS,
 * then signup or login with credentials derived from the phone number. The provider flags set in
 * onCreate decide which buttons are visible, which SDKs are initialised and how onActivityResult
 * routes results.
 */
package com.belsaro.mdc.android.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auth0.android.result.UserProfile;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.belsaro.android.fancybuttons.FancyButton;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.phonenumber.PhoneNumberUtil;
import com.belsaro.android.lib.util.KeyboardUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.AppUpdater;
import com.belsaro.mdc.android.goalservices.GoalServiceSendSms;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.dialog.RecoverPasswordDialog;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.helper.PreventDblClick;
import com.belsaro.mdc.android.gui.helper.StatusBarHelper;
import com.belsaro.mdc.android.gui.panel.PanelPrivacyAndTerms;
import com.belsaro.mdc.android.support.auth0.Auth0Manager;
import com.belsaro.mdc.android.support.msal.MsalAuthListener;
import com.belsaro.mdc.android.support.msal.MsalAuthManager;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.belsaro.mdc.android.sync.model.Signin;
import com.belsaro.mdc.android.sync.model.SigninExtraData;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;
import com.belsaro.mdc.android.util.DateTimeUtil;
import com.belsaro.mdc.android.util.PinGeneratorUtil;
import com.microsoft.graph.models.extensions.User;
import com.microsoft.identity.client.IAuthenticationResult;

import in.aabhasjindal.otptextview.OtpTextView;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class FrmSingIn extends MdcBaseActivity {

    /**
     * Tag passed to Logger calls throughout this activity.
     */
    public static final String TAG = "FRM_LOGIN";

    /**
     * Key of the boolean extra that endLogin puts in the result intent; it is true when the login
     * finished with a completed sync.
     */
    public static final String RETURN_REFRESH_ALL = "keyreturnrefreshall";

    /**
     * Length of the numeric PIN generated by loginSmsValidatingCode and sent in the SMS.
     */
    private static final int SMS_LOGIN_PIN_DIGITS_COUNT = 6;
    private static final String SMS_LOGIN_DUMMY_DOMAIN_FOR_USER_GENERATED = "smssignup.it";  // Dummy domain used to build the e-mail of a user registering with its mobile number

    /**
     * Which of the three mutually exclusive layouts is showing; onBackPressed reads it to decide
     * between stepping back to the main login and closing.
     */
    private enum UIStatus { MAIN_LOGIN, SMS_ENTER_PHONE_NUMBER, SMS_CODE_CONFIRM }

    // Login Buttons Abilitation
    private boolean mCustomLoginEnabled = false;
    /**
     * Each flag is assigned once in onCreate, before any view is bound, and then controls both a
     * button's visibility and whether its SDK is initialised.
     */
    private boolean mSocialLoginEnabled = false;
    private boolean mFacebookLoginEnabled = false;
    private boolean mGoogleLoginEnabled = false;
    private boolean mMicrosoftLoginEnabled = false;
    private boolean mAuth0LoginEnabled = false;
    private boolean mSmsLoginEnabled = false;
    private boolean mGuestEnabled = false;

    /**
     * Containers switched by showMainLogin, showEnterPhoneNumber and showSmsConfirm; exactly one
     * of the three top-level layouts is visible at a time.
     */
    private LinearLayout llMainLogin = null;
    private LinearLayout llMainSms = null;
    private LinearLayout llSmsConfirm = null;
    private LinearLayout llCustomLogin = null;
    private LinearLayout llSocialLogin = null;

    private TextInputLayout txtUserIL = null;
    private TextInputLayout txtPwdIL  = null;
    private EditText txtUser = null;
    private EditText txtPwd = null;
    private CheckBox chkRememberMe = null;

    private TextView lblSpacer = null;
    /**
     * Optional link under the login form. Its text and listener can be set from string resources
     * in onCreate or replaced by server extra data in processLoginExtraData, and each login
     * attempt hides it.
     */
    private TextView lblExtraButtonCH = null;

    private TextView lblSignupCH = null;
    private TextView lblPasswordRecoverCH = null;
    private TextView txtMessage = null;
    private TextView lblLoginAsGuest = null;

    private FancyButton btnCustomLogin = null;

    private FancyButton btnFacebookLogin = null;
    private FancyButton btnGoogleLogin = null;
    private FancyButton btnMicrosoftLogin = null;
    private FancyButton btnAuth0Login = null;
    private FancyButton btnSmsLogin = null;

    /**
     * Both stay null unless the matching provider is enabled, because they are created only by
     * initFacebookLogin and initGoogleLogin.
     */
    private CallbackManager mFacebookCallbackManager = null;
    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from results
     * for other activities.
     */
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 8659;

    /**
     * Message routing modes for message(): 1 writes to the bottom text view, 3 shows a toast, and
     * any other value is silently ignored.
     */
    private static final int MSG_TYPE_BOTTOMTEXT = 1;
    private static final int MSG_TYPE_TOAST = 3;

    /**
     * Set only by the three show* methods, so it always matches the visible layout.
     */
    private UIStatus mUiStatus;

    /**
     * Binds every view, applies the colour theme, wires each button through double-click and
     * privacy/terms guards, restores the remembered or externally supplied user, and starts on the
     * main login layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_signin);

        // Apply color to the buttons for this form, limiting it to a sub-widget
        ColorHelper.applyAccentColor(getRootView(), getResources().getColor(R.color.frm_login_signup_edit_foreground));

        // Apply the color to the status bar. Decide the style of status bar icons based on background we will display (see above)
        if (ColorHelper.isColorDark( getColor(R.color.frm_login_signup_edit_background) ) )
             StatusBarHelper.setIconStyle(this, StatusBarHelper.StatusBarIconStyle.LIGHT);
        else StatusBarHelper.setIconStyle(this, StatusBarHelper.StatusBarIconStyle.DARK);

        // Button enable
        mGoogleLoginEnabled = false;
        // Only custom login is enabled here; every social provider flag is false, so the social
        // panel and its buttons are hidden and neither SDK is initialised.
        mFacebookLoginEnabled = false;
        mMicrosoftLoginEnabled = false;
        mAuth0LoginEnabled = false;
        mSocialLoginEnabled = false;
        mCustomLoginEnabled = true;

        // SMS/Phone Login
        mSmsLoginEnabled = false;

        // Disable guest login
        mGuestEnabled = false;

        // Main layout
        LinearLayout llMain = findViewById(R.id.llMain);
        // The three switchable layouts are bound before showMainLogin runs at the end of onCreate,
        // which needs them to be non-null.
        llMainLogin = findViewById(R.id.llMainLogin);
        llMainSms = findViewById(R.id.llMainSms);
        llSmsConfirm = findViewById(R.id.llSmsConfirm);

        // Current instance of the singleton used to handle user logged in
        final AppLogin appLogin = AppLogin.getInstance();

        ImageView headerIcon = findViewById(R.id.headerIcon);
        ImageView headerLogoAbout = findViewById(R.id.headerLogoAbout);
        ImageView headerLogoLogin = findViewById(R.id.headerLogoLogin);
        TextView headerText = findViewById(R.id.headerText);
        TextView headerVersionText = findViewById(R.id.headerVersionText);
        headerIcon.setVisibility(View.GONE);
        headerLogoAbout.setVisibility(View.GONE);
        headerLogoLogin.setVisibility(View.GONE);
        headerText.setVisibility(View.GONE);
        headerLogoLogin.setVisibility(View.VISIBLE);
        headerVersionText.setText("Ver. 1.4.13-8283 (8283)");
        txtUserIL = findViewById(R.id.txtUserIL);
        txtPwdIL  = findViewById(R.id.txtPwdIL);
        txtUser = findViewById(R.id.txtUser);
        txtPwd = findViewById(R.id.txtPwd);
        txtMessage = findViewById(R.id.txtMessage);
        txtMessage.setText("");

        chkRememberMe = findViewById(R.id.chkRememberMe);
        chkRememberMe.setVisibility(View.VISIBLE);
        chkRememberMe.setChecked(true);
        chkRememberMe.setEnabled(true);

        llCustomLogin = findViewById(R.id.llCustomLogin);
        llCustomLogin.setVisibility(mCustomLoginEnabled ? View.VISIBLE : View.GONE);

        llSocialLogin = findViewById(R.id.llSocialLogin);
        llSocialLogin.setVisibility(mSocialLoginEnabled ? View.VISIBLE : View.GONE);

        btnFacebookLogin = findViewById(R.id.facebook_login_button);
        btnFacebookLogin.setVisibility(mFacebookLoginEnabled ? View.VISIBLE : View.GONE);
        // Social and custom login buttons run PanelPrivacyAndTerms.checkPrivacyAndTerms after the
        // double-click guard, so nothing starts unless that check passes; guest login, signup and
        // password recovery skip this check.
        btnFacebookLogin.setOnClickListener((v) -> {
            if ( !PreventDblClick.canClick("FrmLogin.btnFacebookLogin")        ) return;
            if ( !PanelPrivacyAndTerms.checkPrivacyAndTerms( FrmSingIn.this) ) return;
            facebookLoginOnclick();
        });

        btnGoogleLogin = findViewById(R.id.google_login_button);
        btnGoogleLogin.setVisibility(mGoogleLoginEnabled ? View.VISIBLE : View.GONE);
        btnGoogleLogin.setOnClickListener((v) -> {
            if ( !PreventDblClick.canClick("FrmLogin.btnGoogleLogin", 300)     ) return;
            if ( !PanelPrivacyAndTerms.checkPrivacyAndTerms( FrmSingIn.this) ) return;
            googleLoginOnClick();
        });

        btnMicrosoftLogin = findViewById(R.id.microsoft_login_button);
        btnMicrosoftLogin.setVisibility(mMicrosoftLoginEnabled ? View.VISIBLE : View.GONE);
        btnMicrosoftLogin.setOnClickListener((v) -> {
            if ( !PreventDblClick.canClick("FrmLogin.btnMicrosoftLogin", 300) ) return;
            if ( !PanelPrivacyAndTerms.checkPrivacyAndTerms( FrmSingIn.this) ) return;
            microsoftLoginOnClick();
        });

        btnAuth0Login = findViewById(R.id.auth0_login_button);
        btnAuth0Login.setVisibility(mAuth0LoginEnabled ? View.VISIBLE : View.GONE);
        btnAuth0Login.setOnClickListener((v) -> {
            if ( !PreventDblClick.canClick("FrmLogin.btnAuth0Login", 300)     ) return;
            if ( !PanelPrivacyAndTerms.checkPrivacyAndTerms( FrmSingIn.this) ) return;
            auth0LoginOnClick();
        });

        btnSmsLogin = findViewById(R.id.sms_login_button);
        btnSmsLogin.setVisibility(mSmsLoginEnabled ? View.VISIBLE : View.GONE);
        btnSmsLogin.setOnClickListener((v) -> {
            if ( !PreventDblClick.canClick("FrmLogin.btnSmsLogin", 300)        ) return;
            if ( !PanelPrivacyAndTerms.checkPrivacyAndTerms( FrmSingIn.this) ) return;
            smsLoginOnClick();
        });

        lblLoginAsGuest  = findViewById(R.id.lblLoginAsGuest);
        lblLoginAsGuest.setVisibility(mGuestEnabled ? View.VISIBLE : View.GONE);
        lblLoginAsGuest.setOnClickListener((v) -> {
            if ( !PreventDblClick.canClick("FrmLogin.lblLoginAsGuest", 300) ) return;
            guestLoginClick();
        });

        btnCustomLogin = findViewById(R.id.custom_signin_button);
        btnCustomLogin.setOnClickListener((v) -> {
            if ( !PreventDblClick.canClick("FrmLogin.btnCustomLogin", 300)     ) return;
            if ( !PanelPrivacyAndTerms.checkPrivacyAndTerms( FrmSingIn.this) ) return;
            customLogin(/*guest*/ false);
        });

        lblSpacer = findViewById(R.id.lblSpacer);
        lblSpacer.setVisibility(View.GONE);

        lblExtraButtonCH = findViewById(R.id.lblExtraButtonCH);
        lblExtraButtonCH.setVisibility(View.GONE);
        String extraButtonTitle = getString(R.string.lbl_frm_login_extra_button);
        // The extra link is shown only when its title resource is non-empty, and a click opens the
        // page only when the URL resource is also non-empty.
        if (!extraButtonTitle.isEmpty()) {
            lblExtraButtonCH.setVisibility(View.VISIBLE);
            lblExtraButtonCH.setText(extraButtonTitle);
            lblExtraButtonCH.setOnClickListener((v) -> {
                String extraButtonUrl = getString(R.string.link_frm_login_extra_button);
                if (!extraButtonUrl.isEmpty()) {
                    if ( !PreventDblClick.canClick("FrmLogin.lblExtraButton", 300)  ) return;
                    openEmbeddedWebPage(lblExtraButtonCH.getText().toString(), extraButtonUrl);
                }
            });
        }

        lblSignupCH = findViewById(R.id.lblSignupCH);
        lblSignupCH.setOnClickListener((v) -> {
            if ( !PreventDblClick.canClick("FrmLogin.lblSignupCH", 300) ) return;
            signup();
        });

        lblPasswordRecoverCH  = findViewById(R.id.lblPasswordRecoverCH);
        lblPasswordRecoverCH.setOnClickListener((v) -> {
            if ( !PreventDblClick.canClick("FrmLogin.lblPasswordRecoverCH", 300) ) return;
            recoverPassword();
        });

        lblSignupCH.setVisibility(View.GONE);
        lblPasswordRecoverCH.setVisibility(View.VISIBLE);


        String userHint = getString(R.string.hint_frm_login_enter_email);
        txtUserIL.setHint(userHint);
        // Configures the username field as an email address input, matching the email hint set
        // just above.
        txtUser.setInputType(  InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // The spacer between the two links is shown only when both are visible; with signup hidden
        // just above, it stays hidden here.
        if (lblSignupCH.getVisibility() == View.VISIBLE &&
                lblPasswordRecoverCH.getVisibility() == View.VISIBLE) {
            lblSpacer.setVisibility(View.VISIBLE);
        }


        // Set up the Terms and Privacy panel
        AppLogin.ActivationType activationType = appLogin.getActivationType();
        PanelPrivacyAndTerms.Type typePrivacyTerms = PanelPrivacyAndTerms.Type.B2C_LOGIN;
        // A TOKEN activation shows the B2B variant of the privacy/terms panel; every other
        // activation type keeps the B2C variant.
        if (activationType == AppLogin.ActivationType.TOKEN) {
            typePrivacyTerms = PanelPrivacyAndTerms.Type.B2B_LOGIN;
        }
        PanelPrivacyAndTerms.setPrivacyAndTermsPanel(
                this,
                llMain,
                typePrivacyTerms,
                getResources().getColor(R.color.frm_login_signup_edit_foreground)
        );


        // If the last logged user has to be remembered, I show it in the username field.
        // If the application has external login parameters I use to login with this parameters
        try {
            // The remembered user is filled in only when remembering is on, a last user exists and
            // the stored name is non-empty.
            if (appLogin.isRememberUserAtLogin() && appLogin.isLastLoggedUser()) {
                String lastLoggedServerUser = appLogin.getLastLoggedServerUser();
                if (!lastLoggedServerUser.equalsIgnoreCase("")) {
                    txtUser.setText(lastLoggedServerUser);
                }
            }
            //login in external user and psw
            if (appLogin.hasExternalLoginParams()) {
                // External credentials overwrite any remembered user set just above.
                txtUser.setText(appLogin.getExternalUser());
                txtPwd.setText(appLogin.getExternalPwd());

                // The login is posted with a 100 ms delay instead of being called directly, so it
                // runs after onCreate returns and the views are laid out. The external parameters
                // are reset before customLogin is called.
                new OSHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        appLogin.resetExternalLoginParams();
                        customLogin( /*guest*/ false);
                    }
                }.sendEmptyMessageDelayed(0,100);
            }

        } catch (Exception ex) {Logger.e(ex);}

        // Each SDK is initialised only for an enabled provider; onActivityResult checks the same
        // flags before touching mFacebookCallbackManager or handling a Google result.
        if (mFacebookLoginEnabled) initFacebookLogin();
        if (mGoogleLoginEnabled) initGoogleLogin();

        // At the start, the main login is shown, at the start is shown that layout
        showMainLogin();


    }

    /**
     * Runs the update check each time the screen comes to the foreground, including after
     * returning from provider sign-in screens.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppUpdater.getInstance().checkUpdate(this);
    }

    @Override
    public void onBackPressed() {

        // Back in an SMS step returns to the main login without finishing the activity. Back from
        // the main login calls endLogin with close set, which goes to closeAppWithoutMessage
        // instead of returning a result.
        if (mUiStatus == UIStatus.SMS_ENTER_PHONE_NUMBER ||
            mUiStatus == UIStatus.SMS_CODE_CONFIRM) {
            // If intermediate layout (phone number/PIN code) is shown then pressing back doesn't exit form but deletes intermediate steps
            showMainLogin();
        }
        else {
            endLogin(/*close*/true, /*refresh*/ false, /*restart*/ false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A matching Google request code is handled first. Every other result goes to the Facebook
        // callback manager, but only when Facebook is enabled, because otherwise that manager is
        // null.
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result to the login manager
        if (mGoogleLoginEnabled && requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
             Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
             googleHandleSignInResult(task);
        }
        else if (mFacebookLoginEnabled) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * Resolves a string resource and forwards it; a failed lookup is logged and nothing is shown.
     */
    private void message(int stringId, int messageType) {
        try {
            String msg = getString(stringId);
            message(msg, messageType);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * The message is trimmed first, and an empty result shows nothing, so a blank status never
     * clears the bottom text or produces an empty toast.
     */
    private void message(String msg, int messageType) {

        msg = StringUtils.trim(msg);
        if (msg.isEmpty()==false) {
            switch (messageType) {

                case MSG_TYPE_BOTTOMTEXT:
                    txtMessage.setText(msg);
                    break;

                case MSG_TYPE_TOAST:
                    showToast(msg);
                    break;
            }
        }
    }


    // ============= Fb Login ===================================================================================================================
    private void initFacebookLogin() {
        // Initialize Facebook Login button
        mFacebookCallbackManager = CallbackManager.Factory.create();
        // Registers with the shared LoginManager. Results reach this callback only because
        // onActivityResult forwards them to mFacebookCallbackManager; cancel and error are just
        // logged and leave the screen as it is.
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Logger.d("FrmLogin.initFacebookLogin.registerCallback onSuccess: " + loginResult);
                        facebookLoginOnSuccess(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        Logger.d("FrmLogin.initFacebookLogin.registerCallback onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.d("FrmLogin.initFacebookLogin.registerCallback onFailure");
                    }
                });
    }

    // ============= GOOGLE Login ===================================================================================================================
    private void initGoogleLogin() {
        // Initialize Google sign in
        String googleClientId = StringUtils.trim(getResources().getString(R.string.google_oauth_id));
        // Sign-in options are built only when the google_oauth_id resource is non-empty after
        // trimming; otherwise mGoogleSignInClient stays null. The requested ID token is later sent
        // to socialLogin as the provider parameter.
        if ( googleClientId.isEmpty() == false  ) {

            // Initiate sign in
            GoogleSignInOptions mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(googleClientId)
                            .requestEmail()
                            .build();

            mGoogleSignInClient = GoogleSignIn.getClient(this, mGoogleSignInOptions);
    }
    }

    /**
     * Overrides the base-class hook to return false for this form.
     */
    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }


    //======================================================================================================================================================================
    private void signup() {
        // Opens the signup form and reacts to its result. If the user is already signed in, the
        // login ends with refresh; if only signed up and both returned credentials are non-empty,
        // they are typed into the fields and a login is triggered.
        showForm(FrmSignUpAndEditProfile.class, null, (resultCode, data) -> {
                if (resultCode == Activity.RESULT_OK && data!=null) {
                    boolean signedUp = data.getBooleanExtra("keyreturnsignedup", false);
                    boolean signedIn = data.getBooleanExtra("keyreturnsignedin", false);
                    String username  = StringUtils.trim(data.getStringExtra("keyusername"));
                    String pwd       = StringUtils.trim(data.getStringExtra("keypwd"));
                    if (signedIn) {
                        // The user is already logged in after signing up.
                        endLogin(/*close*/ false, /*refresh*/true, /*restart*/ false);
                    }
                    else if (signedUp && !username.isEmpty() && !pwd.isEmpty()) {
                        // Sets login credentials and clicks on the login button to proceed.
                        txtUser.setText(username);
                        txtPwd.setText(pwd);
                        // Allow a little time to display
                        new OSHandler().postDelayed(() -> {
                           // callOnClick goes through the same listener as a real tap, so the
                           // double-click guard and privacy/terms check run again. The 200 ms
                           // delay lets the filled fields render first.
                           btnCustomLogin.callOnClick();
                        }, 200);
                    }
                }
            });

    }

    //======================================================================================================================================================================
    private static class RecoverPasswordCount {
        /**
         * Persisted as JSON under the config key "recoverpasswordcount"; Gson maps these two
         * fields by name, so renaming them makes counts saved earlier unreadable.
         */
        private long yyyymmdd;
        private int  count;

        public RecoverPasswordCount(long yyyymmdd, int count) {
            this.yyyymmdd = yyyymmdd;
            this.count = count;
        }
        public long getYyyymmdd() { return yyyymmdd; }
        public int  getCount()    { return count; }
    }

    //======================================================================================================================================================================
    private void recoverPassword() {
        // Gets the config parameter
        AppConfig appConfig = AppConfig.getInstance();
        // Limits password recovery per day with a stored day/count pair. Missing or unparsable
        // data starts a new count of 1. The same stored day increments the count, and a different
        // day resets it to 1. For example, a stored count of 2 for today becomes 3, and the dialog
        // opens only while the new count is at most MAX_RECOVER_PASSWORD_REQUEST_PER_DAY.
        String recoverPasswordCount = appConfig.getStringValue("recoverpasswordcount");
        // Check if used more than 3 times in the same day
        Gson gson = new Gson();
        RecoverPasswordCount recoverPasswordCntObj = null;
        try {
            recoverPasswordCntObj = gson.fromJson(recoverPasswordCount, RecoverPasswordCount.class);
        }
        catch (Exception ex) {
            Logger.e(ex);
        }
        // Stays 0 if date formatting or parsing fails, so that day value is compared and saved as
        // it is.
        long yyyymmddNow = 0;
        try {
            // Format 7: today as yyyyMMdd
            yyyymmddNow = Long.parseLong(DateTimeUtil.convertDateToString(new Date(), 7));
        }
        catch (Exception ex) {
            Logger.e(ex);
        }
        if (recoverPasswordCntObj == null) {
            recoverPasswordCntObj = new RecoverPasswordCount(yyyymmddNow, 1);
        }
        else {
            if (recoverPasswordCntObj.getYyyymmdd() == yyyymmddNow) recoverPasswordCntObj = new RecoverPasswordCount(yyyymmddNow, recoverPasswordCntObj.getCount()+1);
                                                               else recoverPasswordCntObj = new RecoverPasswordCount(yyyymmddNow, 1);
        }
        // Save the value of the parameter for today
        try {
            recoverPasswordCount = gson.toJson(recoverPasswordCntObj, RecoverPasswordCount.class);
        }
        catch (Exception ex) {
            Logger.e(ex);
        }
        // The count is saved before the limit check, so refused attempts still increment it.
        appConfig.setValue("recoverpasswordcount", recoverPasswordCount);
        // Open the password recovery dialog, at most 3 times per day
        if (recoverPasswordCntObj.getCount() <= AppGlobalConstant.MAX_RECOVER_PASSWORD_REQUEST_PER_DAY) {
           RecoverPasswordDialog recoverPasswordDialog = new RecoverPasswordDialog(this);
           recoverPasswordDialog.show();
        }
    }

    //======================================================================================================================================================================
    private void openEmbeddedWebPage(String title, String url) {
        // Sets form param
        Bundle frmParams = new Bundle();
        // The title, URL and zoom flag are passed to FrmWebView as serializable extras; built-in
        // zoom is turned off.
        frmParams.putSerializable("url", url);
        frmParams.putSerializable("title", title);
        frmParams.putSerializable("builtinzoom", false);
        // Shows the web page
        showForm(FrmWebView.class, frmParams, null);
    }


    // ============= Connetti il tablet come Guest ===================================================================================================================
    private void _loginError(int messageRes) {

        // Dopo un login errato faccio il clean dei dati Safety in locale
        AppLogin appLogin = AppLogin.getInstance();
        // Logs out first so that a failed attempt leaves no partial session data, then shows the
        // resource message as a toast. All social and sync failure paths end here.
        appLogin.logout(FrmSingIn.this);

        // Visualizza il messaggio errato
        String messaggio = getResources().getString(messageRes);
        showToast(messaggio);
    }

    /**
     * Guest login reuses customLogin, which replaces the typed credentials with empty strings and
     * forces remember-me on.
     */
    private void guestLoginClick() {
        customLogin( /*guest*/ true);
    }

    // =========================================================================================================================================================
    //============== GOOGLE LOGIN
    private void googleLoginOnClick() {

        // click on login with Google account
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back through onActivityResult with REQUEST_CODE_GOOGLE_SIGN_IN.
        startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
    }
    /**
     * Extracts the email, name and ID token from the completed task. It stores the email and name
     * as external social parameters and starts socialLogin with provider type "GOOGLE" and the ID
     * token as the credential. An ApiException means sign-in failed and goes to _loginError.
     */
    private void googleHandleSignInResult(Task<GoogleSignInAccount> completedTask) {

        try {
            // Signed in successfully
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Save the email and name in the login parameters
            String email = StringUtils.trim(account.getEmail());
            String name  = StringUtils.trim(account.getDisplayName());
            String idToken = StringUtils.trim(account.getIdToken());
            AppLogin appLogin = AppLogin.getInstance();
            appLogin.setUserParamsExtSocialEmail(email);
            appLogin.setUserParamsExtSocialName(name);

            // Activates the device with the social user + token
            socialLogin(email, "GOOGLE", idToken, null);
        }
        catch (ApiException e) {

            // Il fallimento della registrazione ha fatto fallire il login...
            _loginError(R.string.msg_frm_login_social_login_error);
            Logger.e(TAG, e, true);
        }
    }

    // =========================================================================================================================================================
    //========================== Facebook Login
    private void facebookLoginOnclick() {

        // Asks only for the email read permission; the result arrives through the callback
        // registered in initFacebookLogin.
        LoginManager.getInstance().logInWithReadPermissions(FrmSingIn.this, Arrays.asList("email"));
    }

    // ====== Login with facebook ===========================================================================================================================
    private void facebookLoginOnSuccess(final LoginResult loginResult) {

        // Handler that performs the actual socialLogin once the Graph request has produced the
        // email. The email arrives as msg.obj and is used as the username, and the Facebook access
        // token is the credential.
        OSHandler mainHandler = new OSHandler() {
            @Override
            public void handleMessage(Message msg) {

                try {
                     String accessToken = loginResult.getAccessToken().getToken();
                     String username    = (String)msg.obj;
                            username = StringUtils.trim(username);
                     socialLogin(username, "FACEBOOK", accessToken, null);
                }
                catch (Exception e) {
                    // Il fallimento della registrazione ha fatto fallire il login...
                    _loginError(R.string.msg_frm_login_social_login_error);
                    Logger.e(TAG, e, true);
                }
            }
        };

        // Fetches the profile asynchronously with only the email and name fields (set below). A
        // missing field or a JSON error ends in _loginError with the email-specific message, and
        // no message is sent to mainHandler.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
            Logger.d(TAG, "Facebook, FrmLogin.facebookLoginOnSuccess.GraphRequest.newMeRequest response: " + response.toString());
            try {
                String email = StringUtils.trim(response.getJSONObject().getString("email"));
                String name  = StringUtils.trim(response.getJSONObject().getString("name"));
                AppLogin appLogin = AppLogin.getInstance();
                appLogin.setUserParamsExtSocialEmail(email);
                appLogin.setUserParamsExtSocialName(name);
                mainHandler.sendMessage(mainHandler.obtainMessage(email));
            }
            catch (Exception ex) {
                Logger.e(TAG, ex, true);
                _loginError(R.string.msg_frm_login_social_login_error_email);
            }
        });

        Bundle parameters = new Bundle();
        // Limits the Graph response to the two fields read in the callback above.
        parameters.putString("fields", "email, name");  // Request parameters
        request.setParameters(parameters);
        request.executeAsync();

    }

    //============== Microsoft Login ===============================================
    private void microsoftLoginOnClick() {

        // The interactive MSAL prompt uses the application context for the client and this
        // activity for the UI. Both error and user cancel go to _loginError, so cancelling also
        // logs out and shows the social login error.
        MsalAuthManager.acquireTokenWithPrompt(this.getApplicationContext(), this, new MsalAuthListener() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult, User user) {
                microsoftLoginOnSuccess(authenticationResult, user);
                Logger.d("", "OnSuccess ");
            }

            @Override
            public void onError(final Exception e) {
                _loginError(R.string.msg_frm_login_social_login_error);
                Logger.e(TAG, e, true);
            }

            @Override
            public void onCancel() {
                _loginError(R.string.msg_frm_login_social_login_error);
            }
        });
    }

    //============== Auth0 Login ===============================================
    private void auth0LoginOnClick() {
        // Success is moved onto the UI thread with runOnUiThread before auth0LoginOnSuccess
        // touches views; failure calls _loginError directly from the callback.
        Auth0Manager auth0Manager = new Auth0Manager(this);
        auth0Manager.login(new Auth0Manager.LoginCallback() {
            @Override
            public void onSuccess(String username, String descrizione, String parameter, UserProfile profile) {
                FrmSingIn.this.runOnUiThread(() -> {
                    auth0LoginOnSuccess(username, descrizione, parameter, profile);
                });
            }

            @Override
            public void onFailure() {
                _loginError(R.string.msg_frm_login_social_login_error);
            }
        });
    }

    //============== SMS Login ===============================================
    private void smsLoginOnClick() {
        // The SMS flow has only one entry step: show the phone number layout and wire its confirm
        // button.
        smsLoginInputPhoneNumer();
    }

    /**
     * Step one of SMS login. It derives the dialling prefix from the SIM country, and on confirm
     * it validates prefix plus typed number, then tries a login with credentials derived from the
     * number. Success means the user exists, so the session is dropped and the PIN step greets
     * them by name. A failure with an unlisted status is taken to mean a new user, so the PIN step
     * adds name fields.
     */
    private void smsLoginInputPhoneNumer() {
        // Show main screen to insert phone number
        showEnterPhoneNumber();
        // Fetches relevant elements (input strings, button)
        EditText txtPhoneNumberPrefix = findViewById(R.id.txtPhoneNumberPrefix);
        final EditText txtPhoneNumber = findViewById(R.id.txtPhoneNumber);
        // Clears any number left from a previous attempt, because the layout is reused.
        txtPhoneNumber.setText("");
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a SIM country code no prefix can be set, so the flow stops with an error dialog
        // that returns to the main login.
        String countryCode = tm.getSimCountryIso().toUpperCase();
        if (!StringUtils.trim(countryCode).isEmpty()) {
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
            // Get phone prefix
            final String prefix = phoneUtil.getPhone(countryCode);
            Logger.d(TAG, prefix);
            // Set prefix
            txtPhoneNumberPrefix.setText(prefix);
            // Set click listener for "Confirm" button
            FancyButton btnConfirmPhoneNumber = findViewById(R.id.sms_phone_number_confirm_button);
            // Replacing the listener on each entry keeps one active handler, bound to the prefix
            // computed on this entry.
            btnConfirmPhoneNumber.setOnClickListener((view) -> {
                if (!PreventDblClick.canClick("FrmLogin.btnConfirmPhoneNumber"))
                    return;
                // The number is the prefix followed by the raw typed text, with no trimming; the
                // same string later builds the email, the password and the SMS recipient.
                String phoneNumber = prefix + txtPhoneNumber.getText().toString();
                // Verify phone validity according to libphonenumber
                boolean isValid = false;
                try {
                    // Any parse exception leaves isValid false, so a malformed number gets the
                    // invalid-number dialog, which keeps the user on the phone entry screen.
                    isValid = phoneUtil.isValidNumber(phoneUtil.parse(phoneNumber, null));
                } catch (Exception e) {
                    Logger.e(TAG, e, "smsLoginOnClick");
                }
                // If phone number is valid, start authentication
                if (isValid) {
                    // Show a dialog to let user know we are logging in...
                    ProgressDialog.showWaitingDialog(this);
                    // Generate email
                    final String userMail = phoneNumber + "@" + SMS_LOGIN_DUMMY_DOMAIN_FOR_USER_GENERATED;
                    // Password derived from the phone number
                    final String md5Pwd = StringUtils.md5(phoneNumber);
                    // *** Login Step 1: try to login in
                    AppSyncProcess.getInstance().loginWithRedirect(userMail, md5Pwd, AppLogin.LoginMethod.B2C_CUSTOM, /*remember*/ true, new AppSyncProcess.SigninCallback() {
                        // Connection, general, unsupported-provider and expired-password failures
                        // end the flow with numbered error codes 1000 to 1002. Every other status
                        // is treated as an unknown user and moves to PIN generation in signup mode
                        // with an empty description.
                        @Override
                        public void onFailure(String status, String msg, SigninExtraData extraData) {
                            Logger.d(TAG, "SMS loginWithRedirect status: " + status);
                            Logger.d(TAG, "SMS loginWithRedirect error: " + msg);
                            boolean requestSignup = false;
                            if (status.equalsIgnoreCase("CONNECTION") ||
                                status.equalsIgnoreCase("GENERAL")) {
                                loginSmsShowErrorMessage(String.format(getString(R.string.msg_frm_login_sms_err_general), "1000"), true);
                            }
                            else if (status.equalsIgnoreCase("REDIRECT_PROVIDER_NOT_SUPPORTED")) {
                                loginSmsShowErrorMessage(String.format(getString(R.string.msg_frm_login_sms_err_general), "1001"), true);
                            }
                            else if (status.equalsIgnoreCase("PASSWORD_EXPIRED")) {
                                loginSmsShowErrorMessage(String.format(getString(R.string.msg_frm_login_sms_err_general), "1002"), true);
                            }
                            else {
                                requestSignup = true;
                            }
                            // If the only reason to fail have been that the user did not exist
                            // we can proceed with PIN generation and send SMS message
                            if (requestSignup) {
                                loginSmsValidatingCode(phoneNumber, true, "");
                            }
                        }

                        @Override
                        public void onSuccess(Signin login) {
                            // The probe login is undone at once; the real login happens only after
                            // the PIN is confirmed in loginSmsLogin.
                            Logger.d(TAG, "SMS loginWithRedirect success ");
                            // Logout
                            AppLogin.getInstance().logout(FrmSingIn.this);
                            // Builds the greeting from name and surname when the profile has extra
                            // info, otherwise from its description. Any exception leaves the
                            // greeting empty instead of stopping the flow.
                            String userDesc = "";
                            try {
                                if ( login.getUserProfile().getExtraInfo() != null) {
                                    userDesc = login.getUserProfile().getExtraInfo().getName() + " " + login.getUserProfile().getExtraInfo().getSurname();
                                }
                                else {
                                    userDesc = login.getUserProfile().getDescrizione();
                                }
                            }
                            catch (Exception ex) {
                                Logger.e(TAG, ex, "smsLoginInputPhoneNumer.loginWithRedirect.onSuccess");
                            }
                            loginSmsValidatingCode(phoneNumber, false, userDesc);
                        }
                    });
                } else {
                    loginSmsShowErrorMessage(getString(R.string.msg_frm_login_invalid_phone_number), false);
                }
            });
        } else {
            loginSmsShowErrorMessage(getString(R.string.msg_frm_login_sim_card_not_found), true);
        }
    }

    /**
     * Generates a PIN, sends it by SMS, and prepares the confirm layout for either a returning
     * user or a new one. The PIN lives only in this method's closure and is compared on the
     * device, so every call sends a new PIN and rebinds the confirm button to it.
     */
    private void loginSmsValidatingCode(String phoneNumber, final boolean userNeedsToRegister, final String userDesc) {
        // Generate PIN
        final String pin = PinGeneratorUtil.numericPIN(SMS_LOGIN_PIN_DIGITS_COUNT);
        // The PIN is inserted into the SMS text through the resource's format placeholder.
        final String m = String.format(getString(R.string.msg_frm_login_sms_confirm_pin), pin);
        // Send SMS message
        new GoalServiceSendSms().sendSms(phoneNumber, m, new GoalServiceSendSms.Callback() {

            @Override
            public void onSuccess() {
                // The confirm layout is shown only after the SMS is sent; on send failure the
                // waiting dialog closes and the error dialog returns to the main login.
                showSmsConfirm();
                ProgressDialog.dismissDialogs();
            }

            @Override
            public void onError() {
                // Restore main screen
                ProgressDialog.dismissDialogs();
                loginSmsShowErrorMessage(getString(R.string.msg_frm_login_sms_send_error), true);
            }
        });

        // The confirm views are filled while the SMS is still being sent, so the layout is ready
        // when showSmsConfirm makes it visible.
        TextView txtWelcomeBack = findViewById(R.id.txtWelcomeBack);
        LinearLayout llSmsSignup = findViewById(R.id.llSmsSignup);
        final EditText txtSmsConfirmNome = findViewById(R.id.txtSmsConfirmNome);
        final EditText txtSmsConfirmCognome = findViewById(R.id.txtSmsConfirmCognome);
        TextView lblInfoNumber = findViewById(R.id.lblInfoNumber);
        final OtpTextView txtConfirmCode = findViewById(R.id.txtConfirmCode);
        FancyButton btnConfirmCode = findViewById(R.id.sms_confirm_code_button);
        txtConfirmCode.setOTP("");

        // Name and surname fields are shown only for registration, and the welcome-back line only
        // for an existing user.
        llSmsSignup.setVisibility(userNeedsToRegister ? View.VISIBLE : View.GONE);
        txtSmsConfirmNome.setText("");
        txtSmsConfirmCognome.setText("");

        txtWelcomeBack.setVisibility(!userNeedsToRegister ? View.VISIBLE : View.GONE);
        txtWelcomeBack.setText(String.format(getString(R.string.msg_frm_login_sms_welcome_back),
                                             StringUtils.trim(userDesc)));

        // Masks the middle of the number by keeping the first 5 and last 2 characters around six
        // asterisks. For example, a 3-character prefix plus 10 typed digits gives 13 characters
        // and shows as 5 + 6 asterisks + 2. The string must have at least 5 characters for the
        // first substring.
        String partialPhoneNumber = phoneNumber.substring(0, 5) + "******" + phoneNumber.substring(phoneNumber.length() - 2);
        lblInfoNumber.setText(String.format(getString(R.string.msg_frm_login_insert_sms_security_code2), partialPhoneNumber));

        // Set click listener for "Confirm" button
        btnConfirmCode.setOnClickListener((view) -> {
            // The waiting dialog opens before validation, so every early return below closes it
            // first.
            if (!PreventDblClick.canClick("FrmLogin.btnConfirmSmsCode"))
                return;
            // Once button is pressed we can show a compact waiting dialog (if successful authentication
            ProgressDialog.showWaitingDialog(this);
            // Check if pin entered is equal to the generated one
            if (txtConfirmCode.getOTP().equals(pin)) {
                if (userNeedsToRegister) {
                    String userMail = phoneNumber + "@" + SMS_LOGIN_DUMMY_DOMAIN_FOR_USER_GENERATED;
                    // Password derived from the phone number
                    String md5Pwd = StringUtils.md5(phoneNumber);
                    String nome = StringUtils.trim(txtSmsConfirmNome.getText().toString());
                    // *** Signup check
                    if (nome.length() < 2) {
                        ProgressDialog.dismissDialogs();
                        txtSmsConfirmNome.setError(getString(R.string.msg_frm_login_err_name_required));
                        txtSmsConfirmNome.requestFocus();
                        return;
                    }
                    String cognome = StringUtils.trim(txtSmsConfirmCognome.getText().toString());
                    if (cognome.length() < 2) {
                        ProgressDialog.dismissDialogs();
                        txtSmsConfirmCognome.setError(getString(R.string.msg_frm_login_err_surname_required));
                        txtSmsConfirmCognome.requestFocus();
                        return;
                    }
                    // Signup mode
                    String azienda = "";
                    String smartphone = "";
                    // *** Sign up process
                    AppSyncProcess.getInstance().signup(userMail, md5Pwd, azienda, "", cognome, smartphone, AppLogin.LoginMethod.B2C_CUSTOM, /*remember*/ true, new AppSyncProcess.SignupCallback() {
                        @Override
                        public void onFailure(final String status, final String statusDescription, SignupExtraData extraData) {
                            ProgressDialog.dismissDialogs();
                            Logger.d(TAG, "SMS signup status: " + status);
                            Logger.d(TAG, "SMS signup error: " + statusDescription);
                            Logger.d(TAG, "SMS signup LoginExtraData: " + extraData);
                            boolean tryLogin = false;
                            // Connection, general, unauthorised-domain and disabled-user statuses
                            // stop with codes 2000 to 2002. Any other status falls through to a
                            // login with the same credentials.
                            if (status.equals("CONNECTION") ||
                                status.equals("GENERAL")) {
                                loginSmsShowErrorMessage(String.format(getString(R.string.msg_frm_login_sms_err_general), "2000"), true);
                            }
                            else if (status.equals("REDIRECT_UNAUTHORIZED_DOMAIN")) {
                                loginSmsShowErrorMessage(String.format(getString(R.string.msg_frm_login_sms_err_general), "2001"), true);
                            }
                            else if (status.equals("REDIRECT_USER_DISABLED")) {
                                loginSmsShowErrorMessage(String.format(getString(R.string.msg_frm_login_sms_err_general), "2002"), true);
                            }
                            else {
                                tryLogin = true;
                            }
                            //
                            // If this signup has failed one of the possible causes could be
                            // that a user was already registered with that phone number/pin
                            // In that case we silently perform a login attempt with same credentials
                            // to let the same user recover the login
                            //
                            if (tryLogin) {
                                loginSmsLogin(phoneNumber);
                            }
                        }

                        @Override
                        public void onSuccess(Signup signup, Signin login) {
                            Logger.d(TAG, "SMS onSuccess signup: " + signup);
                            Logger.d(TAG, "SMS onSuccess login: " + login);
                            // if the result is success I can try to redirect!
                            loginSmsLogin(phoneNumber);
                        }
                    });
                } else {
                    // Login
                    loginSmsLogin(phoneNumber);
                }
            } else {
                loginSmsShowErrorMessage(getString(R.string.msg_frm_login_sms_confirm_pin_invalid), false);
                ProgressDialog.dismissDialogs();
            }
        });
    }

    /**
     * Final SMS step. It logs in with the derived credentials. On success it resets and applies
     * the session timeout and extra data, then runs a full sync and returns to the caller with
     * refresh. On failure it logs out and shows codes 3000 to 3003 for the listed statuses.
     */
    private void loginSmsLogin(String phoneNumber) {
        // *** Login
        final AppLogin appLogin = AppLogin.getInstance();
        // These credentials must match the ones built in smsLoginInputPhoneNumer and used for
        // signup; changing one derivation without the others breaks login for existing SMS users.
        final String userMail = phoneNumber + "@" + SMS_LOGIN_DUMMY_DOMAIN_FOR_USER_GENERATED;
        // Password derived from the phone number
        final String md5Pwd = StringUtils.md5(phoneNumber);
        AppSyncProcess.getInstance().loginWithRedirect(userMail, md5Pwd, AppLogin.LoginMethod.B2C_CUSTOM, /*remember*/ true, new AppSyncProcess.SigninCallback() {
            @Override
            public void onFailure(final String status, final String statusDescription, SigninExtraData loginExtraData) {
                ProgressDialog.dismissDialogs();
                appLogin.logout(FrmSingIn.this);
                Logger.d(TAG, "SMS loginWithRedirect status: " + status);
                Logger.d(TAG, "SMS loginWithRedirect error: " + statusDescription);
                if (status.equalsIgnoreCase("CONNECTION") ||
                    status.equalsIgnoreCase("GENERAL")) {
                    loginSmsShowErrorMessage(String.format(getString(R.string.msg_frm_login_sms_err_general), "3000"), true);
                }
                else if (status.equalsIgnoreCase("REDIRECT_PROVIDER_NOT_SUPPORTED")) {
                    loginSmsShowErrorMessage(String.format(getString(R.string.msg_frm_login_sms_err_general), "3001"), true);
                }
                else if (status.equalsIgnoreCase("PASSWORD_EXPIRED")) {
                    loginSmsShowErrorMessage(String.format(getString(R.string.msg_frm_login_sms_err_general), "3002"), true);
                }
                else if (status.equalsIgnoreCase("LOGIN_FAILED")) {
                    loginSmsShowErrorMessage(String.format(getString(R.string.msg_frm_login_sms_err_general), "3003"), true);
                }
            }

            @Override
            public void onSuccess(Signin login) {
                Logger.d(TAG, "SMS loginWithRedirect success ");
                ProgressDialog.dismissDialogs();
                // Imposto a zero il timeout di validità sessione che ha il login
                appLogin.setLoginSessionTimeout(0);
                // I've received a login timer session from the website,
                // I set it in the current application param
                if (login.getLoginExtraData() != null) {
                    SigninExtraData loginExtraData = login.getLoginExtraData();
                    processLoginExtraData(loginExtraData);
                }
                // Syncronize data between the device and the web site
                AppSyncProcess.getInstance().syncDataAll(FrmSingIn.this, new AppSyncProcess.SyncDataCallback() {

                    @Override
                    public void onStartContest(int taskId) {
                        // Task 1 shows the data sync progress dialog and task 2 the bundle
                        // progress dialog; other task ids show nothing.
                        if (taskId == 1) {
                            showProgressSyncDialog();
                        }
                        else if (taskId == 2) {
                            showProgressSyncBundleDialog();
                        }
                    }

                    @Override
                    public void onSuccess(boolean completedNow, boolean seviceCalled, int taskIdCompleted, AppSyncProcess.DataChanged dataChanged) {
                        closeProgressDialogs();
                        //Il  done restituisco true al frmmain alla routine onresume(la q rifa il reload dei box)
                        endLogin(/*close*/ false, /*refresh*/ true, /*restart*/ false);
                    }

                    @Override
                    public void onFailure() {

                        // Dopo un login errato faccio il clean dei dati Safety in locale
                        closeProgressDialogs();
                        // Visualizza il messaggio errato
                        _loginError(R.string.msg_frm_login_err_login);
                    }
                });
            }
        });
    }

    /**
     * Shows a one-button dialog. When returnToMainLogin is true, pressing OK resets the screen to
     * the main login; otherwise the current SMS step stays visible for a retry.
     */
    private void loginSmsShowErrorMessage(String message, final boolean returnToMainLogin) {
        showDialog(message, getString(R.string.lbl_ok), new MessageDialog.DialogCallback() {
            @Override
            public void onPositiveButton(String postValue) {
                if (returnToMainLogin) showMainLogin();
            }
        });
    }

    //============== Ms Login ===============================================
    private void microsoftLoginOnSuccess(final IAuthenticationResult authenticationResult, final User user) {

        // Get the login => user email
        final String username = authenticationResult.getAccount().getUsername();
        // An empty account username cannot identify the user, so the flow stops before any server
        // call.
        if (StringUtils.trim(username).isEmpty()) {
            // Il fallimento della registrazione ha fatto fallire il login...
            closeProgressDialogs();
            _loginError(R.string.msg_frm_login_social_login_error);
        }
        else {
            OSHandler mainHandler = new OSHandler() {
                @Override
                public void handleMessage(Message msgReg) {
                    try {
                        // The MSAL access token is the credential. Job title and office location
                        // from the Graph user go in the extra parameters only when a user object
                        // was returned; the stored social email comes from user.mail, while the
                        // login username comes from the account.
                        String token = authenticationResult.getAccessToken();
                        HashMap<String, String> userParams = new HashMap<>();
                        if (user != null) {
                            userParams.put("mail", StringUtils.trim(username));
                            userParams.put("jobTitle", StringUtils.trim(user.jobTitle));
                            userParams.put("officeLocation", StringUtils.trim(user.officeLocation));
                            AppLogin appLogin = AppLogin.getInstance();
                            appLogin.setUserParamsExtSocialEmail(StringUtils.trim(user.mail));
                            appLogin.setUserParamsExtSocialName(StringUtils.trim(user.displayName));
                        }
                        socialLogin(username, "MICROSOFT", token, userParams);
                    } catch (Exception e) {
                        Logger.e(TAG, e, true);
                        // Il fallimento della registrazione ha fatto fallire il login...
                        _loginError(R.string.msg_frm_login_social_login_error);
                    }
                }
            };
            // Sincronizza la registrazione
            mainHandler.sendEmptyMessage();
        }
    }

    //============== Auth0 Login ===============================================
    private void auth0LoginOnSuccess(final String username, final String descrizione, final String parameter, final UserProfile profile) {

        // Get the login => user email
        if (StringUtils.trim(username).isEmpty()) {
            // Il fallimento della registrazione ha fatto fallire il login...
            closeProgressDialogs();
            _loginError(R.string.msg_frm_login_social_login_error);
        }
        else {
            // Collects the Auth0 profile's extra info, user metadata and app metadata as JSON
            // strings, each only when present and non-empty, under their own keys next to the
            // mail. It stores the username and description as social email and name, then calls
            // socialLogin with type "AUTH0" and the callback's parameter as the credential.
            OSHandler mainHandler = new OSHandler() {
                @Override
                public void handleMessage(Message msgReg) {
                    try {
                        Gson GSON = new Gson();
                        HashMap<String, String> userParams = new HashMap<>(1);
                        userParams.put("mail", StringUtils.trim(username));
                        if (profile != null) {
                            if (profile.getExtraInfo() != null && profile.getExtraInfo().size() > 0) {
                                userParams.put("userExtraInfo", GSON.toJson(profile.getExtraInfo()));
                            }
                            if (profile.getUserMetadata() != null && profile.getUserMetadata().size() > 0) {
                                userParams.put("userMetadata", GSON.toJson(profile.getUserMetadata()));
                            }
                            if (profile.getAppMetadata() != null && profile.getAppMetadata().size() > 0) {
                                userParams.put("userAppdata", GSON.toJson(profile.getAppMetadata()));
                            }
                        }
                        // *** Save social login info
                        AppLogin appLogin = AppLogin.getInstance();
                        appLogin.setUserParamsExtSocialEmail(username);
                        appLogin.setUserParamsExtSocialName(descrizione);
                        // ***
                        socialLogin(username, "AUTH0", parameter, userParams);
                    } catch (Exception e) {
                        Logger.e(TAG, e, true);
                        // Il fallimento della registrazione ha fatto fallire il login...
                        _loginError(R.string.msg_frm_login_social_login_error);
                    }
                }
            };
            // Sincronizza la registrazione
            mainHandler.sendEmptyMessage();
        }
    }

    // ============= Login with User e Psw =====================================================================================================================================================
    private boolean processLoginExtraData(SigninExtraData extraData) {
        // Applies server extra data: an info dialog, a replacement extra link, a session timeout
        // override and a page to open automatically. It returns true only when the info dialog was
        // shown, which failure callers use to skip their generic error message.
        boolean extraDataInfoExists = false;
        if (extraData != null) {
            // *** Extra data info messagge
            if (extraData.getInfoMessage() != null && !extraData.getInfoMessage().isEmpty()) {
                showDialog(extraData.getInfoMessage(), getResources().getString(R.string.lbl_ok));
                extraDataInfoExists = true; // mi serve per sapere se visualizza documenti di cortesia (o da url o da pagina html)
            }
            // *** Extra data button
            if (extraData.getExtraButtonTitle() != null && !extraData.getExtraButtonTitle().isEmpty()
                    && extraData.getExtraButtonUrl() != null && !extraData.getExtraButtonUrl().isEmpty()) {
                try {
                    lblExtraButtonCH.setVisibility(View.VISIBLE);
                    lblExtraButtonCH.setText(extraData.getExtraButtonTitle());
                    // The new listener drops the extra link's double-click guard and replaces the
                    // one set from resources in onCreate.
                    lblExtraButtonCH.setOnClickListener((v) -> {
                        openEmbeddedWebPage(lblExtraButtonCH.getText().toString(), extraData.getExtraButtonUrl());
                    });
                } catch (Exception ex) {
                    ;
                }
            }
            // *** Overwrites the session timeout (local setting)
            if (extraData.getSessionExpiration() != null) {
                // The server interval is stored in seconds and overrides the 0 that success
                // callers set just before.
                long durationSec = extraData.getSessionExpiration().getIntervalSec();
                AppLogin appLogin = AppLogin.getInstance();
                appLogin.setLoginSessionTimeout(durationSec);
            }
            // *** Auto open URL
            if (extraData.getAutoOpenUrl() != null && !extraData.getAutoOpenUrl().isEmpty()) {
                try {
                    openEmbeddedWebPage(extraData.getAutoOpenUrlTitle(), extraData.getAutoOpenUrl());
                } catch (Exception ex) {}
            }
        }
        return extraDataInfoExists;
    }

    /**
     * Validates the typed credentials, logs out any current session, and logs in with remember-me
     * taken from the checkbox when it is visible. Password expiry opens the change-password form;
     * other failures show extra data or a toast; success applies extra data, syncs and ends the
     * login with refresh.
     */
    private void customLogin(boolean guest) {

        KeyboardUtils.hideKeyboard(FrmSingIn.this, txtUser);

        final String userFromKeyboard;
        final String pwdFromKeyboard;
        final boolean rememberMeFromKeyboard;

        // Current instance of the singleton used to handle user logged in
        final AppLogin appLogin = AppLogin.getInstance();

        // In case of guest login, I pass the fixed username and password
        userFromKeyboard = (guest ? "" : StringUtils.trim(txtUser.getText().toString()));
        pwdFromKeyboard  = (guest ? "" : StringUtils.trim(txtPwd.getText().toString()));
        // Guest login always remembers. A hidden checkbox counts as unchecked, so remember-me is
        // off unless it is visible and checked.
        rememberMeFromKeyboard = (guest ? true : (chkRememberMe.getVisibility()==View.VISIBLE ? chkRememberMe.isChecked() : false));

        // With not remember option (but I verify that the remember me is in the layout) I don't have to enter any user and password
        if (txtUser.getVisibility()==View.VISIBLE && userFromKeyboard.isEmpty()) {
            txtUser.setError(getString(R.string.msg_general_value_required));
            return;
        }
        if (txtPwd.getVisibility()==View.VISIBLE  && pwdFromKeyboard.isEmpty()) {
            txtPwd.setError(getString(R.string.msg_general_value_required));
            return;
        }

        // Show a dialog to let user know we are logging in...
        ProgressDialog.showWaitingDialog(FrmSingIn.this);

        // Prima di attivare un nuovo device controllo che ce ne sia uno precedente da sincronizzare
        if (existOldAccountDataToSync() == false) {
            // existOldAccountDataToSync returns false, so every custom login starts from a
            // logged-out state.
            appLogin.logout(FrmSingIn.this);
        }

        // Login Timout view
        lblExtraButtonCH.setVisibility(View.INVISIBLE);

        AppLogin.LoginType loginType = appLogin.getLoginType();

        ///////////////////////////////////////////////////////////
        // Gets user/password strings for authentication
        //
        String loginAuthUser = userFromKeyboard;
        String loginAuthPwd  = pwdFromKeyboard;

        //
        // If login type involves only typing a username
        // it substitutes the username in the field for authentication
        // (This allows usage via AppSyncProcess.loginWithRedirect(user, pwd)
        if (loginType == AppLogin.LoginType.USER_ONLY || loginType == AppLogin.LoginType.NUMERIC_USER_ONLY) {
            // For user-only login types the username is also sent as the password; for example,
            // typing "12345" sends "12345" for both.
            loginAuthPwd = loginAuthUser;
        }

        // Creo l'istanza per eseguire il login...
        final String sTypedUser = userFromKeyboard;
        AppSyncProcess.getInstance().loginWithRedirect(loginAuthUser, loginAuthPwd, AppLogin.LoginMethod.B2C_CUSTOM, /*remember*/ rememberMeFromKeyboard, new AppSyncProcess.SigninCallback() {
            @Override
            public void onFailure(String status, String statusDescription, SigninExtraData loginExtraData) {
                // Dopo un login errato faccio il clean dei dati Safety in locale
                ProgressDialog.dismissDialogs();
                appLogin.logout(FrmSingIn.this);
                // Prepare error messagge...
                if (status.equals("PASSWORD_EXPIRED")) {
                    txtPwd.setText("");
                    showDialog(getString(R.string.msg_frm_login_password_expired_change_required), getString(R.string.lbl_ok), new MessageDialog.DialogCallback() {
                        @Override
                        public void onPositiveButton(String postValue) {
                            Bundle params = new Bundle();
                            params.putString("keyserveruser", sTypedUser);
                            params.putBoolean("keyforcechange", true);
                            showForm(FrmChangePassword.class, params, null);
                        }
                    });
                }
                else {
                    // May return an extra data info
                    if (!processLoginExtraData(loginExtraData)) {
                        if (status.equals("USER_NOT_VERIFIED")) {
                            message(R.string.msg_frm_login_user_not_verified, MSG_TYPE_TOAST);
                        }
                        else {
                            // When the server gives no description, the status code is used
                            // instead. For example, status "X" with an empty description shows the
                            // login error text, a newline, then "X".
                            statusDescription = StringUtils.trim(statusDescription);
                            String errMsg = "";
                            if (statusDescription.isEmpty()) statusDescription = StringUtils.trim(status);
                            errMsg = getString(R.string.msg_frm_login_err_login) + "\n" + statusDescription;
                            message(errMsg, MSG_TYPE_TOAST);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(Signin login) {
                closeProgressDialogs();
                // Imposto a zero il timeout di validità sessione che ha il login
                appLogin.setLoginSessionTimeout(0);
                // I've received a login timer session from the website,
                // I set it in the current application param
                if (login.getLoginExtraData() != null) {
                    SigninExtraData loginExtraData = login.getLoginExtraData();
                    processLoginExtraData(loginExtraData);
                }
                // Syncronize data between the device and the web site
                AppSyncProcess.getInstance().syncDataAll(FrmSingIn.this, new AppSyncProcess.SyncDataCallback() {

                    @Override
                    public void onStartContest(int taskId) {
                        if (taskId == 1) {
                            showProgressSyncDialog();
                        }
                        else if (taskId == 2) {
                            showProgressSyncBundleDialog();
                        }
                    }

                    @Override
                    public void onSuccess(boolean completedNow, boolean seviceCalled, int taskIdCompleted, AppSyncProcess.DataChanged dataChanged) {
                        closeProgressDialogs();
                        //Il  done restituisco true al frmmain alla routine onresume(la q rifa il reload dei box)
                        endLogin(/*close*/ false, /*refresh*/ true, /*restart*/ false);
                    }

                    @Override
                    public void onFailure() {

                        // Dopo un login errato faccio il clean dei dati Safety in locale
                        closeProgressDialogs();
                        // Visualizza il messaggio errato
                        _loginError(R.string.msg_frm_login_err_login);
                    }
                });
            }
        });
    }


    // ==============================================================================================================================================================
    private void socialLogin(final String username, final String socialType, final String socialParameter, final HashMap<String, String> userParams) {

        // Logs a provider-verified user in. When a different user logged in last, it first checks
        // existOldAccountDataToSync, then clears the extra link and calls loginSocialWithRedirect.
        // Failures log out and show either extra data or a generic toast; success resets the
        // timeout, applies extra data, syncs and returns to the caller.
        KeyboardUtils.hideKeyboard(FrmSingIn.this, txtUser);

        ProgressDialog.showWaitingDialog(FrmSingIn.this);
        final AppLogin appLogin = AppLogin.getInstance();

        // Prima di attivare un nuovo device controllo che ce ne sia uno precedente da sincronizzare
        String lastLoggedServerUser = appLogin.getLastLoggedServerUser();
        boolean canReadOldAccountData = false;
        // The old-account check runs only when the last user is non-empty and differs from the new
        // one, compared case-insensitively; the same user logging in again skips it.
        if (lastLoggedServerUser.equals("") == false && lastLoggedServerUser.equalsIgnoreCase(username) == false) {
            canReadOldAccountData = true;
        }
        if (canReadOldAccountData) {
            if (existOldAccountDataToSync()) return;
        }

        // Timout session
        lblExtraButtonCH.setVisibility(View.INVISIBLE);

        // Creo l'istanza per eseguire il login...
        AppSyncProcess.getInstance().loginSocialWithRedirect(username, socialType, socialParameter, userParams, new AppSyncProcess.SigninCallback() {
            @Override
            public void onFailure(String status, String statusDescription, SigninExtraData loginExtraData) {
                // Dopo un login errato faccio il clean dei dati Safety in locale
                closeProgressDialogs();
                appLogin.logout(FrmSingIn.this);
                // May return an extra data info
                if (!processLoginExtraData(loginExtraData)) {
                    // Show a standard message (if loginExtraData wasn't present)
                    showToast(getString(R.string.msg_frm_login_err_login));
                }
            }

            @Override
            public void onSuccess(Signin login) {
                closeProgressDialogs();
                // Imposto a zero il timeout di validità sessione che ha il login
                appLogin.setLoginSessionTimeout(0);
                // I've received a login timer session from the website,
                // I set it in the current application param
                if (login.getLoginExtraData() != null) {
                    SigninExtraData loginExtraData = login.getLoginExtraData();
                    processLoginExtraData(loginExtraData);
                }
                // Syncronize data between the device and the web site
                AppSyncProcess.getInstance().syncDataAll(FrmSingIn.this, new AppSyncProcess.SyncDataCallback() {

                    @Override
                    public void onStartContest(int taskId) {
                        if (taskId == 1) {
                            showProgressSyncDialog();
                        }
                        else if (taskId == 2) {
                            showProgressSyncBundleDialog();
                        }
                    }

                    @Override
                    public void onSuccess(boolean completedNow, boolean seviceCalled, int taskIdCompleted, AppSyncProcess.DataChanged dataChanged) {
                        closeProgressDialogs();
                        //Il  done restituisco true al frmmain alla routine onresume(la q rifa il reload dei box)
                        endLogin(/*close*/ false, /*refresh*/ true, /*restart*/ false);
                    }

                    @Override
                    public void onFailure() {
                        // Dopo un login errato faccio il clean dei dati Safety in locale
                        closeProgressDialogs();
                        // Visualizza il messaggio errato
                        _loginError(R.string.msg_frm_login_err_login);
                    }
                });
            }
        });
    }

    // =========================================================================================================================================================
    private void endLogin(boolean close, boolean hasSynchronized, boolean restartApp) {
        // Three exits. close hands over to closeAppWithoutMessage, restartApp restarts the app,
        // and otherwise the activity finishes with RESULT_OK and RETURN_REFRESH_ALL set to
        // hasSynchronized. Every success path above uses the last exit with hasSynchronized true.
        if (close) closeAppWithoutMessage(false);
        else {
            if (restartApp) {
                restartAppWithDefaultMessage();
            }
            else {
                // Returns the result to the calling activity
                Bundle params = new Bundle();
                params.putBoolean(RETURN_REFRESH_ALL, hasSynchronized);
                Intent intent = new Intent();
                intent.putExtras(params);
                setFrmResult(Activity.RESULT_OK, intent);
                // Closes the login screen
                finish();
            }
        }
    }

    /**
     * Computes the SHA-1 digest of the first signing certificate and Base64-encodes it without
     * line wraps. It then builds an msauth redirect URI with the package name as authority and the
     * hash as path and logs it; any failure is logged.
     */
    private void testMsSignature() {
        String packageName = getPackageName();
        Logger.d(TAG, "testMsSignature packageName: " + packageName);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                    Signature signature = signatures[0];
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    String signatureBase64 = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                    Logger.d(TAG, "testMsSignature: " + signatureBase64);
                    String temp = new Uri.Builder()
                            .scheme("msauth")
                            .authority(packageName)
                            .appendPath(signatureBase64)
                            .build()
                            .toString();
                    Logger.d(TAG, "testMsSignature reverseUri: " + temp);
            }
        }
        catch (Exception ex) {
            Logger.e(TAG, ex, "testMsSignature");
        }
	}


    /**
     * Each show method sets mUiStatus together with the layout visibility, so onBackPressed always
     * sees the state that is on screen.
     */
    private void showMainLogin() {
        mUiStatus = UIStatus.MAIN_LOGIN;
        llMainSms.setVisibility(View.GONE);
        llSmsConfirm.setVisibility(View.GONE);
        llMainLogin.setVisibility(View.VISIBLE);
    }

    private void showEnterPhoneNumber() {
        mUiStatus = UIStatus.SMS_ENTER_PHONE_NUMBER;
        llMainLogin.setVisibility(View.GONE);
        llSmsConfirm.setVisibility(View.GONE);
        llMainSms.setVisibility(View.VISIBLE);
    }

    private void showSmsConfirm() {
        mUiStatus = UIStatus.SMS_CODE_CONFIRM;
        llMainLogin.setVisibility(View.GONE);
        llMainSms.setVisibility(View.GONE);
        llSmsConfirm.setVisibility(View.VISIBLE);
    }

    // =========================================================================================================================================================
    // Tells whether data of a previous account still has to be synchronized; currently always false.
    private boolean existOldAccountDataToSync() {
        // Because this returns false, customLogin always logs out before logging in and
        // socialLogin never stops at its old-account check.
        return false;
    }
}
