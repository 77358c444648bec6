package com.belsaro.mdc.android.support.barcode;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belsaro.mdc.android.Run;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import host.AppStart;
import host.rn.JsBridge;
import server.MdcServer;

/** A scanner app broadcasts each scan with the action and extra the server's settings name. */
@RunWith(RobolectricTestRunner.class)
public class IntentBarcodeTest {

    /**
     * The action and extra key the server's settings give the app. The scans are broadcast with
     * them.
     */
    private static final String ACTION = "com.example.scanner.ACTION_DECODE";
    private static final String DATA_KEY = "barcode_string";

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private MdcServer server;

    @Before
    public void startServer() throws Exception {
        // The setting's value is "INTENT:" followed by JSON naming the action and the extra key.
        server = Scanners.startServer(store.getRoot(), "internalbarcodetype",
                "INTENT:{\"action\":\"" + ACTION + "\",\"datakey\":\"" + DATA_KEY + "\"}");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aBroadcastScanReachesTheShownBundleOnceEvenIfRepeatedAtOnce() {
        Scanners.backToFront(Run.signedIn("mario.rossi", "Mario2024"));

        scan("8001234567890");
        scan("8001234567890"); // the same code again at once: one scan
        scan("4006381333931");
        // A broadcast without the data key must bring no event.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ACTION).putExtra("other", "x"));
        // Runs the queued broadcasts before the events are read.
        AppStart.idle();
        // Two events, in scan order; the repeat right after the first scan is dropped.
        assertEquals(Arrays.asList("8001234567890", "4006381333931"),
                JsBridge.events(JsBridge.instanceRunning("home"), "BARCODE_DATA"));
    }

    private static void scan(String code) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ACTION).putExtra(DATA_KEY, code));
    }
}
