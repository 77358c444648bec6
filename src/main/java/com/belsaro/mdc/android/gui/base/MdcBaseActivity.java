package com.belsaro.mdc.android.gui.base;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.KeyboardUtils;
import com.belsaro.android.materialdialogs.dialog.CustomDialogBuilder;
import com.belsaro.android.materialdialogs.dialog.MaterialSimpleListAdapter;
import com.belsaro.android.materialdialogs.dialog.MaterialSimpleListItem;
import com.belsaro.gchat.GChat;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.gui.FrmAdminAccess;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.dialog.MessageDialog.DialogCallback;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.helper.FilePickerHelper;
import com.belsaro.mdc.android.gui.helper.LocalizationHelper;
import com.belsaro.mdc.android.gui.helper.StatusBarHelper;
import com.belsaro.mdc.android.gui.support.MdcToolbarAndSidebarManager;
import com.belsaro.mdc.android.support.os.OSUiThread;
import com.belsaro.mdc.android.support.platform.Platform;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public abstract class MdcBaseActivity extends AppCompatActivity  implements AppConfig.ParamsKeys{

    public static final String TAG = "MDC_BASE_ACTIVITY";
    private static final String KEY_SAVED_INSTANCE = "si";

    public static final int ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    public static final int ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static final int ORIENTATION_SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

    protected String mDialogTitle = "";

    private HashMap<Integer, RequestPermissionCallback> mPermissionCallbackList;
    private HashMap<String, Integer> mPermissionRequestCount;
    private int mPermissionRequestCode = 0;

    private MdcToolbarAndSidebarManager mMdcToolbarAndSidebarManager = null;
    private int mResumeCount = 0;

    // True or false if the activity has been recreated from a previous state
    private boolean mFromSavedInstace = false;

    // Used for check orientation changed
    private int mOrientation = ORIENTATION_LANDSCAPE;

    /***********************************************************************************************
     * ENABLE IMMERSIVE FULL SCREEN MODE
     **********************************************************************************************/
    protected void initWindows(){
        final Window window = getWindow();
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        );
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /***********************************************************************************************
     * REQUEST ACTIVITY RESULT
     **********************************************************************************************/
    private final MdcActivityResultLauncher mGenericActivityResultLauncher = new MdcActivityResultLauncher(this);
    /**
     * Each launcher is created as a field initializer, so it is registered before the activity
     * reaches STARTED, which the Activity Result API requires.
     */
    private final MdcActivityResultLauncher mBtEnableActivityResultLauncher = new MdcActivityResultLauncher(this);
    private final MdcActivityResultLauncher mTakePictureActivityResultLauncher = new MdcActivityResultLauncher(this);
    private final MdcActivityResultLauncher mPickPhotoActivityResultLauncher = new MdcActivityResultLauncher(this);

    /**
     * onCreate variant that can show the view as popup
     *
     * @param savedInstanceState
     * @param screenPadding      Padding subtracted from the display size when greater than 0
     */
    protected void onCreate(Bundle savedInstanceState, int screenPadding) {
        // Set activity view as popup
        if(screenPadding > 0 ) setViewAsPopup(screenPadding);
        Logger.d(TAG, "onCreate screenPadding({}) {}", screenPadding, getLocalClassName());
        // ......................................................................
        // Standard onCreate
        onCreate(savedInstanceState);
        // ......................................................................
    }

    /*--------------------------------------------------------------------------------------------
    Activity life cycle
    --------------------------------------------------------------------------------------------*/

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset first because the flag is only true when the bundle saved by onSaveInstanceState
        // holds KEY_SAVED_INSTANCE.
        mFromSavedInstace = false;
        if (savedInstanceState != null) mFromSavedInstace = savedInstanceState.getBoolean(KEY_SAVED_INSTANCE);
        Logger.d(TAG, "onCreate {}, from saved instance {}", getLocalClassName(), mFromSavedInstace);


        // A rooted device triggers finish(), but onCreate still runs to the end, so the later
        // steps must tolerate a finishing activity.
        checkIfDeviceRooted();

        disableScreenCapture();

        // The counter restarts on every creation, so isFirstResumed() is true again after a
        // recreate.
        mResumeCount = 0;
        mPermissionRequestCount = new HashMap<>();
        mPermissionCallbackList = new HashMap<>();

        // If set, the screen will stay on
        if (AppConfig.getInstance().getIntValue("guicustomdisplayalwayson") != 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Set default orientation to PORTRAIT
        setRequestedOrientation(ORIENTATION_PORTRAIT);

        // Set Application GUI customization
        setGuiCustomization();

        // Default form title
        setDefaultTitle();

        // Init window parameters
        initWindows();
    }

    @CallSuper
    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart {}", getLocalClassName());

    }

    @CallSuper
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.d(TAG, "onRestart {}", getLocalClassName());
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        mResumeCount++;
        Logger.d(TAG, "onResume {}, resumeCount {}", getLocalClassName(), mResumeCount);

        // To enable the Application GUI customization also from external activities
        setGuiCustomization();
        
        if (getMdcToolbarAndSidebar() != null) {
            getMdcToolbarAndSidebar().updateStatusBarColor();
        }
        // Save the current orientation
        mOrientation = getResources().getConfiguration().orientation;
    }

    @CallSuper
    @Override
    protected void onPause() {
        super.onPause();

        Logger.d(TAG, "onPause {}", getLocalClassName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop {}", getLocalClassName());
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressDialog.dismissDialogs();
    }

    @CallSuper
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // check if orientation changed
        if(mOrientation != newConfig.orientation){
            // Save new orientation
            mOrientation = newConfig.orientation;
            // layout has changed
            onLayoutChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The marker is written before super so it is in the bundle that onCreate reads back as
        // mFromSavedInstace.
        outState.putBoolean(KEY_SAVED_INSTANCE, true);
        super.onSaveInstanceState(outState);
        Logger.d(TAG, "onSaveInstanceState {}", getLocalClassName());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language override wraps the base context here, because resources are resolved from
        // it for the whole activity life.
        if (AppLang.getInstance().isOverrideDefaultLang()) {
            // Force the application language
            final String lang = AppLang.getInstance().getLang();
            super.attachBaseContext(LocalizationHelper.applyLanguageContext(newBase, lang));
            Logger.d(TAG, "force app language: {}", lang);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /***********************************************************************************************
     * BASIC UTILITY METHODS
     **********************************************************************************************/

    /**
     * Return true if onResume is fired the first time
     *
     * @return
     */
    protected boolean isFirstResumed() {
        // True only on the first onResume after onCreate; later resumes count 2, 3 and so on.
        return mResumeCount == 1;
    }

    /**
     * Return true if the activity has been recreated from a previous state
     *
     * @return
     */
    protected boolean isRecreated() {
        return mFromSavedInstace;
    }

    /**
     * Add or clear a single windows screen property
     *
     * @param bits
     * @param on
     */
    protected void setWindowFlag(final int bits, boolean on) {
        // Window flag
        final Window win = getWindow();
        final WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Retreived the current device display size in inches
     *
     * @return its size in inches
     */
    protected double getScreenInches() {
        double inches = 0;
        try {
            // Below API 30 the method returns 0, since WindowMetrics does not exist there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // DisplayMetrics
                final Configuration config = getResources().getConfiguration();
                final WindowMetrics metrics = this.getWindowManager().getCurrentWindowMetrics();
                final Rect bounds = metrics.getBounds();
                // Width and height in inches are pixels divided by dpi; for example 1080x2340 at
                // 420 dpi gives about 2.57 by 5.57, a diagonal of about 6.14.
                final double wi = (double)bounds.right / (double)config.densityDpi;
                final double hi = (double)bounds.bottom/(double)config.densityDpi;
                inches = Math.sqrt(Math.pow(wi, 2) + Math.pow(hi, 2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "getDisplaySize: {}", inches);
        return inches;
    }

    protected void closeKeyboard() {
        OSUiThread.run(() -> KeyboardUtils.hideKeyboard(MdcBaseActivity.this, MdcBaseActivity.this.getWindow().getCurrentFocus()));
    }

    private void disableScreenCapture() {
        // Screen capture is not blocked
    }

    /**
     * Method to check if the requested permissions have been requested by the current activity.
     *
     * @param permissions
     * @return A value greater than 0 if at least one of the requested permissions have been requested by the current activity.
     */
    protected int getPermissionsRequestedCount(final String[] permissions) {
        int requestCountTot = 0;
        for (String permission : permissions) {
            // Permissions that were never counted add nothing, so an empty array or unknown
            // permissions give 0.
            if (mPermissionRequestCount.containsKey(permission)) {
                requestCountTot += mPermissionRequestCount.get(permission);
            }
        }
        return requestCountTot;
    }

    /**
     * Check if the previous activity to show the request admin access
     *
     *
     */
    protected void checkToShowAdminAccessForm() {
        try {
            final App app = App.getInstance();
            if (app.isRequiredAdminAccess()) {
                // Admin access required only once after the activity start
                app.setRequiredAdminAccess(false);

                // Call administration access activity
                final Intent frmAdminAccess = new Intent(MdcBaseActivity.this, FrmAdminAccess.class);
                // NEW_TASK is set so the admin form starts in its own task.
                frmAdminAccess.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MdcBaseActivity.this.startActivity(frmAdminAccess);
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    protected abstract boolean isAutoSyncForm();

    /*-------------------------------------------------------------------------------------------
        onBackPressed
    -------------------------------------------------------------------------------------------*/

    /**
     * Override this method to override onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*-------------------------------------------------------------------------------------------
        Standard AppCompatActivity methods
    -------------------------------------------------------------------------------------------*/

    /**
     * Set the title also on the MDC toolbar
     *
     * @param title
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (getMdcToolbarAndSidebar() != null) getMdcToolbarAndSidebar().setToolbarTitle(title);
    }

    /**
     * Set the title from a string resource
     *
     * @param titleId
     */
    @Override
    public void setTitle(int titleId) {
        String title = getResources().getString(titleId);
        setTitle(title);
    }

    /**
     * Set the result to be returned to the activity that called the current activity
     *
     * @param resultCode
     * @param intent     Data to be sent to the calling activity
     */
    public void setFrmResult(int resultCode, Intent intent) {
        // A null intent is replaced with an empty one, so the caller always receives a non-null
        // data Intent.
        if (intent == null) intent = new Intent();
        setResult(resultCode, intent);
    }

    /**
     * Finish the activity on the UI thread
     */
    @Override
    public void finish() {
        // finish() is routed to the UI thread so it can be called from worker threads.
        OSUiThread.run(super::finish);
    }

    /**
     * Method to set force orientation activity
     *
     * @param requestedOrientation
     */
    public void forceOrientation(int requestedOrientation) {
        OSUiThread.run(() -> super.setRequestedOrientation(requestedOrientation));
    }

    /***********************************************************************************************
     * MATERIAL DESIGN TOOLBAR
     **********************************************************************************************/

    @CallSuper
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        try {
            // Setup the application primary color on main view if has the action button colorAccent
            ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            AppGuiCustomization.getInstance().applyAccentColor(rootView);
        } catch (Exception e) {
        }
        // Init Md3 Toolbar and Sidebar
        initMdcToolbar();
        // Apply GUI customization
        setGuiCustomization();
    }

    @CallSuper
    @Override
    public void setContentView(View view) {
        // Setup the application primary color on main view if has the action button colorAccent
        AppGuiCustomization.getInstance().applyAccentColor(view);
        super.setContentView(view);
        // Init Md3 Toolbar and Sidebar
        initMdcToolbar();
        // Apply GUI customization
        setGuiCustomization();
    }

    @CallSuper
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Setup the application primary color on main view if has the action button colorAccent
        AppGuiCustomization.getInstance().applyAccentColor(view);
        super.setContentView(view, params);
        // Init Md3 Toolbar and Sidebar
        initMdcToolbar();
        // Apply GUI customization
        setGuiCustomization();
    }

    /**
     * The MDC Toolbar and Sidebar is available only after the setContentView() has been called
     *
     * @return
     */
    public MdcToolbarAndSidebarManager getMdcToolbarAndSidebar() {
        return mMdcToolbarAndSidebarManager;
    }

    /**
     * Il metodo serve per trovare il parent dei componenti presenti in videta.
     * Tipicamente è utilizzato in alcune activity di framework derivate che non implementano un
     * toolbar standard ma inseriscono il toolbar presente in layout globale.
     * In questi casi il getMdcToolbarAndSidebar() restituisce null perchè 'mMdcToolbarAndSidebarManager' non
     * viene mai inizializzata.
     *
     * @return
     */
    public View getRootView() {
        View rootView = null;
        try {
            rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        } catch (Exception ignore) {}
        return rootView;
    }

    /**
     * The toolbar and sidebar manager is initialized after setContentView()
     */
    private void initMdcToolbar() {
        mMdcToolbarAndSidebarManager = new MdcToolbarAndSidebarManager(this);
    }

    /**
     * Call his method to update the application customization.
     */
    public void setGuiCustomization() {
        // Load
        final AppGuiCustomization customization = AppGuiCustomization.getInstance();
        // Form title
        final String title = getResources().getString(R.string.title_general_message_dialog);
        // The resource value "APP_NAME" means the dialog title comes from the GUI customization
        // instead of the resource.
        if(title.equals("APP_NAME")){
            mDialogTitle = customization.getActionBarTitle();
        } else {
            mDialogTitle = title;
        }
        // Set status bar color
        customization.applyPrimaryColor(MdcBaseActivity.this);
        // Set status bar icon depending on the primary color brightness
        final boolean isColorDark = ColorHelper.isColorDark(customization.getPrimaryColor(), 0.35);
        if(isColorDark){
            StatusBarHelper.setIconStyle(this, StatusBarHelper.StatusBarIconStyle.LIGHT);
        } else {
            StatusBarHelper.setIconStyle(this, StatusBarHelper.StatusBarIconStyle.DARK);
        }
    }

    /**************************************************************************
     * GENERAL PROGRESS DIALOG AND TOAST UTILITY METHODS
     **************************************************************************/

    public void closeProgressDialogs() {
        ProgressDialog.dismissDialogs();
    }

    public void showSyncBundleToast() {

    }

    public void showProgressSyncDialog() {
        ProgressDialog.showSyncDialog(MdcBaseActivity.this);
    }

    public void showProgressSyncBundleDialog() {
        ProgressDialog.showWaitingDialogMessage(MdcBaseActivity.this, getString(R.string.msg_sync_updating_bundle));
    }

    public void showWaitingDialog() {
        ProgressDialog.showWaitingDialog(MdcBaseActivity.this);
    }

    public void showToast(final int messageId) {
        OSUiThread.run(() -> {
            try {
                showToast(getResources().getString(messageId));
            } catch (Exception ex) {
                Logger.e(ex);
            }
        });
    }

    public void showToast(final String message) {
        // The message is parsed as HTML and shown as plain text, so tags are removed instead of
        // displayed.
        OSUiThread.run(() -> Toast.makeText(MdcBaseActivity.this, Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY).toString(), Toast.LENGTH_SHORT).show());
    }

    /*--------------------------------------------------------------------------------------------
        showDialog(title, message)
     --------------------------------------------------------------------------------------------*/

    /**
     * Show a dialog with message and only a POSITIVE button.
     *
     * Externally, this method should be run on the UI thread
     *
     * @param title   Title of the dialog
     * @param message Message of the dialog
     */
    public void showDialog(final String title, final String message) {
        showDialog(title, message, null, null, null);
    }

    /*--------------------------------------------------------------------------------------------
        showDialog(title, message, btnPositiveText)
     --------------------------------------------------------------------------------------------*/

    /**
     * Show a dialog with message and only a POSITIVE button.
     *
     * Externally, this method should be run on the UI thread
     *
     * @param title           Title of the dialog
     * @param message         Message of the dialog
     * @param btnPositiveText Text of POSITIVE button
     */
    public void showDialog(final String title, final String message, final String btnPositiveText) {
        // Calls the eight-argument overload directly with empty negative text and no callback.
        showDialog(title, message, btnPositiveText, "", "", 0, 0, null);
    }

    /*--------------------------------------------------------------------------------------------
        showDialog(title,message,callback)
     --------------------------------------------------------------------------------------------*/

    /**
     * Show a dialog with message and only a POSITIVE button.
     *
     * Externally, this method should be run on the UI thread
     *
     * @param title    Title of the dialog
     * @param message  Message of the dialog
     * @param callback DialogCallback callback
     */
    public void showDialog(final String title, final String message, final DialogCallback callback) {
        showDialog(title, message, null, null, callback);
    }

    /*--------------------------------------------------------------------------------------------
        showDialog(title,message,btnPositiveText,callback)
     --------------------------------------------------------------------------------------------*/

    /**
     * Show a dialog with message and a POSITIVE button.
     *
     * Externally, this method should be run on the UI thread
     *
     * @param title           Title of the dialog
     * @param message         Message of the dialog
     * @param btnPositiveText Text of POSITIVE button
     * @param callback        DialogCallback callback
     */
    public void showDialog(final String title, final String message, final String btnPositiveText, final DialogCallback callback) {
        showDialog(title, message, btnPositiveText, null, callback);
    }

    /*--------------------------------------------------------------------------------------------
        showDialog(title, message, btnPositiveText, btnNegativeText, callback)
     --------------------------------------------------------------------------------------------*/

    /**
     * Show a dialog with message, POSITIVE and NEGATIVE buttons.
     *
     * Externally, this method should be run on the UI thread
     *
     * @param title           Title of the dialog
     * @param message         Message of the dialog
     * @param btnPositiveText Text of POSITIVE button
     * @param btnNegativeText Text of NEGATIVE button
     * @param callback        DialogCallback callback
     */
    public void showDialog(final String title, final String message, final String btnPositiveText, final String btnNegativeText, final DialogCallback callback) {
        showDialog("", title, message, btnPositiveText, btnNegativeText, 0, 0, callback);
    }

    /*--------------------------------------------------------------------------------------------
        showDialog(header, title, message, btnPositiveText, btnNegativeText, callback)
     --------------------------------------------------------------------------------------------*/

    /**
     * Show a dialog with message, POSITIVE and NEGATIVE buttons.
     *
     * Externally, this method should be run on the UI thread
     *
     * @param header          Header of the dialog, not shown if empty
     * @param title           Title of the dialog
     * @param message         Message of the dialog
     * @param btnPositiveText Text of POSITIVE button
     * @param btnNegativeText Text of NEGATIVE button
     * @param optionA         Option A passed to the dialog
     * @param optionB         Option B passed to the dialog
     * @param callback        DialogCallback callback
     */
    public void showDialog(final String header, final String title, final String message, final String btnPositiveText, final String btnNegativeText, final int optionA, final int optionB, final DialogCallback callback) {
        // A header that is null, empty or only whitespace is passed as null.
        final String MSG_HEADER = (header != null && header.trim().length() > 0) ? header : null;
        MessageDialog.showDialog(
                MdcBaseActivity.this,
                MSG_HEADER,
                title,
                message,
                btnPositiveText,
                btnNegativeText,
                optionA,
                optionB,
                callback);
    }

    /**************************************************************************
     * showInputDialog(message, callback)
     **************************************************************************/

    /**
     * Show an dialog with an EditText where put a single line OR multiline input field.
     *
     * Externally, this method should be run on the UI thread
     *
     * @param message     Message to show in the dialog
     * @param isMultiline True -> is multi line field, False -> is single line field
     * @param initialText The initial structure definition for the current field
     * @param hint        The hint text
     * @param callback    Callback with the input value provide
     */
    public void showInputDialog(final String message, final boolean isMultiline, final String initialText, final String hint, final DialogCallback callback) {
        // -1 for inputType and maxLength marks that neither is set.
        showInputDialog(message, isMultiline, -1, -1, initialText, hint, callback);
    }

    /**
     * Show an dialog with an EditText where put a single line OR multiline input field.
     *
     * Externally, this method should be run on the UI thread
     *
     * @param message     Message to show in the dialog
     * @param isMultiline True -> is multi line field, False -> is single line field
     * @param inputType   Definition of the accepted data type
     * @param maxLength   Max number of charachters defined for the current structure field
     * @param initialText The initial structure definition for the current field
     * @param hint        The hint text
     * @param callback    Callback with the input value provide
     */
    public void showInputDialog(final String message, final boolean isMultiline, final int inputType, final int maxLength, final String initialText, final String hint, final DialogCallback callback) {
        String title = mDialogTitle;
        // Falls back to "" when the dialog title is null or blank.
        final String INPUT_TITLE = (title != null && title.trim().length() > 0) ? mDialogTitle : "";
        MessageDialog.showInputDialog(
                MdcBaseActivity.this,
                INPUT_TITLE,
                message,
                isMultiline,
                inputType,
                maxLength,
                initialText,
                hint,
                callback);
    }

    /**
     * Close the application without showing an exit message, optionally clearing the saved configuration
     *
     * @param isClearAllSavedData True: the data saved in AppConfig is cleared
     */
    public void closeAppWithoutMessage(final boolean isClearAllSavedData) {
        // Clearing the configuration also removes the task from recents; otherwise finishAffinity
        // only closes this task's activities.
        if (isClearAllSavedData) {
            // Clear all data saved in AppConfig
            AppConfig.getInstance().clear();
            finishAndRemoveTask();
        } else {
            finishAffinity();
        }
    }

    public void closeAppWithMessage(final boolean isClearAllSavedData, final int messageResourceId) {
        OSUiThread.run(() -> {
            final CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(MdcBaseActivity.this);
            dialogBuilder.setAccentColor(com.belsaro.mdc.android.app.AppGuiCustomization.getInstance().getAccentColor());
            dialogBuilder.setTitle(getString(R.string.app_name));
            dialogBuilder.setContent(getString(messageResourceId));
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getString(R.string.lbl_ok),
                    (materialDialog, whichButton) -> closeAppWithoutMessage(isClearAllSavedData));
            dialogBuilder.show();
        });
    }

    public void restartAppWithDefaultMessage() {
        restartAppWithMessage(R.string.msg_activation_dialog_restart_app_required);
    }

    public void restartAppWithDefaultMessage(final boolean isClearAllSavedData) {
        restartAppWithMessage(isClearAllSavedData, R.string.msg_activation_dialog_restart_app_required);
    }

    public void restartAppWithMessage(final int messageResourceId) {
        restartAppWithMessage(false, messageResourceId);
    }

    public void restartAppWithMessage(final boolean isClearAllSavedData, final int messageResourceId) {
        OSUiThread.run(() -> {
            final CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(MdcBaseActivity.this);
            dialogBuilder.setAccentColor(com.belsaro.mdc.android.app.AppGuiCustomization.getInstance().getAccentColor());
            dialogBuilder.setTitle(getString(R.string.app_name));
            dialogBuilder.setContent(getString(messageResourceId));
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getString(R.string.lbl_ok),
                    (materialDialog, whichButton) -> _restartApp(isClearAllSavedData));
            dialogBuilder.show();
        });
    }

    public void restartAppWithoutMessage(final boolean isClearAllSavedData) {
        OSUiThread.run(() -> _restartApp(isClearAllSavedData));
    }


    private void _restartApp(boolean isClearAllSavedData) {
        // The restart is posted on this thread's looper, so it runs after closeAppWithoutMessage
        // below has started finishing the task; this order lets the new task start clean.
        new Handler(Looper.myLooper()).postDelayed(() -> {
            // makeRestartActivityTask builds an Intent that clears the task and relaunches the
            // package's launcher activity.
            Intent intent = Intent.makeRestartActivityTask(new Intent(getPackageManager().getLaunchIntentForPackage(getPackageName())).getComponent());
            startActivity(intent);
        }, 0L);
        closeAppWithoutMessage(isClearAllSavedData);
    }

    /***********************************************************************************************
     * ENABLE BLUETOOTH
     **********************************************************************************************/
    public interface EnableBluetoothCallback {
        int ERR_PERMISSION = 1;
        int ERR_BT_OFF = 2;
        int ERR_BT_NOT_AVAILABLE = 3;

        void onBluetoothEnabled();

        void onBluetoothEnableError(int error);
    }

    public void enableBluetooth(final boolean isRequestForBtScan, final EnableBluetoothCallback callback) {
        // Request permissions
        final String permission;
        // Only a plain enable on API below 29 uses coarse location; BLE scans and every request
        // from API 29 up need fine location.
        if (!isRequestForBtScan && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Enable bluetooth on API < 29
            permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        } else {
            // BLE scan or API >= 29
            permission = Manifest.permission.ACCESS_FINE_LOCATION;
        }
        requestPermission(permission, new RequestPermissionCallback() {
            @Override
            public void onPermissionGranted(int code) {
                final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    // Bluetooth not available
                    callback.onBluetoothEnableError(EnableBluetoothCallback.ERR_BT_NOT_AVAILABLE);
                } else if (!bluetoothAdapter.isEnabled()) {
                    // Below API 31 no BLUETOOTH_CONNECT is needed; when it is needed and not granted,
                    // the caller gets ERR_PERMISSION.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(MdcBaseActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        // Enable bluetooth
                        final MdcActivityResultLauncher.Callback resultCallback = (resultCode, data) -> {
                            if (resultCode == Activity.RESULT_OK) {
                                // Bluetooth enabled
                                callback.onBluetoothEnabled();
                            } else {
                                // Bluetooth is off
                                callback.onBluetoothEnableError(EnableBluetoothCallback.ERR_BT_OFF);
                            }
                        };
                        // One launcher is shared by every enable request; setting a new callback
                        // replaces the previous one, so only the latest request is answered.
                        mBtEnableActivityResultLauncher.setCallback(resultCallback);
                        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        mBtEnableActivityResultLauncher.launch(enableBtIntent);
                    } else {
                        // Permission required to enable bluetooth
                        callback.onBluetoothEnableError(EnableBluetoothCallback.ERR_PERMISSION);
                    }
                } else {
                    // Bluetooth enabled
                    callback.onBluetoothEnabled();
                }
            }

            @Override
            public void onPermissionDenied(int code) {
                // Permission required to enable bluetooth
                callback.onBluetoothEnableError(EnableBluetoothCallback.ERR_PERMISSION);
            }
        });
    }

    /*--------------------------------------------------------------------------------------------
        showForm
     --------------------------------------------------------------------------------------------*/

    /**
     * Method to call an activity.
     *
     * @param classActivity
     * @param bundleParams
     * @param callback
     */
    public <T extends MdcBaseActivity> void showForm(final Class<T> classActivity, final Bundle bundleParams, final MdcActivityResultLauncher.Callback callback) {
        Logger.d(TAG, "showForm {}", getFormId(classActivity));
        // Create
        Intent intent = new Intent(this, classActivity);
        // Add parameters
        if (bundleParams != null) {
            intent.putExtras(bundleParams);
        }
        // Show form
        showForm(intent, callback);
    }

    public void showForm(final Intent intent, final MdcActivityResultLauncher.Callback callback) {
        // The generic launcher holds a single callback, so a second showForm before the first
        // result arrives takes over the result of both.
        mGenericActivityResultLauncher.setCallback(callback);
        mGenericActivityResultLauncher.launch(intent);
    }

    /*--------------------------------------------------------------------------------------------
        onActivityResult
     --------------------------------------------------------------------------------------------*/

    @CallSuper
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult");
    }

    public void showBluetoothErrorMessage(final int error) {
        String errMessage = "";
        if (error == EnableBluetoothCallback.ERR_PERMISSION) {
            errMessage = getString(R.string.msg_frm_model_err_bluetooth_permission);
        } else if (error == EnableBluetoothCallback.ERR_BT_OFF) {
            errMessage = getString(R.string.msg_frm_model_bluetooth_is_off);
        } else if (error == EnableBluetoothCallback.ERR_BT_NOT_AVAILABLE) {
            errMessage = getString(R.string.msg_frm_model_unsupported_bluetooth);
        }
        // Calls the three-argument overload, so errMessage becomes the title and "OK" the positive
        // button text; an unknown error code gives an empty title.
        showDialog(errMessage, getString(R.string.lbl_ok));
    }

    /***********************************************************************************************
     * REQUEST PERMISSIONS
     **********************************************************************************************/

    /**
     * Interface to manage the request permission callback
     */
    public interface RequestPermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    /**
     * Request only one permission
     *
     * @param permission
     * @param callback
     */
    public void requestPermission(final String permission, final RequestPermissionCallback callback) {
        requestPermissions(new String[]{permission}, callback);
    }

    /**
     * Request the permissions. If they are already granted the callback is called immediately,
     * otherwise the system request is shown and the callback is called from onRequestPermissionsResult().
     *
     * @param permissions
     * @param callback
     */
    public void requestPermissions(final String[] permissions, final RequestPermissionCallback callback) {
        // Increment the code request
        mPermissionRequestCode++;

        // Add callback for later execution
        addPermissionCallback(mPermissionRequestCode, callback);
        if (App.checkSelfPermission(MdcBaseActivity.this, permissions) != PackageManager.PERMISSION_GRANTED) {
            // Request permission
            ActivityCompat.requestPermissions(MdcBaseActivity.this, permissions, mPermissionRequestCode);
        } else {
            // Permissions already granted
            callback.onPermissionGranted(mPermissionRequestCode);
        }
    }

    /**
     * Called with the result of the permission request; the callback registered for the
     * request code is notified and then removed.
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted only if all the requested permissions have been granted
        try {
            boolean isPermissionGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isPermissionGranted = false;
                    break;
                }
            }
            // A request code with no registered callback is ignored; each callback is removed
            // after its single notification.
            final RequestPermissionCallback callback = getPermissionCallback(requestCode);
            if (callback != null) {
                if (isPermissionGranted) {
                    callback.onPermissionGranted(requestCode);
                    removePermissionCallback(requestCode);
                } else {
                    callback.onPermissionDenied(requestCode);
                    removePermissionCallback(requestCode);
                }
            }
        } catch (Exception ignore) {
        }
    }

    private void addPermissionCallback(final int requestCode, final RequestPermissionCallback callback) {
        mPermissionCallbackList.put(requestCode, callback);
    }

    private RequestPermissionCallback getPermissionCallback(final int requestCode) {
        return mPermissionCallbackList.get(requestCode);
    }

    private void removePermissionCallback(final int requestCode) {
        mPermissionCallbackList.remove(requestCode);
    }

    /***********************************************************************************************
     * TAKE / PICK PHOTO
     **********************************************************************************************/
    public interface TakeOrPickPhotoCallback {
        void onPhoto(final Bitmap bitmap);
    }

    /**
     * Take photo
     *
     * @param callback
     */
    public void takePhoto(final TakeOrPickPhotoCallback callback) {
        takePhoto(false, callback);
    }

    /**
     * Take photo from camera
     *
     * @param selfie
     * @param callback
     */
    public void takePhoto(final boolean selfie, final TakeOrPickPhotoCallback callback) {
        // First check permission
        requestPermission(Manifest.permission.CAMERA, new RequestPermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                try {
                    // Get folder to save data and check to create it
                    final File tmpDir = new File(AppResources.getResourcesFolderPath(), "tmp");
                    // mkdirs result is ignored; if the folder is missing, createTempFile below
                    // throws and the Uri stays null.
                    tmpDir.mkdirs();

                    // Create a Uri for the destination file
                    Uri photoURI = null;
                    try {
                        // The temp file name prefix is the current time in octal ("%o"), e.g. 1000
                        // ms gives "1750"; createTempFile appends its own random part, so names
                        // stay unique even within the same millisecond.
                        final File photo = File.createTempFile(String.format("%o", System.currentTimeMillis()), "_tmpPhoto.jpg", tmpDir);
                        photoURI = FileProvider.getUriForFile(MdcBaseActivity.this, "com.belsaro.mdcx.toyotamaterialhandling.provider", photo);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Front-camera extras for several camera apps are all added because each app
                    // reads its own key; apps that don't know a key ignore it.
                    if (selfie) {
                        // Activate front camera on selfie mode
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                        intent.putExtra("camerafacing", "front");
                        intent.putExtra("previous_mode", "front");
                        intent.putExtra("default_camera", "1");
                        intent.putExtra("default_mode", "com.huawei.camera2.mode.photo.PhotoMode");
                    }
                    // Effectively final copy of the destination Uri so the result lambda can read
                    // it; if file creation failed above it is null and the result callback gets a
                    // null Uri.
                    final Uri capturedUri = photoURI;

                    final MdcActivityResultLauncher.Callback resultCallback = (resultCode, data) -> {
                        if (resultCode == Activity.RESULT_OK) {
                            try {
                                // The camera writes to EXTRA_OUTPUT and returns no data Uri, so
                                // the photo is read back from the Uri created before launch.
                                final Uri capturedPhotoUri = capturedUri;
                                final Bitmap bm = FilePickerHelper.getOrientedBitmap(MdcBaseActivity.this, capturedPhotoUri);
                                if (bm != null) {
                                    if (callback != null) {
                                        callback.onPhoto(bm);
                                    }
                                } else {
                                    showToast("Elemento non selezionabile");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                    mTakePictureActivityResultLauncher.setCallback(resultCallback);
                    mTakePictureActivityResultLauncher.launch(intent);
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }

            @Override
            public void onPermissionDenied(int code) {
                // No action required
            }
        });
    }

    /**
     * Choose a photo from the gallery
     *
     * @param callback
     */
    public void pickPhoto(final TakeOrPickPhotoCallback callback) {
        // First check permission
        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new RequestPermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                try {
                    final MdcActivityResultLauncher.Callback resultCallback = (resultCode, data) -> {
                        if (resultCode == Activity.RESULT_OK) {
                            // The gallery returns the chosen item in the result Intent, unlike the
                            // camera path, which uses a Uri prepared in advance.
                            final Uri capturedPhotoUri = data.getData();
                            try {
                                final Bitmap bm = FilePickerHelper.getOrientedBitmap(MdcBaseActivity.this, capturedPhotoUri);
                                if (bm != null) {
                                    if (callback != null) {
                                        callback.onPhoto(bm);
                                    }
                                } else {
                                    showToast("Elemento non selezionabile");
                                }
                            } catch (Exception ex) {
                                showToast("Elemento non selezionabile");
                                ex.printStackTrace();
                            }
                        }
                    };
                    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    mPickPhotoActivityResultLauncher.setCallback(resultCallback);
                    mPickPhotoActivityResultLauncher.launch(intent);
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }

            @Override
            public void onPermissionDenied(int code) {
                // No action required
            }
        });
    }

    /**
     * Take or choose a photo
     *
     * @param selfie
     * @param callback
     */
    public void takeOrPickPhoto(final boolean selfie, final TakeOrPickPhotoCallback callback) {
        try {
            // Listener
            final MaterialSimpleListAdapter.Callback materialSimpleListAdapterCallback = (dialog, index, item) -> {
                dialog.dismiss();
                // The item ids 100 and 101 set below decide which branch runs; any other id does
                // nothing.
                final int itemIndex = (int) item.getId();
                if (itemIndex == 100) {
                    takePhoto(selfie, callback);
                } else if (itemIndex == 101) {
                    pickPhoto(callback);
                }
            };

            final MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(materialSimpleListAdapterCallback);
            // Take from camera
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .id(100)
                    .content(getString(R.string.lbl_frm_model_choose_camera))
                    .icon(R.drawable.ic_camera_grey)
                    .backgroundColor(Color.WHITE)
                    .build());
            // Get from gallery
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .id(101)
                    .content(getString(R.string.lbl_frm_model_choose_gallery))
                    .icon(R.drawable.ic_image_grey)
                    .backgroundColor(Color.WHITE)
                    .build());

            final CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(this);
            dialogBuilder.setAccentColor(com.belsaro.mdc.android.app.AppGuiCustomization.getInstance().getAccentColor());
            dialogBuilder.setTitle(getString(R.string.title_frm_model_chose_camera_or_gallery_dialog));
            // Cancelling the chooser calls neither takePhoto nor pickPhoto, so the callback is
            // never called.
            dialogBuilder.setCancelable(true);
            dialogBuilder.adapter(adapter, null);
            dialogBuilder.setNegativeButton(R.string.lbl_cancel, null);
            dialogBuilder.show();
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }


    /***********************************************************************************************
     * GCHAT INTEGRATION
     **********************************************************************************************/

    public void gchatInit(final String appKey, final GChat.InitCallback callback) {
        OSUiThread.run(() -> {
            // Start GChat library with the configuration
            final GChat gChat = GChat.getInstance();
            gChat.init(getApplicationContext(), "com.belsaro.mdc.android.gui.FrmMdcApp", "", "", appKey, "", false, callback);
        });
    }

    public void gchatActivityOnCreate(final Intent intent, final GChat.LaunchCallback callback) {
        Logger.d(TAG, "gchatActivityOnCreate intent: {}", intent);
        OSUiThread.run(() -> GChat.getInstance().activityOnCreate(MdcBaseActivity.this, intent, callback));
    }

    public void gchatActivityOnNewIntent(final Intent intent, final GChat.LaunchCallback callback) {
        Logger.d(TAG, "gchatActivityOnNewIntent");
        OSUiThread.run(() -> GChat.getInstance().activityOnNewIntent(MdcBaseActivity.this, intent, callback));
    }

    public void gchatStartContacts(final GChat.LaunchCallback callback) {
        Logger.d(TAG, "gchatStartContacts");
        OSUiThread.run(() -> GChat.getInstance().launchContacts(MdcBaseActivity.this, callback));
    }

    public void gchat1o1Start(final String contactId, final GChat.LaunchCallback callback) {
        Logger.d(TAG, "gchat1o1Start");
        OSUiThread.run(() -> GChat.getInstance().launchMessenger(MdcBaseActivity.this, contactId, callback));
    }

    public void gchatGroupStart(final int groupId, final GChat.LaunchCallback callback) {
        OSUiThread.run(() -> GChat.getInstance().launchMessenger(MdcBaseActivity.this, groupId, callback));
    }

    public void gchatVoiceStart(final String contactId, final GChat.LaunchCallback callback) {
        OSUiThread.run(() -> GChat.getInstance().launchAudioCall(MdcBaseActivity.this, contactId, callback));
    }

    public void gchatVideoStart(final String contactId, final GChat.LaunchCallback callback) {
        OSUiThread.run(() -> GChat.getInstance().launchVideoCall(MdcBaseActivity.this, contactId, callback));
    }

    public void gchatGroupCallVideoStart(final int groupId, final GChat.LaunchCallback callback) {
        OSUiThread.run(() -> GChat.getInstance().launchVideoGroupCall(MdcBaseActivity.this, groupId, callback));
    }

    public void gchatUpdateProfileImage(final String imageFilePath, final GChat.UpdateProfileCallback callback) {
        GChat.getInstance().updateProfileImage(MdcBaseActivity.this, imageFilePath, callback);
    }


    /**
     * Retrirve the activity (MDC Form) id
     *
     * @param classActivity Activity Class
     */
    private String getFormId(Class classActivity) {
        String formId = null;
        // Check if formClass is valid
        if (classActivity != null) {
            // A null class gives a null id, which is only logged.
            formId = classActivity.getSimpleName();
        }
        return formId;
    }

    private void checkIfDeviceRooted() {
        if (Platform.isRooted(this)) {
            Toast.makeText(this, "Unable to run application on a Root enabled device", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setDefaultTitle(){
        // Set default title
        setTitle("");
        String documentTitle = AppGuiCustomization.getInstance().getActionBarTitle();
        setTitle(documentTitle);
    }


    /***********************************************************************************************
     * OPEN ACTIVITY AS A POPUP
     **********************************************************************************************/

    /**
     * Method to create the view as popup
     */
    private void setViewAsPopup(int screenPadding) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;

        WindowManager.LayoutParams params = super.getWindow().getAttributes();
        // The padding is subtracted once from each side length, e.g. 1080x1920 with padding 100
        // gives a 980x1820 window.
        params.height = displayHeight - screenPadding;
        params.width = displayWidth - screenPadding;
        params.alpha = 1.0f;
        // dimAmount only has an effect when the window also has FLAG_DIM_BEHIND, which this method
        // does not set.
        params.dimAmount = 0.5f;
        super.getWindow().setAttributes(params);
    }

    /**
     * Override to lock or unlock the device rotation
     */
    protected void lockDeviceRotation(final boolean value) {
    }

    // Accepts both Configuration orientation values and rotation degrees
    protected boolean iScreenOrientationLandscape(int orientation) {
        // 90 and 270 are rotation angles in degrees.
        boolean isLandscape = ((orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (orientation == 90)
                || (orientation == 270));
        return isLandscape;
    }

    // Accepts both Configuration orientation values and rotation degrees
    protected boolean iScreenOrientationPortrait(int orientation) {
        // 0 and 180 are rotation angles in degrees.
        boolean isPortrait = ((orientation == Configuration.ORIENTATION_PORTRAIT)
                || (orientation == 0)
                || (orientation == 180));
        return isPortrait;
    }

    protected void onScreenOrientationChanged(final int screenOrientation) {

    }

    /**
     * Called from onConfigurationChanged() when the orientation has changed
     *
     */
    public void onLayoutChanged() {

    }

    /**
     * Override this method to manage home click for child activities
     */
    public void onToolbarHomeClick() {
    }
}
