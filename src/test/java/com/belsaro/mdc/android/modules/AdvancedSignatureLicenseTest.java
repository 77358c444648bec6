package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.Run;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import host.AppStart;
import host.rn.JsBridge;
import host.rn.NativeCall;
import server.MdcServer;

/** The bundle asks for an advanced-signature licence; none is ever granted, and the app keeps running. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSignatureLicenseTest {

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
    public void theLicenceRequestIsRefusedWithTheCodesMessage() {
        Run.signedIn("mario.rossi", "Mario2024");
        // The request carries the user's details and a promo code; none of them leads to a
        // licence.
        Map<String, Object> data = new HashMap<>();
        data.put("userName", "Mario Rossi");
        data.put("userTel", "+39021234567");
        data.put("userResidenceCountry", "IT");
        data.put("userResidenceZipCode", "20100");
        data.put("userCompanyName", "Rossi Srl");
        data.put("userMailPecAddress", "mario.rossi@pec.example");
        data.put("promoCodeForLicense", "PROMO-1234");

        NativeCall init = JsBridge.call(JsBridge.instanceRunning("home"), "DalnedorFeaModule", "initLicense", data).await();
        // Even with a promo code the request is rejected, and the bundle sees the code
        // LICENSE_IS_FREE.
        assertEquals("LICENSE_IS_FREE", init.rejection().get("code"));
        Run.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog is closed

        // The refused request leaves no licence installed.
        NativeCall installed = JsBridge.call(JsBridge.instanceRunning("home"), "DalnedorFeaModule", "getInstalledLicense").await();
        assertEquals("LICENSE_NOT_FOUND", installed.rejection().get("code"));
        // Both refusals reach the bundle as rejections; nothing is thrown past the module.
        assertTrue(JsBridge.uncaught().toString(), JsBridge.uncaught().isEmpty());
    }
}
