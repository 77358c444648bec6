package com.belsaro.mdc.android.support.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belsaro.mdc.android.DeviceState;
import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.ServerData;
import com.facebook.react.bridge.CatalystInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import host.rn.JsBridge;

/** A push opens a bundle, at once or when the user taps its banner. */
@RunWith(RobolectricTestRunner.class)
public class PushOpenBundleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerData server;
    private Fcm fcm;

    @Before
    public void startServer() throws Exception {
        server = ServerData.start(folder.newFolder("data"), folder.newFolder("store"));
    }

    @After
    public void stop() {
        if (fcm != null) {
            fcm.destroy();
        }
        server.server.stop();
    }

    @Test
    public void anOpenBundlePushShowsTheBundleOrWaitsForTheUsersTapOnItsBanner() {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        fcm = new Fcm();

        fcm.mdcx("{\"op\":{\"name\":\"APP.OPEN_BUNDLE\",\"params\":{\"bundleId\":\"inventory\","
                + "\"buttonId\":\"btnInventory\",\"params\":{\"entity\":\"products\"}}}}");
        // Waits for the instance and its first BUNDLE_DID_SHOW together. Checking the instance
        // alone could pass before the bundle was shown.
        Run.until(() -> JsBridge.instanceRunning("inventory") != null
                && !JsBridge.events(JsBridge.instanceRunning("inventory"), "BUNDLE_DID_SHOW").isEmpty());
        CatalystInstance inventory = JsBridge.instanceRunning("inventory");
        // The event carries only the inner params of the push as JSON, not the whole op.
        assertEquals("{\"entity\":\"products\"}", JsBridge.events(inventory, "BUNDLE_DID_SHOW").get(0));

        // the bundle on screen again: it only gets the new params
        fcm.mdcx("{\"op\":{\"name\":\"APP.OPEN_BUNDLE\",\"params\":{\"bundleId\":\"inventory\","
                + "\"params\":{\"entity\":\"customers\"}}}}");
        // Waits on the same instance. If the bundle were reopened as a new instance, the event
        // would go there and this wait would not end.
        Run.until(() -> JsBridge.events(inventory, "BUNDLE_NEW_PARAMS").contains("{\"entity\":\"customers\"}"));

        // needing the user: a banner, and the bundle opens only when the user taps it
        CatalystInstance home = JsBridge.instanceRunning("home");
        // Counts the shows of home before the push, so the check below proves nothing was shown
        // before the tap.
        int homeShown = JsBridge.events(home, "BUNDLE_DID_SHOW").size();
        fcm.mdcx("{\"banner\":{\"title\":\"Stock\",\"body\":\"Check the stock\"},"
                + "\"op\":{\"name\":\"APP.OPEN_BUNDLE\",\"params\":{\"bundleId\":\"home\","
                + "\"params\":{\"from\":\"push\"},\"userInteractionRequired\":true}}}");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The banner is picked by its text, since the earlier pushes may have left other
        // notifications.
        Notification banner = shadowOf(nm).getAllNotifications().stream()
                .filter(n -> "Check the stock".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                .findFirst().orElse(null);
        assertNotNull(banner);
        assertEquals(homeShown, JsBridge.events(home, "BUNDLE_DID_SHOW").size());

        Intent tap = shadowOf(banner.contentIntent).getSavedIntent();
        // As on Android, onNewIntent comes while the activity is paused, with onResume after it.
        // This order drives the activity the same way.
        Fcm.pause(main);
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, tap));
        Fcm.resume(main);
        Run.until(() -> JsBridge.events(home, "BUNDLE_DID_SHOW").contains("{\"from\":\"push\"}"));

        // a sync-and-open push received in the background: on resume, offline, the bundle still opens
        Fcm.pause(main);
        fcm.mdcx("{\"op\":{\"name\":\"APP.SYNC_OPEN_BUNDLE\",\"params\":{\"bundleId\":\"inventory\","
                + "\"params\":{\"entity\":\"orders\"},\"blocking\":false,\"sendAll\":false}}}");
        // Offline after the push but before resume, so the bundle has to open without the sync
        // reaching the server.
        DeviceState.offline();
        Fcm.resume(main);
        Run.until(() -> JsBridge.instanceRunning("inventory") != null
                && JsBridge.events(JsBridge.instanceRunning("inventory"), "BUNDLE_DID_SHOW").contains("{\"entity\":\"orders\"}"));
    }
}
