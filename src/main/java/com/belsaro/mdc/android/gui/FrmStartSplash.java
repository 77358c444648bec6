package com.belsaro.mdc.android.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppCache;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.databinding.FrmStartSplashBinding;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;

import java.util.Map;

/**
 * Launcher activity: shows the splash layout, starts the application (database, config, push
 * registration, bundles), takes the launch parameters and opens the main form, which decides
 * whether the sign-in is needed.
 *
 * Launch parameters:
 * - extra "mdcintentextraadminaccess" (boolean): an administrator notification started the app
 * - extras "mdcintentextrauser", "mdcintentextrapwd", "mdcintentextratimeout": credentials the
 *   sign-in form logs in with automatically
 * - extra "mdcintentidq": questionnaire to open
 * - extra "EXTAPP_GLOBALCACHE": map (Bundle or Map) whose PARAM1..PARAM3 go to the global cache,
 *   where the bundles read them (CacheModule.get)
 * - data uri scheme://host/open?idq=..&username=..&password=.. or scheme://host/login?...
 */
public class FrmStartSplash extends MdcBaseActivity {

    public static final String TAG = "FRM_START_SPLASH";

    /**
     * Each key absent from the external application map is reset in the global cache, so a value
     * from an earlier launch does not stay behind.
     */
    private static final String[] CACHE_EXTAPP_PARAMS = new String[]{
            AppGlobalConstant.KEY_EXTRA_START_INTENT_CACHE_EXTAPP_PARAM1,
            AppGlobalConstant.KEY_EXTRA_START_INTENT_CACHE_EXTAPP_PARAM2,
            AppGlobalConstant.KEY_EXTRA_START_INTENT_CACHE_EXTAPP_PARAM3
    };

    private FrmStartSplashBinding mBinder;

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinder = FrmStartSplashBinding.inflate(getLayoutInflater());
        setContentView(mBinder.getRoot());

        // A rooted device has already finished the activity in MdcBaseActivity.onCreate
        if (isFinishing()) return;

        // Start the application once per process
        final App app = App.getInstance();
        // Startup runs only when the app is not yet running, so opening the launcher again in a
        // live process keeps the current state.
        if (!app.imRunning()) {
            app.startup(this);
        }

        // Launch parameters
        readLaunchParams(getIntent());

        // Main form
        final Intent frmMdcApp = new Intent(this, FrmMdcApp.class);
        // An instance already running is brought to front instead of creating a second one
        frmMdcApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The launch parameters are stored before this call, so the main form finds them when it
        // starts.
        startActivity(frmMdcApp);

        // Administration access form requested by an administrator notification
        checkToShowAdminAccessForm();

