package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialog;
import com.belsaro.mdc.android.gui.dialog.callback.FileDownloadDialogCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import host.AppStart;
import server.MdcServer;

/** A server resource is downloaded into the app's resources behind a progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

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
    public void aServerResourceIsDownloadedWithAProgressDialog() throws Exception {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        // One-element arrays let the anonymous callback hand results back to the test.
        File[] done = new File[1];
        String[] failed = new String[1];
        FileDownloadDialog download = new FileDownloadDialog(main, "manual.pdf", true);
        download.setFileDownloadDialogListener(new FileDownloadDialogCallback() {
            public boolean onFileDownloadAlreadyExist(File localFile) {
                return true;
            }

            public void onFileDownloadAbort() {
                failed[0] = "abort";
            }

            public void onFileDownloadCompleted(File localFile) {
                done[0] = localFile;
            }

            public void onFileDownloadCreateFolderError(File downloadFolder) {
                failed[0] = "folder " + downloadFolder;
            }

            public void onFileDownloadError(String fileUrl, File localFile) {
                failed[0] = fileUrl;
            }
        });
        // The progress dialog shows at once, before the download has finished.
        download.startDownload(false);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The download runs off the test thread; the run waits for either outcome.
        Run.until(() -> done[0] != null || failed[0] != null);
        // The failure is checked first, so a failed download reports its reason instead of a null
        // file.
        assertEquals(null, failed[0]);
        // The file lands in the app's resources folder under the requested name.
        assertEquals(new File(main.getFilesDir(), "resources/manual.pdf").getAbsolutePath(), done[0].getAbsolutePath());
        // The downloaded bytes equal the stub server's copy of the file.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/resources/manual.pdf")), Files.readAllBytes(done[0].toPath()));
        // The dialog is dismissed on the main looper, so pending work runs first.
        AppStart.idle();
        assertFalse(progress.isShowing());
    }
}
