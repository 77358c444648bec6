/*
 * Sends one SMS text by posting a JSON body to a fixed HTTP endpoint asynchronously with OkHttp,
 * then reports the outcome through the optional Callback. sendSms builds the payload, enqueues the
 * request and returns at once. The OkHttp callback later forwards success or failure to
 * mWorkerCallbackHandler, which runs the matching Callback method.
 */
package com.belsaro.mdc.android.goalservices;

import com.google.gson.Gson;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.support.os.OSHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GoalServiceSendSms {

    /**
     * Callbacks are posted through this handler rather than invoked directly on OkHttp's
     * background thread.
     */
    private OSHandler mWorkerCallbackHandler = new OSHandler();

    private static final String SMS_SERVICE_URL = "https://services.messaging.example/messaging/v0/sms/send";
    public static final String TAG = "SEND_SMS_UTIL";

    /**
     * Gson serialises these fields by their names, so renaming one changes the JSON key that is
     * sent.
     */
    private static class SmsJson {
        private String[] recipients;
        private String body;
        private String dataSourceName;

        public SmsJson(String[] recipients, String body, String dataSourceName) {
            this.recipients = recipients;
            this.body = body;
            this.dataSourceName = dataSourceName;
        }
    }

    public interface Callback {
        public void onSuccess();
        public void onError();
    }

    public boolean sendSms(final String number, String text, final Callback callback) {
        final SmsJson smsJson = new SmsJson(new String[]{number}, text, "");
        final String json = new Gson().toJson(smsJson);

        Logger.d(TAG, "sendSms json: " + json);

        OkHttpClient client = new OkHttpClient.Builder().build();
        RequestBody body = RequestBody.create(json, MdcHttpClient.MEDIA_TYPE_JSON);

        Request request = new Request.Builder()
                .addHeader("Authorization", "HS256 ")
                .url(SMS_SERVICE_URL)
                .post(body)
                .build();

        // enqueue returns immediately, and the result arrives later on an OkHttp worker thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With a null callback the outcome is simply dropped.
                if (callback != null) {
                    mWorkerCallbackHandler.post(callback::onError);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read, so the response is closed first; isSuccessful only
                // inspects the status code, which stays available after closing.
                response.close();
                if (callback != null) {
                    if (response.isSuccessful()) {
                        mWorkerCallbackHandler.post(callback::onSuccess);
                    } else {
                        mWorkerCallbackHandler.post(callback::onError);
                    }
                }
            }
        });
        // true only means the request was queued; delivery success is known only through the
        // callback.
        return true;
    }
}
