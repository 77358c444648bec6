/*
 * Starts a local server over a temporary folder before each test and stops it after. The single
 * test signs in, takes the running "home" bridge instance and drives its cache, entity, form, log
 * and util modules through JsBridge calls, awaiting each one before checking the resolved value or
 * the rejection. The e-mail step uses ServiceUtilClient instead: its callback fills a list that
 * Run.until polls, and the server's "outbox" folder under the same temporary root is then read.
 * The count and code helpers shorten the repeated customer counts and rejection checks.
 */
package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.support.serviceutil.EmailMessage;
import com.belsaro.mdc.android.support.serviceutil.ServiceUtilClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.facebook.react.bridge.CatalystInstance;

import host.AppStart;
import host.rn.JsBridge;
import host.rn.NativeCall;
import server.MdcServer;

/**
 * What a bundle keeps on the device through the app's modules (cache, entities, form definitions), the utilities and
 * log it calls, and a service e-mail sent through the server's service-util endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreModulesTest {

    /**
     * The folder's root is both the server's store and the place the outbox is read from, so each
     * test starts from an empty store.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private MdcServer server;

    @Before
    public void startServer() throws Exception {
        // Runs before each test, so the test always talks to a server that owns the temporary
        // store.
        server = AppStart.startServer(store.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aBundleKeepsCacheEntitiesAndFormsAndUsesTheUtilities() throws Exception {
        // The returned activity is reused for the e-mail client, for the intents it starts and for
        // the final finishing check.
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        CatalystInstance home = JsBridge.instanceRunning("home");

        // key/value cache: kept until reset; blank values read as null
        JsBridge.call(home, "CacheModule", "set", "lastOrder", "ORD-7", 60).await();
        // A whitespace-only value is stored here only to show, two lines down, that it reads back
        // as null.
        JsBridge.call(home, "CacheModule", "set", "blank", "   ", 0).await();
        assertEquals("ORD-7", JsBridge.call(home, "CacheModule", "get", "lastOrder").await().value());
        assertNull(JsBridge.call(home, "CacheModule", "get", "blank").await().value());
        // After reset the key is gone, so the next get resolves to null rather than rejecting.
        JsBridge.call(home, "CacheModule", "reset", "lastOrder").await();
        assertNull(JsBridge.call(home, "CacheModule", "get", "lastOrder").await().value());

        // entity store: the synced schema and rows, local upserts, filters, deletes and the schema's checks
        String customers = (String) JsBridge.call(home, "EntityModule", "getDefinition", "customers").await().value();
        assertTrue(customers, customers.contains("\"credit\""));
        JsBridge.call(home, "EntityModule", "upsert", "customers",
                "[{\"code\":\"C010\",\"name\":\"Gialli Sas\",\"city\":\"Torino\",\"credit\":\"300\"}]").await().value();
        // Two rows match Torino: the synced C002 and the C010 just upserted, as the scan below
        // confirms. The expected value is a Double, so the bridge must return the count as a
        // Double.
        assertEquals(2.0, JsBridge.call(home, "EntityModule", "count", "customers",
                Map.of("city", Map.of("$eq", "Torino"))).await().value());
        String torino = (String) JsBridge.call(home, "EntityModule", "scan", "customers",
                Map.of("city", Map.of("$eq", "Torino")), false).await().value();
        assertTrue(torino, torino.contains("C002") && torino.contains("C010") && !torino.contains("C001"));
        // A field missing from the customers definition makes the whole upsert reject with
        // WRONG_FIELD, and a scan with an empty filter map rejects with WRONG_FILTER.
        assertEquals("WRONG_FIELD", code(JsBridge.call(home, "EntityModule", "upsert", "customers",
                "[{\"code\":\"C011\",\"colour\":\"red\"}]").await()));
        assertEquals("WRONG_FILTER", code(JsBridge.call(home, "EntityModule", "scan", "customers", Map.of(), false).await()));
        // Keys are passed as a JSON array; once C010 is deleted, get on it resolves to null and
        // only the two synced customers remain for the filters below.
        JsBridge.call(home, "EntityModule", "deleteRecord", "customers", "[\"C010\"]").await();
        assertNull(JsBridge.call(home, "EntityModule", "get", "customers", "C010").await().value());
        // filters on the synced customers (C001 Bianchi Srl, credit 1500.00; C002 Verdi SpA, credit 820.50)
        assertEquals(1.0, count(home, Map.of("credit", Map.of("$gt", 500, "$lt", 1000))));
        // The pattern must match the whole name: "Verdi SpA" ends in "A", not "Sp", so nothing
        // matches.
        assertEquals(0.0, count(home, Map.of("name", Map.of("$like", "%Sp"))));
        assertEquals(1.0, count(home, Map.of("name", Map.of("$like", "B%i%i%"))));
        // "_" stands for one character before the final "A", which "Verdi SpA" satisfies.
        assertEquals(1.0, count(home, Map.of("name", Map.of("$like", "%_A"))));
        assertEquals(1.0, count(home, Map.of("name", Map.of("$like", "%i Srl"))));
        // Defines a new "notes" entity with key id and one field, so the following upsert and
        // scanAll work on a store that was never synced.
        JsBridge.call(home, "EntityModule", "upsertDefinition",
                "{\"keys\":{\"id\":{\"type\":\"STRING\",\"order\":0}},\"fields\":{\"note\":{\"type\":\"STRING\"}}}", "notes").await().value();
        JsBridge.call(home, "EntityModule", "upsert", "notes", "[{\"id\":\"n1\",\"note\":\"call back\"}]").await().value();
        String all = (String) JsBridge.call(home, "EntityModule", "scanAll", "notes", false).await().value();
        assertTrue(all, all.contains("call back"));

        // form definitions from the synced tables; an unknown one is refused
        String forms = (String) JsBridge.call(home, "FormModule", "getFormConfigByName", "warehouse").await().value();
        assertTrue(forms, forms.contains("Warehouse forms") && forms.contains("stock_check"));
        String visit = (String) JsBridge.call(home, "FormModule", "getFormBaseByControlName", "customer_visit").await().value();
        assertTrue(visit, visit.contains("\"label\":\"Customer visit\"") && visit.contains("\"sections\""));
        // An unknown form name makes the call reject instead of resolving to an empty value.
        assertTrue(JsBridge.call(home, "FormModule", "getFormConfigByName", "nothing").await().isRejected());

        // the bundle's log line reaches the device log under the bundle's tag
        ShadowLog.clear();
        JsBridge.call(home, "LogModule", "d", "cart has 3 items").await();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("cart has 3 items") && l.tag.contains("home")));

        // a service e-mail: the server "sends" it (its outbox)
        List<String> result = new ArrayList<>();
        // The callback adds "sent" on success or the error text on failure, so the list holds
        // exactly one entry once the request completes.
        new ServiceUtilClient(main).sendEmail(AppLogin.getInstance().getConnectionParams().getServerUrl(), "",
                new EmailMessage("app@example.com", "ops@example.com", "", "Stock alert", "P200 below 100"),
                new ServiceUtilClient.MessageCallback() {
                    @Override public void onSuccess() {
                        result.add("sent");
                    }

                    @Override public void onFailure(String error) {
                        result.add(error);
                    }
                });
        Run.until(() -> !result.isEmpty());
        assertEquals("sent", result.get(0));
        File[] outbox = new File(store.getRoot(), "outbox").listFiles();
        // The last listed outbox file is taken as the message just sent.
        String mail = new String(Files.readAllBytes(outbox[outbox.length - 1].toPath()), StandardCharsets.UTF_8);
        assertTrue(mail, mail.contains("ops@example.com") && mail.contains("Stock alert") && mail.contains("P200 below 100"));

        // utilities: a new UUID each time, the location settings after a yes, and exiting the app
        String uuid = (String) JsBridge.call(home, "UtilModule", "getUUID").await().returnedValue();
        // The pattern requires the version digit 4 at the start of the third group.
        assertTrue(uuid, uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertNotEquals(uuid, JsBridge.call(home, "UtilModule", "getUUID").await().returnedValue());
        // Reset so the latest dialog can only be the one openLocationSettings shows.
        ShadowAlertDialog.reset();
        assertNull(JsBridge.call(home, "UtilModule", "openLocationSettings").await().value());
        Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // Other activities may have been started earlier, so intents are skipped until the
        // location settings action appears.
        while (settings != null && !Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(main).getNextStartedActivity();
        }
        assertTrue("location settings opened", settings != null);
        JsBridge.call(home, "UtilModule", "exitApp").await();
        // exitApp works asynchronously, so the test waits until the activity is finishing.
        Run.until(main::isFinishing);
    }

    private static Object count(CatalystInstance home, Map<String, ?> filter) {
        return JsBridge.call(home, "EntityModule", "count", "customers", filter).await().value();
    }

    /**
     * Rejections carry a map; only its "code" entry is compared.
     */
    private static Object code(NativeCall call) {
        return call.rejection().get("code");
    }
}
