package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.belsaro.android.materialdialogs.dialog.MaterialSimpleListItem;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppDevSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.AppStart;
import host.rn.JsBridge;
import server.MdcServer;

/** The developer options of a user whose debug flag the server's settings switch on. */
@RunWith(RobolectricTestRunner.class)
public class DevOptionsTest {

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private MdcServer server;

    @Before
    public void startServer() throws Exception {
        // requests() reads requests.log from this same root.
        server = AppStart.startServer(store.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theDebugNotificationOpensTheDeveloperOptions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without the grant the app cannot post the debug notification, and getNotification
        // returns null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Run.signedIn("luca.ferri", "Luca2024x");
        // the main screen reads the user's debug flag when it is created: at the next start
        Activity splash = AppStart.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        FrmMdcApp main = (FrmMdcApp) AppStart.launch(Run.next(splash, FrmMdcApp.class.getName()));
        Notification debug = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(7465);
        assertEquals("Mdc-x Debug", debug.extras.getString(Notification.EXTRA_TITLE));
        // Ongoing: the user cannot swipe the notification away.
        assertTrue((debug.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // choose hands this intent to the main screen's onNewIntent, as a tap on the notification
        // would deliver it.
        Intent tap = shadowOf(debug.contentIntent).getSavedIntent();

        // 1 dev settings: a bundle in the making, served by the developer's machine; the modules reload
        choose(main, tap, R.string.item_frm_debug_settings);
        // Kept because receiveResult must be given the same request the main screen started.
        Intent settingsRequest = Run.next(main, FrmDevSettings.class.getName());
        Activity settings = AppStart.launch(settingsRequest);
        ((CheckBox) settings.findViewById(R.id.chkEnable1)).setChecked(true);
        ((EditText) settings.findViewById(R.id.txtHost1)).setText("http://10.0.2.2:8081/");
        ((EditText) settings.findViewById(R.id.txtModulename1)).setText("orders");
        // Back saves the fields and finishes the form with its result.
        settings.onBackPressed();
        Run.until(settings::isFinishing);
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("devsettingschanged", false));
        assertEquals("10.0.2.2:8081", AppDevSettings.getInstance().getDebugActiveModuleHost());
        // Counted before the result is delivered, so the wait below sees only shows caused by the
        // reload.
        int shown = JsBridge.events("BUNDLE_DID_SHOW").size();
        // Delivers the form's result to the main screen, which reloads the modules because of the
        // changed flag.
        shadowOf(main).receiveResult(settingsRequest, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // no metro server answers there: the app says so and shows the downloaded bundles again
        Run.until(() -> JsBridge.events("BUNDLE_DID_SHOW").size() > shown);
        assertEquals("React native metro server is unreachable", ShadowToast.getTextOfLatestToast());

        // 2 sync (the device is on a Wi-Fi network with internet access)
        choose(main, tap, R.string.item_frm_debug_sync);
        // The trailing space keeps a longer command starting with the same name from matching.
        Run.until(() -> requests().contains("CMD_SYNCDATA "));

        // 3 delete downloaded resources
        File resource = new File(main.getFilesDir(), "resources/logo.png");
        resource.getParentFile().mkdirs();
        // Fails if the file already exists, so the deletion below is known to remove a file this
        // test made.
        assertTrue(resource.createNewFile());
        choose(main, tap, R.string.item_frm_debug_clear_resources);
        Run.until(() -> !resource.exists());
        // Only resources go; downloaded module bundles stay.
        assertTrue(new File(main.getFilesDir(), "modules/home/index.android.jsbundle").isFile());

        // 5 notification log
        choose(main, tap, R.string.item_frm_debug_notification_log);
        // Launching the log form checks that it opens.
        AppStart.launch(Run.next(main, FrmLog.class.getName()));

        // 4 delete the sandbox and restart
        choose(main, tap, R.string.item_frm_debug_clear_data);
        Run.until(() -> !new File(main.getFilesDir(), "modules").exists());
        // The restart is asked for in a dialog shown after the files are gone.
        Run.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertTrue(main.isFinishing());
        assertEquals(splash.getComponentName(), shadowOf(main).getNextStartedActivity().getComponent());
        // The developer settings are part of the sandbox and are deleted with it.
        assertFalse(new File(main.getFilesDir(), "devsettings").exists());
    }

    /** Taps the debug notification and picks the option with that label. */
    private static void choose(FrmMdcApp main, Intent tap, int label) {
        // Without the reset, getLatestDialog could return a dialog left over from an earlier step.
        ShadowDialog.reset();
        main.onNewIntent(tap);
        AppStart.idle();
        Dialog options = ShadowDialog.getLatestDialog();
        // Throws a NullPointerException if the dialog holds no list.
        ListView list = findList(options.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by label text, not position, so reordered options are still found.
            if (((MaterialSimpleListItem) list.getAdapter().getItem(i)).getContent().toString()
                    .equals(main.getString(label))) {
                shadowOf(list).performItemClick(i);
                AppStart.idle();
                assertFalse(options.isShowing());
                return;
            }
        }
        // Reached only when no item carries the label.
        throw new AssertionError("no option " + main.getString(label));
    }

    /**
     * Depth-first; returns the first ListView found, or null.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private String requests() {
        try {
            return new String(Files.readAllBytes(new File(store.getRoot(), "requests.log").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
