package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.belsaro.mdc.android.Run;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.AppStart;
import server.MdcServer;

/** The app-update notice (server file clientsettings/ANDROID_<package>.appudate.json) read when the main screen resumes. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private static final String UPDATE_NOTICE = "GET /clientsettings/ANDROID_com.belsaro.mdc.android.appudate.json -> 200";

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
    public void theMainScreenReadsTheNoticeAtMostEveryFiveMinutesAndOpensNothing() {
        Context context = RuntimeEnvironment.getApplication();
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        Run.until(() -> requests().contains(UPDATE_NOTICE));
        // the notice asks for a mandatory update: the app reads it and keeps it to itself
        assertNull(shadowOf(main).getNextStartedActivity());
        // the main screen comes back to the front: no new check yet
        Activity splash = AppStart.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Activity again = AppStart.launch(Run.next(splash, FrmMdcApp.class.getName()));
        assertNotSame(main, again);
        AppStart.idle();
        assertEquals(requests().indexOf(UPDATE_NOTICE), requests().lastIndexOf(UPDATE_NOTICE));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private String requests() {
        try {
            return new String(Files.readAllBytes(new File(store.getRoot(), "requests.log").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
