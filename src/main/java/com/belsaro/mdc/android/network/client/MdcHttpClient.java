/*
 * Runs HTTP calls for the app through one lazily built OkHttp client, whose timeouts come from a
 * JSON params file and which adds certificate pinning from build settings. Calls go through
 * execute (blocking) or asyncExecute (callback); both save the session from successful sign-in
 * responses and, when an error body reports SESSION_EXPIRED, call refreshToken to store a new
 * session and then send the request again. Sessions live in MdcHttpSessionCache, which
 * refreshToken and checkSaveSession write and the session getters read. Only the async path
 * records durations into the four metrics collectors. Timeouts changed by setParams reach OkHttp
 * only when an instance is next constructed, since the constructor reads the file before building
 * the client.
 */
package com.belsaro.mdc.android.network.client;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.BuildConfig;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.network.util.ServerEndPointUtil;
import com.belsaro.mdc.android.util.HumansUtil;
import com.belsaro.mdc.android.util.metrics.Histogram;
import com.belsaro.mdc.android.util.metrics.MetricsCollector;
import com.belsaro.mdc.android.util.metrics.MetricsUnit;
import com.belsaro.mdc.android.util.metrics.TopK;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

public final class MdcHttpClient {

    public static final String TAG = "MDC_HTTP_CLIENT";
    /**
     * Content type of the JSON body posted by refreshToken.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");            //Media json

    // Status code for token expired
    private static final String STATUS_SESSION_EXPIRED = "SESSION_EXPIRED";

    // OkHttp connection stuff
    private static final String PARAMS_FOLDER_NAME = App.getInstance().getFilesDir() + "/connectionparams";      // Parameters folder
    /**
     * Stored inside the connectionparams folder of the app's files directory; see getParamsFile.
     */
    private static final String PARAMS_FILE_NAME = "cache-mdchttpclientparams.json";                            // Parameter file name
    private static final int CONNECTION_TIMEOUT       = 10000;                                                  // Connection timeout
    private static final int CONNECTION_READ_TIMEOUT  = 30000;                                                  // Read connection timeout
    private static final int CONNECTION_WRITE_TIMEOUT = 10000;                                                  // Write connection timeout
    private static final int MAX_REQUEST_CONCURRENCY = 16;                                                      // maximum number of requests to execute concurrently

    /**
     * Static and mutable, so values from setParams or the params file override the defaults above;
     * all three are milliseconds, e.g. 10000 is 10 seconds.
     */
    private static long mConnectTimeout    = CONNECTION_TIMEOUT;                                                // Connection timeout
    private static long mReadTimeout       = CONNECTION_READ_TIMEOUT;                                           // Read connection timeout
    private static long mWriteTimeout      = CONNECTION_WRITE_TIMEOUT;                                          // Write connection timeout

    // OkHttp client singleton
    private static MdcHttpClient INSTANCE = null;
    /**
     * Built once in the constructor; later timeout changes do not alter this instance.
     */
    private final OkHttpClient mOkHttpClient;

    // metrics
    private final Histogram httpTimeHisto;
    /**
     * TopK stores pair a request summary with its time, while the histograms hold times only.
     */
    private final TopK      httpTimeTopK;
    /**
     * Round-trip metrics get a value only when the response carries the X-QueueAndExecTime header;
     * see updateStats.
     */
    private final Histogram httpRtTimeHisto;
    private final TopK      httpRtTimeTopK;

