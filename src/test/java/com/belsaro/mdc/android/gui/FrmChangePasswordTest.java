package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import host.AppStart;
import server.MdcServer;

/**
 * A password change against the server, reached from a sign-in whose password has expired.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmChangePasswordTest {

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

    /** From the sign-in of a user whose password expired to the forced change form. */
    private Activity forcedChangeForm() {
        Activity form = Run.toSignInForm();
        Run.signIn(form, "laura.bianchi", "Laura2023");
        // The server's expiry answer arrives asynchronously as a dialog; its positive button opens
        // the change form.
        Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppStart.launch(Run.next(form, FrmChangePassword.class.getName()));
    }

    private static void type(Activity change, String oldPassword, String newPassword, String check) {
        ((EditText) change.findViewById(R.id.txtOldPwd)).setText(oldPassword);
        ((EditText) change.findViewById(R.id.txtNewPwd)).setText(newPassword);
        ((EditText) change.findViewById(R.id.txtNewPwdCheck)).setText(check);
        // Confirm sends the change to the server. Answers arrive asynchronously, hence the waits
        // after each call.
        change.findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void theServerTakesTheNewPasswordAndTheOldOneNoLongerSignsIn() {
        Activity change = forcedChangeForm();
        type(change, "Laura2023", "Laura2025new", "Laura2025new");
        // Finishing with RESULT_OK means the server took the new password.
        Run.until(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals(change.getString(R.string.msg_fmr_change_password_done), ShadowToast.getTextOfLatestToast());

        // Without the reset, the success toast would satisfy the wait below.
        ShadowToast.reset();
        Activity form = Run.toSignInForm();
        Run.signIn(form, "laura.bianchi", "Laura2023");
        Run.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The error text may be followed by more detail, so only its start is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(form.getString(R.string.msg_frm_login_err_login)));
    }

    @Test
    public void checksTheFieldsThenShowsTheServersReasonForAWeakPassword() {
        Activity change = forcedChangeForm();
        type(change, "Laura2023", "Laura2025new", "Laura2025other");
        // A mismatch is caught locally and synchronously, as an error on the check field, with no
        // server call.
        assertEquals(change.getString(R.string.msg_err_fmr_change_password_invalid_value),
                String.valueOf(((EditText) change.findViewById(R.id.txtNewPwdCheck)).getError()));

        // Equal fields pass the local check, so the server judges "abc". Any non-empty reason is
        // accepted, and the form must stay open.
        type(change, "Laura2023", "abc", "abc");
        Run.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertTrue(!change.isFinishing());

        // Clears the weak-password toast so the next wait sees only the answer to the wrong old
        // password.
        ShadowToast.reset();
        type(change, "not-hers", "Laura2025new", "Laura2025new");
        Run.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(change.getString(R.string.msg_err_fmr_change_password_invalid_auth), ShadowToast.getTextOfLatestToast());
    }
}
