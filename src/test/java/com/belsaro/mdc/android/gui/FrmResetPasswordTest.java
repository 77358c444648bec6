package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.Run;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.AppStart;
import server.MdcServer;

/**
 * A password reset with a one-time code that the server sends to one of the user's contact
 * methods.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmResetPasswordTest {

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
    public void aOneTimeCodeSentByTheServerSetsTheNewPassword() throws Exception {
        Run.toSignInForm();
        Activity reset = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), FrmResetPassword.class));

        ((EditText) reset.findViewById(R.id.txtUser)).setText("mario.rossi");
        // Asks the server for the user's contact methods; the selection section shows once they
        // arrive.
        reset.findViewById(R.id.btn_resetpassword_getmethods).performClick();
        View contact = reset.findViewById(R.id.llContactSelection);
        Run.until(() -> contact.getVisibility() == View.VISIBLE);

        ViewGroup methods = reset.findViewById(R.id.ll_contact_methods_container);
        // Picking the first method makes the server send the code.
        methods.getChildAt(0).performClick();
        View confirm = reset.findViewById(R.id.llPasswordConfirm);
        Run.until(() -> confirm.getVisibility() == View.VISIBLE);

        // The server also writes the sent code to this file in its store; trim drops a trailing
        // newline.
        String code = new String(Files.readAllBytes(new File(store.getRoot(), "reset-codes/mario.rossi.txt").toPath())).trim();
        ((EditText) confirm.findViewById(R.id.txtOTP)).setText(code);
        ((EditText) confirm.findViewById(R.id.txtPwd)).setText("Mario2025new");
        ((EditText) confirm.findViewById(R.id.txtPwdConfirm)).setText("Mario2025new");
        confirm.findViewById(R.id.btn_resetpassword_confirm).performClick();
        Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reset.getString(R.string.frm_reset_password_success),
                String.valueOf(((TextView) done.findViewById(android.R.id.message)).getText()));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        // The dialog's button closes the reset form.
        assertTrue(reset.isFinishing());

        Activity form = Run.toSignInForm();
        Run.signIn(form, "mario.rossi", "Mario2024");
        Run.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the reset the old password is refused.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(form.getString(R.string.msg_frm_login_err_login)));
    }
}
