package com.belsaro.mdc.android.support.beacon;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.belsaro.android.beaconslibrary.Beacon;
import com.belsaro.android.beaconslibrary.BeaconScanner;
import com.belsaro.android.beaconslibrary.ExtraDataField;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.eventbus.BeaconDiscoveredEvent;
import com.belsaro.mdc.android.eventbus.ChangedAppConfigEvent;
import com.belsaro.mdc.android.eventbus.MessageTopicEvent;
import com.belsaro.mdc.android.store.datamodel.MdcBeacon;
import com.belsaro.mdc.android.support.beacon.config.BeaconParams;
import com.belsaro.mdc.android.support.beacon.customdistace.DistanceHistogramCalculator;
import com.belsaro.mdc.android.support.beacon.model.AlarmBeaconLocationSendData;
import com.belsaro.mdc.android.support.beacon.model.BeaconExtraData;
import com.belsaro.mdc.android.support.beacon.model.LocationAndDistanceBeaconSendData;
import com.belsaro.mdc.android.support.beacon.store.LocationAndDistanceBeaconStore;
import com.belsaro.mdc.android.support.beacon.sync.SyncBeaconClient;
import com.belsaro.mdc.android.support.messaging.FrBaseTopics;
import com.belsaro.mdc.android.support.notification.MdcNotificationManager;
import com.belsaro.mdc.android.support.os.OSScheduler;
import com.belsaro.mdc.android.util.BeepUtil;
import com.belsaro.mdc.android.util.DateTimeUtil;
import com.belsaro.mdc.android.util.ThreadUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BeaconService extends Service implements OSScheduler.Callback {
    public static final String TAG = "BEACON_SERVICE";

    // INTENT ACTION for Service Commands .........................................................
    public static final String INTENT_ACTION_START = "START";
    private static final String INTENT_ACTION_CANCEL_ALARM = "CANCEL_ALARM";

    // IDs for Notifications ......................................................................
    private static final int MONITOR_NOTIFICATION_ID = 18672;
    private static final int ALARM_NOTIFICATION_ID  = 18675;


    // Nomi schedulatori ..........................................................................
    private static final int SCHEDULER_SEND_LOCATION_DISTANCE_INTERVAL = 30 * 1000;   // 30 sec.

    private static final String SCHEDULER_SEND_LOCATION_DISTANCE_NAME         = "SEND_LD_DATA";


    private static final int   SCHEDULER_UPDATE_LOCATION_INTERVAL = 30 * 1000; // 30 sec.
    private static final String SCHEDULER_UPDATE_LOCATION_NAME                = "UPDATE_LOCATION";


    // Paramteri Beacon ...........................................................................
    private static final String BEACON_BATTERY_FIELD_NAME = "battery";
    private static final double MIN_BEACON_DISTANCE_TO_CHANGE_METERS = 0.5;

    //------------------------------------------------
    // START Debugging
    //------------------------------------------------
    private static final String DISTANCE_BEACON_BT_NAME = "G_HGAP";
    private static final String LOCATION_BEACON_BT_NAME = "G_HROOM";
    private static final boolean DEBUG_BEACON = false;
    private static final boolean DEBUG_BEACON_EVENT = false;
    private static final boolean DEBUG_BEACON_ALARM = false;
    private static final boolean DEBUG_BEACON_DISTANCE = false;
    private static final boolean DEBUG_BEACON_LOCATION = false;
    private static final int DISTANCE_MIN_RSSI = -90;
    private static final boolean DISTANCE_ALARM_MAX_VOLUME = false;
    private static final int DISTANCE_ALARM_MIN_INTERVAL = 300;
    private static final int LIMIT_BEACON_AGE = 5000;
    private static final double LIMIT_MIN_BEACON_DISTANCE_TO_CHANGE = 0.5;
    //------------------------------------------------
    // END Debugging
    //------------------------------------------------

    // Data ranging
    private static final int MAX_BEACON_AGE_MILLIS = DEBUG_BEACON ? LIMIT_BEACON_AGE : 30000;

    // istanza dell'oggetto Beacon Library
    private BeaconScanner mBeaconScanner;

    // Sound manager
    private BeepUtil mBeepUtil;

    // Schedulatore
    private OSScheduler mScheduler;

    // Server e utente
    private String mServerBaseUrl;
    private String mServerArea;
    private String mServerUser;

    // Attivazioni
    private boolean mBeaconEnabled = false;
    private boolean mEventBeaconEnabled = false;

    // Impostazioni e regione beacon evento
    private String mEventBeaconRegionUuid = "";
    private String mEventBeaconRegionMajor = "";
    private String mEventBeaconRegionMinor = "";

    // Lista mittenti
    private boolean mAlarmMonitorBeaconEnabled = false;
    private ArrayList<String> mAlarmBeaconUuid = new ArrayList<String>();
    private ArrayList<Integer> mAlarmBeaconMajor = new ArrayList<Integer>();
    private ArrayList<Integer> mAlarmBeaconMinor = new ArrayList<Integer>();

    //------------------------------------------------
    // Distance beacons
    //------------------------------------------------
    private boolean mDistanceBeaconEnabled = false;
    private String mDistanceBeaconUuid = "";
    private String mDistanceBeaconMajor = "";
    private String mDistanceBeaconMinor = "";
    private double mDistanceBeaconRangeMeters = 1.0;
    private double mDistanceBeaconDevice1MeterRssi = 0;
    private String mDistanceBeaconDevicesSpecs = "";
    private int mDistanceBeaconLocalSensibility = 0;
    private DistanceHistogramCalculator mDistanceBeaconCalcDistance;
    private double mDistanceBeaconDefault1MeterRssi = 0;

    //------------------------------------------------
    // Location beacons
    //------------------------------------------------
    private boolean mLocationBeaconEnabled = false;
    private String mLocationBeaconUuid = "";
    private String mLocationBeaconMajor = "";
    private double mLocationBeaconRangeMeters = 4.0;
    private double mLocationBeaconDevice1MeterRssi = 0;
    private String mLocationBeaconDevicesSpecs = "";
    private DistanceHistogramCalculator mLocationBeaconCalcDistance;

    //------------------------------------------------
    // Alarm beacons
    //------------------------------------------------
    // Flag
    private AtomicBoolean mAlarmDiscoveredBeacon = new AtomicBoolean( false );
    private Thread mAlarmDiscoveredResetThread = null;
    // Timeout Allarme
    private int mAlarmTimeoutSec = 10;
    // Timeout ripristino sucessivo
    private int mAlarmIntervalSec = 30;
    private Thread mAlarmNotificationThread = null;


    //------------------------------------------------
    // For all beacons
    //------------------------------------------------

    // Stato beacon (interlock)
    private static final Object _lockBeaconTimeList = new Object();

    // Beacon evento con l'ultimo timestamp di rilevazione
    private HashMap<String, BeaconTime> mHsBeaconTimeList;
    private long mLastDistanceAlarm;
    private long mLastScanEvent;



    // Interlock ultima locazione
    private static final Object _lockLocation = new Object();

    // Ultima locazione per allarme
    private Location mLastLocation;
    private long mLastLocationUpdated;


    // Lista attuale beacons catturati
    private ComputeBeaconsThread mComputeBeaconsThread;

    // Binder espostoi
    private IBinder mBinder = new BeaconServiceBinder();

    // Flag
    private boolean mIsTopicSubscribed = false;



    /**
     * Lifecycle onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Logger.d(TAG, "BeaconService.onCreate: Initialized, Service connecting...");

        // Crea gli oggetti
        mHsBeaconTimeList = new HashMap<String, BeaconTime>();

        // Init var
        mBeaconScanner = null;
        mLocationBeaconCalcDistance = null;
        mDistanceBeaconCalcDistance = null;
        mAlarmNotificationThread = null;
        mAlarmDiscoveredResetThread = null;
        mLastDistanceAlarm = 0;
        mLastScanEvent = 0;
        mLastLocation = null;
        mLastLocationUpdated = 0;
        mComputeBeaconsThread = null;

        // Sound manager
        mBeepUtil = new BeepUtil( this );

        // Scheduler
        mScheduler = new OSScheduler( this );
        // Both jobs run every 30 seconds on a new thread each time, so their callbacks may overlap
        // with the scanner callback.
        mScheduler.addInterval( SCHEDULER_SEND_LOCATION_DISTANCE_NAME, SCHEDULER_SEND_LOCATION_DISTANCE_INTERVAL, OSScheduler.EventThread.NEW);
        mScheduler.addInterval( SCHEDULER_UPDATE_LOCATION_NAME, SCHEDULER_UPDATE_LOCATION_INTERVAL, OSScheduler.EventThread.NEW);
        mScheduler.start();

        // Registra all'EventBus (per poter ricevere il ChangedAppConfigEvent)
        if( !EventBus.getDefault().isRegistered( this ) )
            EventBus.getDefault().register( this );
    }


    /**
     * BeaconService commands
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String intentAction = StringUtils.trim( intent.getAction() );
            Logger.d(TAG, "BeaconService.onStartCommand intent action: " + intentAction);

            switch ( intentAction ){
                case INTENT_ACTION_START:
                    // The state is reset before the config is re-read, so beacons seen under the
                    // old configuration don't survive a restart.
                    clearCurrentBeaconsList();
                    readConfigParams();
                    // The foreground notification is posted only on START. Later config changes
                    // update it through updateMonitorNotification instead.
                    startForegroundService();           // IMPORTANTE: Viene eseguito solo in questo momento
                    startBeaconRanging();
                    break;

                case INTENT_ACTION_CANCEL_ALARM:
                    cancelAlarmNotification();
                    break;
            }
        }

        // START_STICKY makes the system recreate the service with a null intent. That case is
        // handled by the null check above and does nothing.
        return START_STICKY;
    }



    @Override
    public IBinder onBind(Intent intent) {
        Logger.d( TAG, "BeaconService.onBind");
        return mBinder;
    }



    /**
     * Lifecycle onDestroy()
     */
    @Override
    public void onDestroy() {
        // Termina foreground service
        stopForegroundService();

        // Rimuove topic dal server
        unsubscribeFrom30SecTopic();

        // Stop scheduler
        if( mScheduler != null )
            mScheduler.stop();

        // De-registrates from Event Bus
        if( EventBus.getDefault().isRegistered( this ) )
            EventBus.getDefault().unregister( this );

        Logger.d( TAG, "BeaconService.onDestroy");
    }



    /**
     * Restituisce la lista di beacon presenti
     * @return  Lista beacon
     */
    public Collection<MdcBeacon> getCurrentBeaconsList(){
        // This returns null until event beacons have started the compute thread.
        if( mComputeBeaconsThread != null)
            return mComputeBeaconsThread.getCurrentBeaconsList();
        else
            return null;
    }


    /**
     * Clears the current beacon list
     */
    public void clearCurrentBeaconsList(){
        synchronized ( _lockBeaconTimeList ) {
            mHsBeaconTimeList.clear();                                  // Clears beacon time list (where BeaconTime objects are stored)
        }
        if( mComputeBeaconsThread != null )
            mComputeBeaconsThread.clearCurrentBeaconsList();
    }


    //---------------------------------------------------------------------------------------------------------------------------------
    //  EventBus
    //---------------------------------------------------------------------------------------------------------------------------------



    /**
     * Esamina i messaggi ricevuti dai topic precedentemente sottoscritti.
     */
    @Subscribe
    public void onMessageTopicEvent(MessageTopicEvent messageTopicEvent) {

        // Seleziona il topic
        String topic = messageTopicEvent.getTopic();
        if (topic.contains("mdcBeaconLocationAlarm-30")) {
            Logger.d( TAG, "BeaconService.onMessageTopicEvent: " + messageTopicEvent);
            if( mAlarmMonitorBeaconEnabled ){
                // When alarm monitoring is on, the topic message also refreshes a location older
                // than two minutes, in addition to the 30-second scheduler.
                if( System.currentTimeMillis() - mLastLocationUpdated > TimeUnit.MINUTES.toMillis(2) ){
                    updateLocation();
                }
            }

            // Riavvia il ranging se l'ultimo aggiornamento risale a oltre un minuto fa
            if(System.currentTimeMillis() - mLastLocationUpdated > TimeUnit.MINUTES.toMillis(1) )
                startBeaconRanging();
        }
        Log.d(TAG, "onMessage from topic: " + messageTopicEvent.getTopic());
    }


    /**
     * Handler dell'evento di cambio di uno dei parametri di configurazione
     * @param event     Evento scatenato
     */
    @Subscribe
    public void onChangedAppConfigEvent(ChangedAppConfigEvent event) {
        Logger.d(TAG,"BeaconService.onChangedAppConfigEvent: " + event);

        // Only config categories whose name contains BEACON trigger a reload. The singleton is
        // reloaded before readConfigParams copies values from it.
        if( event.getCategory().contains("BEACON")){
            // Ricarica i parametri
            BeaconParams.getInstance().reload(); // Reload parametri
            readConfigParams();     // Ricarica le variabili in memoria
            // init() may start the compute thread or change the topic subscription, depending on
            // the newly read flags.
            init();

            // The notification is refreshed only while at least one beacon feature is active.
            // Otherwise the existing notification stays as it was.
            if( mBeaconEnabled && (mEventBeaconEnabled || mAlarmMonitorBeaconEnabled || mDistanceBeaconEnabled || mLocationBeaconEnabled) )
                updateMonitorNotification();
        }
    }



    //---------------------------------------------------------------------------------------------------------------------------------
    // OSScheduler.Callback
    //---------------------------------------------------------------------------------------------------------------------------------


    /**
     * Handler (callback) del periodic service scheduler.
     *
     * @param eventName Nome dello scheduler.
     */
    @Override
    public void onScheduledEvent(String eventName) {
        // Invia periodicamente i dati dei beacon distanza e locazione
        if( eventName.equals( SCHEDULER_SEND_LOCATION_DISTANCE_NAME ) ){
            // Stored distance and location readings are sent every 30 seconds, and only while one
            // of those features is enabled.
            if( mDistanceBeaconEnabled || mLocationBeaconEnabled )
                new SyncBeaconClient( this ).sendBeaconDistanceAndLocationData( mServerBaseUrl );
        }

        // Aggiorna periodicamente la posizione attuale (serve per inviare la posizione che ha generato l'allarme)
        else if( eventName.equals( SCHEDULER_UPDATE_LOCATION_NAME ) ){
            // The location is refreshed every 30 seconds only for alarm monitoring, so a fix is
            // ready when an alarm is sent.
            if( mAlarmMonitorBeaconEnabled)
                updateLocation();
        }
    }



    //---------------------------------------------------------------------------------------------------------------------------------
    //  BeaconService
    //---------------------------------------------------------------------------------------------------------------------------------


    /**
     * Avvia il service impostato come Foreground Service
     */
    private void startForegroundService(){
        startForeground( MONITOR_NOTIFICATION_ID, createMonitorNotification().getNotification() );
    }


    /**
     * Termina la funzione di Foreground Service + beacon monitor
     */
    private void stopForegroundService(){
        // Termina Beacon
        stopBeaconRanging();
        stopForeground(true);
        stopSelf();
    }



    /**
     * Sottoscrive il callback al topic mdcBeaconLocationAlarm-30
     */
    private void subscribeTo30SecTopic(){
        try {
            FrBaseTopics.getInstance().subscribeToTopic(FrBaseTopics.TopicCategory.INTERNAL, "mdcBeaconLocationAlarm-30");
            // The flag is set only after a successful subscribe. After a failure, the next init()
            // retries.
            mIsTopicSubscribed = true;
            Logger.d(TAG, "BeaconService.subscribeTo30SecTopic done");
        }
        catch ( Exception e){
            Logger.e(TAG, e, "subscribeTo30SecTopic error");
        }
    }



    /**
     * De-sottoscrive il callback al topic mdcBeaconLocationAlarm-30
     */
    private void unsubscribeFrom30SecTopic(){
        try {
            FrBaseTopics.getInstance().unsubscribeFromTopic(FrBaseTopics.TopicCategory.INTERNAL, "mdcBeaconLocationAlarm-30");
            Logger.d(TAG, "BeaconService.unsubscribeFrom30SecTopic done");
        }
        catch ( Exception e){
            Logger.e(TAG, e, "unsubscribeFrom30SecTopic error");
        }
        // The flag is cleared even if the unsubscribe call failed, so a later init() will try to
        // subscribe again.
        mIsTopicSubscribed = false;
    }


    /**
     * Aggiorna la posizione attuale (viene valutata sempre per poter inviare l'ultima posizione che ha scatenato l'allarme)
     * L'aggiornamento della posizione stessa avviene con ScheduledEvent UPDATE_LOCATION
     */
    private void updateLocation() {
        // Legge la locazione (inviata al server con l'allarme)
        // ************* solo con permessi garantiti *****************
        if( App.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ||
            App.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ){

            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener((Location location) -> {
                        if (location != null) {
                            // The update time is recorded for any non-null fix, even if the fix is
                            // not stored below. The topic handler relies on this timestamp.
                            mLastLocationUpdated = System.currentTimeMillis();
                            // Got last known location. In some situations this can be null.
                            synchronized (_lockLocation) {
                                Log.d(TAG, "BeaconService.updateAlarmLocationUpdate onSuccessLocation " + location);
                                // A GPS fix replaces a stored fix of equal or older time, while
                                // other providers need a strictly newer time. On a timestamp tie,
                                // GPS wins.
                                if (location.getProvider().equals(LocationManager.GPS_PROVIDER)){
                                    if( mLastLocation == null || mLastLocation.getTime() <= location.getTime() ) {
                                        mLastLocation = location;
                                        Log.d(TAG, "BeaconService.updateAlarmLocationUpdate updated GPS location");
                                    }
                                } else {
                                    if (mLastLocation == null || mLastLocation.getTime() < location.getTime()) {
                                        mLastLocation = location;
                                        Log.d(TAG, "BeaconService.updateAlarmLocationUpdate updated NETWORK location");
                                    }
                                }
                            }
                        }
                    })
                    .addOnFailureListener( e -> {
                        Log.d(TAG, "BeaconService.updateAlarmLocationUpdate onFailureLocation ");
                    });
        }
    }



    /**
     * Inizializza lo stato necessario per l'esecuzione del Beacon Service
     */
    private void init(){
        // Se i beacon evento sono attivi, avvia il thread di calcolo
        if( mEventBeaconEnabled )
            if( mComputeBeaconsThread == null || !mComputeBeaconsThread.isRunning() ){
                mComputeBeaconsThread = new ComputeBeaconsThread();
                mComputeBeaconsThread.start();
            }


        // Liste beacon generiche (allarmi, distanza e locazione): sottoscrizione al topic del server
        if( mAlarmMonitorBeaconEnabled || mDistanceBeaconEnabled || mLocationBeaconEnabled ) {
            // The topic is needed only by alarm, distance and location beacons. When all three are
            // off, the service unsubscribes.
            if( !mIsTopicSubscribed )
                subscribeTo30SecTopic();
        }
        else
            unsubscribeFrom30SecTopic();
    }



    /**
     * Start BeaconScanner ranging.
     */
    private void startBeaconRanging(){

        Logger.d(TAG, "BeaconService.startBeaconRanging");
        // init() runs before the scanner starts, so the compute thread and topic subscription
        // exist before the first beacon arrives.
        init();
        try {
            // Se attivo, lo stoppa
            if (mBeaconScanner != null)
                mBeaconScanner.stop();

            // Crea l'istanza beacon scanner
            mBeaconScanner = new BeaconScanner(this);

            //############################################
            // Beacon Extra information fields
            //############################################
            mBeaconScanner.getDefaultParser().addExtraDataField( new ExtraDataField( BEACON_BATTERY_FIELD_NAME, 8, 1) );

            mBeaconScanner.start(2);
            mBeaconScanner.setBeaconScannerListener( (Beacon beacon) -> {
                Logger.d(TAG, "BeaconService.onBeacon: " + beaconToString( beacon ) );

                mLastScanEvent = System.currentTimeMillis();

                // Beacon trovato dell'allarme
                boolean isAlarmBeacon = false;
                if( mAlarmMonitorBeaconEnabled)
                    isAlarmBeacon = filterAndDiscoverAlarmBeacon(beacon);

                // Beacon trovato di distanza
                boolean isDistanceBeacon = false;
                if( mDistanceBeaconEnabled && !isAlarmBeacon )
                    isDistanceBeacon = filterAndDiscoverDistanceBeacons(beacon);

                // Beacon trovato di locazione
                boolean isLocationBeacon = false;
                if( mLocationBeaconEnabled && !isAlarmBeacon && !isDistanceBeacon )
                    isLocationBeacon = filterAndDiscoverLocationBeacons(beacon);

                // Beacon evento
                if ( mEventBeaconEnabled && !isAlarmBeacon && !isDistanceBeacon && ! isLocationBeacon)
                    filterAndDiscoverEventBeacon(beacon);
            });
            Logger.d(TAG, "BeaconService.startBeaconRanging: Ranging started");
        } catch (Exception e) {
            Logger.e(e);
        }
    }


    private void stopBeaconRanging(){
        Logger.d(TAG, "BeaconService.stopBeaconRanging");

        if( mComputeBeaconsThread != null && mComputeBeaconsThread.isRunning() ) {
            mComputeBeaconsThread.close();
        }

        try {
            // mBeaconScanner may still be null if ranging never started. The catch absorbs that
            // case.
            mBeaconScanner.stop();
        } catch (Exception e) {}
    }



    /**
     * Legge i parametri del client e dei beacon
     */
    private void readConfigParams(){
        Logger.d(TAG,"BeaconService.readConfigParams");

        try{
            // Legge i parametri della connessione
            AppLogin appLogin = AppLogin.getInstance();
            AppLogin.ConnectionParams connectionParams = appLogin.getConnectionParams();
            AppLogin.UserParams userParams = appLogin.getUserParams();

            // Parametri SERVER di connessione
            mServerBaseUrl = connectionParams.getServerUrl();
            mServerArea = connectionParams.getServerArea();
            mServerUser = userParams.getServerUser();

            // Parametri BEACON di connessione
            BeaconParams beaconParams = BeaconParams.getInstance();
            mBeaconEnabled = beaconParams.isBeaconEnabled();

            //------------------------------------------------
            // Beacon EVENT
            //------------------------------------------------
            mEventBeaconEnabled = beaconParams.isEventBeaconEnabled();
            mEventBeaconRegionUuid = beaconParams.getEventBeaconRegionUuid();
            mEventBeaconRegionMajor = beaconParams.getEventBeaconRegionMajor();
            mEventBeaconRegionMinor = beaconParams.getEventBeaconRegionMinor();

            //------------------------------------------------
            // Beacon ALARM
            //------------------------------------------------
            mAlarmMonitorBeaconEnabled = beaconParams.isAlarmBeaconEnabled();

            // Timeout Allarme
            mAlarmTimeoutSec = beaconParams.getAlarmBeaconCancelAlarmtimeoutSec();
            // Timeout ripristino sucessivo
            mAlarmIntervalSec = beaconParams.getAlarmBeaconAlarmIntervalSec();

            // Lista beacon
            mAlarmBeaconUuid.clear();
            StringTokenizer stuuid = new StringTokenizer( beaconParams.getAlarmBeaconUuid(), ";" );
            while(stuuid.hasMoreElements())
                mAlarmBeaconUuid.add( stuuid.nextString() );

            mAlarmBeaconMajor.clear();
            StringTokenizer stmajor = new StringTokenizer( beaconParams.getAlarmBeaconMajor(), ";" );
            while(stmajor.hasMoreElements())
                mAlarmBeaconMajor.add( NumberUtils.toInt( stmajor.nextString() ) );

            mAlarmBeaconMinor.clear();
            StringTokenizer stminor = new StringTokenizer( beaconParams.getAlarmBeaconMinor(), ";" );
            while (stminor.hasMoreElements())
                mAlarmBeaconMinor.add( NumberUtils.toInt( stminor.nextString() ) );

            //------------------------------------------------
            // Beacon DISTANCE alarm
            //------------------------------------------------
            mDistanceBeaconDevicesSpecs = beaconParams.getDistanceBeaconDevicesSpecs();

            mDistanceBeaconEnabled = beaconParams.isDistanceBeaconEnabled();
            mDistanceBeaconUuid = beaconParams.getDistanceBeaconUuid();
            mDistanceBeaconMajor = beaconParams.getDistanceBeaconMajor();
            mDistanceBeaconMinor = beaconParams.getDistanceBeaconMinor();
            mDistanceBeaconRangeMeters = beaconParams.getDistanceBeaconRangeMetersAlarm();
            mDistanceBeaconDevice1MeterRssi = beaconParams.getDistanceBeaconDevice1MeterRssi();
            mDistanceBeaconLocalSensibility = beaconParams.getDistanceBeaconLocalSensibility();

            //------------------------------------------------
            // Beacon LOCATION
            //------------------------------------------------
            mLocationBeaconDevicesSpecs = beaconParams.getLocationBeaconDevicesSpecs();

            mLocationBeaconEnabled = beaconParams.isLocationBeaconEnabled();
            mLocationBeaconUuid = beaconParams.getLocationBeaconUuid();
            mLocationBeaconMajor = beaconParams.getLocationBeaconMajor();
            mLocationBeaconRangeMeters = beaconParams.getLocationBeaconRangeMeters();
            mLocationBeaconDevice1MeterRssi = beaconParams.getLocationBeaconDevice1MeterRssi();

            Logger.d(TAG,"\nBeaconService.readConfigParams: params" +
                    "\n\t\tServerUrl:                       " + mServerBaseUrl+
                    "\n\t\tServerArea:                      "  + mServerArea+
                    "\n\t\tServerUser:                      "  + mServerUser+
                    "\n\t\tEventBeaconEnabled:              "  + mEventBeaconEnabled+
                    "\n\t\tEventBeaconRegionUuid:           "  + mEventBeaconRegionUuid+
                    "\n\t\tEventBeaconRegionMajor:          "  + mEventBeaconRegionMajor+
                    "\n\t\tEventBeaconRegionMinor:          "  + mEventBeaconRegionMinor+

                    // ALARM BEACON PARAMS
                    "\n\t\tBeaconDevicesSpecs:              "  + mDistanceBeaconDevicesSpecs+
                    "\n\t\tAlarmMonitorBeaconEnabled:       "  + mAlarmMonitorBeaconEnabled+
                    "\n\t\tAlarmTimeoutSec:                 "  + mAlarmTimeoutSec+
                    "\n\t\tAlarmIntervalSec:                "  + mAlarmIntervalSec+
                    "\n\t\tAlarmBeaconUuid:                 "  + mAlarmBeaconUuid+
                    "\n\t\tAlarmBeaconMajor:                "  + mAlarmBeaconMajor+
                    "\n\t\tAlarmBeaconMinor:                "  + mAlarmBeaconMinor+
                    // DISTANCE ALARM BEACON PARAMS
                    "\n\t\tDistanceBeaconEnabled:           "  + mDistanceBeaconEnabled+
                    "\n\t\tDistanceBeaconUuid:              "  + mDistanceBeaconUuid+
                    "\n\t\tDistanceBeaconMajor:             "  + mDistanceBeaconMajor+
                    "\n\t\tDistanceBeaconMinor:             "  + mDistanceBeaconMinor+
                    "\n\t\tDistanceRangeMeters:             "  + mDistanceBeaconRangeMeters+
                    "\n\t\tDistanceDevice1MeterRssi:        "  + mDistanceBeaconDevice1MeterRssi+
                    "\n\t\tDistanceBeaconLocalSensibility:  "  + mDistanceBeaconLocalSensibility+
                    // LOCATION ALARM BEACON PARAMS
                    "\n\t\tLocationBeaconEnabled:           "  + mLocationBeaconEnabled+
                    "\n\t\tLocationBeaconUuid:              "  + mLocationBeaconUuid+
                    "\n\t\tLocationBeaconMajor:             "  + mLocationBeaconMajor+
                    "\n\t\tLocationBeaconRangeMeters:       "  + mLocationBeaconRangeMeters+
                    "\n\t\tLocationBeaconDevice1MeterRssi:  "  + mLocationBeaconDevice1MeterRssi
            );

            Logger.d(TAG,"BeaconService.readConfigParams param readed");

        } catch ( Exception e ){
            Logger.e(e);
        }
    }

    //# ****************************************************************************************************************
    //# **************    NOTIFICA PERSISTENTE CON IL BEACON SERVICE IN ESECUZIONE SEMPRE IN FOREGROUND   **************
    //# ****************************************************************************************************************


    /**
     * Crea la notifica persistente che viene visualizzata quando il servizio è attivo, in primo piano.
     *
     * @return  Notifica creata
     */
    private MdcNotificationManager.MdcNotification createMonitorNotification(){
        MdcNotificationManager.NotificationType notificationType = MdcNotificationManager.NotificationType.BEACON_MONITOR;
        String title = getResources().getString( R.string.title_notification_channel_beacon_service );
        String text = "";

        // Lines are joined with "<br/>", so the big text is expected to be rendered as HTML by the
        // notification builder.
        if( mAlarmMonitorBeaconEnabled || mDistanceBeaconEnabled || mLocationBeaconEnabled ) {
            notificationType = MdcNotificationManager.NotificationType.BEACON_ALARM_MONITOR;

            if( mAlarmMonitorBeaconEnabled )
                text = "- " + getResources().getString( R.string.title_notification_channel_alarm_button );

            if( mDistanceBeaconEnabled ) {
                if (text.isEmpty())
                    text = "- ";
                else
                    text += "<br/>- ";

                text += getResources().getString(R.string.title_notification_distance_service);
            }

            if( mLocationBeaconEnabled ) {
                if (text.isEmpty())
                    text = "- ";
                else
                    text += "<br/>- ";

                text += getResources().getString( R.string.title_notification_location_service );
            }
        }


        MdcNotificationManager.MdcNotificationBuilder builder = MdcNotificationManager.MdcNotificationBuilder.create( this, MONITOR_NOTIFICATION_ID, notificationType );
        builder.setSmallIcon( R.drawable.mdc_notification_icon_alarm_beacon )
                .setContentTitle( title )
                .setWhen( System.currentTimeMillis() )
                .setBigText( text )
                .setOngoing( true );        // Lo setta "ongoing", ossia residente
        return builder.build();
    }


    /**
     * Aggiorna la notifica persistente del monitor
     */
    private void updateMonitorNotification(){
        // Aggiorna la notifica MONITOR
        MdcNotificationManager.getInstance().showNotification( createMonitorNotification() );
    }





    //# ****************************************************************************************************************
    //# **************    NOTIFICA ALARM NON CANCELLABILE DURANTE IL COUNTDOWN    **************
    //# ****************************************************************************************************************




    /**
     * Gestisce le notify e la sua evoluzione
     * @param alarmBeacon   Beacon responsabile dell'allarme, inviato insieme all'allarme
     */
    private void showAlarmNotification( String alarmBeacon ){
        // Intent per la chiusura
        Intent intent = new Intent( this, BeaconService.class );
        intent.setAction( INTENT_ACTION_CANCEL_ALARM );
        // The request code is 0 and FLAG_UPDATE_CURRENT is set, so every alarm notification reuses
        // the same PendingIntent. The cancel action always reaches the current countdown thread
        // through mAlarmNotificationThread.
        PendingIntent pendingIntent = PendingIntent.getService( this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Notification manager
        final MdcNotificationManager mnm = MdcNotificationManager.getInstance();


        // Notification base
        final MdcNotificationManager.MdcNotificationBuilder mnb = MdcNotificationManager.MdcNotificationBuilder.create( this, ALARM_NOTIFICATION_ID, MdcNotificationManager.NotificationType.ALARM_BUTTON );
        mnb .setSmallIcon( android.R.drawable.stat_sys_warning )
                .setContentTitle( getResources().getString(R.string.msg_notification_channel_alarm_abort) )
                .setOngoing( true )
                .setPlaySound(true);

        // Imposta barra di progresso
        mnb.setProgress( mAlarmTimeoutSec ,0 /*currentTimeout */, false );

        // Aggiunge il pulsante Azione
        mnb.addAction( R.drawable.mdc_notification_icon, getResources().getString( R.string.lbl_cancel), pendingIntent);

        // Thread : usato come contatore o per aggiornare la notifica
        mAlarmNotificationThread = new Thread(){
            // Attuale contatore
            private int currentTimeout = 0;

            @Override
            public void run() {
                // Thread attivo o no ?
                AtomicBoolean isRunning = new AtomicBoolean( true );

                while( isRunning.get() ){
                    // ************************ WAIT (O INTERRUCTED)*******************************
                    // Attende 1 sec.
                    ThreadUtil.sleep( TimeUnit.SECONDS.toMillis(1), new ThreadUtil.InterruptedCallback() {
                        @Override
                        public void onInterrupted() {
                            // An interrupt during the wait means the user cancelled. The loop ends
                            // without sending, and the notification is removed.
                            isRunning.set( false );
                            // Cancella notifica
                            mnm.cancelNotification( BeaconService.this, ALARM_NOTIFICATION_ID );
                        }
                    });

                    if( isRunning.get() ){
                        // ************************ CONTEGGIO (E UPDATE BARRA DI SCORRIMENTO)**********************
                        // Incrementa contatore
                        currentTimeout++;

                        // Imposta il contatore
                        mnb.setProgress( mAlarmTimeoutSec, currentTimeout, false );
                        // Mostra la notifica
                        mnm.showNotification( mnb.build() );


                        // ************************ SEND ALARM************************************
                        if( currentTimeout >= mAlarmTimeoutSec ){

                            // Imposta il flag a termino
                            isRunning.set( false );

                            // Aggiorna la notifica
                            mnb .setContentTitle( getResources().getString( R.string.msg_notification_channel_alarm_sent ) )
                                .setProgress(0, 0, false)
                                .setOngoing( false )
                                .clearActions();

                            // Aspetta un po per completare la "grafica"
                            try {
                                Thread.sleep( TimeUnit.SECONDS.toMillis(1) );
                            } catch (InterruptedException e) { }

                            // Imposta la notifica
                            mnm.showNotification( mnb.build() );

                            // Invia l'allarme
                            sendAlarm( alarmBeacon );
                        }
                    }
                }
            }
        };

        // Avvia il thread
        mAlarmNotificationThread.start();

        // Mostra la notifica
        mnm.showNotification( mnb.build() );
    }


    /**
     * Cancella la notifica Alarm
     */
    private void cancelAlarmNotification(){
        try {
            MdcNotificationManager.getInstance().cancelNotification( this, ALARM_NOTIFICATION_ID );

            if( mAlarmNotificationThread != null )
                mAlarmNotificationThread.interrupt();
        } catch ( Exception e ){}
    }




    //# ****************************************************************************************************************
    //# **************    GESTIONE DEL FLAG DI FINITO ALLARME     ****************************
    //# ****************************************************************************************************************

    /**
     * Imposta il flag di avvenuta generazione de un allarme al server (o comunque e` ancora in countdown...)
     */
    private void setAlarmBeaconDiscovered(){
        // The flag is set before the countdown starts, so sightings arriving during the countdown
        // cannot start a second one.
        mAlarmDiscoveredBeacon.set( true );

        // Avvia il titmer di abbassamento flag
        resetAlarmBeaconDiscoveredDelayed();
    }


    /**
     * Restituisce il flag di avvenuta generazione di un allarme al server.
     * Questo flag e` utilizzato per dare un tempo minimo prima di generare un secondo allarme.
     */
    private boolean isAlarmBeaconDiscovered(){
        return mAlarmDiscoveredBeacon.get();
    }


    /**
     * Avvia un thread che aspetta il timeout per impostare a false il flag di allarme generato
     */
    private void resetAlarmBeaconDiscoveredDelayed(){
        // Ferma il thread di attesa
        try {
            if( mAlarmDiscoveredResetThread != null )
                mAlarmDiscoveredResetThread.interrupt();
        } catch ( Exception e ){}

        mAlarmDiscoveredResetThread = new Thread(){
            @Override
            public void run() {
                // Aspetta l'interval
                ThreadUtil.sleep( TimeUnit.SECONDS.toMillis( mAlarmIntervalSec) );
    
                // Imposta a false
                mAlarmDiscoveredBeacon.set( false );
            }
        };

        // Starta il thread
        mAlarmDiscoveredResetThread.start();
    }




    //# ****************************************************************************************************************
    //# ******************************    UTILITY PER FILTRARE I BEACON TROVATI    ******************************
    //# ****************************************************************************************************************


    /**
     * Chiama il sound manager per generare un BEEP di allarme.
     * Un beep di allarme non può suonare più di 1 volta ogni 300 msec.
     */
    private void doDistanceAlarm(){
        long current = System.currentTimeMillis();
        // Beeps closer together than 300 ms are dropped, which limits the sound rate when readings
        // arrive in bursts.
        if( current - mLastDistanceAlarm >= DISTANCE_ALARM_MIN_INTERVAL) {
            mLastDistanceAlarm = current;

            //##################################################################
            // Sound STANDARD
            //##################################################################
            mBeepUtil.beep( BeepUtil.BeepType.ALERT, 150, DISTANCE_ALARM_MAX_VOLUME );
        }
    }


    /**
     * Distingue i beacon alarm dagli altri. Nel caso sia un allarme lo genera.
     *
     * @param beacon    Beacon trovato dalla libreria
     * @return          TRUE: gli estremi forniti vanno bene e contengono un mittente di allarme
     */
    private boolean filterAndDiscoverAlarmBeacon(Beacon beacon){


        //----------------------------------------
        // Uuid
        //----------------------------------------
        boolean result = false;

        String beaconString = "";
        // All three lists are checked independently, so any configured UUID combined with any
        // configured major and any configured minor counts as an alarm beacon. The lists do not
        // form paired tuples.
        if( mAlarmBeaconUuid.contains( beacon.getId1().toString() ) && mAlarmBeaconMajor.contains( beacon.getId2().toInt() ) && mAlarmBeaconMinor.contains( beacon.getId3().toInt() ) ) {
            beaconString = beaconToString( beacon );
            result = true;
        }

        if( result ){
            // Evita di inviare più allarmi consecutivi
            if( !isAlarmBeaconDiscovered() ) {

                // Imposta il flag: il beacon e stato trovato e viene segnalato
                setAlarmBeaconDiscovered();

                // Genera il timer alarm visualizzabile dall'utente. Passa anche l'info beacon
                showAlarmNotification( beaconString );
            }
        }

        return result;
    }


    /**
     * Filtra i beacon distanza dagli altri. Se il beacon e` entro il range genera l'allarme di distanza
     * e memorizza il dato per l'invio al server.
     *
     * @param beacon    Beacon trovato dalla libreria
     * @return          TRUE: gli estremi forniti vanno bene e contengono un mittente di allarme DISTANZA
     */
    private boolean filterAndDiscoverDistanceBeacons(Beacon beacon){

        // Beacon distanza logging
        Logger.d(TAG, "filterAndDiscoverDistanceBeacons: " + beacon);

        //----------------------------------------
        // Uuid
        //----------------------------------------
        boolean result = false;
        // A beacon matches here when its UUID and major equal the configured distance values and
        // its minor differs from the configured minor. A match returns true even if the RSSI
        // filter below then drops the reading, so the location and event checks still skip it.
        if( beacon.getId1().toString().equals( mDistanceBeaconUuid ) && beacon.getId2().toString().equals( mDistanceBeaconMajor ) && !beacon.getId3().toString().equals( mDistanceBeaconMinor ) ) {
            result = true;

            // Readings at or below -90 dBm are ignored for distance, but the beacon still counts
            // as a distance beacon.
            if (beacon.getRssi() > DISTANCE_MIN_RSSI) {
                if (mDistanceBeaconCalcDistance == null) {
                    mDistanceBeaconCalcDistance = new DistanceHistogramCalculator( mDistanceBeaconDevicesSpecs );
                    mDistanceBeaconDefault1MeterRssi = mDistanceBeaconCalcDistance.getDevice1MeterRssi();
                }

                // Imposta gli estremi (Device 1 Meter RSSI)
                if ( mDistanceBeaconDevice1MeterRssi != 0 )
                    mDistanceBeaconCalcDistance.setDevice1MeterRssi( mDistanceBeaconDevice1MeterRssi );
                else
                    mDistanceBeaconCalcDistance.setDevice1MeterRssi( mDistanceBeaconDefault1MeterRssi );

                // Sensibilità locale (in percentuale)
                if( mDistanceBeaconLocalSensibility != 0 ) {
                    // The sensitivity is a percentage applied to the magnitude of the calculator's
                    // current 1-meter RSSI. For example, with an RSSI of -59 and a sensitivity of
                    // 10: 59 + 59 * 10 / 100 = 64.9. The stored value is positive after this step.
                    double old = mDistanceBeaconCalcDistance.getDevice1MeterRssi();
                    old = Math.abs(old);
                    double sensibility = ((double) mDistanceBeaconLocalSensibility);
                    double newValue = old + ((old * sensibility) / 100.0);
                    mDistanceBeaconCalcDistance.setDevice1MeterRssi(newValue);
                }


                // Calcola la distanza per il beacon ricevuto
                double distance = mDistanceBeaconCalcDistance.calculate( beacon );
                boolean isWithDistance = false;
                // A distance of zero or less is treated as no valid estimate and never raises the
                // alarm.
                if( distance > 0 && distance <= mDistanceBeaconRangeMeters )
                    isWithDistance = true;


                if( isWithDistance ){
                    // Genera l'allarme di distanza
                    doDistanceAlarm();

                    // Memorizza il dato per l'invio al server
                    storeDistanceBeacon( beacon, distance );
                }
            }
        }

        return result;
    }


    /**
     * Filtra i beacon location dagli altri e memorizza il dato per l'invio al server.
     *
     * @param beacon    Beacon trovato dalla libreria
     * @return          TRUE: gli estremi forniti vanno bene e contengono un mittente di allarme POSIZIONE
     */
    private boolean filterAndDiscoverLocationBeacons(Beacon beacon){
        //----------------------------------------
        // Match Uuid
        //----------------------------------------
        boolean result = false;

        if( beacon.getId1().toString().equals( mLocationBeaconUuid ) && beacon.getId2().toString().equals( mLocationBeaconMajor ) ) {

            result = true;

            // The calculator is built lazily on the first match from the device specs read at that
            // time. Later spec changes are not picked up by an existing instance.
            if (mLocationBeaconCalcDistance == null)
                mLocationBeaconCalcDistance = new DistanceHistogramCalculator( mLocationBeaconDevicesSpecs );

            // Imposta gli estremi (Device 1 Meter RSSI)
            if ( mLocationBeaconDevice1MeterRssi != 0 )
                mLocationBeaconCalcDistance.setDevice1MeterRssi( mLocationBeaconDevice1MeterRssi );


            // Calcola la distanza per il beacon ricevuto
            double distance = mLocationBeaconCalcDistance.calculate( beacon );


            // Memorizza il dato per l'invio al server
            storeLocationBeacon( beacon, distance );
        }

        return result;
    }


    /**
     * Esamina (solo uuid, major e minor) e conserva i beacon EVENT trovati.
     *
     * @param beacon    Beacon trovato dalla libreria
     */
    private void filterAndDiscoverEventBeacon(Beacon beacon){
        //----------------------------------------
        // Estrae i dati
        //----------------------------------------
        boolean uuidFound = mEventBeaconRegionUuid.isEmpty() || mEventBeaconRegionUuid.equals( beacon.getId1().toString() );
        // An empty configured field acts as a wildcard, so with all three empty every leftover
        // beacon is tracked as an event beacon.
        boolean majorFound = mEventBeaconRegionMajor.isEmpty() ||  mEventBeaconRegionMajor.equals( beacon.getId2().toString() );
        boolean minorFound = mEventBeaconRegionMinor.isEmpty() ||  mEventBeaconRegionMinor.equals( beacon.getId3().toString() );


        //----------------------------------------
        // Se uuid, major e minor corrispondono (diversamente esce scartando)
        //----------------------------------------
        if( uuidFound && majorFound && minorFound ) {

            //----------------------------------------
            // Thread safe locker
            //----------------------------------------
            synchronized ( _lockBeaconTimeList ) {
                // Costruisce il system time
                long millis = System.currentTimeMillis();

                // Key
                String key = beacon.getId1() + "-" + beacon.getId2() + "-" + beacon.getId3();

                // Rimuove il beacon dall'hash map (se esistente)
                mHsBeaconTimeList.remove( key );

                // Aggiunge il beacon alla lista e aggiunge il BeaconTime
                mHsBeaconTimeList.put( key, new BeaconTime( beacon, millis ) );
            }
        }
    }




    //# ****************************************************************************************************************
    //# ********************************    UTILITY PER GENERARE L'ALARM DI BEACON    **********************************
    //# ****************************************************************************************************************


    /**
     * Memorizza il beacon distanza, con la sua distanza dal telefono, per l'invio al server.
     *
     * @param beacon        Beacon trovato dalla libreria
     * @param distance      Distanza corrente del beacon dal telefono
     */
    private void storeDistanceBeacon(Beacon beacon, double distance){

        String extraDataJson = "";
        if( beacon.isExtraDataFields() ) {
            int batt = beacon.getExtraDataFieldInt( BEACON_BATTERY_FIELD_NAME );
            // The battery field is attached only when its value is positive. Otherwise the stored
            // extra data stays an empty string.
            if( batt > 0 ) {
                BeaconExtraData item = new BeaconExtraData( batt );
                Gson gson = new Gson();
                extraDataJson = gson.toJson( item );
            }
        }

        // Imposta i dati raccolti
        LocationAndDistanceBeaconStore.getInstance().add( new LocationAndDistanceBeaconSendData( beacon.getId1().toString(), beacon.getId2().toString(), beacon.getId3().toString(), beacon.getRssi(), distance, beacon.getTimeStamp(), extraDataJson, "DISTANCE" ) );
    }


    /**
     * Memorizza il beacon location, con la sua distanza dal telefono, per l'invio al server.
     *
     * @param beacon        Beacon trovato dalla libreria
     * @param distance      Distanza corrente del beacon dal telefono
     */
    private void storeLocationBeacon(Beacon beacon, double distance){

        String extraDataJson = "";
        if( beacon.isExtraDataFields() ) {
            int batt = beacon.getExtraDataFieldInt( BEACON_BATTERY_FIELD_NAME );
            if( batt > 0 ) {
                BeaconExtraData item = new BeaconExtraData( batt );
                Gson gson = new Gson();
                extraDataJson = gson.toJson( item );
            }
        }

        // Imposta i dati raccolti
        LocationAndDistanceBeaconStore.getInstance().add( new LocationAndDistanceBeaconSendData( beacon.getId1().toString(), beacon.getId2().toString(), beacon.getId3().toString(), beacon.getRssi(), distance, beacon.getTimeStamp(), extraDataJson, "LOCATION" ) );
    }


    /**
     * Procede all'invio dell'allarme collegato al beacon.
     */
    private void sendAlarm(String alarmBeacon){
        Logger.d(TAG, "BeaconService.sendAlarm");

        try {
            // The lock keeps the location callback from swapping mLastLocation while this alarm is
            // being built and sent.
            synchronized ( _lockLocation ) {            // Thread safe
                Location loc = mLastLocation;

                AlarmBeaconLocationSendData data = new AlarmBeaconLocationSendData();
                data.setMillis( System.currentTimeMillis() );
                data.setTimeZone( DateTimeUtil.getTimeZoneJSon() );

                // With no fix yet, the alarm is sent with only the time and time zone. The
                // alarmbeacon extra is added only when a location exists.
                if( loc != null ){
                    data.setHorizontalAccuracy( loc.getAccuracy() );

                    // Vertical accuracy is only available from API 26. Older devices fall back to
                    // the horizontal accuracy.
                    if( Build.VERSION.SDK_INT < 26 )
                        data.setVerticalAccuracy( loc.getAccuracy() );
                    else
                        data.setVerticalAccuracy( loc.getVerticalAccuracyMeters() );

                    data.setLatitude( loc.getLatitude() );
                    data.setLongitude( loc.getLongitude() );
                    data.setAltitude( loc.getAltitude() );
                    data.setSpeed( loc.getSpeed() );

                    data.addExtra("provider", loc.getProvider() );
                    data.addExtra("fixtime", DateTimeUtil.convertTimeToString( new Date(loc.getTime()), 20 ) );
                    data.addExtra("fixdate", DateTimeUtil.convertDateToString( new Date(loc.getTime()), 2 ) );

                    data.addExtra("alarmbeacon", alarmBeacon );
                }

                // Invia i dati
                SyncBeaconClient syncBeaconClient = new SyncBeaconClient( this );
                syncBeaconClient.sendLocationData( mServerBaseUrl, mServerArea, mServerUser, data );

                Logger.d(TAG, "BeaconService.sendAlarm alarm sended");
            }

        } catch ( SecurityException e ){
            Logger.e(e);
        }
    }

    /**
     * A null beacon yields an empty string.
     */
    private String beaconToString(Beacon beacon){
        String beaconString = "";
        if( beacon != null )
            beaconString = beacon.getId1() + " - " + beacon.getId2() + " - " + beacon.getId3();
        return beaconString;
    }




    //# ****************************************************************************************************************
    //# *************************************    THREAD PER I CALCOLI DI DISTANZA    ***************************************
    //# ****************************************************************************************************************


    /**
     * Thread che si occupa di tenere aggiornata la mappa dei beacon trovati.
     * Inoltre invia la notifica che un beacon e' stato trovato (range beacon)
     */
    private class ComputeBeaconsThread extends Thread{
        // Intervallo in millisecondis
        private static final int INTERVAL_MILLIS = 1000;

        // Running flag
        private boolean mIsRunning = false;

        // Interlock Beacons list
        private final Object _lockBeaconsList = new Object();

        private ArrayList<MdcBeacon> mPreviousBeaconList;   // Lista precedente
        private ArrayList<MdcBeacon> mCurrentBeaconList;    // Lista attuale
        private ArrayList<MdcBeacon> mCurrentBeaconListCopy;// Copia pubblica della lista attuale

        // Callback di chiusura
        private OnCloseListener mOnCloseListener;

        ComputeBeaconsThread(){
            mOnCloseListener = null;

            // Crea le liste dei beacon
            mPreviousBeaconList = new ArrayList<MdcBeacon>();
            mCurrentBeaconList = new ArrayList<MdcBeacon>();
            mCurrentBeaconListCopy = new ArrayList<MdcBeacon>();
        }


        /**
         * Restituisce il beacon presente nella lista precedente
         *
         * @param lookForThisCode   Beacon da cercare
         * @return                  Beacon trovato (null se non presente)
         */
        private MdcBeacon getPreviousBeacon(MdcBeacon lookForThisCode) {
            for (MdcBeacon beaconCode : mPreviousBeaconList) {
                if (beaconCode.getId1().equals( lookForThisCode.getId1() ) &&
                        beaconCode.getId2().equals( lookForThisCode.getId2() ) &&
                        beaconCode.getId3().equals( lookForThisCode.getId3() ) )
                    return beaconCode;
            }
            return null;
        }


        /**
         * Invia l'evento con la lista dei beacon trovati
         *
         * @param mDiscoveredBeaconListCopy Lista beacon da mandare con l'evento
         */
        private void sendBeaconDiscoveredBroadcast( ArrayList<MdcBeacon> mDiscoveredBeaconListCopy) {
            BeaconDiscoveredEvent event = new BeaconDiscoveredEvent( mDiscoveredBeaconListCopy );
            EventBus.getDefault().post( event );
        }


        /**
         * Chiude il thread
         */
        public void close(){
            close( null );
        }


        /**
         * Chiude il thread e notifca al relativo callback la chiusura effettiva
         */
        public void close( OnCloseListener onCloseListener ){
            Logger.d("BeaconService.ComputeBeaconsThread.close");
            mOnCloseListener = onCloseListener;
            mIsRunning = false;
            // The interrupt cuts the one-second wait short. The mIsRunning check after the sleep
            // then skips the final pass.
            interrupt();
        }


        /**
         * Restituisce lo stato del thread
         */
        boolean isRunning(){
            return mIsRunning;
        }


        /**
         * Restituisce la lista di beacon attuale
         */
        Collection<MdcBeacon> getCurrentBeaconsList(){
            synchronized ( _lockBeaconsList ) {
                Logger.d("BeaconService.ComputeBeaconsThread.getCurrentBeaconsList: " + mCurrentBeaconListCopy);
                return mCurrentBeaconListCopy;
            }
        }


        /**
         * Cancella la lista dei beacon
         */
        void clearCurrentBeaconsList(){
            synchronized ( _lockBeaconsList ) {
                Logger.d("BeaconService.ComputeBeaconsThread.clearCurrentBeaconsList");
                mCurrentBeaconList.clear();
                mPreviousBeaconList.clear();
                mCurrentBeaconListCopy.clear();
            }
        }


        @Override
        public void run() {
            mIsRunning = true;
            // mIsRunning is set inside run(), so isRunning() is false between start() and the
            // first execution. A second init() in that window can start another thread.
            while (mIsRunning) {
                // Attende ....
                ThreadUtil.sleep(INTERVAL_MILLIS);

                // Controlla il running, potrebbe essere stato fermato durante l'attesa
                if (mIsRunning) {
                    // CICLO
                    long currentMillis = System.currentTimeMillis();

                    // Controlla quali beacon sono stati visti troppo tempo fa (Interlock)
                    synchronized ( _lockBeaconTimeList ) {
                        // Lista dei beacon da rimuovere (in esame)
                        ArrayList<String> listToRemove = new ArrayList<String>();

                        // Seleziona le tuple da esaminare
                        for( String key : mHsBeaconTimeList.keySet() ) {
                            // Estrae il beacon time (e relativo timestamp)
                            BeaconTime beaconTime = mHsBeaconTimeList.get(key);

                            // Se il timestamp non e' quello attuale
                            if (beaconTime.getMillis() != currentMillis )
                                // Se e' piu vecchio dell'eta' massima
                                if (currentMillis - beaconTime.getMillis() > MAX_BEACON_AGE_MILLIS )
                                    listToRemove.add(key);
                        }

                        // Rimuove le chiavi con beacon piu vecchi del tempo tot. e li rimuove dall'hashmap
                        for (String key : listToRemove)
                            mHsBeaconTimeList.remove(key);

                        // Aggiorna la lista dei beacon (beacon list)
                        mCurrentBeaconList.clear();
                        Iterator<BeaconTime> iterator = mHsBeaconTimeList.values().iterator();
                        while (iterator.hasNext()) {
                            BeaconTime beaconTime = iterator.next();
                            Beacon beacon = beaconTime.getBeacon();
                            MdcBeacon mdcBeacon = new MdcBeacon( beacon.getBeaconTypeCode(), beacon.getId1().toString(), beacon.getId2().toString(), beacon.getId3().toString(), beacon.getServiceUuid(), beacon.getDistance(), beacon.getManufacturer(), beacon.getRssi(), beacon.getTxPower() );
                            mCurrentBeaconList.add( mdcBeacon );
                        }
                    }


                    // "mCurrentBeaconList" aggiornato all'interlock preservato
                    synchronized ( _lockBeaconsList ) {
                        // Determina se la lista cambiata
                        boolean beaconListChanged = false;

                        // A change in size, a beacon that is new compared with the previous
                        // snapshot, or a distance moving by more than 0.5 m counts as a change.
                        // Smaller distance jitter posts no event.
                        if (mCurrentBeaconList.size() != mPreviousBeaconList.size())
                            beaconListChanged = true;
                        else {
                            // Determina se i beacon sono diversi
                            for (MdcBeacon beaconCode : mCurrentBeaconList) {
                                // Se non e' presente, inutile controllare la distanza
                                MdcBeacon previousBeaconCode = getPreviousBeacon( beaconCode );
                                if (previousBeaconCode == null ) {
                                    beaconListChanged = true;
                                    break;
                                }

                                // Se e' cambiata la distanza
                                double diff = Math.abs(beaconCode.getDistance() - previousBeaconCode.getDistance());

                                // Se anche un solo beacon e` cambiato in modo evidente, evita di proseguire
                                if( diff > MIN_BEACON_DISTANCE_TO_CHANGE_METERS ) {
                                    beaconListChanged = true;
                                    break;
                                }
                            }
                        }

                        // Aggiorna la lista su cambiamento
                        if( beaconListChanged ){
                            // Aggiorna la lista dei pregressi e dei correnti scoperti
                            mPreviousBeaconList.clear();

                            // Clones are stored so later edits to the current objects cannot alter
                            // the comparison baseline.
                            for (MdcBeacon code : mCurrentBeaconList)
                                mPreviousBeaconList.add( code.clone() );

                            // Aggiorna la copia pubblica della lista trovata
                            mCurrentBeaconListCopy = (ArrayList<MdcBeacon>) mCurrentBeaconList.clone();

                            // Invia l'evento
                            sendBeaconDiscoveredBroadcast( mCurrentBeaconListCopy );

                            Logger.d("BeaconService.ComputeBeaconsThread.run beaconListChanged");
                        }
                    }
                }
            }

            // Esegue il listener callback
            if( mOnCloseListener != null )
                mOnCloseListener.onClosed();
        }
    }









    //# ****************************************************************************************************************
    //# ******************************************    INNER CLASSES    ****************************************************
    //# ****************************************************************************************************************


    /**
     * Interfaccia per gestire il retro chiamata dell'evento onClose del thread aggiornamento beacons.
     */
    private interface OnCloseListener{
        public void onClosed();
    }


    /**
     * Classe inner di comodo per poter tenere traccia del beacon con timestamp (ultima volta che e` stato visto).
     */
    private class BeaconTime implements Serializable {
        private Beacon beacon;
        private long millis;

        /**
         * The stored beacon is the library object itself. The compute thread reads its distance
         * and RSSI later, when it builds MdcBeacon entries.
         */
        BeaconTime(Beacon beacon, long millis) {
            this.beacon = beacon;
            this.millis = millis;
        }

        public Beacon getBeacon() {
            return beacon;
        }

        public long getMillis() {
            return millis;
        }

        public void setMillis(long millis) {
            this.millis = millis;
        }

        @Override
        public String toString() {
            return "BeaconTime{" +
                    "beacon=" + beacon +
                    ", millis=" + millis +
                    '}';
        }
    }


    /**
     * Classe da restituire all'avvio del servizio
     */
    public class BeaconServiceBinder extends Binder {
        public BeaconService getService(){
            return BeaconService.this;
        }
    }
}
