package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.belsaro.mdc.android.Run;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import host.AppStart;
import host.rn.JsBridge;
import host.rn.NativeCall;
import server.MdcServer;

/** The bundle asks for the QR codes in a stored image and gets their text back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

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

    private static String id(File file) {
        return Base64.encodeToString(("file://" + file.getAbsolutePath()).getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void theBundleReadsTheQrCodeOfAnImage() throws Exception {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        File dir = new File(main.getFilesDir(), "resources");
        dir.mkdirs();

        // Each set module of the 400 by 400 matrix becomes a black pixel, every other pixel white.
        BitMatrix matrix = new QRCodeWriter().encode("ORDER-4711;Mario Rossi", BarcodeFormat.QR_CODE, 400, 400);
        Bitmap image = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = new File(dir, "ticket.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the decoder sees exactly the pixels drawn from the matrix.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        NativeCall qr = JsBridge.call(JsBridge.instanceRunning("home"), "ImageUtilModule", "getQrCode", id(png)).await();
        // The answer is a JSON array in a string, one object per code found, its text under
        // "value".
        JSONArray found = new JSONArray((String) qr.value());
        assertEquals(1, found.length());
        assertEquals("ORDER-4711;Mario Rossi", found.getJSONObject(0).getString("value"));

        File text = new File(dir, "notes.txt");
        Files.write(text.toPath(), "no image".getBytes());
        // A file that is not an image is rejected, not answered with an empty array.
        NativeCall wrongType = JsBridge.call(JsBridge.instanceRunning("home"), "ImageUtilModule", "getQrCode", id(text)).await();
        assertTrue(wrongType.isRejected());
    }
}
