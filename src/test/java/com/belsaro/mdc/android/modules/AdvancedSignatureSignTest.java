package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.belsaro.mdc.android.Run;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.AppStart;
import host.rn.JsBridge;
import host.rn.NativeCall;
import server.MdcServer;

/** Signing a PDF field runs only behind the advanced-signature licence; without one it is refused. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSignatureSignTest {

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
    public void signingIsRefusedWithoutALicence() throws Exception {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        File pdf = new File(main.getFilesDir(), "resources/contract.pdf");
        pdf.getParentFile().mkdirs();
        // The file only needs to exist; its content is a bare PDF header and end marker.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        String id = Base64.encodeToString(("file://" + pdf.getAbsolutePath()).getBytes(), Base64.NO_WRAP);

        NativeCall fields = JsBridge.call(JsBridge.instanceRunning("home"), "DalnedorFeaModule", "getSignatureFields", id).await();
        // Before any licence lookup, the module answers that no licence is set up.
        assertEquals("LICENSE_NOT_INIT", fields.rejection().get("code"));

        // After the installed-licence lookup, signing is refused with INVALID_LICENSE instead.
        JsBridge.call(JsBridge.instanceRunning("home"), "DalnedorFeaModule", "getInstalledLicense").await();
        NativeCall sign = JsBridge.call(JsBridge.instanceRunning("home"), "DalnedorFeaModule", "sign", id, "Firma1", "123456").await();
        assertEquals("INVALID_LICENSE", sign.rejection().get("code"));
        // Runs pending work first, so a signature form the module had started would show up here.
        AppStart.idle();
        assertNull("no signature form opened", shadowOf(main).getNextStartedActivity());
    }
}
