/*
 * Keeps the device registered for push messages with the app server. A singleton starts a
 * background loop that, every 30 seconds, compares the logged-in server user with the user stored
 * under cmregisteredforuser and, when they differ, fetches the Firebase token and asks
 * AppSyncProcess to register it. The stored user and token live in AppConfig, which the rest of
 * the app shares. A successful server registration records the user and stops the loop, so
 * startRegistration must be called again, which clears the stored user, to force a fresh round.
 */
package com.belsaro.mdc.android.support.messaging;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.util.ThreadUtil;

public class FrBaseRegistration implements AppConfig.ParamsKeys {

    public static String TAG = "FIREBASE_REGISTRATION";

    private static FrBaseRegistration instance;

    /**
     * Marker stored under cmregisteredforuser meaning no user is registered, so the loop treats
     * the device as unregistered.
     */
    private static final String UNDEFINED_USER = "-*UNDEFINED*-";

    /**
     * Loop flag read by the registration thread; the thread sets it true when it starts and
     * stopRegistration sets it false.
     */
    private boolean  mIsRunning = false;
    private Context mContext;

    private Thread  registrationThread = null;
    /**
     * Pause between passes of the registration loop, in milliseconds (30 s).
     */
    private final static int THREAD_PERIOD_MS = 30000;

    private FrBaseRegistration(Context context) {
        mContext = context;
    }

    /**
     * Method used to retrieve the Singleton instance of FrBaseRegistration
     *
     * @return the FrBaseRegistration instance
     */
    public static FrBaseRegistration getInstance(Context context) {
        // Only the first call's context is kept; later calls return the existing instance and
        // ignore their argument.
        if (instance == null)
            instance = new FrBaseRegistration(context);
        return instance;
    }

    public void startRegistration() {
        startRegistrationHelper();
        Logger.d("FrBaseRegistration.startRegistration");
    }

    public void stopRegistration() {
        try {
            mIsRunning = false;
            registrationThread.interrupt();
        } catch (Exception e) {
            // The registration thread may not have been started
        }
        Logger.d("FrBaseRegistration.stopRegistration");
    }

    private void startRegistrationHelper() {

        final AppConfig config = AppConfig.getInstance();

        // Reset the registered user to force a new registration
        config.setValue("cmregisteredforuser", UNDEFINED_USER);

        // The loop runs on its own thread so the token requests and the 30 s sleeps never block
        // the caller.
        registrationThread = new Thread() {
            public void run() {

                Logger.d("FrBaseRegistration.startRegistrationHelper Thread started.");

                mIsRunning = true;
                String currUser;
                while (mIsRunning) {
                    // Re-read on every pass because the success callback in
                    // sendRegistrationToServer writes this key from another thread.
                    currUser = config.getStringValue("cmregisteredforuser");
                    AppLogin appLogin = AppLogin.getInstance();
                    if (appLogin.isUserDefined()) {
                        // Registers when nothing is stored or the stored user differs from the
                        // current server user, e.g. stored alice while logged in as bob.
                        if (currUser.equals(UNDEFINED_USER) || !currUser.equals(appLogin.getUserParams().getServerUser())) {
                            // Not registered yet or the user has changed
                            register();
                        } else {
                            // Already registered: renew after the maximum valid time
                            long curr = System.currentTimeMillis();
                            // The threshold is 1000 ms against the stamp in cmregisteredts; with
                            // the 30 s period, any pass that reaches here more than a second after
                            // the last stamp refreshes the stamp first and then registers again.
                            if ((curr - config.getLongValue("cmregisteredts")) >= 1000L) {
                                config.setValue("cmregisteredts", curr);
                                Logger.d("FrBaseRegistration.startRegistrationHelper force registration after maximum valid time");
                                register();
                            } else {
                                Logger.d("FrBaseRegistration.startRegistrationHelper skip registration because user already registered.");
                            }
                        }
                    } else {
                        Logger.d("FrBaseRegistration.startRegistrationHelper skip registration because user is undefined.");
                    }
                    ThreadUtil.sleep(THREAD_PERIOD_MS);
                } // while

                Logger.d("FrBaseRegistration.startRegistrationHelper Thread finished.");

            }
        };
        registrationThread.start();
    }

    /**
     * Does nothing without a server URL. The token arrives asynchronously, so register returns
     * before the listener runs; a failed fetch is only logged, and the stored user stays unchanged
     * so a later pass tries again.
     */
    private void register() {
        try {

            if (!AppLogin.getInstance().getConnectionParams().getServerUrl().isEmpty()) {
                // Get the token
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    if (!task.isSuccessful())
                        Logger.w(TAG, "register().onComplete Fetching FCM registration token failed", task.getException());
                    else {

                        // Get the token!
                        String token = task.getResult();

                        // Save and log the token
                        AppConfig.getInstance().setValue("cmregisterid", token);
                        Logger.d(TAG, "register().onComplete FCM Token: {}", token);

                        // Register!
                        if (!token.isEmpty()) {
                            // The token is stored under cmregisterid before this check; an empty
                            // token is stored but never sent.
                            sendRegistrationToServer();
                        }
                    }
                });
            }
        }catch(Exception e){
            Logger.e(e);
        }
    }

    /**
     * On success the current server user is recorded, which makes the loop's comparison match, and
     * the loop is stopped; on failure nothing changes, so the next pass retries.
     */
    private void sendRegistrationToServer() {
        Logger.d("FrBaseRegistration.sendRegistrationToServer");
        AppSyncProcess.getInstance().cmRegister(new AppSyncProcess.RegisterCmdCallback() {
            @Override
            public void onSuccess() {
                AppConfig config = AppConfig.getInstance();
                config.setValue("cmregisteredforuser", AppLogin.getInstance().getUserParams().getServerUser());
                stopRegistration();
                Logger.d(TAG, "FrBaseRegistration.sendRegistrationToServer registered ({})", config.getStringValue("cmregisterid"));
            }

            @Override
            public void onFailure() {
                Logger.d("FrBaseRegistration.sendRegistrationToServer failed");
            }
        });
    }

}
