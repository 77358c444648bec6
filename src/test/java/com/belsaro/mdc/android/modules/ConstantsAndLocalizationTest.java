package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.Run;
import com.facebook.react.bridge.CatalystInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import host.AppStart;
import host.rn.JsBridge;
import server.MdcServer;

/** The constants a bundle reads at start (server settings among them) and its language and texts. */
@RunWith(RobolectricTestRunner.class)
public class ConstantsAndLocalizationTest {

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
    public void bundlesReadTheAreasConstantsAndTextsAndSetTheLanguage() {
        Run.signedIn("luca.ferri", "Luca2024x");
        Run.until(() -> JsBridge.runApplications().containsAll(Arrays.asList("sidebar", "bottombar")));
        CatalystInstance home = JsBridge.instanceRunning("home");

        // The client constants, bar switches and colours come from this user's area settings on
        // the server.
        Map<String, Object> constants = JsBridge.constants(home, "ConstantModule");
        assertEquals("+39 02 1234567", constants.get("CLIENT_CONSTANT_SUPPORT_PHONE"));
        assertEquals("MI-01", constants.get("CLIENT_CONSTANT_WAREHOUSE"));
        assertEquals(true, constants.get("SIDEBAR_ENABLED"));
        assertEquals(true, constants.get("BOTTOMBAR_ENABLED"));
        assertEquals("#FFC107", ((Map<?, ?>) constants.get("COLORS")).get("accent"));
        // API_LEVEL is a string, not a number.
        assertEquals("3", constants.get("API_LEVEL"));
        // Each bundle's assets root lies under its own modules folder.
        assertTrue(((String) constants.get("ASSETS_ROOT_PATH")).endsWith("/files/modules/home/assets/"));
        // Only the bars get every bundle's assets folder; home does not.
        assertFalse(constants.containsKey("BUNDLE_ASSETS_ROOT_PATHS"));
        // the bars get the assets folders of every bundle, to show their icons
        Map<?, ?> paths = (Map<?, ?>) JsBridge.constants(JsBridge.instanceRunning("sidebar"), "ConstantModule")
                .get("BUNDLE_ASSETS_ROOT_PATHS");
        assertTrue(((String) paths.get("inventory")).endsWith("/files/modules/inventory/assets/"));

        Map<String, Object> localization = JsBridge.constants(home, "LocalizationModule");
        // Both modules start from the same language.
        assertEquals(constants.get("INIT_LANG"), localization.get("INIT_LANG"));
        String texts = (String) JsBridge.call(home, "LocalizationModule", "getResources").await().value();
        assertTrue(texts.contains("\"inventory\":\"Magazzino\""));
        // getResources returns the same texts the module also gives as the RESOURCES constant.
        assertEquals(texts, localization.get("RESOURCES"));

        JsBridge.call(home, "LocalizationModule", "setLanguage", "it").await();
        // The language set by the bundle is the one read back.
        assertEquals("it", JsBridge.call(home, "LocalizationModule", "getLanguage").await().value());
    }
}
