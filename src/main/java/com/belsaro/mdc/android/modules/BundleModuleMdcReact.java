/*
 * Bridges bundle navigation between JavaScript and the host activity. JS calls show and
 * bundleShouldHide with a map of bundle, params and buttonId (plus animation for show), and calls
 * getList to read the ordered bundles from the database as JSON. The native side calls the
 * sendEvent methods to push BUNDLE_SHOULD_HIDE, BUNDLE_DID_SHOW, BARCODE_DATA and
 * BUNDLE_NEW_PARAMS events. All of them go through the base class, which emits them on the React
 * JS queue thread. Errors caught in these paths are logged, not returned to JS.
 */
package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.GsonBuilder;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.gui.support.MdcReactRootViewManager;
import com.belsaro.mdc.android.store.datamodelext.BundleExt;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.belsaro.mdc.android.support.os.OSUiThread;

import java.util.List;

/**
 * MDC Navigation Native Modules
 *
 */

public class BundleModuleMdcReact extends AModuleMdcReact {

	// ********************************************************************************
	//       CONST
	// ********************************************************************************

	public static final String NAME = "BundleModule";                       // MDC Bridge name
	public static final String TAG  = "BUNDLE_MODULE";						// TAG

	private static final String	EVENT_NAME_NEW_PARAMS =	"BUNDLE_NEW_PARAMS";
	private static final String	EVENT_NAME_BUNDLE_SHOULD_HIDE =	"BUNDLE_SHOULD_HIDE";
	private static final String	EVENT_NAME_BUNDLE_DID_SHOW =	"BUNDLE_DID_SHOW";
	private static final String	EVENT_NAME_BARCODE_DATA =	"BARCODE_DATA";

	/**
	 * Milliseconds that sendEventDidShow waits, via OSHandler.postDelayed, before emitting
	 * BUNDLE_DID_SHOW.
	 */
	private static final int DELAY_SEND_EVENT_DID_SHOW_MILLIS = 50;


	// ********************************************************************************
	//       CONSTRUCTOR
	// ********************************************************************************

