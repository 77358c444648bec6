package com.belsaro.mdc.android.support.messaging;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.ServerData;
import com.belsaro.mdc.android.support.notification.MdcNotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server asks the app to sync by a push. */
@RunWith(RobolectricTestRunner.class)
public class PushSyncTest {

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
    public void aSyncPushSyncsAtOnceOrWhenTheMainScreenComesBack() throws Exception {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        fcm = new Fcm();

        // The row is added on the server before the push, so it can reach the device only through
        // the sync.
        server.append("sample_area", "entity", "V=name|?|C003|?|customers|?|Neri Snc\n");
        fcm.mdcx("{\"op\":{\"name\":\"APP.SYNC\",\"params\":{\"blocking\":false,\"sendAll\":false}}}");
        // Polled, since the sync does not finish on the test thread.
        Run.until(() -> rowHas("C003", "Neri Snc"));

        // away from the main screen the sync waits for it, then runs as asked (a full sync)
        Fcm.pause(main);
        server.append("sample_area", "entity", "V=name|?|C004|?|customers|?|Gialli Srl\n");
        fcm.mdcx("{\"op\":{\"name\":\"APP.SYNC\",\"params\":{\"blocking\":false,\"sendAll\":true}}}");
        // Away from the main screen, the sync is only held as pending.
        assertNotNull(MdcNotificationManager.getInstance().getPendingNotificationSync());
        Fcm.resume(main);
        Run.until(() -> rowHas("C004", "Gialli Srl"));
        // The pending sync is cleared once it has run.
        assertNull(MdcNotificationManager.getInstance().getPendingNotificationSync());
    }

    /**
     * Gives false instead of throwing while the entity cannot be read yet, so the polling keeps
     * going.
     */
    private static boolean rowHas(String key, String text) {
        try {
            return Fcm.entity("customers", key).contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
