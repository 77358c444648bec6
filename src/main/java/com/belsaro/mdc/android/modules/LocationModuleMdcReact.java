/*
 * Exposes a single location request to React Native JavaScript. It reads options from the
 * JavaScript map, requests ACCESS_FINE_LOCATION from the host app, then builds a one-shot
 * MdcLocationOne with a priority, a timeout of at least five seconds, and a flag for address
 * decoding. The promise is settled inside MdcLocationCallback: onLocation resolves with a location
 * object and, when an address is present, a decodedAddress object; onError maps the library's
 * string code to a ModuleException whose code and message are used for the rejection.
 */
package com.belsaro.mdc.android.modules;

import android.Manifest;
import android.location.Address;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.modules.excepion.LocationModuleErrors;
import com.belsaro.mdc.android.modules.excepion.ModuleException;
import com.belsaro.mdc.android.modules.util.NativeMapUtils;
import com.belsaro.mdc.android.support.location.MdcLocationCallback;
import com.belsaro.mdc.android.support.location.MdcLocationOne;
import com.belsaro.mdc.android.support.location.model.LocationData;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LocationModuleMdcReact extends AModuleMdcReact {

    public static final String TAG = "LOCATION_MODULE";
    public static final String NAME = "LocationModule";

    /**
     * The two accuracy values that are recognised; any other string falls through to the lower
     * priority.
     */
    private static final String ACCURACY_LOW = "LOW";
    private static final String ACCURACY_HIGH = "HIGH";

    /**
     * Serves both as the default timeout when none is given and as the lower bound applied after
     * conversion to milliseconds.
     */
    private static final int MIN_TIMEOUT_SEC = 5;

    public LocationModuleMdcReact(@NonNull ReactApplicationContext reactContext, @NonNull FrmMdcApp frmMdcApp, @NonNull String moduleName) {
        super(reactContext, frmMdcApp, moduleName);
    }

    @ReactMethod
    public void getLocation(final ReadableMap options, final Promise promise) {
        Logger.d(TAG, "getLocation(options:{}", options);
        // Each getter's third argument is the fallback used when the option is absent, so an empty
        // options map gives no address, 5 seconds and LOW.
        final boolean decodedAddress = NativeMapUtils.getBoolean(options, "decodedAddress", false);
        final int timeoutSec = NativeMapUtils.getInt(options, "timeout", MIN_TIMEOUT_SEC);
        // Upper-casing with Locale.ROOT keeps the comparison independent of the device language,
        // so "high" and "HIGH" behave alike.
        final String accuracy = NativeMapUtils.getString(options, "accuracy", ACCURACY_LOW).toUpperCase(Locale.ROOT);

        // Options are read before the permission prompt, so the callbacks below capture these
        // final values.
        getFrmMdcApp().requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new MdcBaseActivity.RequestPermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // Priority codes understood by MdcLocationOne: 101 for high accuracy, 100 otherwise
                int mdcPriority = accuracy.equalsIgnoreCase(ACCURACY_HIGH) ?
                        101 :
                        100;
                long timeout = TimeUnit.SECONDS.toMillis(timeoutSec);
                // Clamps small or negative timeouts up to the minimum: a timeout of 2 gives 2000
                // ms, which is raised to 5000 ms; a timeout of 10 stays at 10000 ms.
                timeout = timeout < TimeUnit.SECONDS.toMillis(MIN_TIMEOUT_SEC) ? TimeUnit.SECONDS.toMillis(MIN_TIMEOUT_SEC) : timeout;

                MdcLocationOne mdcLocationOne = new MdcLocationOne(getContext(),
                        mdcPriority,
                        timeout,
                        decodedAddress,
                        new MdcLocationCallback() {
                            @Override
                            public void onError(String code) {
                                ModuleException e;
                                // Root, emulator and developer-mode codes all collapse into a
                                // single device-compromised error, so JavaScript cannot tell those
                                // three apart.
                                switch (code) {
                                    case "ERR_ROOT":
                                    case "ERR_RUN_ON_EMULATOR":
                                    case "ERR_DEV_MODE_ENABLED":
                                        e = LocationModuleErrors.deviceCompromisedException();
                                        break;

                                    case "ERR_MOCK_DETECTED":
                                        e = LocationModuleErrors.mockLocationException();
                                        break;

                                    case "ERR_PERMISSION_NOT_GRANTED":
                                        e = LocationModuleErrors.permissionException();
                                        break;

                                    case "ERR_LOCATION_REQUEST_TIMEOUT":
                                        e = LocationModuleErrors.requestTimeoutException();
                                        break;

                                    // Unknown codes are kept visible by embedding them in the
                                    // generic error message, for example "Code: X".
                                    default:
                                        e = LocationModuleErrors.genericException("Code: " + code);
                                        break;
                                }

                                promise.reject(e.getCode(), e.getMessage());
                            }

                            @Override
                            public void onLocation(LocationData locationData) {
                                try {
                                    JSONObject jsonResponse = new JSONObject();

                                    // These values are nested under "location" in the response,
                                    // separately from the optional address.
                                    JSONObject jsonLocation = new JSONObject();
                                    jsonLocation.put("timestamp", locationData.getTimestamp());
                                    jsonLocation.put("latitude", locationData.getLatitude());
                                    jsonLocation.put("longitude", locationData.getLongitude());
                                    jsonLocation.put("altitude", locationData.getAltitude());
                                    jsonLocation.put("speed", locationData.getSpeed());
                                    jsonLocation.put("accuracy", locationData.getAccuracy());

                                    jsonResponse.put("location", jsonLocation);

                                    // An address is present only if the library supplied one;
                                    // otherwise the response has no decodedAddress key at all.
                                    if(locationData.getAddress() != null) {
                                        Address address = locationData.getAddress();

                                        StringBuilder builderAddress = new StringBuilder();
                                        // The loop runs from 0 to getMaxAddressLineIndex inclusive
                                        // and joins lines with ", ", so lines "A" and "B" give "A,
                                        // B"; a maximum index of -1 leaves the string empty.
                                        for(int i=0; i<=address .getMaxAddressLineIndex(); i++) {
                                            builderAddress.append(i == 0 ? address .getAddressLine(i) : ", " + address .getAddressLine(i));
                                        }
                                        JSONObject jsonAddress = new JSONObject();
                                        jsonAddress.put("thoroughfare", address.getThoroughfare());
                                        jsonAddress.put("subThoroughfare", address.getSubThoroughfare());
                                        jsonAddress.put("addressLines", builderAddress.toString());
                                        jsonAddress.put("locality", address.getLocality());
                                        jsonAddress.put("subLocality", address.getSubLocality());
                                        jsonAddress.put("postalCode", address.getPostalCode());
                                        jsonAddress.put("administrativeArea", address.getAdminArea());
                                        jsonAddress.put("subAdministrativeArea", address.getSubAdminArea());
                                        jsonAddress.put("countryName", address.getCountryName());
                                        jsonAddress.put("countryNameCode", address.getCountryCode());

                                        jsonResponse.put("decodedAddress", jsonAddress);
                                    }

                                    promise.resolve(NativeMapUtils.convertJsonToMap(jsonResponse));
                                } catch (Exception e) {
                                    ModuleException moduleException = LocationModuleErrors.genericException(e.getMessage());
                                    promise.reject(moduleException.getCode(), moduleException.getMessage());
                                }
                            }
                        });

                // Starts the request; the promise is settled only by the onLocation or onError
                // callback above.
                mdcLocationOne.getLocation(false, false);
            }

            @Override
            public void onPermissionDenied(int requestCode) {
                // A denied prompt is reported with the same permission error as the library's
                // ERR_PERMISSION_NOT_GRANTED code.
                ModuleException e = LocationModuleErrors.permissionException();
                promise.reject(e.getCode(), e.getMessage());
            }
        });
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }
}
