/*
 * Wraps an OkHttp response with status checks that tolerate a null response and helpers that read
 * the body and headers. The helpers log failures and return fallback values instead of throwing:
 * an empty string, -1, null or an empty map. getContentLength and getContentType go through
 * getHeaders, whose lower-cased names match regardless of the server's casing. Being Closeable, it
 * lets callers release the response with try-with-resources.
 */
package com.belsaro.mdc.android.network.client;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;

import java.io.Closeable;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import okhttp3.Response;

public class MdcHttpResponse implements Closeable {

    private Response mResponse;

    public MdcHttpResponse(Response response) {
        this.mResponse = response;
    }

    Response getHttpResponse() {
        return mResponse;
    }

    public boolean isValidCode() {
        if (mResponse != null) {
            // Same 2xx range as isSuccessful. Both give false when there is no response.
            return mResponse.code() >= 200 && mResponse.code() < 300;
        }

        return false;
    }

    public boolean isSuccessful() {
        if (mResponse != null) {
            return mResponse.isSuccessful();
        }

        return false;
    }

    public int code() {
        if (mResponse != null) {
            return mResponse.code();
        }

        // -1 marks a missing response, since real status codes are positive.
        return -1;
    }

    public boolean isOk() {
        // Accepts only 200 and 204, so a 201, though successful, is not OK.
        return is(200) || is(204);
    }

    public boolean is(int statusCode) {
        if (mResponse != null) {
            return mResponse.code() == statusCode;
        }
        return false;
    }

    public String getBodyAsString()  {
        try {
            // An OkHttp body can be consumed only once. A second call, or one after
            // getBodyAsInputStream, fails and yields "".
            return mResponse.body().string();
        } catch (Exception e) {
            Logger.e(e);
        }

        return "";
    }

    public long getContentLength() {
        try {
            // A missing header makes parseLong fail, so the result is -1.
            return Long.parseLong(getHeaders().get("content-length"));
        } catch (Exception e) {
            Logger.e(e);
        }
        return -1;
    }

    public String getContentType() {
        String contentType;
        try {
            contentType = StringUtils.trim(getHeaders().get("content-type"));
        } catch (Exception e) {
            contentType = "";
            Logger.e(e);
        }
        return contentType;
    }

    public InputStream getBodyAsInputStream() {
        try {
            return mResponse.body().byteStream();
        } catch (Exception e) {
            Logger.e(e);
        }

        return null;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headerMap = new HashMap<>();
        try {
            for (Pair<? extends String, ? extends String> iPair : mResponse.headers()) {
                // Names are lower-cased, so duplicate header names keep only the last value seen.
                headerMap.put(iPair.getFirst().toLowerCase(),iPair.getSecond());
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return headerMap;
    }

    @Override
    public void close() {
        try {
            // Any failure, including a null response, is ignored so close never throws.
            mResponse.close();
        } catch (Exception ignored) { }
    }

    @Override
    public String toString() {
        return "MdcHttpResponse{" +
                "headers=" + getHeaders() +
                '}';
    }
}
