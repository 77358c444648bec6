package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppCache;
import com.belsaro.mdc.android.gui.FrmMdcApp;

/**
 * CacheMdcReact Module
 */

public class CacheModuleMdcReact extends AModuleMdcReact {


  // ********************************************************************************
  //       CONST
  // ********************************************************************************

  public static final String NAME = "CacheModule";                // MDC Bridge name
  public static final String TAG  = "CACHE_MODULE";              // TAG


  // ********************************************************************************
  //       CONSTRUCTOR
  // ********************************************************************************

  public CacheModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String moduleName) {
    super(reactContext, frmMdcApp, moduleName);
  }



  // ********************************************************************************
  //       CACHE HELPERS METHODS
  // ********************************************************************************


  /**
   * Store value
   *
   * @param key    String
   * @param value  String
   * @param expire int
   */
  @ReactMethod
  private void set(String key, String value, int expire) {
    // The expire argument is ignored; values stay cached until reset is called.
    AppCache.getInstance().setGlobalValue(key, value);
  }


  /**
   * Get value
   *
   * @param key         String
   * @param promiseFunc Promise
   */
  @ReactMethod
  private void get(String key, Promise promiseFunc) {
    // Whitespace-only values are trimmed to empty, and get resolves empty values as null for JS.
    String value = StringUtils.trim(AppCache.getInstance().getGlobalValue(key));
    promiseFunc.resolve(value.isEmpty() ? null : value);
  }


  /**
   * Reset value
   *
   * @param key String
   */
  @ReactMethod
  private void reset(String key) {
    // After a reset, get resolves null for this key.
    AppCache.getInstance().resetGlobalValue(key);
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
