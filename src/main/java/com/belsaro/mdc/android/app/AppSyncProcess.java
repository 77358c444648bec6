/*
 * Coordinates the app's server operations: device activation, sign-in and sign-up, password and
 * profile calls, server script calls and data sync. Each public method builds a new SyncClientImpl
 * and hands it an adapter callback, which writes the result into AppLogin or AppConfig before
 * passing it on to the caller's callback. A data sync is started by syncData and its variants and
 * runs through _syncData, which allows one sync at a time using the static mSyncDataRunning flag.
 * Server rows are written inside one database transaction, or cached and written at the end for
 * get-data-only syncs. Success then goes through syncDataEndOK and downloadUpdatedBundles, and
 * failure through syncDataEndKO, before the caller's SyncDataCallback is told the outcome.
 */
package com.belsaro.mdc.android.app;

import android.os.Environment;
import android.os.StatFs;

import com.google.gson.Gson;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.eventbus.SyncEvent;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.store.dao.AExtDAOBundle;
import com.belsaro.mdc.android.store.datamodelext.BundleExt;
import com.belsaro.mdc.android.support.location.config.LocationParams;
import com.belsaro.mdc.android.sync.DataValues;
import com.belsaro.mdc.android.sync.SyncClient;
import com.belsaro.mdc.android.sync.callback.SCActivationCallback;
import com.belsaro.mdc.android.sync.callback.SCCallServerScriptFunctionCallback;
import com.belsaro.mdc.android.sync.callback.SCChangePasswordCallback;
import com.belsaro.mdc.android.sync.callback.SCRegisterCmdCallback;
import com.belsaro.mdc.android.sync.callback.SCSigninCompleteCallback;
import com.belsaro.mdc.android.sync.callback.SCSigninConfigCallback;
import com.belsaro.mdc.android.sync.callback.SCSignupCompleteCallback;
import com.belsaro.mdc.android.sync.callback.SCSyncDataCallback;
import com.belsaro.mdc.android.sync.callback.SCUpdateUserProfileCallback;
import com.belsaro.mdc.android.sync.callback.SCUserStatusCallback;
import com.belsaro.mdc.android.sync.model.LoginSession;
import com.belsaro.mdc.android.sync.model.RedirectActivation;
import com.belsaro.mdc.android.sync.model.RedirectLogin;
import com.belsaro.mdc.android.sync.model.RedirectSignup;
import com.belsaro.mdc.android.sync.model.Signin;
import com.belsaro.mdc.android.sync.model.SigninConfig;
import com.belsaro.mdc.android.sync.model.SigninExtraData;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;
import com.belsaro.mdc.android.sync.model.UserProfile;
import com.belsaro.mdc.android.sync.model.UserStatus;
import com.belsaro.mdc.android.sync.model.request.ReqResetPasswordReset;
import com.belsaro.mdc.android.sync.model.request.ReqResetPasswordSendOTP;
import com.belsaro.mdc.android.sync.model.response.GOALRespContactMethod;
import com.belsaro.mdc.android.util.BeepUtil;
import com.belsaro.mdc.android.util.DateTimeUtil;
import com.belsaro.mdc.android.util.HumansUtil;
import com.belsaro.mdc.android.util.ValidationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that holds no per-call state; the only shared state between calls is the static
 * mSyncDataRunning flag and the AppLogin and AppConfig singletons it reads and updates.
 */
public class AppSyncProcess implements AppConfig.ParamsKeys {


    /**
     * Tells a SyncDataCallback which kinds of data came in. syncDataEndOK picks the value from the
     * received table names: entity table only gives ENTITY, bundle table only gives DEFINITION,
     * both give BOTH, neither gives NONE.
     */
    public enum DataChanged {
        NONE,
        DEFINITION,
        ENTITY,
        BOTH
    }


    /**
     * Caller-side listener for a data sync. Once a sync has started, each run ends in exactly one
     * onSuccess or onFailure, either from syncDataEndKO or from downloadUpdatedBundles.
     */
    public static abstract class SyncDataCallback implements ISyncProcessCallback {
        /**
         * Passed to onStartContest by _syncData as soon as the sync is accepted, before any
         * network work.
         */
        public static final int CONTEST_TYPE_SYNC = 1;
        /**
         * Passed to onStartContest once, when the first bundle download reports onStart; later
         * bundles do not repeat it.
         */
        public static final int CONTEST_TYPE_BUNDLE_DOWNLOAD = 2;

        public abstract void onStartContest(int contestType);
        /**
         * sentAllData carries the server's delete-all flag; receivedData is true only when at
         * least one bundle download finished; sentFilesCount is the server's files-to-send count.
         */
        public abstract void onSuccess(boolean sentAllData, boolean receivedData, int sentFilesCount, DataChanged dataChanged);
        /**
         * Takes no arguments, so the error namespace and message from the server are only logged,
         * not passed to the caller.
         */
        public abstract void onFailure();

    }

    /**
     * Result listener for the three activation flows; onSuccess fires only after AppLogin has been
     * filled and marked logged in.
     */
    public static abstract class ActivationCallback implements ISyncProcessCallback {
        public static final String STATUS_LOGIN_FAILED = "LOGIN_FAILED";
        public static final String STATUS_REDIRECT_USER_NOT_FOUND = "REDIRECT_USER_NOT_FOUND";
        public static final String STATUS_REDIRECT_USER_ALREADY_ACTIVE = "REDIRECT_USER_ALREADY_ACTIVE";
        public static final String STATUS_REDIRECT_PROVIDER_NOT_SUPPORTED = "REDIRECT_PROVIDER_NOT_SUPPORTED";
        public static final String STATUS_PASSWORD_EXPIRED = "PASSWORD_EXPIRED";

        public abstract void onSuccess();
        public abstract void onFailure(String error, String msg);
    }

    /**
     * Listener for cmRegister; the failure namespace from the sync client is dropped, so onFailure
     * has no arguments.
     */
    public static abstract class RegisterCmdCallback implements ISyncProcessCallback {
        public abstract void onSuccess();
        public abstract void onFailure();
    }

    /**
     * Listener for changePassword; error and message come straight from the sync client's failure
     * callback.
     */
    public static abstract class ChangePasswordCallback implements ISyncProcessCallback {
        public static final String STATUS_USER_NOT_EXISTS = "USER_NOT_EXISTS";
        public static final String STATUS_PASSWORD_TOO_WEAK = "PASSWORD_TOO_WEAK";
        public static final String STATUS_INVALID_AUTH = "INVALID_AUTH";

        public abstract void onSuccess();
        public abstract void onFailure(String error, String msg);
    }

    /**
     * Listener for getUserStatus; the UserStatus object is passed through unchanged.
     */
    public static abstract class UserStatusCallback implements ISyncProcessCallback {
        public static final String STATUS_USER_DELETED = "USER_DELETED";
        public static final String STATUS_INVALID_AUTH = "INVALID_AUTH";

        public abstract void onSuccess(UserStatus userStatus);
        public abstract void onFailure(String error, String msg);
    }

    /**
     * Listener for signinConfig; no state is stored in AppLogin on either outcome.
     */
    public static abstract class SigninConfigCallback implements ISyncProcessCallback {
        public abstract void onSuccess(SigninConfig signinConfig);
        public abstract void onFailure(String error, String msg);
    }

    /**
     * Listener shared by signin, loginWithRedirect and the OAuth login methods; onFailure also
     * forwards the server's SigninExtraData.
     */
    public static abstract class SigninCallback implements ISyncProcessCallback {
        public static final String STATUS_LOGIN_FAILED = "LOGIN_FAILED";
        public static final String STATUS_REDIRECT_USER_NOT_FOUND = "REDIRECT_USER_NOT_FOUND";
        public static final String STATUS_REDIRECT_PROVIDER_NOT_SUPPORTED = "REDIRECT_PROVIDER_NOT_SUPPORTED";
        public static final String STATUS_PASSWORD_EXPIRED = "PASSWORD_EXPIRED";
        public static final String STATUS_USER_NOT_VERIFIED = "USER_NOT_VERIFIED";

        public abstract void onSuccess(Signin signin);
        public abstract void onFailure(String error, String msg, SigninExtraData signinExtraData);
    }

    /**
     * Listener for signup; onSuccess may receive a null Signin, because signup only logs in when a
     * sign-in result is present.
     */
    public static abstract class SignupCallback implements ISyncProcessCallback {
        public static final String ERR_SIGNUP_FAILED = "SIGNUP_FAILED";
        public static final String ERR_USER_EXISTS = "USER_ALREAY_EXISTS";
        public static final String ERR_REDIRECT_USER_EXISTS = "REDIRECT_USER_EXISTS";
        public static final String ERR_REDIRECT_USER_DISABLED = "REDIRECT_USER_DISABLED";
        public static final String ERR_REDIRECT_UNAUTHORIZED_DOMAIN = "REDIRECT_UNAUTHORIZED_DOMAIN";

