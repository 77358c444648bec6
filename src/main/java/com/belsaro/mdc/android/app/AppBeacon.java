package com.belsaro.mdc.android.app;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.support.beacon.BeaconService;
import com.belsaro.mdc.android.support.beacon.config.BeaconParams;

import java.util.Locale;

/**
 * Starts and stops beacon discovery, which runs in {@link BeaconService} (a foreground service,
 * action START) and follows the beacon settings of the config table (enablebeacons, alarm,
 * distance, location and event beacons; see {@link BeaconParams}).
 */
public class AppBeacon {

    private static final String TAG = "APP_BEACON";

    /**
     * Outcome of {@link #startDiscovering()}.
     */
    public enum BeaconStartStatus {
        /** The beacon service was started. */
        OK,
        /** Beacons are disabled in the configuration (enablebeacons). */
        BEACON_DISABLED,
        /** The device has no Bluetooth (LE) adapter. */
        BLUETOOTH_NOT_SUPPORTED,
        /** Bluetooth is switched off. */
        BLUETOOTH_DISABLED,
        /** The Bluetooth scan (API 31+) or location (older) permission is not granted. */
        PERMISSION_REQUIRED,
        /** The service could not be started. */
        ERROR
    }

    /**
     * Created lazily by getInstance. The constructor loads the beacon settings once.
     */
    private static AppBeacon instance = null;

    private AppBeacon() {
        reloadParams();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppBeacon getInstance() {
        if (instance == null) {
            instance = new AppBeacon();
        }
        return instance;
    }

    /**
     * Copies the beacon settings from the config table into BeaconParams.
     */
    private BeaconParams reloadParams() {
        // A failed reload is only logged, and the shared params are returned as they are.
        BeaconParams params = BeaconParams.getInstance();
        try {
            params.reload();
        } catch (Exception e) {
            Logger.e(TAG, e, "reloadParams");
        }
        return params;
    }

    public boolean isBeaconEnabled() {
        return BeaconParams.getInstance().isBeaconEnabled();
    }

    public boolean isAlarmBeaconEnable() {
        return BeaconParams.getInstance().isAlarmBeaconEnabled();
    }

    /**
     * Whether discovery must go on when the app is closed (background beacons or alarm beacons on).
     */
    public boolean isRequiredRunInBackground() {
        return BeaconParams.getInstance().isBeaconBackgroundEnabled();
    }

    /**
     * Makes the given beacon the alarm beacon and turns alarm monitoring on: the values are written
     * to the config table (alarmbeaconuuid/major/minor, alarmbeaconenabled, enablebeacons) and the
     * change is notified, so a running beacon service reloads them. The UUID is stored in lower case,
     * the form in which scanned beacons are compared.
     */
    public void setAlarmBeacon(String uuid, String major, String minor) {
        Logger.d(TAG, "setAlarmBeacon uuid: {}, major: {}, minor: {}", uuid, major, minor);
        AppConfig appConfig = AppConfig.getInstance();
        // Lower-cased with Locale.US so the result does not depend on the device language. Null
        // values are stored as empty strings.
        appConfig.setValue(AppConfig.ParamsKeys.PARAM_KEY_BEACONS_ALARM_UUID, uuid != null ? uuid.trim().toLowerCase(Locale.US) : "");
        appConfig.setValue(AppConfig.ParamsKeys.PARAM_KEY_BEACONS_ALARM_MAJOR, major != null ? major.trim() : "");
        appConfig.setValue(AppConfig.ParamsKeys.PARAM_KEY_BEACONS_ALARM_MINOR, minor != null ? minor.trim() : "");
        appConfig.setValue(AppConfig.ParamsKeys.PARAM_KEY_BEACONS_ALARM_ENABLED, true);
        // Turning on the alarm beacon also turns beacons on; otherwise startDiscovering would
        // return BEACON_DISABLED.
        appConfig.setValue(AppConfig.ParamsKeys.PARAM_KEY_BEACONS_ENABLED, true);
        // Reloaded before notifying, so listeners of the change read the new values from
        // BeaconParams.
        reloadParams();
        appConfig.notifyChange();
    }

    /**
     * Starts the beacon service (or makes it re-read its settings when already running).
     */
    public synchronized BeaconStartStatus startDiscovering() {
        // Settings are re-read on every start, so config changes take effect. The checks below run
        // in order, and the first one that fails decides the status.
        BeaconParams params = reloadParams();
        if (!params.isBeaconEnabled()) {
            Logger.d(TAG, "startDiscovering: beacons disabled");
            return BeaconStartStatus.BEACON_DISABLED;
        }

        Context context = App.getInstance();
        if (context == null) {
            return BeaconStartStatus.ERROR;
        }

        // A missing Bluetooth service, or an exception while reading it, is reported as
        // BLUETOOTH_NOT_SUPPORTED.
        BluetoothAdapter adapter = null;
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = manager != null ? manager.getAdapter() : null;
        } catch (Exception e) {
            Logger.e(TAG, e, "startDiscovering: bluetooth manager");
        }
        if (adapter == null) {
            Logger.d(TAG, "startDiscovering: bluetooth not supported");
            return BeaconStartStatus.BLUETOOTH_NOT_SUPPORTED;
        }
        if (!adapter.isEnabled()) {
            Logger.d(TAG, "startDiscovering: bluetooth disabled");
            return BeaconStartStatus.BLUETOOTH_DISABLED;
        }

        // From API 31 (S), scanning needs BLUETOOTH_SCAN. Earlier versions need fine location to
        // get BLE scan results.
        String scanPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? Manifest.permission.BLUETOOTH_SCAN
                : Manifest.permission.ACCESS_FINE_LOCATION;
        if (App.checkSelfPermission(context, scanPermission) != PackageManager.PERMISSION_GRANTED) {
            Logger.d(TAG, "startDiscovering: permission {} not granted", scanPermission);
            return BeaconStartStatus.PERMISSION_REQUIRED;
        }

        try {
            Intent intent = getServiceIntent(context, BeaconService.INTENT_ACTION_START);
            // From API 26 the service is started with startForegroundService, which requires it to
            // call startForeground soon after. Older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            Logger.d(TAG, "startDiscovering: service started");
            return BeaconStartStatus.OK;
        } catch (Exception e) {
            Logger.e(TAG, e, "startDiscovering");
            return BeaconStartStatus.ERROR;
        }
    }

    /**
     * Stops the beacon service (scanning, alarms, uploads).
     */
    public synchronized void stopDiscovering() {
        Context context = App.getInstance();
        if (context == null) {
            return;
        }
        try {
            // Stopping a service that is not running has no effect.
            context.stopService(new Intent(context, BeaconService.class));
        } catch (Exception e) {
            Logger.e(TAG, e, "stopDiscovering");
        }
        Logger.d(TAG, "stopDiscovering: service stopped");
    }

    private Intent getServiceIntent(Context context, String action) {
        Intent intent = new Intent(context, BeaconService.class);
        intent.setAction(action);
        return intent;
    }
}
