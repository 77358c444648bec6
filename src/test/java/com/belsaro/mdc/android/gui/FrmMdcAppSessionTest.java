package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppLogin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import host.AppStart;
import server.MdcServer;

/** The main screen checks the session each time it comes back to the front: locally, then with the server. */
@RunWith(RobolectricTestRunner.class)
public class FrmMdcAppSessionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File data;
    private File store;
    private MdcServer server;

    @Before
    public void startServer() throws Exception {
        data = folder.newFolder("data");
        store = folder.newFolder("store");
        // Copies the stubs into the temporary data folder so edit() changes the server's files
        // without touching the stubs. The walk's first path is the root itself, which resolves to
        // data; that folder already exists.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/server/data"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(Paths.get("stubs/server/data").relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    // Copy throws if the target exists; the fresh folder rules that out.
                    Files.copy(from, to);
                }
            }
        }
        server = start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The same data and store are used at each start, so a restart after stop() sees the edits
     * made before it.
     */
    private MdcServer start() throws Exception {
        return MdcServer.start(443, data, store,
                MdcServer.sslContext(new File("target/android/server/server.p12"), "changeit".toCharArray()));
    }

    /** Changes a value in one of the server's JSON files: {@code path} is a chain of object keys. */
    private static void edit(File file, Object value, String... path) throws Exception {
        // A missing file starts as an empty object. That works only for a one-key path.
        JsonObject root = file.isFile()
                ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject() : new JsonObject();
        JsonObject o = root;
        for (int i = 0; i < path.length - 1; i++) {
            // Every key but the last must name an existing object: Gson returns null otherwise,
            // and the next step throws.
            o = o.getAsJsonObject(path[i]);
        }
        // Only Boolean and Number values are handled; any other type throws ClassCastException.
        // For example, (1, "a", "b") sets root.a.b = 1.
        if (value instanceof Boolean) {
            o.addProperty(path[path.length - 1], (Boolean) value);
        } else {
            o.addProperty(path[path.length - 1], (Number) value);
        }
        // The server may not yet have written the user's file or its folder.
        Files.createDirectories(file.getParentFile().toPath());
        // The whole file is rewritten in compact form; its formatting is lost.
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** What the server holds for the user beside users.json (Store: storeDir/users/<name>.json). */
    private File userState() {
        return new File(store, "users/mario.rossi.json");
    }

    /** The user leaves the main screen for a moment and comes back to it: the calls Android makes on the activity. */
    private static void pauseAndResume(Activity main) {
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        AppStart.idle();
        // Cleared between pause and resume, so a dialog found afterwards came from the resume's
        // check.
        ShadowAlertDialog.reset();
        // The arguments must match performResume(boolean, String) for the reflective lookup to
        // find it.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
        AppStart.idle();
    }

    /** Waits for the dialog, checks its message and presses its button. */
    private static void confirm(Activity main, int message) {
        Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(message), String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    @Test
    public void aSessionPastTheExpirationTheSignInGaveEndsOnResume() throws Exception {
        // An interval of 1 second; the sign-in turns it into the 1000 ms asserted below.
        edit(new File(data, "server.json"), 1, "loginExtraData", "sessionExpiration", "intervalSec");
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        assertEquals(1000L, AppLogin.getInstance().getUserParams().getSessionTimeoutMillis());
        // 1100 ms is 100 ms past the 1000 ms timeout, so the resume's local check finds it
        // expired.
        Thread.sleep(1100);

        pauseAndResume(main);
        confirm(main, R.string.msg_frm_mdc_app_session_expired_need_login);
        assertFalse(AppLogin.getInstance().isLogged());
        Run.next(main, FrmSingIn.class.getName());
    }

    @Test
    public void offlineTheSessionStaysAndAUserDeletedOnTheServerIsSignedOut() throws Exception {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");

        // With the server down the server check fails; the session must survive that.
        server.stop();
        pauseAndResume(main);
        // ShadowLog keeps every log line, so the failure is found even if it was logged before
        // this wait.
        Run.until(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("checkServerUserStatus onFailure")));
        // Lets any dialog the failure would post appear before asserting there is none.
        AppStart.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AppLogin.getInstance().isLogged());

        server = start();
        edit(userState(), true, "deleted");
        pauseAndResume(main);
        confirm(main, R.string.msg_frm_mdc_app_session_expired_user_deleted_need_login);
        assertFalse(AppLogin.getInstance().isLogged());
        Run.next(main, FrmSingIn.class.getName());
    }

    @Test
    public void aPasswordExpiredOnTheServerSignsOutAndForcesAChangeOnResume() throws Exception {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        // Edited after the sign-in succeeded, so only the resume's server check can see it.
        edit(userState(), true, "passwordExpired");

        pauseAndResume(main);
        confirm(main, R.string.msg_frm_mdc_app_password_expired_change_required);
        assertFalse(AppLogin.getInstance().isLogged());
        Intent request = Run.next(main, FrmChangePassword.class.getName());
        assertEquals("mario.rossi", request.getStringExtra("keyserveruser"));
        assertTrue(request.getBooleanExtra("keyforcechange", false));

        Activity change = AppStart.launch(request);
        ((EditText) change.findViewById(R.id.txtOldPwd)).setText("Mario2024");
        ((EditText) change.findViewById(R.id.txtNewPwd)).setText("Mario2025new");
        ((EditText) change.findViewById(R.id.txtNewPwdCheck)).setText("Mario2025new");
        change.findViewById(R.id.confirm_button).performClick();
        Run.until(change::isFinishing);
        // The main screen opens the sign-in only once the change form's result is handed back.
        shadowOf(main).receiveResult(request, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        AppStart.idle();
        Run.next(main, FrmSingIn.class.getName());
    }
}
