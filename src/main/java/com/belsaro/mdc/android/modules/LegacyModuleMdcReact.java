/*
 * Exposes login, location tracking and permission queries to the React frontend. oauthLogin drives
 * a chain of callbacks: social login through AppSyncProcess, then a full data sync on success,
 * ending in a UI refresh. A failure at the login or sync step schedules a logout on the UI thread.
 * startLocationUpdate writes tracking settings into the shared LocationParams singleton, requests
 * location permissions and starts AppLocation's tracker. stopLocationUpdate and
 * isLocationUpdateActive stop and query that same tracker. getLocationPermissions reports the
 * current grant level as a string that depends on the Android version.
 */
package com.belsaro.mdc.android.modules;

import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.modules.excepion.LocationModuleErrors;
import com.belsaro.mdc.android.modules.excepion.ModuleException;
import com.belsaro.mdc.android.modules.util.NativeMapUtils;
import com.belsaro.mdc.android.support.location.config.LocationParams;
import com.belsaro.mdc.android.support.os.OSUiThread;
import com.belsaro.mdc.android.support.platform.Platform;
import com.belsaro.mdc.android.sync.model.Signin;
import com.belsaro.mdc.android.sync.model.SigninExtraData;

/**
 * This is the Legacy NativeModule. It is used to pass resources/objects from/to the frontend.
 *
 * @noinspection unused
 */
public class LegacyModuleMdcReact extends AModuleMdcReact {
    public static final String NAME = "MdcLegacyModule";
    public static final String TAG = "LEGACY_MODULE";

