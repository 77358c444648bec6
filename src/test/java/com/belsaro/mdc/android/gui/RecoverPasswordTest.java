package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.Run;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.AppStart;
import server.MdcServer;

/**
 * Password recovery from the sign-in form: address check, the mail the server sends, and the limit
 * on offers.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoverPasswordTest {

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

    /**
     * Returns the latest dialog, which is still the previous one when the tap opened none.
     */
    private static AlertDialog openRecovery(Activity form) throws InterruptedException {
        Thread.sleep(350); // the form ignores a second tap within 300 ms
        form.findViewById(R.id.lblPasswordRecoverCH).performClick();
        AppStart.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theServerMailsANewPasswordAndTheFormOffersItThreeTimesADay() throws Exception {
        Activity form = Run.toSignInForm();
        AlertDialog dialog = openRecovery(form);
        EditText email = dialog.findViewById(R.id.txtUser);

        email.setText("not an address");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A malformed address is refused on the dialog, and no mail is written.
        assertEquals(form.getString(R.string.msg_recover_pwd_dialog_error_invalid_email), String.valueOf(email.getError()));

        email.setText("mario.rossi@mail.example");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast comes only after the server has answered.
        Run.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(form.getString(R.string.msg_recover_pwd_dialog_done), ShadowToast.getTextOfLatestToast());
        // The server writes each sent mail as a file in the outbox; exactly one, addressed to the
        // given email.
        File[] mails = new File(store.getRoot(), "outbox").listFiles();
        assertEquals(1, mails.length);
        assertTrue(new String(Files.readAllBytes(mails[0].toPath())).contains("mario.rossi@mail.example"));

        // The second and third taps each open a new dialog; the fourth opens none, so the latest
        // dialog is still the third.
        AlertDialog second = openRecovery(form);
        assertNotSame(dialog, second);
        AlertDialog third = openRecovery(form);
        assertNotSame(second, third);
        assertSame(third, openRecovery(form));
    }
}
