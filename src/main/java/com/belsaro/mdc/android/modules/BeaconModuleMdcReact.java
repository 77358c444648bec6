/*
 * Exposes a bridge method that JavaScript calls to arm the app-wide AppBeacon singleton with one
 * alarm beacon and start discovery, settling the promise according to the outcome. The params map
 * must hold a non-empty "beacon" map. Its uuid, major and minor are checked before any AppBeacon
 * call, so a rejected request leaves the singleton untouched. Rejections carry only the code and
 * message of a LocationModuleErrors generic exception, not the exception itself.
 */
package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.belsaro.mdc.android.app.AppBeacon;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.modules.excepion.LocationModuleErrors;
import com.belsaro.mdc.android.modules.excepion.ModuleException;
import com.belsaro.mdc.android.modules.util.NativeMapUtils;

/**
 * BeaconMdcReact Module
 */

public class BeaconModuleMdcReact extends AModuleMdcReact {


  // ********************************************************************************
  //       CONST
  // ********************************************************************************

  public static final String NAME = "BeaconModule";         // MDC Bridge name
  public static final String TAG  = "BEACON_MODULE";        // TAG


  // ********************************************************************************
  //       CONSTRUCTOR
  // ********************************************************************************

  public BeaconModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String moduleName) {
    super(reactContext, frmMdcApp, moduleName);
  }



  // ********************************************************************************
  //       BEACON HELPERS METHODS
  // ********************************************************************************


  @ReactMethod
  public void startAlarmBeacon(ReadableMap params, Promise promiseFunc) {

    // A null or empty params map is rejected at once; each reject is followed by a return so the
    // promise is settled only once.
    if (NativeMapUtils.nullOrEmpty(params)){
      ModuleException e = LocationModuleErrors.genericException("invalid params, null or empty");
      promiseFunc.reject(e.getCode(), e.getMessage());
      return;
    }

    // Get beacon map
    ReadableMap beaconMap = NativeMapUtils.getMap(params, "beacon");

    // Chek beacon
    if (NativeMapUtils.nullOrEmpty(beaconMap)){
      ModuleException e = LocationModuleErrors.genericException("invalid beacon params, null or empty");
      promiseFunc.reject(e.getCode(), e.getMessage());
      return;
    }


    // Get beacon parameters
    String uuid = NativeMapUtils.getString(beaconMap, "uuid", "");
    // Missing keys fall back to "" and 0, and the check below rejects both, so an absent value and
    // an explicit zero are treated the same way.
    int major = NativeMapUtils.getInt(beaconMap, "major", 0);
    int minor = NativeMapUtils.getInt(beaconMap, "minor", 0);

    // Check
    if (uuid.isEmpty() || major <= 0 || minor <= 0){
      // Example: uuid "" with major 1 and minor 2 is rejected, as is any uuid with major 0 or
      // minor -1; the message repeats all three values.
      ModuleException e = LocationModuleErrors.genericException(String.format("invalid beacon params, uuid: %s, major: %s, minor: %s", uuid, major, minor));
      promiseFunc.reject(e.getCode(), e.getMessage());
      return;
    }

    // Set alarm signal and start discovering beacons
    AppBeacon appBeacon = AppBeacon.getInstance();
    // Major and minor are handed to AppBeacon as decimal strings, so 12 becomes "12".
    appBeacon.setAlarmBeacon(uuid, String.valueOf(major), String.valueOf(minor));

    // Start discovering
    AppBeacon.BeaconStartStatus beaconStartStatus = appBeacon.startDiscovering();
    // Any status other than OK rejects the JS promise.
    if (beaconStartStatus == AppBeacon.BeaconStartStatus.OK){
      // Resolves with null: JavaScript learns only that discovery started, with no data.
      promiseFunc.resolve(null);
    } else {
      ModuleException e = LocationModuleErrors.genericException(String.format("beacon discovery failed to start, status: %s", beaconStartStatus));
      promiseFunc.reject(e.getCode(), e.getMessage());
    }
  }




  // ********************************************************************************
  //       BRIDGE METHODS
  // ********************************************************************************


  /**
   * Return native module name
   *
   * @return String
   */
  @Override
  public String getName() {
    return NAME;
  }


}
