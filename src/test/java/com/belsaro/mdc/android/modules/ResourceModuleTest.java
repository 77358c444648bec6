package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppResources;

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
import java.util.Map;

import com.facebook.react.bridge.CatalystInstance;

import host.AppStart;
import host.rn.JsBridge;
import host.rn.NativeCall;
import server.MdcServer;

/** Files a bundle downloads from the server, stores on the device and reads back through ResourceModule. */
@RunWith(RobolectricTestRunner.class)
public class ResourceModuleTest {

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
    public void aBundleDownloadsStoresAndReadsBackFiles() throws Exception {
        Run.signedIn("mario.rossi", "Mario2024");
        CatalystInstance home = JsBridge.instanceRunning("home");

        // a blob and a file of the sync server, with progress; then kept: no second download
        String blobText = read(new File("stubs/server/data/blobs/dn-0042.txt"));
        // The last argument is the "public" flag; false sends the download with the session.
        Map<?, ?> blob = (Map<?, ?>) JsBridge.call(home, "ResourceModule", "getRawBlob", "dn-0042.txt", false).await().value();
        assertEquals("text/plain", blob.get("contentType"));
        // Numbers cross the bridge as doubles. Comparing with the character count holds only while
        // the blob is single-byte text.
        assertEquals((double) blobText.length(), blob.get("contentLength"));
        assertEquals(blobText, content(home, "getResourceContent", blob).get("content"));
        // At least one progress event for this key must report the full length as its count.
        assertTrue(JsBridge.events("DOWNLOAD_PROGRESS").stream()
                .anyMatch(e -> ((Map<?, ?>) e).get("key").equals("dn-0042.txt") && ((Map<?, ?>) e).get("count").equals((double) blobText.length())));
        JsBridge.call(home, "ResourceModule", "getRawBlob", "dn-0042.txt", false).await().value();
        // The second call is served from the kept copy, so the server logs a single request.
        assertEquals(1, requests("/data/v0/blob/raw/dn-0042.txt"));
        Map<?, ?> manual = (Map<?, ?>) JsBridge.call(home, "ResourceModule", "getRawFile", "files/docs/manual.txt", false).await().value();
        assertEquals(read(new File("stubs/server/data/files/docs/manual.txt")), content(home, "getResourceContent", manual).get("content"));
        // a missing blob fails after two attempts; a "public" download goes without the session and is refused
        assertEquals("DOWNLOAD_ERROR", code(JsBridge.call(home, "ResourceModule", "getRawBlob", "none.txt", false).await()));
        // The missing blob is tried once more before the call fails.
        assertEquals(2, requests("/data/v0/blob/raw/none.txt"));
        assertEquals("DOWNLOAD_ERROR", code(JsBridge.call(home, "ResourceModule", "getRawFile", "files/docs/other.txt", true).await()));

        // local resources: text and base64 saved and read back, deleted; nothing outside the resources folder
        Map<?, ?> text = (Map<?, ?>) JsBridge.call(home, "ResourceModule", "saveResource", "{\"signed\":true}", "order.json").await().value();
        assertEquals("{\"signed\":true}", content(home, "getResourceContent", text).get("content"));
        assertEquals("order.json", content(home, "getResource", text).get("label"));
        // Seven bytes that open with the PNG signature's first four; contentLength must come back
        // as 7.
        String png = Base64.encodeToString(new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2}, Base64.NO_WRAP);
        Map<?, ?> bytes = (Map<?, ?>) JsBridge.call(home, "ResourceModule", "saveBase64Resource", png, "sign.png").await().value();
        assertEquals(7.0, bytes.get("contentLength"));
        assertEquals(png, content(home, "getResourceBase64", bytes).get("base64"));
        JsBridge.call(home, "ResourceModule", "deleteLocalResource", bytes.get("localId")).await();
        assertEquals("FILE_NOT_FOUND", code(JsBridge.call(home, "ResourceModule", "getResource", bytes.get("localId")).await()));
        // The id is the Base64 of a path that climbs out of the resources folder with "..".
        // Reading it must be rejected.
        String outside = Base64.encodeToString((AppResources.getResourcesFolderPath() + "/../shared_prefs/x.xml")
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertTrue(JsBridge.call(home, "ResourceModule", "getResourceContent", outside).await().isRejected());

        // the app's images as base64 PNG
        for (String method : new String[] {"getAppIcon", "getAboutLogo", "getLoginLogo", "getSplashLogo", "getSidebarLogo"}) {
            String image = (String) JsBridge.call(home, "ResourceModule", method).await().value();
            byte[] decoded = Base64.decode(image, Base64.DEFAULT);
            // Bytes 1 to 3 of any PNG spell "PNG", after the leading 0x89.
            assertEquals(method, "PNG", new String(decoded, 1, 3, StandardCharsets.US_ASCII));
        }

        // the server out of reach: a blob not yet kept fails
        server.stop();
        // dn-0043.txt was never downloaded, so there is no kept copy to fall back on.
        assertEquals("DOWNLOAD_ERROR", code(JsBridge.call(home, "ResourceModule", "getRawBlob", "dn-0043.txt", false).await()));
    }

    private static Map<?, ?> content(CatalystInstance home, String method, Map<?, ?> resource) {
        return (Map<?, ?>) JsBridge.call(home, "ResourceModule", method, resource.get("localId")).await().value();
    }

    /**
     * The error code the module rejected the call with.
     */
    private static Object code(NativeCall call) {
        return call.rejection().get("code");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Requests the server logged for the path. */
    private long requests(String path) throws Exception {
        // The path must be followed by a space or end the line, so a longer path sharing the
        // prefix is not counted.
        return Files.readAllLines(new File(store.getRoot(), "requests.log").toPath()).stream()
                .filter(l -> l.contains(" " + path + " ") || l.endsWith(" " + path)).count();
    }
}
