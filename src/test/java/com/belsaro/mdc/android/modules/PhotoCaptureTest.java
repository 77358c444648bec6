package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.gui.FrmMdcApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import host.AppStart;
import server.MdcServer;

/** The main screen takes a photo with the camera app (into a FileProvider file) or picks one from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCaptureTest {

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

    @Test
    public void aSelfieIsTakenIntoTheProvidersFileAndAGalleryPhotoIsPicked() throws Exception {
        FrmMdcApp main = (FrmMdcApp) Run.signedIn("mario.rossi", "Mario2024");
        // Granted up front, so no permission request stands between each call and its intent.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Bitmap[] photo = new Bitmap[1];

        main.takePhoto(true, bitmap -> photo[0] = bitmap);
        Intent camera = PickDocumentTest.awaitPicker(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The selfie flag given to takePhoto reaches the camera app as this extra.
        assertEquals(1, camera.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.belsaro.mdcx.toyotamaterialhandling.provider", output.getAuthority());
        // The camera writes into a file under the provider's resources/tmp path.
        assertTrue(output.getPath(), output.getPath().startsWith("/resources/tmp/"));

        File picked = new File(main.getExternalCacheDir(), "holiday.png");
        // A real PNG is written, so decoding the picked file yields a bitmap.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.pickPhoto(bitmap -> photo[0] = bitmap);
        Intent gallery = PickDocumentTest.awaitPicker(main);
        assertEquals("image/*", gallery.getType());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image is decoded and handed to the callback only once the main looper runs.
        AppStart.idle();
        assertNotNull(photo[0]);
    }
}
