package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import host.AppStart;
import server.MdcServer;

/** After a sign-in and sync, the database is backed up (gzip) into Download/mdc/backup and the backup cleared. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseBackupTest {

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
    public void theSyncedDatabaseIsBackedUpToDownloadsAndCleared() throws Exception {
        // A signed-in, synced user, so the database has content to back up.
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        AppDb db = AppDb.getInstance();

        // backup returns the path of the file it wrote.
        String backup = db.backup();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mdc/backup");
        // Backups go into Download/mdc/backup of the public storage.
        assertEquals(folder.getAbsolutePath(), new File(backup).getParent());
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(backup))) {
            // Unzipped, the backup equals the database file byte for byte.
            assertArrayEquals(Files.readAllBytes(main.getDatabasePath(db.getDatabaseName()).toPath()), in.readAllBytes());
        }

        db.clearBackup();
        // clearBackup removes the backup folder itself, not only its files.
        assertFalse(folder.exists());
    }
}
