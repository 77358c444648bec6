package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.Run;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.upokecenter.cbor.CBORObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

import host.AppStart;
import host.rn.JsBridge;
import host.rn.NativeCall;
import server.MdcServer;

/** The bundle hands a green-pass QR text to the app and gets the certificate's content back as JSON. */
@RunWith(RobolectricTestRunner.class)
public class GreenPassTest {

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

    /** "HC1:" + Base45(zlib(COSE_Sign1 [protected, {}, CBOR claims, signature])), signed with zeros: nothing verifies it. */
    private static String greenPass() {
        CBORObject name = CBORObject.NewMap().Add("fn", "Rossi").Add("gn", "Mario");
        CBORObject hcert = CBORObject.NewMap().Add("ver", "1.3.0").Add("dob", "1980-05-17").Add("nam", name);
        CBORObject claims = CBORObject.NewMap().Add(1, "IT").Add(4, 1767225600).Add(6, 1735689600)
                .Add(-260, CBORObject.NewMap().Add(1, hcert));
        // The protected header and the claims go into the array as encoded byte strings, not as
        // maps, so they are encoded first.
        byte[] protectedHeader = CBORObject.NewMap().Add(1, -7).EncodeToBytes();
        CBORObject sign1 = CBORObject.NewArray().Add(protectedHeader).Add(CBORObject.NewMap())
                .Add(claims.EncodeToBytes()).Add(new byte[64]);
        // Tag 18 wraps the four-element array that the decoder reads as COSE_Sign1.
        byte[] cose = CBORObject.FromObjectAndTag(sign1, 18).EncodeToBytes();

        // Deflater without nowrap writes the zlib header and trailer, which is the zlib stream the
        // pass carries.
        Deflater deflater = new Deflater();
        deflater.setInput(cose);
        deflater.finish();
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // One deflate call can fill at most 1024 bytes, so it loops until the stream reports
        // finished.
        while (!deflater.finished()) {
            zlib.write(buffer, 0, deflater.deflate(buffer));
        }
        return "HC1:" + base45(zlib.toByteArray());
    }

    /** RFC 9285 Base45 (the served library's encoder takes bytes as signed and fails above 127; its decoder is the one under test). */
    private static String base45(byte[] data) {
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < data.length; i += 2) {
            if (i + 1 < data.length) {
                // The "& 0xff" makes each byte unsigned. For "AB" (65, 66), n = 65 * 256 + 66 =
                // 16706, which gives digits 11, 11, 8, or "BB8". The largest n, 65535, gives a top
                // digit of 32, which still fits the alphabet.
                int n = ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff);
                out.append(alphabet.charAt(n % 45)).append(alphabet.charAt(n / 45 % 45)).append(alphabet.charAt(n / 2025));
            } else {
                // An odd last byte becomes two characters instead of three.
                int n = data[i] & 0xff;
                out.append(alphabet.charAt(n % 45)).append(alphabet.charAt(n / 45));
            }
        }
        return out.toString();
    }

    @Test
    public void theBundleReadsAGreenPassAndAMalformedOneIsRejected() {
        Run.signedIn("mario.rossi", "Mario2024");
        NativeCall decoded = JsBridge.call(JsBridge.instanceRunning("home"), "CryptoModule", "decodeC19Greenpass", greenPass()).await();
        JsonObject json = JsonParser.parseString((String) decoded.value()).getAsJsonObject();
        // Integer claim keys come back as JSON string keys, as do the nested -260 and 1.
        assertEquals("IT", json.get("1").getAsString());
        JsonObject cert = json.getAsJsonObject("-260").getAsJsonObject("1");
        assertEquals("Rossi", cert.getAsJsonObject("nam").get("fn").getAsString());
        assertEquals("1980-05-17", cert.get("dob").getAsString());

        // Ten characters split into three triplets and one character left over, which no Base45
        // group can be.
        NativeCall broken = JsBridge.call(JsBridge.instanceRunning("home"), "CryptoModule", "decodeC19Greenpass", "HC1:NOT-A-PASS").await();
        assertTrue(broken.isRejected());

        // the pass cut in the middle of its compressed payload
        String pass = greenPass();
        // Keeps "HC1:" and half the body, rounded down to whole triplets, so the Base45 still
        // decodes and the failure comes from the cut zlib stream. A 200-character body keeps 4 +
        // 99.
        String truncated = pass.substring(0, 4 + (pass.length() - 4) / 2 / 3 * 3);
        assertTrue(JsBridge.call(JsBridge.instanceRunning("home"), "CryptoModule", "decodeC19Greenpass", truncated).await().isRejected());
    }
}
