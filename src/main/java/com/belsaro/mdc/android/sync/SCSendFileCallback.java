/*
 * Abstract callback: onSuccess gets an isFile flag and answer text, onFailure a message.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.callback.ICallback;

public abstract class SCSendFileCallback implements ICallback {
	
	abstract void onSuccess(boolean isFile, String answer);
	
	abstract void onFailure(String message);

}