	public BundleModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String moduleName) {
		super(reactContext, frmMdcApp, moduleName);
		Logger.d(TAG, "onCreate()");
	}
	



	// ********************************************************************************
	//       BRIDGE METHODS
	// ********************************************************************************

	// Return native module name
	@Override
	public String getName() {
		return NAME;
	}




	// Client ready
	@ReactMethod
	public void onClientReady() {
		Logger.d(TAG, "onClientReady()");
	}



	// Show module
	@ReactMethod
	public void show(final ReadableMap writableMap) {
		Logger.d(TAG, "{} - show({})", getName(), writableMap);

		final FrmMdcApp frmMdcApp = getFrmMdcApp();
		try{
			// All four values are read before any UI work, so a failure reading one of them leaves
			// the screen unchanged and only produces a log line.
			final String moduleName = writableMap.getString("bundle");
			final String moduleParams = writableMap.getString("params");
			final String buttonId = writableMap.getString("buttonId");
			final String animationType = writableMap.getString("animation");

			MdcReactRootViewManager rootViewManager = frmMdcApp.getMdcReactRootViewManager();
			// showModule runs on the UI thread. Its completion callback first sends the did-show
			// event with the params, then tells the activity which bundle and button were shown.
			OSUiThread.run(()->{
				rootViewManager.showModule(moduleName, moduleParams, animationType, false, ()->{
					rootViewManager.sendBundleEventDidShow(moduleParams);
					frmMdcApp.onModuleShowed(moduleName, buttonId);
				});
			});

		}catch (Exception ex){
			Logger.e(TAG, ex, "show()");
		}
	}


	// Bundle should hide
	@ReactMethod
	public void bundleShouldHide(final ReadableMap writableMap) {
		Logger.d(TAG, "{} - bundleShouldHide({})", getName(), writableMap);

		final FrmMdcApp frmMdcApp = getFrmMdcApp();
		try{
			final String moduleName = writableMap.getString("bundle");
			final String moduleParams = writableMap.getString("params");
			final String buttonId = writableMap.getString("buttonId");

			MdcReactRootViewManager rootViewManager = frmMdcApp.getMdcReactRootViewManager();
			// No view changes here; the request goes to the root view manager as a should-hide
			// event carrying the button id and the params.
			rootViewManager.sendBundleEventShouldHide(buttonId, moduleParams);


		}catch (Exception ex){
			Logger.e(TAG, ex, "show()");
		}
	}


	@ReactMethod
	public void getList(Promise promiseFunc){
		Logger.d(TAG, "{} - getList()", getName());


		try{

			// Bundles come back in the DAO's order, and the JSON array keeps that order.
			List<BundleExt> bundles = AppDb.getInstance().getDAOFactory().getDAOBundle().getOrderedBundles();
			if (bundles.size() == 0){
				// An empty list resolves the literal "[]", so the empty case still yields a JSON
				// array string.
				promiseFunc.resolve("[]");

			}else{
				// Gson serializes the BundleExt list with pretty printing, so the resolved string
				// contains line breaks and indentation.
				String strList = new GsonBuilder().setPrettyPrinting().create().toJson(bundles);
				promiseFunc.resolve(strList);
			}


		}catch(Exception ex){
			Logger.e(TAG, ex, "getList()");
		}
	}




	// ********************************************************************************
	//       EVENTS
	// ********************************************************************************


	public void sendEventShouldHide(final String moduleName, final String buttonId, final String moduleParams) {
		Logger.d(TAG, "{} - sendEventShouldHide(moduleName {}, buttonId {}, moduleParams {})", getName(), moduleName, buttonId, moduleParams);
		try{

			// Create event params
			WritableNativeMap eventParams = new WritableNativeMap();
			// Uses the same keys as the maps JS passes to show and bundleShouldHide, so JS reads
			// this event in the same shape.
			eventParams.putString("bundle", moduleName);
			eventParams.putString("params", moduleParams);
			eventParams.putString("buttonId", buttonId);

			// Send event
			super.sendEvent(EVENT_NAME_BUNDLE_SHOULD_HIDE, eventParams);



		}catch(Exception ex){
			Logger.e(TAG, ex, "sendEventShouldHide()");
		}
	}



	public void sendEventDidShow(final String moduleParams) {																	// Send event did show
		try{
			// OSHandler runs the lambda after DELAY_SEND_EVENT_DID_SHOW_MILLIS (50 ms), and the
			// base sendEvent then queues the emit on the JS thread, so the event reaches JS only
			// after both hops.
			new OSHandler(()->{
				Logger.d(TAG, "{} - sendEventDidShow({})", getName(), moduleParams);
				super.sendEvent(EVENT_NAME_BUNDLE_DID_SHOW, moduleParams);
			}).postDelayed(DELAY_SEND_EVENT_DID_SHOW_MILLIS);
		}catch(Exception ex){
			Logger.e(TAG, ex, "{}.sendEventDidShow({})", getModuleName(), moduleParams);
		}
	}


	// A scan from a barcode reader (IP socket, broadcast intent or KDC), as the reader sent it
	public void sendEventBarcodeData(final String barcodeData) {
		Logger.d(TAG, "{} - sendEventBarcodeData({})", getName(), barcodeData);
		// The scan string is emitted unchanged. Unlike the other senders, this one has no
		// try/catch, so an exception from sendEvent reaches the caller.
		super.sendEvent(EVENT_NAME_BARCODE_DATA, barcodeData);
	}


	public void sendEventNewParams(final String moduleParams) {
		try{

			Logger.d(TAG, "{} - sendEventNewParams({})", getName(), moduleParams);
			// The params string is the whole payload of BUNDLE_NEW_PARAMS.
			super.sendEvent(EVENT_NAME_NEW_PARAMS, moduleParams);

		}catch(Exception ex){
			Logger.e(TAG, ex, "{}.sendEventDidShow({})", getModuleName(), moduleParams);
		}
	}





}
