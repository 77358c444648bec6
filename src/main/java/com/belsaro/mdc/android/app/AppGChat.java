/*
 * Supplies a per-device user token. It reuses a token cached in the app configuration when that
 * token was stored for the current device id, and otherwise requests a new one from a backend
 * endpoint. The cache entry holds the device id together with the token as JSON, so a token cached
 * for one device id is not returned for another. Results arrive through the Callback:
 * synchronously for a cached token, or from the HTTP client's asynchronous callback after a
 * request.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.StringFormatUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class AppGChat {

    public static final String TAG = "APP_GCHAT";

    private static final String GET_TOKEN_URL = "https://services.backoffice.example//backoffice/v1/users/getToken";

    private static AppGChat instance;
    private AppGChat() {}
    public static AppGChat getInstance() {
        if (instance == null) instance = new AppGChat();
        return instance;
    }

    public interface Callback {
        void onSuccess(String userToken);
        void onError(Exception error);
    }
    /**
     * Posts the device id as a JSON body with the BEARER_AND_MDC header set. A successful response
     * with a non-empty token is cached before onSuccess is called. An unsuccessful status, an
     * empty token or a transport error ends in onError. Exceptions thrown while building the
     * request are also routed to onError rather than thrown.
     */
    public void getUserToken(Callback callback) {
        String deviceId = App.getInstance().getDeviceId_2();
        String storedToken = getStoredUserToken(deviceId);

        if (!StringUtils.isEmpty(storedToken)) {
            callback.onSuccess(storedToken);
        } else {
            try {
                RequestBody requestBody = RequestBody.create(new ReqDeviceId(deviceId).toJson(), MdcHttpClient.MEDIA_TYPE_JSON);
                Request request = new Request.Builder().url(GET_TOKEN_URL).post(requestBody).build();
                MdcHttpRequest mdcHttpRequest = new MdcHttpRequest(request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);

                MdcHttpClient.getInstance().asyncExecute(mdcHttpRequest, new MdcHttpRequestCallback() {
                    @Override
                    public void onFailure(IOException e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onResponse(MdcHttpResponse response) {
                        if (response.isSuccessful()) {
                            RespUserToken respUserToken = RespUserToken.fromJson(response.getBodyAsString(), RespUserToken.class);
                            if (!StringUtils.isEmpty(respUserToken.token)) {
                                storeUserToken(deviceId, respUserToken.token);
                                callback.onSuccess(respUserToken.token);
                            } else {
                                // A successful status with an empty token is reported with the
                                // same status-code message as a failed request.
                                callback.onError(new Exception(StringFormatUtils.format("HttpResponse code: {}", response.code())));
                            }
                        } else {
                            callback.onError(new Exception(StringFormatUtils.format("HttpResponse code: {}", response.code())));
                        }
                    }
                });
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }
    /**
     * Overwrites any earlier cached token, whichever device id it was stored for.
     */
    public void storeUserToken(String deviceId, String token) {
        StoredUserToken storedUserToken = new StoredUserToken(deviceId, token);
        AppConfig.getInstance().setValue("gchatusertoken", storedUserToken.toJson());
    }
    /**
     * After this, getStoredUserToken finds no usable entry, so the next getUserToken call requests
     * a fresh token.
     */
    public void resetUserToken() {
        AppConfig.getInstance().setValue("gchatusertoken", "");
    }

    /**
     * Any failure while reading or parsing the cached entry is swallowed and treated as no stored
     * token, and so is a token saved for another device id; both cases return an empty string.
     */
    private String getStoredUserToken(String deviceId) {
        try {
            String storedUserToken = AppConfig.getInstance().getStringValue("gchatusertoken");
            StoredUserToken storedToken = StoredUserToken.fromJson(storedUserToken, StoredUserToken.class);
            if (storedToken != null && storedToken.deviceId.equals(deviceId)) {
                return storedToken.token;
            }
        } catch (Exception ignore) { }
        return "";
    }

    /**
     * Its toJson output forms the request body of the token call.
     */
    private static class ReqDeviceId extends JSONModel {
        private String deviceId;
        public ReqDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }
    private static class RespUserToken extends JSONModel {
        private String token;
    }

    /**
     * Stored as JSON under the gchatusertoken config key and read back by getStoredUserToken.
     */
    private static class StoredUserToken extends JSONModel {
        private final String deviceId;
        private final String token;
        public StoredUserToken(String deviceId, String token) {
            this.deviceId = deviceId;
            this.token = token;
        }
    }
}
