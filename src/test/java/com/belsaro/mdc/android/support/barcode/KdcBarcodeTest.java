package com.belsaro.mdc.android.support.barcode;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.gui.dialog.BluetoothKDCPickerDialog;
import com.belsaro.mdc.android.gui.dialog.BluetoothPickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import host.rn.JsBridge;
import host.rn.MainLooper;
import server.MdcServer;

/**
 * A KDC reader paired over Bluetooth, named by the server's settings: the app connects to it, sets it up and
 * hands its scans to the shown bundle. The reader is the test: it answers the app's commands on the socket
 * and sends a barcode frame. The reader pickers list the paired devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KdcBarcodeTest.ShadowReaderDevice.class)
public class KdcBarcodeTest {

    /**
     * Used as the setting's value and as the paired device's name; the picker shows it with
     * parentheses instead of brackets.
     */
    static final String READER = "KDC200[345678]";
    /** A KDC200: the model is the serial number's third character. */
    private static final String SERIAL = "0123345678";
    /**
     * The standard Serial Port Profile UUID, the one serial readers are reached on.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Robolectric gives a socket for the secure call only; the reader is reached the same way either way. */
    @Implements(BluetoothDevice.class)
    public static class ShadowReaderDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // The insecure call is routed to the secure one, so the app gets a socket just as with
            // the secure call.
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private MdcServer server;

    @Before
    public void startServer() throws Exception {
        server = Scanners.startServer(store.getRoot(), "kdcbtaddress", READER);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aBarcodeFromThePairedReaderReachesTheShownBundle() throws Exception {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        BluetoothDevice reader = pair("00:11:22:33:44:55", READER);
        BluetoothSocket socket = reader.createRfcommSocketToServiceRecord(SERIAL_PORT);
        // Started before the app connects, so the set-up commands are answered as they arrive.
        Thread firmware = answerCommands(socket);
        try {
            Scanners.backToFront(main);
            // The toast appears once the connection and set-up are done.
            MainLooper.await("reader connected and set up",
                    () -> (READER + " [BT] connected").equals(ShadowToast.getTextOfLatestToast()));

            // a data frame: STX, length, symbology (EAN-13), the code
            byte[] code = "8001234567890".getBytes(ISO_8859_1);
            OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
            // STX, a two-byte length with high byte 0 (here 0, 13 for the 13 digits), then
            // symbology 0x00. Codes longer than 255 bytes would not fit this frame.
            toApp.write(new byte[] {0x02, 0, (byte) code.length, 0x00});
            toApp.write(code);
            toApp.flush();
            MainLooper.await("scan sent to JS", () -> !JsBridge.events("BARCODE_DATA").isEmpty());
            assertEquals(Collections.singletonList("8001234567890"),
                    JsBridge.events(JsBridge.instanceRunning("home"), "BARCODE_DATA"));
        } finally {
            // Stops the reader thread even when an assertion fails.
            firmware.interrupt();
        }
    }

    @Test
    public void thePickersListThePairedReaders() {
        Run.toSignInForm();
        pair("00:11:22:33:44:55", READER);
        pair("00:11:22:33:44:66", "Headset");
        List<String> chosen = new ArrayList<>();

        // Only names matching a KDC reader are listed, so the headset is left out.
        new BluetoothKDCPickerDialog(Run.main, "", false, chosen::add).show();
        AlertDialog readers = ShadowAlertDialog.getLatestAlertDialog();
        List<RadioButton> rows = rows(readers.getWindow().getDecorView());
        assertEquals(1, rows.size()); // KDC readers only
        assertEquals(READER, rows.get(0).getText().toString());
        // Checks the reader's row and confirms, which hands its name to the callback.
        rows.get(0).performClick();
        readers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The current device is passed as its label, so its row starts checked.
        new BluetoothPickerDialog(Run.main, chosen::add, "Headset [00:11:22:33:44:66]").show();
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        List<String> labels = new ArrayList<>();
        for (RadioButton row : rows(devices.getWindow().getDecorView())) {
            labels.add(row.getText().toString());
        }
        // The bonded devices come from a HashSet with no fixed order, so the labels are sorted
        // before comparing.
        Collections.sort(labels);
        assertEquals(Arrays.asList("Headset [00:11:22:33:44:66]", "KDC200(345678) [00:11:22:33:44:55]"), labels);
        devices.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the current device stays checked

        // The KDC picker gives the bare name, the general picker the label with the address.
        assertEquals(Arrays.asList(READER, "Headset [00:11:22:33:44:66]"), chosen);
    }

    private static List<RadioButton> rows(View view) {
        List<RadioButton> rows = new ArrayList<>();
        if (view instanceof RadioButton) {
            rows.add((RadioButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }

    /** A classic Bluetooth device with that name, bonded to the phone; Bluetooth on and allowed. */
    static BluetoothDevice pair(String address, String name) {
        Context context = RuntimeEnvironment.getApplication();
        // Bluetooth connect and scan are runtime permissions; without them the adapter's device
        // lists are not readable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // Copies the devices already bonded, so pairing a second device keeps the first.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /**
     * The reader's side of the commands: each ends with CR or '#' (NUL bytes before it wake the reader), and is
     * acknowledged (ACK, 2-byte length, payload); "M" (serial number) answers the serial, "V" a firmware version.
     */
    private static Thread answerCommands(BluetoothSocket socket) {
        Thread thread = new Thread(() -> {
            InputStream fromApp = shadowOf(socket).getOutputStreamSink();
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            // Reads byte by byte until interrupted, the stream ends, or a reply cannot be written.
            while (!Thread.currentThread().isInterrupted()) {
                int b;
                try {
                    b = fromApp.read();
                } catch (IOException writerGone) { // the app's writing thread ended: wait for the next one
                    sleep();
                    continue;
                }
                // End of stream: the app closed the socket.
                if (b < 0) {
                    return;
                }
                // NUL bytes only wake the reader and are never part of a command.
                if (b == 0) {
                    continue;
                }
                // Bytes gather until CR or '#' ends the command.
                if (b != '\r' && b != '#') {
                    command.write(b);
                    continue;
                }
                String name = command.toString(ISO_8859_1);
                command.reset();
                // Unknown commands get an empty payload, still acknowledged.
                byte[] payload = ("M".equals(name) ? SERIAL : "V".equals(name) ? "1.0.0" : "").getBytes(ISO_8859_1);
                try {
                    OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
                    // ACK, then the length as two bytes with high byte 0: "M" answers 0x06, 0, 10
                    // followed by the 10 serial characters.
                    toApp.write(new byte[] {0x06, 0, (byte) payload.length});
                    toApp.write(payload);
                    toApp.flush();
                } catch (IOException e) {
                    return;
                }
            }
        }, "KdcReader");
        // A daemon thread never keeps the test JVM alive if the interrupt is missed.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set, so the reading loop sees it and ends.
            Thread.currentThread().interrupt();
        }
    }
}