    //--------------------------------------------------------------
    //
    // MDC HTTP CLIENT
    //
    //--------------------------------------------------------------
    private MdcHttpClient() {

        // Reused locals: each fresh collector is handed to register, and the value register
        // returns is what the field keeps.
        Histogram histo;
        TopK  topK;

        // metrics
        histo = new Histogram(Histogram.DEFAULT_DURATION_BOUNDS);
        this.httpTimeHisto = new MetricsCollector.Builder()
                .setName("mdc_http_time_histo")
                .setLabel("MDC Http Client Execution Times")
                .setUnit(MetricsUnit.TIME_MS)
                .register(histo);
        topK = new TopK(TopK.TopKStoreType.MinMax, 10);
        this.httpTimeTopK = new MetricsCollector.Builder()
                .setName("mdc_http_top_times")
                .setLabel("MDC Http Client Top Execution Times")
                .setUnit(MetricsUnit.TIME_MS)
                .register(topK);

        histo = new Histogram(Histogram.DEFAULT_DURATION_BOUNDS);
        this.httpRtTimeHisto = new MetricsCollector.Builder()
                .setName("mdc_http_rt_time_histo")
                .setLabel("MDC Http Client Round Trip Times")
                .setUnit(MetricsUnit.TIME_MS)
                .register(histo);
        topK = new TopK(TopK.TopKStoreType.MinMax, 10);
        this.httpRtTimeTopK = new MetricsCollector.Builder()
                .setName("mdc_http_rt_top_times")
                .setLabel("MDC Http Client Top Round Trip Times")
                .setUnit(MetricsUnit.TIME_MS)
                .register(topK);

        // Load okhttpclient params file (if params not found, we will use default settings)
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Must run before the builder calls below, because it overwrites the static timeout fields
        // those calls read.
        readParams();

        // Setup builder parameters
        builder.connectTimeout(mConnectTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(mReadTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(mWriteTimeout, TimeUnit.MILLISECONDS);

        // limit concurrency
        Dispatcher dispatcher = new Dispatcher();
        // Caps in-flight requests across all hosts at 16; further enqueued calls wait in the
        // dispatcher queue, and the per-host limit stays at the Dispatcher default.
        dispatcher.setMaxRequests(MAX_REQUEST_CONCURRENCY);
        builder.dispatcher(dispatcher);

        //Certificate pinning
        String hostnames[] = BuildConfig.CERTIFICATE_PINNING_HOSTNAME;
        String pins[] = BuildConfig.CERTIFICATE_PINNING_PINS;
        // With no hostnames no pinner is set; otherwise pins is read at the same index as
        // hostnames, so it must hold at least as many entries.
        if (hostnames.length>0) {
            CertificatePinner.Builder certificatePinnerBuilder = new CertificatePinner.Builder();
            for (int i = 0; i < hostnames.length; i++) {
                certificatePinnerBuilder.add(hostnames[i], pins[i]);
            }
            builder.certificatePinner(certificatePinnerBuilder.build());
        }

        // Create OkHttpClient instance
        mOkHttpClient = builder.build();
    }

    //--------------------------------------------------------------
    // Singleton class. Create a new instance if not already created
    //--------------------------------------------------------------
    public static MdcHttpClient getInstance() {
        // Created on first call and cached for the rest of the process; the constructor's file
        // read and client build happen only here.
        if (null == INSTANCE) {
            INSTANCE = new MdcHttpClient();
        }
        return INSTANCE;
    }

    //--------------------------------------------------------------
    // Util methods
    //--------------------------------------------------------------
    private static File getParamsFile() {
        // Create required folder
        File paramsDir = new File(PARAMS_FOLDER_NAME);
        // The mkdirs result is only logged; if the folder cannot be made, the later read or write
        // fails and is handled by that method's catch.
        if (!paramsDir.exists()) {
            boolean result = paramsDir.mkdirs();
            Logger.d(TAG, "getParamsFile(), created http client params folder {}", result);
        }
        // Return params file
        return new File(paramsDir, PARAMS_FILE_NAME);
    }

    /**
     * Writes the file first and updates the static fields only if the write succeeds; on
     * IOException the old values stay in effect.
     */
    public static void setParams(long connectTimeout, long readTimeout, long writeTimeout) {
        File paramsFile = getParamsFile();
        Params params = new Params(connectTimeout, readTimeout, writeTimeout);
        try {
            FileUtils.writeStringToFile(paramsFile, params.toJson(), "UTF-8");
            mConnectTimeout = params.getConnectTimeout();
            mReadTimeout = params.getReadTimeout();
            mWriteTimeout = params.getWriteTimeout();
        } catch (IOException iox) {
            Logger.e(iox);
        }
    }

    /**
     * A missing or unreadable file, a file that is blank after trimming, or JSON that parses to
     * null all leave the current timeout values unchanged.
     */
    private void readParams() {
        File paramsFile = getParamsFile();
        try {
            String jsonParams = FileUtils.readFileToString(paramsFile, "UTF-8");
            jsonParams = StringUtils.trim(jsonParams);
            if (!jsonParams.isEmpty()) {
                Params params = Params.fromJson(jsonParams, Params.class);
                if( params != null ) {
                    mConnectTimeout = params.getConnectTimeout();
                    mReadTimeout = params.getReadTimeout();
                    mWriteTimeout = params.getWriteTimeout();
                }
            }
        } catch (Exception jx) {
            // Any exception, not only a missing file, ends up here and is logged under this
            // message.
            Logger.e(TAG, jx, "readParams() MdcHttpClient params file not found");
        }
    }

    /**
     * Records one request: summary looks like "GET <url> - 200" and labels the TopK entries.
     */
    private void updateStats( Response response, long durationMillis ) {
        String summary = response.request().method() + " " + response.request().url() + " - " + response.code();

        this.httpTimeHisto.add(durationMillis);
        this.httpTimeTopK.add(summary, durationMillis);

        // Round trip time: total duration minus the server queue and execution time
        String qExecStr = response.headers().get("X-QueueAndExecTime");
        if( qExecStr != null && !qExecStr.isEmpty() ) {
            // The header must hold a whole number of milliseconds; with a total of 850 ms and a
            // header of 600, the round-trip time recorded is 250 ms.
            long qExecVal = Long.parseLong(qExecStr);
            this.httpRtTimeHisto.add(durationMillis - qExecVal);
            this.httpRtTimeTopK.add(summary, durationMillis - qExecVal);
        }
    }

    //--------------------------------------------------------------
    //
    // ASYNC EXECUTE
    //
    //--------------------------------------------------------------
    public void asyncExecute( final MdcHttpRequest request, final MdcHttpRequestCallback callback ) {
        // nanoTime gives a monotonic elapsed time that is unaffected by wall-clock changes.
        final long start = System.nanoTime();

        Logger.d(TAG, "asyncExecute - request body {}", request.getHttpRequest().toString());
        mOkHttpClient.newCall(request.getHttpRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures go straight to the caller with no metrics and no refresh attempt.
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                // Measured when OkHttp delivers the response headers, so it covers connection,
                // request and server time but not reading of the full body.
                long durationMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                // Only this asynchronous path feeds the metrics; execute() records nothing.
                updateStats(response, durationMillis);

                // log basic info
                Logger.d(TAG, "asyncExecute - {}\nresponse code:{}\nduration millis:{}\nresponse body:{}",
                        call.request().url(),
                        response.code(),
                        HumansUtil.humanTimeMillis(durationMillis),
                        peekBody(response));

                // save session info on successful sign in
                checkSaveSession(call.request(), response);

                // Check if we need to refresh token before proceeding
                if (needRefreshToken(response)) {
                    // refreshToken blocks with a synchronous call on this OkHttp callback thread,
                    // and is skipped entirely when the request has no refresh base URL.
                    if (request.hasRefreshTokenBaseUrl() && refreshToken(request.getRefreshTokenBaseUrl())) {
                        // Rebuild the request with the same url, method and body
                        Request reRequest = new Request.Builder()
                                .url(request.getHttpRequest().url())
                                .method(request.getHttpRequest().method(), request.getHttpRequest().body())
                                .build();
                        // Build a new MdcHttpRequest with the rebuilt request, the refreshTokenBaseUrl and the old header type
                        MdcHttpRequest mdcHttpRequest = new MdcHttpRequest(request.getRefreshTokenBaseUrl(), reRequest, request.getRequestHeader());

                        // Send the new request just created, with old parameters
                        Logger.d(TAG, "asyncExecute - re-request body {}", mdcHttpRequest.getHttpRequest().url());
                        // The retried call is not checked for another expired session, not timed
                        // and not checked for a sign-in session; its result goes straight to the
                        // callback.
                        mOkHttpClient.newCall(mdcHttpRequest.getHttpRequest()).enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Logger.d(TAG, "asyncExecute - re-request response body {}", peekBody(response));

                                // The retried response is wrapped unchanged, whatever its status
                                // code.
                                callback.onResponse(new MdcHttpResponse(response));
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                callback.onFailure(e);
                            }
                        });
                    } else {
                        // Reported as a failure, not a response, so the caller never sees the
                        // original SESSION_EXPIRED body.
                        callback.onFailure(new IOException("Unable to refresh token"));
                    }
                } else {
                    // Non-expired responses, including other error codes, are passed on as
                    // responses.
                    callback.onResponse(new MdcHttpResponse(response));
                }
            }
        });
    }


    /**
     * The execute method do a sync http request, if the token has been expired
     * it will refresh the token and do the request again.
     */
    public MdcHttpResponse execute( MdcHttpRequest request ) throws IOException {
        // Call the request
        Call call = mOkHttpClient.newCall(request.getHttpRequest());
        // Blocks the calling thread until the response headers arrive, so this method must not run
        // on Android's main thread.
        Response response = call.execute();

        // Runs before the refresh check so a successful sign-in response stores its session right
        // away.
        checkSaveSession(call.request(), response);

        // Check if we need to refresh token before proceeding
        if (needRefreshToken(response)) {
            // The retry goes back through execute, so a retried request that reports
            // SESSION_EXPIRED again triggers another refresh and another attempt.
            if (request.hasRefreshTokenBaseUrl() && refreshToken(request.getRefreshTokenBaseUrl())) {
                // Rebuild the request with the same url, method and body
                Request reRequest = new Request.Builder()
                        .url(request.getHttpRequest().url())
                        .method(request.getHttpRequest().method(), request.getHttpRequest().body())
                        .build();
                // Build a new MdcHttpRequest with the rebuilt request, the refreshTokenBaseUrl and the old header type
                MdcHttpRequest mdcHttpRequest = new MdcHttpRequest(request.getRefreshTokenBaseUrl(), reRequest, request.getRequestHeader());
                // Send the new request just created, with old parameters
                MdcHttpResponse mdcHttpResponse = execute(mdcHttpRequest);

                return mdcHttpResponse;
            } else {
                // Thrown both when no refresh base URL exists and when the refresh call fails.
                throw new IOException("Unable to refresh token");
            }
        } else {
            return new MdcHttpResponse(response);
        }
    }


    //--------------------------------------------------------------
    //
    // SESSION HANDLING
    //
    //--------------------------------------------------------------
    public boolean sessionTokenExists() {
        // Delegates to the shared session cache, so every caller sees the same session state.
        return MdcHttpSessionCache.sessionExists();
    }

    public MdcHttpSession getCurrentSession() {
        return MdcHttpSessionCache.getSession();
    }


    //--------------------------------------------------------------
    //
    // REFRESH TOKEN
    //
    //--------------------------------------------------------------
    public boolean refreshToken(String urlPrefix) {
        // Get the latest session info
        MdcHttpSession cachedSession = MdcHttpSessionCache.getSession();
        // Without a cached session there is no refresh token to send, so no network call is made.
        if (cachedSession == null) {
            return false;
        }
        // prepare refresh token call...
        try {
            // The call is executed directly on the OkHttp client, bypassing execute()
            String refreshTokenUrl = urlPrefix + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.REFRESH_TOKEN);
            // The request body carries only the cached refresh token.
            ReqRefreshTokenMDC reqRefreshToken = new ReqRefreshTokenMDC(cachedSession.getRefreshToken());
            okhttp3.RequestBody requestBody = RequestBody.create(reqRefreshToken.toJson(), MEDIA_TYPE_JSON);
            // Build request
            okhttp3.Request okhttpRequest = new Request.Builder()
                    .url(refreshTokenUrl)
                    .post(requestBody)
                    .build();
            // The refresh call is sent with the APIKEY_AND_MDC header kind, whatever header kind
            // the failed request used.
            MdcHttpRequest mdcHttpRequest = new MdcHttpRequest(urlPrefix, okhttpRequest, MdcHttpRequest.RequestHeader.APIKEY_AND_MDC);
            Logger.d(TAG, "refreshToken, auth: {}", cachedSession.getAuthProvider());
            // Execute request
            okhttp3.Response okhttpResponse = mOkHttpClient.newCall(mdcHttpRequest.getHttpRequest()).execute();
            // Only HTTP 200 counts as success; any other status code falls through to return
            // false.
            if( okhttpResponse.code() == 200 ) {
                // Read session from response body
                RespSession respSession = RespSession.fromJson(peekBody(okhttpResponse), RespSession.class);
                if( respSession != null ){
                    // Replaces the cached session, so the rebuilt request in execute or
                    // asyncExecute runs after the new session is stored.
                    MdcHttpSessionCache.setSession(respSession.getSession());
                    Logger.d(TAG, "refreshToken, true");
                    // We are done...
                    return true;
                }
            }
        } catch( Exception ex ) {
            // Network and parse errors are logged and turned into a false result instead of
            // propagating.
            Logger.e(ex);
        }
        // An error has occured
        return false;
    }

    //--------------------------------------------------------------
    //
    // UTIL METHODS
    //
    //--------------------------------------------------------------
    // This method returns the body as string in case the body is stream
    // without losing any possibility to read the body again.
    private String peekBody( Response response ){
        try{
            // Long.MAX_VALUE buffers the entire body in memory, and peeking leaves the body
            // readable for later consumers such as MdcHttpResponse.
            return response.peekBody(Long.MAX_VALUE).string();
        }catch( IOException ex ){}
        // An empty string makes the JSON parsing in the callers fail or yield no model, so no
        // session is stored.
        return "";
    }


    // If message is 200 then check if the message is to save session
    // to be used (SIGNIN or SIGNIN_OAUTH)
    private void checkSaveSession( Request request, Response response ){
        // Only successful responses are considered; the path check is on the full URL text.
        if( response.code() == 200 ) {
            // Extract the endpoint path from the request url
            String requestPath = StringUtils.trim(request.url().toString());
            if (ServerEndPointUtil.endWithPath( requestPath, ServerEndPointUtil.Path.SIGNIN ) ||
                ServerEndPointUtil.endWithPath( requestPath, ServerEndPointUtil.Path.SIGNIN_OAUTH )) {
                try {
                    // Login success so save session info
                    RespSession respSession = RespSession.fromJson(peekBody(response), RespSession.class);
                    if (respSession != null) {
                        MdcHttpSessionCache.setSession(respSession.getSession());
                    }
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }
        }
    }


    // Check if the current response has a status that means the token need
    // to be refreshed; in that case return true else false
    private boolean needRefreshToken(Response response) {
        // Check if http status code...
        if (response.code() != 200 ) {
            try {
                // Any non-200 response body is parsed as an error model; a body that does not
                // parse, or one without a status, ends in the catch and yields false.
                RespError respError = RespError.fromJson( response.peekBody(Long.MAX_VALUE).string(), RespError.class );
                if( respError!=null && respError.getStatus().equals(STATUS_SESSION_EXPIRED) ){
                    return true;
                }
            } catch (Exception ex) {
                Logger.e(TAG, ex, "needRefreshToken");
            }
        }
        return false;
    }


    //--------------------------------------------------------------
    //
    // ModelParams
    //
    //--------------------------------------------------------------
    private static class Params extends JSONModel {

        /**
         * Timeout values in milliseconds, as written by setParams and read back by readParams.
         */
        private final long connectTimeout;
        private final long readTimeout;
        private final long writeTimeout;

        public Params(long connectTimeout, long readTimeout, long writeTimeout){
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.writeTimeout = writeTimeout;
        }

        public long getConnectTimeout() {
            return this.connectTimeout;
        }

        public long getReadTimeout() {
            return this.readTimeout;
        }

        public long getWriteTimeout() {
            return this.writeTimeout;
        }
    }

    //--------------------------------------------------------------
    //
    // REQUEST REFRESH TOKEN (model)
    //
    //--------------------------------------------------------------
    private static class ReqRefreshToken extends JSONModel {

        private final String authProvider;
        private final String authIdToken;
        private final String refreshToken;

        public ReqRefreshToken(String authProvider, String authIdToken, String refreshToken) {
            this.authProvider = authProvider;
            this.authIdToken = authIdToken;
            this.refreshToken = refreshToken;
        }

        public String getAuthProvider() {
            return authProvider;
        }

        public String getAuthIdToken() {
            return authIdToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }


    //--------------------------------------------------------------
    //
    // REQUEST REFRESH TOKEN MDC SERVER (model)
    //
    //--------------------------------------------------------------
    private static class ReqRefreshTokenMDC extends JSONModel {

        /**
         * Sole field of the body that refreshToken posts to the refresh endpoint.
         */
        private final String refreshToken;

        public ReqRefreshTokenMDC(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }

    //--------------------------------------------------------------
    //
    // RESPONSE SESSION (model)
    //
    //--------------------------------------------------------------
    private static class RespSession extends JSONModel {

        /**
         * Read by refreshToken and checkSaveSession and stored in MdcHttpSessionCache when not
         * null.
         */
        private final MdcHttpSession session;

        public RespSession(MdcHttpSession session) {
            this.session = session;
        }

        public MdcHttpSession getSession() {
            return session;
        }
    }

    //--------------------------------------------------------------
    //
    // RESPONSE ERROR (model)
    //
    //--------------------------------------------------------------
    private static class RespError extends JSONModel {

        /**
         * Compared with STATUS_SESSION_EXPIRED by needRefreshToken to decide whether a refresh is
         * attempted.
         */
        private final String status;
        private final String message;
        private final String traceId;

        public RespError(String status, String message, String traceId) {
            this.status  = status;
            this.message = message;
            this.traceId = traceId;
        }

        public String getStatus() {
            return this.status;
        }

        public String getMessage() {
            return this.message;
        }

        public String getTraceId() {
            return this.traceId;
        }
    }

}
