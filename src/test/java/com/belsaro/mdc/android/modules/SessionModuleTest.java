package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.FrmSingIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import host.AppStart;
import host.rn.JsBridge;
import host.rn.NativeCall;
import server.MdcServer;

/**
 * The bundle reads the signed-in user; logout signs out only after the dialog's positive button,
 * and cancelling keeps the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionModuleTest {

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
    public void theBundleReadsTheUserAndSignsOutOnceTheUserConfirms() {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        NativeCall user = JsBridge.call(JsBridge.instanceRunning("home"), "SessionModule", "getUserInfo").await();
        assertEquals("mario.rossi", ((Map<?, ?>) user.value()).get("username"));

        // Cleared so that the dialog found next is the one this logout opens.
        ShadowAlertDialog.reset();
        JsBridge.call(JsBridge.instanceRunning("home"), "SessionModule", "logout").await();
        Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button cancels: the user stays signed in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets posted work run before the session is checked.
        AppStart.idle();
        assertTrue(AppLogin.getInstance().isLogged());

        ShadowAlertDialog.reset();
        JsBridge.call(JsBridge.instanceRunning("home"), "SessionModule", "logout").await();
        Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming signs out, and the sign-in form must be the next screen.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertFalse(AppLogin.getInstance().isLogged());
        Run.next(main, FrmSingIn.class.getName());
    }
}
