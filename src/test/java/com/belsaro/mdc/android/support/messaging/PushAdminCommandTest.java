package com.belsaro.mdc.android.support.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.FrmAdminAccess;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.gui.FrmStartSplash;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import host.AppStart;
import server.MdcServer;

/** A legacy administrator command arriving by push while the app is not running. */
@RunWith(RobolectricTestRunner.class)
public class PushAdminCommandTest {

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
        // Null when the test failed before creating it.
        if (fcm != null) {
            fcm.destroy();
        }
        server.stop();
    }

    /**
     * Double-encoded. The command object is serialized to a string, which becomes the text field
     * of the object sent as title.
     */
    private static String admin(String command, String jsonPayload, String message) {
        JsonObject text = new JsonObject();
        text.addProperty("isadminnotification", true);
        text.addProperty("isshownotification", true);
        text.addProperty("admin_command", command);
        text.addProperty("jsonpayload", jsonPayload);
        text.addProperty("customnotificationmessage", message);
        JsonObject title = new JsonObject();
        title.addProperty("text", text.toString());
        return title.toString();
    }

    @Test
    public void anAdminCommandStartsTheAppWithTheAccessFormAndUpdatesTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        fcm = new Fcm();

        // The paramvalue " 75 " must read as 75 once its spaces are gone. The second entry has a
        // blank name. The empty message leaves the default text that is checked below.
        fcm.push("title", admin("updateconfigtable",
                "[{\"paramname\":\"minfreespacetosync\",\"paramvalue\":\" 75 \"},{\"paramname\":\" \",\"paramvalue\":\"x\"}]", ""));
        assertEquals(75, AppConfig.getInstance().getIntValue("minfreespacetosync"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted, which comes from this one push.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Received administrator command: updateconfigtable",
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // the app was not running: it is started, and the splash opens the access form over it
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(FrmStartSplash.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("mdcintentextraadminaccess", false));
        Activity splash = AppStart.launch(start);
        // The access form opens first, then the main screen.
        Run.next(splash, FrmAdminAccess.class.getName());
        Run.next(splash, FrmMdcApp.class.getName());

        // running now: the next command does not ask for the form again; its own message is shown
        fcm.push("title", admin("debugdb", "", "Database check"));
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(FrmStartSplash.class.getName(), again.getComponent().getClassName());
        // The default is true, so a missing extra also fails the check.
        assertTrue(!again.getBooleanExtra("mdcintentextraadminaccess", true));
        // Several notifications have been posted by now, so any of them may carry the message.
        assertTrue(Arrays.toString(nm.getActiveNotifications()), shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "Database check".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
    }
}
