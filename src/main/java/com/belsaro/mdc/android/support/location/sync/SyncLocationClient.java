package com.belsaro.mdc.android.support.location.sync;

import android.content.Context;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.GZipUtils;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpHeader;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.support.location.config.LocationParams;
import com.belsaro.mdc.android.support.location.model.LocationData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Uploads the positions stored by the tracker to the sync server's gps tracker endpoint
 * (POST {serverurl}/syncserver?gpstracker, bearer + MDC headers), the same binary command the
 * beacon alarm uses: UTF header(CMD_SYNCLOCATIONDATA, area), UTF user, UTF "-", int length, then
 * the gzip of a sync-data text with one gpstracker row per position. HTTP 200/204 is success.
 */
public class SyncLocationClient {

    private static final String TAG = "SYNC_LOCATION_CLIENT";

    private static final String CMD_SYNCLOCATIONDATA = "CMD_SYNCLOCATIONDATA";
    private static final String DELIMITER = "|?|";
    private static final String LN = "\n";

    private final Context mContext;

    public SyncLocationClient(Context context) {
        mContext = context;
    }

    /**
     * Sends the positions; with nothing to send the callback gets onSuccess at once.
     * The callback runs on the HTTP client's thread.
     */
    public void sendLocationData(final String serverUrl, final String serverArea, final String serverUser,
                                 final List<LocationData> locations, final SendLocationCallback callback) {
        // A null or empty list reports success without any request. This check comes before the
        // url check, so an empty upload never fails on a missing url.
        if (locations == null || locations.isEmpty()) {
            Logger.d(TAG, "sendLocationData - nothing to send");
            if (callback != null) callback.onSuccess();
            return;
        }
        if (serverUrl == null || serverUrl.isEmpty()) {
            Logger.d(TAG, "sendLocationData - no server url");
            if (callback != null) callback.onFailure("server url not set");
            return;
        }

        // The suffix is appended as is, so a serverUrl ending in '/' gives a double slash.
        final String urlWs = serverUrl + "/syncserver?gpstracker";
        try {
            final String gpsTrackerData = createGpsTrackerData(locations);
            Logger.d(TAG, "sendLocationData - {} positions to {}", locations.size(), urlWs);

            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(buffer);
            // The field order is fixed: header, user, "-", compressed length, compressed bytes.
            // writeUTF prefixes each string with a two-byte length, so each string must stay under
            // 65536 encoded bytes or the write throws.
            dos.writeUTF(new MdcHttpHeader(CMD_SYNCLOCATIONDATA, serverArea, MdcHttpHeader.HeaderFormat.NORMAL).getFormattedHeader());
            // A null user is written as an empty string, so the server still finds the same number
            // of fields.
            dos.writeUTF(serverUser != null ? serverUser : "");
            dos.writeUTF("-");
            byte[] compressed = GZipUtils.compress(gpsTrackerData);
            // The four-byte big-endian length lets the server read exactly the gzip payload that
            // follows.
            dos.writeInt(compressed.length);
            dos.write(compressed);
            dos.flush();
            dos.close();

            // The body has no media type; the server reads the bytes by the layout above.
            final RequestBody requestBody = RequestBody.create(buffer.toByteArray());
            final Request request = new Request.Builder().url(urlWs).post(requestBody).build();
            MdcHttpRequest req = new MdcHttpRequest(serverUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);

            // The call returns before the outcome is known. Exactly one callback method runs
            // later, on the client's thread.
            MdcHttpClient.getInstance().asyncExecute(req, new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    Logger.d(TAG, "sendLocationData - failure: " + e.getMessage());
                    // Falls back to toString because an IOException may carry no message.
                    if (callback != null) callback.onFailure(e.getMessage() != null ? e.getMessage() : e.toString());
                }

                @Override
                public void onResponse(MdcHttpResponse response) {
                    // -1 marks a missing response in the failure text, e.g. "HTTP -1".
                    int code = response != null ? response.code() : -1;
                    Logger.d(TAG, "sendLocationData - response code " + code);
                    // ok is read before close, so the response is not used after it is closed.
                    boolean ok = response != null && response.isOk();
                    try {
                        // A failure to close is swallowed, so it cannot change the reported
                        // outcome.
                        if (response != null) response.close();
                    } catch (Exception ignored) {
                    }
                    if (callback != null) {
                        if (ok) callback.onSuccess();
                        else callback.onFailure("HTTP " + code);
                    }
                }
            });
        } catch (Exception ex) {
            // Failures while building the body, or thrown at once by the client, reach onFailure,
            // and no second callback follows.
            Logger.e(TAG, ex, "sendLocationData");
            if (callback != null) callback.onFailure(ex.getMessage() != null ? ex.getMessage() : ex.toString());
        }
    }

    /**
     * Sync-data text (VERSION=2) of table gpstracker: millis, timezone, latitude, longitude,
     * altitude, speed, direction, distance, loctype, extra; key millis. Direction and distance are
     * not measured (0); loctype is the tracker type (2); extra carries the accuracy as {accuracy:"x"}.
     */
    String createGpsTrackerData(List<LocationData> locations) {
        StringBuilder sb = new StringBuilder();
        sb.append("VERSION=2").append(LN);
        // The count after TH must equal the number of RO/V/VK groups written below.
        sb.append("TH=gpstracker").append(DELIMITER).append(locations.size()).append(LN);
        sb.append("T=gpstracker").append(LN);
        sb.append("TF=millis").append(DELIMITER).append("timezone").append(DELIMITER).append("latitude")
                .append(DELIMITER).append("longitude").append(DELIMITER).append("altitude").append(DELIMITER)
                .append("speed").append(DELIMITER).append("direction").append(DELIMITER).append("distance")
                .append(DELIMITER).append("loctype").append(DELIMITER).append("extra").append(LN);
        // One type code per TF column, in the same order: ten columns, ten codes.
        sb.append("TFT=3").append(DELIMITER).append("3").append(DELIMITER).append("2").append(DELIMITER)
                .append("2").append(DELIMITER).append("2").append(DELIMITER).append("2").append(DELIMITER)
                .append("2").append(DELIMITER).append("2").append(DELIMITER).append("1").append(DELIMITER)
                .append("3").append(LN);
        // Rows are keyed by millis, so two positions with the same timestamp share one key.
        sb.append("TKF=millis").append(LN);
        sb.append("TKT=3").append(LN);
        for (LocationData location : locations) {
            // Each position gives three lines: RO=0, V= with ten fields split by "|?|", and VK=
            // with its timestamp.
            sb.append("RO=0").append(LN);
            // Locale.US keeps the extra text independent of the device locale.
            sb.append("V=")
                    .append(location.getTimestamp()).append(DELIMITER)
                    .append(location.getTimeZone()).append(DELIMITER)
                    .append(location.getLatitude()).append(DELIMITER)
                    .append(location.getLongitude()).append(DELIMITER)
                    .append(location.getAltitude()).append(DELIMITER)
                    .append(location.getSpeed()).append(DELIMITER)
                    .append("0").append(DELIMITER)
                    .append("0").append(DELIMITER)
                    .append(LocationParams.TYPE_BACKGROUND_TRACKER).append(DELIMITER)
                    .append(String.format(Locale.US, "{accuracy:\"%s\"}", location.getAccuracy()))
                    .append(LN);
            sb.append("VK=").append(location.getTimestamp()).append(LN);
        }
        return sb.toString();
    }
}