        public abstract void onSuccess(Signup signup, Signin signin);
        public abstract void onFailure(String error, String msg, SignupExtraData signupExtraData);
    }

    /**
     * Listener for updateUserProfile; on success the local to-sync state of the user params has
     * already been reset.
     */
    public static abstract class UpdateUserProfileCallback implements ISyncProcessCallback {
        public static final String ERR_UPDATE_USER_PROFILE = "ERR_UPDATE_USER_PROFILE";

        public abstract void onSuccess();
        public abstract void onFailure(String error);
    }

    /**
     * Passed unchanged to SyncClient.resetPasswordContactMethods, so this class adds no handling
     * of its own.
     */
    public static abstract class ResetPasswordMethodsCallback implements ISyncProcessCallback {
        public abstract void onSuccess(List<GOALRespContactMethod> listResPasswordContactMethods);
        public abstract void onFailure(String error, String msg);
    }

    /**
     * Passed unchanged to SyncClient.resetPasswordSendOTP.
     */
    public static abstract class ResetPasswordSendOPTCallback implements ISyncProcessCallback {
        public abstract void onSuccess();
        public abstract void onFailure(String error, String msg);
    }

    /**
     * Passed unchanged to SyncClient.resetPasswordReset.
     */
    public static abstract class ResetPasswordResetCallback implements ISyncProcessCallback {
        public abstract void onSuccess();
        public abstract void onFailure(String error, String msg);
    }

    /**
     * Listener for callServerScriptFunction; ret and retVal come unchanged from the server
     * response.
     */
    public static abstract class CallServerScriptFunctionCallback implements ISyncProcessCallback {
        public abstract void onSuccess(int ret, String retVal);
        public abstract void onFailure(String error);
    }

    /**
     * Package-private base of every callback class above, so each of them inherits the two error
     * namespace constants.
     */
    interface ISyncProcessCallback {
        String STATUS_ERR_CONNECTION = "CONNECTION";
        String STATUS_ERR_GENERAL = "GENERAL";
    }

    public interface FinishCallback {
        void onFinish(boolean isSuccess);
    }

    /**
     * Log tag for every Logger call in this class; it is also added to the labels passed to AppDb
     * transaction calls.
     */
    public static final String TAG = "APP_SYNC_PROCESS";

    // Auth providers
    public static final String AUTH_PROVIDER_MDC = "";
    /**
     * Provider names that loginOauthWithRedirect compares against the provider argument to pick
     * the AppLogin.LoginMethod.
     */
    public static final String AUTH_PROVIDER_FACEBOOK = "FACEBOOK";
    public static final String AUTH_PROVIDER_GOOGLE = "GOOGLE";
    public static final String AUTH_PROVIDER_MICROSOFT = "MICROSOFT";
    public static final String AUTH_PROVIDER_AUTH0 = "AUTH0";
    /**
     * Server URL used for password reset
     */
    private static final String SIGNUP_SERVER_URL = "https://sync.example/srv_sample_area";

    /**
     * Default Area for signup
     */
    private static final String SIGNUP_SERVER_AREA_DEFAULT = "sample_area";


    /**
     * Lazily created by getInstance; the constructor is private, so getInstance is the only way to
     * obtain the object.
     */
    private static AppSyncProcess instance = null;
    /**
     * Static guard for data syncs: _syncData sets it with compareAndSet and clears it at the end
     * of the sync client's onSuccess or onFailure; isSyncDataRunning reads it.
     */
    private static final AtomicBoolean mSyncDataRunning = new AtomicBoolean(false);

    // Constructor
    private AppSyncProcess() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppSyncProcess getInstance(){
        if (instance == null)
            instance = new AppSyncProcess();
        return instance;
    }


    /**
     * True from the moment _syncData accepts a sync until its sync client callback finishes,
     * including during the SyncDataCallback result, which fires before the flag is cleared.
     */
    public boolean isSyncDataRunning(){
        return mSyncDataRunning.get();
    }


    /**
     * Delegates to a new SyncClientImpl, so the answer comes from SyncClient's own token storage,
     * not from AppLogin.
     */
    public boolean sessionTokenExists(){
        return new SyncClientImpl().sessionTokenExists();
    }

