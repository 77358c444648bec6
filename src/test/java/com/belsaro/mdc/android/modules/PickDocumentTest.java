package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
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
import java.util.List;
import java.util.Map;

import host.AppStart;
import host.rn.JsBridge;
import host.rn.NativeCall;
import server.MdcServer;

/** The bundle opens the system document picker / gallery; what the user picks lands in the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class PickDocumentTest {

    /**
     * A fresh folder per test, so the server's store never carries over between tests.
     */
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

    private static Uri deviceFile(Activity main, String name, String content) throws Exception {
        File file = new File(main.getExternalCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    /** The next intent the main screen started for a result (the picker), once the app has started it. */
    static Intent awaitPicker(Activity main) {
        Intent[] started = new Intent[1];
        Run.until(() -> {
            if (started[0] == null) { // past the app's own forms
                org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
                started[0] = next == null || next.intent.getComponent() != null ? null : next.intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    @Test
    public void aPickedDocumentAndTwoGalleryPhotosAreCopiedIntoTheResources() throws Exception {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");

        // Not awaited yet: the call only resolves once the picker returns a result.
        NativeCall document = JsBridge.call(JsBridge.instanceRunning("home"), "ResourceModule", "getDocument", false);
        Intent picker = awaitPicker(main);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(deviceFile(main, "offer.pdf", "%PDF-1.4 offer")));
        JSONArray picked = new JSONArray((String) document.await().value());
        // The content type is taken from the picked file, as the ".pdf" name and the returned type
        // show.
        assertEquals("application/pdf", picked.getJSONObject(0).getString("contentType"));
        // The localUri is a "file:" URI, so stripping the scheme leaves the path of the copy in
        // the resources folder.
        File local = new File(picked.getJSONObject(0).getString("localUri").substring("file:".length()));
        assertEquals(new File(main.getFilesDir(), "resources").getAbsolutePath(), local.getParent());
        assertArrayEquals("%PDF-1.4 offer".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(local.toPath()));

        // a cancelled picker gives an empty list
        NativeCall cancelled = JsBridge.call(JsBridge.instanceRunning("home"), "ResourceModule", "getDocument", false);
        // A cancelled result carries no data Intent at all.
        shadowOf(main).receiveResult(awaitPicker(main), Activity.RESULT_CANCELED, null);
        assertEquals("[]", cancelled.await().value());

        NativeCall gallery = JsBridge.call(JsBridge.instanceRunning("home"), "ResourceModule", "getGallery", true);
        Intent galleryPicker = awaitPicker(main);
        assertEquals("image/*", galleryPicker.getType());
        // Several photos come back as ClipData items, not as the Intent's data, and the list keeps
        // their order.
        ClipData photos = ClipData.newRawUri("photos", deviceFile(main, "a.jpg", "jpeg-a"));
        photos.addItem(new ClipData.Item(deviceFile(main, "b.png", "png-b")));
        Intent chosen = new Intent();
        chosen.setClipData(photos);
        shadowOf(main).receiveResult(galleryPicker, Activity.RESULT_OK, chosen);
        JSONArray media = new JSONArray((String) gallery.await().value());
        assertEquals(2, media.length());
        assertTrue(media.getJSONObject(0).getString("localUri").endsWith(".jpg"));
        assertEquals("image/png", media.getJSONObject(1).getString("contentType"));

        // the bundle's gallery types are matched in any case
        JsBridge.call(JsBridge.instanceRunning("home"), "ResourceModule", "getGalleryEx", Map.of("types", List.of("photo"),
                "photoProps", Map.of("resize", Map.of("maxSize", Map.of("width", 640, "height", 480)))));
        // The lower-case "photo" type still opens the picker for images.
        assertEquals("image/*", awaitPicker(main).getType());
    }
}
