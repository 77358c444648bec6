package com.belsaro.mdc.android.support.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.app.Application;
import android.provider.Settings;
import android.location.LocationManager;

import com.belsaro.mdc.android.Run;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import host.AppStart;
import host.rn.JsBridge;
import host.rn.NativeCall;
import server.MdcServer;

@RunWith(RobolectricTestRunner.class)
public class OneShotLocationTest {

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

    /**
     * JS asks for one fix: developer mode on is refused as a compromised device; otherwise, with the permission
     * granted, the fused provider is asked and the promise settles at the timeout. Play services is not present
     * under Robolectric, so the fused provider never answers and the timeout is the outcome reachable here.
     */
    @Test
    public void theBundleAsksForOneFix() {
        Run.signedIn("mario.rossi", "Mario2024");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The app reads the key through Settings.Secure (a device redirects it to Global; Robolectric does not).
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        // Refused with developer mode on, even though permission and GPS are in place.
        assertEquals("LOCATION_DEVICE_COMPROMISED", getLocation().rejection().get("code"));

        // Turned off again, so the same call now reaches the fused provider.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        // Timed around the whole call, including the wait for it to settle.
        long start = System.currentTimeMillis();
        NativeCall timedOut = getLocation();
        assertEquals("LOCATION_REQUEST_TIMEOUT", timedOut.rejection().get("code"));
        assertTrue(System.currentTimeMillis() - start >= 5000);
    }

    /**
     * Each call asks again from scratch, so the outcome depends on the developer setting at the
     * time of the call.
     */
    private static NativeCall getLocation() {
        NativeCall call = JsBridge.call(JsBridge.instanceRunning("home"), "LocationModule", "getLocation",
                Map.of("timeout", 2, "accuracy", "high", "decodedAddress", true));
        // Waits for either outcome, resolved or rejected. Callers read the rejection code.
        Run.until(call::isDone);
        return call;
    }
}
