/*
 * Passes an HTTP call from JavaScript to the app's shared MdcHttpClient. internalRequest checks
 * connectivity, builds an OkHttp request against the logged-in server's URL and sends it
 * asynchronously with bearer authorization. The JavaScript promise is settled in one of two ways.
 * It is rejected right away when the device is offline or when building the request throws.
 * Otherwise the callback later resolves it with the body text on an OK response, or rejects it
 * with a code. Every rejection goes through HttpModuleErrors, so the frontend always gets a code
 * plus a message.
 */
package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.modules.excepion.HttpModuleErrors;
import com.belsaro.mdc.android.modules.excepion.ModuleException;
import com.belsaro.mdc.android.modules.util.NativeMapUtils;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.network.util.NetworkUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * @noinspection unused, UnavailableResources
 */
public class HttpModuleMdcReact extends AModuleMdcReact {
    /**
     * Returned by getName; React Native exposes the module to JavaScript under this name.
     */
    public static final String NAME = "HttpModule";
    public static final String TAG = "HTTP_MODULE";

    /**
     * Package-private, so only code in this package can create the module.
     */
    HttpModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String moduleId) {
        super(reactContext, frmMdcApp, moduleId);
    }

    /**
     * @param method        : http method/verb
     * @param path          : url path (appended to the configured base url)
     * @param params        : the http header
     * @param body          : payload
     * @param contentType   : header fields: specify the content-type for the payload
     * @param promise       : response value
     */
    @ReactMethod
    public void internalRequest(String method, String path, ReadableMap params, String body, String contentType, final Promise promise) {
        // The offline check comes before anything is built, so an offline call creates no request
        // and rejects the promise synchronously.
        if (!App.getInstance().isNetworkAvailable()) {
            // device is offline
            ModuleException moduleException = HttpModuleErrors.httpDeviceOfflineException();
            promise.reject(moduleException.getCode(), moduleException.getMessage());
        } else {
            try {
                // Convert the params into an HashMap<String, String>
                HashMap<String, String> headerMap = NativeMapUtils.convertMapToStringsHashMap(params);
                // Applied after the caller's headers are copied, so a non-empty contentType
                // replaces an entry with the exact key "Content-Type" from params.
                if (!StringUtils.isEmpty(contentType)) {
                    // header: set specific Content-Type
                    headerMap.put("Content-Type", contentType);
                }
                // Convert the headerMap into a Header object
                Headers headers = Headers.of(headerMap);
                // Get MdcHttpClient object
                MdcHttpClient mdcHttpClient = MdcHttpClient.getInstance();
                // Prepare request body
                RequestBody requestBody = null;
                // A null or empty body leaves requestBody null. OkHttp's builder refuses a null
                // body for methods such as POST and any body for GET. That exception ends up in
                // the catch below as a generic error. A body that is sent is trimmed and encoded
                // with the default charset.
                if (!StringUtils.isEmpty(body)) {
                    requestBody = RequestBody.create(body.trim().getBytes());
                }
                // Prepare a new okHttpRequest and populate it
                String url = AppLogin.getInstance().getConnectionParams().getServerUrl() + "/" + path; //build full url
                // The URL joins the server URL and path with one slash. For example, server URL S
                // and path "orders/1" give S + "/orders/1", while a path of "/orders/1" gives a
                // double slash.
                Request okHttpRequest = new Request.Builder()
                        .url(url)
                        //define http method
                        .method(method, requestBody)
                        //add header
                        .headers(headers)
                        //build
                        .build();
                // Send asynchronous http request
                mdcHttpClient.asyncExecute(new MdcHttpRequest(NetworkUtil.getBaseUrl(url), okHttpRequest, MdcHttpRequest.RequestHeader.BEARER), new MdcHttpRequestCallback() {

                    @Override
                    public void onFailure(IOException e) {
                        // Http request returned error
                        ModuleException moduleException = HttpModuleErrors.httpRequestException(e.getMessage());
                        // Reached when no HTTP response arrives at all; only the IOException
                        // message reaches JavaScript.
                        promise.reject(moduleException.getCode(), moduleException.getMessage());
                    }

                    @Override
                    public void onResponse(MdcHttpResponse mdcHttpResponse) {
                        String bodyString = null;
                        // isOk alone decides the outcome: an OK response resolves with the body
                        // string, and any other response rejects with just its status code,
                        // without its body.
                        if (mdcHttpResponse.isOk()) {
                            bodyString = mdcHttpResponse.getBodyAsString();
                            promise.resolve(bodyString);
                        } else {
                            ModuleException moduleException = HttpModuleErrors.httpResponseCodeException(mdcHttpResponse.code());
                            promise.reject(moduleException.getCode(), moduleException.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                // Catches anything thrown while converting headers or building the request, such
                // as a URL or header OkHttp refuses. It does not cover the callbacks, which run
                // later.
                ModuleException moduleException = HttpModuleErrors.genericException(e.getMessage());
                promise.reject(moduleException.getCode(), moduleException.getMessage());
            }
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
