/*
 * Sends two utility commands, password recovery and email, to the /syncserverserviceutil endpoint
 * of a given server. Each request body is a run of DataOutputStream UTF strings: a formatted
 * command header, then command fields, then the message's JSON. It is POSTed asynchronously
 * through MdcHttpClient. The reply body must begin with an int return code. Codes 0 and 130 map to
 * failures, and any other code maps to success. Every outcome is posted to the MessageCallback
 * through an OSHandler bound to the constructing thread's looper.
 */
package com.belsaro.mdc.android.support.serviceutil;

import android.content.Context;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpHeader;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.support.os.OSHandler;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class ServiceUtilClient implements AppConfig.ParamsKeys {

    // Protected
    interface ICallback {
        /**
         * Error strings passed to onFailure. CONNECTION means the transport failed. GENERAL covers
         * a non-OK status, an unreadable reply, server code 0, or an exception while building the
         * request.
         */
        String ERR_CONNECTION = "CONNECTION";
        String ERR_GENERAL = "GENERAL";
    }

    // Tag
    public static final String TAG = "UTIL_CLIENT";

    // Const
    private static final boolean DEBUG_SRVUTIL_DATA = true;
    /**
     * Sent as the second UTF field of every email request body.
     */
    private static final String KEY = "YOUR_SERVICE_UTIL_KEY";

    // Messages
    private static final String CMD_RECOVER_PWD = "CMD_RECOVER_PWD";
    /**
     * Only 0 and RET_CODE_SRVUTIL_ERROR are compared against the reply. Any other value, including
     * 1 and 131, is taken as success.
     */
    private static final int SRV_RET_CODE_LOGIN_ERROR = 0;
    private static final int SRV_RET_CODE_LOGIN_OK = 1;
    public static final int RET_CODE_SRVUTIL_ERROR = 130;
    public static final int RET_CODE_SRVUTIL_OK = 131;
    private static final String CMD_EMAIL_MESSAGE = "CMD_EMAIL_MESSAGE";


    // Locals
    private Context mContext;
    private OSHandler mWorkerCallbackHandler;

    // Build
    public ServiceUtilClient(Context context) {
        mContext = context;
        // Every callback runs on this handler's looper, which is the constructing thread's, not
        // the HTTP client's thread. The constructor therefore needs a thread that has a looper.
        mWorkerCallbackHandler = new OSHandler();
    }

    // Methods

    private String getHeader(String header, String clientId) {
        // The formatted header becomes the first UTF field of each request body, carrying the
        // command name and the client id.
        MdcHttpHeader httpHeader = new MdcHttpHeader(header, clientId, MdcHttpHeader.HeaderFormat.NORMAL);
        return httpHeader.getFormattedHeader();
    }

    /**
     * Close errors are swallowed so that cleanup cannot skip posting a callback. A null argument
     * throws NullPointerException inside the try and is swallowed too, which lets the read error
     * path pass an inStream that was never assigned.
     */
    private void silentClose(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            // Nop
        }
    }


    public void sendPasswordRecoverMessage(final String serverName, final String clientId, String userId, PasswordRecoverMessage message, final MessageCallback callback) {
        try {
            // serverName is joined to the path without checking separators, so a server name like
            // host:8080 becomes host:8080/syncserverserviceutil.
            String mdcUrl = serverName + "/syncserverserviceutil";
            Logger.d(TAG, "sendPasswordRecoverMessage - Starting request");

            // Http Post
            MdcHttpClient httpClient = MdcHttpClient.getInstance();

            final ByteArrayOutputStream outbuffer = new ByteArrayOutputStream();
            final DataOutputStream outData = new DataOutputStream(outbuffer);
            // The four fields are header, userId, a literal "-", then the JSON, and the server
            // must read them in this order. writeUTF prefixes each field with a two-byte length
            // and throws UTFDataFormatException past 65535 encoded bytes. That exception reaches
            // the outer catch as ERR_GENERAL.
            outData.writeUTF(getHeader(CMD_RECOVER_PWD, clientId));
            outData.writeUTF(userId);
            outData.writeUTF("-");
            outData.writeUTF(message.toJson());

            Logger.d(TAG, "sendPasswordRecoverMessage - Request params writed.");
            Logger.d(TAG, "sendPasswordRecoverMessage - Sending data");

            // Build POST
            RequestBody body = RequestBody.create(outbuffer.toByteArray());
            Request request = new Request.Builder()
                    .url(mdcUrl)
                    .post(body)
                    .build();

            MdcHttpRequest mdcHttpRequest = new MdcHttpRequest(serverName, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);
            // The request runs asynchronously, and this method returns before either callback.
            // Only exceptions thrown up to this point reach the outer catch.
            httpClient.asyncExecute(mdcHttpRequest, new MdcHttpRequestCallback() {

                @Override
                public void onFailure(IOException e) {
                    Logger.d(TAG, "sendPasswordRecoverMessage - Sent data failure: " + e.getMessage());
                    // The output stream only wraps an in-memory buffer; closing it on both paths
                    // just ends its use.
                    silentClose(outData);
                    mWorkerCallbackHandler.post(() -> {
                        callback.onFailure(MessageCallback.ERR_CONNECTION);
                    });
                }

                @Override
                public void onResponse(MdcHttpResponse response) {
                    Logger.d(TAG, "sendPasswordRecoverMessage - Sent data success (Http code " + response.code() + ")");
                    silentClose(outData);

                    // A non-OK HTTP status skips reading the body and reports ERR_GENERAL.
                    if (response.isOk()) {
                        Logger.d(TAG, "sendPasswordRecoverMessage - Reading params");

                        DataInputStream inStream = null;
                        try {
                            inStream = new DataInputStream(response.getBodyAsInputStream());
                            // Get params
                            int retCode = inStream.readInt();
                            silentClose(inStream);

                            // For example, code 0 gives ERR_GENERAL, 130 gives ERR_UTIL, and 1 or
                            // 131 gives onSuccess.
                            Logger.d(TAG, "sendPasswordRecoverMessage - Response: " + retCode);

                        /* Handle return code */
                            if (retCode == SRV_RET_CODE_LOGIN_ERROR) {
                                // Errore sul server
                                mWorkerCallbackHandler.post(() -> {
                                    callback.onFailure(MessageCallback.ERR_GENERAL);
                                });

                            } else if (retCode == RET_CODE_SRVUTIL_ERROR) {
                                // Errore sul server
                                mWorkerCallbackHandler.post(() -> {
                                    callback.onFailure(MessageCallback.ERR_UTIL);
                                });

                            } else {
                                // Sucesso
                                mWorkerCallbackHandler.post(() -> {
                                    callback.onSuccess();
                                });
                            }

                        } catch (final Exception e) {
                            Logger.d(TAG, "sendPasswordRecoverMessage - Reading data failure: " + e.getMessage());
                            Logger.e(e);

                            // inStream is still null if opening the body failed; silentClose
                            // tolerates that.
                            silentClose(inStream);
                            mWorkerCallbackHandler.post(() -> {
                                callback.onFailure(MessageCallback.ERR_GENERAL);
                            });
                        }

                    } else {
                        mWorkerCallbackHandler.post(() -> {
                            callback.onFailure(MessageCallback.ERR_GENERAL);
                        });
                    }

                    // Close response
                    response.close();
                }

            });

        } catch (final Exception e) {
            // Catches failures before the request is handed off, such as writing the body, toJson,
            // or building the Request. These still reach the caller as ERR_GENERAL on the
            // handler's looper.
            mWorkerCallbackHandler.post(() -> {
                callback.onFailure(MessageCallback.ERR_GENERAL);
            });
            Logger.e(e);
        }
    }

    /**
     * Same endpoint and reply handling as sendPasswordRecoverMessage. The body holds three fields,
     * header, KEY and the JSON, with no user id.
     */
    public void sendEmail(final String serverName, final String clientId, EmailMessage message, final MessageCallback callback) {
        try {
            String mdcUrl = serverName + "/syncserverserviceutil";
            Logger.d(TAG, "sendEmail - Starting request");

            // Http Post
            MdcHttpClient httpClient = MdcHttpClient.getInstance();

            final ByteArrayOutputStream outbuffer = new ByteArrayOutputStream();
            final DataOutputStream outData = new DataOutputStream(outbuffer);
            outData.writeUTF(getHeader(CMD_EMAIL_MESSAGE, clientId));
            // KEY takes the place of the userId and "-" fields sent in a password recovery
            // request.
            outData.writeUTF(KEY);
            outData.writeUTF(message.toJson());

            Logger.d(TAG, "sendEmail - Request params writed.");
            Logger.d(TAG, "sendEmail - Sending data");

            // Build POST
            RequestBody body = RequestBody.create(outbuffer.toByteArray());
            Request request = new Request.Builder()
                    .url(mdcUrl)
                    .post(body)
                    .build();

            MdcHttpRequest mdcHttpRequest = new MdcHttpRequest(serverName, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);
            // Asynchronous, as in sendPasswordRecoverMessage. The outer catch only sees errors
            // raised before this call returns.
            httpClient.asyncExecute(mdcHttpRequest, new MdcHttpRequestCallback() {

                @Override
                public void onFailure(IOException e) {
                    Logger.d(TAG, "sendEmail - Sent data failure: " + e.getMessage());
                    silentClose(outData);
                    mWorkerCallbackHandler.post(() -> {
                        callback.onFailure(MessageCallback.ERR_CONNECTION);
                    });
                }

                @Override
                public void onResponse(MdcHttpResponse response) {
                    Logger.d(TAG, "sendEmail - Sent data success (Http code " + response.code() + ")");
                    silentClose(outData);

                    // A non-OK status bypasses reading the body and reports ERR_GENERAL.
                    if (response.isOk()) {
                        Logger.d(TAG, "sendEmail - Reading params");

                        DataInputStream inStream = null;
                        try {
                            inStream = new DataInputStream(response.getBodyAsInputStream());
                            // Get params
                            int retCode = inStream.readInt();
                            silentClose(inStream);

                            // Maps the code as in password recovery: 0 gives ERR_GENERAL, 130
                            // gives ERR_UTIL, and anything else gives onSuccess.
                            Logger.d(TAG, "sendEmail - Response: " + retCode);

                        /* Handle return code */
                            if (retCode == SRV_RET_CODE_LOGIN_ERROR) {
                                // Errore sul server
                                mWorkerCallbackHandler.post(() -> {
                                    callback.onFailure(MessageCallback.ERR_GENERAL);
                                });

                            } else if (retCode == RET_CODE_SRVUTIL_ERROR) {
                                // Errore sul server
                                mWorkerCallbackHandler.post(() -> {
                                    callback.onFailure(MessageCallback.ERR_UTIL);
                                });

                            } else {
                                // Sucesso
                                mWorkerCallbackHandler.post(() -> {
                                    callback.onSuccess();
                                });
                            }

                        } catch (final Exception e) {
                            Logger.d(TAG, "sendEmail - Reading data failure: " + e.getMessage());
                            Logger.e(e);

                            // inStream can still be null here; silentClose swallows the resulting
                            // exception.
                            silentClose(inStream);
                            mWorkerCallbackHandler.post(() -> {
                                callback.onFailure(MessageCallback.ERR_GENERAL);
                            });
                        }

                    } else {
                        mWorkerCallbackHandler.post(() -> {
                            callback.onFailure(MessageCallback.ERR_GENERAL);
                        });
                    }

                    // Close response
                    response.close();
                }

            });

        } catch (final Exception e) {
            // Errors while building the body or request still reach the caller, as ERR_GENERAL, on
            // the handler's looper.
            mWorkerCallbackHandler.post(() -> {
                callback.onFailure(MessageCallback.ERR_GENERAL);
            });
            Logger.e(e);
        }
    }

    //------------------------------------
    //  CALLBACK
    //------------------------------------
    public static abstract class MessageCallback implements ICallback {
        /**
         * Added to the ICallback constants; reported when the server returns 130.
         */
        public static final String ERR_UTIL = "ERR_UTIL";

        public abstract void onSuccess();

        /**
         * error is one of ERR_CONNECTION, ERR_GENERAL or ERR_UTIL, delivered on the client's
         * handler looper.
         */
        public abstract void onFailure(String error);
    }
}
