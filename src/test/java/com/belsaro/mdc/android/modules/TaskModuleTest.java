package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;

import com.belsaro.mdc.android.DeviceState;
import com.belsaro.mdc.android.Run;
import com.facebook.react.bridge.CatalystInstance;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import host.AppStart;
import host.rn.JsBridge;
import host.rn.NativeCall;
import server.MdcServer;

/** Server script functions a bundle runs through TaskModule (prefix MDC), and the requests refused. */
@RunWith(RobolectricTestRunner.class)
public class TaskModuleTest {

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
    public void aServerFunctionAnswersTheBundleAndFailuresAreRejected() {
        Run.signedIn("mario.rossi", "Mario2024");
        CatalystInstance home = JsBridge.instanceRunning("home");

        // The lowercase prefix is taken like "MDC". Total is 2 × 12.5 + 1 × 5 = 30 over 2 lines.
        Map<?, ?> done = (Map<?, ?>) execute(home, "mdc", "", "orderTotal",
                "{\"lines\":[{\"qty\":2,\"price\":12.5},{\"qty\":1,\"price\":5}]}").value();
        // The HTTP status crosses the bridge as a double.
        assertEquals(200.0, done.get("status"));
        JsonObject total = JsonParser.parseString((String) done.get("body")).getAsJsonObject();
        assertEquals(30.0, total.get("total").getAsDouble(), 0.001);
        assertEquals(2, total.get("count").getAsInt());

        // the server fails the function (141): rejected with its code
        Map<String, Object> failed = execute(home, "MDC", "", "noSuchFunction", "{}").rejection();
        assertEquals("ERROR_REQUEST", failed.get("code"));
        // The message carries the server's return code for the failed function.
        assertEquals("Error request message: Mdc call function ret code: 141", failed.get("message"));

        // "HTTP" is not an accepted prefix, whatever the method.
        assertEquals("INVALID_PREFIX", execute(home, "HTTP", "GET", "orderTotal", "").rejection().get("code"));
        // "GOAL" gets past the prefix check, but PATCH is refused as a method.
        assertEquals("INVALID_METHOD", execute(home, "GOAL", "PATCH", "orders", "").rejection().get("code"));

        DeviceState.offline();
        // Offline is checked before the prefix's request is sent. The code differs from
        // SyncModule's NETWORK_UNAVAILABLE.
        assertEquals("NETWORK_NOT_AVAILABLE", execute(home, "MDC", "", "orderTotal", "{}").rejection().get("code"));
    }

    private static NativeCall execute(CatalystInstance instance, String type, String subtype, String id, String body) {
        // Both map arguments stay empty in every call here.
        return JsBridge.call(instance, "TaskModule", "execute", type, subtype, id, Map.of(), Map.of(), body).await();
    }
}
