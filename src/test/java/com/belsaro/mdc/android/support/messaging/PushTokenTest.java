package com.belsaro.mdc.android.support.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import host.AppStart;
import server.MdcServer;

/** The device's push token is registered with the server for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private MdcServer server;
    private Fcm fcm;

    @Before
    public void startServer() throws Exception {
        server = AppStart.startServer(store.getRoot());
    }

    @After
    public void stop() {
        if (fcm != null) {
            fcm.destroy();
        }
        server.stop();
    }

    /**
     * The token Google Play services last handed out (its token service is not here), in Firebase's token cache as
     * Firebase leaves it: with its no-backup marker, without which Firebase takes the cache for a restored backup.
     */
    private static void firebase(Context context, String token) throws Exception {
        JSONObject cached = new JSONObject()
                .put("token", token)
                .put("appVersion", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode))
                .put("timestamp", System.currentTimeMillis());
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + context.getString(R.string.gcm_defaultSenderId) + "|*", cached.toString()).commit();
        new File(context.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
    }

    @Test
    public void theTokenIsRegisteredForTheUserAndARenewedOneIsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seeded before sign-in, so the token is already cached when registration starts.
        firebase(context, "fcm-token-1");
        Run.signedIn("mario.rossi", "Mario2024");

        // the registration thread retries every 30 s until a user is signed in
        File tokens = new File(store.getRoot(), "received/push-tokens.json");
        // 45 s covers one 30 s retry with margin. Idling every 50 ms lets posted main-looper work
        // run while waiting.
        long end = System.currentTimeMillis() + 45_000;
        while (!tokens.isFile() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            AppStart.idle();
        }
        // The tokens file can appear before the app records the user, so this waits for that as
        // well.
        Run.until(() -> "mario.rossi".equals(AppConfig.getInstance().getStringValue("cmregisteredforuser")));
        String registered = new String(Files.readAllBytes(tokens.toPath()));
        assertTrue(registered, registered.contains("\"fcm-token-1\"") && registered.contains("\"mario.rossi\""));
        assertEquals("fcm-token-1", AppConfig.getInstance().getStringValue("cmregisterid"));

        // Firebase hands the app a new token
        fcm = new Fcm();
        // The renewed token must replace cmregisterid at once, with no wait for a retry.
        fcm.get().onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", AppConfig.getInstance().getStringValue("cmregisterid"));
    }
}
