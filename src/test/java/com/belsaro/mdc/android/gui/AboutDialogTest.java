package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import host.AppStart;
import host.rn.JsBridge;
import server.MdcServer;

/** The about dialog a bundle opens. */
@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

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
    public void aboutShowsVersionDeviceAndUserAndFiveTapsOnTheVersionShowTheBundlesVersions() {
        FrmMdcApp main = (FrmMdcApp) Run.signedIn("mario.rossi", "Mario2024");
        // Ensures that the dialog found below is the about dialog.
        ShadowDialog.reset();
        JsBridge.call(JsBridge.instanceRunning("home"), "SessionModule", "about").await();
        Run.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog about = ShadowDialog.getLatestDialog();
        TextView version = about.findViewById(R.id.txtVersion);
        assertEquals("Ver. 1.4.13-8283 - API Level 3", version.getText().toString());
        assertEquals("Device ID: " + App.getInstance().getDeviceId_2(),
                ((TextView) about.findViewById(R.id.txtDeviceId)).getText().toString());
        assertEquals("mario.rossi@mail.example", ((TextView) about.findViewById(R.id.txtUsername)).getText().toString());
        // For this user the reactivation link is hidden.
        assertEquals(View.GONE, about.findViewById(R.id.txtLinkReactivate).getVisibility());

        // Four taps must open nothing: after idling, the about dialog is still the latest one.
        for (int tap = 1; tap <= 4; tap++) {
            version.performClick();
        }
        AppStart.idle();
        assertSame(about, ShadowDialog.getLatestDialog());
        // The fifth tap opens the dialog with the bundles' versions.
        version.performClick();
        Run.until(() -> ShadowDialog.getLatestDialog() != about);
        String versions = texts(ShadowDialog.getLatestDialog().findViewById(R.id.llContent));
        assertTrue(versions, versions.contains("home 1.0.0 3") && versions.contains("inventory 1.2.0 3"));
    }

    /**
     * TextView texts are separated by spaces, and each ViewGroup ends its own line, so a bundle's
     * row reads "home 1.0.0 3".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
            out.append('\n');
        }
        // Drops the space left before each line end.
        return out.toString().replace(" \n", "\n");
    }
}
