/*
 * Exposes one bridge method that hands a scanned QR code string to a new GpC19Decoder and returns
 * the decoded result to JavaScript as a string through the promise.
 */
package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.support.greenpass.GpC19Decoder;

/**
 * CryptoMdcReact Module
 */

public class CryptoModuleMdcReact extends AModuleMdcReact {


  // ********************************************************************************
  //       CONST
  // ********************************************************************************

  public static final String NAME = "CryptoModule";                // MDC Bridge name
  public static final String TAG  = "UTIL_MODULE";							// TAG


  // ********************************************************************************
  //       CONSTRUCTOR
  // ********************************************************************************

  public CryptoModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String moduleName) {
    super(reactContext, frmMdcApp, moduleName);
  }



  // ********************************************************************************
  //       ENCRYPT/DECRYPT HELPERS METHODS
  // ********************************************************************************

  @ReactMethod
  private void decodeC19Greenpass(String qrcodeGreenpassC19, Promise promiseFunc) {
    // A fresh decoder is created for each call, so no decoder state carries over between requests.
    GpC19Decoder decoder = new GpC19Decoder();
    try{
      String jsonString = decoder.decode(qrcodeGreenpassC19);
      // The decoder's string output is passed through unchanged, and JS must parse it itself.
      promiseFunc.resolve(jsonString);
    }catch (Exception ex){
      // Any exception from decode rejects the promise with that exception, so JS gets its message
      // rather than a module error code.
      promiseFunc.reject(ex);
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
