package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.gui.FrmStartSplash;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.AppStart;
import server.MdcServer;

/** A bundle built for another native API level is downloaded again when the main screen resumes; then the app restarts. */
@RunWith(RobolectricTestRunner.class)
public class AppBundleUpdateTest {

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private MdcServer server;

    @Before
    public void startServer() throws Exception {
        server = AppStart.startServer(store.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aBundleWithoutTheApiLevelIsDownloadedAndTheAppRestarts() throws Exception {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        File descriptor = new File(main.getFilesDir(), "modules/inventory/descriptor.json");
        // The descriptor is replaced with one that has no mdcx-api-level, so the installed bundle
        // no longer matches the app's API level.
        Files.write(descriptor.toPath(), "{\"mdcx-app-version\":\"1.1.0\"}".getBytes(StandardCharsets.UTF_8));

        // Ensures that the dialog found below comes from this resume and not from the sign-in.
        ShadowAlertDialog.reset();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The bundle check runs when the main screen resumes, so a pause and resume triggers it.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("The application modules have been updated. The app will now restart."));
        // By the time the dialog shows, the descriptor on disk is the one downloaded from the stub
        // server.
        JSONObject downloaded = new JSONObject(new String(Files.readAllBytes(descriptor.toPath()), StandardCharsets.UTF_8));
        assertEquals("3", downloaded.getString("mdcx-api-level"));
        assertEquals("1.2.0", downloaded.getString("mdcx-app-version"));

        // Confirming the dialog must finish the main screen and start the splash screen again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertTrue(main.isFinishing());
        Intent restart = Run.next(main, FrmStartSplash.class.getName());
        // CLEAR_TASK makes sure that no activity from before the update survives the restart.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Collects every TextView's text depth-first, one per line, so that the assertion does not
     * depend on the dialog's layout.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
