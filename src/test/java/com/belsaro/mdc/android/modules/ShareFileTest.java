package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belsaro.mdc.android.Run;

import org.json.JSONArray;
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

/** The bundle shares a stored file; other apps get it through the app's FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class ShareFileTest {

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
    public void aStoredFileIsOfferedToOtherAppsThroughTheFileProvider() throws Exception {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        // the user picks a document first: it is stored in the resources with its descriptor
        File picked = new File(main.getExternalCacheDir(), "report.pdf");
        byte[] content = "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8);
        Files.write(picked.toPath(), content);
        // Not awaited yet: the call resolves only after the picker returns, which the next line
        // answers.
        NativeCall document = JsBridge.call(JsBridge.instanceRunning("home"), "ResourceModule", "getDocument", false);
        // The picker answers with the file's URI, as a file chooser would.
        shadowOf(main).receiveResult(PickDocumentTest.awaitPicker(main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The result is a JSON array of stored descriptors; the first holds the picked file's
        // localId.
        String id = new JSONArray((String) document.await().value()).getJSONObject(0).getString("localId");

        JsBridge.call(JsBridge.instanceRunning("home"), "ResourceModule", "shareFile", id).await();
        Intent[] chooser = new Intent[1];
        // Other activities may start before the chooser. Pull started intents until the chooser
        // appears, and keep it once found.
        Run.until(() -> {
            if (chooser[0] == null || !Intent.ACTION_CHOOSER.equals(chooser[0].getAction())) {
                chooser[0] = shadowOf(main).getNextStartedActivity();
            }
            return chooser[0] != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction());
        });
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must name the authority of the FileProvider the app declares, or other apps
        // cannot open it.
        assertEquals("com.belsaro.mdcx.toyotamaterialhandling.provider", shared.getAuthority());
        // the provider serves the copy made in the cache folder ("cache" path of file_provider_paths)
        assertEquals("cache", shared.getPathSegments().get(0));
        // The last segment names the copy in the cache folder, which must hold the picked bytes
        // unchanged.
        assertArrayEquals(content, Files.readAllBytes(new File(main.getCacheDir(), shared.getLastPathSegment()).toPath()));
    }
}
