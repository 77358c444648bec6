/*
 * Uploads location data to a server in two ways, each posted asynchronously through the shared
 * MdcHttpClient, with failures only logged. The beacon path takes a snapshot from
 * LocationAndDistanceBeaconStore, sends it as JSON, and clears the store up to the snapshot's
 * savepoint only after an OK response. The alarm path builds a line-based tracker text with
 * createGpsTrackerData and gzips it. It then wraps the result in a binary frame of length-prefixed
 * strings and bytes before posting.
 */
package com.belsaro.mdc.android.support.beacon.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.GZipUtils;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpHeader;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.support.beacon.model.AlarmBeaconLocationSendData;
import com.belsaro.mdc.android.support.beacon.model.LocationAndDistanceBeaconSendData;
import com.belsaro.mdc.android.support.beacon.store.LocationAndDistanceBeaconStore;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.RequestBody;

public class SyncBeaconClient implements AppConfig.ParamsKeys {

    public static final String TAG = "SYNC_BEACON_CLIENT";
    private static final boolean DEBUG_SYNC_DATA = true;

    private static final String CMD_SYNCLOCATIONDATA = "CMD_SYNCLOCATIONDATA";

    private Context mContext;

    public SyncBeaconClient(Context context) {
        mContext = context;
    }

    private String getHeader(String header, String content) {
        return new MdcHttpHeader(header, content, MdcHttpHeader.HeaderFormat.NORMAL).getFormattedHeader();
    }

    private void silentClose(Closeable stream) {
        try {
            stream.close();
        } catch (Exception e) {}
    }

    /**
     * Snapshot and savepoint come from one get call, so a later clear removes exactly what was
     * sent or older.
     */
    public void sendBeaconDistanceAndLocationData(final String serverUrl) {
        final String urlWs = serverUrl + "/sync/beacon/locations";

        if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendBeaconDistanceAndLocationData - Preparing data to send");
        LocationAndDistanceBeaconStore store = LocationAndDistanceBeaconStore.getInstance();
        LocationAndDistanceBeaconStore.GetData storedData = store.get();

        ArrayList<LocationAndDistanceBeaconSendData> listOfData = storedData.getData();
        String locData = null;
        // An empty store sends nothing and leaves the store alone.
        if (listOfData!=null && !listOfData.isEmpty()) {
            Gson gson = new Gson();
            locData = gson.toJson(listOfData);
        }
        if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendBeaconDistanceAndLocationData - Prepared data to send: "+(locData!=null));

        if (locData!=null) {
            if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendBeaconDistanceAndLocationData - data: "+locData);

            try {
                if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendBeaconDistanceAndLocationData - posting data");
                MdcHttpClient client = MdcHttpClient.getInstance();

                final RequestBody requestBody = RequestBody.create(locData.getBytes());
                final Request request = new Request.Builder().url(urlWs).post(requestBody).build();

                MdcHttpRequest req = new MdcHttpRequest(serverUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);
                client.asyncExecute(req, new MdcHttpRequestCallback() {

                    @Override
                    public void onFailure(IOException e) {
                        if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendBeaconDistanceAndLocationData - response fail: "+e.getMessage());
                    }

                    @Override
                    public void onResponse(MdcHttpResponse response) {
                        if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendBeaconDistanceAndLocationData - response done: "+response.code());
                        // A failed or non-OK request leaves the store unchanged, so the same
                        // readings go out again on the next call. Readings added while the request
                        // was in flight are newer than the savepoint and survive the clear.
                        if (response != null && response.isOk()) {
                            store.clear(storedData.getSavepoint());
                            if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendBeaconDistanceAndLocationData - deleted old record form local store");
                        }
                    }
                });

            } catch (Exception ex) {
                if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendBeaconDistanceAndLocationData - Failed");
            }
        }
    }

