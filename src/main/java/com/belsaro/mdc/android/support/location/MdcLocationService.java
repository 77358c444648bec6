package com.belsaro.mdc.android.support.location;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.support.location.config.LocationParams;
import com.belsaro.mdc.android.support.location.model.LocationData;
import com.belsaro.mdc.android.support.location.store.LocationStore;
import com.belsaro.mdc.android.support.location.sync.SendLocationCallback;
import com.belsaro.mdc.android.support.location.sync.SyncLocationClient;
import com.belsaro.mdc.android.support.messaging.FrBaseTopics;
import com.belsaro.mdc.android.support.notification.MdcNotificationManager;
import com.belsaro.mdc.android.util.DateTimeUtil;
import com.belsaro.mdc.android.util.ThreadUtil;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MdcLocationService extends Service {
    public static final String TAG = "LOCATION_SERVICE";
    private final static boolean DEBUG = false;
    private static final boolean USE_MESSAGE_TOPIC = true;

    // Notification
    private static final int NOTIFICATION_ID = 32492;

    // Intent Action for start/stop service
    public static final String INTENT_ACTION_START = "START";
    public static final String INTENT_ACTION_STOP = "STOP";

    // Location params for tracker
    private static final long UPDATE_INTERVAL = 10000;
    private static final long FASTEST_INTERVAL = 2000;

    // Timeout for wakelock
    private static final int WAKE_LOCK_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(2);

    // Service params read from param settings
    private int mIntervalSec;
    private int mMinAccuracyMeters;
    private int mMinDistanceToSaveRecord;
    private long mSyncIntervalMillis;
    private int mLocationMode;
    private int mLocationType;
    private String mServerBaseUrl;
    private String mServerArea;
    private String mServerUser;

    // Held while writing a location record
    private PowerManager.WakeLock mWakeLock;

    // Service status var
    private static AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private boolean hideGpsRecords = false;

    // Location Tracker
    private HandlerThread mLocationHandlerThread = null;

    // Location Sync
    private LocationSyncThread mLocationSyncThread = null;

    // Save last position
    private Location mLastSavedLocation = null;
    private long mLastSavedLocationMillis = 0;

    // Fused location provider
    private FusedLocationProviderClient mFusedLocationProvider = null;
    private LocationCallback mLocationCallback = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Static flag, shared by every instance and readable through isRunning() without a
        // reference to the service.
        mIsRunning.set(true);

        readConfigParams();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
    }

    @Override
    public void onDestroy() {
        cancelNotification();

        stopLocationTracker();

        stopLocationSyncThread();

        releaseWakelock();

        Logger.d(TAG, "LocationService.onDestroy");
        super.onDestroy();
        // Cleared after the tear-down above, so isRunning() reports true until the tracker, sync
        // thread and wake lock are released.
        mIsRunning.set(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "LocationService.onStartCommand intent[" + intent + "]");

        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(INTENT_ACTION_START)) {

                    // Re-read on every START, so changed settings apply to a tracker and sync
                    // thread started from this command.
                    readConfigParams();

                    // startForeground runs on every START, before tracking starts, so the service
                    // is promoted even when mLocationType is not 2.
                    startForeground(NOTIFICATION_ID, createOrUpdateNotification().getNotification());

                    // Type 2 is the only value that starts tracking and syncing; processLocation
                    // uses the same check before storing anything.
                    if (mLocationType == 2) {
                        startLocationTracker();
                        
                        startLocationSyncThread();
                    }

                } else if (intent.getAction().equals(INTENT_ACTION_STOP)) {
                    stopSelf();
                }
            }
        }

        // The system may recreate the service with a null intent; that case only runs onCreate and
        // starts nothing until another START arrives.
        return START_STICKY;
    }

    public static boolean isRunning() {
        return mIsRunning.get();
    }

    private void readConfigParams() {
        Logger.d(TAG, "LocationService.readConfigParams");
        try {
            AppLogin appLogin = AppLogin.getInstance();
            AppLogin.ConnectionParams connectionParams = appLogin.getConnectionParams();
            AppLogin.UserParams userParams = appLogin.getUserParams();

            mServerBaseUrl = connectionParams.getServerUrl();
            mServerArea = connectionParams.getServerArea();
            mServerUser = userParams.getServerUser();

            LocationParams locationParams = LocationParams.getInstance();

            mMinDistanceToSaveRecord = locationParams.getMinDistanceToSaveRecordMeters();
            mMinAccuracyMeters = locationParams.getAccurancyMeters();
            mLocationMode = locationParams.getMode();

            mSyncIntervalMillis = locationParams.getSyncIntervalMillis();
            mIntervalSec = locationParams.getIntervalSec();
            mLocationType = locationParams.getType();

            Logger.d(TAG, "\nLocationService.readConfigParams: params" +
                    "\n\t\tServerUrl:            " + mServerBaseUrl +
                    "\n\t\tServerArea:           " + mServerArea +
                    "\n\t\tServerUser:           " + mServerUser +
                    "\n\t\tMinAccuracyMeters:    " + mMinAccuracyMeters +
                    "\n\t\tIntervalSec:          " + mIntervalSec +
                    "\n\t\tLocationMode:         " + mLocationMode);

            Logger.d(TAG, "LocationService.readConfigParams param readed");
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void aquireWakelock() {
        if (mWakeLock != null) {
            // Timed acquire: the lock lapses by itself after two minutes even if a release is
            // missed.
            mWakeLock.acquire(WAKE_LOCK_TIMEOUT);
        }
    }

    private void releaseWakelock() {
        if (mWakeLock != null) {
            // Checked because the error path below can already have released it before the final
            // release.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    private void startLocationTracker() {
        stopLocationTracker();

        // azzera
        mLastSavedLocation = null;
        mLastSavedLocationMillis = 0;

        try {
            LocationRequest locationRequest = LocationRequest.create();

            // Mode 101 selects high accuracy; every other value falls back to balanced power.
            if (mLocationMode == 101) {
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            } else {
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            }
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setMaxWaitTime(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            LocationSettingsRequest locationSettingsRequest = builder.build();

            SettingsClient settingsClient = LocationServices.getSettingsClient(this);
            // The returned task is not observed, so a settings problem does not stop the request
            // below.
            settingsClient.checkLocationSettings(locationSettingsRequest);

            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            int status = App.checkSelfPermission(this, permissions);
            // Without permission nothing is requested and the service keeps running with no
            // updates.
            if (status == PackageManager.PERMISSION_GRANTED) {
                // Inizializza il provider di localizzazione
                mFusedLocationProvider = LocationServices.getFusedLocationProviderClient(this);
                mLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        processLocation(locationResult.getLastLocation());
                    }
                };

                mLocationHandlerThread = new HandlerThread("locationHandlerThread");
                mLocationHandlerThread.start();
                // Callbacks are delivered on this thread's looper, so processLocation runs off the
                // main thread.
                mFusedLocationProvider.requestLocationUpdates(locationRequest, mLocationCallback, mLocationHandlerThread.getLooper());

                if (USE_MESSAGE_TOPIC)
                    FrBaseTopics.getInstance().subscribeToTopic(FrBaseTopics.TopicCategory.INTERNAL, "mdcLocationTracker-30");
            }

        } catch (Exception e) {
            // Any setup failure stops the whole service, which also tears down the sync thread in
            // onDestroy.
            stopSelf();
            e.printStackTrace();
        }
    }

    private void stopLocationTracker() {
        // Both checks guard a stop before any tracker was started, such as from onDestroy after a
        // START that had a different type.
        if (mFusedLocationProvider != null) {
            if (mLocationCallback != null)
                mFusedLocationProvider.removeLocationUpdates(mLocationCallback);
        }

        if (mLocationHandlerThread != null) {
            mLocationHandlerThread.quitSafely();
            mLocationHandlerThread = null;
        }

        if (USE_MESSAGE_TOPIC)
            FrBaseTopics.getInstance().unsubscribeFromTopic(FrBaseTopics.TopicCategory.INTERNAL, "mdcLocationTracker-30");

        // Reset so the next start treats its first fix as having no previous point and no elapsed
        // time.
        mLastSavedLocation = null;
        mLastSavedLocationMillis = 0;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Thread gestione invio dati al server
    private void startLocationSyncThread() {
        // Any earlier thread is asked to stop before a new one is built, so a repeated START does
        // not leave two loops sending the same store.
        stopLocationSyncThread();

        mLocationSyncThread = new LocationSyncThread(this, mSyncIntervalMillis, mServerBaseUrl, mServerArea, mServerUser);
        mLocationSyncThread.start();
    }

    private void stopLocationSyncThread() {
        if (mLocationSyncThread != null) {
            // The reference is kept after the stop request; calling this again only re-signals a
            // thread that has already been told to end.
            mLocationSyncThread.stopLocationSync();
        }
    }

    /**
     * Polling loop that sends stored locations to the server at most once every sync interval
     * while the network is up.
     */
    private static class LocationSyncThread extends Thread {
        // Attende ogni 5 secondi
        private final static long THREAD_SLEEP = TimeUnit.SECONDS.toMillis(5);

        private Context mContext;
        private long mSyncDataIntervalMillis;
        private boolean mIsAlive = false;
        private long mLastStartSyncMillis = 0;
        private String mServerBaseUrl;
        private String mServerArea;
        private String mServerUser;
        private boolean mNowSync = false;

        public LocationSyncThread(Context context, long syncDataIntervalMillis, String serverBaseUrl, String serverArea, String serverUser) {
            mContext = context;
            mSyncDataIntervalMillis = syncDataIntervalMillis;
            mServerBaseUrl = serverBaseUrl;
            mServerArea = serverArea;
            mServerUser = serverUser;
        }

        public void run() {
            mIsAlive = true;
            Logger.d(TAG, "LocationService.LocationSyncThread.run");
            long sleepMillis;

            while (mIsAlive) {
                sleepMillis = THREAD_SLEEP;
                Logger.d(TAG, "LocationService.LocationSyncThread.run sleeping: " + sleepMillis);
                ThreadUtil.sleep(sleepMillis);

                Logger.d(TAG, "LocationService.LocationSyncThread.run sleep finish");

                // mNowSync is cleared only by the send callbacks or by an exception, so a send
                // that never calls back blocks every later sync until the thread is recreated.
                if (mIsAlive && !mNowSync) {
                    long elapsedMillis = System.currentTimeMillis() - mLastStartSyncMillis;
                    // mLastStartSyncMillis starts at 0, so the first check after the 5 s sleep
                    // always syncs. Later syncs start at whole multiples of THREAD_SLEEP, so an
                    // interval of 12 s fires after about 15 s.
                    if (elapsedMillis >= mSyncDataIntervalMillis) {
                        Logger.d(TAG, "LocationService.LocationSyncThread.run start sync");
                        sync();
                    } else {
                        Logger.d(TAG, "LocationService.LocationSyncThread.run waiting sync, elapsed millis from last sync: " + elapsedMillis + ", interval sync millis: " + mSyncDataIntervalMillis);
                    }
                } else {
                    Logger.d(TAG, "LocationService.LocationSyncThread.run isAlive: " + mIsAlive + ", isSyncNow: " + mNowSync);
                }
            }
            Logger.d(TAG, "LocationService.LocationSyncThread.run stopped");
        }

        public void stopLocationSync() {
            // The flag ends the loop; interrupt() only cuts the current sleep short so the stop
            // takes effect without waiting up to THREAD_SLEEP.
            mIsAlive = false;
            try {
                interrupt();
            } catch (Exception e) {
            }
        }

        private boolean checkNetworkConnection() {
            boolean isConnected = false;
            try {
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if ((activeNetwork != null) && (activeNetwork.isConnectedOrConnecting())) {
                    isConnected = true;
                }
            } catch (Exception ex) {
                Logger.e(ex);
            }

            Logger.d(TAG, "LocationService.LocationSyncThread.checkNetworkConnection network: " + isConnected);
            return isConnected;
        }

        private void sync() {
            if (checkNetworkConnection()) {
                try {
                    final LocationStore store = LocationStore.getInstance();
                    // The snapshot is taken before mNowSync is set; if get() throws, the loop
                    // stays free to retry on the next tick.
                    final LocationStore.GetData getData = store.get();

                    mNowSync = true;
                    SyncLocationClient syncLocationClient = new SyncLocationClient(mContext);
                    syncLocationClient.sendLocationData(mServerBaseUrl, mServerArea, mServerUser, getData.getData(), new SendLocationCallback() {
                        @Override
                        public void onSuccess() {
                            // Only records up to the savepoint taken before sending are cleared;
                            // records added while the send was running stay for the next sync.
                            store.clear(getData.getSavepoint());
                            mNowSync = false;
                            Logger.d(TAG, "LocationService.LocationSyncThread.sync End sync data success");
                        }

                        @Override
                        public void onFailure(String ex) {
                            mNowSync = false;
                            Logger.d(TAG, "LocationService.LocationSyncThread.sync End sync data failure");
                        }
                    });
                    // Stamped when the send is started, not when it finishes, so the interval is
                    // measured between starts.
                    mLastStartSyncMillis = System.currentTimeMillis();

                    Logger.d(TAG, "LocationService.LocationSyncThread.sync Start sync");
                } catch (Exception ex) {
                    mNowSync = false;
                    Logger.e(ex);
                }
            } else {
                Logger.d(TAG, "LocationService.LocationSyncThread.sync Can't start sync, network unavailable");
            }
        }
    }

    private void processLocation(Location location) {
        Logger.d(TAG, "LocationService.processLocation location: " + location);
        if (location == null) {
            return;
        }

        double accuracy = location.getAccuracy();
        double lat = location.getLatitude();
        double log = location.getLongitude();
        double heigth = location.getAltitude();
        double speed = location.getSpeed();
        long millis = System.currentTimeMillis();
        String timeZone = DateTimeUtil.getTimeZoneJSon();

        // Only locations within the configured accuracy are processed
        if (accuracy <= mMinAccuracyMeters) {
            String locatorType = "LocationType=" + location.getProvider();

            Distance distance = getDistance(location);

            LocationData locationData = new LocationData(millis, lat, log, heigth, speed, accuracy);

            if (mLocationType == 2) {
                // Elapsed whole seconds since the last accepted fix; with mLastSavedLocationMillis
                // at 0 after start or stop, the first accurate fix always passes. Example: 9 999
                // ms elapsed gives 9, so with mIntervalSec 10 the fix waits.
                if (((System.currentTimeMillis() - mLastSavedLocationMillis) / 1000) >= mIntervalSec) {
                    // With no previous location (first fix, or a getDistance failure), the record
                    // is always written.
                    if ((distance.isCalculated() == false) || (distance.getDistance() >= mMinDistanceToSaveRecord)) {
                        writePosition(locationData);
                        Logger.d(TAG, "LocationService.processLocation write");
                    } else {
                        Logger.d(TAG, "LocationService.processLocation skip write " + distance + "(mindistance: " + mMinDistanceToSaveRecord + ")");
                    }
                    // The reference point and timer advance even when the write was skipped for
                    // distance, so the next distance is measured from this fix rather than from
                    // the last stored one. A slow drift of 5 m per interval therefore never
                    // reaches a 20 m threshold.
                    mLastSavedLocation = location;
                    mLastSavedLocationMillis = System.currentTimeMillis();

                    // Refreshed only once per interval, so the reverse geocode lookup runs at most
                    // at that rate and not on every callback.
                    createOrUpdateNotification();
                }
            }
        } else {
            Logger.d(TAG, "LocationService.processLocation skip to process location ac++uracy is: " + accuracy + " meters (minAccuracy: " + mMinAccuracyMeters + " meters)");
        }
    }

    private Distance getDistance(Location locationToCheck) {
        // Defaults to not calculated, so a failure in distanceTo makes the caller write the
        // record.
        Distance distance = new Distance(false, 0.0f);
        try {
            if (mLastSavedLocation != null) {
                // Ci sono dati, calcola la distanza
                distance.setDistance(mLastSavedLocation.distanceTo(locationToCheck));
                distance.setCalculated(true);
            }
        } catch (Exception ex) {
            Logger.d(TAG, "LocationService.checkDistance error: " + ex.getMessage());
        }

        return distance;
    }

    /**
     * Mutable holder; calculated tells a real zero distance apart from "no previous point".
     */
    private static class Distance {
        private boolean calculated;
        private float distance;

        public Distance(boolean calculated, float distance) {
            this.calculated = calculated;
            this.distance = distance;
        }

        public boolean isCalculated() {
            return calculated;
        }

        public float getDistance() {
            return distance;
        }

        public void setCalculated(boolean calculated) {
            this.calculated = calculated;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }
    }

    private void cancelNotification() {
        MdcNotificationManager.getInstance().cancelNotification(this, NOTIFICATION_ID);
    }

    private MdcNotificationManager.MdcNotification createOrUpdateNotification() {
        String content = getString(R.string.msg_location_service_finding_location);

        // Before the first stored fix, the notification keeps the "finding location" text.
        if (mLastSavedLocation != null) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(mLastSavedLocation.getLatitude(), mLastSavedLocation.getLongitude(), 1);
            } catch (Exception e) {
                Logger.d(TAG, "LocationService.createOrUpdateNotification Geocoder service not available");
            }

            if (addresses != null) {
                if (addresses.size() > 0) {
                    Address a = addresses.get(0);
                    if (a != null)
                        content = StringUtils.trim(a.getAddressLine(0));
                    else
                        content = "";
                } else
                    content = "";
            } else
                content = "";

            // Any geocoder failure, empty result or blank address line falls back to plain "lat,
            // lon" text.
            if (content.isEmpty())
                content = String.format(mLastSavedLocation.getLatitude() + ", " + mLastSavedLocation.getLongitude());
        }

        MdcNotificationManager.MdcNotificationBuilder notificationBuilder = MdcNotificationManager.MdcNotificationBuilder.create(this, NOTIFICATION_ID, MdcNotificationManager.NotificationType.LOCATION_SERVICE);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_location_tracker)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true);
        MdcNotificationManager.MdcNotification notification = notificationBuilder.build();

        Logger.d(TAG, "LocationService.createOrUpdateNotification notification: " + content);

        MdcNotificationManager.getInstance().showNotification(notification);

        return notification;
    }

    private void writePosition(LocationData locationData) {
        aquireWakelock();
        try {
            LocationStore locationStore = LocationStore.getInstance();
            locationStore.addLocation(locationData);
            Logger.d(TAG, "LocationService.writePosition location: " + locationData);
        } catch (Exception e) {
            // The release after the try block runs too; isHeld() keeps the second call from
            // releasing an unheld lock.
            releaseWakelock();
            Logger.e(e);
        }

        releaseWakelock();
    }
}
