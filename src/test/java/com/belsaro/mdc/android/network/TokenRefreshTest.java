package com.belsaro.mdc.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.network.client.MdcHttpSessionCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import host.rn.JsBridge;
import host.rn.NativeCall;
import server.MdcServer;

/** An access token the server no longer takes is refreshed once and the call made again with the new one. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File store;
    private MdcServer server;

    /** The server on a copy of its data whose access tokens last one second. */
    @Before
    public void startServer() throws Exception {
        // The stub data is copied so the shorter token lifetime never touches the shared stubs.
        Path source = Paths.get("stubs/server/data");
        File data = folder.newFolder("data");
        store = folder.newFolder("store");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                // Files.walk yields a folder before its contents, so each folder exists before its
                // files are copied in.
                Path to = data.toPath().resolve(source.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to);
                }
            }
        }
        File config = new File(data, "server.json");
        JsonObject root = JsonParser.parseString(Files.readString(config.toPath())).getAsJsonObject();
        // A one-second lifetime lets the token expire within the test; the sleep below waits 1100
        // ms to pass it.
        root.getAsJsonObject("session").addProperty("accessTokenTtlSec", 1);
        Files.write(config.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        // HTTPS on 443, with the key pair from the built keystore.
        server = MdcServer.start(443, data, store,
                MdcServer.sslContext(new File("target/android/server/server.p12"), "changeit".toCharArray()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<String> requests(String path) throws Exception {
        return Files.readAllLines(new File(store, "requests.log").toPath()).stream()
                .filter(line -> line.contains(path)).collect(Collectors.toList());
    }

    @Test
    public void theUserStatusCheckOnResumeRefreshesAnExpiredTokenAndSucceeds() throws Exception {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        String expired = MdcHttpSessionCache.getSession().getAccessToken();
        // Refreshes already made while signing in are left out of the counts checked later.
        int refreshes = requests("/syncserver/session/refresh").size();
        Thread.sleep(1100);

        // the main screen comes back to the front and asks the server about the user (bearer)
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
        // Waits for any log line of the check; whether it succeeded is asserted next.
        Run.until(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("checkServerUserStatus")));

        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("checkServerUserStatus onSuccess")));
        List<String> status = requests("/syncserver/user/status");
        // The next to last status request carried the expired token and got 401; the last one,
        // after the refresh, got 200.
        assertTrue(status.get(status.size() - 2).contains("-> 401"));
        assertTrue(status.get(status.size() - 1).contains("-> 200"));
        List<String> refresh = requests("/syncserver/session/refresh");
        // Exactly one refresh for the failed call, not one per retry.
        assertEquals(refreshes + 1, refresh.size());
        assertTrue(refresh.get(refresh.size() - 1).contains("-> 200"));
        assertNotEquals(expired, MdcHttpSessionCache.getSession().getAccessToken());
        assertTrue(AppLogin.getInstance().isLogged());

        // the bundle asks for the tokens: one that expires within 30 s is refreshed first
        String current = MdcHttpSessionCache.getSession().getAccessToken();
        NativeCall tokens = JsBridge.call(JsBridge.instanceRunning("home"), "SessionModule", "getTokens").await();
        Object accessToken = ((Map<?, ?>) tokens.value()).get("accessToken");
        assertNotEquals(current, accessToken);
        assertEquals(MdcHttpSessionCache.getSession().getAccessToken(), accessToken);
        assertEquals(refreshes + 2, requests("/syncserver/session/refresh").size());
    }
}