    /**
     * Sends a single alarm location as the binary frame built below; the response only decides
     * what gets logged.
     */
    public void sendLocationData(final String serverUrl, final String username, final String password, AlarmBeaconLocationSendData alarmLocationData) {
        final String urlWs = serverUrl + "/syncserver?gpstracker";

        if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Preparing data to send");
        final String gpsTrackerData = createGpsTrackerData(alarmLocationData);
        if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Prepared data to send: "+(gpsTrackerData!=null));

        try {
            if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Writing data");
            MdcHttpClient client = MdcHttpClient.getInstance();
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(buffer);
            // writeUTF prefixes each string with a two-byte length, so the frame is header,
            // password, then the fixed "-" field, read back in that order.
            dos.writeUTF(getHeader(CMD_SYNCLOCATIONDATA, username));
            dos.writeUTF(password);
            dos.writeUTF("-");

            if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Compressing data");
            byte[] gpsTrackerDataCompressed = GZipUtils.compress(gpsTrackerData);
            // The four-byte length written before the gzip bytes tells the reader how many bytes
            // to take.
            dos.writeInt(gpsTrackerDataCompressed.length);
            dos.write(gpsTrackerDataCompressed);
            if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Compressed data size: "+gpsTrackerDataCompressed.length+" bytes");

            if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Writed data");

            if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Sending data");
            final RequestBody requestBody = RequestBody.create(buffer.toByteArray());
            final Request request = new Request.Builder().url(urlWs).post(requestBody).build();

            MdcHttpRequest req = new MdcHttpRequest(serverUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);
            client.asyncExecute(req, new MdcHttpRequestCallback() {

                @Override
                public void onFailure(IOException e) {
                    if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Sent data failure: "+e.getMessage());
                    // The stream is closed only after the request finishes; its bytes were already
                    // copied into the body by toByteArray.
                    silentClose(dos);
                }

                @Override
                public void onResponse(MdcHttpResponse response) {
                    if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Sent data success (Http code "+response.code()+")");
                    silentClose(dos);

                    if (response.isOk()) {
                        if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Success");
                    } else {
                        if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Failed");
                    }
                }
            });
        } catch (Exception ex) {
            if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Failed");
        }
    }

    /**
     * Builds the header lines, one V record and one VK key line, all ending in newline, with
     * fields separated by "|?|". For example, the record starts
     * "V=<millis>|?|<timezone>|?|<latitude>" and ends "<loctype>|?|<extra>".
     */
    private String createGpsTrackerData(AlarmBeaconLocationSendData locationData) {

        String delimiter = "|?|";
        String ln = "\n";

        String data = "V=";
        data += locationData.getMillis() + delimiter;
        data += locationData.getTimeZone() + delimiter;
        data += locationData.getLatitude() + delimiter;
        data += locationData.getLongitude() + delimiter;
        data += locationData.getAltitude() + delimiter;
        data += locationData.getSpeed() + delimiter;
        // The direction and distance columns are always written as 0.
        data += "0" + delimiter;
        data += "0" + delimiter;
        data += locationData.getLocationType() + delimiter;
        data += locationData.getExtra() + ln;

        String dataKey = "VK=";
        dataKey += locationData.getMillis() + ln;

        String dataTracker  = "";
        dataTracker += "VERSION=2" +ln;
        dataTracker += "TH=gpstracker"+ delimiter +"1" +ln;
        dataTracker += "T=gpstracker" +ln;
        // TF names ten columns in the same order as the ten values in the V line, and TFT gives
        // one type code per column, so the three lists must change together.
        dataTracker += "TF=millis" +delimiter+"timezone" +delimiter+"latitude" +delimiter+"longitude" +delimiter+"altitude" +delimiter+"speed" +delimiter+"direction" +delimiter+"distance" +delimiter+"loctype" +delimiter+"extra" +ln;
        dataTracker += "TFT=3" +delimiter+"3" +delimiter+"2" +delimiter+"2" +delimiter+"2" +delimiter+"2" +delimiter+"2" +delimiter+"2" +delimiter+"1" +delimiter+"3" +ln;
        // TKF names millis as the key column, matching the millis value written on the VK line.
        dataTracker += "TKF=millis" +ln;
        dataTracker += "TKT=3" +ln;
        dataTracker += "RO=0" +ln;
        dataTracker += data;
        dataTracker += dataKey;
        return dataTracker;
    }
}
