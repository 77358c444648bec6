package com.belsaro.mdc.android.support.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppLocation;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import host.AppStart;
import host.rn.JsBridge;
import server.MdcServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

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
     * JS starts tracking; the service the app starts goes foreground, stores the fix the fused provider
     * delivers (Play services is absent under Robolectric, so the test hands the fix to the callback the
     * service registered) and its sync thread uploads it to the server's gps tracker; JS then stops tracking.
     */
    @Test
    public void theBundleStartsTrackingAndTheFixesReachTheServer() throws Exception {
        Run.signedIn("mario.rossi", "Mario2024");
        Application app = RuntimeEnvironment.getApplication();
        // Set up before the start call, so tracking begins with location permitted and GPS on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Object started = JsBridge.call(JsBridge.instanceRunning("home"), "MdcLegacyModule", "startLocationUpdate",
                Map.of("distanceThreshold", 0, "serverUpdateInterval", 1, "timeThreshold", 0, "accuracy", "HIGH")).await();
        assertTrue(started.toString(), ((host.rn.NativeCall) started).isResolved());
        // Tracking reports active as soon as the start resolves, before the service itself has
        // been run here.
        assertEquals(Boolean.TRUE, JsBridge.call(JsBridge.instanceRunning("home"), "MdcLegacyModule", "isLocationUpdateActive").await().returnedValue());

        // The start request the app queued. Taking it here both checks it and lets the test run
        // the service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MdcLocationService.class.getName(), intent.getComponent().getClassName());
        assertEquals(MdcLocationService.INTENT_ACTION_START, intent.getAction());
        ServiceController<MdcLocationService> controller = Robolectric.buildService(MdcLocationService.class, intent).create().startCommand(0, 1);
        Notification foreground = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(foreground);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4642);
        fix.setLongitude(9.19);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        // The fused provider would call this field's callback, but the test calls it directly, so
        // renaming mLocationCallback breaks the test.
        Field callback = MdcLocationService.class.getDeclaredField("mLocationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(controller.get())).onLocationResult(LocationResult.create(List.of(fix)));

        File received = new File(store.getRoot(), "received/sync/mario.rossi");
        // The sync thread uploads on its own schedule, so poll until the file appears.
        Run.until(() -> uploaded(received) != null);
        String upload = uploaded(received);
        // Latitude and longitude appear as adjacent |?|-separated fields, in the form Double
        // prints them.
        assertTrue(upload, upload.contains("T=gpstracker") && upload.contains("|?|45.4642|?|9.19|?|"));
        // The service must still be running after the upload, since only JS stops it.
        assertFalse("tracking stopped itself", shadowOf(controller.get()).isStoppedBySelf());

        // JS stops tracking: the app stops the service
        JsBridge.call(JsBridge.instanceRunning("home"), "MdcLegacyModule", "stopLocationUpdate").await();
        // Stopping is seen through the app's tracker state, not through the service controller.
        assertFalse(AppLocation.getInstance().isLocationTrackerRunning());
    }

    /**
     * Works like Beacons.uploaded with the location sync suffix fixed. It returns null until a
     * readable file exists.
     */
    private static String uploaded(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith("-CMD_SYNCLOCATIONDATA.txt"));
        if (files == null || files.length == 0) return null;
        try {
            return new String(Files.readAllBytes(files[0].toPath()));
        } catch (Exception e) {
            return null;
        }
    }
}
