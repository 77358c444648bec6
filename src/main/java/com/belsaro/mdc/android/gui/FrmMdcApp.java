/*
 * Hosts the main screen, where React Native bundles are loaded into main, side and bottom
 * containers and the native side decides which bundle shows first. Each resume runs a fixed
 * sequence. First come pending reset and logout notifications and activation or sign-in. Then
 * permission and session checks, barcode and location start-up, a sync if the language changed,
 * module loading with any bundle a notification forces, and a bundle update check that restarts
 * the app after downloads. Push events arrive through EventBus while resumed, or as pending
 * entries read on the next resume.
 */
package com.belsaro.mdc.android.gui;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.FolderUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.android.materialdialogs.dialog.CustomDialogBuilder;
import com.belsaro.android.materialdialogs.dialog.MaterialSimpleListAdapter;
import com.belsaro.android.materialdialogs.dialog.MaterialSimpleListItem;
import com.belsaro.gchat.GChat;
import com.belsaro.gchat.GChatConfig;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppBeacon;
import com.belsaro.mdc.android.app.AppBundle;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppDevSettings;
import com.belsaro.mdc.android.app.AppGChat;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.app.AppSyncLiveData;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.AppUpdater;
import com.belsaro.mdc.android.eventbus.PushNotificationAdminResetDataEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationAppLogoutEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationOpenBundleEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationSyncEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationSyncOpenBundleEvent;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.gui.dialog.AboutDialog;
import com.belsaro.mdc.android.gui.dialog.ActivationDialog;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.dialog.callback.ActivationDialogCallback;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.support.MdcBottombarManager;
import com.belsaro.mdc.android.gui.support.MdcReactRootViewManager;
import com.belsaro.mdc.android.gui.support.MdcToolbarAndSidebarManager;
import com.belsaro.mdc.android.gui.view.MdcReactRootView;
import com.belsaro.mdc.android.store.dao.AExtDAOBundle;
import com.belsaro.mdc.android.store.datamodelext.BundleExt;
import com.belsaro.mdc.android.support.auth0.Auth0Manager;
import com.belsaro.mdc.android.support.barcode.BarcodeManager;
import com.belsaro.mdc.android.support.barcode.intentbarcode.IntentBarcodeManager;
import com.belsaro.mdc.android.support.barcode.intentbarcode.IntentBarcodeParams;
import com.belsaro.mdc.android.support.barcode.ipbarcode.IpBarcodeManager;
import com.belsaro.mdc.android.support.barcode.kdcbarcode.KdcBarcodeManager;
import com.belsaro.mdc.android.support.barcode.kdcbarcode.KdcBarcodeManagerListener;
import com.belsaro.mdc.android.support.callback.FinishCallback;
import com.belsaro.mdc.android.support.callback.SuccessErrorCallback;
import com.belsaro.mdc.android.support.msal.MsalAuthManager;
import com.belsaro.mdc.android.support.notification.MdcNotificationManager;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.belsaro.mdc.android.support.os.OSUiThread;
import com.belsaro.mdc.android.sync.SyncClient;
import com.belsaro.mdc.android.sync.model.UserStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements React Native's back-button and permission-aware interfaces, so React views route back
 * presses and runtime permission requests through this activity. The React root view manager is
 * created in onCreate and is used without null checks by every later lifecycle callback, so it
 * must be built before any of them runs.
 */
