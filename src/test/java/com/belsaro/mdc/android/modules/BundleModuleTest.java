package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.Run;
import com.facebook.react.bridge.CatalystInstance;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.AppStart;
import host.rn.JsBridge;
import server.MdcServer;

/** Navigation between the bundles, as a bundle asks for it. */
@RunWith(RobolectricTestRunner.class)
public class BundleModuleTest {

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
    public void aBundleOpensAnotherOneWhichGetsItsParamsAndTheBarsTheSelectedButton() {
        // This user's area has both bars; they start after the home bundle, so the run waits for
        // them.
        Run.signedIn("luca.ferri", "Luca2024x");
        Run.until(() -> JsBridge.runApplications().containsAll(Arrays.asList("sidebar", "bottombar")));
        CatalystInstance home = JsBridge.instanceRunning("home");

        // the sidebar lists the bundles it may open
        JsonArray list = JsonParser.parseString((String) JsBridge.call(JsBridge.instanceRunning("sidebar"),
                "BundleModule", "getList").await().value()).getAsJsonArray();
        List<String> ids = new ArrayList<>();
        for (JsonElement bundle : list) {
            ids.add(bundle.getAsJsonObject().get("bundleId").getAsString());
        }
        // The list keeps the server's order and includes the bars themselves.
        assertEquals(Arrays.asList("home", "inventory", "sidebar", "bottombar"), ids);

        Map<String, Object> show = new HashMap<>();
        show.put("bundle", "inventory");
        show.put("params", "{\"entity\":\"products\",\"filter\":\"low stock\"}");
        show.put("buttonId", "btnInventory");
        // An empty animation is allowed.
        show.put("animation", "");
        JsBridge.call(home, "BundleModule", "show", show).await();
        Run.until(() -> JsBridge.instanceRunning("inventory") != null
                && !JsBridge.events(JsBridge.instanceRunning("inventory"), "BUNDLE_DID_SHOW").isEmpty());
        CatalystInstance inventory = JsBridge.instanceRunning("inventory");
        // The opened bundle gets the params string unchanged as its first BUNDLE_DID_SHOW event.
        assertEquals("{\"entity\":\"products\",\"filter\":\"low stock\"}",
                JsBridge.events(inventory, "BUNDLE_DID_SHOW").get(0));
        // Both bars are told to select the button named in the show request.
        Run.until(() -> JsBridge.events(JsBridge.instanceRunning("sidebar"), "BUTTON_ID_SELECT").contains("btnInventory")
                && JsBridge.events(JsBridge.instanceRunning("bottombar"), "BUTTON_ID_SELECT").contains("btnInventory"));

        // the bottom bar asks the shown bundle to make way for another one
        Map<String, Object> hide = new HashMap<>();
        hide.put("bundle", "home");
        hide.put("params", "");
        hide.put("buttonId", "btnHome");
        // The request names home, yet the event goes to the shown bundle.
        JsBridge.call(JsBridge.instanceRunning("bottombar"), "BundleModule", "bundleShouldHide", hide).await();
        Run.until(() -> !JsBridge.events(inventory, "BUNDLE_SHOULD_HIDE").isEmpty());
        Map<?, ?> shouldHide = (Map<?, ?>) JsBridge.events(inventory, "BUNDLE_SHOULD_HIDE").get(0);
        // The event names the bundle that should hide (inventory), not the one asked for, and
        // empty params arrive as "{}".
        assertEquals("inventory", shouldHide.get("bundle"));
        assertEquals("btnHome", shouldHide.get("buttonId"));
        assertEquals("{}", shouldHide.get("params"));
        // The requested bundle receives no event.
        assertTrue(JsBridge.events(home, "BUNDLE_SHOULD_HIDE").isEmpty());
    }
}
