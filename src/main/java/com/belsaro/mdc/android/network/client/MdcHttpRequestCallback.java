package com.belsaro.mdc.android.network.client;

import java.io.IOException;

/**
 * Receives the outcome of {@link MdcHttpClient#asyncExecute(MdcHttpRequest, MdcHttpRequestCallback)}.
 * Both methods run on the HTTP client's callback thread, never on the main thread. Exactly one
 * of them is called for each request: onFailure when no response could be read (or the session
 * could not be refreshed), onResponse for every HTTP answer, whatever its status code. The
 * receiver owns the response and should close it.
 */
public abstract class MdcHttpRequestCallback {

    /**
     * No response exists in this case, so there is nothing to close. The request may already have
     * reached the server.
     */
    public abstract void onFailure(IOException e);

    public abstract void onResponse(MdcHttpResponse mdcHttpResponse);

}
