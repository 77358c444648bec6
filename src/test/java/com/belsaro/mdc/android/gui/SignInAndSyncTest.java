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
import android.widget.TextView;

import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.ServerData;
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

import java.io.File;
import java.util.Map;

import com.facebook.react.bridge.CatalystInstance;

import host.rn.JsBridge;
import host.rn.MainLooper;

/** Sign-in with a password or, from a bundle, a provider's token; the sync that follows and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndSyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerData server;

    @Before
    public void startServer() throws Exception {
        // The server runs over separate data and store folders of this test, so its settings can
        // be changed per test.
        server = ServerData.start(folder.newFolder("data"), folder.newFolder("store"));
    }

    @After
    public void stopServer() {
        server.server.stop();
    }

    @Test
    public void signInSyncsTheUsersDataAndTheMainScreenShowsItsFirstBundle() throws Exception {
        // Both extra-button settings change from empty before sign-in, so the sync that follows
        // carries them.
        server.setting("\"extraButtonUrl\": \"\"", "\"extraButtonUrl\": \"https://www.example/help\"");
        server.setting("\"extraButtonUrlTitle\": \"\"", "\"extraButtonUrlTitle\": \"Help\"");
        Activity form = Run.toSignInForm();
        Run.signIn(form, "mario.rossi", "Mario2024");
        Run.until(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The result asks the caller to refresh everything.
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("keyreturnrefreshall", false));
        AppLogin login = AppLogin.getInstance();
        assertTrue(login.isLogged());
        assertEquals("mario.rossi", login.getUserParams().getServerUser());
        // Sign-in leaves the user, the server URL and the home bundle's file in the app.
        assertEquals("https://sync.example/srv_sample_area", login.getConnectionParams().getServerUrl());
        assertTrue(new File(form.getFilesDir(), "modules/home/index.android.jsbundle").isFile());
        // the sign-in's extra data: the extra button with its title
        assertEquals("Help", ((TextView) form.findViewById(R.id.lblExtraButtonCH)).getText().toString());

        // The result is handed to the main screen by hand, as Android does when the form finishes;
        // only then does the main screen show its first bundle.
        shadowOf(Run.main).receiveResult(Run.signInRequest, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // Bundles show on the main looper, so the wait runs there.
        MainLooper.await("first bundle shown", () -> !JsBridge.events("BUNDLE_DID_SHOW").isEmpty());
        assertFalse(JsBridge.events(JsBridge.instanceRunning("home"), "BUNDLE_DID_SHOW").isEmpty());

        // a restart clears the session but remember-me keeps the user signed in
        login.init();
        assertEquals(AppLogin.ActivationOrLoginRequired.NONE, login.checkActivationOrLoginRequired());
        login.setRememberMe(false);
        login.init();
        // Without remember-me the same restart asks for a login again.
        assertEquals(AppLogin.ActivationOrLoginRequired.LOGIN, login.checkActivationOrLoginRequired());
    }

    /**
     * A bundle signs in with an identity provider's token (MdcLegacyModule.oauthLogin): the user is synced and the
     * main screen shows the bundles again; a token the provider did not issue ends in the sign-in error and sign-out.
     */
    @Test
    public void aBundleSignsInWithAProvidersTokenAndAWrongTokenSignsOut() {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        CatalystInstance before = JsBridge.instanceRunning("home");
        JsBridge.call(before, "MdcLegacyModule", "oauthLogin", "sara.conti", "GOOGLE", "google-id-token-sara-conti", Map.of()).await();
        // A provider sign-in restarts the bundles: the run waits for a new home instance that has
        // shown itself again.
        MainLooper.await("bundles refreshed", () -> JsBridge.instanceRunning("home") != before
                && !JsBridge.events(JsBridge.instanceRunning("home"), "BUNDLE_DID_SHOW").isEmpty());
        // The session now belongs to the user named in the call, not to the one signed in before.
        assertEquals("sara.conti", AppLogin.getInstance().getUserParams().getServerUser());

        JsBridge.call(JsBridge.instanceRunning("home"), "MdcLegacyModule", "oauthLogin", "sara.conti", "GOOGLE", "forged", Map.of()).await();
        // A token the provider did not issue signs the user out; the main screen then goes to
        // FrmSingIn.
        Run.until(() -> !AppLogin.getInstance().isLogged());
        assertEquals(main.getString(R.string.msg_frm_login_err_login), ShadowToast.getTextOfLatestToast());
        Run.next(main, FrmSingIn.class.getName());
    }
}
