/*
 * Bridges a native signature library to React Native JavaScript, turning each callback-based
 * AdvancedSignatureManager call into a single Promise result. License setup and lookup on devices
 * below Android 10 first ask for READ_PHONE_STATE through the host FrmMdcApp, and only then reach
 * the manager; on newer devices they call it directly. Document methods take an id, resolve it to
 * a URI with the base class's idToUri, pass that through FileNameUtils.removeProtocol, and hand
 * the resulting path to the manager. License results go back to JavaScript as a map built by
 * getLicenseDataMap; errors go back as code and message pairs.
 */
package com.belsaro.mdc.android.modules;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.modules.util.NativeMapUtils;
import com.belsaro.mdc.android.support.advancedsignature.AdvancedSignatureException;
import com.belsaro.mdc.android.support.advancedsignature.AdvancedSignatureLicenseCallback;
import com.belsaro.mdc.android.support.advancedsignature.AdvancedSignatureLicenseData;
import com.belsaro.mdc.android.support.advancedsignature.AdvancedSignatureManager;
import com.belsaro.mdc.android.support.advancedsignature.AdvancedSignatureSignCallback;
import com.belsaro.mdc.android.support.advancedsignature.AdvancedSignatureSignField;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DalnedorFeaModuleMdcReact extends AModuleMdcReact {

    public static final String TAG = "DALNEDOR_FEA_MODULE";
    public static final String NAME = "DalnedorFeaModule";

    /**
     * Each code and message pair below is passed to promise.reject, so JavaScript sees the code as
     * the error's code and the text as its message.
     */
    private static final String INVALID_LICENSE_DATA_OBJECT_ERR_CODE = "INVALID_LICENSE_DATA_OBJECT";
    private static final String INVALID_LICENSE_DATA_OBJECT_ERR_MESSAGE = "Invalid license data object";
    private static final String PERMISSION_REQUIRED_ERR_CODE = "PERMISSION_REQUIRED";
    private static final String PERMISSION_REQUIRED_ERR_MESSAGE = "Permission required READ_PHONE_STATE";
    private static final String SIGN_FIELD_ERR_CODE = "SIGN_FIELD_ERROR";
    /**
     * The %s is filled with the requested field name in onSignError.
     */
    private static final String SIGN_FIELD_ERR_MESSAGE = "Signin field %s error";

    public DalnedorFeaModuleMdcReact(@NonNull ReactApplicationContext reactContext, @NonNull FrmMdcApp frmMdcApp, @NonNull String moduleName) {
        super(reactContext, frmMdcApp, moduleName);
    }

    @ReactMethod
    public void initLicense(ReadableMap licenseDataObject, final Promise promise) {
        try {
            // The bridge map is turned into JSON text and then parsed into the license model, so a
            // map the parser cannot read ends in the JSONException branch below.
            AdvancedSignatureLicenseData asLicenseData = AdvancedSignatureLicenseData.fromJson(
                    NativeMapUtils.convertMapToJson(licenseDataObject).toString(),
                    AdvancedSignatureLicenseData.class
            );

            final AdvancedSignatureManager asm = AdvancedSignatureManager.getInstance();

            // READ_PHONE_STATE is requested only below Android 10 (Q); from Q on, the branch below
            // skips the permission step entirely.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                getFrmMdcApp().requestPermission(Manifest.permission.READ_PHONE_STATE, new MdcBaseActivity.RequestPermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        // License initialisation starts only after the grant, so a denied
                        // permission never reaches the manager.
                        asm.initLicense(getFrmMdcApp(), asLicenseData, new AdvancedSignatureLicenseCallback() {
                            @Override
                            public void onLicenseDone(String licensedTo, String username, String machineId, String licenseCode) {
                                promise.resolve(getLicenseDataMap(licensedTo, username, machineId, licenseCode));
                            }

                            @Override
                            public void onLicenseError(String errorCode, String errorMsg) {
                                promise.reject(errorCode, errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(int requestCode) {
                        // On denial the promise is rejected with PERMISSION_REQUIRED, and the
                        // license callback is never created.
                        promise.reject(PERMISSION_REQUIRED_ERR_CODE, PERMISSION_REQUIRED_ERR_MESSAGE);
                    }
                });

            } else {
                // Same callback behaviour as the permission branch: success resolves with the
                // license map, and failure forwards the manager's own code and message unchanged.
                asm.initLicense(getFrmMdcApp(), asLicenseData, new AdvancedSignatureLicenseCallback() {
                    @Override
                    public void onLicenseDone(String licensedTo, String username, String machineId, String licenseCode) {
                        promise.resolve(getLicenseDataMap(licensedTo, username, machineId, licenseCode));
                    }

                    @Override
                    public void onLicenseError(String errorCode, String errorMsg) {
                        promise.reject(errorCode, errorMsg);
                    }
                });
            }

        } catch (JSONException e) {
            // A license object that cannot be converted or parsed as JSON is reported with the
            // fixed INVALID_LICENSE_DATA_OBJECT code rather than the parser's message.
            promise.reject(INVALID_LICENSE_DATA_OBJECT_ERR_CODE, INVALID_LICENSE_DATA_OBJECT_ERR_MESSAGE);

        } catch (Exception e) {
            // Any other exception thrown while setting up the call rejects with the exception
            // itself.
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getInstalledLicense(final Promise promise) {
        // Mirrors initLicense but calls checkLicense, which takes no license data, so there is no
        // parsing step and no try block; an exception thrown here is not turned into a rejection
        // by this method.
        final AdvancedSignatureManager asm = AdvancedSignatureManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            getFrmMdcApp().requestPermission(Manifest.permission.READ_PHONE_STATE, new MdcBaseActivity.RequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    asm.checkLicense(getFrmMdcApp(), new AdvancedSignatureLicenseCallback() {
                        @Override
                        public void onLicenseDone(String licensedTo, String username, String machineId, String licenseCode) {
                            promise.resolve(getLicenseDataMap(licensedTo, username, machineId, licenseCode));
                        }

                        @Override
                        public void onLicenseError(String errorCode, String errorMsg) {
                            promise.reject(errorCode, errorMsg);
                        }
                    });
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    promise.reject(PERMISSION_REQUIRED_ERR_CODE, PERMISSION_REQUIRED_ERR_MESSAGE);
                }
            });

        } else {
            asm.checkLicense(getFrmMdcApp(), new AdvancedSignatureLicenseCallback() {
                @Override
                public void onLicenseDone(String licensedTo, String username, String machineId, String licenseCode) {
                    promise.resolve(getLicenseDataMap(licensedTo, username, machineId, licenseCode));
                }

                @Override
                public void onLicenseError(String errorCode, String errorMsg) {
                    promise.reject(errorCode, errorMsg);
                }
            });
        }
    }

    @ReactMethod
    public void getSignatureFields(String id, final Promise promise) {
        try {
            // The id is first mapped to a URI by the base class, and that URI is then passed
            // through removeProtocol before the manager reads the document.
            String uri = idToUri(id);
            String absoluteSourcePath = FileNameUtils.removeProtocol(uri);
            ArrayList<AdvancedSignatureSignField> signatureFields = AdvancedSignatureManager.getInstance()
                    .getSignatureFields(absoluteSourcePath);

            JSONArray jsonSignatureFields = new JSONArray();
            // Each field is serialised with its own toJSONObject; a document with no fields
            // resolves to an empty array.
            for (AdvancedSignatureSignField signField : signatureFields) {
                jsonSignatureFields.put(signField.toJSONObject());
            }

            promise.resolve(NativeMapUtils.convertJsonToArray(jsonSignatureFields));

        } catch (JSONException e) {
            promise.reject(e);

        } catch (AdvancedSignatureException e) {
            // Manager failures keep their own code, message and cause, so JavaScript sees the
            // library's error code and not a generic one.
            promise.reject(e.getCode(), e.getMsg(), e.getCause());
        }
    }

    @ReactMethod
    public void sign(String id, final String fieldName, final String otp, final Promise promise) {
        try {
            String uri = idToUri(id);
            String absoluteSourcePath = FileNameUtils.removeProtocol(uri);

            AdvancedSignatureManager signManager = AdvancedSignatureManager.getInstance();
            // The promise is settled later by the callback, not by this method returning; the otp
            // is passed through to the manager unchanged.
            signManager.sign(getFrmMdcApp(), absoluteSourcePath, fieldName, otp, new AdvancedSignatureSignCallback() {
                @Override
                public void onSignDone() {
                    // Success carries no payload, so JavaScript receives null.
                    promise.resolve(null);
                }

                @Override
                public void onSignError() {
                    // For fieldName "Sig1" the message becomes "Signin field Sig1 error"; the
                    // callback gives no cause, so only the field name is reported.
                    promise.reject(SIGN_FIELD_ERR_CODE, String.format(SIGN_FIELD_ERR_MESSAGE, fieldName));
                }
            });

        } catch (AdvancedSignatureException e) {
            promise.reject(e.getCode(), e.getMsg(), e.getCause());
        }
    }

    @NonNull
    private WritableNativeMap getLicenseDataMap(String licensedTo, String username, String machineId, String licenseCode) {
        // The keys are the contract with JavaScript; note that the machine id is stored under
        // "machineID" with an upper-case ID, unlike the parameter name.
        WritableNativeMap map = new WritableNativeMap();
        map.putString("licensedTo", licensedTo);
        map.putString("machineID", machineId);
        map.putString("licenseCode", licenseCode);
        map.putString("username", username);

        return map;
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }
}