public class FrmMdcApp extends MdcBaseActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    public static final String TAG = "FRM_MDC_APP";

    /**
     * All delays are milliseconds for OSHandler and OSUiThread. refreshAll waits this long after
     * clearing the views before it reloads the modules.
     */
    private static final int DELAY_REFRESH_ALL = 600;
    private static final int DELAY_SHOW_FIRST_BUNDLE = 100;
    private static final int DELAY_LOAD_FIRST_BUNDLE = 500;
    private static final int DELAY_LOAD_SECOND_BUNDLE = 500;
    /**
     * Load schedule: the bundles at index 0 and 1 are both posted at 500 ms, and each later index
     * adds 200 ms, so index 2 runs at 700 ms and index 3 at 900 ms.
     */
    private static final int DELAY_LOAD_SECOND_OTHER_BUNDLES = 200;
    /**
     * Sidebar, bottombar and a metro debug module are all posted at 1000 ms, after the first main
     * bundles have started initialising at 500 ms.
     */
    private static final int DELAY_LOAD_AND_SHOW_SIDEBAR = 1000;
    private static final int DELAY_LOAD_AND_SHOW_BOTTOMBAR = 1000;
    private static final int DELAY_SHOW_DEBUG_MODULE = 1000;
    /**
     * The notification permission prompt is scheduled 3 s after the resume that first checks it.
     */
    private static final int DELAY_REQUEST_NOTIFICATION_PERMISSION = 3000;

    /**
     * Layout changes reach the React root view manager 10 ms after they are reported, through the
     * UI thread helper.
     */
    private static final int DELAY_ON_LAYOUT_CHANGE = 10;
    /**
     * Listener handed over by React Native in requestPermissions; kept until it returns true for a
     * result, and replaced by a newer request.
     */
    private PermissionListener mReactPermissionListener;
    /**
     * Pending delivery of the latest permission result to mReactPermissionListener; built in
     * onRequestPermissionsResult, then run and cleared on the next onResume.
     */
    private Callback mReactPermissionsCallback;

    /**
     * Last activation dialog built; kept so showActivationDialog does not open a second one while
     * this one is showing.
     */
    private ActivationDialog mActivationDialog = null;

    /**
     * Built in onCreate; owns the React root views of the main, side and bottom containers and
     * receives lifecycle, activity result, intent, back press and barcode forwarding.
     */
    private MdcReactRootViewManager mMdcReactRootViewManager = null;
    /**
     * Wraps the bottom bar layout; a non-empty definition from it is what lets the bottombar
     * bundle load.
     */
    private MdcBottombarManager mMdcBottombarManager = null;

    /**
     * Receives the outcome of the server user status check made by _checkMdcUserSession.
     */
    private interface CheckUserSessionCallback {
        void onComplete(CheckUserSession sessionOK);
    }
    /**
     * Outcome of a session check. done true means the session is valid; when done is false,
     * passwordExpired or userDeleted gives the reason, and both false means a generic expiry.
     */
    private static class CheckUserSession extends JSONModel {
        private final boolean done;
        private final boolean passwordExpired;
        private final boolean userDeleted;

        /**
         * No reason flags: used both for a valid session and for a failed login provider check,
         * where done is false and sessionExpired shows the generic dialog.
         */
        public CheckUserSession(boolean done) {
            this(done, false, false);
        }

        public CheckUserSession(boolean done, boolean passwordExpired, boolean userDeleted) {
            this.done = done;
            this.passwordExpired = passwordExpired;
            this.userDeleted = userDeleted;
        }
    }

    /**
     * Put on the debug notification's intent; onNewIntent checks only that the key is present and
     * then opens the dev options dialog.
     */
    private static final String INTENT_EXTRA_KEY_DEBUG_NOTIFICATION = "FROM_DEBUG_NOTIFICATION";
    /**
     * Fixed id, so each resume's post replaces the same notification and cancelDebugNotification
     * removes exactly that one.
     */
    private static final int DEBUG_NOTIFICATION_ID = 7465;

    /**
     * Bundle id placed first on the next module load. Notifications set it, and so does
     * onModuleShowed, so a plain resume reopens the bundle that was last shown instead of the
     * first one in the database order.
     */
    private String mForceShowBundle = "";
    /**
     * Read once in onCreate from the user params; drives the debug notification and is passed to
     * the metro server check.
     */
    private boolean mUserDebugEnabled;
    /**
     * Set when an MDC notification created or re-entered this activity and cleared in onPause;
     * lets onResume tell a notification tap apart from a pending entry the user did not tap.
     */
    private boolean mStartedFromNotification;

    /**
     * Set on the first check on API 33 and above, granted or not, so the permission prompt is
     * scheduled at most once per activity instance.
     */
    private boolean mNotificationPermissionAlreadyAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class gets null instead of the saved state, so nothing from a previous instance
        // is restored and the layout below is always built fresh.
        super.onCreate(null);

        Logger.d(TAG, "onCreate {}");

        setContentView(R.layout.frm_mdc_app);

        LinearLayout layoutReactNative = findViewById(R.id.ll_nav_react_native);
        LinearLayout layoutReactNativeMain = findViewById(R.id.ll_react_native);
        LinearLayout layoutBottombar = findViewById(R.id.ll_main_app_bar);

        // Both React areas start visible and the bottom bar hidden; the bottombar runnable in
        // loadModulesAndStartFirst shows it later through getMdcBottombar().show().
        layoutReactNative.setVisibility(View.VISIBLE);
        layoutReactNativeMain.setVisibility(View.VISIBLE);
        layoutBottombar.setVisibility(View.GONE);

        mMdcBottombarManager = new MdcBottombarManager(this, layoutBottombar);

        // The root view manager receives the same bottom bar layout that MdcBottombarManager
        // wraps, alongside the two React layouts.
        mMdcReactRootViewManager = new MdcReactRootViewManager(this, layoutReactNative, layoutBottombar, layoutReactNativeMain);

        // Debug mode from user params
        mUserDebugEnabled = AppLogin.getInstance().getUserParams().isDebugEnabled();

        // Show toolbar
        getMdcToolbarAndSidebar().setToolbarVisible(true);

        // Check if activity was launched by an intent:
        // 1) launched by GChat notification - an intent is created by notification and passed to this activity for handling
        // 2) by MDC push notification

        Intent intent = getIntent();
        printIntentExtra(intent);

        // A GChat message intent is handed to GChat immediately; an MDC notification only sets the
        // flag, which onResume reads when it decides whether a pending bundle is forced open.
        if (GChat.getInstance().containsMessageParams(intent)) {
            gchatActivityOnCreate(intent, null);
        } else if (intent.getStringExtra("FROM_MDC_NOTIFICATION") != null) {
            mStartedFromNotification = true;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d(TAG, "onNewIntent {}", intent);
        printIntentExtra(intent);
        // Checked in priority order: the debug notification extra, an MDC notification, a GChat
        // message, then any intent the React views accept; only an intent nobody claims reaches
        // the base class.
        if(intent.getStringExtra(INTENT_EXTRA_KEY_DEBUG_NOTIFICATION) != null){
            showDevOptionsDialog();
        } else if (intent.getStringExtra("FROM_MDC_NOTIFICATION") != null) {
            // The flag is acted on by the onResume that follows the new intent.
            mStartedFromNotification = true;
        } else if (GChat.getInstance().containsMessageParams(intent)) {
            gchatActivityOnNewIntent(intent, null);
        } else if (mMdcReactRootViewManager.onNewIntent(intent)) {
            // Message dispatched to react side
        } else {
            super.onNewIntent(intent);
        }
    }

    /**
     * Logs every extra by key; values are read with getStringExtra, so extras that are not strings
     * are logged as null.
     */
    private void printIntentExtra(Intent intent) {
        Logger.d(TAG," -------------- PRINT INTENT --------------");
        // An intent without extras gives a null bundle here; the resulting exception is caught, so
        // only the two frame lines are logged.
        try {
            Bundle bundle = intent.getExtras();
            for (String key : bundle.keySet()) {
                Logger.d(TAG, "{} -> {}", key, intent.getStringExtra(key));
            }
        }
        catch(Exception e) {}
        Logger.d(TAG," ------------------------------------------");
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.d(TAG, "onResume");

        // Posted on every resume and cancelled in onPause, so the debug notification is visible
        // only while this screen is in front.
        if(mUserDebugEnabled){
            showDebugNotification();
        }

        // Register event bus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A pending admin reset wins over everything else: it clears all pending entries, wipes
        // the sandbox and logs out, so the rest of the resume is skipped.
        if (checkResetDataNotification()) {
            return;
        }

        // A pending remote logout comes next; it clears all pending entries, shows the generic
        // expiry dialog and ends the resume.
        if (checkLogoutNotification()) {
            return;
        }

        // When activation or sign-in is needed its dialog or form is shown and nothing below runs;
        // the activation callback or the sign-in result then loads the modules.
        if (activateOrLoginIfNeeded()) {
            return;
        }

        // Reached only after the reset, logout, activation and login checks have all passed.
        checkNotificationPermission();

        mMdcReactRootViewManager.onResume();

        // The permission result captured in onRequestPermissionsResult reaches React only here,
        // after the React views were resumed on the line above.
        if (mReactPermissionsCallback != null) {
            mReactPermissionsCallback.invoke();
            mReactPermissionsCallback = null;
        }

        AppLogin appLogin = AppLogin.getInstance();
        // A timed-out session only shows the expiry dialog. A user who is neither timed out nor
        // logged in gets nothing else from this resume.
        if (appLogin.isSessionTimeout()) {
            // Session timeout
            sessionExpired(null);
        } else if (appLogin.isLogged()) {
            // Resume live data
            AppSyncLiveData.getInstance().resume();
            // Enable location tracking
            if (isFirstResumed()) {
                // Location and beacon start-up are gated by the base class's isFirstResumed,
                // unlike the update, session and barcode checks below which run on every logged-in
                // resume.
                checkLocation();
                checkBeacons();
            }

            // Check update app
            AppUpdater.getInstance().checkUpdate(this);

            // Check online user session
            checkOnlineUserSession();

            // Start integrated barcode support
            startIntegratedBarcode();
            // Start KdcBarcode
            startKdcBarcode();

            // check if we are comming from lang changes by settings
            if (checkIfLangIsChanged()) {
                // start standard sync
                startSync("onResume() - lang changed", SyncClient.SyncType.SYNC_DATA, true, null);
                // A language change runs a blocking SYNC_DATA and ends this resume: modules reload
                // only through onSyncEnd, when bundles or data changed, and the bundle update
                // check is skipped this time.
                return;
            }

            // check sinc data send data with open bundle notification
            PushNotificationSyncOpenBundleEvent pushNotificationSyncOpenBundleEvent = checkSyncOpenBundleNotification();
            // A pending sync-with-bundle notification takes precedence over a plain open-bundle
            // one; modules load only after its sync ends, on success and on failure alike.
            if (pushNotificationSyncOpenBundleEvent != null) {
                // If the sync cannot start, for example with no network, the helper calls onError
                // itself, so the modules still load.
                startSyncByPushNotificationSyncOpenBundleEvent(pushNotificationSyncOpenBundleEvent, new SuccessErrorCallback() {
                    @Override
                    public void onSuccess() {
                        _loadModuleAndStartFirst();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        _loadModuleAndStartFirst();
                    }

                    private void _loadModuleAndStartFirst() {
                        String forceShowBundleParams = "";
                        String forceShowBundleBtnId = "";
                        // For a user-interaction event the bundle is forced only when this resume
                        // followed an MDC notification launch; otherwise mForceShowBundle keeps
                        // the last shown bundle and the params and button id stay empty.
                        if (pushNotificationSyncOpenBundleEvent.isUserInteraction()) {
                            if (mStartedFromNotification) {
                                // User clicked on the push notification
                                mForceShowBundle = pushNotificationSyncOpenBundleEvent.getBundleId();
                                forceShowBundleParams = pushNotificationSyncOpenBundleEvent.getBundleParams();
                                forceShowBundleBtnId = pushNotificationSyncOpenBundleEvent.getButtonId();

                            }
                        } else {
                            // User was in the app when the notification was arrived
                            mForceShowBundle = pushNotificationSyncOpenBundleEvent.getBundleId();
                            // An event that arrived while the app was open is always honoured with
                            // its bundle, params and button id.
                            forceShowBundleParams = pushNotificationSyncOpenBundleEvent.getBundleParams();
                            forceShowBundleBtnId = pushNotificationSyncOpenBundleEvent.getButtonId();
                        }

                        // forceReload is false, so the manager is not cleared and already loaded
                        // modules are passed to initModuleIfNeeded with no reload request.
                        loadModulesAndStartFirst(mForceShowBundle, forceShowBundleParams, forceShowBundleBtnId, false);
                    }
                });
            } else {
                // check open bundle notification
                String forceShowBundleParams = "";
                // Same decision as the sync branch, applied to a pending plain open-bundle
                // notification.
                String forceShowBundleBtnId = "";
                PushNotificationOpenBundleEvent pushNotificationOpenBundleEvent = checkOpenBundleNotification();
                if (pushNotificationOpenBundleEvent != null) {
                    if (pushNotificationOpenBundleEvent.isUserInteraction()){
                        if (mStartedFromNotification) {
                            mForceShowBundle = pushNotificationOpenBundleEvent.getBundleId();
                            forceShowBundleParams = pushNotificationOpenBundleEvent.getBundleParams();
                            forceShowBundleBtnId = pushNotificationOpenBundleEvent.getButtonId();
                        }
                    } else {
                        mForceShowBundle = pushNotificationOpenBundleEvent.getBundleId();
                        forceShowBundleParams = pushNotificationOpenBundleEvent.getBundleParams();
                        forceShowBundleBtnId = pushNotificationOpenBundleEvent.getButtonId();
                    }
                }

                // Activation and login OK.
                // Load modules and start module (force start bundle)
                loadModulesAndStartFirst(mForceShowBundle, forceShowBundleParams, forceShowBundleBtnId, false);

                // check SYNC_DATA push notification
                checkSyncNotification();
            }

            // Check if new bundles are available for the current api level
            checkUpdateBundle(new CheckUpdateBundleCallback() {
                // Download errors are not acted on here; only onDone can lead to a restart.
                @Override
                public void onError(String errors) {
                }

                @Override
                public void onDone(int totalDownloaded) {
                    // Example: two bundles updated for the current API level both finish,
                    // onDone(2) arrives and the app restarts on the UI thread to load them; an
                    // empty list gives onDone(0) and nothing happens.
                    if (totalDownloaded > 0) {
                        // Restart application
                        OSUiThread.run(() -> restartAppWithMessage(R.string.msg_frm_mdc_app_update_bundle_restart));
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // React views pause before the base activity pauses, the reverse of onResume where they
        // resume after super.
        mMdcReactRootViewManager.onPause();

        super.onPause();

        // Cleared so a later resume that did not come from a notification does not force a tapped
        // notification's bundle.
        mStartedFromNotification = false;

        if(mUserDebugEnabled){
            // The debug notification disappears whenever the screen leaves the foreground, and
            // EventBus delivery to this screen stops until the next onResume registers it again.
            cancelDebugNotification();
        }

        // Unregister EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Root views are torn down before the base activity's own destruction.
        mMdcReactRootViewManager.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back presses never reach the base activity; the React view in the main container
        // receives them.
        mMdcReactRootViewManager.sendOnBackPressedToActiveReactView(MdcReactRootView.Container.MAIN);
    }

    @Override
    public void onWindowFocusChanged ( boolean hasFocus ) {
        super.onWindowFocusChanged(hasFocus);
        // The base activity handles the focus change first, then the React root views are told.
        mMdcReactRootViewManager.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Only logs, so a back press the React side does not handle leaves the activity open.
        Logger.d(TAG, "invokeDefaultOnBackPressed()");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MdcToolbarAndSidebarManager toolbarAndSidebarManager = getMdcToolbarAndSidebar();
        if (toolbarAndSidebarManager != null) {
            // Every item is reported as consumed by returning true, whether or not the toolbar
            // manager exists.
            toolbarAndSidebarManager.onToolbarOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onScreenOrientationChanged(int newConfiguration) {
        Logger.d(TAG, "onScreenOrientationChanged");

        // Orientation changes reuse the delayed layout path of onLayoutChanged.
        onLayoutChanged();
    }

    /* ***************************************
                IMPLEMENTS PERMISSION REQUEST
       *************************************** */
    @Override
    public void requestPermission(String permission, RequestPermissionCallback callback) {
        // Delegates to the base activity's callback-based permission flow, which checkLocation and
        // checkNotificationPermission use.
        super.requestPermission(permission, callback);
    }

    @Override
    public void requestPermissions(String[] permissions, RequestPermissionCallback callback) {
        super.requestPermissions(permissions, callback);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // React's request goes through the base request-code variant; its listener is stored and
        // answered later through onRequestPermissionsResult and onResume.
        super.requestPermissions(permissions, requestCode);
        mReactPermissionListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is wrapped, not sent to React at once, and the wrapper runs on the next
        // onResume. The listener is dropped only when it returns true, so a false return keeps it
        // for later results.
        mReactPermissionsCallback = args -> {
            if (mReactPermissionListener != null) {
                if (mReactPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    mReactPermissionListener = null;
                }
            }
        };
    }
    /* ***************************************
                     IMPLEMENTS END
       *************************************** */

    @Override
    public void onLayoutChanged() {
        Logger.d(TAG, "onLayoutChanged");
        // Posted to the UI thread with a 10 ms delay instead of running inline.
        OSUiThread.run(() -> mMdcReactRootViewManager.onLayoutChanged(), DELAY_ON_LAYOUT_CHANGE);
    }

    /**
     * Forwards activity results to the react native components.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The base activity handles the result first, then the React views get the same request
        // code, result code and data.
        mMdcReactRootViewManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onModuleShowed(String bundleId, String btnId){
        // Recording the shown bundle makes it the forced first bundle on the next resume.
        mForceShowBundle = bundleId;
        // Synchronize sidebar and bottombar selected button
        OSUiThread.run(() -> {
            mMdcReactRootViewManager.sendSidebarEventButtonIdSelect(btnId);
            mMdcReactRootViewManager.sendBottombarEventButtonIdSelect(btnId);
        });
    }

    /**
     * Called by startSync's callback on success and failure. Changed bundles mean a full reload
     * with forceReload and no end-of-sync events; otherwise the views get those events, changed
     * data triggers refreshAll, and a failure shows a toast.
     */
    public void onSyncEnd(boolean showWaitingDialog, boolean dataChanged, boolean bundleChanged, String from, boolean success) {
        // Check if bundles was changed
        if (bundleChanged) {
            // Full reload
            loadModulesAndStartFirst(true);
        } else {
            mMdcReactRootViewManager.sendBundleEventEndSync(showWaitingDialog, dataChanged, from, success);
            mMdcReactRootViewManager.sendSidebarAndBottombarSyncEnd();
            if (success) {
                if (dataChanged) {
                    // Data are changed. Refresh all
                    refreshAll();
                }
            } else {
                showToast(R.string.msg_sync_end_ko);
            }
        }
    }

    @Override
    public MdcToolbarAndSidebarManager getMdcToolbarAndSidebar() {
        return super.getMdcToolbarAndSidebar();
    }

    public MdcBottombarManager getMdcBottombar() {
        return mMdcBottombarManager;
    }

    public MdcReactRootViewManager getMdcReactRootViewManager() {
        return mMdcReactRootViewManager;
    }

    /* ***************************************
                MDC ONLINE MENU
       *************************************** */
    public void activation() {
        // Shown through the UI thread; showActivationDialog ignores the call while an activation
        // dialog is already on screen.
        OSUiThread.run(this::showActivationDialog);
    }

    public void about() {
        AboutDialog aboutDialog = new AboutDialog(this);
        // The re-activation link is hidden in the about dialog opened from this screen.
        aboutDialog.setReActivationLinkVisible(false);
        aboutDialog.show();
    }

    public void refreshAll() {
        // The views are cleared at once; the reload follows 600 ms later without forceReload,
        // starting with mForceShowBundle cleared to no forced bundle.
        mMdcReactRootViewManager.clear();

        new OSHandler(() -> {
            // Reload and start first bundle
            loadModulesAndStartFirst(false);
        }).postDelayed(DELAY_REFRESH_ALL);
    }

    public void logout() {
        logout(false);
    }

    public void logout(boolean forceLogout) {
        // If force logout, proceed immediately
        if (AppLogin.getInstance().isGuest() || forceLogout) {
            _logout();
            activateOrLoginIfNeeded();
            return;
        }
        // If is not forced logout, show confirmation dialog
        showDialog(getString(R.string.msg_frm_mdc_app_logout_confirm),
                getString(R.string.lbl_yes),
                getString(R.string.lbl_no),
                new MessageDialog.DialogCallback() {
                    @Override
                    public void onPositiveButton(String actionName) {
                        // Confirmed logouts follow the same path as forced ones.
                        _logout();
                        activateOrLoginIfNeeded();
                    }
                });
    }
    /* *************************************
                  END MENU
                ************************************* */

    /**
     * Open dev options dialog
     */

    public void showDevOptionsDialog() {
        AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();
        // The switch keys on the ids given below, not on list position: the list shows ids 1, 2,
        // 4, 3, 5, so clear data sits above clear resources.
        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter((dialog, which, item) -> {
            dialog.dismiss();
            switch ((int) item.getId()) {
                case 1: // devsettings
                    // Open FrmDevSettings and reload modules if settings were changed
                    showForm(FrmDevSettings.class, null, (resultCode, resultData) -> {

                        // FrmDevSettings reports changes through the devsettingschanged extra;
                        // only a changed result reloads the modules with forceReload.
                        if (resultCode == Activity.RESULT_OK) {
                            if (resultData.getBooleanExtra("devsettingschanged", false)) {
                                loadModulesAndStartFirst(true);
                            }
                        }
                    });
                    break;
                case 2: // sync
                    // A manual sync from the dev menu shows the waiting dialogs.
                    startSync("FrmMdcApp.DevOptions", SyncClient.SyncType.SYNC_DATA, true, null);
                    break;
                case 3: // delete downloaded resources
                    // Only downloaded resources are cleared; database and data folders stay.
                    devDeleteDownloadedResources();
                    break;
                case 4: // delete sandbox and restart
                    // Wipes data and files, then restarts with the default message.
                    deleteSandbox(true, true);
                    break;
                case 5: // notification log
                    showForm(FrmLog.class, null, null);
                    break;
                default:
                    break;
            }
        });
        adapter.add(new MaterialSimpleListItem.Builder(this)
                .id(1)
                .content(getString(R.string.item_frm_debug_settings))
                .icon(R.drawable.ic_nav_menu_settings) //icon from local drawables
                .backgroundColor(Color.WHITE)
                .build());
        adapter.add(new MaterialSimpleListItem.Builder(this)
                .id(2)
                .content(getString(R.string.item_frm_debug_sync))
                .icon(R.drawable.ic_nav_menu_sync) //icon from local drawables
                .backgroundColor(Color.WHITE)
                .build());
        adapter.add(new MaterialSimpleListItem.Builder(this)
                .id(4)
                .content(getString(R.string.item_frm_debug_clear_data))
                .icon(R.drawable.ic_nav_menu_delete) //icon from local drawables
                .backgroundColor(Color.WHITE)
                .build());
        adapter.add(new MaterialSimpleListItem.Builder(this)
                .id(3)
                .content(getString(R.string.item_frm_debug_clear_resources))
                .icon(R.drawable.ic_nav_menu_delete) //icon from local drawables
                .backgroundColor(Color.WHITE)
                .build());
        adapter.add(new MaterialSimpleListItem.Builder(this)
                .id(5)
                .content(getString(R.string.item_frm_debug_notification_log))
                .icon(R.drawable.ic_nav_menu_not_log) //icon from local drawables
                .backgroundColor(Color.WHITE)
                .build());

        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        // The dialog accent follows the app's GUI customization.
        builder.setAccentColor(appGuiCustomization.getAccentColor());
        builder.adapter(adapter, null);

        builder.create().show();
    }

    /* *************************************
                    EVENT BUS
       ************************************* */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushNotificationSyncEvent(PushNotificationSyncEvent event) {
        // A sync event received while resumed starts its sync right away, with no follow-up
        // callback.
        startSyncByPushNotificationSyncEvent(event, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushNotificationAdminResetDataEvent(PushNotificationAdminResetDataEvent event) {
        // Wipes data and files without restarting, which ends in a forced logout.
        deleteSandbox(false, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushNotificationAppLogoutEvent(PushNotificationAppLogoutEvent event) {
        // A null argument makes sessionExpired show the generic expiry dialog.
        sessionExpired(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushNotificationOpenBundleEvent(PushNotificationOpenBundleEvent event) {
        openBundleByPushNotificationOpenBundleEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushNotificationSyncOpenBundleEvent(PushNotificationSyncOpenBundleEvent event) {
        syncOpenBundleByPushNotificationSyncOpenBundleEvent(event);
    }
    /* *************************************
                END EVENT BUS
       ************************************* */

    /* *************************************
                OPEN BUNDLE ON REACT NATIVE
       **************************************/
    private void openBundleByPushNotificationOpenBundleEvent(PushNotificationOpenBundleEvent event) {
        // Events without user interaction act at once on the main container; user-interaction
        // events are saved, and checkOpenBundleNotification reads them on the next onResume.
        if (!event.isUserInteraction()) {
            // When the named bundle is already active, comparing ids without case, only the new
            // params are sent and nothing is reshown.
            if (mMdcReactRootViewManager.getCurrentModuleName(MdcReactRootView.Container.MAIN).equalsIgnoreCase(event.getBundleId())) {
                // Bundle already active. Set params.
                mMdcReactRootViewManager.sendBundleEventNewParams(event.getBundleParams());
            } else {
                // Show bundle
                mMdcReactRootViewManager.showModule(event.getBundleId(), event.getBundleParams(), "", false, () -> mMdcReactRootViewManager.sendBundleEventDidShow(event.getBundleParams()));
            }
        } else {
            // Save pending notification data
            MdcNotificationManager notificationManager = MdcNotificationManager.getInstance();
            notificationManager.writePendingNotificationOpenBundle(event);
        }
    }
    /* *************************************
                    END OPEN BUNDLE ON REACT NATIVE
       **************************************/

    /* *************************************
                SYNC RECEIVED FROM NOTIFICATION - WHILE IN THE APP
       **************************************/
    private void syncOpenBundleByPushNotificationSyncOpenBundleEvent(PushNotificationSyncOpenBundleEvent event) {
        // sendAll selects SYNC_DATA_ALL and blocking controls the waiting dialogs. The bundle step
        // waits for sync success; on failure, or when the sync does not start, nothing else
        // happens.
        SyncClient.SyncType syncType = event.isSendAll() ? SyncClient.SyncType.SYNC_DATA_ALL : SyncClient.SyncType.SYNC_DATA;
        startSync(event.getFrom(), syncType, event.isBlocking(), new SuccessErrorCallback() {
            @Override
            public void onSuccess() {
                if (!event.isUserInteraction()) {
                    if (mMdcReactRootViewManager.getCurrentModuleName(MdcReactRootView.Container.MAIN).equalsIgnoreCase(event.getBundleId())) {
                        // Bundle already active. Set params.
                        mMdcReactRootViewManager.sendBundleEventNewParams(event.getBundleParams());
                    } else {
                        // Show bundle
                        mMdcReactRootViewManager.showModule(event.getBundleId(), event.getBundleParams(), "", false, () -> mMdcReactRootViewManager.sendBundleEventDidShow(event.getBundleParams()));
                    }
                } else {
                    // Save pending notification data
                    MdcNotificationManager notificationManager = MdcNotificationManager.getInstance();
                    // Stored so onResume's checkSyncOpenBundleNotification picks it up on the next
                    // resume.
                    notificationManager.writePendingNotificationSyncOpenBundle(event);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Do nothing
            }
        });

    }
    /* *************************************
                END SYNC DATA FROM NOTIFICATION - WHILE IN THE APP
       **************************************/

    /* *************************************
                SYNC DATA FROM MDC NOTIFICATION
       **************************************/
    private void startSyncByPushNotificationSyncEvent(PushNotificationSyncEvent event, SuccessErrorCallback callback) {
        // Same sendAll and blocking mapping as the other notification paths; the callback, when
        // given, hears the sync outcome.
        SyncClient.SyncType syncType = event.isSendAll() ? SyncClient.SyncType.SYNC_DATA_ALL : SyncClient.SyncType.SYNC_DATA;
        startSync(event.getFrom(), syncType, event.isBlocking(), callback);
    }
    /* *************************************
                END SYNC DATA FROM GENERAL NOTIFICATION
       **************************************/

    /* *************************************
                CHECK NOTIFICATIONS (MDC NOTIFICATION MGR)
       **************************************/
    /**
     *
     * check exist pending sync notification
     */
    private void checkSyncNotification() {
        Logger.d(TAG, "checkSyncNotification()");

        MdcNotificationManager notificationManager = MdcNotificationManager.getInstance();
        PushNotificationSyncEvent pendingNotificationSync;
        // The plain sync and sync-with-bundle entries are both cleared before the sync starts, so
        // the next resume does not run it again.
        if ((pendingNotificationSync = notificationManager.getPendingNotificationSync()) != null) {
            // Start sync
            notificationManager.clearPendingNotificationSync();
            notificationManager.clearPendingNotificationSyncOpenBundle();
            startSyncByPushNotificationSyncEvent(pendingNotificationSync, null);
        }
    }

    /**
     * check if exist a pending reset data
     */
    private boolean checkResetDataNotification() {
        Logger.d(TAG, "checkResetDataNotification()");
        MdcNotificationManager notificationManager = MdcNotificationManager.getInstance();
        // Clearing every pending entry first means no other notification is acted on after the
        // reset.
        if (notificationManager.getPendingNotificationResetData() != null) {
            notificationManager.clearAllPendingNotifications();
            deleteSandbox(false, false);
            return true;
        }
        return false;
    }

    /**
     * check if exist a pending logout
     */
    private boolean checkLogoutNotification() {
        Logger.d(TAG, "checkLogoutNotification()");
        MdcNotificationManager notificationManager = MdcNotificationManager.getInstance();
        // Clearing every pending entry first means no other notification is acted on after the
        // remote logout.
        if (notificationManager.getPendingNotificationLogout() != null) {
            notificationManager.clearAllPendingNotifications();
            sessionExpired(null);
            return true;
        }
        return false;
    }

    /**
     * check and get the PushNotificationOpenBundleEvent pending notification
     */
    private PushNotificationOpenBundleEvent checkOpenBundleNotification() {
        Logger.d(TAG, "checkOpenBundleNotification()");
        MdcNotificationManager notificationManager = MdcNotificationManager.getInstance();
        PushNotificationOpenBundleEvent pendingNotificationOpenBundle;
        // Reading an open-bundle entry also discards a pending sync-with-bundle entry; the
        // returned event is the one read before clearing.
        if ((pendingNotificationOpenBundle = notificationManager.getPendingNotificationOpenBundle()) != null) {
            // Clear pending data
            notificationManager.clearPendingNotificationOpenBundle();
            notificationManager.clearPendingNotificationSyncOpenBundle();
        }
        return pendingNotificationOpenBundle;
    }

    /**
     * Starts the synchronization process based on the specified push notification event.
     *
     * The synchronization type is determined based on the event's "sendAll" flag. If "sendAll"
     * is true, a full synchronization is performed (SYNC_DATA_ALL), otherwise, a standard synchronization
     * is executed (SYNC_DATA).
     *
     * @param event    The {@link PushNotificationSyncOpenBundleEvent} containing the data for the synchronization process.
     * @param callback The {@link SuccessErrorCallback} to be invoked upon completion or failure of the synchronization.
     */

    private void startSyncByPushNotificationSyncOpenBundleEvent(PushNotificationSyncOpenBundleEvent event, SuccessErrorCallback callback) {
        SyncClient.SyncType syncType = event.isSendAll() ? SyncClient.SyncType.SYNC_DATA_ALL : SyncClient.SyncType.SYNC_DATA;
        // startSync returns false without calling its callback when there is no network or the
        // sync does not start, so the error is reported here and the caller still hears back.
        if (!startSync(event.getFrom(), syncType, event.isBlocking(), callback) && callback != null) {
            callback.onError("");
        }
    }

    /**
     * Gets the pending push notification with both synchronization and "Open Bundle" actions.
     * If found, clears the pending sync, open bundle and sync open bundle notifications.
     *
     * @return The pending {@link PushNotificationSyncOpenBundleEvent} or null if no pending notification is found.
     */
    private PushNotificationSyncOpenBundleEvent checkSyncOpenBundleNotification() {
        Logger.d(TAG, "checkSyncOpenBundleNotification()");

        MdcNotificationManager notificationManager = MdcNotificationManager.getInstance();
        PushNotificationSyncOpenBundleEvent pendingNotificationSyncOpenBundle;
        // Reading this entry also clears pending plain sync and open-bundle entries, so the sync
        // it triggers stands in for them.
        if ((pendingNotificationSyncOpenBundle = notificationManager.getPendingNotificationSyncOpenBundle()) != null) {
            // Clear pending data
            notificationManager.clearPendingNotificationSyncOpenBundle();
            notificationManager.clearPendingNotificationSync();
            notificationManager.clearPendingNotificationOpenBundle();
        }
        return pendingNotificationSyncOpenBundle;
    }

    /* *************************************
                CHECK PERMISSION
       ************************************* */
    private void checkNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions skip
        // the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (!mNotificationPermissionAlreadyAsked) {
                    // The request waits 3 s. The flag below is set whether the permission was
                    // granted or not, so later resumes of this instance neither check nor prompt
                    // again.
                    new OSHandler().postDelayed(() -> {
                        requestPermission(Manifest.permission.POST_NOTIFICATIONS, new RequestPermissionCallback() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                            }

                            @Override
                            public void onPermissionDenied(int requestCode) {
                            }
                        });
                    }, DELAY_REQUEST_NOTIFICATION_PERMISSION);
                }
            }
            mNotificationPermissionAlreadyAsked = true;
        }
    }
    /* *************************************
                END PERMISSION
       ************************************* */

    /* *************************************
                DEBUG NOTIFICATION
       ************************************* */
    private void showDebugNotification(){
        Logger.d(TAG, "showDebugNotification()");
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Notification channels exist from API 26; creating an existing channel id again updates
        // it instead of failing, so this runs on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("mdcx.debug", "Debug", importance);
            channel.setDescription("Debug notification");
            channel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, FrmMdcApp.class);
        // Only the presence of this key matters; onNewIntent never reads its value.
        intent.putExtra(INTENT_EXTRA_KEY_DEBUG_NOTIFICATION, "true");

        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent with the newest extras;
        // from API 31 one of FLAG_IMMUTABLE or FLAG_MUTABLE is required.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Ongoing and not auto-cancelled, so it stays until onPause cancels it; silent, so
        // reposting it on every resume makes no sound.
        Notification notification = new NotificationCompat.Builder(this, "mdcx.debug")
                .setOngoing(true) // Persistent notification
                .setContentTitle("Mdc-x Debug")
                .setContentText("Tap for debug options")
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setSilent(true)

                .setContentIntent(pendingIntent)

                // Icon
                .setSmallIcon(IconCompat.createWithResource(this, R.drawable.mdc_notification_icon_debug))
                .build();

        // Check permission POST_NOTIFICATION (API >= 33)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above it is posted only when POST_NOTIFICATIONS is granted; otherwise
            // the attempt is just logged.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                notificationManager.notify(DEBUG_NOTIFICATION_ID, notification);
            } else {
                Logger.d(TAG, "showDebugNotification, permission POST_NOTIFICATION not granted");
            }
        } else {
            notificationManager.notify(DEBUG_NOTIFICATION_ID, notification);
        }
    }

    private void cancelDebugNotification(){
        Logger.d(TAG, "cancelDebugNotification()");
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Uses the same fixed id that showDebugNotification posted with.
        notificationManager.cancel(DEBUG_NOTIFICATION_ID);
    }
    /* ***************************************
                    END DEBUG NOTIFICATION
       ************************************* */

    /**
     * Handles an expired or invalid user session (expired password, deleted user or login required).
     * @param checkUserSession
     */
    private void sessionExpired(CheckUserSession checkUserSession) {
        // Starts as a generic expiry; the password-expired and user-deleted cases clear the flag
        // and show their own dialog, so each call shows one dialog.
        boolean sessionExpired = true;

        if (checkUserSession != null) {
            if (checkUserSession.passwordExpired) {
                sessionExpired = false;
                // Passes forceGchatLogout false to AppLogin.logout; _logout still calls the GChat
                // logout afterwards.
                _logout(false);
                showDialog(getString(R.string.msg_frm_mdc_app_password_expired_change_required),
                        getString(R.string.lbl_ok),
                        new MessageDialog.DialogCallback() {
                            @Override
                            public void onPositiveButton(String actionName) {
                                // FrmChangePassword gets the server user and a forced-change flag;
                                // a successful change leads to the sign-in form.
                                Bundle extra = new Bundle();
                                extra.putString("keyserveruser", AppLogin.getInstance().getUserParams().getServerUser());
                                extra.putBoolean("keyforcechange", true);
                                showForm(FrmChangePassword.class, extra, (resultCode, resultData) -> {
                                    if (resultCode == RESULT_OK) {
                                        showSigninForm();
                                    }
                                });
                            }
                        });
            } else if (checkUserSession.userDeleted) {
                sessionExpired = false;

                showDialog(getString(R.string.msg_frm_mdc_app_session_expired_user_deleted_need_login),
                        getString(R.string.lbl_ok),
                        new MessageDialog.DialogCallback() {
                            @Override
                            public void onPositiveButton(String actionName) {
                                // A deleted user gets a forced logout, which ends in activation or
                                // sign-in.
                                logout(true);
                            }
                        });
            }
        }
        if (sessionExpired) {
            showDialog(getString(R.string.msg_frm_mdc_app_session_expired_need_login),
                    getString(R.string.lbl_ok),
                    new MessageDialog.DialogCallback() {
                        @Override
                        public void onPositiveButton(String actionName) {
                            // The generic case also forces the logout once the user confirms.
                            logout(true);
                        }
                    });
        }
    }

    private void updateBundleError(StringBuilder errors) {
        closeAppWithMessage(false, R.string.msg_frm_mdc_app_update_bundle_error);
    }

    private void setTransparentForWindow(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Delete sandbox, restart app if parameter restart = true
     * @param restart
     */
    private void deleteSandbox(boolean restart, boolean withDefaultMessage) {
        // Delete data folder
        FolderUtils.deleteRecursively(getApplicationContext().getDataDir());
        // Delete files folder
        FolderUtils.deleteRecursively(getApplicationContext().getFilesDir());

        // After both folders are gone, the in-memory resource, dev settings and database
        // singletons are cleared too.
        AppResources.getInstance().clear();
        AppDevSettings.getInstance().clear();
        AppDb.getInstance().clear();

        // The dev option passes true and true and restarts; the admin reset path passes false and
        // false and ends in a forced logout.
        if (restart) {
            if (withDefaultMessage) {
                restartAppWithDefaultMessage(true);
            } else {
                restartAppWithoutMessage(true);
            }
        } else {
            logout(true);
        }
    }

    /**
     * Delete downloaded resources
     */
    private void devDeleteDownloadedResources() {
        // Database, sandbox and login stay untouched; only AppResources is cleared.
        AppResources.getInstance().clear();
    }

    /**
     * Load all modules and start bundle
     * @param forceReload
     */
    private void loadModulesAndStartFirst(boolean forceReload) {
        // Empty strings mean no forced bundle, params or button id.
        loadModulesAndStartFirst("", "", "", forceReload);
    }

    /**
     * Load all modules and start bundle
     * @param forceStartBundle
     * @param forceReload
     */
    private void loadModulesAndStartFirst(String forceStartBundle, String forceStartBundleParams ,String forceStartBundleBtnId, boolean forceReload) {
        Logger.d(TAG, "loadModulesAndStartFirst({}) ------------------------------- ", forceReload);

        // The whole load runs inside this callback, after the metro server check; when the server
        // is reported available, objects[0] is taken as the debug bundle id.
        AppDevSettings.getInstance().checkDebugServer(mUserDebugEnabled, (serverAvailable, objects) -> {

            String debugBundleId = "";
            if (serverAvailable) {
                debugBundleId = (String) objects[0];
            } else {
                // The toast appears whenever the server is reported unavailable, and the load goes
                // on with the database bundles.
                Toast.makeText(this, "React native metro server is unreachable", Toast.LENGTH_SHORT).show();
            }

            // Every bundle, including a debug or forced one, is loaded from the modules folder
            // under the app files directory.
            String modulesPath = App.getInstance().getFilesDir().getAbsolutePath() + "/modules";

            AExtDAOBundle DAOBundle = AppDb.getInstance().getDAOFactory().getDAOBundle();

            List<BundleExt> listBundle = new ArrayList<>();

            // A forced reload clears the manager before any bundle is read, so every bundle is
            // initialised again.
            if (forceReload) mMdcReactRootViewManager.clear();

            try {
                // Get all bundles from database
                listBundle = DAOBundle.getOrderedBundles();
            } catch (Exception e) {
                // A database error leaves the list empty, so no main bundle is loaded unless a
                // debug bundle is added below.
                Logger.e(TAG, e, "loadModulesAndStartFirst()");
            }

            // A debug bundle replaces every main bundle from the database: only sidebar and
            // bottombar survive, and the debug id goes to index 0.
            if (!debugBundleId.isEmpty()) {
                // Keep only sidebar and bottombar from database
                listBundle.removeIf(bundle -> {
                    if (!bundle.getBundleId().equalsIgnoreCase("sidebar") && !bundle.getBundleId().equalsIgnoreCase("bottombar")) {
                        return true;
                    }
                    return false;
                });

                // If a bundle is specified from metro, start it as main module
                listBundle.add(0, new BundleExt(debugBundleId, modulesPath, 0, "", ""));
            }

            // If a bundle is forced when notification is received, place it at first position
            if (!forceStartBundle.isEmpty()) {
                // A forced bundle moves to index 0 only if it was already in the list, so an
                // unknown id is ignored; the entry is rebuilt as a new BundleExt instead of
                // reusing the database one.
                if (listBundle.removeIf(bundle -> bundle.getBundleId().equals(forceStartBundle))) {
                    listBundle.add(0, new BundleExt(forceStartBundle, modulesPath, 0, "", ""));
                }
            }
            final String debugBundleIdFinal = debugBundleId;
            // Tells the posted runnables whether the first main bundle has already been chosen for
            // display.
            final AtomicBoolean atomicFlagFirstBundle = new AtomicBoolean(false);

            for (int i = 0; i < listBundle.size(); i++) {
                final int delayLoadBundle;
                // Worked schedule: with four bundles, indexes 0 to 3 are posted at 500, 500, 700
                // and 900 ms.
                if (i > 0) {
                    delayLoadBundle = DELAY_LOAD_FIRST_BUNDLE + (i - 1) * DELAY_LOAD_SECOND_OTHER_BUNDLES;
                } else {
                    delayLoadBundle = DELAY_LOAD_FIRST_BUNDLE;
                }

                final int counter = i;
                final BundleExt bundle = listBundle.get(i);
                Logger.d(TAG, "loadModulesAndStartFirst - Loading bundle {}, delay {} ", bundle.getBundleId(), delayLoadBundle);

                // Each runnable initialises one bundle and, for the first main one, schedules its
                // display.
                Runnable runInit = () -> {
                    boolean isSystemBundle = false;
                    // sidebar and bottombar are not initialised in the main container here; the
                    // runnables below give them their own containers.
                    if (bundle.getBundleId().equalsIgnoreCase("sidebar") || bundle.getBundleId().equalsIgnoreCase("bottombar")) {
                        isSystemBundle = true;
                    }

                    Logger.d(TAG, "loadModulesAndStartFirst - {}",  bundle);

                    Logger.d(TAG, "loadModulesAndStartFirst - Starting init module {}", bundle.getBundleId());
                    // Init module
                    if (!isSystemBundle) {
                        // counter == 0 marks the bundle at index 0, which after the reordering
                        // above is the debug or forced bundle when there is one.
                        MdcReactRootViewManager.InitModuleState initModuleState = mMdcReactRootViewManager.initModuleIfNeeded(
                                bundle.getBundleId(),
                                modulesPath,
                                bundle.getParams(),
                                (counter == 0),
                                forceReload,
                                MdcReactRootView.Container.MAIN);
                        Logger.d(TAG, "loadModulesAndStartFirst - Done init module {}, result {}", bundle.getBundleId(), initModuleState);
                    }

                    // check if it is the first main bundle (and there's no debug bundle)
                    boolean firstBundle = (!isSystemBundle && !atomicFlagFirstBundle.get()) && debugBundleIdFinal.isEmpty();
                    if (firstBundle) {
                        // set flag and register event
                        atomicFlagFirstBundle.set(true);
                        Logger.d(TAG, "loadModulesAndStartFirst - First main bundle {}", bundle.getBundleId());

                        // Show module
                        OSUiThread.run(() -> {
                            Logger.d(TAG, "loadModulesAndStartFirst - show module {} ", bundle.getBundleId());
                            // Forced notification params win over the bundle's stored params; the
                            // chosen string is trimmed and sent again in the did-show event.
                            final String params = StringUtils.trim(forceStartBundleParams.isEmpty() ? bundle.getParams() : forceStartBundleParams);
                            // After the module shows, onModuleShowed records it in
                            // mForceShowBundle and selects the forced button id in both bars.
                            mMdcReactRootViewManager.showModule(bundle.getBundleId(), params, "", forceReload, () -> {
                                mMdcReactRootViewManager.sendBundleEventDidShow(params);
                                this.onModuleShowed(bundle.getBundleId(), forceStartBundleBtnId);
                            });
                        }, DELAY_SHOW_FIRST_BUNDLE);
                    }
                };

                OSHandler handler = new OSHandler(runInit);
                handler.postDelayed(delayLoadBundle);
            }

            // The sidebar loads when the toolbar manager reports it enabled; the bottombar loads
            // only when the bottom bar has a non-empty definition.
            boolean enableSidebar = getMdcToolbarAndSidebar().isSideBarEnabled();
            boolean enableBottombar = !getMdcBottombar().getDefinition().isEmpty();

            // Bars already shown are skipped unless forceReload is set.
            boolean sidebarAlreadyExist = mMdcReactRootViewManager.isModuleInShowedList("sidebar");
            boolean bottombarAlreadyExist = mMdcReactRootViewManager.isModuleInShowedList("bottombar");

            Logger.d(TAG, "loadModulesAndStartFirst - EnableSidebar {}, EnableBottombar {}",
                    enableSidebar,
                    enableBottombar);
            // Example: sidebar enabled, already shown and forceReload false gives false and the
            // sidebar is left as is; the same with forceReload true rebuilds it.
            boolean checkSidebar = enableSidebar && (forceReload || !sidebarAlreadyExist) && enableSidebar;
            if (checkSidebar) {
                Runnable runShowSidebar = () -> {
                    Logger.d(TAG, "loadModulesAndStartFirst - show sidebar");
                    // The sidebar goes to the SIDE container, and showing it also turns on the
                    // toolbar and its sidebar indicator.
                    mMdcReactRootViewManager.initModuleIfNeeded("sidebar", modulesPath, forceReload, MdcReactRootView.Container.SIDE);
                    mMdcReactRootViewManager.showModule("sidebar", null);
                    getMdcToolbarAndSidebar().setToolbarVisible(true);
                    getMdcToolbarAndSidebar().showToolbarSidebarIndicator();
                };

                OSHandler handlerSidebar = new OSHandler(runShowSidebar);
                handlerSidebar.postDelayed(DELAY_LOAD_AND_SHOW_SIDEBAR);
            }

            if (enableBottombar && (forceReload || !bottombarAlreadyExist) ) {
                Runnable runShowBottombar = () -> {
                    Logger.d(TAG, "loadModulesAndStartFirst - show bottombar");
                    // The bottombar goes to the BOTTOM container; show() reveals the layout that
                    // onCreate hid.
                    mMdcReactRootViewManager.initModuleIfNeeded("bottombar", modulesPath, forceReload, MdcReactRootView.Container.BOTTOM);
                    mMdcReactRootViewManager.showModule("bottombar", null);
                    getMdcBottombar().show();
                };
                OSHandler handlerBottombar = new OSHandler(runShowBottombar);
                handlerBottombar.postDelayed(DELAY_LOAD_AND_SHOW_BOTTOMBAR);
            }

            // The debug module is shown at 1000 ms, after it began initialising at 500 ms as index
            // 0.
            if (!debugBundleIdFinal.isEmpty()) {
                Runnable runShowBundle = () -> {
                    Logger.d(TAG, "loadModulesAndStartFirst - Showing debug module {} as first", debugBundleIdFinal);
                    mMdcReactRootViewManager.showModule(debugBundleIdFinal, new MdcReactRootViewManager.ShowCallback() {
                        @Override
                        public void onShow() {
                            // Send forced params only if the debug bundle is the forced one
                            String params = "";
                            // Forced params are sent only when the notification named this same
                            // debug bundle; otherwise an empty string goes out.
                            if (debugBundleIdFinal.equals(forceStartBundle)) {
                                params = forceStartBundleParams;
                            }
                            mMdcReactRootViewManager.sendBundleEventDidShow(params);
                        }
                    });
                };
                OSHandler handlerBundle = new OSHandler(runShowBundle);
                handlerBundle.postDelayed(DELAY_SHOW_DEBUG_MODULE);
            }
        });
        // Logged when checkDebugServer returns, which can be before its callback has loaded
        // anything.
        Logger.d(TAG, "loadModulesAndStartFirst({}) finish", forceReload);
    }

    private void checkUpdateBundle(CheckUpdateBundleCallback callback) {
        AppBundle appBundle = AppBundle.getInstance();
        // Bundles that need an update for the current API level; the number downloaded
        // successfully is what onDone reports.
        ArrayList<BundleExt> listBundles = appBundle.getBundleToUpdateForCurrentApiLevel(FrmMdcApp.this);

        AtomicBoolean errorFound = new AtomicBoolean(false);
        // The latch counts down once per bundle on success or error; whichever outcome brings it
        // to zero dismisses the waiting dialog.
        CountDownLatch countDown = new CountDownLatch(listBundles.size());
        AtomicInteger totalDownloaded = new AtomicInteger(0);

        // An empty list answers onDone(0) at once, with no dialog.
        if (listBundles.size() == 0) {
            callback.onDone(0);
        } else {
            AppDevSettings.getInstance().isDebugModuleEnabled();
            // Any open progress dialog is closed before the update message is shown.
            ProgressDialog.dismissDialogs();
            ProgressDialog.showWaitingDialogMessage(this,
                    getString(R.string.msg_frm_mdc_app_update_bundle_start));
            StringBuilder errors = new StringBuilder();
            for (int i = 0; i < listBundles.size(); i++) {
                final BundleExt bundle = listBundles.get(i);
                Logger.d(TAG, "checkUpdateBundle() starting to download bundle {}", bundle.getBundleId());
                appBundle.download(FrmMdcApp.this, bundle, new AppBundle.BundleDownloadLister() {
                    @Override
                    public void onStart() {
                        Logger.d(TAG, "checkUpdateBundle().onStart bundle {}", bundle.getBundleId());
                    }

                    @Override
                    public void onProgress(long downloaded, long total) {
                    }

                    @Override
                    public void onDone() {
                        Logger.d(TAG, "checkUpdateBundle().onFinish bundle {}", bundle.getBundleId());
                        // onDone runs only from the success that brings the latch to zero, with
                        // the successes counted so far; example: three bundles all succeed, and
                        // the third reports 3.
                        int downloaded = totalDownloaded.incrementAndGet();
                        countDown.countDown();
                        if (countDown.getCount() == 0) {
                            ProgressDialog.dismissDialogs();
                            callback.onDone(downloaded);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String error) {
                        Logger.d(TAG, "checkUpdateBundle().onError bundle {}, status {}, message {}", bundle.getBundleId(), errorCode, error);
                        // Errors build up as one line per bundle with its error code, and onError
                        // gets the whole text so far on every failure.
                        errors.append("'" + bundle.getBundleId() + "' - " + errorCode + "\n");
                        countDown.countDown();
                        errorFound.set(true);
                        if (countDown.getCount() == 0) {
                            ProgressDialog.dismissDialogs();
                        }
                        callback.onError(errors.toString());
                    }
                });

            }
        }
    }

    private boolean activateOrLoginIfNeeded() {
        Logger.d(TAG, "activateOrLoginIfNeeded");

        AppLogin.ActivationOrLoginRequired activationOrLoginRequired = AppLogin.getInstance().checkActivationOrLoginRequired();
        // Only ACTIVATION and LOGIN stop the caller; any other value means neither is needed and
        // false is returned.
        switch (activationOrLoginRequired) {
            case ACTIVATION:
                showActivationDialog();
                return true;
            case LOGIN:
                showSigninForm();
                return true;
        }
        return false;
    }

    private void checkOnlineUserSession() {
        Logger.d(TAG, "checkUserSession()");
        // The login method is read before the asynchronous check, so the result is judged against
        // the method in use when the check began.
        AppLogin.LoginMethod loginMethod = AppLogin.getInstance().getLoginMethod();
        _checkMdcUserSession((CheckUserSession sessionOk) -> {
            Logger.d(TAG, "checkMdcUserStatus() - {}", sessionOk);
            // Check session of the login provider
            if (loginMethod == AppLogin.LoginMethod.B2C_MICROSOFT) {
                _checkMicrosoftUserSession((sessionOk2, errorInfo) -> {
                    Logger.d(TAG, "checkMicrosoftUserStatus() - {}", sessionOk2);
                    if (!sessionOk2) {
                        // runOnUiThread puts the dialog on the UI thread whatever thread the
                        // provider callback used.
                        runOnUiThread(() -> sessionExpired(new CheckUserSession(false)));
                    }
                });
            } else if (loginMethod == AppLogin.LoginMethod.B2C_AUTH0) {
                _checkAuth0Session((sessionOk2, errorInfo) -> {
                    Logger.d(TAG, "checkAuth0UserStatus() - {}", sessionOk2);
                    if (!sessionOk2) {
                        runOnUiThread(() -> sessionExpired(new CheckUserSession(false)));
                    }
                });
            } else if (!sessionOk.done) {
                // For other login methods, an MDC result with done false leads to the
                // password-expired, user-deleted or generic dialog.
                runOnUiThread(() -> sessionExpired(sessionOk));
            }
        });

    }

    /**
     * Example: last "en" and current "it" stores "it" and returns true; an empty last language
     * stores the current one and returns false, so the first run never counts as a change.
     */
    private boolean checkIfLangIsChanged() {
        boolean langChanged = false;
        AppLang appLang = AppLang.getInstance();

        String lastLang = appLang.getLastLang();
        String currentLang = appLang.getLang();

        // Check if lang is changed
        if (!lastLang.isEmpty()) {
            if (!lastLang.equalsIgnoreCase(currentLang)) {
                langChanged = true;
                appLang.setLastLang(currentLang);
            }
        } else {
            appLang.setLastLang(currentLang);
        }
        return langChanged;
    }

    /* *************************************
                SHOW DIALOG
       ************************************* */

    /**
     * Show activation dialog
     */
    private void showActivationDialog() {
        // A new dialog is built only when none exists or the previous one has closed.
        if (mActivationDialog == null || !mActivationDialog.isShowing()) {
            mActivationDialog = new ActivationDialog(this, new ActivationDialogCallback() {
                @Override
                public void onCancel() {
                    // Cancelling activation closes this activity.
                    finish();
                }

                @Override
                public void onActivated() {
                    // After activation the views are cleared and the modules loaded without
                    // forceReload.
                    mMdcReactRootViewManager.clear();
                    loadModulesAndStartFirst(false);
                }

                @Override
                public void onError() {

                }
            });
            mActivationDialog.show();
        }
    }

    private void showSigninForm() {
        Logger.d(TAG, "showSigninForm");
        // After a successful sign-in, the form's keyreturnrefreshall extra decides whether the
        // modules reload.
        showForm(FrmSingIn.class, null, (resultCode, resultData) -> {
            Logger.d(TAG, "showSigninForm result: {}", resultCode);
            if (resultCode == Activity.RESULT_OK) {
                Bundle params = resultData.getExtras();
                boolean returnRefreshAll = params.getBoolean("keyreturnrefreshall");
                if (returnRefreshAll) {
                    refreshAll();
                }
            }
        });
    }
    /* *************************************
                   END SHOW DIALOG
       ************************************* */

    private void _logout() {
        _logout(true);
    }

    private void _logout(boolean forceGchatLogout) {
        // React views are cleared before the login state is dropped.
        getMdcReactRootViewManager().clear();

        AppLogin.getInstance().logout(FrmMdcApp.this, forceGchatLogout);

        // Logout from GChat
        GChat.getInstance().logout(FrmMdcApp.this);

    }

    private void _checkMdcUserSession(CheckUserSessionCallback callback) {
        Logger.d(TAG, "checkMdcUserSession: " + AppLogin.getInstance().isLogged());
        // When not logged in the callback is never called, so checkOnlineUserSession takes no
        // action.
        if (AppLogin.getInstance().isLogged()) {
            AppSyncProcess.getInstance().getUserStatus(new AppSyncProcess.UserStatusCallback() {

                @Override
                public void onSuccess(UserStatus userStatus) {
                    Logger.d(TAG, "checkServerUserStatus onSuccess: " + userStatus);
                    // An expired password gives done false with passwordExpired set, leading to
                    // the change-password dialog.
                    if (userStatus.getPasswordExpired()) {
                        callback.onComplete(new CheckUserSession(false, true, false));
                    } else {
                        callback.onComplete(new CheckUserSession(true));
                    }

                }

                @Override
                public void onFailure(String status, String error) {
                    Logger.d(TAG, "checkServerUserStatus onFailure:  status=" + status + ", error=" + error);
                    // Only the USER_DELETED status ends the session; any other failure status is
                    // reported as a valid session.
                    if (status.equals("USER_DELETED")) {
                        callback.onComplete(new CheckUserSession(false, false, true));
                    } else {
                        callback.onComplete(new CheckUserSession(true));
                    }
                }
            });
        }
    }

    private void _checkMicrosoftUserSession(FinishCallback callback) {
        // Only checkOK is passed on; the provider's errorInfo is not forwarded.
        MsalAuthManager.checkSession(this, (checkOK, errorInfo) -> {
            callback.onFinish(checkOK);
        });
    }

    private void _checkAuth0Session(FinishCallback callback) {
        // A new Auth0Manager is built for each check, and only its checkOK value is passed on.
        Auth0Manager auth0Manager = new Auth0Manager(this);
        auth0Manager.checkSession((checkOK, errorInfo) -> {
            callback.onFinish(checkOK);
        });
    }

    private void startIntegratedBarcode() {
        // Listeners are set before the IP scanner opens, so scans go to the active React view from
        // the first one.
        setIpBarcode();
        if (BarcodeManager.isIntegratedBarcodeIPEnabled()) {
            IpBarcodeManager.getInstance().open();
        }
        // The intent scanner opens only when BarcodeManager returns params for it.
        IntentBarcodeParams intentBarcodeParams = BarcodeManager.isIntegratedBarcodeIntentEnabled();
        if (intentBarcodeParams != null) {
            IntentBarcodeManager.getInstance(this).open(intentBarcodeParams);

        }
    }

    private void stopIntegratedBarcode() {
        IpBarcodeManager.getInstance().close();
        IntentBarcodeManager.getInstance(this).close();
    }

    private void setIpBarcode(){
        // Scans go to the bundle shown in the main container
        if(BarcodeManager.isIntegratedBarcodeIPEnabled()) {
            // Scanner data from the IP and intent scanners reaches the active React view through
            // the same manager method.
            IpBarcodeManager.getInstance().setIpBarcodeManagerListener(mMdcReactRootViewManager::sendBarcodeDataToActiveReactView);
        }

        IntentBarcodeParams intentBarcodeParams = BarcodeManager.isIntegratedBarcodeIntentEnabled();
        if (intentBarcodeParams != null){
            IntentBarcodeManager.getInstance(this).setIntentBarcodeManagerListener(mMdcReactRootViewManager::sendBarcodeDataToActiveReactView);
        }
    }

    private void startKdcBarcode() {
        if (BarcodeManager.isKdcBarcodeEnabled()) {
            KdcBarcodeManager kdcBarcodeManager = KdcBarcodeManager.INSTANCE;
            kdcBarcodeManager.connect();
            // After connect(): a USB connect disconnects first, which clears the listener
            kdcBarcodeManager.setKdcManagerListener(new KdcBarcodeManagerListener() {
                @Override
                public void onKdcData(String data) {
                    // Scanned data goes to the active React view; connect and disconnect events
                    // are ignored.
                    mMdcReactRootViewManager.sendBarcodeDataToActiveReactView(data);
                }

                @Override
                public void onKdcConnected() {
                }

                @Override
                public void onKdcDisconnected() {
                }
            });
        }
    }

    private void checkLocation() {
        AppLocation appLocation = AppLocation.getInstance();
        // With device location switched off, tracking is stopped first, whatever the tracker
        // setting says.
        if (!appLocation.isDeviceLocationEnabled("")) {
            appLocation.stopLocationTracker();
        }

        if (appLocation.isLocationTrackerEnabled()) {
            // With the tracker enabled, permissions are requested; on grant it starts only if
            // device location is on, otherwise the user is sent to location settings. A denial
            // changes nothing.
            requestPermissions(AppLocation.LOCATION_TRACKER_PERMISSIONS, new RequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    if (!appLocation.isDeviceLocationEnabled("")) {
                        appLocation.showMessageDeviceLocationSettings(FrmMdcApp.this, null);
                    } else {
                        appLocation.startLocationTracker();
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    // Do nothing
                }
            });
        } else {
            // Location tracker disabled
            appLocation.stopLocationTracker();
        }

    }

    private void checkBeacons() {
        AppBeacon appBeacon = AppBeacon.getInstance();
        if (appBeacon.isBeaconEnabled()) {
            // Bluetooth is enabled first, with the alarm flag; discovery starts only after it
            // succeeds, and an error code shows a message.
            enableBluetooth(appBeacon.isAlarmBeaconEnable(), new EnableBluetoothCallback() {
                @Override
                public void onBluetoothEnabled() {
                    appBeacon.startDiscovering();
                }

                @Override
                public void onBluetoothEnableError(int errorCode) {
                    showBluetoothErrorMessage(errorCode);
                }

            });
        }
    }

    /* *************************************
                SYNC DATA
       ************************************* */
    private boolean startSync(String fromEvent, SyncClient.SyncType syncType, boolean showWaitingDialogs, SuccessErrorCallback callback) {
        // Check network connection
        if (!App.getInstance().isNetworkAvailable()) {
            // With no network it returns false at once and the callback is never called.
            return false;
        }

        Logger.d(TAG, "startSync({},{},{}", fromEvent, syncType, showWaitingDialogs);

        AppSyncProcess.SyncDataCallback syncDataCallback = new AppSyncProcess.SyncDataCallback() {
            @Override
            public void onStartContest(int contest) {
                // Contest 1 is the data phase and shows a dialog only when waiting dialogs are
                // wanted; contest 2 is the bundle phase, with a dialog or, when dialogs are off, a
                // toast.
                if (contest == 1) {
                    if (showWaitingDialogs) {
                        showProgressSyncDialog();
                    }
                } else if (contest == 2) {
                    if (showWaitingDialogs) {
                        showProgressSyncBundleDialog();
                    } else {
                        showSyncBundleToast();
                    }
                }
            }

            @Override
            public void onSuccess(boolean dataChanged, boolean bundlesChanged, int dataPulled, AppSyncProcess.DataChanged xMonths) {
                // Close progress dialog
                closeProgressDialogs();

                // Dialogs close first, then onSyncEnd reloads or refreshes, and only then does the
                // caller's callback run.
                onSyncEnd(showWaitingDialogs, dataChanged, bundlesChanged, fromEvent, true);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                closeProgressDialogs();

                // A failure reports no changes, so onSyncEnd only sends the end events and shows
                // the failure toast.
                onSyncEnd(showWaitingDialogs, false, false, fromEvent, false);

                if (callback != null) {
                    callback.onError("");
                }
            }
        };

        // Stays false for a sync type the switch does not list.
        boolean syncStarted = false;

        // Start sync process
        AppSyncProcess appSyncProcess = AppSyncProcess.getInstance();
        switch (syncType) {
            case SYNC_DATA:
                // Each AppSyncProcess call reports whether the sync actually started, and that
                // value is returned.
                syncStarted = appSyncProcess.syncData(this, syncDataCallback);
                break;
            case SYNC_DATA_SEND_DATA_ONLY:
                syncStarted = appSyncProcess.syncDataSendDataOnly(this, syncDataCallback);
                break;
            case SYNC_DATA_SEND_MEDIA_ONLY:
                syncStarted = appSyncProcess.syncDataSendMediaOnly(this, syncDataCallback);
                break;
            case SYNC_DATA_ALL:
                syncStarted = appSyncProcess.syncDataAll(this, syncDataCallback);
                break;
            default:
                break;
        }

        return syncStarted;
    }
    /* *************************************
                END SYNC DATA
       ************************************* */

    /**
     * GChat
     */
    private void gchatGetUserTokenAndStart(Intent intent) {
        Logger.d(TAG, "gchatGetUserTokenAndStart");
        // The GChat token is fetched, GChat is initialised with it and configured from resource
        // flags, and then the intent is handed to GChat.
        AppGChat.getInstance().getUserToken(new AppGChat.Callback() {
            @Override
            public void onSuccess(String userToken) {
                Logger.d(TAG, "gchatGetUserTokenAndStart: token received");
                gchatInit(userToken, new GChat.InitCallback() {
                    @Override
                    public void onInitialized() {
                        Logger.d(TAG, "gchatGetUserTokenAndStart initialized {}", FrmMdcApp.this.getClass().getCanonicalName());

                        // Supported pick file types
                        String[] supportedPickFileTypesArray = getResources().getStringArray(R.array.gchat_supported_pick_file_types);
                        // The resource array is copied into a mutable list for the config.
                        ArrayList<String> supportedPickFileTypes = new ArrayList<>(Arrays.asList(supportedPickFileTypesArray));

                        // Set GChat config
                        GChatConfig config = GChat.getInstance().getConfig();
                        // Each chat feature flag comes from a boolean resource, so it changes
                        // without code edits.
                        config.setEnableProfileEditor(getResources().getBoolean(R.bool.gchat_flag_def_enable_profile_editor));
                        config.setEnableVideoChat(getResources().getBoolean(R.bool.gchat_flag_def_enable_video_chat));
                        config.setEnableVoiceChat(getResources().getBoolean(R.bool.gchat_flag_def_enable_voice_chat));
                        config.setEnableLocationSharing(getResources().getBoolean(R.bool.gchat_flag_def_enable_location_sharing));
                        config.setEnablePickPhoto(getResources().getBoolean(R.bool.gchat_flag_def_enable_pick_photo));
                        config.setEnableTakePhoto(getResources().getBoolean(R.bool.gchat_flag_def_enable_take_photo));
                        config.setEnablePickVideo(getResources().getBoolean(R.bool.gchat_flag_def_enable_pick_video));
                        config.setEnableTakeVideo(getResources().getBoolean(R.bool.gchat_flag_def_enable_take_video));
                        config.setShowMainBackButton(getResources().getBoolean(R.bool.gchat_flag_def_show_back_button));
                        config.setShowProfileLogoutButton(getResources().getBoolean(R.bool.gchat_flag_def_show_profile_logout_button));
                        config.setAlwaysOpenContactList(getResources().getBoolean(R.bool.gchat_flag_def_enable_always_open_contact_list));
                        config.setSupportedPickFileTypes(supportedPickFileTypes);

                        // Launch GChat
                        gchatActivityOnCreate(intent, new GChat.LaunchCallback() {
                            @Override
                            public void onLaunched() {
                            }

                            @Override
                            public void onLogout() {
                                // A GChat logout from inside the chat resets the stored token and
                                // forces a full app logout.
                                AppGChat.getInstance().resetUserToken();
                                FrmMdcApp.this.logout(true);
                            }

                            @Override
                            public void onException(Exception gChatException) {

                            }
                        });
                    }

                    @Override
                    public void onException(Exception gChatException) {
                        Logger.d(TAG, "gchatGetUserTokenAndStart gchatInit error: {}", gChatException);
                    }
                });
            }

            @Override
            public void onError(Exception getTokenException) {
                // Token error: show message and close the app
                OSUiThread.run(()->{
                    // A token failure shows a dialog whose OK closes the app.
                    FrmMdcApp.this.showDialog(getString(R.string.msg_unable_to_start_gchat_token_error),
                            getString(R.string.lbl_ok),
                            new MessageDialog.DialogCallback() {
                                @Override
                                public void onPositiveButton(String actionName) {
                                    FrmMdcApp.this.closeAppWithoutMessage(true);
                                }
                            });
                });
                Logger.d(TAG, "gchatGetUserTokenAndStart getUserToken error: {}", getTokenException);
            }
        });
    }
    /* *************************************
                END GChat
       ************************************* */

    @Override
    protected boolean isAutoSyncForm() {
        // Reports false to the base activity's auto-sync check; syncs here are started through
        // startSync.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items; toolbar item clicks are routed in
        // onOptionsItemSelected.
        return true;
    }

    /**
     * Used by checkUpdateBundle: onDone carries the number of successful downloads, onError the
     * per-bundle error lines collected so far.
     */
    private interface CheckUpdateBundleCallback {
        void onDone(int totalDownloaded);

        void onError(String errors);
    }
}
