package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsaro.mdc.android.DeviceState;
import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.ServerData;
import com.belsaro.mdc.android.app.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import com.facebook.react.bridge.CatalystInstance;

import host.Device;
import host.rn.JsBridge;
import host.rn.NativeCall;

/** Syncs a bundle starts through SyncModule: data changed on the server, its settings, and the device's state. */
@RunWith(RobolectricTestRunner.class)
public class SyncModuleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerData server;

    @Before
    public void startServer() throws Exception {
        // Data and request store go in separate folders, so the server can change its data while
        // the test reads its log.
        server = ServerData.start(folder.newFolder("data"), folder.newFolder("store"));
    }

    @After
    public void stopServer() {
        server.server.stop();
    }

    @Test
    public void aSyncBringsTheServersChangesAndItsSettingsTakeEffect() throws Exception {
        // downloads of more than 4 rows come in pages (CMD_TABGEN)
        server.setting("\"pageRows\": 500", "\"pageRows\": 4");
        Run.signedIn("mario.rossi", "Mario2024");
        CatalystInstance home = JsBridge.instanceRunning("home");

        // the server gets a new customer and a minimum of free space to sync
        server.append("sample_area", "entity", "V=name|?|C003|?|customers|?|Neri Snc\n");
        // A minimum of 50 MB: the 100 MB set below passes, the 10 MB set later refuses.
        server.append("sample_area", "configtable", "V=minfreespacetosync|?|50\n");

        DeviceState.freeSpace(100);
        NativeCall sync = JsBridge.call(home, "SyncModule", "syncWithOptions",
                Map.of("showWaitingDialog", false, "tag", "orders")).await();
        Map<?, ?> result = (Map<?, ?>) sync.value();
        assertEquals("orders", result.get("tag"));
        assertEquals(true, result.get("success"));
        // False because this call went through syncWithOptions, not syncAllData.
        assertEquals(false, result.get("syncAllData"));
        String customer = (String) JsBridge.call(home, "EntityModule", "get", "customers", "C003").await().value();
        assertTrue(customer, customer.contains("Neri Snc"));
        // The setting downloaded by this sync is already in effect in AppConfig.
        assertEquals(50, AppConfig.getInstance().getIntValue("minfreespacetosync"));

        // no network: refused before anything starts
        DeviceState.offline();
        NativeCall offline = JsBridge.call(home, "SyncModule", "syncAllData", false).await();
        assertEquals("NETWORK_UNAVAILABLE", offline.rejection().get("code"));
        // Network back for the free-space step, so only the space check can refuse it.
        Device.online();

        // 10 MB free: the setting refuses the next sync, with the app's message (shown last: the dialog, opened on
        // the bridge's thread, holds that thread's queue while frames are paused, see host.rn.MainLooper)
        DeviceState.freeSpace(10);
        ShadowAlertDialog.reset();
        NativeCall refused = JsBridge.call(home, "SyncModule", "sync", false).await();
        // The free-space refusal is reported with this code, not with a dedicated one.
        assertEquals("SYNC_ERROR_IN_PROGRESS", refused.rejection().get("code"));
        Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog()),
                texts(ShadowAlertDialog.getLatestAlertDialog()).contains("There is not enough free space on the device to sync."));
    }

    /**
     * The dialog's message sits somewhere in its view tree, so every text is gathered to search
     * it.
     */
    private static String texts(AlertDialog dialog) {
        StringBuilder out = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Depth first, one text per line, in the order the views are laid out.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
