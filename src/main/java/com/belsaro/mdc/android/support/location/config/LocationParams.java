package com.belsaro.mdc.android.support.location.config;

import android.content.Context;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Singleton cache of the location tracker settings. reload() copies them from AppConfig (the
 * server-driven config table: loctype, locints, locsyncintervalsec, locmode, locpositionaccuracymeters,
 * locmindistance, locbackground) into a string map kept in a private file, so the tracker service
 * reads the same values after a restart. The setters (used by the JS tracker API) change only this
 * map; the next reload() replaces them with the config values.
 */
public class LocationParams implements AppConfig.ParamsKeys {

    private static final String TAG = "LOCATION_PARAMS";

    /** No tracking. */
    public static final int TYPE_NONE = 0;
    /** Background tracking by MdcLocationService. */
    public static final int TYPE_BACKGROUND_TRACKER = 2;

    /** Balanced power accuracy. */
    public static final int MODE_BALANCED = 100;
    /** High accuracy. */
    public static final int MODE_HIGH_ACCURACY = 101;

    private static final int DEF_INTERVAL_SEC = 30;
    private static final int DEF_SYNC_INTERVAL_SEC = 60;
    private static final int DEF_ACCURACY_METERS = 100;
    private static final int DEF_MIN_DISTANCE_METERS = 0;
    private static final int DEF_MODE = MODE_HIGH_ACCURACY;

    private static final String CONFIG_FILE_NAME = "location.config";

    private static LocationParams instance = null;

    private HashMap<String, String> mListOfConfig;
    private boolean mLoaded = false;

    private LocationParams() {
        mListOfConfig = new HashMap<>();
    }

    public static synchronized LocationParams getInstance() {
        if (instance == null) {
            instance = new LocationParams();
        }
        return instance;
    }

