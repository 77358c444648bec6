/*
 * Keeps application settings as strings in memory, loads them from a config table in the database,
 * and writes every change to both the memory copy and the database. One instance is created
 * lazily. On creation it loads a fixed list of keys, each tagged with a category name, and then
 * stores defaults for a subset of those keys whose stored value is blank. Setters record which
 * categories changed. notifyChange posts those categories on the default EventBus as one
 * ChangedAppConfigEvent and then empties the pending list. Typed getters parse the cached strings
 * and fall back to a default when parsing fails. ParamsKeys holds the stored key names and
 * Category holds the category names.
 */
package com.belsaro.mdc.android.app;

import android.provider.Settings;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.eventbus.ChangedAppConfigEvent;
import com.belsaro.mdc.android.store.datamodel.Config;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AppConfig {
    /**
     * Log tag used by the Logger calls that take one; the error logs in getDoubleValue and
     * getBooleanValue pass only the exception.
     */
    private final static String TAG = "APP_CONFIG";

	/**
	 * The single instance; it stays null until the first getInstance call builds it.
	 */
	private static AppConfig instance = null;

	/**
	 * In-memory copy of the stored values, keyed by the ParamsKeys strings. Every typed getter
	 * reads from here and not from the database, so a value changed directly in the database
	 * becomes visible only after reload.
	 */
	private HashMap<String, String> mValues      = null;
	/**
	 * Maps each key loaded by reload to its Category name. A key written with setValue but never
	 * listed in reload has no entry here, so changes to it are never reported.
	 */
	private HashMap<String, String> mCategories  = null;
	/**
	 * Categories changed since the last notifyChange, each listed at most once. _setValue fills it
	 * and sendBroadCast empties it. Only eleven Category names are ever assigned to keys, so it
	 * never grows past eleven entries.
	 */
	private ArrayList<String>       mChangedCategories = null;
		
	/**
	 * Private, so instances come only from getInstance.
	 */
	private AppConfig() {
		mValues      = new HashMap<>();
		mCategories  = new HashMap<>();
		mChangedCategories = new ArrayList<>();

		// reload must run before the defaults are written. It fills mCategories, so each default
		// written through _setValue also marks its category as changed. Those categories stay
		// pending until the first notifyChange.
		this.reload();
		this.setDefaultValuesIfAreBlanck();
	}
	
	/**
	 * Reads one key straight from the database and never returns null. A missing record, a record
	 * whose value is null, or any exception (which is logged) all give "". Callers therefore
	 * cannot tell a stored empty string from an absent key.
	 */
	private String getDbValue (String key) {
		String value = "";
		try {
			Config rec = AppDb.getInstance().getDAOFactory().getDAOConfig().getRecord(key);
			if (rec != null) {
				value = rec.getValue();
			}
		} catch (Exception e) {
			Logger.e(TAG, e, "getDbValue({})", key);
		}
		return value != null ? value : "";
	}

	/**
	 * Returns the records of one category as key to value, read from the database and not from the
	 * cache. If the query throws, the error is logged and the empty map created here is returned
	 * instead.
	 */
	private HashMap<String, String> getDbValues(String category) {
		HashMap<String, String> values = new HashMap<>();
		try {
			values = AppDb.getInstance().getDAOFactory().getDAOConfig().getRecords(category);
		} catch (Exception e) {
			Logger.e(TAG, e, "getDbValues({})", category);
		}
		return values;
	}

	/**
	 * Writes one key as an upsert. An insert is tried first; any exception from it leads to an
	 * update with the same record. Only a failure of the update is logged, the insert failure is
	 * dropped, and nothing is reported back to the caller.
	 */
	private void setDbValue (String key, String value) {
		Config wc = new Config (key, value);
		try {
			AppDb.getInstance().getDAOFactory().getDAOConfig().insertRecord(wc, true);
		} catch (Exception e_ins) {
			try {
				AppDb.getInstance().getDAOFactory().getDAOConfig().updateRecord(wc, true);
			} catch (Exception e_upd) {
				Logger.e(TAG, e_upd, "setDbValue({},{})", key, value);
			}
		}
	}


	/**
	 * Returns the cached string for a key, passed through StringUtils.trim. A key that reload
	 * never loaded and _setValue never set is absent from mValues, so get yields null here, and
	 * the numeric getters catch the resulting failure and return their defaults.
	 */
	private String _getValue(String key) {
		return StringUtils.trim(mValues.get(key));
	}


	/**
	 * A null key or value is ignored without error. The cache is updated before the database, so
	 * the in-memory value changes even if setDbValue fails and only logs the error.
	 */
	private void _setValue(String key, String value) {
		if (key == null || value == null) {
			return;
        }
        mValues.put(key, value);
        setDbValue(key, value);
        // Aggiungo la category
        String category = mCategories.get(key);
        // A category is recorded only when reload registered the key, and only once until the next
        // notifyChange. Keys outside reload therefore change silently.
        if (category != null &&  !mChangedCategories.contains(category)) {
            mChangedCategories.add(category);
        }
	}


	/**
	 * Empties the cache and the category map but leaves any pending changed categories in place.
	 * Until reload runs again, getters return their defaults and _setValue records no categories,
	 * because no key has one.
	 */
	public void clear () {
		mValues.clear();
		mCategories.clear();
	}

	/**
	 * Fills the cache and the category map without writing to the database or marking the category
	 * changed. reload uses it so that loading values does not count as a change.
	 */
	private void put (String key, String value, String category) {
		mValues.put(key, value);
		mCategories.put(key, category);
	}

	private void sendBroadCast () {
        // No event is posted when nothing changed. Example: after setting the server URL and the
        // NTP flag, one call posts ["SERVER_CONNECTION", "NTP"], and an immediate second call
        // posts nothing.
        if (!mChangedCategories.isEmpty()) {
            @SuppressWarnings("unchecked")
            ArrayList<String> changedCategories = (ArrayList<String>)mChangedCategories.clone();
            mChangedCategories.clear();

            // consegno la lista delle categorie per qui sono state fatte le modifiche
            ChangedAppConfigEvent event = new ChangedAppConfigEvent(changedCategories);
            EventBus.getDefault().post(event);
        }
    }

	/**
	 * For the keys below, writes a default when getDbValue returns "", which covers a missing
	 * record, an empty value or a failed read. The check uses the database, not the cache. Each
	 * default goes through setValue, so it reaches both cache and database and marks its category
	 * changed. Example: with no logintype record, "3" is stored and getIntValue reads it back as
	 * 3.
	 */
	private void setDefaultValuesIfAreBlanck () {
		if (this.getDbValue(ParamsKeys.PARAM_KEY_SERVER_URL).equals("")) {
			// The default for the server URL is itself "", so this check finds the key blank on
			// every construction and stores "" again.
			this.setValue(ParamsKeys.PARAM_KEY_SERVER_URL, "");
		}
		if (this.getDbValue(ParamsKeys.PARAM_KEY_SERVER_CONNECTION_TIMEOUT_MS).equals("")) {
			// Which setValue overload runs depends on the declared type of the AppGlobalConstant
			// value. Each overload stores the value's string form.
			this.setValue(ParamsKeys.PARAM_KEY_SERVER_CONNECTION_TIMEOUT_MS, AppGlobalConstant.DEF_SYNC_SERVER_CONNECTION_TIMEOUT_MS);
		}
		if (this.getDbValue(ParamsKeys.PARAM_KEY_SERVER_READ_TIMEOUT_MS).equals("")) {
			this.setValue(ParamsKeys.PARAM_KEY_SERVER_READ_TIMEOUT_MS, AppGlobalConstant.DEF_SYNC_SERVER_READ_TIMEOUT_MS);
		}
		if (this.getDbValue(ParamsKeys.PARAM_KEY_NTP_CONNECTION_TIMEOUT_MS).equals("")) {
			this.setValue(ParamsKeys.PARAM_KEY_NTP_CONNECTION_TIMEOUT_MS, AppGlobalConstant.DEF_NTP_CONNECTION_TIMEOUT_MS);
		}
		if (this.getDbValue(ParamsKeys.PARAM_KEY_NTP_READ_TIMEOUT_MS).equals("")) {
			this.setValue(ParamsKeys.PARAM_KEY_NTP_READ_TIMEOUT_MS, AppGlobalConstant.DEF_NTP_READ_TIMEOUT_MS);
		}
		if (this.getDbValue(ParamsKeys.PARAM_KEY_LGN_LOGIN_TYPE).equals("")) {
			this.setValue(ParamsKeys.PARAM_KEY_LGN_LOGIN_TYPE, 3);
		}
		if (this.getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LOGIN_REMEMBERME).equals("")) {
			// Stored as "true". getBooleanValue gets -1 from getIntValue for this text and then
			// parses it as true.
			this.setValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LOGIN_REMEMBERME, true);
		}
		if (this.getDbValue(ParamsKeys.PARAM_KEY_LOCATION_BACKGROUND).equals("")) {
			this.setValue(ParamsKeys.PARAM_KEY_LOCATION_BACKGROUND, 0);
		}
		if (this.getDbValue(ParamsKeys.PARAM_KEY_LOCATION_SHOW_NOTIFICATION).equals("")) {
			this.setValue(ParamsKeys.PARAM_KEY_LOCATION_SHOW_NOTIFICATION, 1);
		}
        if (this.getDbValue(ParamsKeys.PARAM_KEY_NTP_ENABLED).equals("")) {
            this.setValue(ParamsKeys.PARAM_KEY_NTP_ENABLED, 0);
        }
        if (this.getDbValue(ParamsKeys.PARAM_KEY_BEACONS_ALARM_CANCEL_ALARM_TIMEOUT).equals("")) {
            this.setValue(ParamsKeys.PARAM_KEY_BEACONS_ALARM_CANCEL_ALARM_TIMEOUT, 10);
        }
        if (this.getDbValue(ParamsKeys.PARAM_KEY_BEACONS_ALARM_INTERVAL).equals("")) {
            this.setValue(ParamsKeys.PARAM_KEY_BEACONS_ALARM_INTERVAL, 30);
        }
        if (this.getDbValue(ParamsKeys.PARAM_KEY_BEACONS_LOCALFLAGS_BACKGROUND_STOP_SERVICE).equals("")) {
            // Stored as "false", which getBooleanValue reads through its text branch as false.
            this.setValue(ParamsKeys.PARAM_KEY_BEACONS_LOCALFLAGS_BACKGROUND_STOP_SERVICE, false);
        }

        // DISTANCE BEACONS
        if (this.getDbValue(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_RANGE_METERS_ALARM).equals("")) {
            // Zero defaults are stored as "0"; getIntValue reads them back as 0 and
            // getBooleanValue as false.
            this.setValue(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_RANGE_METERS_ALARM, 0);
        }
        if (this.getDbValue(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_LOCALFLAGS_DEVICE_1M_RSSI).equals("")) {
            this.setValue(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_LOCALFLAGS_DEVICE_1M_RSSI, 0);
        }

        // LOCATION BEACONS
        if (this.getDbValue(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_RANGE_METERS).equals("")) {
            this.setValue(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_RANGE_METERS, 0);
        }
        if (this.getDbValue(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_LOCALFLAGS_DEVICE_1M_RSSI).equals("")) {
            this.setValue(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_LOCALFLAGS_DEVICE_1M_RSSI, 0);
        }
    }

	// --------------------------------------------------------------------------------------------------------
	// PUBLIC METHODS
	// --------------------------------------------------------------------------------------------------------

	public static AppConfig getInstance() {
		// The first call runs the constructor, which makes one getRecord call per key listed in
		// reload plus one more per defaulted key. Later calls return the same object.
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
	
	/**
	 * Returns the category registered by reload. An unknown key, or any key after clear, gives "",
	 * the same string as Category.CATEGORY_UNSET.
	 */
	public String getParamCategory (String key) {
		if (mCategories.containsKey(key))
			return mCategories.get(key);
		else
			return "";
	}

	/**
	 * servirà per segnalare alle componenti attive in quel momento che i dati sono
	 * cambiati
	 */
	public void notifyChange () {
		// Events are posted only from here; setters alone never post. A caller can change several
		// values and then call this once to send one event that covers all their categories.
		sendBroadCast();
	}


	/**
	 * Metodo che consente di sincronizzare i dati in ram con quelli nel db.
	 */
	public void reload() {

		// Rebuilds the cache from scratch. A value cached by setValue for a key not listed below
		// drops out of the cache, though it stays in the database. Pending changed categories
		// survive, because clear leaves them.
		clear();
		// RECUPERO I DATI DAL DB 
		String category;


		// Each put reads its key from the database and tags it with the current category. A new
		// setting needs a ParamsKeys entry and a put here; otherwise its getter never sees the
		// stored value and its changes are never reported. A key listed twice would keep the
		// category of its last put.
		category = Category.CATEGORY_SERVER_CONNECTION;
		put(ParamsKeys.PARAM_KEY_SERVER_URL						            , getDbValue(ParamsKeys.PARAM_KEY_SERVER_URL), category);
		put(ParamsKeys.PARAM_KEY_SERVER_USER						        , getDbValue(ParamsKeys.PARAM_KEY_SERVER_USER), category);
		put(ParamsKeys.PARAM_KEY_SERVER_IDAGENTE					        , getDbValue(ParamsKeys.PARAM_KEY_SERVER_IDAGENTE), category);
		put(ParamsKeys.PARAM_KEY_SERVER_AREA						        , getDbValue(ParamsKeys.PARAM_KEY_SERVER_AREA), category);
		put(ParamsKeys.PARAM_KEY_SERVER_CONNECTION_TIMEOUT_MS		        , getDbValue(ParamsKeys.PARAM_KEY_SERVER_CONNECTION_TIMEOUT_MS), category);
		put(ParamsKeys.PARAM_KEY_SERVER_READ_TIMEOUT_MS				        , getDbValue(ParamsKeys.PARAM_KEY_SERVER_READ_TIMEOUT_MS), category);
        put(ParamsKeys.PARAM_KEY_SERVER_MEDIA_SEGMENT_FILE_SIZE_KB          , getDbValue(ParamsKeys.PARAM_KEY_SERVER_MEDIA_SEGMENT_FILE_SIZE_KB), category);
        put(ParamsKeys.PARAM_KEY_SERVER_LASTUPDATED					        , getDbValue(ParamsKeys.PARAM_KEY_SERVER_LASTUPDATED), category);

        category = Category.CATEGORY_NTP;
        put(ParamsKeys.PARAM_KEY_NTP_CONNECTION_TIMEOUT_MS                  , getDbValue(ParamsKeys.PARAM_KEY_NTP_CONNECTION_TIMEOUT_MS), category);
        put(ParamsKeys.PARAM_KEY_NTP_READ_TIMEOUT_MS                        , getDbValue(ParamsKeys.PARAM_KEY_NTP_READ_TIMEOUT_MS), category);
        put(ParamsKeys.PARAM_KEY_NTP_ENABLED                                , getDbValue(ParamsKeys.PARAM_KEY_NTP_ENABLED), category);
        put(ParamsKeys.PARAM_KEY_NTP_REQUIRED                               , getDbValue(ParamsKeys.PARAM_KEY_NTP_REQUIRED), category);

        category = Category.CATEGORY_APP;
        put(ParamsKeys.PARAM_KEY_APP_MIN_FREE_SPACE_TO_SYNC        			, getDbValue(ParamsKeys.PARAM_KEY_APP_MIN_FREE_SPACE_TO_SYNC), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_CMREGISTERID				, getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_CMREGISTERID), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SENT_CMREGISTERID_FOR_USER	, getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SENT_CMREGISTERID_FOR_USER), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SENT_CMREGISTERID_TS	    , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SENT_CMREGISTERID_TS), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SYNC_COUNT	                , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SYNC_COUNT), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SYNC_DONE	                , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SYNC_DONE), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_LAST_SYNC_DONE_MILLIS       , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_LAST_SYNC_DONE_MILLIS), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_LAST_SYNC_MILLIS            , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_LAST_SYNC_MILLIS), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_NOTIFICATION_APPBAR_IDQ_REQUIRED, getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_NOTIFICATION_APPBAR_IDQ_REQUIRED), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SYNC_REQUIRED_ON_RESUME     , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SYNC_REQUIRED_ON_RESUME), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_RECOVER_PASSWORD_COUNT      , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_RECOVER_PASSWORD_COUNT), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SIGNUP_PIN                  , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SIGNUP_PIN), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SYNC_USAGE_DATA             , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SYNC_USAGE_DATA), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_LAST_LANG                   , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_LAST_LANG), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_RESET_DATA_ON_RESUME        , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_RESET_DATA_ON_RESUME), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_OPEN_BUNDLE_ON_RESUME       , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_OPEN_BUNDLE_ON_RESUME), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SYNC_OPEN_BUNDLE_ON_RESUME  , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_SYNC_OPEN_BUNDLE_ON_RESUME), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_LOGOUT_ON_RESUME            , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALFLAGS_LOGOUT_ON_RESUME), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALIZATION_LANG                      , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALIZATION_LANG), category);
        put(ParamsKeys.PARAM_KEY_APP_LOCALIZATION_RESOURCES                 , getDbValue(ParamsKeys.PARAM_KEY_APP_LOCALIZATION_RESOURCES), category);

        category = Category.CATEGORY_USER_LOGIN;
        put(ParamsKeys.PARAM_KEY_USER_NOME						            , getDbValue(ParamsKeys.PARAM_KEY_USER_NOME), category);
        put(ParamsKeys.PARAM_KEY_USER_COGNOME					            , getDbValue(ParamsKeys.PARAM_KEY_USER_COGNOME), category);
        put(ParamsKeys.PARAM_KEY_USER_EMAIL						            , getDbValue(ParamsKeys.PARAM_KEY_USER_EMAIL), category);
        put(ParamsKeys.PARAM_KEY_USER_PROFILE_PHOTO				            , getDbValue(ParamsKeys.PARAM_KEY_USER_PROFILE_PHOTO), category);
        put(ParamsKeys.PARAM_KEY_USER_PROFILE_EXTRA				            , getDbValue(ParamsKeys.PARAM_KEY_USER_PROFILE_EXTRA), category);
        put(ParamsKeys.PARAM_KEY_USER_PROFILE_TO_SYNC				        , getDbValue(ParamsKeys.PARAM_KEY_USER_PROFILE_TO_SYNC), category);
        put(ParamsKeys.PARAM_KEY_USER_PROFILE_DEBUG_ENABLED	                , getDbValue(ParamsKeys.PARAM_KEY_USER_PROFILE_DEBUG_ENABLED), category);
        put(ParamsKeys.PARAM_KEY_USER_PROFILE_GROUPS    	                , getDbValue(ParamsKeys.PARAM_KEY_USER_PROFILE_GROUPS), category);
        put(ParamsKeys.PARAM_KEY_USER_PROFILE_PERMISSIONS                   , getDbValue(ParamsKeys.PARAM_KEY_USER_PROFILE_PERMISSIONS), category);
        put(ParamsKeys.PARAM_KEY_USER_PROFILE_SOCIAL_EMAIL                  , getDbValue(ParamsKeys.PARAM_KEY_USER_PROFILE_SOCIAL_EMAIL), category);
        put(ParamsKeys.PARAM_KEY_USER_PROFILE_SOCIAL_NAME                   , getDbValue(ParamsKeys.PARAM_KEY_USER_PROFILE_SOCIAL_NAME), category);

        // These login keys still belong to USER_LOGIN, because category is not reassigned after
        // the user profile keys.
        put(ParamsKeys.PARAM_KEY_LGN_LOGIN_TYPE					            , getDbValue(ParamsKeys.PARAM_KEY_LGN_LOGIN_TYPE), category);
        put(ParamsKeys.PARAM_KEY_LGN_REMEMBER_LAST_USER_AT_LOGIN            , getDbValue(ParamsKeys.PARAM_KEY_LGN_REMEMBER_LAST_USER_AT_LOGIN), category);
        put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGGED_USER	        , getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGGED_USER), category);
        put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_STATUS		    , getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_STATUS), category);
        put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_TYPE		        , getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_TYPE), category);
        put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_TOKEN			, getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_TOKEN), category);
        put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LOGIN_REMEMBERME			, getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LOGIN_REMEMBERME), category);
        put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGIN_TS				, getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGIN_TS), category);
        put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_SESSION_TIMEOUT_MS			, getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_SESSION_TIMEOUT_MS), category);
        put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED			    , getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED), category);
        put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LOGIN_METHOD               	, getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LOGIN_METHOD), category);

        category = Category.CATEGORY_BARCODE;
        put(ParamsKeys.PARAM_KEY_INTERNAL_BARCODE_TYPE				        , getDbValue(ParamsKeys.PARAM_KEY_INTERNAL_BARCODE_TYPE), category);

        category = Category.CATEGORY_LOCATION;
        put(ParamsKeys.PARAM_KEY_LOCATION_TYPE	        					, getDbValue(ParamsKeys.PARAM_KEY_LOCATION_TYPE), category);
        put(ParamsKeys.PARAM_KEY_LOCATION_INTERVAL_SEC						, getDbValue(ParamsKeys.PARAM_KEY_LOCATION_INTERVAL_SEC), category);
        put(ParamsKeys.PARAM_KEY_LOCATION_SYNC_INTERVAL_SEC                 , getDbValue(ParamsKeys.PARAM_KEY_LOCATION_SYNC_INTERVAL_SEC), category);
        put(ParamsKeys.PARAM_KEY_LOCATION_MODE		 						, getDbValue(ParamsKeys.PARAM_KEY_LOCATION_MODE), category);
        put(ParamsKeys.PARAM_KEY_LOCATION_POSITION_VALID_FOR_SEC         	, getDbValue(ParamsKeys.PARAM_KEY_LOCATION_POSITION_VALID_FOR_SEC), category);
        put(ParamsKeys.PARAM_KEY_LOCATION_LAST_POSITION_VALID_FOR_SEC		, getDbValue(ParamsKeys.PARAM_KEY_LOCATION_LAST_POSITION_VALID_FOR_SEC), category);
        put(ParamsKeys.PARAM_KEY_LOCATION_POSISITION_ACCURACY_METERS        , getDbValue(ParamsKeys.PARAM_KEY_LOCATION_POSISITION_ACCURACY_METERS), category);
        put(ParamsKeys.PARAM_KEY_LOCATION_MIN_METERS_TO_SAVE_RECORDS		, getDbValue(ParamsKeys.PARAM_KEY_LOCATION_MIN_METERS_TO_SAVE_RECORDS), category);
        put(ParamsKeys.PARAM_KEY_LOCATION_BACKGROUND						, getDbValue(ParamsKeys.PARAM_KEY_LOCATION_BACKGROUND), category);
        put(ParamsKeys.PARAM_KEY_LOCATION_SHOW_NOTIFICATION					, getDbValue(ParamsKeys.PARAM_KEY_LOCATION_SHOW_NOTIFICATION), category);

        category = Category.CATEGORY_UI;
        put(ParamsKeys.PARAM_KEY_GUI_SIDE_BAR_DEF				            , getDbValue(ParamsKeys.PARAM_KEY_GUI_SIDE_BAR_DEF), category);
        put(ParamsKeys.PARAM_KEY_GUI_BOTTOM_BAR_DEF				            , getDbValue(ParamsKeys.PARAM_KEY_GUI_BOTTOM_BAR_DEF), category);
        put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SEPARATOR_BAR_COLOR             , getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SEPARATOR_BAR_COLOR), category);
        put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_PRIMARY_COLOR       			, getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_PRIMARY_COLOR), category);
        put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ACCENT_COLOR        			, getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ACCENT_COLOR), category);
        put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ACTION_BAR_TITLE                , getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ACTION_BAR_TITLE), category);
        put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_TOOLBAR_USE_DARK_ICON           , getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_TOOLBAR_USE_DARK_ICON), category);
        put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_TOOLBAR_FOREGROUND_COLOR        , getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_TOOLBAR_FOREGROUND_COLOR), category);
        put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DISPLAY_ALWAYS_ON               , getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DISPLAY_ALWAYS_ON), category);

        category = Category.CATEGORY_KDC;
        put(ParamsKeys.PARAM_KEY_KDC_BT_ADDRESS				                , getDbValue(ParamsKeys.PARAM_KEY_KDC_BT_ADDRESS), category);

        category = Category.CATEGORY_BEACON;
        put(ParamsKeys.PARAM_KEY_BEACONS_ENABLED				            , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_ENABLED), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_BACKGROUND_ENABLED			    , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_BACKGROUND_ENABLED), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_EVENT_ENABLED				        , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_EVENT_ENABLED), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_EVENT_REGION_UUID			        , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_EVENT_REGION_UUID), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_EVENT_REGION_MAJOR			        , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_EVENT_REGION_MAJOR), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_EVENT_REGION_MINOR			        , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_EVENT_REGION_MINOR), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_ALARM_ENABLED			            , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_ALARM_ENABLED), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_ALARM_CANCEL_ALARM_TIMEOUT         , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_ALARM_CANCEL_ALARM_TIMEOUT), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_ALARM_UUID			                , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_ALARM_UUID), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_ALARM_MAJOR			            , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_ALARM_MAJOR), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_ALARM_MINOR			            , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_ALARM_MINOR), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_ALARM_INTERVAL			            , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_ALARM_INTERVAL), category);


        // DISTANCE BEACONS
        put(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_ENABLED	                , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_ENABLED), category);
        // Distance and location beacon keys share CATEGORY_BEACON with the keys above, so a change
        // to any of them is reported only as "BEACON".
        put(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_UUID						, getDbValue(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_UUID), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_MAJOR                 	, getDbValue(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_MAJOR), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_MINOR						, getDbValue(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_MINOR), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_DEVICES_SPECS             , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_DEVICES_SPECS), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_LOCALFLAGS_DISTANCE_SENSIBLITY	    , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_LOCALFLAGS_DISTANCE_SENSIBLITY), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_RANGE_METERS_ALARM	    , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_RANGE_METERS_ALARM), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_LOCALFLAGS_BACKGROUND_STOP_SERVICE, getDbValue(ParamsKeys.PARAM_KEY_BEACONS_LOCALFLAGS_BACKGROUND_STOP_SERVICE), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_LOCALFLAGS_AUTOSTART               , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_LOCALFLAGS_AUTOSTART), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_LOCALFLAGS_LAST_REGION			    , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_LOCALFLAGS_LAST_REGION), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_LOCALFLAGS_DEVICE_1M_RSSI , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_DISTANCE_LOCALFLAGS_DEVICE_1M_RSSI), category);

        // LOCATION BEACONS
        put(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_ENABLED                   , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_ENABLED), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_UUID                      , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_UUID), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_MAJOR                     , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_MAJOR), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_RANGE_METERS              , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_RANGE_METERS), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_DEVICES_SPECS             , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_DEVICES_SPECS), category);
        put(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_LOCALFLAGS_DEVICE_1M_RSSI , getDbValue(ParamsKeys.PARAM_KEY_BEACONS_LOCATION_LOCALFLAGS_DEVICE_1M_RSSI), category);

        category = Category.CATEGORY_LOGGER;
        // LOGGER and GCHAT each cover a single key, so an event listing either category points to
        // exactly that setting.
        put(ParamsKeys.PARAM_KEY_REMOTE_LOG_ENABLED			                , getDbValue(ParamsKeys.PARAM_KEY_REMOTE_LOG_ENABLED), category);

        category = Category.CATEGORY_GCHAT;
        put(ParamsKeys.PARAM_KEY_GCHAT_USER_TOKEN                       	, getDbValue(ParamsKeys.PARAM_KEY_GCHAT_USER_TOKEN), category);
 	}

	// --------------------------------------------------------------------------------------------------------
	// UTILITY
	// --------------------------------------------------------------------------------------------------------

	public int getIntValue (String key, int defaultVal) {
		// Parses the cached string as a decimal int. Any failure returns defaultVal and the
		// exception is swallowed without logging. Failing examples include "", "true", "2.0" and
		// "3000000000", which is out of int range.
		int value = defaultVal;
		try {
			value = Integer.parseInt(this._getValue(key));
		} catch (Exception e) {
		}
		return value;
	}

	public int getIntValue (String key) {
		// With 0 as the default, a missing key and a stored "0" look the same to the caller.
		return getIntValue(key, 0);
	}

	public String getStringValue (String key, String defaultVal){
		// A null or empty cached value gives defaultVal. Example: with "" cached,
		// getStringValue(key, "x") returns "x".
		String  value = this._getValue(key);
		if (value == null || value.equals(""))
			return defaultVal;
		else 
			return value;
	}

	public String getStringValue (String key){
		// Absent and empty values both come back as "".
		return getStringValue(key, "");
	}

	public long getLongValue (String key) {
		// Like getIntValue but for long, and with no default parameter: any parse failure returns
		// 0 silently. A stored "3000000000" parses here but falls back to the default in
		// getIntValue.
		long value = 0;
		try {
			value = Long.parseLong(this._getValue(key));
		} catch (Exception e) {
		}
		return value;
	}

	public double getDoubleValue (String key) {
		// Unlike the int and long getters, this logs the raw string and the parsed number at debug
		// level. A parse failure is logged as an error before 0 is returned. Example: "1.5" gives
		// 1.5, while "" fails and gives 0.
		double value = 0;
		try {
			String strVal = this._getValue(key);
			Logger.d(TAG, "getDoubleValue ["+key+"] S: " + strVal);
			value = Double.parseDouble(strVal);
			Logger.d(TAG, "getDoubleValue ["+key+"] D: " + value);
		} catch (Exception e) {
			Logger.e(e);
		}
		return value;
	}

	public boolean getBooleanValue (String key) {
		// Handles three cases. Any negative int, including the -1 returned for non-integer text,
		// is parsed as boolean text. A positive int gives true and zero gives false. Examples: "1"
		// gives true, "0" false, "true" or "TRUE" true, "yes" false, and "-3" false, because "-3"
		// is not "true".
		int    nVal = this.getIntValue(key, -1);
		String sVal = "";
		if (nVal < 0) {
			try {
				sVal = this._getValue(key);
				return Boolean.parseBoolean(sVal);
			} catch (Exception e) {
				Logger.e(e);
			}
		} else if (nVal > 0){
			return true;
		}
		return false;
	}

	public HashMap<String, String> readValues (String key) {
		// The argument is used as a category, not as a single key. Records come straight from the
		// database, bypassing the cache, so keys that reload never loads can appear in the result.
		return getDbValues(key);
	}

	public void setValue (String key, String value)	{
		// String values are stored as given; a null value is ignored by _setValue.
		this._setValue(key, value);
	}

	public void setValue (String key, int value) {
		// Non-string values are stored as String.valueOf text, so 5 becomes "5" and true becomes
		// "true".
		this._setValue(key, String.valueOf(value));
	}

	public void setValue (String key, long value) {
		this._setValue(key, String.valueOf(value));
	}

	public void setValue (String key, double value) {
		// A double is stored with a decimal point, so 2.0 becomes "2.0". Only getDoubleValue reads
		// that back; getIntValue and getLongValue reject it and return their defaults.
		this._setValue(key, String.valueOf(value));
	}

	public void setValue (String key, boolean value){
		// "true" and "false" fail the int parse in getBooleanValue and are then read through
		// Boolean.parseBoolean.
		this._setValue(key, String.valueOf(value));
	}

	public String getDeviceId () {
		// Reads Settings.Secure.ANDROID_ID through the application's ContentResolver. The result
		// is neither cached here nor stored in the config table.
		return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}


	// --------------------------------------------------------------------------------------------------------
	// PUBLIC INTERFACE
	// --------------------------------------------------------------------------------------------------------

	public interface ParamsKeys {
        /**
         * The string values are the record keys in the config table. Changing one leaves data
         * already stored under the old string unreachable, so edit the constant's value only
         * together with a data migration.
         */
        String PARAM_KEY_SERVER_URL                                 = "serverurl";
        String PARAM_KEY_SERVER_USER                                = "serveruser";
        String PARAM_KEY_SERVER_IDAGENTE                            = "serveridagente";
        String PARAM_KEY_SERVER_AREA                                = "serverarea";
        String PARAM_KEY_SERVER_CONNECTION_TIMEOUT_MS               = "serverconnectiontimeoutms";
        String PARAM_KEY_SERVER_READ_TIMEOUT_MS                     = "serverreadtimeoutms";
        String PARAM_KEY_SERVER_MEDIA_SEGMENT_FILE_SIZE_KB          = "mediasegmentfilesizekb";
        String PARAM_KEY_SERVER_LASTUPDATED                         = "serverlastupdated";

        String PARAM_KEY_NTP_CONNECTION_TIMEOUT_MS                  = "ntpconnectiontimeoutms";
        String PARAM_KEY_NTP_READ_TIMEOUT_MS                        = "ntpreadtimeoutms";
        String PARAM_KEY_NTP_ENABLED                                = "usentpdatetime";
        String PARAM_KEY_NTP_REQUIRED                               = "ntpdatetimerequired";

        String PARAM_KEY_APP_MIN_FREE_SPACE_TO_SYNC                 = "minfreespacetosync";
        String PARAM_KEY_APP_LOCALFLAGS_CMREGISTERID                = "cmregisterid";
        String PARAM_KEY_APP_LOCALFLAGS_SENT_CMREGISTERID_FOR_USER  = "cmregisteredforuser";
        String PARAM_KEY_APP_LOCALFLAGS_SENT_CMREGISTERID_TS        = "cmregisteredts";
        String PARAM_KEY_APP_LOCALFLAGS_SYNC_COUNT                  = "synccount";
        String PARAM_KEY_APP_LOCALFLAGS_SYNC_DONE                   = "lastsyncdone";
        String PARAM_KEY_APP_LOCALFLAGS_LAST_SYNC_DONE_MILLIS       = "lastsyncdatedone";
        String PARAM_KEY_APP_LOCALFLAGS_LAST_SYNC_MILLIS            = "lastsyncdatetime";
        String PARAM_KEY_APP_LOCALFLAGS_NOTIFICATION_APPBAR_IDQ_REQUIRED = "notificationappbaridqrequired";
        String PARAM_KEY_APP_LOCALFLAGS_SYNC_REQUIRED_ON_RESUME     = "synconresume";
        String PARAM_KEY_APP_LOCALFLAGS_RECOVER_PASSWORD_COUNT      = "recoverpasswordcount";
        String PARAM_KEY_APP_LOCALFLAGS_SIGNUP_PIN                  = "signuppin";
        String PARAM_KEY_APP_LOCALFLAGS_SYNC_USAGE_DATA             = "syncusagedata";
        String PARAM_KEY_APP_LOCALFLAGS_LAST_LANG                   = "lastdevicelang";
        String PARAM_KEY_APP_LOCALFLAGS_RESET_DATA_ON_RESUME        = "resetdataonresume";
        String PARAM_KEY_APP_LOCALFLAGS_OPEN_BUNDLE_ON_RESUME       = "openbundleonresume";
        String PARAM_KEY_APP_LOCALFLAGS_SYNC_OPEN_BUNDLE_ON_RESUME  = "syncopenbundleonresume";
        String PARAM_KEY_APP_LOCALFLAGS_LOGOUT_ON_RESUME            = "logoutonresume";
        String PARAM_KEY_APP_LOCALIZATION_LANG                      = "localizationlang";
        String PARAM_KEY_APP_LOCALIZATION_RESOURCES                 = "localizationresources";

        String PARAM_KEY_USER_PROFILE_TO_SYNC		                = "userprofiletosync";
        String PARAM_KEY_USER_PROFILE_EXTRA	                        = "userprofileextra";
        String PARAM_KEY_USER_PROFILE_PHOTO                         = "profilephoto";
        String PARAM_KEY_USER_PROFILE_DEBUG_ENABLED	                = "userprofiledebugenabled";
        String PARAM_KEY_USER_PROFILE_GROUPS    	                = "userprofilegroups";
        String PARAM_KEY_USER_PROFILE_PERMISSIONS                   = "userprofilepermissions";
        String PARAM_KEY_USER_PROFILE_SOCIAL_EMAIL                  = "userprofilesocialemail";
        String PARAM_KEY_USER_PROFILE_SOCIAL_NAME                   = "userprofilesocialname";

        String PARAM_KEY_USER_NOME					                = "nome";
        String PARAM_KEY_USER_COGNOME                               = "cognome";
        String PARAM_KEY_USER_EMAIL	                                = "email";

        String PARAM_KEY_LGN_LOGIN_TYPE                             = "logintype";
        String PARAM_KEY_LGN_REMEMBER_LAST_USER_AT_LOGIN            = "guirememberlastuseratlogin";
        String PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGGED_USER            = "serverlluser";
        String PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_STATUS           = "activationstatus";
        String PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_TYPE             = "activationtype";
        String PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_TOKEN            = "activationcode";
        String PARAM_KEY_LGN_LOCALFLAGS_LOGIN_REMEMBERME            = "loginrememberme";
        String PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGIN_TS               = "lastlogints";
        String PARAM_KEY_LGN_LOCALFLAGS_SESSION_TIMEOUT_MS          = "loginsessiontimeoutms";
        String PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED              = "loginsessionlogged";
        String PARAM_KEY_LGN_LOCALFLAGS_LOGIN_METHOD                = "loginmethod";

        String PARAM_KEY_INTERNAL_BARCODE_TYPE                      = "internalbarcodetype";

        String PARAM_KEY_LOCATION_TYPE                              = "loctype";
        String PARAM_KEY_LOCATION_INTERVAL_SEC                      = "locints";
        String PARAM_KEY_LOCATION_SYNC_INTERVAL_SEC                 = "locsyncintervalsec";
        String PARAM_KEY_LOCATION_MODE                              = "locmode";
        String PARAM_KEY_LOCATION_POSITION_VALID_FOR_SEC            = "locpositionvalidsec";
        String PARAM_KEY_LOCATION_LAST_POSITION_VALID_FOR_SEC       = "loclastpositionvalidsec";
        String PARAM_KEY_LOCATION_POSISITION_ACCURACY_METERS        = "locpositionaccuracymeters";
        String PARAM_KEY_LOCATION_MIN_METERS_TO_SAVE_RECORDS        = "locmindistance";
        String PARAM_KEY_LOCATION_BACKGROUND                        = "locbackground";
        String PARAM_KEY_LOCATION_SHOW_NOTIFICATION                 = "locshownotification";

        String PARAM_KEY_GUI_SIDE_BAR_DEF                           = "guisidebardef";
        String PARAM_KEY_GUI_BOTTOM_BAR_DEF                         = "guibottombardef";
        String PARAM_KEY_GUI_CUSTOM_SEPARATOR_BAR_COLOR             = "guicustomseparatorbarcolor";
        String PARAM_KEY_GUI_CUSTOM_PRIMARY_COLOR                   = "guicustomactionbarcolor";
        String PARAM_KEY_GUI_CUSTOM_ACCENT_COLOR	                = "guicustomaccentcolor";
        String PARAM_KEY_GUI_CUSTOM_ACTION_BAR_TITLE                = "guicustomactionbartitle";
        String PARAM_KEY_GUI_CUSTOM_TOOLBAR_USE_DARK_ICON           = "guicustomdarkactionbaricon";
        String PARAM_KEY_GUI_CUSTOM_TOOLBAR_FOREGROUND_COLOR        = "guicustomtoolbarforegroundcolor";
        String PARAM_KEY_GUI_CUSTOM_DISPLAY_ALWAYS_ON               = "guicustomdisplayalwayson";

        String PARAM_KEY_KDC_BT_ADDRESS                             = "kdcbtaddress";

        String PARAM_KEY_BEACONS_ENABLED                            = "enablebeacons";
        String PARAM_KEY_BEACONS_BACKGROUND_ENABLED                 = "enablebeaconsbackground";
        String PARAM_KEY_BEACONS_EVENT_ENABLED                      = "eventbeaconenabled";
        String PARAM_KEY_BEACONS_EVENT_REGION_UUID                  = "eventbeaconregionuuid";
        String PARAM_KEY_BEACONS_EVENT_REGION_MAJOR                 = "eventbeaconregionmajor";
        String PARAM_KEY_BEACONS_EVENT_REGION_MINOR                 = "eventbeaconregionminor";

        String PARAM_KEY_BEACONS_ALARM_ENABLED                      = "alarmbeaconenabled";
        String PARAM_KEY_BEACONS_ALARM_CANCEL_ALARM_TIMEOUT         = "alarmbeaconcancelalarmtimeout";
        String PARAM_KEY_BEACONS_ALARM_UUID                         = "alarmbeaconuuid";
        String PARAM_KEY_BEACONS_ALARM_MAJOR                        = "alarmbeaconmajor";
        String PARAM_KEY_BEACONS_ALARM_MINOR                        = "alarmbeaconminor";
        String PARAM_KEY_BEACONS_ALARM_INTERVAL                     = "alarmbeaconalarminterval";

        String PARAM_KEY_BEACONS_DISTANCE_ENABLED                   = "distancebeaconenabled";
        String PARAM_KEY_BEACONS_DISTANCE_UUID                      = "distancebeaconuuid";
        String PARAM_KEY_BEACONS_DISTANCE_MAJOR                     = "distancebeaconmajor";
        String PARAM_KEY_BEACONS_DISTANCE_MINOR                     = "distancebeaconminor";
        String PARAM_KEY_BEACONS_DISTANCE_RANGE_METERS_ALARM        = "distancebeaconrangemetersalarm";
        String PARAM_KEY_BEACONS_LOCALFLAGS_DISTANCE_SENSIBLITY     = "distancebeaconsensibility";
        String PARAM_KEY_BEACONS_DISTANCE_DEVICES_SPECS             = "distancebeacondevicespecs";
        String PARAM_KEY_BEACONS_LOCALFLAGS_BACKGROUND_STOP_SERVICE = "stoppedbeaconinbackground";
        String PARAM_KEY_BEACONS_LOCALFLAGS_AUTOSTART               = "autostartbeacons";
        String PARAM_KEY_BEACONS_LOCALFLAGS_LAST_REGION             = "lastbeaconsregion";
        String PARAM_KEY_BEACONS_DISTANCE_LOCALFLAGS_DEVICE_1M_RSSI = "distancebeacondevice1meterrssi";

        String PARAM_KEY_BEACONS_LOCATION_ENABLED                   = "locationbeaconenabled";
        String PARAM_KEY_BEACONS_LOCATION_UUID                      = "locationbeaconuuid";
        String PARAM_KEY_BEACONS_LOCATION_MAJOR                     = "locationbeaconmajor";
        String PARAM_KEY_BEACONS_LOCATION_RANGE_METERS              = "locationbeaconrangemeters";
        String PARAM_KEY_BEACONS_LOCATION_DEVICES_SPECS             = "locationbeaconevicespecs";
        String PARAM_KEY_BEACONS_LOCATION_LOCALFLAGS_DEVICE_1M_RSSI = "locationbeacondevice1meterrssi";

        String PARAM_KEY_REMOTE_LOG_ENABLED                         = "remotelogenabled";

        String PARAM_KEY_GCHAT_USER_TOKEN                           = "gchatusertoken";
    }

    /**
     * These names are carried in ChangedAppConfigEvent and returned by getParamCategory.
     * CATEGORY_UNSET equals the "" returned for unregistered keys. Neither CATEGORY_UNSET nor
     * CATEGORY_ALL is assigned to any key in reload, so neither ever appears in an event.
     */
    public interface Category {
        String CATEGORY_UNSET                   = "";
        String CATEGORY_ALL                     = "ALL";
        String CATEGORY_APP                 	= "APP";
        String CATEGORY_SERVER_CONNECTION  		= "SERVER_CONNECTION";
        String CATEGORY_NTP              		= "NTP";
        String CATEGORY_BARCODE              	= "BARCODE";
        String CATEGORY_LOCATION           		= "LOCATION";
        String CATEGORY_LOGGER      			= "LOGGER";
        String CATEGORY_BEACON      			= "BEACON";
        String CATEGORY_UI                 		= "UI";
        String CATEGORY_USER_LOGIN        	 	= "USER_LOGIN";
        String CATEGORY_KDC            			= "KDC";
        String CATEGORY_GCHAT            		= "GCHAT";
    }
}
