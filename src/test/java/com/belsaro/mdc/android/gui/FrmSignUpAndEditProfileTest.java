package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppLogin;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import host.AppStart;
import server.MdcServer;

/**
 * The signed-in user edits the profile and the server keeps it. Nothing in the app opens this form while a user is
 * signed in (FrmSingIn opens it for sign-up only), so the run opens it as Android would for any caller.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmSignUpAndEditProfileTest {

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
     * Fills both name fields and taps the register button, which in this run submits the edited
     * profile.
     */
    private static void type(Activity form, String name, String surname) {
        ((EditText) form.findViewById(R.id.txtNameOrUser)).setText(name);
        ((EditText) form.findViewById(R.id.txtSurname)).setText(surname);
        form.findViewById(R.id.btnRegister).performClick();
    }

    @Test
    public void theEditedProfileIsSentToTheServerAndNoLongerMarkedToSync() throws Exception {
        // Signs in through the server first, so the form has a current user and profile to start
        // from.
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        Activity form = AppStart.launch(new Intent(main, FrmSignUpAndEditProfile.class));
        // The form opens filled with the signed-in user's profile, so the name field already holds
        // "Mario".
        assertEquals("Mario", ((EditText) form.findViewById(R.id.txtNameOrUser)).getText().toString());

        // A one-letter name is refused on the form itself: the name field shows the name-required
        // error and the form stays open.
        type(form, "M", "Rossi");
        assertEquals(form.getString(R.string.msg_frm_login_err_name_required),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.txtNameOrUserIL)).getError()));
        assertFalse(form.isFinishing());

        type(form, "Mariano", "Rossi Bianchi");
        // Saving goes through the server, so the form finishes only later and the run waits for
        // it.
        Run.until(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The server's own user file, not the app's state, shows that the edit arrived.
        JsonObject profile = JsonParser.parseString(Files.readString(new File(store.getRoot(), "users/mario.rossi.json").toPath()))
                .getAsJsonObject().getAsJsonObject("profile");
        assertEquals("Mariano", profile.get("name").getAsString());
        assertEquals("Rossi Bianchi", profile.get("surname").getAsString());
        AppLogin.UserParams user = AppLogin.getInstance().getUserParams();
        assertEquals("Mariano", user.getName());
        // Once the server has accepted the edit, the local profile is no longer marked to sync.
        assertFalse(user.isToSync());
    }
}
