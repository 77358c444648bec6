/*
 * The Application subclass that holds the process-wide app state and drives start and stop of the
 * app's services. onCreate stores a static singleton and subscribes to process lifecycle events,
 * whose foreground and background changes are forwarded to GChat. A splash screen calls startup(),
 * which touches the database and then runs init() to configure HTTP timeouts, login, remote
 * logging, folders, push registration, a network receiver, colors, the JS bundle and the cache,
 * and only then sets the running flag. shutDown() stops those services and clears the flag. It
 * also tracks questionnaire ids, lazily builds encrypted preferences and supplies the React Native
 * host.
 */
package com.belsaro.mdc.android.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.belsaro.android.lib.GulliverLib;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.gchat.GChat;
import com.belsaro.mdc.android.BuildConfig;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.gui.FrmStartSplash;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.util.NetworkUtil;
import com.belsaro.mdc.android.receivers.NetworkChangeReceiver;
import com.belsaro.mdc.android.support.location.config.LocationParams;
import com.belsaro.mdc.android.support.messaging.FrBaseRegistration;
import com.belsaro.mdc.android.util.PackageUtil;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class App extends Application implements ReactApplication, AppConfig.ParamsKeys, DefaultLifecycleObserver {

    /**
     * Assigned in onCreate, so getInstance() returns null before the application object is
     * created.
     */
    private static App instance;
    private static SharedPreferences sharedPreferencesInstance;

    public static App getInstance() {
        return instance;
    }

    private int mExternalIdq = -1;
    private boolean mImRunning = false;
    private boolean mRequiredAdminAccess = false;
    private ArrayList<Integer> mForceReopenQuestionnaireIdq;

    public static final String TAG = "APP_MAIN";

    /**
     * Checks each permission in turn and stops at the first one not granted. For example, with
     * {CAMERA, LOCATION} where only CAMERA is granted, the result is PERMISSION_DENIED. An empty
     * array returns PERMISSION_GRANTED.
     */
    public static int checkSelfPermission(Context context, String[] permissions) {
        int result = PermissionChecker.PERMISSION_GRANTED;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                result = PermissionChecker.PERMISSION_DENIED;
                break;
            }
        }
        return result;
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.d(TAG, "APP - onCreate SHA-1 '{}'", PackageUtil.getSH1(this));

        // Set before registering as an observer, so lifecycle callbacks and any later
        // App.getInstance() calls see this object.
        instance = this;
        mImRunning = false;
        mForceReopenQuestionnaireIdq = new ArrayList<>();
        Logger.setTagPrefix("MDCX");
        // ProcessLifecycleOwner reports the whole process going to foreground or background, not
        // single activities, which is why onResume/onPause below mean "Foreground" and
        // "Background".
        ProcessLifecycleOwner.get()
                .getLifecycle()
                .addObserver(this);
    }

    //DefaultLifecycleObserver method
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Logger.d(TAG, "Foreground");
        GChat.getInstance().appOnResume(this);
    }

    //DefaultLifecycleObserver method
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        Logger.d(TAG, "Background");
        GChat.getInstance().appOnPause(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mImRunning = false;
        Logger.d(TAG, "APP - onTerminate");
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Called from startup() and encryptDbAndInit(). Expects AppConfig and AppDb to be usable
     * already.
     */
    private void init() {

        AppConfig appConfig = AppConfig.getInstance();

        String dbLastUpdated = AppConfig.getInstance().getStringValue("serverlastupdated");
        Logger.d(TAG, "DB LAST UPDATED: " + dbLastUpdated);

        // Set HttpClient timeouts
        long connectionTimeout = appConfig.getLongValue("serverconnectiontimeoutms");
        long readTimeout = appConfig.getLongValue("serverreadtimeoutms");
        MdcHttpClient.setParams(connectionTimeout, readTimeout, 10000L);

        // Init login
        AppLogin appLogin = AppLogin.getInstance();
        // Must run before the remote log session below, which reads the server user from the
        // login's user params.
        appLogin.init();

        // Remote log
        Logger.startRemoteLog(this, getString(R.string.remoteLogAppId), getString(R.string.remoteLogAppKey));
        Logger.startRemoteLogSession(appLogin.getUserParams().getServerUser());

        // Enable Gulliver debug log
        GulliverLib.enableLog(false);

        // Enable Gulliver debug trace
        GulliverLib.enableTrace(false);

        // Create app dirs
        File folder = new File(AppResources.getResourcesFolderPath() + "/");
        // Creates the resources folder, with any missing parents, only when it is absent.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Push registration
        FrBaseRegistration cmReg = FrBaseRegistration.getInstance(this);
        cmReg.startRegistration();

        // Register the network receiver
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
        // App.getInstance() is this object once onCreate has run. The receiver gets connectivity
        // broadcasts from now on.
        App.getInstance().registerReceiver(networkReceiver, intentFilter);

        // Reset GUI colors
        AppGuiCustomization guiCustomization = AppGuiCustomization.getInstance();
        guiCustomization.resetPrimaryColor();
        guiCustomization.resetAccentColor();
        guiCustomization.resetToolbarForegroundColor();

        // Extract JS bundle
        AppBundle appBundle = AppBundle.getInstance();
        appBundle.copyFromAssetsToBundleFolder(this);

        // Clean the cache directory
        try {
            // cleanDirectory empties the cache folder but keeps the folder itself. A failure is
            // only logged so startup goes on.
            FileUtils.cleanDirectory(getCacheDir());
        } catch (Exception ex) {
            Logger.e(TAG, ex, "init()");
        }
    }

    public void startup(FrmStartSplash startSplash) {

        Logger.d(TAG, "App.startup, already running: " + imRunning());

        // Disables HTTP keep-alive for the whole process before init() sets up the HTTP client.
        System.setProperty("http.keepAlive", "false");

        // Obtains the database singleton ahead of init(), whose config reads follow.
        AppDb.getInstance();

        init();

        // Reached only if init() returns normally; if it throws, imRunning() stays false.
        mImRunning = true;
    }

    /**
     * Encrypts the database and closes any open progress dialogs before running the same init() as
     * startup().
     */
    private void encryptDbAndInit() {
        AppDb appDb = AppDb.getInstance();
        appDb.encrypt();
        ProgressDialog.dismissDialogs();
        init();
    }

    public void shutDown() {

        Logger.d(TAG, "App.shutDown");

        // Chiudo il database dell'applicazione
        try {
            // Each shutdown step has its own try block with errors ignored, so one failing service
            // does not stop the others from being stopped.
            AppDb.getInstance().close();
        } catch (Exception ex) {
        }

        // Blocco eventuali localizzazioni in BG quando l'utente esce dall'applicazione MDC
        try {
            boolean locationEnabled = LocationParams.getInstance().getBackground();
            // Background location tracking is left running when the location parameters allow
            // background use.
            if (!locationEnabled) {
                AppLocation.getInstance().stopLocationTracker();
            }
        } catch (Exception ex) {
        }

        // Push registration
        try {
            FrBaseRegistration cmReg = FrBaseRegistration.getInstance(this);
            cmReg.stopRegistration();
        } catch (Exception ex) {
        }

        // Stop beacon discovery unless it must run in background
        try {
            // Beacon discovery keeps going when it is required to run in background.
            if (!AppBeacon.getInstance().isRequiredRunInBackground()) {
                AppBeacon.getInstance().stopDiscovering();
            }
        } catch (Exception ex) {
        }


        AppConfig appConfig = AppConfig.getInstance();
        String token = appConfig.getStringValue("cmregisterid");
        // Logs only whether a push token is stored, never its value.
        Logger.d(TAG, "Token {}", token != null && !token.isEmpty() ? "set" : "not set");

        mImRunning = false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.e(TAG, false, "App.onLowMemory");
    }


    public boolean imRunning() {
        return mImRunning;
    }

    public boolean isRequiredAdminAccess() {
        return mRequiredAdminAccess;
    }

    public void setRequiredAdminAccess(boolean requiredAdminAccess) {
        this.mRequiredAdminAccess = requiredAdminAccess;
    }

    public int getExternalIdq() {
        return mExternalIdq;
    }

    public void setExternalIdq(int idq) {
        this.mExternalIdq = idq;
    }

    /**
     * -1 is the "no external questionnaire" value, the same as the field's initial value.
     */
    public void resetExternalIdq() {
        this.mExternalIdq = -1;
    }

    public int getForceReopenQuestionnaireIdq() {
        // Returns the first queued id, or -1 when the list is empty.
        return mForceReopenQuestionnaireIdq.size() > 0 ? mForceReopenQuestionnaireIdq.get(0) : -1;
    }

    public void setForceReopenQuestionnaireIdq(int idq) {
        // Replaces the whole list with the single id, unlike addForceReopenQuestionnaireIdq, which
        // appends and keeps duplicates.
        mForceReopenQuestionnaireIdq.clear();
        mForceReopenQuestionnaireIdq.add(idq);
    }

    public void addForceReopenQuestionnaireIdq(int idq) {
        mForceReopenQuestionnaireIdq.add(idq);
    }

    public void removeForceReopenQuestionnaireIdq(int idq) {
        // Boxing makes this remove by value, not by index. With list [5, 0], remove(0) would drop
        // 5, while remove(Integer.valueOf(0)) drops the 0. Only the first match is removed.
        mForceReopenQuestionnaireIdq.remove(Integer.valueOf(idq));
    }

    public boolean isForceReopenQuestionnaireIdq(int idq) {
        return mForceReopenQuestionnaireIdq.contains(idq);
    }

    public boolean isNetworkAvailable() {

        try {
            int connection = NetworkUtil.getConnectivityStatus(this);
            // A status of 0 means no connection. Any exception thrown while checking is also
            // reported as no network.
            return (connection != 0);
        } catch (Exception ex) {

        }

        return false;
    }

    public boolean fileExists(String filename) {
        // getFileStreamPath resolves the name inside the app's private files directory.
        File file = this.getFileStreamPath(filename);
        return file != null && file.exists();
    }


    public String getDeviceId_2() {
        // Returns the ANDROID_ID secure setting and writes it to the debug log.
        String id = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.d(TAG, "getDeviceId: " + id);
        return id;
    }

    /**
     * Built once and cached. If creation fails the method returns null and the cache stays empty,
     * so the next call tries again. It needs App.getInstance() to be set, that is, after onCreate.
     */
    public static SharedPreferences getSharedPreferencesInstance() {
        if (sharedPreferencesInstance != null) {
            return sharedPreferencesInstance;
        }

        try {
            // The file is named after the application id plus ".data". Keys are encrypted with
            // AES256-SIV and values with AES256-GCM, under a master key that MasterKeys gets or
            // creates in the Android keystore.
            sharedPreferencesInstance = EncryptedSharedPreferences.create(
                    BuildConfig.APPLICATION_ID + ".data",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    App.getInstance().getApplicationContext(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();

            return null;
        }

        return sharedPreferencesInstance;
    }

    /**
     * Developer support follows BuildConfig.DEBUG, which is false here. No extra native packages
     * are added, and the JS entry module is "index".
     */
    private final ReactNativeHost mReactNativeHost =
            new ReactNativeHost(this) {

                @Override
                public boolean getUseDeveloperSupport() {
                    return BuildConfig.DEBUG;
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    List<ReactPackage> packages = new ArrayList<>();
                    return packages;
                }

                @Override
                protected String getJSMainModuleName() {
                    return "index";
                }

            };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }


}
