/*
 * Controls background location tracking by sending START and STOP intents to MdcLocationService,
 * with a flag that records whether this object last started it. It also queries LocationManager
 * for enabled providers and can show a non-cancelable dialog that sends the user to the system
 * location settings. The permission list needed for tracking is fixed at class load from the SDK
 * level. Callers reach it through a lazily created single instance.
 */
package com.belsaro.mdc.android.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.materialdialogs.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.support.location.MdcLocationService;
import com.belsaro.mdc.android.support.location.config.LocationParams;
import com.belsaro.mdc.android.support.location.model.LocationData;
import com.belsaro.mdc.android.support.os.OSUiThread;

import java.util.List;

public class AppLocation {

	public static final int CRITERIA_ACCURACY_FINE = 1;
	public static final int CRITERIA_ACCURACY_COARSE = 2;

	public static final String GPS_PROVIDER = "gps";
	public static final String NETWORK_PROVIDER = "network";
	public static final String NOT_SPECIFIED_PROVIDER = "";

	/**
	 * Below API 29 this is the empty string, since the background location permission exists only
	 * from that level.
	 */
	public static String LOCATION_TRACKER_BACKGROUND_PERMISSION = (Build.VERSION.SDK_INT >= 29 ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : "");
	public static String LOCATION_TRACKER_FINE_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
	/**
	 * Background comes before fine location on API 29 and above; older levels request only fine
	 * location.
	 */
	public static String[] LOCATION_TRACKER_PERMISSIONS = (Build.VERSION.SDK_INT >= 29 ? new String[]{LOCATION_TRACKER_BACKGROUND_PERMISSION, LOCATION_TRACKER_FINE_LOCATION_PERMISSION} : new String[]{LOCATION_TRACKER_FINE_LOCATION_PERMISSION} );


	private static AppLocation instance = null;

	/**
	 * Tracks only this object's own start and stop calls, not whether the service is still alive;
	 * isLocationTrackerRunning returns it.
	 */
	private boolean mStarted = false;

	private AppLocation() {}

	/**
	 * A repeated call while the flag is set sends no second START. From API 26 the service is
	 * launched with startForegroundService instead of startService.
	 */
	private void startService() {
		Logger.d("AppLocation.startService");
		if (mStarted) {
			Logger.d("AppLocation.startService already started");
			return;
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) App.getInstance().startForegroundService(getServiceIntent("START"));
			else App.getInstance().startService(getServiceIntent("START"));
			// Only set if the start did not throw.
			mStarted = true;
		} catch (Exception e) {
			Logger.d("AppLocation.startService error: " + e.getMessage());
		}
	}

	/**
	 * Unlike start there is no guard, so STOP is sent even when not started; the flag is cleared
	 * only if stopService returns normally.
	 */
	private void stopService() {
		Logger.d("AppLocation.stopService");
		try {
			App.getInstance().stopService(getServiceIntent("STOP"));
			mStarted = false;
		} catch (Exception e) {
			Logger.d("AppLocation.stopService error: " + e.getMessage());
		}
	}

	/**
	 * Start and stop both target MdcLocationService explicitly; only the action string differs.
	 */
	private Intent getServiceIntent(String action) {
		Intent intent = new Intent(App.getInstance(), MdcLocationService.class);
		intent.setAction(action);
		return intent;
	}

	public static AppLocation getInstance() {
		if (instance == null) instance = new AppLocation();
		return instance;
	}

	public boolean isLocationTrackerRunning() {
		return this.mStarted;
	}

	/**
	 * Provider must be non-null. "gps" or "network" return that provider's state, "" returns true
	 * if either is on, and any other value returns false. Both providers are queried on every
	 * call.
	 */
	public boolean isDeviceLocationEnabled(String provider) {
		LocationManager lm = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (provider.equals( GPS_PROVIDER )) {
			return gps_enabled;
		} else if (provider.equals( NETWORK_PROVIDER )) {
			return network_enabled;
		}
		else if (provider.equals( NOT_SPECIFIED_PROVIDER )) {
			boolean enabled = (gps_enabled || network_enabled);
			return enabled;
		}
		return false;
	}

	/**
	 * Returns null rather than an empty list when the lookup throws, so callers must check for
	 * null.
	 */
	public List<String> getEnabledLocationProvider() {
		List<String> result = null;
		try {
			LocationManager m = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
			result = m.getProviders(true);
		} catch (Exception ignored) {}
		return result;
	}

	public boolean isLocationTrackerEnabled() {
		int type = LocationParams.getInstance().getType();
		// 2 = background tracking
		return (type == 2);
	}

	/**
	 * The dialog is built on the UI thread via OSUiThread.run and cannot be cancelled, so the user
	 * must pick yes or no. Yes opens the settings first, then passes an empty string to the
	 * callback. callBack may be null.
	 */
	public void showMessageDeviceLocationSettings(final Activity mainActivity, final MessageDialog.CompleteDialogCallback callBack) {
		try {
			OSUiThread.run(() -> {
				final AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();
				CustomDialogBuilder customDialog = new CustomDialogBuilder(mainActivity);
				customDialog.setAccentColor(appGuiCustomization.getAccentColor());
				customDialog.setTitle(appGuiCustomization.getActionBarTitle());
				customDialog.setContent(mainActivity.getResources().getString(R.string.msg_app_location_ask_to_open_device_location_settings));
				customDialog.setCancelable(false);
				customDialog.setPositiveButton(mainActivity.getResources().getString(R.string.lbl_yes), (dialog, which) -> {
					dialog.dismiss();		//close dialog
					showDeviceLocationSettings(mainActivity);			//execute operation
					if (callBack != null) callBack.onPositiveButton("");	//Callback
				});
				customDialog.setNegativeButton(mainActivity.getResources().getString(R.string.lbl_no), (dialog, which) -> {
					AppConfig appConfig = AppConfig.getInstance();
					dialog.dismiss();						//close dialog
					if (callBack != null) callBack.onNegativeButton();	//Callback
				});
				customDialog.show();
			});
		} catch (Exception e) {
			Logger.e(e);
		}	
	}

	/**
	 * Failures, such as no activity handling the settings intent, are printed and not rethrown.
	 */
	public void showDeviceLocationSettings(Activity mainActivity) {
		try {
			mainActivity.startActivity( new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS) ); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delegates to startService, which ignores the call while mStarted is set.
	 */
	public void startLocationTracker() {
		Logger.d("AppLocation.startLocationTracker");
		startService();
	}
	
	public void stopLocationTracker() {
		Logger.d("AppLocation.stopLocationTracker");
		stopService();
	}


	public void getCurrentLocation(Context context, int timePeriod, int distanceMin, LastLocationCallBack cb) {
		throw new UnsupportedOperationException();
	}


	public interface LastLocationCallBack {
		public void onLocationAvailable(final LocationData locationData);
		public void onLocationNotAvailable(final boolean reachedTimeout);
	}

}
