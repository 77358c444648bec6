package com.belsaro.mdc.android.support.barcode;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.belsaro.mdc.android.Run;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collections;

import host.rn.JsBridge;
import host.rn.MainLooper;
import server.MdcServer;

/** A scanner app on the device sends each scan as a line to the loopback port the server's settings name. */
@RunWith(RobolectricTestRunner.class)
public class IpBarcodeTest {

    private static final int PORT = 9100;

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private MdcServer server;

    @Before
    public void startServer() throws Exception {
        // The setting "IP:9100" makes the app listen on that loopback port.
        server = Scanners.startServer(store.getRoot(), "internalbarcodetype", "IP:" + PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aLineSentToThePortReachesTheShownBundle() throws Exception {
        Scanners.backToFront(Run.signedIn("mario.rossi", "Mario2024"));

        // The spaces before the code and the CRLF after it are stripped; the event holds only the
        // code.
        send("  8001234567890\r\n");
        MainLooper.await("scan sent to JS", () -> !JsBridge.events("BARCODE_DATA").isEmpty());
        assertEquals(Collections.singletonList("8001234567890"),
                JsBridge.events(JsBridge.instanceRunning("home"), "BARCODE_DATA"));
    }

    /** Sends the line as a scanner app does, once the capture thread (started on resume) listens. */
    private static void send(String line) throws Exception {
        // The port refuses until the capture thread listens. It is tried 101 times, 100 ms apart
        // (about 10 s), then the last failure is thrown.
        for (int attempt = 0; ; attempt++) {
            try (Socket socket = new Socket("127.0.0.1", PORT)) {
                OutputStream out = socket.getOutputStream();
                out.write(line.getBytes(UTF_8));
                out.flush();
                return;
            } catch (IOException refused) {
                if (attempt == 100) {
                    throw refused;
                }
                Thread.sleep(100);
            }
        }
    }
}
