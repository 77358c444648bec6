/*
 * Runs a throttled update check. checkUpdate lets at most one check through every five minutes,
 * then fetches a per-package JSON descriptor asynchronously with OkHttp and parses it with Gson
 * into the nested AppUpdate, CurrentVersion and Message classes. When the descriptor's version
 * code is higher than the installed build's, the localized message and the mandatory flag go to
 * showUpdateMessage on the UI thread, which opens the update form. The Play Store path is empty,
 * so the server descriptor alone decides. The singleton's last-check timestamp is the only shared
 * state.
 */
package com.belsaro.mdc.android.app;

import android.os.Bundle;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.BuildConfig;
import com.belsaro.mdc.android.gui.FrmStoreAppUpdate;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpdater {

    public static final String TAG = "APP_UPDATER";
    private static final String BASE_SERVICE_URL = "https://updates.example";
    private static final long MIN_INTERVAL_TO_CHECK_MILLIS = TimeUnit.MINUTES.toMillis(5);

    /**
     * Created lazily by the first getInstance call and reused afterwards, so every caller shares
     * mLastCheckUpdate.
     */
    private static AppUpdater INSTANCE = null;

    /**
     * Epoch millis of the last check that passed the throttle; the initial 0 lets the first call
     * through.
     */
    private long mLastCheckUpdate = 0;

    private AppUpdater() { }

    public static AppUpdater getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppUpdater();
        }
        return INSTANCE;
    }

    public void checkUpdate(MdcBaseActivity activity) {
        long currentTime = System.currentTimeMillis();
        // Example: with the last check at 1,000,000 ms and a call at 1,200,000 ms, the difference
        // is 200,000, below 300,000, so the call returns. The stamp is set before the request, so
        // a failed request also blocks retries for five minutes.
        if ((currentTime - mLastCheckUpdate) < MIN_INTERVAL_TO_CHECK_MILLIS) return;
        mLastCheckUpdate = currentTime;
        checkServiceVersion(activity);
        checkPlayStoreVersion(activity);
    }

    private void checkServiceVersion(MdcBaseActivity activity) {
        OkHttpClient client = new OkHttpClient();
        // For a package named a.b, the URL ends in /clientsettings/ANDROID_a.b.appudate.json.
        String filename = "ANDROID_" + App.getInstance().getPackageName() + ".appudate.json";
        String url = BASE_SERVICE_URL + "/clientsettings/" + filename;

        Logger.d(TAG, "checkServiceVersion url: " + url);

        Request request = new Request.Builder().url(url).build();
        // The callback runs off the UI thread, so the form has to be opened through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = "";
                try {
                    // Any other status code is dropped without logging.
                    if (response.code() == 200) { //File download success
                        bodyString = response.body().string();
                        AppUpdate appUpdate = new Gson().fromJson(bodyString, AppUpdate.class);
                        if(appUpdate != null) {
                            CurrentVersion currentVersion = appUpdate.currentVersion;
                            // A descriptor without currentVersion throws here; that error and
                            // every other parse or lookup error end in the catch below.
                            if (currentVersion.versioncode > BuildConfig.VERSION_CODE) {
                                // The device language code, such as "en", selects the message; see
                                // message().
                                Message message = currentVersion.message(Locale.getDefault().getLanguage());
                                activity.runOnUiThread(() -> showUpdateMessage(activity, currentVersion.mandatoryupdate, message.messagetitle, message.messagetext));
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.w(TAG, "Unable to check service version {}, message {}", filename, ex.getMessage());
                } finally {
                    // Closing in finally releases the response on every path through the body
                    // handling.
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.w(TAG, "Unable to check service version {}, message {}", filename, e.getMessage());
            }
        });
    }

    /** Il controllo sul Play Store non è attivo,
     * la versione viene controllata leggendo il file json sul server */
    private void checkPlayStoreVersion(MdcBaseActivity activity) {
    }

    private void handlePlayStoreUpdateInfo(MdcBaseActivity activity, AppUpdateInfo appUpdateInfo) {
        // Shows the form with empty title and text, not mandatory, only when an update is
        // available and an immediate update is allowed.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    showUpdateMessage(activity, false, "", "");
                } catch (Exception ex) {
                    Logger.e(TAG, ex, true);
                }
            }
        }
    }

    /**
     * The form reads its arguments from the Bundle keys mandatory, title and text.
     */
    private void showUpdateMessage(MdcBaseActivity activity, boolean isForcedUpdate, String title, String text) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("mandatory", isForcedUpdate);
        bundle.putString("title", title);
        bundle.putString("text", text);
        activity.showForm(FrmStoreAppUpdate.class, bundle, null);
    }

    /**
     * These classes mirror the descriptor's JSON shape: currentVersion holds versioncode,
     * mandatoryupdate and a messages array whose entries have lang, messagetitle and messagetext.
     */
    private static class AppUpdate {
        private CurrentVersion currentVersion;
    }
    private static class CurrentVersion {
        private int versioncode = 0;
        private boolean mandatoryupdate = false;
        private Message[] messages;

        /** The message in the given language, else the first one. */
        private Message message(String lang) {
            // The language match ignores case, so "it" finds an entry tagged "IT". A null messages
            // array fails in this loop and an empty one at messages[0]; both exceptions reach the
            // caller's catch.
            for (Message message : messages) {
                if (message.lang.equalsIgnoreCase(lang)) return message;
            }
            return messages[0];
        }
    }

    private static class Message {
        private String lang = "";
        private String messagetitle = "";
        private String messagetext = "";
    }
}
