package com.belsaro.mdc.android.support.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belsaro.mdc.android.R;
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

import host.AppStart;
import server.MdcServer;

/** The server signs the user out by a push. */
@RunWith(RobolectricTestRunner.class)
public class PushLogoutTest {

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

    @Test
    public void aLogoutPushEndsTheSessionOnceTheUserConfirms() {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        fcm = new Fcm();
        // Clears any dialog left from sign-in, so the wait below can only find one the logout push
        // raised.
        ShadowAlertDialog.reset();

        fcm.mdcx("{\"op\":{\"name\":\"APP.LOGOUT\"}}");
        Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.msg_frm_mdc_app_session_expired_need_login),
                String.valueOf(shadowOf(dialog).getMessage()));
        // The push alone does not sign out. The session lasts until the positive button is
        // pressed.
        assertTrue(AppLogin.getInstance().isLogged());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sign-out is posted to the main looper, so it has to be idled before the checks.
        AppStart.idle();
        assertFalse(AppLogin.getInstance().isLogged());
        // The last user becomes a notlogged- name, never null, since startsWith would throw on
        // null.
        assertTrue(AppLogin.getInstance().getLastLoggedServerUser().startsWith("notlogged-"));
        Run.next(main, FrmSingIn.class.getName());
    }
}
