package com.belsaro.mdc.android.support.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.datamodel.NotificationHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import host.AppStart;
import server.MdcServer;

/** A push with a banner or a legacy notification is shown and kept in the notification history. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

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
     * Title and text of every posted notification as "title: text", the form the assertions match.
     */
    private static List<String> shown(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> out = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            out.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<String> history() throws Exception {
        List<NotificationHistory> rows = AppDb.getInstance().getDAOFactory().getDAONotificationHistory().getRecord();
        return rows.stream().map(NotificationHistory::getMessage).collect(Collectors.toList());
    }

    @Test
    public void bannersAndLegacyNotificationsAreShownAndStored() throws Exception {
        Activity form = Run.toSignInForm();
        Fcm.pause(Run.main); // the user is in another app
        fcm = new Fcm();

        fcm.mdcx("{\"banner\":{\"title\":\"Delivery\",\"body\":\"Order 42 is ready\",\"sound\":{\"name\":\"default\"}}}");
        // The shown list is the failure message, so a failure prints what was actually posted.
        assertTrue(shown(form).toString(), shown(form).contains("Delivery: Order 42 is ready"));
        assertTrue(history().contains("Order 42 is ready"));
        NotificationManager nm = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification so far, banners included, must use the server channel.
        assertTrue(shadowOf(nm).getAllNotifications().stream().allMatch(n -> "mdc_channel_server".equals(n.getChannelId())));

        // a banner without a title gets the app's
        fcm.mdcx("{\"banner\":{\"title\":\" \",\"body\":\"No title\"}}");
        // A title of blanks only counts as missing.
        assertTrue(shown(form).contains(form.getString(R.string.app_default_notification_title) + ": No title"));

        // legacy, flat keys: shown; a repeated id asking to be skipped is not shown again
        fcm.push("title", "Warehouse", "text", "Inventory at 5 pm", "show_notification", "1",
                "notification_id", "inv-1", "skip_duplicate_id", "1");
        assertTrue(shown(form).contains("Warehouse: Inventory at 5 pm"));
        fcm.push("title", "Warehouse", "text", "Inventory moved to 6 pm", "show_notification", "1",
                "notification_id", "inv-1", "skip_duplicate_id", "1");
        // Both pushes are needed. The first records id inv-1, and the second, with the same id and
        // skip_duplicate_id set, must then be dropped.
        assertTrue(!shown(form).contains("Warehouse: Inventory moved to 6 pm"));

        // legacy, JSON in the title: shown with the app's name, its payload kept for two days in the cache
        fcm.push("title", "{\"text\":\"Price list updated\"}");
        assertTrue(shown(form).contains(form.getString(R.string.app_name) + ": Price list updated"));
        // The cache holds legacy payloads from earlier pushes too, so both the JSON-title push and
        // the flat one must be in it.
        String cache = new String(Files.readAllBytes(new File(form.getCacheDir(), "mdcnotcache.json").toPath()));
        assertTrue(cache, cache.contains("Price list updated") && cache.contains("Inventory at 5 pm"));
    }
}