    // ---------------------------------------------------------------------------------------------
    // Storage
    // ---------------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private synchronized void ensureLoaded() {
        if (mLoaded) {
            return;
        }
        // Set before reading so that a failed read is not retried on every access. The map then
        // starts from the config table.
        mLoaded = true;
        boolean fromFile = false;
        FileInputStream fis = null;
        try {
            App app = App.getInstance();
            if (app != null && app.getFileStreamPath(CONFIG_FILE_NAME).exists()) {
                fis = app.openFileInput(CONFIG_FILE_NAME);
                ObjectInputStream ois = new ObjectInputStream(fis);
                // Replaces the constructor's empty map. A null read leaves the map null, which is
                // handled below.
                mListOfConfig = (HashMap<String, String>) ois.readObject();
                fromFile = mListOfConfig != null;
            }
        } catch (Exception e) {
            Logger.e(TAG, e, "readConfig");
        } finally {
            try { if (fis != null) fis.close(); } catch (Exception e) { }
        }
        if (mListOfConfig == null) {
            mListOfConfig = new HashMap<>();
        }
        // First use on this device: start from the config table.
        if (!fromFile) {
            // Also runs when the file exists but cannot be read, so reload()'s write replaces that
            // file.
            reload();
        }
    }

    private synchronized void writeConfig() {
        FileOutputStream fos = null;
        try {
            App app = App.getInstance();
            if (app == null) {
                return;
            }
            // MODE_PRIVATE truncates the file, so each write holds the whole map.
            fos = app.openFileOutput(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(mListOfConfig);
            oos.flush();
        } catch (Exception e) {
            Logger.e(TAG, e, "writeConfig");
        } finally {
            try { if (fos != null) fos.close(); } catch (Exception e) { }
        }
    }

    /**
     * Each change rewrites the file at once, but lasts only until the next reload().
     */
    private synchronized void set(String key, String value) {
        ensureLoaded();
        Logger.d(TAG, "set: " + key + "=" + value);
        // A null value is stored as empty text, which reads back as a missing key.
        mListOfConfig.put(key, value != null ? value : "");
        writeConfig();
    }

    private synchronized String get(String key) {
        ensureLoaded();
        String value = mListOfConfig.get(key);
        // Values are trimmed on read, and a missing key reads as empty.
        return value != null ? value.trim() : "";
    }

    private int getInt(String key, int defaultValue) {
        return NumberUtils.toInt(get(key), defaultValue);
    }

    // ---------------------------------------------------------------------------------------------
    // Public
    // ---------------------------------------------------------------------------------------------

    /**
     * Copies the tracker settings from AppConfig, replacing any value set locally.
     */
    public synchronized void reload() {
        // Marks the map as loaded so that a later access does not overwrite these values from the
        // file.
        mLoaded = true;
        AppConfig appConfig = AppConfig.getInstance();
        // Only the type is stored as a parsed int (default 0). The other values keep the config
        // text as it is, and the background flag becomes "true" or "false".
        mListOfConfig.put(PARAM_KEY_LOCATION_TYPE, String.valueOf(appConfig.getIntValue(PARAM_KEY_LOCATION_TYPE, TYPE_NONE)));
        mListOfConfig.put(PARAM_KEY_LOCATION_INTERVAL_SEC, appConfig.getStringValue(PARAM_KEY_LOCATION_INTERVAL_SEC));
        mListOfConfig.put(PARAM_KEY_LOCATION_SYNC_INTERVAL_SEC, appConfig.getStringValue(PARAM_KEY_LOCATION_SYNC_INTERVAL_SEC));
        mListOfConfig.put(PARAM_KEY_LOCATION_MODE, appConfig.getStringValue(PARAM_KEY_LOCATION_MODE));
        mListOfConfig.put(PARAM_KEY_LOCATION_POSISITION_ACCURACY_METERS, appConfig.getStringValue(PARAM_KEY_LOCATION_POSISITION_ACCURACY_METERS));
        mListOfConfig.put(PARAM_KEY_LOCATION_MIN_METERS_TO_SAVE_RECORDS, appConfig.getStringValue(PARAM_KEY_LOCATION_MIN_METERS_TO_SAVE_RECORDS));
        mListOfConfig.put(PARAM_KEY_LOCATION_BACKGROUND, Boolean.toString(appConfig.getBooleanValue(PARAM_KEY_LOCATION_BACKGROUND)));
        writeConfig();
        Logger.d(TAG, "reload: " + mListOfConfig);
    }

    /**
     * 0 = no tracking, 2 = background tracking.
     */
    public int getType() {
        return getInt(PARAM_KEY_LOCATION_TYPE, TYPE_NONE);
    }

    public void setType(int type) {
        set(PARAM_KEY_LOCATION_TYPE, String.valueOf(type));
    }

    /**
     * Minimum seconds between two stored positions; a missing or negative value gives 30.
     */
    public int getIntervalSec() {
        // 0 is allowed here, unlike the sync interval and the accuracy, which must be positive.
        int value = getInt(PARAM_KEY_LOCATION_INTERVAL_SEC, DEF_INTERVAL_SEC);
        return value < 0 ? DEF_INTERVAL_SEC : value;
    }

    public void setIntervalSec(int intervalSec) {
        set(PARAM_KEY_LOCATION_INTERVAL_SEC, String.valueOf(intervalSec));
    }

    /**
     * Seconds between two uploads of the stored positions; a missing or non-positive value gives 60.
     */
    public int getSyncIntervalSec() {
        int value = getInt(PARAM_KEY_LOCATION_SYNC_INTERVAL_SEC, DEF_SYNC_INTERVAL_SEC);
        return value <= 0 ? DEF_SYNC_INTERVAL_SEC : value;
    }

    public long getSyncIntervalMillis() {
        // Long multiplication: 60 s gives 60000 ms, and even Integer.MAX_VALUE seconds cannot
        // overflow.
        return getSyncIntervalSec() * 1000L;
    }

    public void setSyncIntervalSec(int syncIntervalSec) {
        set(PARAM_KEY_LOCATION_SYNC_INTERVAL_SEC, String.valueOf(syncIntervalSec));
    }

    /**
     * 101 = high accuracy, 100 = balanced power; a missing value gives 101.
     */
    public int getMode() {
        // Any number is returned as it is. Nothing limits the result to 100 or 101.
        return getInt(PARAM_KEY_LOCATION_MODE, DEF_MODE);
    }

    public void setMode(int mode) {
        set(PARAM_KEY_LOCATION_MODE, String.valueOf(mode));
    }

    /**
     * Positions less accurate than this (meters) are dropped; a missing or non-positive value gives 100.
     */
    public int getAccurancyMeters() {
        int value = getInt(PARAM_KEY_LOCATION_POSISITION_ACCURACY_METERS, DEF_ACCURACY_METERS);
        return value <= 0 ? DEF_ACCURACY_METERS : value;
    }

    /**
     * Minimum distance (meters) from the last position for a new one to be stored; default 0.
     */
    public int getMinDistanceToSaveRecordMeters() {
        int value = getInt(PARAM_KEY_LOCATION_MIN_METERS_TO_SAVE_RECORDS, DEF_MIN_DISTANCE_METERS);
        return value < 0 ? DEF_MIN_DISTANCE_METERS : value;
    }

    public void setMinDistanceToSaveRecordMeters(int meters) {
        set(PARAM_KEY_LOCATION_MIN_METERS_TO_SAVE_RECORDS, String.valueOf(meters));
    }

    /**
     * Whether tracking goes on after the app is closed.
     */
    public boolean getBackground() {
        String value = get(PARAM_KEY_LOCATION_BACKGROUND);
        // Accepts "true" in any case or text read as a positive number, so a value of "1" also
        // turns background tracking on.
        return Boolean.parseBoolean(value) || NumberUtils.toInt(value, 0) > 0;
    }

    @Override
    public String toString() {
        return "LocationParams{" +
                "mListOfConfig=" + mListOfConfig +
                '}';
    }
}
