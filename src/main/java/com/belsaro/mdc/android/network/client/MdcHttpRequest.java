/*
 * Prepares an OkHttp request for the MDC backend by rebuilding it in the constructor. The rebuilt
 * request always carries standard Date, language, platform and API-level headers. Depending on the
 * RequestHeader mode it also gets an API-key or bearer Authorization header and user
 * identification headers read from the login and config singletons. The rebuilt request replaces
 * the one passed in and is what getHttpRequest returns. The refresh-token base URL is only stored,
 * for callers in this package to read.
 */
package com.belsaro.mdc.android.network.client;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.app.AppLogin;

import java.util.Date;

import okhttp3.Request;

public class MdcHttpRequest {

    public static final String TAG = "HTTP_REQUEST";
    /**
     * NONE adds only the standard headers. APIKEY and BEARER add an Authorization header, and the
     * _AND_MDC variants also add X-Mdc-Area, X-Mdc-User and X-Mdc-DeviceId.
     */
    public enum RequestHeader {
        NONE,
        APIKEY,
        APIKEY_AND_MDC,
        BEARER,
        BEARER_AND_MDC
    }

    private final String mRefreshTokenBaseUrl;
    private Request mRequest;
    private final RequestHeader mRequestHeader;

    public MdcHttpRequest(Request request, RequestHeader requestHeader) {
        // Passes an empty base URL, so hasRefreshTokenBaseUrl reports false for requests built
        // this way.
        this("", request, requestHeader);
    }

    public MdcHttpRequest(String refreshTokenBaseUrl, Request request, RequestHeader requestHeader) {
        this.mRefreshTokenBaseUrl = refreshTokenBaseUrl;
        // Temporary value; it is replaced by the rebuilt request at the end of the constructor.
        this.mRequest = request;
        this.mRequestHeader = requestHeader;

        // Standard headers
        Request.Builder requestBuilder = request.newBuilder().headers(request.headers().newBuilder().set("Date",new Date()).build());
        // Each standard header goes through Headers.Builder.set, which replaces any value of that
        // name already on the incoming request instead of adding a second one. Date is set from a
        // Date object, so it is formatted as an HTTP date.
        requestBuilder = requestBuilder.headers(requestBuilder.build().headers().newBuilder().set("Accept-Language", AppLang.getInstance().getLang()).build());
        requestBuilder = requestBuilder.headers(requestBuilder.build().headers().newBuilder().set("SO", "Android").build());
        requestBuilder = requestBuilder.headers(requestBuilder.build().headers().newBuilder().set("X-Mdc-Api-Level", String.valueOf(3)).build());
        Logger.d(TAG, "Request url: " + request.url());

        if (requestHeader == RequestHeader.APIKEY || requestHeader == RequestHeader.APIKEY_AND_MDC) {
            // addHeader appends, so this value sits alongside any Authorization header already
            // present on the incoming request.
            requestBuilder = requestBuilder.addHeader("Authorization", "MDC-HS256 YOUR_API_KEY");
        }

        //
        // Bearer
        //
        if (requestHeader == RequestHeader.BEARER || requestHeader == RequestHeader.BEARER_AND_MDC) {
            MdcHttpSession session = MdcHttpSessionCache.getSession();
            // With no cached session the token stays empty and the header becomes "bearer " with
            // nothing after it.
            String bearerToken = "";
            if(session != null) {
                bearerToken = session.getAccessToken();
            }
            requestBuilder = requestBuilder.addHeader("Authorization", "bearer " + bearerToken);
            // The token is masked so it never reaches the log.
            Logger.d(TAG, "Header Authorization: bearer ***");
        }

        //
        // MDC User data
        //
        if (requestHeader == RequestHeader.APIKEY_AND_MDC || requestHeader == RequestHeader.BEARER_AND_MDC) {
            AppConfig appConfig = AppConfig.getInstance();
            AppLogin appLogin = AppLogin.getInstance();
            AppLogin.ConnectionParams connectionParams =  appLogin.getConnectionParams();
            AppLogin.UserParams userParams = appLogin.getUserParams();

            String deviceId    = appConfig.getDeviceId();
            String syncArea    = connectionParams.getServerArea();
            String username    = userParams.getServerUser();

            // Values are read fresh from the singletons at construction, so they reflect the login
            // state at that moment.
            requestBuilder = requestBuilder.addHeader("X-Mdc-Area", syncArea);
            requestBuilder = requestBuilder.addHeader("X-Mdc-User", username);
            requestBuilder = requestBuilder.addHeader("X-Mdc-DeviceId", deviceId);

            Logger.d(TAG, "Header X-Mdc-Area: " + syncArea);
            Logger.d(TAG, "Header X-Mdc-User: " + username);
            Logger.d(TAG, "Header X-Mdc-DeviceId: " + deviceId);
        }

        this.mRequest = requestBuilder.build();
    }

    String getRefreshTokenBaseUrl() {
        return mRefreshTokenBaseUrl;
    }

    boolean hasRefreshTokenBaseUrl() {
        // Returns true only for a non-empty URL. A null URL given to the three-argument
        // constructor would throw here.
        if(mRefreshTokenBaseUrl.isEmpty())
            return false;
        return true;
    }

    RequestHeader getRequestHeader() {
        return mRequestHeader;
    }

    Request getHttpRequest() {
        return mRequest;
    }
}
