/*
 * Builds outgoing sync text on a new thread: a VERSION=2 line, a LASTUPDATED line from the
 * serverlastupdated config value, then the callback's getData text, passed to its onSuccess.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.app.AppConfig;

class OutputWriter {

	public static final String TAG = "OUTPUT_WRITER";

	OutputWriter() {}
	
	private OutputWriterCallback mCallback = null; 
	
	void unloadData(OutputWriterCallback callBack) {
		mCallback = callBack;
		Thread t = new Thread() {
			@Override
			public void run() {
				String dataToSend = "VERSION=2\nLASTUPDATED=" +
						AppConfig.getInstance().getStringValue("serverlastupdated") + "\n";
				dataToSend += mCallback.getData();
				mCallback.onSuccess(dataToSend);	
				return;
			}			
		};
		t.start();
	}
	
}