    public LegacyModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String moduleId) {
        super(reactContext, frmMdcApp, moduleId);
    }

    /**
     * Process login data checking for empty value.
     *
     * @param signinExtraData data to process
     * @return false if is empty or null
     */
    private boolean processLoginExtraData(SigninExtraData signinExtraData) {
        // Returns true only when a non-empty info message was shown in a dialog. Null extra data,
        // or a null or empty message, returns false and shows nothing.
        final FrmMdcApp frmMdcApp = getFrmMdcApp();
        boolean dialogShown = false;
        if (signinExtraData != null) {
            //TODO: maybe do NOT show a warning dialog!!!
            if (signinExtraData != null && signinExtraData.getInfoMessage() != null && !signinExtraData.getInfoMessage().isEmpty()) {
                frmMdcApp.showDialog(signinExtraData.getInfoMessage(), frmMdcApp.getString(R.string.lbl_ok));
                dialogShown = true;
            }
        }
        return dialogShown;
    }

    @ReactMethod
    public void oauthLogin(String username, String oauthProvider, String authRedirect, ReadableMap extraData) {
        Logger.d(TAG, "oauthLogin(username:{}, authProvider:{}, authId:{}, extraData:{})", username, oauthProvider, authRedirect, extraData);
        // The result arrives later through the callback and nothing is returned to JavaScript, so
        // success or failure shows up only as UI actions and logs.
        AppSyncProcess.getInstance().loginSocialWithRedirect(username, oauthProvider, authRedirect, NativeMapUtils.convertMapToStringsHashMap(extraData), new AppSyncProcess.SigninCallback() {
            @Override
            public void onFailure(String errorCode, String errorMessage, SigninExtraData extraData) {
                //Login failed: show the error message and log out
                Logger.d(TAG, "oauthLogin() - loginSocialWithRedirect Error - status: {}, error: {}", errorCode, errorMessage);
                final FrmMdcApp frmMdcApp = getFrmMdcApp();
                // The dialog result decides whether the generic login-error toast is shown, so the
                // user sees either the server's message or the toast, not both.
                boolean dialogShown = processLoginExtraData(extraData);
                if (!dialogShown) {
                    frmMdcApp.showToast(frmMdcApp.getString(R.string.msg_frm_login_err_login));
                }
                // The logout is passed to OSUiThread.run with a delay of 500, so it runs after the
                // dialog or toast has been posted.
                OSUiThread.run(() -> frmMdcApp.logout(true), 500);
            }

            @Override
            public void onSuccess(Signin signin) {
                //1. Login ok
                //2. Data sync
                //3. Refresh
                Logger.d(TAG, "oauthLogin() - loginSocialWithRedirect Success - signin: {}", signin);
                final AppLogin appLogin = AppLogin.getInstance();
                final FrmMdcApp frmMdcApp = getFrmMdcApp();
                // The session timeout is set to 0 before the sync starts.
                appLogin.setLoginSessionTimeout(0);
                if (signin.getLoginExtraData() != null) {
                    //show extra data (if they aren't null or empty) in the modal
                    SigninExtraData signinExtraData = signin.getLoginExtraData();
                    // The return value is ignored here, because the sync goes ahead whether or not
                    // a dialog was shown.
                    processLoginExtraData(signinExtraData);
                }
                //OK, perform sync data process
                AppSyncProcess.getInstance().syncDataAll(frmMdcApp, new AppSyncProcess.SyncDataCallback() {
                    // context type string
                    String mContestType = "";

                    @Override
                    public void onStartContest(int contestType) {
                        // 1: sync data, 2: bundle download
                        if (contestType == 1) {
                            // A contestType other than 1 or 2 keeps the previous label, which is
                            // empty at first, so the log line shows an empty context.
                            mContestType = "SYNC_DATA";
                        } else if (contestType == 2) {
                            mContestType = "DOWNLOAD_BUNDLE";
                        }
                        Logger.d(TAG, "oauthLogin() - syncDataAll context:{}", mContestType);
                    }

                    @Override
                    public void onSuccess(boolean isSyncDataDownloaded, boolean isSyncDataUploaded, int progressValue, AppSyncProcess.DataChanged dataChanged) {
                        Logger.d(TAG, "oauthLogin() - syncDataAll onSuccess");
                        // The UI is refreshed after any successful sync, whatever the downloaded
                        // and uploaded flags say.
                        OSUiThread.run(frmMdcApp::refreshAll, 500);
                    }

                    @Override
                    public void onFailure() {
                        //TODO: in case of failure should we show a warning message?
                        Logger.d(TAG, "oauthLogin() - syncDataAll onFailure");
                        // A sync failure logs out through the no-argument logout, unlike the
                        // logout(true) of the login-failure path.
                        OSUiThread.run(frmMdcApp::logout, 500);
                    }


                });
            }
        });

    }

    @ReactMethod
    public void startLocationUpdate(ReadableMap params, final Promise promise) {
        // The rooted check runs first, so a rooted device is refused before params are read or
        // permissions are requested.
        if (Platform.isRooted(getContext())) {
            ModuleException moduleException = LocationModuleErrors.deviceCompromisedException();
            promise.reject(moduleException.getCode(), moduleException.getMessage());
            return;
        }
        // Null or empty params reject at once, even though every key below has a fallback value.
        if (NativeMapUtils.nullOrEmpty(params)) {
            ModuleException moduleException = LocationModuleErrors.genericException("invalid params, null or empty" );
            promise.reject(moduleException.getCode(), moduleException.getMessage());
            return;
        }
        final String KEY_DISTANCE_THRESHOLD = "distanceThreshold";
        final String KEY_SERVER_UPDATE_INTERVAL = "serverUpdateInterval";
        final String KEY_TIME_THRESHOLD = "timeThreshold";
        final String KEY_ACCURACY = "accuracy";

        // distanceThreshold (m) default: 0
        int distanceThreshold = NativeMapUtils.getInt(params, KEY_DISTANCE_THRESHOLD, 0);
        // serverUpdateInterval (s) default: 60
        int serverUpdateInterval = NativeMapUtils.getInt(params, KEY_SERVER_UPDATE_INTERVAL, 60);
        // timeThreshold (s) default: 30
        int timeThreshold = NativeMapUtils.getInt(params, KEY_TIME_THRESHOLD, 30);
        // accuracy default: HIGH, value: HIGH | BALANCED
        String accuracy = NativeMapUtils.getString(params, KEY_ACCURACY, "HIGH");

        // The settings go into the shared singleton before permission is requested, so they stay
        // written even if permission is later denied or location is off.
        LocationParams locationParams = LocationParams.getInstance();

        locationParams.setMinDistanceToSaveRecordMeters(distanceThreshold);
        locationParams.setSyncIntervalSec(serverUpdateInterval);
        locationParams.setIntervalSec(timeThreshold);
        // Only the exact string "HIGH" selects 101; anything else, including "BALANCED" or "high",
        // selects 100. For example, params {timeThreshold: 10} give distance 0, sync interval 60,
        // interval 10 and mode 101.
        locationParams.setMode(accuracy.equals("HIGH") ? 101 : 100);
        locationParams.setType(2);

        AppLocation appLocation = AppLocation.getInstance();
        // The promise is settled only from these callbacks: denial rejects, and a grant either
        // rejects or starts the tracker and resolves with null.
        getFrmMdcApp().requestPermissions(AppLocation.LOCATION_TRACKER_PERMISSIONS, new MdcBaseActivity.RequestPermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // Even with permissions granted, the tracker is not started while the device's
                // location setting is off.
                if (!appLocation.isDeviceLocationEnabled("")) {
                    ModuleException moduleException = LocationModuleErrors.locationNotEnabledException();
                    promise.reject(moduleException.getCode(), moduleException.getMessage());
                } else {
                    appLocation.startLocationTracker();
                    promise.resolve(null);
                }
            }

            @Override
            public void onPermissionDenied(int requestCode) {
                ModuleException moduleException = LocationModuleErrors.permissionException();
                promise.reject(moduleException.getCode(), moduleException.getMessage());
            }
        });
    }

    /**
     * Has no promise, so JavaScript gets no confirmation that tracking stopped.
     */
    @ReactMethod()
    public void stopLocationUpdate() {
        final AppLocation appLocation = AppLocation.getInstance();
        appLocation.stopLocationTracker();
    }

    /**
     * As a blocking synchronous method, it returns the value straight to the JavaScript caller
     * instead of through a promise.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isLocationUpdateActive() {
        return AppLocation.getInstance().isLocationTrackerEnabled();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getLocationPermissions() {
        // Background location is a separate permission only from Android 10, so older versions
        // report ALWAYS for fine location alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // android 10+
            if (App.checkSelfPermission(getFrmMdcApp(), new String[]{AppLocation.LOCATION_TRACKER_BACKGROUND_PERMISSION, AppLocation.LOCATION_TRACKER_FINE_LOCATION_PERMISSION}) == PackageManager.PERMISSION_GRANTED) {
                // Background and fine location are checked together first, so a grant of both
                // gives ALWAYS before the fine-only check is reached.
                return "ALWAYS";
            } else if (App.checkSelfPermission(getFrmMdcApp(), AppLocation.LOCATION_TRACKER_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                // Fine location without background permission is reported as WHEN_IN_USE.
                return "WHEN_IN_USE";
            }
        } else {
            // android 9-
            if (App.checkSelfPermission(getFrmMdcApp(), AppLocation.LOCATION_TRACKER_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                return "ALWAYS";
            }
        }
        // Reached when fine location is not granted, on either branch of the version check.
        return "DENIED"; //TODO: if "denied", check ask_again param
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void startUAT(ReadableMap params, final Promise promise) {
    }
}
