/*
 * Keeps a list of developer module settings (enabled flag, host, module name) as Gson JSON in a
 * private file, and answers queries about which module is active for debugging. Each query rereads
 * and parses the file, so results reflect the latest put or clear without any in-memory cache. The
 * active module is the first enabled entry with a non-empty module name. checkDebugServer probes
 * that entry's host over HTTP and reports back through a callback posted to the calling thread's
 * looper. getInstance hands out a single shared instance.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.support.callback.FinishCallback;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.belsaro.mdc.android.util.crypto.MD5;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

public class AppDevSettings {
    public static final String TAG = "APP_DEV_SETTINGS";
    private static final String FILE_NAME = "devsettings";

    private static AppDevSettings me;

    private AppDevSettings() {
    }

    public static AppDevSettings getInstance() {
        if (me == null)
            me = new AppDevSettings();
        return me;
    }

    /**
     * Stores the given dev settings as JSON in the app files folder.
     */
    public void put(ArrayList<DevSetting> settings) {
        try {
            Gson gson = new Gson();
            String jsonSettings = gson.toJson(settings);

            File file = new File(App.getInstance().getFilesDir(), FILE_NAME);
            FileUtils.write(file, jsonSettings, Charset.defaultCharset());
        } catch (Exception e) {
            Logger.e(TAG, e, "put");
        }
    }

    /**
     * Reads the dev settings stored in the app files folder.
     * @return saved settings
     */
    public ArrayList<DevSetting> get() {
        // Starts as an empty list, so a missing or unreadable file yields no settings rather than
        // an exception.
        ArrayList<DevSetting> settings = new ArrayList<>();

        try {
            File file = new File(App.getInstance().getFilesDir(), FILE_NAME);
            String jsonSettings = FileUtils.readFileToString(file, Charset.defaultCharset());

            Gson gson = new Gson();
            settings = gson.fromJson(jsonSettings, new TypeToken<ArrayList<DevSetting>>() {}.getType());
        } catch (Exception e) {
            // A missing file, the state before any put or after clear, lands here and is logged at
            // debug level only.
            Logger.d(TAG, "get", e);
        }

        return settings;
    }

    /**
     * Returns the MD5 of the raw stored JSON text, so the value changes whenever put writes a
     * different list; returns an empty string when the file cannot be read.
     */
    public String getHash() {
        String result;
        try {
            File file = new File(App.getInstance().getFilesDir(), FILE_NAME);
            String jsonSettings = FileUtils.readFileToString(file, Charset.defaultCharset());

            result = MD5.toMD5(jsonSettings);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * Matches module names case-insensitively and returns the first match, or null when nothing
     * matches or nothing is stored.
     */
    public DevSetting get(String moduleName) {
        for (DevSetting setting : get()) {
            if (setting.moduleName.equalsIgnoreCase(moduleName)) {
                return setting;
            }
        }

        return null;
    }

    /**
     * Copies the setting's module name and host into the default shared preferences under the
     * debug_module_name and debug_http_host keys; apply writes to disk asynchronously, while the
     * in-memory preferences update at once.
     */
    public void initDevPrefs(Context context, DevSetting setting) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("debug_module_name", setting.getModuleName());
        editor.putString("debug_http_host", setting.getHost());
        Logger.d(TAG, "writeDebugPrefs host: {}", setting.getHost());
        //Commit to storage
        editor.apply();
    }

    /**
     * Uses the same selection rule as getDebugActiveModuleHost, so both return values belong to
     * the same entry as long as the file does not change between the calls.
     */
    public String getDebugActiveModuleName() {
        for (DevSetting setting : get()) {
            if (setting.isEnabled() && !setting.getModuleName().isEmpty()) {
                return setting.getModuleName();
            }
        }
        return "";
    }

    public String getDebugActiveModuleHost() {
        for (DevSetting setting : get()) {
            if (setting.isEnabled() && !setting.getModuleName().isEmpty()) {
                return setting.getHost();
            }
        }
        return "";
    }

    public void checkDebugServer(boolean checkDebug, FinishCallback callback) {
        if (getDebugActiveModuleName().isEmpty() || !checkDebug) {
            callback.onFinish(true, "");
            return;
        }
        // Binds to the calling thread's looper, so results posted from the HTTP client's thread
        // reach the callback on the caller's thread.
        OSHandler handler = new OSHandler(Looper.myLooper());

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url("http://" + getDebugActiveModuleHost())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.d(TAG, "checkDebugServer() - failure return {}", e.toString());
                handler.post(() -> callback.onFinish(false));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Lowercasing with Locale.ROOT makes the match case-insensitive without
                // locale-specific case rules.
                String responseString = response.body().string().toLowerCase(Locale.ROOT);
                if (responseString.contains("react native")) {
                    // The module name is read from the file again when the posted task runs, not
                    // when the response arrived.
                    handler.post(() -> callback.onFinish(true, getDebugActiveModuleName()));
                }
                else {
                    handler.post(() -> callback.onFinish(false));
                }
            }
        });
    }

    /**
     * True exactly when getDebugActiveModuleName finds an enabled entry with a module name.
     */
    public boolean isDebugModuleEnabled() {
        String activeModule = getDebugActiveModuleName();
        return !activeModule.isEmpty();
    }

    /**
     * Removing the file makes get return an empty list, getHash return an empty string, and every
     * active-module query return an empty string.
     */
    public void clear() {
        Logger.d(TAG, "clear");
        File file = new File(App.getInstance().getFilesDir(), FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Gson reads and writes these private fields by name, so renaming one makes previously stored
     * files load that value as its default.
     */
    public static class DevSetting {
        private boolean enabled;
        private String host;
        private String moduleName;

        public DevSetting(boolean enabled, String host, String moduleName) {
            this.enabled = enabled;
            this.host = host;
            this.moduleName = moduleName;
        }

        public String getHost() {
            return host;
        }

        public String getModuleName() {
            return moduleName;
        }

        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public String toString() {
            return "DevSetting{" +
                    "host='" + host + '\'' +
                    ", moduleName='" + moduleName + '\'' +
                    ", enabled=" + enabled +
                    '}';
        }
    }
}