        // The splash closes after starting the main form, so it does not stay in the back stack.
        finish();
    }

    /**
     * Read the extras and the data uri of the launch intent
     */
    private void readLaunchParams(Intent intent) {
        if (intent == null) return;
        // Any failure while reading the parameters is only logged, so a malformed launch intent
        // still opens the main form.
        try {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                // Administrator access
                if (extras.getBoolean(AppGlobalConstant.KEY_EXTRA_START_INTENT_REQUIRED_ADMIN_ACCESS, false)) {
                    App.getInstance().setRequiredAdminAccess(true);
                }

                // External login
                final String user = StringUtils.trim(getString(extras, AppGlobalConstant.KEY_EXTRA_START_INTENT_USER));
                // An empty user means no external login; password and timeout are then not read.
                if (!user.isEmpty()) {
                    final String pwd = StringUtils.trim(getString(extras, AppGlobalConstant.KEY_EXTRA_START_INTENT_PWD));
                    // A missing or non-numeric timeout gives 0.
                    final int timeout = getInt(extras, AppGlobalConstant.KEY_EXTRA_START_INTENT_SESSION_TIMEOUT, 0);
                    Logger.d(TAG, "external login for user {}, session timeout {}", user, timeout);
                    AppLogin.getInstance().setExternalLoginParams(user, pwd, timeout);
                }

                // Questionnaire to open
                final int idq = getInt(extras, AppGlobalConstant.KEY_EXTRA_START_INTENT_IDQ, -1);
                // Only a negative or missing idq is skipped; 0 is a valid questionnaire.
                if (idq >= 0) {
                    Logger.d(TAG, "external idq {}", idq);
                    App.getInstance().setExternalIdq(idq);
                }

                // Values for the global cache
                storeExtAppCache(extras.get(AppGlobalConstant.KEY_EXTRA_START_INTENT_CACHE_EXTAPP_MAP));
            }

            // Deep link
            final Uri uri = intent.getData();
            if (uri != null) {
                // The uri is read after the extras, so its login and idq are set after theirs.
                readLaunchUri(uri);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex, "readLaunchParams");
        }
    }

    /**
     * Commands of the custom URI scheme: "open" opens the questionnaire idq, "login" logs in with
     * username and password. Each command also takes the other command's parameters when given.
     */
    private void readLaunchUri(Uri uri) {
        String command = StringUtils.trim(uri.getLastPathSegment());
        if (command.isEmpty()) command = StringUtils.trim(uri.getHost());
        Logger.d(TAG, "launch uri command {}", command);

        // The command is compared ignoring case; any other command leaves the query parameters
        // unread.
        if (!command.equalsIgnoreCase(AppGlobalConstant.INTENT_FILTER_COMMAND_OPEN)
                && !command.equalsIgnoreCase(AppGlobalConstant.INTENT_FILTER_COMMAND_LOGIN)) {
            Logger.w(TAG, "launch uri: unknown command {}", command);
            return;
        }

        final String user = StringUtils.trim(uri.getQueryParameter(AppGlobalConstant.INTENT_FILTER_PARAMS_USERNAME));
        final String pwd = StringUtils.trim(uri.getQueryParameter(AppGlobalConstant.INTENT_FILTER_PARAMS_PASSWORD));
        if (!user.isEmpty()) {
            AppLogin.getInstance().setExternalLoginParams(user, pwd, 0);
        }

        final String idq = StringUtils.trim(uri.getQueryParameter(AppGlobalConstant.INTENT_FILTER_PARAMS_IDQ));
        if (!idq.isEmpty()) {
            try {
                // A non-numeric idq is only logged. Unlike the extra, a negative number is passed
                // on.
                App.getInstance().setExternalIdq(Integer.parseInt(idq));
            } catch (NumberFormatException e) {
                Logger.w(TAG, "launch uri: invalid idq {}", idq);
            }
        }
    }

    /**
     * Store PARAM1..PARAM3 of the external application map in the global cache
     */
    private void storeExtAppCache(Object map) {
        if (map == null) return;
        final AppCache appCache = AppCache.getInstance();
        for (String param : CACHE_EXTAPP_PARAMS) {
            Object value = null;
            // A map of any other type gives null for every key, so all three are reset.
            if (map instanceof Bundle) {
                value = ((Bundle) map).get(param);
            } else if (map instanceof Map) {
                value = ((Map<?, ?>) map).get(param);
            }
            if (value != null) {
                // Values are stored as text, e.g. Integer 5 becomes "5".
                appCache.setGlobalValue(param, String.valueOf(value));
            } else {
                appCache.resetGlobalValue(param);
            }
        }
    }

    private static String getString(Bundle extras, String key) {
        final Object value = extras.get(key);
        // A missing key gives "" and never null, so callers can test isEmpty directly.
        return value != null ? String.valueOf(value) : "";
    }

    /**
     * Numbers may come as int, long or string extras
     */
    private static int getInt(Bundle extras, String key, int defaultValue) {
        final Object value = extras.get(key);
        // intValue truncates: a Double 2.9 gives 2 and a Long 4294967297 wraps to 1.
        if (value instanceof Number) return ((Number) value).intValue();
        if (value != null) {
            try {
                // A string such as " 12 " gives 12; text that is not a number falls through to the
                // default.
                return Integer.parseInt(StringUtils.trim(String.valueOf(value)));
            } catch (NumberFormatException ignore) {
            }
        }
        return defaultValue;
    }
}
