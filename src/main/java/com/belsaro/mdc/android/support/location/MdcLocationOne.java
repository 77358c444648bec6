/*
 * Gets a location fix through the fused location provider and reports the outcome to an
 * MdcLocationCallback. getLocation rejects rooted devices, and optionally developer mode and
 * emulators, then checks permissions; each failure reports a code and returns. It then starts a
 * timeout thread and requests updates on a dedicated HandlerThread. The first result calls
 * stopLocation and then processLocation, which rejects mock fixes and may reverse-geocode.
 * stopLocation serves both the timeout and result paths, tearing down the timer, the update
 * subscription and the looper thread.
 */
package com.belsaro.mdc.android.support.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.HandlerThread;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.support.location.model.LocationData;
import com.belsaro.mdc.android.support.platform.Platform;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MdcLocationOne {

    public static final String TAG = "LOCATION";

    /**
     * Floor on the wait: with a timeout of 2000 the thread sleeps max(2000, 5000) = 5000 ms; with
     * 8000 it sleeps 8000 ms.
     */
    private static final int MIN_TIMEOUT_MILLIS = 5000; // millis

    private static final long UPDATE_INTERVAL = 1000;       // millis
    private static final long FASTEST_INTERVAL = 100;       // millis

    private final Context mContext;
    /**
     * 101 selects PRIORITY_HIGH_ACCURACY; every other value selects
     * PRIORITY_BALANCED_POWER_ACCURACY.
     */
    private final int mLocationMode;
    private final long mTimeoutMillis;
    private final boolean mGeocoding;
    private final MdcLocationCallback mMdcLocationCallback;

    private FusedLocationProviderClient mFusedLocationProvider;
    private LocationCallback mLocationCallback = null;

    /**
     * Nulled by stopLocation so that a second stop skips threads it has already ended.
     */
    private HandlerThread mLocationHandlerThread = null;
    private Thread mTimeoutThread = null;


    public MdcLocationOne(Context context, int locationMode, long timeoutMillis, boolean reverseGeocoding, MdcLocationCallback callback) {
        this.mContext = context;
        this.mLocationMode = locationMode;
        this.mTimeoutMillis = timeoutMillis;
        this.mGeocoding = reverseGeocoding;
        this.mMdcLocationCallback = callback;
    }

    /**
     * Checks run in the order root, developer mode, emulator, permission, and the first failing
     * one reports its code with no request made. The flags cannot allow a rooted device. An
     * exception during setup is only printed and is not passed to the callback, but once
     * startLocation has run, its timer still reports ERR_TIMEOUT later.
     */
    public void getLocation(boolean allowDeveloperMode, boolean allowEmulator) {

        /*
         * VERIFY THE OPERATIVE SYSTEM SUPPORT AND API AVAILABILITY
         * =================================================================================
         */
        if (Platform.isRooted(mContext)) {
            mMdcLocationCallback.onError(MdcLocationCallback.ERR_ROOT);
            return;
        }

        if (!allowDeveloperMode && Platform.isDeveloperEnabled(mContext)) {
            mMdcLocationCallback.onError(MdcLocationCallback.ERR_DEV_MODE_ENABLED);
            return;
        }

        if (!allowEmulator && Platform.isEmulator()) {
            mMdcLocationCallback.onError(MdcLocationCallback.ERR_RUN_ON_EMULATOR);
            return;
        }

        /*
         * VERIFY PERMISSIONS
         * =================================================================================
         */
        // Permission check
        if (App.checkSelfPermission(mContext, new String[]{
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION}) != PackageManager.PERMISSION_GRANTED) {
            // Fine and coarse permissions go in one call, and any result other than
            // PERMISSION_GRANTED ends the lookup here.
            mMdcLocationCallback.onError(MdcLocationCallback.ERR_PERMISSION_REQUIRED);
            return;
        }

        try {

            // The timer starts before the request is built, so the deadline also covers provider
            // setup.
            startLocation();

            // set up the request we will perform against the Google API
            LocationRequest request = LocationRequest.create();
            if (mLocationMode == 101) {
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            } else {
                request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            }
            request.setInterval(UPDATE_INTERVAL);
            request.setMaxWaitTime(UPDATE_INTERVAL);
            request.setFastestInterval(FASTEST_INTERVAL);

            // check the request
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(request);
            LocationSettingsRequest locationSettingsRequest = builder.build();
            // The returned task is not kept, so its outcome does not affect the steps below.
            LocationServices.getSettingsClient(mContext).checkLocationSettings(locationSettingsRequest);

            mFusedLocationProvider = LocationServices.getFusedLocationProviderClient(mContext);
            mLocationCallback = new LocationCallback(){
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // The first result removes updates and interrupts the timer before the fix is
                    // processed, so this lookup takes only a single location.
                    stopLocation(false);
                    processLocation(locationResult.getLastLocation());
                }
            };

            // Results arrive on this thread's looper rather than the caller's, so processLocation,
            // geocoding and the callback all run here.
            mLocationHandlerThread = new HandlerThread("locationHandlerThread");
            mLocationHandlerThread.start();

            mFusedLocationProvider.requestLocationUpdates(request, mLocationCallback, mLocationHandlerThread.getLooper());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startLocation() {

        mTimeoutThread = new Thread () {
            @Override
            public void run() {
                try {
                    // An interrupt from stopLocation ends the sleep and skips the timeout error.
                    sleep( Math.max(mTimeoutMillis, MIN_TIMEOUT_MILLIS) ); // Thread will sleep for timeout
                    stopLocation(true);
                } catch( InterruptedException e ) {
                    Logger.d(TAG, "Timeout thread stopped");
                }
            }
        };

        mTimeoutThread.start(); // Start Thread
    }

    /**
     * Stop the GPS listener
     * @param timeout - Generate a TIMEOUT error message
     */
    private void stopLocation(boolean timeout) {

        // On the timeout path this interrupts the running timer thread itself, which has already
        // left sleep, so the interrupt only sets its flag.
        if (mTimeoutThread != null) {
            mTimeoutThread.interrupt();
            mTimeoutThread = null;
        }

        // Either field can still be null if the timeout fires after an exception in getLocation's
        // setup.
        if (mFusedLocationProvider != null && mLocationCallback != null) {
            mFusedLocationProvider.removeLocationUpdates(mLocationCallback);
        }

        if (mLocationHandlerThread != null) {
            // quitSafely lets messages already due be handled before the looper stops.
            mLocationHandlerThread.quitSafely();
            mLocationHandlerThread = null;
        }

        // Only the timeout path reports here; on the result path, processLocation reports the
        // outcome.
        if (timeout)
            mMdcLocationCallback.onError(MdcLocationCallback.ERR_TIMEOUT);
    }

    private void processLocation(Location location) {

        // API 31 and later use isMock, older versions use isFromMockProvider; a mock fix reports
        // ERR_MOCK_LOCATION and no data.
        if (Build.VERSION.SDK_INT >= 31 ? !location.isMock() : !location.isFromMockProvider()) {

            LocationData mdcLocation = toLocationData(location);

            if (mGeocoding) {

                try {
                    // getFromLocation blocks while it looks up the address, holding up the
                    // location looper thread.
                    Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                    // Asks for at most one address; a null or empty list leaves the address unset.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        mdcLocation.setAddress(address);
                    }

                } catch (IOException e) {
                    // The location is still delivered after an IOException, just without an
                    // address.
                    Logger.e(TAG, e, "processLocation({})", location);
                }
            }

            mMdcLocationCallback.onLocation(mdcLocation);

        } else {
            mMdcLocationCallback.onError(MdcLocationCallback.ERR_MOCK_LOCATION);
        }
    }

    /**
     * Copies time, position, altitude, speed and accuracy, widening the float accuracy and speed
     * to double; other Location fields are not carried over.
     */
    private LocationData toLocationData(Location location) {
        double accuracy = location.getAccuracy();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double altitude = location.getAltitude();
        double speed = location.getSpeed();
        long time = location.getTime();
        return new LocationData(time, latitude, longitude, altitude, speed, accuracy);
    }
}
