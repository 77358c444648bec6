package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppStart;
import server.MdcServer;

/**
 * Sign-in with a password: the check made before the server is called, a wrong password and an
 * expired one.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmSingInTest {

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
    public void emptyPasswordIsAskedForWithoutCallingTheServer() {
        Activity form = Run.toSignInForm();
        Run.signIn(form, "mario.rossi", "");
        // An empty password is caught on the form, before any server call, with the required-value
        // error on the password field.
        assertEquals(form.getString(R.string.msg_general_value_required),
                String.valueOf(((EditText) form.findViewById(R.id.txtPwd)).getError()));
        assertFalse(AppLogin.getInstance().isLogged());
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorAndStaysSignedOut() {
        Activity form = Run.toSignInForm();
        Run.signIn(form, "mario.rossi", "wrong");
        // The toast comes only after the server has answered, so the run waits for it.
        Run.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast begins with the login error message and may carry more text after it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(form.getString(R.string.msg_frm_login_err_login)));
        assertFalse(AppLogin.getInstance().isLogged());
        assertFalse(form.isFinishing());
    }

    @Test
    public void expiredPasswordLeadsToTheForcedPasswordChange() {
        Activity form = Run.toSignInForm();
        Run.signIn(form, "laura.bianchi", "Laura2023");
        // An expired password ends in a dialog rather than a toast; its positive button opens the
        // forced password change.
        Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent change = Run.next(form, FrmChangePassword.class.getName());
        // The change form is told that the change is forced and which server user it is for.
        assertTrue(change.getBooleanExtra("keyforcechange", false));
        assertEquals("laura.bianchi", change.getStringExtra("keyserveruser"));
        // No toast at all: an expired password is not reported as a failed login.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
