/*
 * Keeps the beacon settings in a process-wide singleton holding a string map that is stored in the
 * app-private file "beacon.config" using Java object serialization. reload copies each beacon
 * value from AppConfig into that map through set, which rewrites the whole file on every call and
 * flags the map for re-reading. The typed getters go through get, which first re-reads the file
 * when that flag is set, and then parse the string. Some of them put lower bounds or fallback
 * defaults on the numbers. A setting only shows up here after reload has copied it, so the key
 * used in reload must match the key used by its getter.
 */
package com.belsaro.mdc.android.support.beacon.config;

import android.content.Context;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class BeaconParams implements AppConfig.ParamsKeys {

    public static final int MIN_ALARM_BEACON_CANCEL_ALARM_TIMEOUT_SEC = 10;

    private static final double DEF_RANGE_METERS_LOCATION = 4.0;
    private static final double DEF_RANGE_METERS_ALARM = 1.0;

    public static final int MIN_ALARM_BEACON_ALARM_INTERVAL_SEC = 30;
    private static final String configFileName = "beacon.config";
    /**
     * Created on the first getInstance call.
     */
    private static BeaconParams instance = null;
    
    /**
     * Holds every value as a string keyed by the AppConfig name; readConfig replaces it with the
     * map read from the file.
     */
    private HashMap<String, String> mListOfConfig = null;
    
    /**
     * Starts true so the first get loads the file, and set turns it on again so later reads come
     * from the file just written.
     */
    private boolean reloadNeeded = true; 
  
    private BeaconParams() {
    	mListOfConfig = new HashMap<String, String>();
    }
    
    // METHOD FOR INPUT AND OUTPUT PREFERENCES
		private void readConfig() {
			// If the file is missing the current map is kept; a read error is logged, and either
			// way the flag is cleared so the file is not read again until the next set.
			Logger.d("BeaconParams.readConfig");
			FileInputStream fis = null;
			try {
				if (App.getInstance().fileExists(configFileName)) {
					fis = App.getInstance().openFileInput(configFileName);
					ObjectInputStream ois = new ObjectInputStream(fis);
					mListOfConfig = (HashMap<String, String>) ois.readObject();
				}
			} catch (Exception e) {
				Logger.e(e);
			} finally {
				try { fis.close(); } catch (Exception e) {};
			}
			reloadNeeded = false;
		}			
		
		private void writeConfig() {
			Logger.d("BeaconParams.writeConfig");
			FileOutputStream fos = null; 
			try {
				fos = App.getInstance().openFileOutput(configFileName, Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(mListOfConfig);
				oos.flush();
			} catch (Exception e) {
				Logger.e(e);
			} finally {
				try { fos.close(); } catch (Exception e) {};
			}
		}

		// METHOD FOR GETTING AND SETTING APP VARIABLES
	  private void set(String key,String value) {
	  	// Each call serialises the whole map, so reload writes the file once per key.
	  	Logger.d("BeaconParams.set: " + key + "=" + value);
	  	mListOfConfig.put(key, value);
	  	writeConfig();
			reloadNeeded = true; 
	  }		  
		private String get(String key) {
			if (reloadNeeded) readConfig();
			// Values come back trimmed, so stored whitespace around them is ignored.
			String value = (mListOfConfig!=null)? StringUtils.trim(mListOfConfig.get(key)) : "";
			Logger.d("BeaconParams.get: " + key + "=" + value);
			return value;
		}

	
	// SINGLETON METHODS
    public static BeaconParams getInstance() {
    	// Lazy creation on first use; every later call returns the same object.
    	if (instance==null) {
    		instance= new BeaconParams();
    	}
    	return instance;
    }

		/**
		 * Reads every value from AppConfig first and only then stores them, converting booleans
		 * and numbers to text, for example 4.0 becomes "4.0". The keys "distancebeaconsensibility"
		 * and "locationbeaconevicespecs" are used as written, in the same spelling as their
		 * getters.
		 */
		public void reload() {
			final  AppConfig appConfig = AppConfig.getInstance();
			
			// GENERAL CONFIG
    	boolean enableBeacons = appConfig.getBooleanValue("enablebeacons");
    	
    	// SIMPLE PRESENCE
    	boolean eventBeaconEnabled = appConfig.getBooleanValue("eventbeaconenabled");
    	String eventBeaconRegionUuid = appConfig.getStringValue("eventbeaconregionuuid");
    	String eventBeaconRegionMajor = appConfig.getStringValue("eventbeaconregionmajor");
    	String eventBeaconRegionMinor = appConfig.getStringValue("eventbeaconregionminor");

    	// ALARM
    	boolean enableBeaconsBackground = appConfig.getBooleanValue("enablebeaconsbackground");
			boolean alarmBeaconEnabled = appConfig.getBooleanValue("alarmbeaconenabled");
			int alarmBeaconCancelAlarmTimeout = appConfig.getIntValue("alarmbeaconcancelalarmtimeout");
			int alarmBeaconAlarmInterval = appConfig.getIntValue("alarmbeaconalarminterval");
    	String alarmBeaconUuId = appConfig.getStringValue("alarmbeaconuuid");
    	String alarmBeaconMajor = appConfig.getStringValue("alarmbeaconmajor");
    	String alarmBeaconMinor = appConfig.getStringValue("alarmbeaconminor");

			// DISTANCE
    	boolean distanceBeaconEnable = appConfig.getBooleanValue("distancebeaconenabled");
    	String distanceBeaconUuid = appConfig.getStringValue("distancebeaconuuid");
    	String distanceBeaconMajor = appConfig.getStringValue("distancebeaconmajor");
    	String distanceBeaconMinor = appConfig.getStringValue("distancebeaconminor");

    	double distanceBeaconRangeMetersAlarm = appConfig.getDoubleValue("distancebeaconrangemetersalarm");
    	String distanceBeaconDeviceSpecs = appConfig.getStringValue("distancebeacondevicespecs");
    	double distanceBeaconDevice1MeterRssi = appConfig.getDoubleValue("distancebeacondevice1meterrssi");
    	int distanceBeaconLocalSensibility = appConfig.getIntValue("distancebeaconsensibility");

    	// LOCATION
			boolean locationBeaconEnable = appConfig.getBooleanValue("locationbeaconenabled");
			String locationBeaconUuid = appConfig.getStringValue("locationbeaconuuid");
			String locationBeaconMajor = appConfig.getStringValue("locationbeaconmajor");

			double locationBeaconRangeMeters = appConfig.getDoubleValue("locationbeaconrangemeters");
			String locationBeaconDeviceSpecs = appConfig.getStringValue("locationbeaconevicespecs");
			double locationBeaconDevice1MeterRssi = appConfig.getDoubleValue("locationbeacondevice1meterrssi");

			set("enablebeacons",Boolean.toString(enableBeacons));

			// SIMPLE PRESENCE
			set("eventbeaconenabled",Boolean.toString(eventBeaconEnabled));
			set("eventbeaconregionuuid",eventBeaconRegionUuid);
			set("eventbeaconregionmajor",eventBeaconRegionMajor);
			set("eventbeaconregionminor",eventBeaconRegionMinor);

			// ALARM
			set("enablebeaconsbackground",Boolean.toString(enableBeaconsBackground));
			set("alarmbeaconenabled",Boolean.toString(alarmBeaconEnabled));
			set("alarmbeaconcancelalarmtimeout",Integer.toString(alarmBeaconCancelAlarmTimeout));
			set("alarmbeaconalarminterval",Integer.toString(alarmBeaconAlarmInterval));

			set("alarmbeaconuuid",alarmBeaconUuId);
			set("alarmbeaconmajor",alarmBeaconMajor);
			set("alarmbeaconminor",alarmBeaconMinor);

			// DISTANCE
			set("distancebeaconenabled",Boolean.toString(distanceBeaconEnable));
			set("distancebeaconuuid",distanceBeaconUuid);
			set("distancebeaconmajor",distanceBeaconMajor);
			set("distancebeaconminor",distanceBeaconMinor);

			set("distancebeaconrangemetersalarm",Double.toString(distanceBeaconRangeMetersAlarm));
			set("distancebeacondevicespecs", distanceBeaconDeviceSpecs);
			set("distancebeacondevice1meterrssi",Double.toString(distanceBeaconDevice1MeterRssi));
			set("distancebeaconsensibility",Integer.toString(distanceBeaconLocalSensibility));

			// LOCATION
			set("locationbeaconenabled",Boolean.toString(locationBeaconEnable));
			set("locationbeaconuuid",locationBeaconUuid);
			set("locationbeaconmajor",locationBeaconMajor);

			set("locationbeaconrangemeters",Double.toString(locationBeaconRangeMeters));
			set("locationbeaconevicespecs", locationBeaconDeviceSpecs);
			set("locationbeacondevice1meterrssi",Double.toString(locationBeaconDevice1MeterRssi));
		}

    /**
     * Background beacons count as enabled when either their own flag or the alarm flag is "true".
     */
    public boolean isBeaconBackgroundEnabled() {
    	return (Boolean.parseBoolean(get("enablebeaconsbackground")) || isAlarmBeaconEnabled());
    }
    
    public boolean isBeaconEnabled() {
    	// Boolean.parseBoolean gives true only for "true" in any letter case; a missing or empty
    	// value reads as false.
    	return Boolean.parseBoolean(get("enablebeacons"));
    }
    
    // SIMPLE PRESENCE
    public boolean isEventBeaconEnabled() {
    	return Boolean.parseBoolean(get("eventbeaconenabled"));
    }
    public String getEventBeaconRegionUuid() {
    	return get("eventbeaconregionuuid");
    }
    public String getEventBeaconRegionMajor() {
    	return get("eventbeaconregionmajor");
    }
    public String getEventBeaconRegionMinor() {
    	return get("eventbeaconregionminor");
    }

    // ALARM
    public boolean isAlarmBeaconEnabled() {
    	return Boolean.parseBoolean(get("alarmbeaconenabled"));
    }
    public int getAlarmBeaconCancelAlarmtimeoutSec() {
    	// Values below the minimum are raised to it, e.g. a stored "5" returns 10, while "45"
    	// returns 45.
    	int timeout = NumberUtils.toInt(get("alarmbeaconcancelalarmtimeout"));
    	return (timeout<MIN_ALARM_BEACON_CANCEL_ALARM_TIMEOUT_SEC)? MIN_ALARM_BEACON_CANCEL_ALARM_TIMEOUT_SEC : timeout;
    }
    public int getAlarmBeaconAlarmIntervalSec() {
    	int interval = NumberUtils.toInt(get("alarmbeaconalarminterval"));
    	// Same lower bound as the timeout, with 30 as the floor: "20" returns 30.
    	return (interval<MIN_ALARM_BEACON_ALARM_INTERVAL_SEC)? MIN_ALARM_BEACON_ALARM_INTERVAL_SEC : interval;
    }
    public String getAlarmBeaconUuid() {
    	return get("alarmbeaconuuid");
    }
    public String getAlarmBeaconMajor() {
    	return get("alarmbeaconmajor");
    }
    public String getAlarmBeaconMinor() {
    	return get("alarmbeaconminor");
    }

		// DISTANCE 
		public boolean isDistanceBeaconEnabled() {
			return Boolean.parseBoolean(get("distancebeaconenabled"));
		}
		public String getDistanceBeaconUuid() {
			return get("distancebeaconuuid");
		}
		public String getDistanceBeaconMajor() {
			return get("distancebeaconmajor");
		}
		public String getDistanceBeaconMinor() {
			return get("distancebeaconminor");
		}

		public double getDistanceBeaconRangeMetersAlarm() {
			return NumberUtils.toDouble(get("distancebeaconrangemetersalarm"),DEF_RANGE_METERS_ALARM);
		}
		public String getDistanceBeaconDevicesSpecs() {
			return get("distancebeacondevicespecs");
		}
		public double getDistanceBeaconDevice1MeterRssi() {
			return NumberUtils.toDouble(get("distancebeacondevice1meterrssi"),0);
		}
		public int getDistanceBeaconLocalSensibility() {
			return NumberUtils.toInt(get("distancebeaconsensibility"),0);
		}

		// LOCATION
		public boolean isLocationBeaconEnabled() {
			return Boolean.parseBoolean(get("locationbeaconenabled"));
		}
		public String getLocationBeaconUuid() {
			return get("locationbeaconuuid");
		}
		public String getLocationBeaconMajor() {
			return get("locationbeaconmajor");
		}

		public double getLocationBeaconRangeMeters() {
			// DEF_RANGE_METERS_LOCATION (4.0) is passed as the fallback, in the same way as the
			// distance alarm range.
			return NumberUtils.toDouble(get("locationbeaconrangemeters"),DEF_RANGE_METERS_LOCATION);
		}
		public String getLocationBeaconDevicesSpecs() {
			return get("locationbeaconevicespecs");
		}
		public double getLocationBeaconDevice1MeterRssi() {
			return NumberUtils.toDouble(get("locationbeacondevice1meterrssi"),0);
		}
    
    public String toString() {
    	// Shows the map as it is now in memory, without re-reading the file first.
    	return "BeaconParams{" +
    			"mListOfConfig=" +mListOfConfig+
    			"}";
    }
}
