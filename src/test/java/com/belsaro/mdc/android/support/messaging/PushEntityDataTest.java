package com.belsaro.mdc.android.support.messaging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.ServerData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Entity rows sent by push (APP.DATA), stored as the entity's schema says. */
@RunWith(RobolectricTestRunner.class)
public class PushEntityDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerData server;
    private Fcm fcm;

    @Before
    public void startServer() throws Exception {
        server = ServerData.start(folder.newFolder("data"), folder.newFolder("store"));
    }

    @After
    public void stop() {
        if (fcm != null) {
            fcm.destroy();
        }
        server.server.stop();
    }

    /**
     * Wraps the rows as one JSON string in params.data, so the push carries them as text rather
     * than as an array. JsonPrimitive escapes their quotes. The entity is always customers.
     */
    private void data(String op, String rows) {
        fcm.mdcx("{\"op\":{\"name\":\"APP.DATA\",\"params\":{\"op\":\"" + op + "\",\"entity\":\"customers\",\"data\":"
                + new com.google.gson.JsonPrimitive(rows) + "}}}");
    }

    @Test
    public void anEntityDataPushUpsertsAndDeletesRows() throws Exception {
        Run.signedIn("mario.rossi", "Mario2024");
        fcm = new Fcm();

        data("UPSERT", "[{\"code\":\"C009\",\"name\":\"Blu Spa\",\"city\":\"Roma\"}]");
        String row = Fcm.entity("customers", "C009");
        assertTrue(row, row.contains("Blu Spa") && row.contains("Roma"));

        // a field outside the entity's schema: nothing of the push is stored
        data("upsert", "[{\"code\":\"C010\",\"name\":\"Rossi\"},{\"code\":\"C011\",\"colour\":\"red\"}]");
        // C010 would be valid by itself. It is missing only because C011 in the same push has an
        // unknown field, so one bad row rejects the whole push.
        assertFalse(Fcm.entity("customers", "C010").contains("Rossi"));

        // a delete names the fields it removes
        data("delete", "[{\"code\":\"C009\",\"name\":\"\"}]");
        row = Fcm.entity("customers", "C009");
        // Only the named field, name, is removed, and city stays. C001, which the delete does not
        // name, is untouched.
        assertTrue(row, !row.contains("Blu Spa") && row.contains("Roma"));
        assertTrue(Fcm.entity("customers", "C001").contains("Bianchi Srl"));
    }
}