    /**
     * Activates the device with a token: sends it along with the last logged server user and the
     * connection params' last-updated value, then stores the resulting user and connection data in
     * AppLogin.
     */
    public void activationByToken(final String activationToken, final ActivationCallback activationCallback){
        final AppLogin appLogin = AppLogin.getInstance();
        // The adapter may receive onRedirectSuccess before onSigninSuccess; each handler writes
        // its own part of AppLogin.
        new SyncClientImpl().activationByToken(activationToken, appLogin.getLastLoggedServerUser(), appLogin.getConnectionParams().getLastUpdatedTs(), new SCActivationCallback() {
            @Override
            public void onRedirectSuccess(RedirectActivation result) {
                // Switches AppLogin to the server URL and area returned by the redirect, so later
                // calls go to that server.
                appLogin.setConnectionParams(result.getServerUrl(), result.getServerArea());
            }

            // Fills AppLogin from the returned profile in a fixed order: user params, activation
            // mark, login, remember-me, then the extended name, surname, email and photo.
            @Override
            public void onSigninSuccess(Signin result) {

                //Save user home data
                appLogin.setUserParams(result.getUserProfile().getUserName(), result.getUserProfile().getGroups(), result.getUserProfile().getPermissions());

                //Set Activation Token as active
                appLogin.setActivated(AppLogin.ActivationType.TOKEN, activationToken);
                // Token activation always logs in with the B2B method and forces remember-me on,
                // whatever the user chose earlier.
                appLogin.login(AppLogin.LoginMethod.B2B);

                appLogin.setRememberMe(true);
                // When the profile has no extra info, both name and surname fall back to the same
                // description text.
                appLogin.setUserParamsExtName(result.getUserProfile().getExtraInfo() != null ? result.getUserProfile().getExtraInfo().getName() :  result.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtSurname(result.getUserProfile().getExtraInfo() != null ? result.getUserProfile().getExtraInfo().getSurname() :  result.getUserProfile().getDescrizione());
                // getUserEmail picks the first usable address from the profile, or an empty string
                // when there is none.
                appLogin.setUserParamsExtEmail(getUserEmail(result.getUserProfile()));
                appLogin.setUserParamsExtPhoto(result.getUserProfile().getB64profilePhoto());

                // Called only after every AppLogin field above is written, so the caller can read
                // the stored session at once.
                activationCallback.onSuccess();
            }

            @Override
            public void onFailure(String nameSpace, String errMsg) {
                // The failure namespace and message are forwarded unchanged; AppLogin is left as
                // it was, apart from any connection params already set by a redirect.
                activationCallback.onFailure(nameSpace, errMsg);
            }

        });
    }

    /**
     * Same activation flow as activationByToken, but it authenticates with a customer number and
     * document number, and it stores the fixed string "-" as the activation token instead of a
     * value sent by the caller.
     */
    public void activationSmartVodafone(final String nCustomer, final String documentNumber, final ActivationCallback activationCallback){
        final AppLogin appLogin = AppLogin.getInstance();
        new SyncClientImpl().activationSmartVodafone(nCustomer, documentNumber, appLogin.getLastLoggedServerUser(), appLogin.getConnectionParams().getLastUpdatedTs(), new SCActivationCallback() {

            @Override
            public void onRedirectSuccess(RedirectActivation result) {
                appLogin.setConnectionParams(result.getServerUrl(), result.getServerArea());
            }

            @Override
            public void onSigninSuccess(Signin result) {

                //Save user home data
                appLogin.setUserParams(result.getUserProfile().getUserName(), result.getUserProfile().getGroups(), result.getUserProfile().getPermissions());

                //Set Activation Token as active
                appLogin.setActivated(AppLogin.ActivationType.TOKEN, "-");
                appLogin.login(AppLogin.LoginMethod.B2B);

                appLogin.setRememberMe(true);
                appLogin.setUserParamsExtName(result.getUserProfile().getExtraInfo() != null ? result.getUserProfile().getExtraInfo().getName() :  result.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtSurname(result.getUserProfile().getExtraInfo() != null ? result.getUserProfile().getExtraInfo().getSurname() :  result.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtEmail(getUserEmail(result.getUserProfile()));
                appLogin.setUserParamsExtPhoto(result.getUserProfile().getB64profilePhoto());

                activationCallback.onSuccess();
            }

            @Override
            public void onFailure(String nameSpace, String errMsg) {
                activationCallback.onFailure(nameSpace, errMsg);
            }

        });
    }

    /**
     * Same activation flow as activationByToken, but it authenticates with a product id and
     * product key and stores "-" as the activation token.
     */
    public void activationGProducts(final String productId, final String productKey, final ActivationCallback activationCallback){
        final AppLogin appLogin = AppLogin.getInstance();
        new SyncClientImpl().activationGProducts(productId, productKey, appLogin.getLastLoggedServerUser(), appLogin.getConnectionParams().getLastUpdatedTs(), new SCActivationCallback() {

            @Override
            public void onRedirectSuccess(RedirectActivation result) {
                appLogin.setConnectionParams(result.getServerUrl(), result.getServerArea());
            }

            @Override
            public void onSigninSuccess(Signin result) {

                //Save user home data
                appLogin.setUserParams(result.getUserProfile().getUserName(), result.getUserProfile().getGroups(), result.getUserProfile().getPermissions());

                //Set Activation Token as active
                appLogin.setActivated(AppLogin.ActivationType.TOKEN, "-");
                appLogin.login(AppLogin.LoginMethod.B2B);

                appLogin.setRememberMe(true);
                appLogin.setUserParamsExtName(result.getUserProfile().getExtraInfo() != null ? result.getUserProfile().getExtraInfo().getName() :  result.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtSurname(result.getUserProfile().getExtraInfo() != null ? result.getUserProfile().getExtraInfo().getSurname() :  result.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtEmail(getUserEmail(result.getUserProfile()));
                appLogin.setUserParamsExtPhoto(result.getUserProfile().getB64profilePhoto());

                activationCallback.onSuccess();
            }

            @Override
            public void onFailure(String nameSpace, String errMsg) {
                activationCallback.onFailure(nameSpace, errMsg);
            }

        });
    }

    /**
     * Registers the id stored under the "cmregisterid" config key with the server, using the
     * current server URL, area and server user.
     */
    public void cmRegister(final RegisterCmdCallback registerCmCallback){
        AppLogin appLogin = AppLogin.getInstance();
        AppLogin.ConnectionParams connectionParams = appLogin.getConnectionParams();
        AppLogin.UserParams userParams = appLogin.getUserParams();
        AppConfig appConfig  = AppConfig.getInstance();
        String cmRegisterId = appConfig.getStringValue("cmregisterid");
        // Success and failure are both forwarded without data; the failure namespace is not passed
        // on.
        new SyncClientImpl().registerCmId(connectionParams.getServerUrl(), connectionParams.getServerArea(), userParams.getServerUser(), cmRegisterId, new SCRegisterCmdCallback() {

            @Override
            public void onSuccess() {
                registerCmCallback.onSuccess();
            }

            @Override
            public void onFailure(String nameSpace) {
                registerCmCallback.onFailure();
            }

        });

    }

    /**
     * Starts a normal sync after a free-space check. Returns false when space is short (after
     * showing a dialog) or when another sync is running; in both cases no callback method is
     * called.
     */
    public boolean syncData(final MdcBaseActivity activity, final SyncDataCallback callback){

        boolean isSyncStart = true;

        // checkFreeSpace returns true when no minimum is configured, so the sync goes ahead
        // without a disk check.
        if (checkFreeSpace()) {
            isSyncStart = _syncData(activity, SyncClient.SyncType.SYNC_DATA, callback);
        } else {
            // The dialog needs an activity, so this method must not get a null activity even
            // though _syncData accepts one.
            activity.showDialog(activity.getResources().getString(R.string.msg_app_sync_process_not_enough_free_space_to_sync), activity.getResources().getString(R.string.lbl_ok));
            isSyncStart = false;
        }

        return isSyncStart;
    }

    /**
     * Same as syncData, but it asks the sync client for the SYNC_DATA_ALL type.
     */
    public boolean syncDataAll(final MdcBaseActivity activity, final SyncDataCallback callback){

        boolean isSyncStart = true;
        if (checkFreeSpace()) {
            isSyncStart = _syncData(activity, SyncClient.SyncType.SYNC_DATA_ALL, callback);
        } else {
            activity.showDialog(activity.getResources().getString(R.string.msg_app_sync_process_not_enough_free_space_to_sync), activity.getResources().getString(R.string.lbl_ok));
            isSyncStart = false;
        }

        return isSyncStart;
    }

    /**
     * Send-only variants skip the free-space check and go straight to _syncData, so they can run
     * on a nearly full disk.
     */
    public boolean syncDataSendDataOnly(final MdcBaseActivity activity, final SyncDataCallback callback){

        // Setup callback params
        return _syncData(activity, SyncClient.SyncType.SYNC_DATA_SEND_DATA_ONLY, callback);
    }

    /**
     * Same as syncDataSendDataOnly, using the send-media-only type; on failure it leaves the
     * lastsyncdone flag untouched (see syncDataEndKO).
     */
    public boolean syncDataSendMediaOnly(final MdcBaseActivity activity, final SyncDataCallback callback){

        // Setup callback params
        return _syncData(activity, SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY, callback);
    }

    /**
     * Passes a null activity, so this sync must not need any UI: syncDataEndOK skips
     * reconfiguration for this type, and the null activity reaches AppBundle.download.
     */
    public boolean syncDataGetDataOnly(final SyncDataCallback callback){

        // Setup callback params
        return _syncData(null, SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY, callback);
    }

    /**
     * Sends the change request only to the current server URL; the area and user params are not
     * used.
     */
    public void changePassword(final String email, final String password, final String passwordNew, final ChangePasswordCallback callback){
        AppLogin.ConnectionParams connectionParams = AppLogin.getInstance().getConnectionParams();
        new SyncClientImpl().changePassword(connectionParams.getServerUrl(), email, password, passwordNew, new SCChangePasswordCallback() {

            @Override
            public void onFailure(String nameSpace, String errMsg) {
                callback.onFailure(nameSpace, errMsg);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

        });
    }

    /**
     * Asks the current server for the user status and forwards the result; nothing is stored
     * locally.
     */
    public void getUserStatus(final UserStatusCallback callback){
        AppLogin.ConnectionParams connectionParams = AppLogin.getInstance().getConnectionParams();
        new SyncClientImpl().getUserStatus(connectionParams.getServerUrl(), new SCUserStatusCallback() {
            @Override
            public void onSuccess(UserStatus userStatus) {
                callback.onSuccess(userStatus);
            }

            @Override
            public void onFailure(String nameSpace, String errMsg) {
                callback.onFailure(nameSpace, errMsg);
            }
        });
    }

    //region Private Methods

    /**
     * Get Free disk space (MB)
     *
     * @return Long
     */
    private long getFreeDiskSpace() {
        // Starts at 0 so that, if StatFs fails, the method reports no free space, and
        // checkFreeSpace then refuses the sync whenever a minimum is set.
        long freeSize = 0L;
        try {
            File fDataDir = Environment.getDataDirectory();
            StatFs stat = new StatFs(fDataDir.getPath());
            // Space available to the app on the data partition, in bytes.
            freeSize = stat.getAvailableBytes();
            // Two integer divisions turn bytes into whole megabytes, rounding down; for example
            // 3,221,225,472 bytes gives 3,072 MB.
            freeSize = freeSize / 1024 / 1024;
        } catch (Exception e) {
            Logger.e(e);
        }
        return freeSize;
    }

    /**
     * Mi dice se c'è abbastanza spazio libero per eseguire il sync
     *
     * @return boolean
     */
    private boolean checkFreeSpace() {
        // Defaults to true so a missing or non-positive minimum disables the check.
        boolean spaceOK = true;

        // The "minfreespacetosync" value is in megabytes, the same unit that getFreeDiskSpace
        // returns.
        int minFreeSpace = AppConfig.getInstance().getIntValue("minfreespacetosync");
        if (minFreeSpace > 0) {
            long freeSpace = getFreeDiskSpace();
            Logger.d(TAG,"checkFreeSpace: " + freeSpace + " Mb");
            // For example, a minimum of 200 with 150 MB free gives false, and syncData shows the
            // not-enough-space dialog instead of syncing.
            spaceOK = freeSpace >= minFreeSpace;
        }

        return spaceOK;
    }

    /**
     * Picks the address stored as the user's email: the verified email if it is non-blank,
     * otherwise the display name if it passes ValidationUtil.isEmail, otherwise the username under
     * the same test, otherwise an empty string.
     */
    private String getUserEmail(UserProfile userProfile){
        String emailCandidate = StringUtils.trim(userProfile.getVerifiedEmail());
        String displayCandidate =  StringUtils.trim(userProfile.getDisplayUsername());
        String usernameCandidate = StringUtils.trim(userProfile.getUserName());

        if(userProfile != null){
            // A non-blank verified email is returned without a format check, unlike the other two
            // candidates.
            if(!emailCandidate.isEmpty()){
                return emailCandidate;
            }else if(ValidationUtil.isEmail(displayCandidate)){
                return displayCandidate;
            }else if(ValidationUtil.isEmail(usernameCandidate)){
                return usernameCandidate;
            }
        }

        // An empty string rather than null, so setUserParamsExtEmail always receives a string.
        return "";
    }


    /**
     * Sync data process
     *
     * @param activity the calling activity, may be null
     */
    private boolean _syncData(final MdcBaseActivity activity, SyncClient.SyncType syncType, final SyncDataCallback callback) {

        // Only one access data sync at the time
        if (!mSyncDataRunning.compareAndSet(false, true)) {
            // A second call while a sync is running returns false at once, without calling the
            // callback and without posting any SyncEvent.
            Logger.d(TAG,"AppSyncProcess._syncData sync skip already running  (syncType "+SyncClient.SyncType.nameOf(syncType)+")");
            return false;
        }

        Logger.d(TAG,"AppSyncProcess._syncData start (syncType "+SyncClient.SyncType.nameOf(syncType)+")");

        // The callback learns that the sync has started before any local data is read or sent.
        callback.onStartContest(SyncDataCallback.CONTEST_TYPE_SYNC);
        // Start time used by onSuccess to log the total and network durations.
        final long t_start = System.currentTimeMillis();
        // SyncEvent(1) marks the start on the EventBus; SyncEvent(2) is posted at the end of both
        // onSuccess and onFailure.
        EventBus.getDefault().post(new SyncEvent(1));

        // Get the sync process db instance
        final AppSyncProcessDb aspDb = new AppSyncProcessDb();

        // Get connection and user params
        AppLogin appLogin = AppLogin.getInstance();
        // Connection and user params are read once here, so a change to AppLogin during the sync
        // does not affect this request.
        AppLogin.ConnectionParams connectionParams = appLogin.getConnectionParams();
        AppLogin.UserParams userParams = appLogin.getUserParams();

        // Get Last Sync Done
        boolean lastSyncDone = AppConfig.getInstance().getBooleanValue("lastsyncdone");
        // The "lastsyncdone" flag tells the server whether the previous sync finished;
        // syncDataEndOK sets it to true and syncDataEndKO to false (except for send-media-only
        // syncs).
        String deviceId = App.getInstance().getDeviceId_2();

        SyncClient syncClient = new SyncClientImpl();

        // Whole sync in one db transaction, except get-only-data syncs, whose data is cached and written at the end
        final boolean useFullDbTransactionWrite = (syncType != SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY);
        // Exactly one of these two flags is true for any sync type: get-data-only syncs cache
        // their writes, and every other type writes straight into the transaction opened in
        // onGetData.
        final boolean writeAllDbDataAtTheEndOfSync = (syncType == SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY);

        // Every database change made by the server response arrives through the adapter methods
        // below, and the sync ends in either onSuccess or onFailure, both of which clear the
        // running flag.
        syncClient.syncData(connectionParams.getServerUrl(), connectionParams.getServerArea(), userParams.getServerUser(), deviceId, syncType, lastSyncDone, new SCSyncDataCallback() {
            // Per-sync caches keyed by table name, used only when writeAllDbDataAtTheEndOfSync is
            // true; they live in the adapter, so each sync starts with empty maps.
            private final HashMap<String, ArrayList<DataValues>> hmInsDbVals = new HashMap<>();
            // Holds the delete conditions for each table, including a copy of every inserted row,
            // so onSuccess can delete before inserting.
            private final HashMap<String, ArrayList<DataValues>> hmDelDbVals = new HashMap<>();

            // Builds the payload to send to the server from local data; when the full transaction
            // is used, it also opens the transaction that onSuccess commits or onFailure rolls
            // back.
            @Override
            public String onGetData() {

                Logger.d(TAG, "_syncData.onGetData");

                // Unload all local data
                AppSyncProcessDb.UnloadData unloadData = aspDb.unloadData();

                // Attivo appena prima di CaricaTutto
                if (useFullDbTransactionWrite) {
                    Logger.d(TAG, "_syncData.beginTransaction");
                    // The transaction is opened after unloadData, so reading the outgoing data is
                    // not part of it, and every later insert, delete and clear falls inside it.
                    AppDb.getInstance().beginTransaction(TAG+" _syncData.onGetData");
                }

                // Get xml to send to server
                return unloadData.getData();
            }

            @Override
            public void onDbClear() {

                Logger.d(TAG, "_syncData.onDbClear");

                // Clears local tables when the server asks for it; for non-cached syncs this
                // happens inside the open transaction, so a later failure rolls it back.
                aspDb.clearDb();
            }

            @Override
            public void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> dataValues) {

                Logger.d(TAG, "_syncData.onDbInsertOrUpdate "+tableName+" "+dataValues.size()+" records");

                // This local start time shadows the sync's start time and only times this one
                // table write.
                long t_start = System.currentTimeMillis();

                // Execute insert into db instruction
                if (writeAllDbDataAtTheEndOfSync) {
                    // New rows are appended to any rows already cached for the table, so repeated
                    // calls for the same table add up instead of replacing each other.
                    addCachedDbValues(hmInsDbVals, tableName, dataValues); // if data in cache, I will write it at the end of all
                    // Inserted rows are also put in the delete map, so in onSuccess the matching
                    // rows are deleted before being inserted again. They are added to any delete
                    // list already stored for the table by onDbDelete.
                    addCachedDbValues(hmDelDbVals, tableName, dataValues); // im inserting, I have to delete
                } else {
                    // Altrimenti mi comporto come al solito
                    if (!useFullDbTransactionWrite) AppDb.getInstance().beginTransaction(TAG+" _syncData.onDbInsertOrUpdate");
                    // Writes straight into the transaction opened in onGetData; the row becomes
                    // permanent only when onSuccess commits.
                    aspDb.insertOrUpdateDb(tableName, dataValues);
                    if (!useFullDbTransactionWrite) AppDb.getInstance().commit(TAG+" _syncData.onDbInsertOrUpdate");
                }

                // Logs how long this table's write or caching took, in milliseconds.
                Logger.d(TAG, "_syncData.onDbInsertOrUpdate "+tableName+" timespent "+(System.currentTimeMillis()-t_start));
            }

            @Override
            public void onDbDelete(String tableName, ArrayList<DataValues> deleteWhere) {

                Logger.d(TAG, "_syncData.onDbDelete "+tableName+" "+deleteWhere.size()+" using cache: "+writeAllDbDataAtTheEndOfSync);

                // Execute delete from db instruction
                if (writeAllDbDataAtTheEndOfSync) {
                    // Delete conditions are appended to the same map that inserts also feed, so
                    // onSuccess runs all of them before any insert.
                    addCachedDbValues(hmDelDbVals, tableName, deleteWhere); // if data in cache, I will write it at the end of all
                } else {
                    // Altrimenti mi comporto come al solito
                    if (!useFullDbTransactionWrite) AppDb.getInstance().beginTransaction(TAG+" _syncData.onDbDelete");
                    // Runs inside the transaction from onGetData, so the delete is undone if the
                    // sync later fails.
                    aspDb.deleteDb(tableName, deleteWhere);
                    if (!useFullDbTransactionWrite) AppDb.getInstance().commit(TAG+" _syncData.onDbDelete");
                }
            }

            @Override
            public void onSuccess(boolean isRequiredToUpdateApp, boolean isDeleteAll, String urlApp, Set<String> listOfTableReceived, int filesToSend) {

                // Time from the start of _syncData to the server's success reply, before any
                // cached data is written.
                Logger.d(TAG, "_syncData.onSuccess timespent "+HumansUtil.humanTimeMillis(System.currentTimeMillis()-t_start));

                // Write db, only if it is a get only data sync
                if (writeAllDbDataAtTheEndOfSync) {
                    // Skips the write, and the transaction below, when the server sent no rows for
                    // this get-only sync.
                    if (!hmInsDbVals.isEmpty() || !hmDelDbVals.isEmpty()) {
                        long t_db = System.currentTimeMillis();

                        // Execute insert into db instruction
                        if (!useFullDbTransactionWrite) AppDb.getInstance().beginTransaction(TAG+" _syncData.onSuccess");

                        // For example, if onDbInsertOrUpdate cached 3 rows for a table and
                        // onDbDelete cached 2 conditions, that table's delete list holds 5 entries
                        // and its insert list 3; the 5 deletes run first, then the 3 inserts.
                        Iterator<String> iter;
                        // Delete all first
                        iter = hmDelDbVals.keySet().iterator();
                        // HashMap iteration has no fixed order, so tables are processed in any
                        // order; only the delete-before-insert order across the two maps is
                        // guaranteed.
                        while (iter.hasNext()){
                            String tableName = iter.next();
                            aspDb.deleteDb(tableName, hmDelDbVals.get(tableName));
                        }
                        // Insert/Update after
                        iter = hmInsDbVals.keySet().iterator();
                        while (iter.hasNext()){
                            String tableName = iter.next();
                            aspDb.insertOrUpdateDb(tableName, hmInsDbVals.get(tableName));
                        }

                        // For get-only syncs this commit closes the transaction opened just above,
                        // so all cached deletes and inserts succeed or fail together.
                        if (!useFullDbTransactionWrite) AppDb.getInstance().commit(TAG+" _syncData.onSuccess (1)");
                        Logger.d(TAG, "_syncData.onSuccess db timespent "+HumansUtil.humanTimeMillis(System.currentTimeMillis()-t_db));
                    }
                }

                if (useFullDbTransactionWrite) {
                    Logger.d(TAG, "_syncData.onSuccess.setTransactionSuccessful");
                    // Commits the transaction opened in onGetData before syncDataEndOK runs, so
                    // the steps that follow (config reload, deleting sent records, bundle lookup)
                    // see the new data.
                    AppDb.getInstance().commit(TAG + " _syncData.onSuccess (2)");
                }

                long t_syncDataEndOK = System.currentTimeMillis();

                // Reports the result to the caller, possibly from inside bundle download
                // callbacks; when no bundle needs downloading, callback.onSuccess runs here,
                // before the running flag below is cleared.
                syncDataEndOK(activity, isDeleteAll, listOfTableReceived, filesToSend, syncType, callback);
                // Records this sync's timestamp in the usage history whether the sync succeeded or
                // failed.
                persistUsageData();

                // Cleared only after the end handling, so a sync started from within the caller's
                // onSuccess is refused by compareAndSet.
                mSyncDataRunning.set(false);

                // SyncEvent(2) tells EventBus subscribers that the sync is over; it is posted
                // after the running flag is cleared.
                EventBus.getDefault().post(new SyncEvent(2));

                Logger.d(TAG, "_syncData.onSuccess post db timespent "+HumansUtil.humanTimeMillis(System.currentTimeMillis()-t_syncDataEndOK));
                Logger.d(TAG, "_syncData.onSuccess total timespent "+HumansUtil.humanTimeMillis(System.currentTimeMillis()-t_start));
            }

            @Override
            public void onFailure(String errNameSpace, String errMsg) {

                Logger.d(TAG, "_syncData.onFailure status: "+errNameSpace+" error: "+errMsg);

                if (useFullDbTransactionWrite) {
                    Logger.d(TAG, "_syncData.onFailure.rollback");
                    // Undoes everything written since onGetData, including any database clear, so
                    // a failed sync leaves the previous local data in place.
                    AppDb.getInstance().rollback(TAG + " _syncData.onFailure");
                }

                // Namespace and message are joined as "namespace - message"; syncDataEndKO does
                // not use the text, and the caller's onFailure gets no arguments.
                syncDataEndKO(errNameSpace+" - "+errMsg, syncType, callback);
                persistUsageData();

                // Same end order as onSuccess: result callback first, then clear the flag, then
                // post the end event.
                mSyncDataRunning.set(false);

                EventBus.getDefault().post(new SyncEvent(2));
            }

        });

        // True means the sync was accepted and the callback will report the result; the network
        // work itself continues inside SyncClient.
        return true;
    }

    private static void addCachedDbValues(HashMap<String, ArrayList<DataValues>> hm, String tableName, ArrayList<DataValues> values) {
        // Creates the table's list on first use and appends to it afterwards; for example, two
        // calls of 4 and 6 rows for one table leave a list of 10.
        hm.computeIfAbsent(tableName, k -> new ArrayList<>()).addAll(values);
    }

    /**
     * Play notification sound
     *
     * @param withVibration boolean
     */
    private void playNotificationSound(boolean withVibration) {

        // Built on the application object, so no activity is needed.
        BeepUtil beepUtil = new BeepUtil(App.getInstance());
        // The second argument is 2000 when vibration is requested and 0 otherwise.
        beepUtil.beep(BeepUtil.BeepType.NOTIFICATION, (withVibration ? 2000 : 0));
    }

    private void reconfigureDebugDb(){
    }

    /**
     * Reloads the location settings and restarts the tracker under them; called only when the
     * config table came in, the sync type is not send-only or get-only, and an activity is
     * present.
     */
    private void reconfigureLocation(MdcBaseActivity activity){

        LocationParams.getInstance().reload();

        // Stop Tracker
        final AppLocation appLoc = AppLocation.getInstance();
        // The tracker is stopped unconditionally, so if the new settings disable it, it stays off.
        appLoc.stopLocationTracker();

        // Starto Tracker
        if (appLoc.isLocationTrackerEnabled()) {

            // Any exception from the permission request is ignored, leaving the tracker stopped.
            try {
                // Check Permissions
                activity.requestPermissions(AppLocation.LOCATION_TRACKER_PERMISSIONS, new MdcBaseActivity.RequestPermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {

                        // Check location enabled
                        if (!appLoc.isDeviceLocationEnabled("")) {
                            // With permission granted but device location off, the user is shown
                            // the location settings message instead of starting the tracker.
                            appLoc.showMessageDeviceLocationSettings(activity, null);
                        } else {
                            appLoc.startLocationTracker();
                        }
                    }

                    // A denied permission leaves the tracker stopped.
                    @Override
                    public void onPermissionDenied(int requestCode) {
                        // Do nothing
                    }
                });
            }catch (Exception ex){
                // Do nothing
            }
        }
    }

    /**
     * Keeps a history of sync times under "syncusagedata" as a JSON array of timestamp strings,
     * newest first, capped at 20 entries.
     */
    private void persistUsageData() {

        try {

            AppConfig appConfig = AppConfig.getInstance();

            String jsonUsageData = appConfig.getStringValue("syncusagedata");
            Gson gson = new Gson();
            ArrayList<String> lstUsageData;
            try {
                // A missing or unreadable stored value turns into null here, and the next step
                // starts a fresh list.
                lstUsageData = gson.fromJson(jsonUsageData, ArrayList.class);
            } catch (Exception e) {
                lstUsageData = null;
            }

            if (lstUsageData == null) lstUsageData = new ArrayList<String>();

            // Add current usage data as first
            lstUsageData.add(0,String.valueOf(DateTimeUtil.getTimeStampFromDate(new Date())));
            // Eventually prune the list
            if (lstUsageData.size() > 20){
                // With a stored list of 20 entries, the new timestamp makes 21, and one removal at
                // index 20 drops the oldest, leaving 20.
                int from = 20;
                for (int i=from; i <= lstUsageData.size(); i++){
                    lstUsageData.remove(from);
                }
            }

            // Every exception in this method is swallowed, so a storage problem never changes the
            // outcome that the sync has already reported.
            appConfig.setValue("syncusagedata", gson.toJson(lstUsageData));

        }catch (Exception ex){
            // Do nothing
        }
    }

    /**
     * If there is no error during the sync operation,
     * delete all sent records.
     */
    private void deleteSentRecord(){
        // Delete all sent records
        AppDb.getInstance().getDAOFactory().getDAOMagicData().deleteSent();
    }


    private void unmarkAllRecordToSend() {
    }

    /**
     * Records a failed sync in AppConfig, then tells the caller through onFailure; the message
     * argument is not used here.
     */
    private void syncDataEndKO(final String errMsg, SyncClient.SyncType syncType, SyncDataCallback callback) {

        AppConfig appConfig = AppConfig.getInstance();

        boolean isGetOnlyData = (syncType == SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY);
        boolean isSendOnlyMedia = (syncType == SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY);

        // If not get only data, SEND_ONLY_MEDIA also, we need to reset record send
        // because the sync failed
        if (!isGetOnlyData){
            unmarkAllRecordToSend();
        }

        // Set Last Sync Failed
        if (!isSendOnlyMedia){
            // Send-media-only failures keep the previous "lastsyncdone" value, so a media upload
            // failure does not mark the data sync as failed for the server.
            appConfig.setValue("lastsyncdone", false);
        }
        // Update sync count
        appConfig.setValue("synccount", (appConfig.getIntValue("synccount") +1));
        // Update last sync ts stat
        appConfig.setValue("lastsyncdatetime", DateTimeUtil.getTimeStampFromDate(new Date()));

        callback.onFailure();
    }

    /**
     * Runs after a successful sync and its commit: updates config state, deletes sent records,
     * reconfigures when the config table came in, works out DataChanged, may vacuum, then hands
     * over to downloadUpdatedBundles, which reports the result.
     */
    private void syncDataEndOK(final MdcBaseActivity activity, boolean isDeleteAll, Set<String> tablesUpdated, int sentFileCount, SyncClient.SyncType syncType, SyncDataCallback callback) {

        DataChanged dataChanged = DataChanged.NONE;

        // True for the send-data-only and both send-media-only types;
        // those skip config reload and reconfiguration.
        boolean isSendOnly = (syncType == SyncClient.SyncType.SYNC_DATA_SEND_DATA_ONLY) || (syncType == SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY) || (syncType == SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND);
        boolean isGetOnlyData = (syncType == SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY);

        AppConfig appConfig = AppConfig.getInstance();

        // Reload only when and if necessary
        if (!isSendOnly) {
            // Rereads the configuration and notifies its listeners; send-only syncs skip this.
            appConfig.reload();
            appConfig.notifyChange();
        }

        // Set Last Sync Done
        appConfig.setValue("lastsyncdone", true);
        // Set Last Sync Date Done
        appConfig.setValue("lastsyncdatedone", System.currentTimeMillis());
        // Update sync count
        appConfig.setValue("synccount", (appConfig.getIntValue("synccount") +1));
        // Update last sync ts stat
        appConfig.setValue("lastsyncdatetime", System.currentTimeMillis());


        // Read after the reload above, so a value that changed in this sync applies at once; when
        // it is false the remote log session is stopped.
        final boolean remoteLogEnabled = AppConfig.getInstance().getBooleanValue("remotelogenabled");
        if (!remoteLogEnabled) {
            // Stop remote log
            Logger.stopRemoteLogSession();
        }

        // Delete all sent records
        if (!isGetOnlyData) {
            // Get-only syncs sent nothing, so they skip deleting sent records.
            deleteSentRecord();
        }

        // Conitnue configuration
        final boolean reconfiguration = !isSendOnly && !isGetOnlyData;
        // Only full syncs (not send-only, not get-only) reach the reconfiguration step.
        if (reconfiguration) {

            // Location and debug settings are redone only when the configuration table was among
            // the tables received.
            if (tablesUpdated.contains(AppDb.TABLE_CONFIGTABLE.getName())) {

                // A null activity, which syncDataGetDataOnly passes, cannot ask for permissions,
                // so location reconfiguration is skipped for it.
                if (activity != null) {
                    reconfigureLocation(activity);
                }

                reconfigureDebugDb();
            }
        }

        boolean hasEntity = tablesUpdated.contains(AppDb.TABLE_ENTITY.getName());
        boolean hasBundle = tablesUpdated.contains(AppDb.TABLE_BUNDLE.getName());

        // The three checks run in order so that the last matching one wins; for example, entity
        // and bundle tables together give BOTH.
        if (hasEntity) {
            dataChanged = DataChanged.ENTITY;
        }

        if (hasBundle) {
            dataChanged = DataChanged.DEFINITION;
        }

        if (hasEntity && hasBundle) {
            dataChanged = DataChanged.BOTH;
        }

        // Vacuum the database
        if (!isGetOnlyData && isDeleteAll && (appConfig.getIntValue("synccount") % 1) == 0){
            // Free space is measured before and after the vacuum only to log the difference in MB;
            // the vacuum runs after a non-get-only sync in which the server reported delete-all.
            long freeSpaceBeforeVacuum = getFreeDiskSpace();
            AppDb.getInstance().vacuum();
            long freeSpaceAfterVacuum = getFreeDiskSpace();
            Logger.d(TAG, "Free disk space before vacuum "+freeSpaceBeforeVacuum+" Mb, after vacuum "+freeSpaceAfterVacuum+" Mb");
        }


        // receivedData is passed as false; it becomes true only after at least one bundle download
        // finishes.
        downloadUpdatedBundles(activity, isDeleteAll, false, sentFileCount, dataChanged, callback);
    }

    /**
     * Downloads every modified bundle that has a download file and calls the SyncDataCallback once
     * when all are done; with nothing to download it calls onSuccess directly.
     */
    private void downloadUpdatedBundles(final MdcBaseActivity activity, final boolean sentAllData, final boolean receivedData, final int sentFileCount, final DataChanged dataChanged, final SyncDataCallback callback){

        // Stays false unless a download is started, which tells the end of this method whether it
        // must report the result itself.
        boolean isDownloadStart = false;

        try {
            AExtDAOBundle mDaoBundle =  AppDb.getInstance().getDAOFactory().getDAOBundle();

            // Recupero corretamente
            final List<BundleExt> updateBundles = mDaoBundle.getModifiedRecords();
            // Rimouovo eventuali Bundle che non hanno android file
            List<BundleExt> updateFormsBundles = new ArrayList<>();

            for (final BundleExt bundle : updateBundles) {
                String urlDownload = StringUtils.trim(bundle.getAndroidFile());

                // Bundles with a blank android file are left out, so they are neither downloaded
                // nor saved again.
                if(!urlDownload.isEmpty()) {
                    updateFormsBundles.add(bundle);
                }
            }

            // Shared by all download listeners: firstBundle makes the bundle-download start
            // callback fire once, and finishError remembers whether any download failed.
            final AtomicBoolean firstBundle = new AtomicBoolean(true);
            final AtomicBoolean finishError = new AtomicBoolean(false);
            // Counts pending downloads; the latch is never awaited, and the listener whose
            // countDown brings it to zero reports the result. With zero bundles it starts at zero,
            // and the loop below does not run.
            final CountDownLatch doneSignal = new CountDownLatch(updateFormsBundles.size());

            // Downloads are started one after another without waiting, so their listeners can fire
            // in any order.
            for (int i = 0; i < updateFormsBundles.size(); i++) {

                final BundleExt bundle = updateFormsBundles.get(i);

                // Download updated and mandatory forms
                Logger.d(TAG, "downloadUpdatedBundles() - Downloading bundle {}", bundle.getBundleId());

                // Set the download started flag
                isDownloadStart = true;
                // Download and install bundle
                AppBundle.getInstance().download(activity, bundle, new AppBundle.BundleDownloadLister() {

                    @Override
                    public void onStart() {
                        // Only the first bundle to start triggers onStartContest with the
                        // bundle-download type.
                        if (firstBundle.get()) {
                            callback.onStartContest(SyncDataCallback.CONTEST_TYPE_BUNDLE_DOWNLOAD);
                            firstBundle.set(false);
                        }
                    }

                    @Override
                    public void onProgress(long downloaded, long totalSize) {
                        // Callback.onProgress() is not implemented for this callback...
                    }

                    @Override
                    public void onDone() {

                        Logger.d(TAG, "downloadUpdatedBundles().onFinish bundle {}", bundle.getBundleId());

                        // Update locally bundle
                        try {
                            // An update failure is only logged; the bundle still counts as done
                            // and does not set finishError.
                            mDaoBundle.updateRecord(bundle, false);
                        } catch (Exception e) {
                            Logger.e(TAG, e, "downloadUpdatedBundles().onFinish update bundle {}", bundle.getBundleId());
                        }

                        doneSignal.countDown();
                        // The last bundle to finish picks the result: for example, with 3 bundles
                        // where the second fails, the counts go 3→2, then 2→1 with finishError
                        // set, then 1→0 in onDone, which calls onFailure.
                        if (doneSignal.getCount() == 0) {
                            if (finishError.get()) {
                                callback.onFailure();
                            } else {
                                // receivedData is reported as true here, since at least one bundle
                                // arrived.
                                callback.onSuccess(sentAllData, true, sentFileCount, dataChanged);
                            }
                        }
                    }

                    @Override
                    public void onError(String errNameSpace, String errMsg) {

                        Logger.d(TAG, "downloadUpdatedBundles().onError bundle {}", bundle.getBundleId());

                        doneSignal.countDown();
                        // The error is recorded after the countDown; if this is the last bundle,
                        // the check below calls onFailure directly instead of reading finishError.
                        finishError.set(true);
                        if (doneSignal.getCount() == 0) {
                            callback.onFailure();
                        }
                    }
                });

            }
        }

        catch (Exception ex){
            // An exception here is only logged; if no download had started yet, the check below
            // still reports success.
            Logger.e(TAG, ex, "downloadUpdatedBundles()");
        }


        // Reached straight away after the loop, not after the downloads end; when downloads were
        // started, their listeners report the result instead.
        if(!isDownloadStart){
            callback.onSuccess(sentAllData, receivedData, sentFileCount, dataChanged);
        }
    }

    //endregion


    //region Inner Class -- SyncClient implementation

    private final class SyncClientImpl extends SyncClient {

        /**
         * An empty subclass: each public method creates a new instance, so nothing is shared
         * between calls through the client object.
         */
        SyncClientImpl(){
        }

    }

    //endregion


    //region Signup

    public void signinConfig(final SigninConfigCallback signinConfigCallback){
        // Asks the current server for its sign-in configuration and forwards it; AppLogin is not
        // changed.
        String serverUrl = AppLogin.getInstance().getConnectionParams().getServerUrl();
        new SyncClientImpl().signinConfig(serverUrl, new SCSigninConfigCallback() {

            @Override
            public void onFailure(String nameSpace, String errMsg) {
                signinConfigCallback.onFailure(nameSpace, errMsg);
            }

            @Override
            public void onSuccess(SigninConfig signinConfig) {
                signinConfigCallback.onSuccess(signinConfig);
            }

        });
    }


    /**
     * Signs in with a username and password against the current server URL; on success AppLogin is
     * switched to the sync server and area named by the login session, and the chosen login method
     * and remember-me value are stored.
     */
    public void signin(final String userName, final String userPassword, final AppLogin.LoginMethod loginMethod, final boolean remeberMe, final SigninCallback signinCallback){
        final AppLogin appLogin = AppLogin.getInstance();
        final AppLogin.ConnectionParams connectionParams = appLogin.getConnectionParams();
        final String serverUrl = connectionParams.getServerUrl();
        final String lastLoggedServerUser = appLogin.getLastLoggedServerUser();
        // The stored activation token and last logged user go with the request, so a device
        // activated earlier sends its token on each sign-in.
        final String activationToken = appLogin.getActivationToken();
        final String deviceId = connectionParams.getLastUpdatedTs();
        new SyncClientImpl().signin(serverUrl, userName, userPassword, lastLoggedServerUser, activationToken, deviceId, new SCSigninCompleteCallback() {

            @Override
            public void onFailure(String nameSpace, String errMsg, SigninExtraData signinExtraData) {
                // Send customized onFailure callback
                signinCallback.onFailure(nameSpace, errMsg, signinExtraData);
            }

            @Override
            public void onSuccess(RedirectLogin rl, Signin signin) {

                String nUserName = signin.getUserProfile().getUserName();

                LoginSession loginSession = signin.getLoginSession();
                Logger.d(TAG, "signin - loginSession: {}", loginSession);
                // Defaults kept when the login session is null or gives a blank sync URL.
                String nSyncUrl = "https://sync.example/srv_sample_area";
                String nSyncArea = "sample_area";

                // URL and area are checked separately, so a session can override one and leave the
                // other at its default.
                if (loginSession != null && !loginSession.getSyncUrl().isEmpty()){
                    nSyncUrl =  loginSession.getSyncUrl();
                }
                if(loginSession != null && !loginSession.getSyncArea().isEmpty()){
                    nSyncArea = loginSession.getSyncArea();
                }

                Logger.d(TAG,"signin - area: {}", nSyncArea);

                // User params are stored under the profile's username, which may differ from the
                // name that was typed in.
                appLogin.setUserParams(nUserName, signin.getUserProfile().getGroups(), signin.getUserProfile().getPermissions());
                // Sign-in can move the app to another server: later syncs use the URL and area
                // stored here.
                appLogin.setConnectionParams(nSyncUrl, nSyncArea);
                // login is called after the user and connection params are stored, so the session
                // starts with the new values in place.
                appLogin.login(loginMethod);
                appLogin.setRememberMe(remeberMe);
                appLogin.setUserParamsExtName(signin.getUserProfile().getExtraInfo() != null ? signin.getUserProfile().getExtraInfo().getName() :  signin.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtSurname(signin.getUserProfile().getExtraInfo() != null ? signin.getUserProfile().getExtraInfo().getSurname() :  signin.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtEmail(getUserEmail(signin.getUserProfile()));
                appLogin.setUserParamsExtPhoto(signin.getUserProfile().getB64profilePhoto());


                // Send customized onSuccess callback
                signinCallback.onSuccess(signin);
            }

        });
    }

    /**
     * Login with URL REDIRECT request
     * Set userName and userPassword to string, if it needed signin without password
     *
     * @param userName
     * @param userPassword
     * @param loginMethod
     * @param rememberLogin
     * @param signinCallback
     */
    public void loginWithRedirect(final String userName, final String userPassword, final AppLogin.LoginMethod loginMethod, final boolean rememberLogin, final SigninCallback signinCallback){
        // Signs in through a redirect request that sends the current server area instead of a
        // server URL; the success handling matches signin except that the remember-me value comes
        // from rememberLogin.
        final AppLogin appLogin = AppLogin.getInstance();
        final AppLogin.ConnectionParams connectionParams = appLogin.getConnectionParams();
        final String serverArea = connectionParams.getServerArea();
        final String lastLoggedServerUser = appLogin.getLastLoggedServerUser();
        final String activationToken = appLogin.getActivationToken();
        final String deviceId = connectionParams.getLastUpdatedTs();
        new SyncClientImpl().signinWithRedirect(userName, userPassword, serverArea, lastLoggedServerUser, activationToken, deviceId, new SCSigninCompleteCallback() {

            @Override
            public void onFailure(String nameSpace, String errMsg, SigninExtraData signinExtraData) {
                // Send customized onFailure callback
                signinCallback.onFailure(nameSpace, errMsg, signinExtraData);
            }

            @Override
            public void onSuccess(RedirectLogin rl, Signin signin) {

                String nUserName = signin.getUserProfile().getUserName();

                LoginSession loginSession = signin.getLoginSession();
                // Same defaults as in signin, used when the login session has no sync URL or area.
                String nSyncUrl = "https://sync.example/srv_sample_area";
                String nSyncArea = "sample_area";

                if (loginSession != null && !loginSession.getSyncUrl().isEmpty()){
                    nSyncUrl =  loginSession.getSyncUrl();
                }
                if(loginSession != null && !loginSession.getSyncArea().isEmpty()){
                    nSyncArea = loginSession.getSyncArea();
                }

                // Logs the area and URL that are about to be stored.
                Logger.d(TAG, "nSyncArea: {}, nSyncUrl: {}", nSyncArea, nSyncUrl);

                appLogin.setUserParams(nUserName, signin.getUserProfile().getGroups(), signin.getUserProfile().getPermissions());
                // Switches AppLogin to the resolved sync server before login, as in signin.
                appLogin.setConnectionParams(nSyncUrl, nSyncArea);
                appLogin.login(loginMethod);
                appLogin.setRememberMe(rememberLogin);
                appLogin.setUserParamsExtName(signin.getUserProfile().getExtraInfo() != null ? signin.getUserProfile().getExtraInfo().getName() :  signin.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtSurname(signin.getUserProfile().getExtraInfo() != null ? signin.getUserProfile().getExtraInfo().getSurname() :  signin.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtEmail(getUserEmail(signin.getUserProfile()));
                appLogin.setUserParamsExtPhoto(signin.getUserProfile().getB64profilePhoto());

                // Send customized onSuccess callback
                signinCallback.onSuccess(signin);
            }

        });
    }


    /**
     * Social login is the OAuth login with remember-me forced on.
     */
    public void loginSocialWithRedirect(final String username, final String provider, final String nameSpace, final HashMap<String, String> credentials, final SigninCallback signinCallback) {
        loginOauthWithRedirect(username, provider, nameSpace, true, credentials, signinCallback);
    }

    /**
     * OAuth login through a redirect: sends the provider, namespace and credentials together with
     * the current area; on success it stores the user and sets the connection params from the
     * RedirectLogin, not from the login session.
     */
    public void loginOauthWithRedirect(final String username, final String provider, final String nameSpace, boolean rememberMe, final HashMap<String, String> credentials, final SigninCallback signinCallback){
        final AppLogin appLogin = AppLogin.getInstance();
        final AppLogin.ConnectionParams connectionParams = appLogin.getConnectionParams();
        final String serverArea = connectionParams.getServerArea();
        final String lastLoggedServerUser = appLogin.getLastLoggedServerUser();
        final String activationToken = appLogin.getActivationToken();
        final String deviceId = connectionParams.getLastUpdatedTs();
        new SyncClientImpl().signinOauthWithRedirect(username, serverArea, provider, nameSpace, lastLoggedServerUser, activationToken, deviceId, credentials, new SCSigninCompleteCallback() {

            @Override
            public void onFailure(String nameSpace, String errMsg, SigninExtraData extraData) {
                // Send customized onFailure callback
                signinCallback.onFailure(nameSpace, errMsg, extraData);
            }

            @Override
            public void onSuccess(RedirectLogin rl, Signin signin) {

                // A provider that matches none of the four constants is stored as
                // LoginMethod.NONE; the comparison is case-sensitive because it uses equals.
                AppLogin.LoginMethod loginMethod = AppLogin.LoginMethod.NONE;
                if (provider.equals(AppSyncProcess.AUTH_PROVIDER_FACEBOOK)) {
                    loginMethod = AppLogin.LoginMethod.B2C_FACEBOOK;
                } else if (provider.equals(AppSyncProcess.AUTH_PROVIDER_GOOGLE)) {
                    loginMethod = AppLogin.LoginMethod.B2C_GOOGLE;
                } else if (provider.equals(AppSyncProcess.AUTH_PROVIDER_MICROSOFT)) {
                    loginMethod = AppLogin.LoginMethod.B2C_MICROSOFT;
                } else if (provider.equals(AppSyncProcess.AUTH_PROVIDER_AUTH0)) {
                    loginMethod = AppLogin.LoginMethod.B2C_AUTH0;
                }

                appLogin.setUserParams(signin.getUserProfile().getUserName(), signin.getUserProfile().getGroups(), signin.getUserProfile().getPermissions());
                // Unlike signin, this takes URL and area straight from the redirect result, with
                // no default values.
                appLogin.setConnectionParams(rl.getServerUrl(), rl.getServerArea());
                appLogin.login(loginMethod);

                appLogin.setRememberMe(rememberMe);
                appLogin.setUserParamsExtName(signin.getUserProfile().getExtraInfo() != null ? signin.getUserProfile().getExtraInfo().getName() :  signin.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtSurname(signin.getUserProfile().getExtraInfo() != null ? signin.getUserProfile().getExtraInfo().getSurname() :  signin.getUserProfile().getDescrizione());
                appLogin.setUserParamsExtEmail(getUserEmail(signin.getUserProfile()));
                appLogin.setUserParamsExtPhoto(signin.getUserProfile().getB64profilePhoto());

                // Send customized onSuccess callback
                signinCallback.onSuccess(signin);
            }

        });
    }


    /**
     * Creates an account in the default signup area; it logs the user in only when the server
     * returned both objects and no verification code was sent.
     */
    public void signup(final String email, final String password, final String confirmPassword, final String nameSurname, final String groups, final String permissions, final AppLogin.LoginMethod loginMethod, final boolean remeberMe, final SignupCallback signupCallback){
        final AppLogin appLogin = AppLogin.getInstance();
        final AppLogin.ConnectionParams connectionParams = appLogin.getConnectionParams();
        final String lastLoggedServerUser = appLogin.getLastLoggedServerUser();
        final String deviceId = connectionParams.getLastUpdatedTs();
        // The signup area is the fixed default constant, not the area from the current connection
        // params.
        new SyncClientImpl().signup(email, password, confirmPassword, nameSurname, SIGNUP_SERVER_AREA_DEFAULT, lastLoggedServerUser, groups, permissions, deviceId, new SCSignupCompleteCallback() {

            @Override
            public void onFailure(String nameSpace, String errMsg, SignupExtraData signupExtraData) {
                // Send customized onFailure callback
                signupCallback.onFailure(nameSpace, errMsg, signupExtraData);
            }

            @Override
            public void onSuccess(RedirectSignup rs, Signup signup, Signin signin) {

                // When a verification code was sent, or either object is null, AppLogin is left
                // unchanged and the user is not logged in.
                if(signin != null && signup != null && !signup.isVerificationCodeSent()) {
                    appLogin.setUserParams(signin.getUserProfile().getUserName(), signin.getUserProfile().getGroups(), signin.getUserProfile().getPermissions());
                    // Connection params come from the signup redirect result.
                    appLogin.setConnectionParams(rs.getServerUrl(), rs.getServerArea());
                    appLogin.login(loginMethod);
                    appLogin.setRememberMe(remeberMe);
                    appLogin.setUserParamsExtName(signin.getUserProfile().getExtraInfo() != null ? signin.getUserProfile().getExtraInfo().getName() :  signin.getUserProfile().getDescrizione());
                    appLogin.setUserParamsExtSurname(signin.getUserProfile().getExtraInfo() != null ? signin.getUserProfile().getExtraInfo().getSurname() :  signin.getUserProfile().getDescrizione());
                    appLogin.setUserParamsExtEmail(getUserEmail(signin.getUserProfile()));
                    appLogin.setUserParamsExtPhoto(signin.getUserProfile().getB64profilePhoto());
                }

                // Send customized onSuccess callback
                signupCallback.onSuccess(signup, signin);
            }

        });
    }

    /**
     * Sends the locally edited profile fields to the current server; on success it resets the user
     * params' to-sync state so the same changes are not sent again.
     */
    public void updateUserProfile(final UpdateUserProfileCallback callback){

        final AppLogin appLogin = AppLogin.getInstance();
        final AppLogin.UserParams userParams = appLogin.getUserParams();

        // Get update user profile param
        String name = userParams.getName();
        String surname = userParams.getSurname();
        String b64photo = userParams.getProfilePhotoB64();
        String extraInfo = userParams.getProfileExtra();

        String serverUrl = appLogin.getConnectionParams().getServerUrl();

        new SyncClientImpl().updateUserProfile(serverUrl, name, surname, b64photo, extraInfo, new SCUpdateUserProfileCallback() {

            @Override
            public void onSuccess() {
                // Reset before the caller's callback, so the callback sees the params with their
                // to-sync state already cleared.
                appLogin.resetUserParamsIsToSync();
                // call callback
                callback.onSuccess();
            }

            @Override
            public void onFailure(String error) {
                // On failure the to-sync state is kept, so the profile can be sent again later.
                callback.onFailure(error);
            }
        });

    }

    /**
     * The password reset calls use the fixed signup server URL, not the current connection params,
     * so they work before any login.
     */
    public void resetPasswordContactMethods(String email, final ResetPasswordMethodsCallback callback){
        String serverUrl = SIGNUP_SERVER_URL;
        // The caller's callback goes to SyncClient unchanged, with no adapter.
        new SyncClientImpl().resetPasswordContactMethods(serverUrl, email, callback);
    }

    public void resetPasswordSendOTP(ReqResetPasswordSendOTP reqResetPasswordSendOTP, final ResetPasswordSendOPTCallback callback){
        String serverUrl = SIGNUP_SERVER_URL;
        // Uses the same fixed server URL as the other password reset steps.
        new SyncClientImpl().resetPasswordSendOTP(serverUrl, reqResetPasswordSendOTP, callback);
    }

    public void resetPasswordReset(ReqResetPasswordReset reqResetPasswordReset, final ResetPasswordResetCallback callback){
        String serverUrl = SIGNUP_SERVER_URL;
        // Final reset step, sent to the same fixed server URL.
        new SyncClientImpl().resetPasswordReset(serverUrl, reqResetPasswordReset, callback);
    }

    /**
     * Public entry point that only delegates to _callServerScriptFunction.
     */
    public void callServerScriptFunction(String scriptFileName, String functionName, final CallServerScriptFunctionCallback callback){
        _callServerScriptFunction(scriptFileName, functionName, callback);
    }

    /**
     * Runs a named function from a server-side script file for the current server, area and server
     * user, and forwards the numeric result and returned value.
     */
    private void _callServerScriptFunction(String scriptFileName, String functionName, final CallServerScriptFunctionCallback callback){

        final AppLogin appLogin = AppLogin.getInstance();
        final AppLogin.ConnectionParams connectionParams = appLogin.getConnectionParams();
        final AppLogin.UserParams userParams = appLogin.getUserParams();

        String urlServerName = connectionParams.getServerUrl();
        String urlServerArea = connectionParams.getServerArea();
        // The current server user is sent as the sender, so a user must be stored in AppLogin
        // before this call.
        String sender = userParams.getServerUser();

        new SyncClientImpl().callServerScriptFunction(urlServerName, urlServerArea, sender, scriptFileName, functionName, new SCCallServerScriptFunctionCallback(){

            @Override
            public void onSuccess(int ret, String retVal) {
                callback.onSuccess(ret, retVal);
            }

            @Override
            public void onFailure(String message) {
                // Only the message is forwarded; there is no separate error namespace for this
                // call.
                callback.onFailure(message);
            }
        });

    }

    //endregion

}
