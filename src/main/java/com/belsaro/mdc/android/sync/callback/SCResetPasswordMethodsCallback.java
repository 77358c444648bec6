/*
 * Abstract callback that delivers the contact methods offered for a password reset as a list, or
 * an error code with a message on failure.
 */
package com.belsaro.mdc.android.sync.callback;

import com.belsaro.mdc.android.sync.model.response.GOALRespContactMethod;

import java.util.ArrayList;

public abstract class SCResetPasswordMethodsCallback implements ICallback {

  public abstract void onSuccess(ArrayList<GOALRespContactMethod> methodList);
  public abstract void onFailure(String errorCode, String errorMessage);
  
}
