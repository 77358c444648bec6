package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.belsaro.mdc.android.Run;
import com.facebook.react.bridge.CatalystInstance;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.AppStart;
import host.rn.JsBridge;
import server.MdcServer;

/** Data groups a bundle queues through SyncModule (data and file rows), and the sync that uploads them. */
@RunWith(RobolectricTestRunner.class)
public class MagicDataModuleTest {

    /**
     * A fresh folder per test, so the server's received files belong to this test only.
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
    public void aCommittedDataGroupIsUploadedWithItsFileByTheNextSync() throws Exception {
        Run.signedIn("mario.rossi", "Mario2024");
        CatalystInstance home = JsBridge.instanceRunning("home");

        // an order with a photo of 600 KB, which goes up in two segments
        int group = ((Double) call(home, "SyncModule", "createDataGroup")).intValue();
        // The entity name " order " is stored trimmed. The later lookup by "order" and " o1" finds
        // the row, so keys are trimmed as well.
        assertEquals("o1", call(home, "SyncModule", "upsertDataGroupRow", group, " order ", "o1", "{\"qty\":2}", "SYNC", "", "MDC_DATA"));
        // 600 * 1024 = 614,400 bytes. Going up in two segments means one segment holds at least
        // half of that and less than all of it.
        byte[] photo = new byte[600 * 1024];
        Arrays.fill(photo, (byte) 7);
        Map<?, ?> resource = (Map<?, ?>) call(home, "ResourceModule", "saveBase64Resource",
                Base64.encodeToString(photo, Base64.NO_WRAP), "image/jpeg");
        String descriptor = "{\"localUri\":\"" + resource.get("localUri") + "\"}";
        assertEquals("p1", call(home, "SyncModule", "upsertDataGroupRow", group, "photo", "p1", descriptor, "ASYNC", "", "MDC_FILE"));
        // a blank key gets a generated one; a bad execution type is refused
        String generated = (String) call(home, "SyncModule", "upsertDataGroupRow", group, "note", " ", "hello", "SYNC", "", "MDC_DATA");
        // 36 characters is the length of a UUID in its text form.
        assertEquals(36, generated.length());
        // Execution types other than SYNC and ASYNC are refused.
        assertTrue(JsBridge.call(home, "SyncModule", "upsertDataGroupRow", group, "note", "n", "x", "LATER", "", "MDC_DATA")
                .await().isRejected());
        assertEquals("{\"qty\":2}", ((Map<?, ?>) call(home, "SyncModule", "getDataGroupRow", group, "order", " o1")).get("data"));
        assertNull(call(home, "SyncModule", "getDataGroupRow", group, "order", "o9"));
        call(home, "SyncModule", "deleteDataGroupRow", group, "note", generated);
        // The order and the photo remain after the note is deleted.
        assertEquals(2, ((List<?>) call(home, "SyncModule", "getDataGroupRowList", group)).size());

        // another group, deleted before it is committed
        int dropped = ((Double) call(home, "SyncModule", "createDataGroup")).intValue();
        // Group ids are handed out in sequence.
        assertEquals(group + 1, dropped);
        call(home, "SyncModule", "upsertDataGroupRow", dropped, "order", "o2", "{}", "SYNC", "", "MDC_DATA");
        assertEquals(2, ((List<?>) call(home, "SyncModule", "getDataGroupList", 0)).size());
        call(home, "SyncModule", "deleteDataGroup", dropped);
        assertNull(call(home, "SyncModule", "getDataGroup", dropped));

        call(home, "SyncModule", "commitDataGroup", group);
        // Committing writes the file as upload/<bundle>_<group>_<entity>_<key>.
        File upload = new File(Run.main.getFilesDir(), "upload/home_" + group + "_photo_p1");
        assertEquals(photo.length, upload.length());

        assertEquals(true, ((Map<?, ?>) call(home, "SyncModule", "sync", false)).get("success"));
        File received = new File(store.getRoot(), "received");
        JsonArray rows = JsonParser.parseString(read(new File(received, "sync/mario.rossi/magicdata.json")))
                .getAsJsonObject().getAsJsonArray("rows");
        // Both rows of the committed group arrive. Nothing from the deleted group is sent.
        assertEquals(2, rows.size());
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            assertEquals("home", row.get("bundleid").getAsString());
            assertEquals(String.valueOf(group), row.get("groupid").getAsString());
        }
        File media = new File(received, "media/mario.rossi/" + upload.getName());
        assertTrue(Arrays.equals(photo, Files.readAllBytes(media.toPath())));
        JsonObject mediaInfo = JsonParser.parseString(read(new File(media.getPath() + ".json"))).getAsJsonObject();
        assertEquals(2, mediaInfo.get("segments").getAsInt());
        assertEquals("photo", mediaInfo.get("category").getAsString());
        assertEquals("p1", mediaInfo.get("categorykey").getAsString());

        // sent: the queue and the upload folder are empty
        assertFalse(upload.exists());
        // After a successful sync the group's row list reads as null, not as an empty list.
        assertNull(call(home, "SyncModule", "getDataGroupRowList", group));
    }

    private static Object call(CatalystInstance instance, String module, String method, Object... args) {
        return JsBridge.call(instance, module, method, args).await().value();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
