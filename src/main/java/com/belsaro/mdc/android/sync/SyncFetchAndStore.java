/*
 * Downloads data with a GET request and stores it through an SFSCallback. The HTTP response
 * arrives on the client's callback, a 200 body is sent as a message to a handler, and that handler
 * parses it with an InputReader whose results come back on the reader's own thread. Every outcome
 * is reposted to a handler bound to the looper of the thread that created this object, so
 * SFSCallback methods run there. The return value only says whether the request was started.
 */
package com.belsaro.mdc.android.sync;

import android.os.Looper;
import android.os.Message;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.network.util.NetworkUtil;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.belsaro.mdc.android.sync.callback.SFSCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Set;

import okhttp3.Request;

public abstract class SyncFetchAndStore {
	
	public static final String TAG = "FETCH_AND_STORE_SYNC";
	
	public static final int RET_OK				 = 0;
	public static final int RET_ERROR_GENERAL	 = 1;
	public static final int RET_ERROR_NETWORK	 = 2;

	
	/**
	 * Binds to the looper of the constructing thread; every SFSCallback call is posted through it.
	 */
	private OSHandler mWorkerCallbackHandler = new OSHandler(Looper.myLooper());
	

	/**
	 * The request data is fetched from the server and passed to the callback to store onto db
	 * 
	 *   RET_OK            : the request was started,
	 *   RET_ERROR_GENERAL : the request could not be started,
	 *   RET_ERROR_NETWORK : no network is available
	 *   
	 * @param uri
	 * @param operationId
	 * @param callback
	 */
	public int fetchAndStore(final String uri, final String operationId, final SFSCallback callback) {
        int result = RET_OK;
		// No request is made and no callback fires when the network is unavailable.
		if (!App.getInstance().isNetworkAvailable()) return RET_ERROR_NETWORK;
		try {
			final OSHandler loadDataHandler = new OSHandler() {
				
				@Override
				public void handleMessage(Message msg) {
					try {
						// Queued before parsing starts, so onStartLoadingData reaches the callback
						// ahead of any result.
						mWorkerCallbackHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onStartLoadingData();
							}
						});
						
						String data = (String)msg.obj;
						Logger.d(data);
						
						// An empty body is reported through onFailure.
						if (data.isEmpty()) {
							mWorkerCallbackHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onFailure("LOADING_DATA_ERROR", "Empty response");
								}
							});
						} else {
							// Session 0 and lastStep true are passed; deletes, clears and progress
							// from the reader are ignored below, so only upserts and the final
							// outcome reach the callback.
							InputReader dr = new InputReader();
							dr.loadData(data.getBytes(), 0, true, new InputReaderCallBack() {
								
								@Override
								public void onSuccess(int sessionId, boolean isAppUpdateRequired, boolean isDbCleared, String appUrlDownload, final Set<String> insertOrReplaceTableName, boolean lastStep) {
									Logger.d(TAG, "fetchAndStore InputReader.loadData.onSuccess");
						    	
						    		mWorkerCallbackHandler.post(new Runnable() {
										@Override
										public void run() {
											callback.onSuccess(operationId);
										}
									});
								}

								@Override
								public void onDbInsertOrUpdate(final String tableName, final ArrayList<DataValues> dataRows) {
									mWorkerCallbackHandler.post(new Runnable() {
										@Override
										public void run() {
											callback.onDbInsertOrUpdate(tableName, dataRows);
										}
									});								
								}

								@Override
								public void onDbDelete(String tableName, ArrayList<DataValues> dataRows) {
									
								}

								@Override
								public void onDbClear() {
									
								}

								@Override
								public void onProgress(String tableName, int totRows) {
									
								}

								@Override
								public void onFailure() {
									Logger.d(TAG, "fetchAndStore InputReader.loadData.onFailure");
									
						    		mWorkerCallbackHandler.post(new Runnable() {
										@Override
										public void run() {
											callback.onFailure("LOADING_DATA_ERROR", "onFailure");
										}
									});
								}

								});
						}	
					} catch (final Exception e) {
						// Catches errors raised while starting the parse; errors inside the parse
						// arrive through the reader's onFailure instead.
						Logger.e(e);
						
						mWorkerCallbackHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onFailure("LOADING_DATA_ERROR", e.getMessage());
							}
						});
						return;
					}
				}
			};

			
			final String host = NetworkUtil.getBaseUrl(uri);
			MdcHttpClient client = MdcHttpClient.getInstance();
	        // Plain GET to the given URI; the host part is passed separately to MdcHttpRequest.
	        Request request = new Request.Builder()
	            .url(uri)
	            .get()
	            .build();
	        MdcHttpRequest mdcHttpRequest = new MdcHttpRequest(host, request, MdcHttpRequest.RequestHeader.NONE);
        	client.asyncExecute(mdcHttpRequest, new MdcHttpRequestCallback() {

            	@Override
        		public void onResponse(MdcHttpResponse mdcHttpResponse) {						
        			try {
						int statusCode = mdcHttpResponse.code();
						// Only 200 counts as success; 204 or any other code, even in the 2xx
						// range, is reported with the code in the message.
						if (statusCode != HttpURLConnection.HTTP_OK) {
							// HTTP error
							mWorkerCallbackHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onFailure("HTTP_REQUEST_ERROR", "Response code: " + statusCode);
								}
							});
						
						} else {
							// The body is read here and handed to loadDataHandler, so parsing is
							// started there rather than inside this HTTP callback.
							Message message = loadDataHandler.obtainMessage();
							message.obj = mdcHttpResponse.getBodyAsString();
							loadDataHandler.sendMessage(message);
						}
						
					} catch (final Exception e) {
						Logger.e(e);
						mWorkerCallbackHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onFailure("HTTP_REQUEST_ERROR", e.getMessage());
							}
						});
						return;
					}		

        		}
		        
	            @Override
        		public void onFailure(final IOException e) {
       		    	// Network-level failures map to HTTP_REQUEST_ERROR with the exception message.
       		    	Logger.e(e);
					mWorkerCallbackHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure("HTTP_REQUEST_ERROR", e.getMessage());
						}
					});
					return;
        		}
            });

 		
 		} catch (final Exception e) {
			// Setup errors both post GENERAL_ERROR to the callback and return RET_ERROR_GENERAL,
			// so the caller sees the failure twice.
			Logger.e(e);
			mWorkerCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onFailure("GENERAL_ERROR", e.getMessage());
				}
			});
			result = RET_ERROR_GENERAL;
		}	
		
		return result;
	}
	

}
