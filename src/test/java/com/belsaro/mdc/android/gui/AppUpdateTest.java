package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belsaro.mdc.android.BuildConfig;
import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.ServerData;
import com.belsaro.mdc.android.app.AppUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import host.AppStart;

/** The app-update notice (server file clientsettings/ANDROID_<package>.appudate.json) read when a form resumes. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * The line the server writes to requests.log for each read of the notice. The second test
     * counts its occurrences to tell how many checks ran.
     */
    private static final String UPDATE_NOTICE = "GET /clientsettings/ANDROID_com.belsaro.mdc.android.appudate.json -> 200";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File store;
    private ServerData server;

    @Before
    public void startServer() throws Exception {
        store = folder.newFolder("store");
        // Each test gets fresh data and store folders, so a notice edited by one test never
        // reaches the next.
        server = ServerData.start(folder.newFolder("data"), store);
        // the tests of a class share the app's singletons: each starts with no update check made yet
        ReflectionHelpers.setStaticField(AppUpdater.class, "INSTANCE", null);
    }

    @After
    public void stopServer() {
        // Each test starts its own server in startServer, so this one must be stopped first.
        server.server.stop();
    }

    /** The notice on the server names the given version code. */
    private void notice(int versionCode) throws Exception {
        // The notice must already exist in the server's data: readString throws on a missing file.
        Path file = new File(server.data, "clientsettings/ANDROID_com.belsaro.mdc.android.appudate.json").toPath();
        // Replaces only the number. For example, "versioncode": 12 with 43 given becomes
        // "versioncode": 43. The pattern needs exactly one space after the colon; otherwise
        // nothing matches and the file keeps its own code.
        Files.writeString(file, Files.readString(file).replaceAll("\"versioncode\": \\d+", "\"versioncode\": " + versionCode));
    }

    @Test
    public void aNewerVersionOpensTheUpdateFormWithTheMessageInTheDevicesLanguage() throws Exception {
        // One above the build's own code makes the notice newer than the app.
        notice(BuildConfig.VERSION_CODE + 1);
        Activity form = Run.toSignInForm();
        // The update form starts only after the check's answer arrives, so wait for any started
        // activity before reading it.
        Run.until(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent update = Run.next(form, FrmStoreAppUpdate.class.getName());
        assertTrue(update.getBooleanExtra(FrmStoreAppUpdate.EXTRA_MANDATORY, false));
        // The expected texts are the English entries, the language of the test's default locale.
        assertEquals("Update available", update.getStringExtra(FrmStoreAppUpdate.EXTRA_TITLE));
        assertEquals("Install the new version from the store.", update.getStringExtra(FrmStoreAppUpdate.EXTRA_TEXT));
    }

    @Test
    public void theNoticeOfTheAppsOwnVersionOpensNothingAndIsReadAtMostEveryFiveMinutes() throws Exception {
        // Equal to the build's code: not newer, so no update is due.
        notice(BuildConfig.VERSION_CODE);
        Context context = RuntimeEnvironment.getApplication();
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        // Wait for the request to reach the log. Asserting earlier would pass even if a form
        // opened afterwards.
        Run.until(() -> requests().contains(UPDATE_NOTICE));
        // no update is due: nothing opens
        assertNull(shadowOf(main).getNextStartedActivity());
        // the main screen comes back to the front: no new check yet
        Activity splash = AppStart.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // A start from the launcher goes through the splash, which creates a new main screen.
        Activity again = AppStart.launch(Run.next(splash, FrmMdcApp.class.getName()));
        assertNotSame(main, again);
        // Lets the new screen run any check it would make before the log is counted.
        AppStart.idle();
        // The first and last index are equal only when the notice was requested exactly once. The
        // wait above rules out -1.
        assertEquals(requests().indexOf(UPDATE_NOTICE), requests().lastIndexOf(UPDATE_NOTICE));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private String requests() {
        // An absent log reads as empty, so Run.until keeps polling instead of failing before the
        // server has written.
        try {
            return new String(Files.readAllBytes(new File(store, "requests.log").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
