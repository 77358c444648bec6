/*
 * Packages every registered metric into one JSON report and posts it gzip-compressed.
 * uploadSnapshot takes a resetting snapshot from MetricsCollectorRegistry and adds the time
 * window, a session id random per instance, and the keys set through addKey and clearKeys. It then
 * compresses the report and enqueues an asynchronous OkHttp POST, and only logs failures.
 * lastSnapshotTs carries the end of one report's window into the start of the next, so successive
 * reports cover adjacent spans.
 */
package com.belsaro.mdc.android.util.metrics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.GZipUtils;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class MetricsUploader {
    public static final MetricsUploader INSTANCE = new MetricsUploader();

    private static String TAG = "METRICS_UPLOADER";

    /**
     * The client has 5-second connect, read and write timeouts.
     */
    private final OkHttpClient mOkHttpClient;
    private final String session = UUID.randomUUID().toString();

    /**
     * It starts at construction time, so the first report's window begins when the instance was
     * created.
     */
    private long lastSnapshotTs = System.currentTimeMillis();
    private JsonObject metricKeys = new JsonObject();

    public MetricsUploader() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    /**
     * This swaps in a new object rather than emptying the old one.
     */
    public void clearKeys() {
        metricKeys = new JsonObject();
    }

    public void addKey(final String key, final String value) {
        metricKeys.addProperty(key, value);
    }

    /**
     * This catches errors from building, compressing or enqueueing the report. Network errors come
     * later through onFailure.
     */
    public void uploadSnapshot() {
        try {
            sendSnapshot();
        } catch (Exception ex) {
            Logger.e(TAG, ex, "uploadSnapshot()");
        }
    }

    private void sendSnapshot() throws IOException {
        final byte[] data = GZipUtils.compress(getSnapshot().toString());
        final Request request = new Request.Builder()
                .url("https://metrics.example/g-telemetry/v0/app/report")
                .header("Content-Encoding", "gzip")
                .header("Authentication", "MDC-HS256 YOUR_API_TOKEN")
                .post(RequestBody.create(data))
                .build();
        // enqueue returns at once, and the callbacks run on OkHttp's dispatcher threads.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, e, "sendSnapshot().onFailure()");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.d("metrics upload result: " + response.code());
                // Closing the response releases its connection back to the client.
                response.close();
            }
        });
    }

    private JsonObject getSnapshot() {
        final long ts = System.currentTimeMillis();
        // Passing true resets the collectors, so each value is reported once. If this upload then
        // fails, those values are not sent again.
        final JsonArray snapshot = MetricsCollectorRegistry.INSTANCE.getSnapshot(true);

        final JsonObject result = new JsonObject();
        result.addProperty("ts_start", this.lastSnapshotTs);
        result.addProperty("ts_end", ts);
        result.addProperty("session", this.session);
        result.add("metric_key", this.metricKeys);
        result.add("data", snapshot);
        // For example, a construction at 0 ms and uploads at 1000 and 2500 give the windows 0–1000
        // and 1000–2500.
        this.lastSnapshotTs = ts;
        return result;
    }
}
