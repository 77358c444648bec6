package com.belsaro.mdc.android.modules;

import android.content.Context;
import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.modules.excepion.ModuleErrors;
import com.belsaro.mdc.android.modules.excepion.ModuleException;

import java.util.HashMap;
import java.util.Map;

/**
 * MDC Activity Native Modules
 *
 */

abstract class AModuleMdcReact extends ReactContextBaseJavaModule {


	// ********************************************************************************
	//       GLOBAL
	// ********************************************************************************

	public static final String TAG                              = "MDC_REACT_MODULE";												// TAG

	/**
	 * Kept final so helpers always resolve contexts and views from the activity that created this
	 * module.
	 */
	private final FrmMdcApp    mFrmMdcApp;      // MDC Activity
	/**
	 * Not final: setReactContext swaps it when the React context is recreated, so events go to the
	 * live JS instance.
	 */
	private       ReactContext mReactContext;   // MDC React
	private final String       mModuleName;

	private static final boolean DEBUG                          = false;




	// ********************************************************************************
	//       CONSTRUCTOR
	// ********************************************************************************

	AModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String moduleName) {
		super(reactContext);
		// Held separately from the base class context so setReactContext can redirect event
		// emission later.
		mReactContext = reactContext;
		mFrmMdcApp    = frmMdcApp;
		mModuleName   = moduleName;
	}



	/**
	 * Later sendEvent calls use this context; Runnables already queued keep reading the field when
	 * they run.
	 */
	public void setReactContext(ReactContext newReactContext) {
		mReactContext = newReactContext;
	}




	/**
	 * Allow this module to replace an already registered module with the same name
	 *
	 * @return boolean
	 */
	@Override
	public boolean canOverrideExistingModule() {
		// Returning true lets a later registration under the same name replace this module instead
		// of failing.
		return true;
	}


	// ********************************************************************************
	//       MDC_ACTIVITY HELPER METHODS
	// ********************************************************************************

	/**
	 * React FrmMdcApp
	 *
	 * @return FrmMdcApp
	 */
	protected FrmMdcApp getFrmMdcApp() {
		return mFrmMdcApp;
	}


	/**
	 * Context
	 *
	 * @return Context
	 */
	protected Context getContext() {
		return mFrmMdcApp.getBaseContext();
	}


	/**
	 * Application context
	 *
	 * @return Context
	 */
	protected Context getApplicationContext() {
		return mFrmMdcApp.getApplicationContext();
	}


	/**
	 * Return the name of the Module
	 *
	 * @return String
	 */
	protected String getModuleName() {
		return mModuleName;
	}


	// ********************************************************************************
	//       HELPER METHODS
	// ********************************************************************************

	/**
	 * Return module constants
	 *
	 * @return Map<String, Object>
	 */
	@Override
	public Map<String, Object> getConstants() {
		Map<String, Object> constants = new HashMap<>();
		// Base modules report API level 3; ConstantsModuleMdcReact overrides this map entirely and
		// publishes its own level.
		constants.put("NATIVE_MODULE_API_LEVEL", 3);
		return constants;
	}


	/**
	 * Print the milliseconds spent to execute an operation
	 *
	 * @param eventName  Operation name
	 * @param started_at Timestamp when the operation started
	 */
	protected void printTimeSpent(String eventName, long started_at) {
		// Elapsed time comes from the wall clock, so a clock change during the operation can give
		// a negative or inflated value.
		Logger.d(TAG, getName() + "." + eventName + " time spent: " + (System.currentTimeMillis() - started_at) + " ms");
	}


	// EVENT EMITTING
	// ------------------------------------------------------------------------

	/**
	 * Send an event
	 *
	 * @param eventName - Name of the event to send
	 * @param params    - Parameters to send to Javascript
	 */
	protected void sendEvent(String eventName, WritableMap params) {
		_sendEvent(eventName, params, false);
	}

	/**
	 * Send an event
	 *
	 * @param eventName - Name of the event to send
	 * @param params    - Parameters to send to Javascript
	 */
	protected void sendEvent(String eventName, int params) {
		_sendEvent(eventName, params, false);
	}

	/**
	 * Send an event
	 *
	 * @param eventName - Name of the event to send
	 * @param params    - Parameters to send to Javascript
	 */
	protected void sendEvent(String eventName, String params) {
		_sendEvent(eventName, params, false);
	}

	/**
	 * Send an event
	 *
	 * @param eventName - Name of the event to send
	 */
	protected void sendEvent(String eventName) {
		// With no payload an empty string is emitted, so JS listeners always receive a string
		// argument, never undefined.
		_sendEvent(eventName, "", false);
	}



	/**
	 * Send an event
	 * @param eventName - Name of the event to send
	 * @param params - Parameters to send to Javascript
	 * @param runOnUIThread - Emit on the UI queue thread instead of the JS queue thread
	 */
	private void _sendEvent(final String eventName, final Object params, boolean runOnUIThread) {
		if (runOnUIThread){
			Logger.d(TAG, "{}.sendEvent({}, {}) on UI Thread ", mModuleName, eventName, params);
			// The emitter is fetched inside the Runnable, so it uses whichever React context is
			// current when the queue runs it.
			mReactContext.runOnUiQueueThread(new Runnable() {
				@Override
				public void run() {
					mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
				}
			});

		}else{
			// Every public sendEvent passes false, so events always go out on the JS queue thread.
			Logger.d(TAG, "{}.sendEvent({}, {}) on JS Queue Thread ", mModuleName, eventName, params);
			mReactContext.runOnJSQueueThread(new Runnable() {
				@Override
				public void run() {
					mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
				}
			});
		}
	}



	/**
	 * The event emitter on the JS side calls addListener and removeListeners; they must exist even
	 * when empty.
	 */
	@ReactMethod
	public void addListener(String eventName) {
		// Set up any upstream listeners or background tasks as necessary
	}


	@ReactMethod
	public void removeListeners(Integer count) {
		// Remove upstream listeners, stop unnecessary background tasks
	}



	//-----------------------------------------------------------------------
	// Stringify
	//-----------------------------------------------------------------------

	/**
	 * Stringify
	 *
	 * @param input       Input data
	 * @param promiseFunc Promise used to return data
	 */
	protected void stringifyAndReturn(Object input, Promise promiseFunc) {
		ObjectMapper om = new ObjectMapper();
		om.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		// forType uses the runtime class, so subclass fields are written; a null input throws
		// here, before the try, and the promise is never settled.
		ObjectWriter ow = om.writer().forType(input.getClass());
		try {
			String json = ow.writeValueAsString(input);
			// An empty result is rejected with the same error as a serialization failure, so
			// callers see one failure code.
			if (json != null && json.length() > 0) {
				promiseFunc.resolve(json);
			} else {
				ModuleException moduleException = ModuleErrors.stringifyException(getModuleName());
				promiseFunc.reject(moduleException.getCode(), moduleException.getMessage(), moduleException);
			}
		} catch (Throwable e) {
			ModuleException moduleException = ModuleErrors.stringifyException(getModuleName());
			promiseFunc.reject(moduleException.getCode(), moduleException.getMessage(), moduleException);
			Logger.e(TAG, e, "stringifyAndReturn()");
		}
	}


	/**
	 * id -> URI
	 *
	 * @param id
	 * @return String
	 */
	protected String idToUri(String id) {
		// Decoding uses the platform default charset; it must match the charset uriToId encodes
		// with to round-trip.
		return new String(Base64.decode(id, Base64.DEFAULT));
	}


	/**
	 * URI -> Id
	 *
	 * @param uri
	 * @return String
	 */
	protected String uriToId(String uri) {
		// NO_WRAP keeps the id on one line, since default Base64 output inserts line breaks.
		return Base64.encodeToString(uri.getBytes(), Base64.NO_WRAP);
	}





}
