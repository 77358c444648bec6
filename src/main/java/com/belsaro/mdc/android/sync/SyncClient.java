/*
 * Client side of the app's server protocol: activation, signup, signin, password reset and change,
 * profile and status calls, server script calls, and the data and media sync. Each public method
 * calls a private underscore method that builds an okhttp request and hands it to the
 * MdcHttpClient singleton with asyncExecute. Replies are mapped into models through
 * RespModelToModel, and the public method posts the outcome through mWorkerCallbackHandler.
 * Activation, signup and redirect signin chain two requests: a redirect lookup picks the server,
 * then a signin runs against it. Sync sends a gzip-compressed local snapshot, applies the reply
 * through InputReader, repeats TABGEN steps while more blocks follow, then uploads pending files
 * one segment at a time.
 */
package com.belsaro.mdc.android.sync;

import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.ArrayUtils;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.android.lib.util.GZipUtils;
import com.belsaro.android.lib.util.JSonUtils;
import com.belsaro.android.lib.util.Partition;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpHeader;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.network.client.MdcHttpSession;
import com.belsaro.mdc.android.network.model.RespError;
import com.belsaro.mdc.android.network.util.ServerEndPointUtil;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.belsaro.mdc.android.sync.callback.SCActivationCallback;
import com.belsaro.mdc.android.sync.callback.SCCallServerScriptFunctionCallback;
import com.belsaro.mdc.android.sync.callback.SCChangePasswordCallback;
import com.belsaro.mdc.android.sync.callback.SCRegisterCmdCallback;
import com.belsaro.mdc.android.sync.callback.SCResetPasswordCallback;
import com.belsaro.mdc.android.sync.callback.SCResetPasswordMethodsCallback;
import com.belsaro.mdc.android.sync.callback.SCSigninCompleteCallback;
import com.belsaro.mdc.android.sync.callback.SCSigninConfigCallback;
import com.belsaro.mdc.android.sync.callback.SCSignupCompleteCallback;
import com.belsaro.mdc.android.sync.callback.SCSyncDataCallback;
import com.belsaro.mdc.android.sync.callback.SCUpdateUserProfileCallback;
import com.belsaro.mdc.android.sync.callback.SCUserStatusCallback;
import com.belsaro.mdc.android.sync.model.RedirectActivation;
import com.belsaro.mdc.android.sync.model.RedirectLogin;
import com.belsaro.mdc.android.sync.model.RedirectSignup;
import com.belsaro.mdc.android.sync.model.Signin;
import com.belsaro.mdc.android.sync.model.SigninConfig;
import com.belsaro.mdc.android.sync.model.SigninExtraData;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;
import com.belsaro.mdc.android.sync.model.request.GOALDeviceInfo;
import com.belsaro.mdc.android.sync.model.request.GOALReqChangePassword;
import com.belsaro.mdc.android.sync.model.request.GOALReqLogin;
import com.belsaro.mdc.android.sync.model.request.GOALReqLoginOauth;
import com.belsaro.mdc.android.sync.model.request.GOALReqSignup;
import com.belsaro.mdc.android.sync.model.request.ReqChangePassword;
import com.belsaro.mdc.android.sync.model.request.ReqLogin;
import com.belsaro.mdc.android.sync.model.request.ReqLoginOauth;
import com.belsaro.mdc.android.sync.model.request.ReqLoginRedirect;
import com.belsaro.mdc.android.sync.model.request.ReqRedirectActivationGProducts;
import com.belsaro.mdc.android.sync.model.request.ReqRedirectActivationSmartVodafone;
import com.belsaro.mdc.android.sync.model.request.ReqRedirectActivationToken;
import com.belsaro.mdc.android.sync.model.request.ReqResetPasswordReset;
import com.belsaro.mdc.android.sync.model.request.ReqResetPasswordSendOTP;
import com.belsaro.mdc.android.sync.model.request.ReqSignup;
import com.belsaro.mdc.android.sync.model.request.ReqSignupRedirect;
import com.belsaro.mdc.android.sync.model.request.ReqUpdateUserProfile;
import com.belsaro.mdc.android.sync.model.request.ReqUserInfo;
import com.belsaro.mdc.android.sync.model.response.GOALRespContactMethod;
import com.belsaro.mdc.android.sync.model.response.GOALRespLogin;
import com.belsaro.mdc.android.sync.model.response.GOALRespSigninConfig;
import com.belsaro.mdc.android.sync.model.response.RespLogin;
import com.belsaro.mdc.android.sync.model.response.RespRedirectActivation;
import com.belsaro.mdc.android.sync.model.response.RespRedirectLogin;
import com.belsaro.mdc.android.sync.model.response.RespRedirectLoginFailure;
import com.belsaro.mdc.android.sync.model.response.RespRedirectSignup;
import com.belsaro.mdc.android.sync.model.response.RespSignup;
import com.belsaro.mdc.android.sync.model.response.RespUserStatus;
import com.belsaro.mdc.android.sync.model.util.RespModelToModel;
import com.belsaro.mdc.android.util.SynchronizeUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import static com.belsaro.mdc.android.network.client.MdcHttpClient.MEDIA_TYPE_JSON;
import static com.belsaro.mdc.android.network.client.MdcHttpRequest.RequestHeader.APIKEY;
import static com.belsaro.mdc.android.network.client.MdcHttpRequest.RequestHeader.APIKEY_AND_MDC;
import static com.belsaro.mdc.android.network.client.MdcHttpRequest.RequestHeader.BEARER_AND_MDC;

/**
 * The only instance state is the callback handler, so calls do not share data through this object
 * and several requests can be in flight at once. Session state is read from the MdcHttpClient
 * singleton, as sessionTokenExists and the redirect signin methods show. No public method returns
 * a result; each outcome reaches the caller only through the callback it was given.
 */
@SuppressWarnings("unused")
public abstract class SyncClient {

    /**
     * Logger tag used by the sync and media upload paths, so their progress and failure lines can
     * be filtered together in the log.
     */
    public static final String TAG = "SYNC_CLIENT";

    public static final String TAG_VERBOSE_DATA = TAG + "_DATA";

    /**
     * Command names for the binary sync endpoint. Through getHeader they become the first writeUTF
     * field of each frame, and the server reads that field to choose the operation. The JSON
     * endpoints use separate URL paths and send no command.
     */
    private static final String CMD_FUNCTION                = "CMD_FUNCTION";
    private static final String CMD_CM_REGISTER             = "CMD_CM_REGISTER";
    private static final String CMD_SYNCDATA                = "CMD_SYNCDATA";
    private static final String CMD_SYNCDATA_SEND_ONLY      = "CMD_SYNCDATA_SEND_ONLY";        // Invia solo i dati al server

    private static final String CMD_SIGNUP                  = "CMD_SIGNUP";               // Effettua il signup (reg) del nuovo utente
    private static final String CMD_LOGIN                   = "CMD_LOGIN";                // Effettua la login dell'utente già registrato
    private static final String CMD_UPDATE_USER_PROFILE     = "CMD_UPDATE_USER_PROFILE";  // Aggiorna i dati del profilo utente

    private static final String CMD_SYNCALLDATA             = "CMD_SYNCALLDATA";          // Sincronizza tutti i dati
    private static final String CMD_TABGEN                  = "CMD_TABGEN";               // Richiede di scaricare un blocco dati della sessione di sincronizzazione


    // Codici di errore recuperati dalla risposta del server
    private static final int SRV_RET_CODE_UNLOADATA_OK             = 20;

    /**
     * Integer result codes read back with DataInputStream.readInt from binary replies.
     * registerCmId treats only 40 as success; every other value, 41 included, gives ERR_REGISTER.
     */
    private static final int SRV_RET_CODE_CMREGISTERID_OK          = 40;
    private static final int SRV_RET_CODE_CMREGISTERID_ERROR       = 41;

    private static final int SRV_RET_CODE_SIGNEDUP_OK              = 50;
    private static final int SRV_RET_CODE_SIGNEDUP_ERROR           = 51;

    private static final int SRV_RET_CODE_UPDATEUSERPROFILE_OK        = 60;
    private static final int SRV_RET_CODE_UPDATEUSERPROFILE_ERROR     = 61;

    /**
     * _syncData compares these with the first code of the sync reply. 10 is required for success
     * in send-only mode, and also, paired with 20 as the second code, for a full sync. 11 gives
     * SERVER_LOAD_DATA_ERROR.
     */
    private static final int SRV_RET_CODE_LOADDATA_OK              = 10;
    private static final int SRV_RET_CODE_LOADDATA_ERROR           = 11;
    private static final int SRV_RET_CODE_UNLOADDATA_ERROR         = 21;      // Segnala l'esito negativo (ERRORE) dello step di UNLOAD (scaricamento dei dati)

    private static final int SRV_RET_CODE_UNLOADTGDATA_OK_MORE     = 31;      // Segnala che la sequenza del TABGEN non è ancora completata
    private static final int SRV_RET_CODE_UNLOADTGDATA_OK_LAST     = 30;      // Segnala che la sequenza del TABGEN è completata


    private static final boolean DEBUG_SYNC_DATA       = false;
    private static final boolean DEBUG_VERBOSE_DATA    = false;

    /**
     * Every public wrapper re-posts its outcome through this handler, so callers get results on
     * the handler's side and not on the thread that delivered the HTTP reply. The private
     * underscore methods call their callbacks directly, except _changePasswordSS and the failure
     * paths of the public methods that post for themselves.
     */
    private OSHandler mWorkerCallbackHandler = new OSHandler();


    /**
     * Public SyncClient API
     */
    public boolean sessionTokenExists() {
        // Starts as false and stays false if the singleton lookup or the token check throws; the
        // exception is only logged. A failure therefore looks the same as having no token.
        boolean result = false;
        try {
            result = MdcHttpClient.getInstance().sessionTokenExists();

        } catch (Exception e) {
            Logger.e(e);
        }
        return result;
    }

    /**
     * Two-step activation. The token is first sent to the redirect service, which returns the
     * server URL, auth provider and id token; then an OAuth signin runs against that server.
     * onRedirectSuccess is called directly on the HTTP thread before the signin starts, while the
     * signin outcome and any failure are posted, so the caller always sees the redirect before the
     * signin result.
     */
    public void activationByToken(String token, String lastLoggedServerUser, String lastUpdatedTs, SCActivationCallback callback) {
        _redirectByToken(token, new SCRedirectActivationCallback() {
            @Override
            public void onSuccess(RedirectActivation redirectActivation) {
                callback.onRedirectSuccess(redirectActivation);
                String serverBaseUrl = redirectActivation.getServerUrl();
                String authProvider = redirectActivation.getAuthProvider();
                String authIdToken = redirectActivation.getAuthIdToken();

                // The activation token goes in the pin argument of the OAuth signin, and
                // lastUpdatedTs and lastLoggedServerUser go into the login request. extraData is
                // null, so no extra JSON element is built.
                _signinOauth(serverBaseUrl, authProvider, authIdToken, lastLoggedServerUser, token, lastUpdatedTs, null, new SCSigninCallback() {
                    @Override
                    public void onFailure(String error, String message, SigninExtraData signinExtraData) {
                        mWorkerCallbackHandler.post(() -> callback.onFailure(error, message));
                    }

                    @Override
                    public void onSuccess(Signin signin) {
                        mWorkerCallbackHandler.post(() -> callback.onSigninSuccess(signin));
                    }
                });
            }

            @Override
            public void onFailure(String error, String message) {
                mWorkerCallbackHandler.post(() -> callback.onFailure(error, message));
            }
        });
    }

    /**
     * ACTIVATION BY VF CREDENTIALS
     */
    public void activationSmartVodafone(String smartVodafoneServerUser, String smartVodafoneServerPwd, String lastLoggedServerUser, String lastUpdatedTs, SCActivationCallback callback) {
        // Credential activation: user and password go first to the redirect service to find the
        // server. The same pair is then used for a plain signin there with an empty pin. If the
        // redirect fails the signin is never tried, and only error and message reach the caller.
        _redirectSmartVodafone(smartVodafoneServerUser, smartVodafoneServerPwd, new SCRedirectActivationCallback() {

            @Override
            public void onSuccess(RedirectActivation redirectActivation) {
                callback.onRedirectSuccess(redirectActivation);
                String serverBaseUrl      = redirectActivation.getServerUrl();

                // The server URL comes from the redirect reply as is, with no trimming or fallback
                // to the default address, unlike the signup and redirect signin paths.
                _signin(serverBaseUrl, smartVodafoneServerUser, smartVodafoneServerPwd, lastLoggedServerUser, "", lastUpdatedTs, null, new SCSigninCallback() {

                    @Override
                    public void onFailure(String error, String message, SigninExtraData signinExtraData) {
                        mWorkerCallbackHandler.post(() -> callback.onFailure(error, message));
                    }

                    @Override
                    public void onSuccess(Signin signin) {
                        mWorkerCallbackHandler.post(() -> callback.onSigninSuccess(signin));
                    }
                });
            }

            @Override
            public void onFailure(String error, String message) {
                mWorkerCallbackHandler.post(() -> callback.onFailure(error, message));
            }
        });
    }

    /**
     * ACTIVATION BY GPRODUCTS ACCOUNT
     */
    public void activationGProducts(String gProductUsername, String smartVodafoneServerPwd, String lastLoggedServerUser, String lastUpdatedTs, SCActivationCallback callback) {
        // Only the username is sent to the redirect service here. The password argument is used
        // only in the signin that follows, against the server URL the redirect returned.
        _redirectGProducts(gProductUsername, new SCRedirectActivationCallback() {

            @Override
            public void onSuccess(RedirectActivation redirectActivation) {
                callback.onRedirectSuccess(redirectActivation);
                String serverBaseUrl = redirectActivation.getServerUrl();

                _signin(serverBaseUrl, gProductUsername, smartVodafoneServerPwd, lastLoggedServerUser, "", lastUpdatedTs, null, new SCSigninCallback() {

                    @Override
                    public void onFailure(String error, String message, SigninExtraData signinExtraData) {
                        mWorkerCallbackHandler.post(() -> callback.onFailure(error, message));
                    }

                    @Override
                    public void onSuccess(Signin signin) {
                        mWorkerCallbackHandler.post(() -> callback.onSigninSuccess(signin));
                    }
                });
            }

            @Override
            public void onFailure(String error, String message) {
                mWorkerCallbackHandler.post(() -> callback.onFailure(error, message));
            }
        });
    }

    /**
     * Registers the push messaging id with the binary sync endpoint. The frame is four writeUTF
     * strings: header, user, a literal dash, push id. Each writeUTF writes a two-byte length
     * followed by modified UTF-8 bytes, so the server must read the fields in this exact order.
     */
    public void registerCmId(String serverBaseUrl, String serverAreaParam, String serverUserParam, String pushCmId, SCRegisterCmdCallback cb) {
        // The URL is the base joined with the SYNC path with no separator added, so serverBaseUrl
        // must already end in the form ServerEndPointUtil's paths expect.
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SYNC);

        try {
            MdcHttpClient client = MdcHttpClient.getInstance();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final DataOutputStream os = new DataOutputStream(bos);

            // httpHeader
            os.writeUTF(getHeader(CMD_CM_REGISTER, serverAreaParam));

            // userParam
            os.writeUTF(serverUserParam);

            // DeviceId, NON + utilizzato
            os.writeUTF("-");

            // targetId del CloudMessaging
            os.writeUTF(pushCmId);

            // The body is created from raw bytes with no media type, because the endpoint reads
            // the DataOutputStream frame and not JSON.
            RequestBody requestBody = RequestBody.create(bos.toByteArray());
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, BEARER_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    // The frame stream is closed on both reply paths once the bytes are already in
                    // the request. Closing a ByteArrayOutputStream has no effect on its data, so
                    // this only releases the wrapper.
                    silentClose(os);
                    mWorkerCallbackHandler.post(() -> cb.onFailure("CONNECTION"));
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    silentClose(os);

                    if (mdcHttpResponse.isOk()) {
                        // status OK

                        DataInputStream is = null;
                        int retCode = 0;

                        try {
                            is = new DataInputStream(mdcHttpResponse.getBodyAsInputStream());
                            // The reply is one big-endian int. A body shorter than four bytes
                            // makes readInt throw EOFException, which the catch below reports as
                            // GENERAL.
                            retCode = is.readInt();
                            silentClose(is);

                            if (retCode == SRV_RET_CODE_CMREGISTERID_OK) {
                                // Codice restituito dal server
                                mWorkerCallbackHandler.post(cb::onSuccess);
                            } else {
                                String msg = SCRegisterCmdCallback.ERR_REGISTER;
                                mWorkerCallbackHandler.post(() -> cb.onFailure(msg));
                            }

                        } catch (Exception e) {
                            silentClose(is);
                            mWorkerCallbackHandler.post(() -> cb.onFailure("GENERAL"));
                        }

                    } else {
                        // Status not OK
                        mWorkerCallbackHandler.post(() -> cb.onFailure("GENERAL"));
                    }

                    // The response is closed after every branch, including the non-OK one, once
                    // the callback has been posted.
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            // Catches failures that happen before dispatch, for example writeUTF throwing
            // UTFDataFormatException when an argument encodes to more than 65535 bytes, or a null
            // argument. The failure is posted like the HTTP failures.
            mWorkerCallbackHandler.post(() -> cb.onFailure("GENERAL"));
        }

    }

    /**
     * Signup chain: a redirect lookup with email and extraId, then the signup request on the
     * returned server. If the server says a verification code was sent, it stops with a null
     * Signin. Otherwise it signs in at once with the email as user, the same password and an empty
     * pin. Every outcome is posted through the handler.
     */
    public void signup(String siteName, String serverPwd, String email, String phoneNumber, String extraId, String lastLoggedServerUser, String placeOfWork, String avatar, String lastUpdatedTs, SCSignupCompleteCallback callback) {
        _redirectSignup(email, extraId, new SCRedirectSignupCallback() {
            @Override
            void onSuccess(RedirectSignup redirectSignup) {
                // A redirect reply whose server URL is blank after trimming falls back to the
                // fixed default sync address, and the signin that may follow uses that same URL.
                String serverBaseUrl = StringUtils.trim(redirectSignup.getServerUrl()).isEmpty() ? "https://sync.example/default" : redirectSignup.getServerUrl();
                _signup(serverBaseUrl, siteName, serverPwd, email, phoneNumber, placeOfWork, avatar, new SCSignupCallback() {
                    @Override
                    void onFailure(String error, String message, SignupExtraData extraData) {
                        mWorkerCallbackHandler.post(() -> callback.onFailure(error, message, extraData));
                    }

                    @Override
                    void onSuccess(Signup signup) {
                        // When a code was sent the caller must finish verification before a signin
                        // can succeed. So success is reported with the redirect and signup models
                        // and a null Signin, and no signin request is made.
                        if (signup.isVerificationCodeSent()) {
                            // need verification code
                            mWorkerCallbackHandler.post(() -> callback.onSuccess(redirectSignup, signup, null));
                        } else {
                            _signin(serverBaseUrl, email, serverPwd, lastLoggedServerUser, "", lastUpdatedTs, null, new SCSigninCallback() {
                                @Override
                                void onFailure(String error, String message, SigninExtraData signinExtraData) {
                                    // If the account was created but the automatic signin fails,
                                    // the caller gets onFailure with null extra data. Any
                                    // SigninExtraData from the signin reply is dropped here.
                                    mWorkerCallbackHandler.post(() -> callback.onFailure(error, message, null));
                                }

                                @Override
                                void onSuccess(Signin signin) {
                                    mWorkerCallbackHandler.post(() -> callback.onSuccess(redirectSignup, signup, signin));
                                }
                            });
                        }
                    }
                });
            }

            @Override
            void onFailure(String error, String message) {
                mWorkerCallbackHandler.post(() -> callback.onFailure(error, message, null));
            }
        });
    }

    /**
     * Fetches the public signin configuration. The private call uses only the API key header, so
     * it can run before any login; both outcomes are re-posted.
     */
    public void signinConfig(String serverBaseUrl, SCSigninConfigCallback callback) {
        _signinConfig(serverBaseUrl,  new SCSigninConfigCallback() {
            @Override
            public void onFailure(String error, String message) {
                mWorkerCallbackHandler.post(() -> callback.onFailure(error, message));
            }

            @Override
            public void onSuccess(SigninConfig signinConfig) {
                mWorkerCallbackHandler.post(() -> callback.onSuccess(signinConfig));
            }
        });
    }

    /**
     * Direct signin against a known server with no redirect lookup, so onSuccess gets a null
     * RedirectLogin. Failures keep the server's SigninExtraData.
     */
    public void signin(String serverBaseUrl, String serverUser, String pwd, String lastLoggedServerUser, String pin, String lastUpdatedTs, SCSigninCompleteCallback cb) {
        _signin(serverBaseUrl, serverUser, pwd, lastLoggedServerUser, pin, lastUpdatedTs, null, new SCSigninCallback() {
            @Override
            void onFailure(String error, String message, SigninExtraData signinExtraData) {
                mWorkerCallbackHandler.post(() -> cb.onFailure(error, message, signinExtraData));
            }

            @Override
            void onSuccess(Signin signin) {
                mWorkerCallbackHandler.post(() -> cb.onSuccess(null, signin));
            }
        });
    }

    /**
     * Looks up the user's server through the redirect service with an empty auth provider, then
     * signs in there. The app token of the current HTTP session is sent with the lookup, or an
     * empty string when no session exists.
     */
    public void signinWithRedirect(String serverUser, String pwd, String tenant, String lastLoggedServerUser, String pin, String lastUpdatedTs, SCSigninCompleteCallback cb) {
        MdcHttpSession mdcHttpSession = MdcHttpClient.getInstance().getCurrentSession();
        final String token = mdcHttpSession != null ? mdcHttpSession.getAppToken() : "";
        _redirectLogin(serverUser, tenant, "", token, null, new SCRedirectSigninCallback() {

            @Override
            void onFailure(RespRedirectLoginFailure failure) {
                // Only these two statuses mean the user is not handled by redirect, so the signin
                // goes to the default server. Any other status, CONNECTION and GENERAL from
                // _redirectLogin included, ends the chain with that status and message and null
                // extra data.
                if (failure.getStatus().equals("REDIRECT_PROVIDER_NOT_SUPPORTED") || failure.getStatus().equals("REDIRECT_USER_NOT_FOUND")) {
                    // nessun redirect disponibile: login sul server di default
                    _signin("https://sync.example/default", serverUser, pwd, lastLoggedServerUser, pin, lastUpdatedTs, null, new SCSigninCallback() {
                        @Override
                        void onFailure(String error, String message, SigninExtraData signinExtraData) {
                            mWorkerCallbackHandler.post(() -> cb.onFailure(error, message, signinExtraData));
                        }

                        @Override
                        void onSuccess(Signin signin) {
                            // The default-server path builds its own RedirectLogin from the
                            // default URL, the tenant passed in and the session token, so the
                            // caller gets a non-null RedirectLogin on both success paths.
                            RedirectLogin redirectLogin = new RedirectLogin("https://sync.example/default", tenant, token);
                            mWorkerCallbackHandler.post(() -> cb.onSuccess(redirectLogin, signin));
                        }
                    });
                } else {
                    SyncClient.this.mWorkerCallbackHandler.post(() -> cb.onFailure(failure.getStatus(), failure.getMessage(), null));
                }

            }

            @Override
            void onSuccess(RedirectLogin redirectLogin) {
                // The redirect URL is trimmed and normalised. If that leaves an empty string the
                // default address is used, so a reply without a URL still leads to a signin.
                String serverBaseUrl = ServerEndPointUtil.normalizeGoalBaseUrl(StringUtils.trim(redirectLogin.getServerUrl()));
                String finalServerBaseUrl = serverBaseUrl.isEmpty() ? "https://sync.example/default" : serverBaseUrl;
                _signin(finalServerBaseUrl, serverUser, pwd, lastLoggedServerUser, pin, lastUpdatedTs, null, new SCSigninCallback() {
                    @Override
                    void onFailure(String error, String message, SigninExtraData signinExtraData) {
                        mWorkerCallbackHandler.post(() -> cb.onFailure(error, message, signinExtraData));
                    }

                    @Override
                    void onSuccess(Signin signin) {
                        mWorkerCallbackHandler.post(() -> cb.onSuccess(redirectLogin, signin));
                    }
                });
            }
        });
    }

    /**
     * OAuth version of signinWithRedirect. The auth provider goes into the redirect lookup and the
     * provider id token into the signin. extraData is sent to both services, and its presence also
     * changes how a redirect failure is handled.
     */
    public void signinOauthWithRedirect(String username, String tenant, String authProvider, String authIdToken, String lastLoggedServerUser, String pin, String lastUpdatedTs, HashMap<String, String> extraData, SCSigninCompleteCallback cb) {
        MdcHttpSession mdcHttpSession = MdcHttpClient.getInstance().getCurrentSession();
        final String token = mdcHttpSession != null ? mdcHttpSession.getAppToken() : "";
        _redirectLogin(username, tenant, authProvider, token, extraData, new SCRedirectSigninCallback() {
            @Override
            void onFailure(RespRedirectLoginFailure failure) {
                // When extraData is non-null, the failure's syncUrl and syncArea replace the
                // default URL and the tenant. Empty values keep the defaults. The pair is saved in
                // AppLogin before the status is checked, so it is stored even when the status ends
                // in failure.
                String serverBaseUrl = "https://sync.example/default";
                if (extraData != null) {
                    // reimposta i parametri di connessione restituiti dal redirect
                    String syncUrl = failure.getSyncUrl();
                    String syncArea = failure.getSyncArea();
                    serverBaseUrl = syncUrl.isEmpty() ? serverBaseUrl : syncUrl;
                    syncArea = syncArea.isEmpty() ? tenant : syncArea;
                    AppLogin.getInstance().setConnectionParams(serverBaseUrl, syncArea);
                }
                // An effectively final copy is needed because serverBaseUrl may be reassigned
                // above and is captured by the callback lambdas below.
                String finalServerBaseUrl = serverBaseUrl;
                if (failure.getStatus().equals("REDIRECT_PROVIDER_NOT_SUPPORTED") || failure.getStatus().equals("REDIRECT_USER_NOT_FOUND")) {
                    _signinOauth(finalServerBaseUrl, authProvider, authIdToken, lastLoggedServerUser, pin, lastUpdatedTs, extraData, new SCSigninCallback() {
                        @Override
                        void onFailure(String error, String message, SigninExtraData signinExtraData) {
                            mWorkerCallbackHandler.post(() -> cb.onFailure(error, message, signinExtraData));
                        }

                        @Override
                        void onSuccess(Signin signin) {
                            // On the fallback path the sync area in the RedirectLogin comes from
                            // the signin's login session and not from the tenant argument, so it
                            // reflects what the server assigned.
                            RedirectLogin redirectLogin = new RedirectLogin(finalServerBaseUrl, signin.getLoginSession().getSyncArea(), token);
                            mWorkerCallbackHandler.post(() -> cb.onSuccess(redirectLogin, signin));
                        }
                    });
                } else {
                    SyncClient.this.mWorkerCallbackHandler.post(() -> cb.onFailure(failure.getStatus(), failure.getMessage(), null));
                }
            }

            @Override
            void onSuccess(RedirectLogin redirectLogin) {
                // Same trimming, normalising and default fallback as the password redirect signin.
                // The redirect model itself is then passed to the caller unchanged.
                String serverBaseUrl = ServerEndPointUtil.normalizeGoalBaseUrl(StringUtils.trim(redirectLogin.getServerUrl()));
                String finalServerBaseUrl = serverBaseUrl.isEmpty() ? "https://sync.example/default" : serverBaseUrl;
                _signinOauth(finalServerBaseUrl, authProvider, authIdToken, lastLoggedServerUser, pin, lastUpdatedTs, extraData, new SCSigninCallback() {
                    @Override
                    void onFailure(String error, String message, SigninExtraData signinExtraData) {
                        mWorkerCallbackHandler.post(() -> cb.onFailure(error, message, signinExtraData));
                    }

                    @Override
                    void onSuccess(Signin signin) {
                        mWorkerCallbackHandler.post(() -> cb.onSuccess(redirectLogin, signin));
                    }
                });
            }
        });
    }

    /**
     * Effettua la sincronizzazione tra Device e Backoffice (send/unload//reload/ecc..)
     *
     * @param serverBaseUrl    url base del server
     * @param serverAreaParam  area di sincronizzazione settata nel backoffice
     * @param serverUserParam  utente che esegue la sincronizzazione
     * @param deviceId         device che esegue la sincronizzazione
     * @param syncType         tipo di sincronizzazione
     * @param lastSyncDone     se true segnala al server che questa è l'ultima sincronizzazione
     * @param callback         riceve i dati e l'esito della sincronizzazione
     */
    public void syncData(String serverBaseUrl, String serverAreaParam, String serverUserParam, String deviceId, SyncType syncType, boolean lastSyncDone, SCSyncDataCallback callback) {
        // Wraps the sync callback so that its data methods run through the handler while the sync
        // thread waits for them. This keeps the order of database work: every table change is
        // applied before the reader continues. Only onFailure and onSuccess are posted without
        // waiting.
        _syncData(serverBaseUrl, serverAreaParam, serverUserParam, deviceId, syncType, lastSyncDone, new SCSyncDataCallback() {

            @Override
            public String onGetData() {
                // A StringBuilder carries the result out of the lambda, since a lambda cannot
                // assign a local variable. It is read only after await returns, when the posted
                // task has appended the data.
                StringBuilder data = new StringBuilder();
                SynchronizeUtil wait = new SynchronizeUtil();
                mWorkerCallbackHandler.post(() -> {
                    data.append(callback.onGetData());
                    wait.release();
                });
                // Blocks the thread that asked for data until release is called in the posted
                // task. The request cannot be built before the caller's JSON exists.
                wait.await();
                return data.toString();
            }

            @Override
            public void onDbClear() {
                SynchronizeUtil wait = new SynchronizeUtil();
                // Same post-and-wait pattern. The local database is cleared before any insert from
                // the same reply is applied, because the reader cannot move on until release.
                mWorkerCallbackHandler.post(() -> {
                    callback.onDbClear();
                    wait.release();
                });
                wait.await();
            }

            @Override
            public void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfDataValues) {
                SynchronizeUtil wait = new SynchronizeUtil();
                // The row list is handed over as is, and the sync thread waits until the caller
                // has applied it before the reader sends the next table.
                mWorkerCallbackHandler.post(() -> {
                    callback.onDbInsertOrUpdate(tableName, listOfDataValues);
                    wait.release();
                });
                wait.await();
            }

            @Override
            public void onDbDelete(String tableName, ArrayList<DataValues> listOfDataValues) {
                SynchronizeUtil wait = new SynchronizeUtil();
                mWorkerCallbackHandler.post(() -> {
                    callback.onDbDelete(tableName, listOfDataValues);
                    wait.release();
                });
                wait.await();
            }

            @Override
            public void onFailure(String error, String message) {
                mWorkerCallbackHandler.post(() -> callback.onFailure(error, message));
            }

            @Override
            public void onSuccess(boolean isRequiredToUpdateApp, boolean isDeleteAll, String urlApp, Set<String> listOfTableReceived, int filesToSend) {
                // Logs all five values before posting, so the log shows the outcome even if the
                // posted task fails later.
                Logger.d(TAG, "_syncData.onSuccess({},{},{},{},{})", isRequiredToUpdateApp, isDeleteAll, urlApp, listOfTableReceived, filesToSend);
                mWorkerCallbackHandler.post(() -> callback.onSuccess(isRequiredToUpdateApp, isDeleteAll, urlApp, listOfTableReceived, filesToSend));
            }
        });

    }

    /**
     * Effettua l'update del profilo utente
     *
     * @param serverBaseUrl    url base del server
     * @param placeOfWork      luogo di lavoro
     * @param pwd              password
     * @param email            email
     * @param b64ProfilePhoto  foto del profilo in base64
     */
    public void updateUserProfile(String serverBaseUrl, String placeOfWork, String pwd, String email, String b64ProfilePhoto, SCUpdateUserProfileCallback callback) {
        // JSON POST with bearer authentication. Only the HTTP status decides the outcome: the body
        // is read but not parsed, and every non-OK status gives ERR_UPDATE_USER_PROFILE.
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.UPDATE_PROFILE);

        try {

            MdcHttpClient client = MdcHttpClient.getInstance();
            String json = new ReqUpdateUserProfile(placeOfWork, pwd, email, b64ProfilePhoto).toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, BEARER_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    mWorkerCallbackHandler.post(() -> callback.onFailure("CONNECTION"));
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        mWorkerCallbackHandler.post(callback::onSuccess);
                    } else {
                        mWorkerCallbackHandler.post(() -> callback.onFailure("ERR_UPDATE_USER_PROFILE"));
                    }
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            // This path calls the callback directly on the caller's thread, unlike the HTTP
            // outcomes, which are posted through the handler.
            callback.onFailure("GENERAL");
            Logger.e(e);
        }
    }

    /**
     * Richiede al server l'esecuzione del metodo remoto
     *
     * @param serverBaseUrl,   url base del server
     * @param serverAreaParam, Area di sincronizzazione settata nel backoffice
     * @param serverUserParam, Riferimento a chi scatta la sincronizzazione
     * @param deviceIdParam,   Device che scatta la sincronizzazione
     * @param fnName,          Nome del metodo server da eseguire
     * @param cb
     */
    public void callServerScriptFunction(String serverBaseUrl, String serverAreaParam, String serverUserParam, String deviceIdParam, String fnName, SCCallServerScriptFunctionCallback cb) {
        // Asks the server to run a named script function through the binary sync endpoint. The
        // frame is header, user, a dash, device id and function name, each written with writeUTF.
        // The reply carries a code and an optional gzip-compressed message.
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SYNC);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream os = new DataOutputStream(bos);

        // Unlike registerCmId, the streams are created before the try, but a writeUTF failure
        // still lands in the catch at the end.
        try {
            MdcHttpClient client = MdcHttpClient.getInstance();

            // httpHeader
            os.writeUTF(getHeader(CMD_FUNCTION, serverAreaParam));

            // userParam
            os.writeUTF(serverUserParam);

            // DeviceId, NON + utilizzato
            os.writeUTF("-");

            // deviceId
            os.writeUTF(deviceIdParam);

            // functionName
            os.writeUTF(fnName);

            RequestBody requestBody = RequestBody.create(bos.toByteArray());
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, BEARER_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    mWorkerCallbackHandler.post(() -> cb.onFailure("GENERAL"));
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    // For a non-OK status cb receives GENERAL, and the response is closed.
                    if (mdcHttpResponse.isOk()) {
                        DataInputStream is = null;
                        try {

                            is = new DataInputStream(mdcHttpResponse.getBodyAsInputStream());
                            // The reply is three ints and a payload. The first int is skipped. The
                            // second is the function's result code, passed to the caller
                            // unchecked. The third is the byte length of the gzip block that
                            // follows.
                            is.readInt();

                            int retCode = is.readInt();

                            int uncompressedSize = is.readInt();

                            String returnMessage = "";
                            // When the length is zero or negative, nothing more is read and the
                            // message stays empty. For example, code 0 with length 0 gives
                            // onSuccess(0, ""). Otherwise readFully needs exactly that many bytes,
                            // or it throws EOFException.
                            if (uncompressedSize > 0) {
                                byte[] bCompressedData = new byte[uncompressedSize];
                                IOUtils.readFully(is, bCompressedData);
                                byte[] bUncompressedData = GZipUtils.uncompress(bCompressedData);
                                // The uncompressed bytes become a String in the platform default
                                // charset, because no charset is given.
                                returnMessage = new String(bUncompressedData);
                            }
                            // Final copies are needed for capture by the lambda, since retCode and
                            // returnMessage are plain locals of the try block.
                            int finalRetCode = retCode;
                            String finalMessage = returnMessage;
                            mWorkerCallbackHandler.post(() -> cb.onSuccess(finalRetCode, finalMessage));
                        } catch (Exception ex) {
                            mWorkerCallbackHandler.post(() -> cb.onFailure("GENERAL"));
                        }
                        // Closing the stream after both the success and catch paths. silentClose
                        // also handles a null stream when getBodyAsInputStream threw before
                        // assignment.
                        silentClose(is);
                    } else {
                        mWorkerCallbackHandler.post(() -> cb.onFailure("GENERAL"));
                    }
                    silentClose(mdcHttpResponse);
                }
            });
        } catch (Exception e) {
            // Failures before dispatch reach the callback directly on the caller's thread, not
            // through the handler.
            cb.onFailure("GENERAL");
            Logger.e(e);
        }
    }

    /**
     * _changePasswordSS already posts its results through the handler, and this wrapper posts them
     * again, so the caller's callback runs in a second handler task.
     */
    public void changePassword(String serverBaseUrl, String serverUserParam, String oldPwd, String newPwd, SCChangePasswordCallback cb) {
        _changePassword(serverBaseUrl, serverUserParam, oldPwd, newPwd, new SCChangePasswordCallback() {
            @Override
            public void onFailure(String error, String message) {
                mWorkerCallbackHandler.post(() -> cb.onFailure(error, message));
            }

            @Override
            public void onSuccess() {
                mWorkerCallbackHandler.post(() -> cb.onSuccess());
            }
        });
    }

    /**
     * GET for the user status with bearer authentication. An OK body is parsed into RespUserStatus
     * and converted. A non-OK body is parsed as RespError, and if that yields nothing the failure
     * is GENERAL with an empty message.
     */
    public void getUserStatus(String serverBaseUrl, SCUserStatusCallback callback) {
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.USER_STATUS);
        try {
            MdcHttpClient client = MdcHttpClient.getInstance();
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .get()
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, BEARER_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    // A transport failure gives CONNECTION with an empty message, while a non-OK
                    // reply with an unreadable body gives GENERAL.
                    mWorkerCallbackHandler.post(() -> callback.onFailure("CONNECTION", ""));
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        RespUserStatus model = RespUserStatus.fromJson(respBody, RespUserStatus.class);
                        mWorkerCallbackHandler.post(() -> callback.onSuccess(RespModelToModel.getUserStatus(model)));
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            mWorkerCallbackHandler.post(() -> callback.onFailure(respError.getStatus(), respError.getMessage()));
                        } else {
                            mWorkerCallbackHandler.post(() -> callback.onFailure("GENERAL", ""));
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            callback.onFailure("GENERAL", "");
            Logger.e(e);
        }
    }



    /**
     * Password reset flow step one: fetches the contact methods available for the username. The
     * OTP send and the reset below take the request objects the caller built from those methods.
     */
    public void resetPasswordContactMethods(String serverBaseUrl, String username, AppSyncProcess.ResetPasswordMethodsCallback callback) {
        _resetPasswordMethods(serverBaseUrl, username, new SCResetPasswordMethodsCallback() {
            @Override
            public void onFailure(String error, String message) {
                mWorkerCallbackHandler.post(() -> callback.onFailure(error, message));
            }

            @Override
            public void onSuccess(ArrayList<GOALRespContactMethod> methods) {
                mWorkerCallbackHandler.post(() -> callback.onSuccess(methods));
            }
        });
    }

    /**
     * Sends the one-time code through the method chosen in req. The reply only signals success or
     * a server error status.
     */
    public void resetPasswordSendOTP(String serverBaseUrl, ReqResetPasswordSendOTP req, AppSyncProcess.ResetPasswordSendOPTCallback callback) {
        _resetPasswordSendOTP(serverBaseUrl, req, new SCResetPasswordCallback() {
            @Override
            public void onFailure(String error, String message) {
                mWorkerCallbackHandler.post(() -> callback.onFailure(error, message));
            }

            @Override
            public void onSuccess() {
                mWorkerCallbackHandler.post(() -> callback.onSuccess());
            }
        });
    }

    /**
     * Completes the reset with the data in req. The result is re-posted like the other reset
     * steps.
     */
    public void resetPasswordReset(String serverBaseUrl, ReqResetPasswordReset req, AppSyncProcess.ResetPasswordResetCallback callback) {
        _resetPasswordReset(serverBaseUrl, req, new SCResetPasswordCallback() {
            @Override
            public void onFailure(String error, String message) {
                mWorkerCallbackHandler.post(() -> callback.onFailure(error, message));
            }

            @Override
            public void onSuccess() {
                mWorkerCallbackHandler.post(() -> callback.onSuccess());
            }
        });
    }

    /**
     * Tipi di sincronizzazione
     */
    public enum SyncType {

        /**
         * The int values are sequential from 0 and are the key of the reverse map below. They must
         * stay unique, or a later constant replaces an earlier one in the map.
         */
        SYNC_DATA(0),                                       // Esegue la sincronizzazione dati (scaricamenti/send/ecc..)

        SYNC_DATA_ALL(1),                                         // Segnala al server che deve reinviare tutti i dati esistenti su database

        SYNC_DATA_SEND_DATA_ONLY(2),                              // Invia solo i dati al server. Non riceve/scarica nessun dato

        SYNC_DATA_SEND_MEDIA_ONLY(3),                             // Invia solo i documenti al server.

        SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND(4),                  // Invia solo i documenti al server (in background)

        SYNC_DATA_GET_DATA_ONLY(5);                              // Riceve solo i dati dal server, senza inviare dati o documenti.


        private final int value;
        /**
         * Filled once, when the enum class is initialised, from values(). After that it is only
         * read.
         */
        private static final HashMap<Integer, SyncType> map = new HashMap<Integer, SyncType>();

        static {
            for (SyncType operationType : SyncType.values()) {
                map.put(operationType.value, operationType);
            }
        }

        SyncType(int value) {
            this.value = value;
        }

        /**
         * Overloads the built-in valueOf(String) with an int lookup. An unknown number returns
         * null and does not throw: valueOf(9) gives null, valueOf(2) gives
         * SYNC_DATA_SEND_DATA_ONLY.
         */
        public static SyncType valueOf(int operationType) {
            return map.get(operationType);
        }

        /**
         * Each constant returns a string equal to its own name. A null argument makes the switch
         * throw NullPointerException before any branch is reached, so the default branch is
         * reached only if a constant is added without a case.
         */
        public static String nameOf(SyncType operationType) {
            switch (operationType) {
                case SYNC_DATA:
                    return "SYNC_DATA";
                case SYNC_DATA_ALL:
                    return "SYNC_DATA_ALL";
                case SYNC_DATA_SEND_DATA_ONLY:
                    return "SYNC_DATA_SEND_DATA_ONLY";
                case SYNC_DATA_SEND_MEDIA_ONLY:
                    return "SYNC_DATA_SEND_MEDIA_ONLY";
                case SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND:
                    return "SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND";
                case SYNC_DATA_GET_DATA_ONLY:
                    return "SYNC_DATA_GET_DATA_ONLY";
                default:
                    return "UDEFINED";
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Builds the first field of every binary frame from the command name and sync area in the
     * NORMAL header format. The server reads it with the matching readUTF.
     */
    private String getHeader(String command, String area) {
        MdcHttpHeader header = new MdcHttpHeader(command, area, MdcHttpHeader.HeaderFormat.NORMAL);
        return header.getFormattedHeader();
    }

    /**
     * Swallows every exception, including the NullPointerException a null argument causes. Callers
     * can therefore pass a stream that was never opened, such as a DataInputStream still null
     * after a failed read.
     */
    private void silentClose(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            // no op
        }
    }

    /**
     * PRIVATE SYNC API
     */

    private void _signinConfig(String serverBaseUrl, SCSigninConfigCallback callback) {
        // Only the API key header is sent, so this works before login. Callbacks run directly on
        // the HTTP thread, and the public signinConfig posts them.
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SIGNIN_CONFIG);
        try {

            MdcHttpClient client = MdcHttpClient.getInstance();
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .get()
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, APIKEY), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("CONNECTION", "");
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        GOALRespSigninConfig model = GOALRespSigninConfig.fromJson(respBody, GOALRespSigninConfig.class);
                        callback.onSuccess(RespModelToModel.getSigninConfig(model));
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if(respError != null) {
                            callback.onFailure(respError.getStatus(), respError.getMessage());
                        } else {
                            // A non-OK reply without a parseable error body is reported as
                            // CONNECTION here, while most other JSON calls report GENERAL in that
                            // case.
                            callback.onFailure("CONNECTION", "");
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });
        } catch (Exception e) {
            callback.onFailure("GENERAL", "");
            Logger.e(e);
        }
    }

    /**
     * Asks the fixed redirect host which server should hold a new account. Returns true once the
     * request has been handed to the client, and false if building or dispatch threw. The outcome
     * itself always arrives through the callback.
     */
    private boolean _redirectSignup(String email, String phoneNumber, SCRedirectSignupCallback callback) {
        String completeServerUrl = "https://redirect.example" + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.REDIRECT_SIGNUP);
        try {
            MdcHttpClient client = MdcHttpClient.getInstance();
            // The two fixed client identifiers come before the contact data. The second argument
            // of this method, named phoneNumber, carries what signup passes as extraId.
            String json = new ReqSignupRedirect("TOYOTA", "MDC", phoneNumber, email).toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest("https://redirect.example", request, APIKEY), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("CONNECTION", "");
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        RespRedirectSignup respRedirectSignup = RespRedirectSignup.fromJson(respBody, RespRedirectSignup.class);
                        callback.onSuccess(RespModelToModel.getRedirectSignup(respRedirectSignup));
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if(respError != null) {
                            callback.onFailure(respError.getStatus(), respError.getMessage());
                        } else {
                            callback.onFailure("CONNECTION", "");
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });
        } catch (Exception e) {
            callback.onFailure("GENERAL", "");
            Logger.e(e);
            return false;
        }
        return true;
    }

    /**
     * Signup always goes through the _signupSS request format.
     */
    private void _signup(String serverBaseUrl, String siteName, String pwd, String email, String phoneNumber, String placeOfWork, String avatar, SCSignupCallback callback) {
        _signupSS(serverBaseUrl, siteName, pwd, email, placeOfWork, avatar, callback);
    }

    private void _signupGOAL(String serverBaseUrl, String username, String pwd, String email, String phoneNumber, SCSignupCallback callback) {
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SIGNUP);
        try {
            MdcHttpClient client = MdcHttpClient.getInstance();
            HashMap<String, String> contactVerifications = new HashMap<>();
            if (!StringUtils.trim(email).isEmpty()) {
                contactVerifications.put("EMAIL", StringUtils.trim(email));
            }
            if (!StringUtils.trim(phoneNumber).isEmpty()) {
                contactVerifications.put("SMS", StringUtils.trim(phoneNumber));
            }

            HashMap<String, String> extraData = new HashMap<>();

            String json = new GOALReqSignup(username, encodePwdGOAL(pwd), contactVerifications, extraData).toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, APIKEY), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("CONNECTION", "", null);
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        callback.onSuccess(new Signup(null, false));
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            if (respError.getStatus().equals("USER_NOT_VERIFIED")) {
                                // need verify phone or email
                                callback.onSuccess(new Signup(null, true));
                            } else {
                                SignupExtraData signupExtraData = SignupExtraData.fromJson(respError.getData(), SignupExtraData.class);
                                callback.onFailure(respError.getStatus(), respError.getMessage(), signupExtraData);
                            }
                        } else {
                            callback.onFailure("GENERAL", "", null);
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            callback.onFailure("GENERAL", "", null);
            Logger.e(e);
        }
    }

    /**
     * Sends email and password with a user-info block of site name, place of work and avatar,
     * using API key plus MDC headers. The reply decides whether a verification code was sent.
     */
    private void _signupSS(String serverBaseUrl, String siteName, String pwd, String email, String placeOfWork, String avatar, SCSignupCallback callback) {
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SIGNUP);
        try {

            MdcHttpClient client = MdcHttpClient.getInstance();
            ReqUserInfo reqUserInfo = new ReqUserInfo(siteName, placeOfWork, avatar);
            ReqSignup req = new ReqSignup(email, pwd, reqUserInfo);
            String json = req.toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, APIKEY_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("CONNECTION", "", null);
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        RespSignup respSignup = RespSignup.fromJson(respBody, RespSignup.class);
                        callback.onSuccess(RespModelToModel.getSignup(respSignup));
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            // The error's data payload is parsed into SignupExtraData so the
                            // caller can show which fields were rejected along with the status.
                            SignupExtraData signupExtraData = SignupExtraData.fromJson(respError.getData(), SignupExtraData.class);
                            callback.onFailure(respError.getStatus(), respError.getMessage(), signupExtraData);
                        } else {
                            callback.onFailure("GENERAL", "", null);
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            callback.onFailure("GENERAL", "", null);
            Logger.e(e);
        }
    }

    /**
     * Redirect lookup for signin at the fixed redirect host. Every failure is wrapped in
     * RespRedirectLoginFailure: transport errors and unparseable error bodies get status
     * CONNECTION, exceptions before dispatch get GENERAL. The redirect signin methods branch on
     * that status string.
     */
    private void _redirectLogin(String username, String tenant, String auth, String token, HashMap<String, String> extraData, SCRedirectSigninCallback callback) {
        String completeServerUrl = "https://redirect.example" + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.REDIRECT_LOGIN);
        try {
            MdcHttpClient client = MdcHttpClient.getInstance();
            // A null extraData is still converted and put into the request. What JSonUtils
            // produces for null decides the JSON sent.
            JsonElement extraDataElement = JSonUtils.toJsonElement(extraData);
            String json = new ReqLoginRedirect(auth, token, "TOYOTA", "MDC", tenant, username, extraDataElement).toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest("https://redirect.example", request, APIKEY), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure(new RespRedirectLoginFailure("CONNECTION"));
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        RespRedirectLogin respRedirectLogin = RespRedirectLogin.fromJson(respBody, RespRedirectLogin.class);
                        callback.onSuccess(RespModelToModel.getRedirectLogin(respRedirectLogin));
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            // The failure keeps status, message, trace id and data. The OAuth
                            // redirect signin reads syncUrl and syncArea from it.
                            callback.onFailure(new RespRedirectLoginFailure(respError.getStatus(), respError.getMessage(), respError.getTraceId(), respError.getData()));
                        } else {
                            callback.onFailure(new RespRedirectLoginFailure("CONNECTION"));
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            callback.onFailure(new RespRedirectLoginFailure("GENERAL"));
            Logger.e(e);
        }
    }

    /**
     * Password signin always goes through the _signinSS request format.
     */
    private void _signin(String serverBaseUrl, String serverUser, String serverPwd, String lastLoggedServerUser, String pin, String lastUpdatedTs, HashMap<String, String> extraData, SCSigninCallback callback) {
        _signinSS(serverBaseUrl, serverUser, serverPwd, lastLoggedServerUser, pin, lastUpdatedTs, extraData, callback);
    }

    private void _signinGOAL(String serverBaseUrl, String username, String pwd, SCSigninCallback callback) {
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SIGNIN);
        try {
            MdcHttpClient client = MdcHttpClient.getInstance();
            GOALDeviceInfo deviceInfo = new GOALDeviceInfo();
            String json = new GOALReqLogin("", username, encodePwdGOAL(pwd), deviceInfo).toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, APIKEY_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("CONNECTION", "", null);
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        GOALRespLogin respLogin = GOALRespLogin.fromJson(respBody, GOALRespLogin.class);
                        callback.onSuccess(RespModelToModel.getLogin(serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SYNC), respLogin));
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            try {
                                SigninExtraData signupExtraData = SigninExtraData.fromJson(respError.getData().get("loginExtraData").toString(), SigninExtraData.class);
                                callback.onFailure(respError.getStatus(), respError.getStatus(), signupExtraData);
                            } catch (Exception e) {
                                callback.onFailure(respError.getStatus(), respError.getStatus(), null);
                            }
                        } else {
                            callback.onFailure("GENERAL", "", null);
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            callback.onFailure("GENERAL", "", null);
            Logger.e(e);
        }
    }

    /**
     * JSON login with user, password, pin, last logged user, last update timestamp and optional
     * extra data, using API key plus MDC headers. The OK reply is turned into a Signin. Callbacks
     * run directly on the HTTP thread.
     */
    private void _signinSS(String serverBaseUrl, String serverUser, String serverPwd, String lastLoggedServerUser, String pin, String lastUpdatedTs, HashMap<String, String> extraData, SCSigninCallback callback) {
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SIGNIN);
        try {
            MdcHttpClient client = MdcHttpClient.getInstance();
            JsonElement extraDataElement = JSonUtils.toJsonElement(extraData);
            String json = new ReqLogin(serverUser, serverPwd, pin, lastLoggedServerUser, lastUpdatedTs, extraDataElement).toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, APIKEY_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("CONNECTION", "", null);

                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        RespLogin respLogin = RespLogin.fromJson(respBody, RespLogin.class);
                        callback.onSuccess(RespModelToModel.getLogin(respLogin));
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            try {
                                // Extra data is taken from the loginExtraData entry of the error
                                // data. If the entry is missing, its toString fails or parsing
                                // throws, the catch still reports the same status with null extra
                                // data.
                                SigninExtraData signupExtraData = SigninExtraData.fromJson(respError.getData().get("loginExtraData").toString(), SigninExtraData.class);
                                callback.onFailure(respError.getStatus(), respError.getStatus(), signupExtraData);
                            } catch (Exception e) {
                                callback.onFailure(respError.getStatus(), respError.getStatus(), null);
                            }
                        } else {
                            callback.onFailure("GENERAL", "", null);
                        }
                    }

                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            callback.onFailure("GENERAL", "", null);
            Logger.e(e);
        }
    }

    /**
     * JSON password change with API key plus MDC headers. Unlike the other private methods, this
     * one posts its HTTP outcomes through the handler itself, but the catch below calls the
     * callback directly on the caller's thread.
     */
    private void _changePasswordSS(String serverBaseUrl, String serverUserParam, String oldPwd, String newPwd, SCChangePasswordCallback callback) {
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.CHANGE_PWD);
        try {
            MdcHttpClient client = MdcHttpClient.getInstance();

            String json = new ReqChangePassword(serverUserParam, oldPwd, newPwd).toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, APIKEY_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    mWorkerCallbackHandler.post(() -> callback.onFailure("CONNECTION", ""));
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        mWorkerCallbackHandler.post(callback::onSuccess);
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            mWorkerCallbackHandler.post(() -> callback.onFailure(respError.getStatus(), respError.getMessage()));
                        } else {
                            mWorkerCallbackHandler.post(() -> callback.onFailure("GENERAL", ""));
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });
        } catch (Exception e) {
            callback.onFailure("GENERAL", "");
            Logger.e(e);
        }
    }

    /**
     * Password change always uses the _changePasswordSS request.
     */
    private void _changePassword(String serverBaseUrl, String serverUserParam, String oldPwd, String newPwd, SCChangePasswordCallback callback) {
        _changePasswordSS(serverBaseUrl, serverUserParam, oldPwd, newPwd, callback);
    }

    private void _changePasswordGOAL(String serverBaseUrl, String username, String oldPwd, String newPwd, SCChangePasswordCallback callback) {
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.CHANGE_PWD);
        try {
            MdcHttpClient client = MdcHttpClient.getInstance();

            String json = new GOALReqChangePassword(username, encodePwdGOAL(oldPwd), encodePwdGOAL(newPwd)).toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, APIKEY_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("CONNECTION", "");
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        callback.onSuccess();
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            callback.onFailure(respError.getStatus(), respError.getMessage());
                        } else {
                            callback.onFailure("GENERAL", "");
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });
        } catch (Exception e) {
            callback.onFailure("GENERAL", "");
            Logger.e(e);
        }
    }

    /**
     * Resolves an activation token at the fixed redirect host into a server URL and OAuth data.
     * This method and the two after it map their reply with getRedirectActivationToken and differ
     * only in path and request body.
     */
    private void _redirectByToken(String token, SCRedirectActivationCallback callback) {
        String completeServerUrl = "https://redirect.example" + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.REDIRECT_TOKEN);
        try {
            MdcHttpClient client = MdcHttpClient.getInstance();
            String json = new ReqRedirectActivationToken("TOYOTA", "MDC", token).toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest("https://redirect.example", request, APIKEY), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("CONNECTION", "");
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        RespRedirectActivation respRedirectActivation = RespRedirectActivation.fromJson(respBody, RespRedirectActivation.class);
                        callback.onSuccess(RespModelToModel.getRedirectActivationToken(respRedirectActivation));
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            callback.onFailure(respError.getStatus(), respError.getMessage());
                        } else {
                            callback.onFailure("CONNECTION", "");
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            callback.onFailure("GENERAL", "");
            Logger.e(e);
        }
    }

    private void _redirectSmartVodafone(String serverUser, String serverPwd, SCRedirectActivationCallback callback) {
        String completeServerUrl = "https://redirect.example" + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.REDIRECT_SMART_VF);
        try {
            MdcHttpClient client = MdcHttpClient.getInstance();
            // The user and password are sent to the redirect service itself, with the two fixed
            // client identifiers, so the reply can return a server URL for those credentials.
            String json = new ReqRedirectActivationSmartVodafone("TOYOTA", "MDC", serverUser, serverPwd).toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest("https://redirect.example", request, APIKEY), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("CONNECTION", "");
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        RespRedirectActivation respRedirectActivation = RespRedirectActivation.fromJson(respBody, RespRedirectActivation.class);
                        callback.onSuccess(RespModelToModel.getRedirectActivationToken(respRedirectActivation));
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            callback.onFailure(respError.getStatus(), respError.getMessage());
                        } else {
                            callback.onFailure("CONNECTION", "");
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            callback.onFailure("GENERAL", "");
            Logger.e(e);
        }
    }

    private void _redirectGProducts(String gProductUserName, SCRedirectActivationCallback callback) {
        String completeServerUrl = "https://redirect.example" + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.REDIRECT_G_PRODUCTS);
        try {
            MdcHttpClient client = MdcHttpClient.getInstance();
            // Only the username is sent with the fixed client identifiers; no password is part of
            // this redirect request.
            String json = new ReqRedirectActivationGProducts("TOYOTA", "MDC", gProductUserName).toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest("https://redirect.example", request, APIKEY), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("CONNECTION", "");
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        RespRedirectActivation respRedirectActivation = RespRedirectActivation.fromJson(respBody, RespRedirectActivation.class);
                        callback.onSuccess(RespModelToModel.getRedirectActivationToken(respRedirectActivation));
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            callback.onFailure(respError.getStatus(), respError.getMessage());
                        } else {
                            callback.onFailure("CONNECTION", "");
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            callback.onFailure("GENERAL", "");
            Logger.e(e);
        }
    }

    /**
     * OAuth signin always goes through the _signinOauthSS request format.
     */
    private void _signinOauth(String serverBaseUrl, String authProvider, String authIdToken, String lastLoggedServerUser, String pin, String lastUpdatedTs, HashMap<String, String> extraData, SCSigninCallback callback) {
        _signinOauthSS(serverBaseUrl, authProvider, authIdToken, lastLoggedServerUser, pin, lastUpdatedTs, extraData, callback);
    }

    private void _signinOauthGOAL(String serverBaseUrl, String auth, String token, SCSigninCallback callback) {
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SIGNIN_OAUTH);

        try {
            MdcHttpClient client = MdcHttpClient.getInstance();
            GOALDeviceInfo deviceInfo = new GOALDeviceInfo();
            String json = new GOALReqLoginOauth("", auth, token, deviceInfo, GOALReqLoginOauth.SignInAuthProviderType.valueOf(auth)).toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();
            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, APIKEY_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("CONNECTION", "", null);
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        GOALRespLogin respLogin = GOALRespLogin.fromJson(respBody, GOALRespLogin.class);
                        callback.onSuccess(RespModelToModel.getLogin(serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SYNC), respLogin));
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            try {
                                SigninExtraData signupExtraData = SigninExtraData.fromJson(respError.getData().get("loginExtraData").toString(), SigninExtraData.class);
                                callback.onFailure(respError.getStatus(), respError.getStatus(), signupExtraData);
                            } catch (Exception e) {
                                callback.onFailure(respError.getStatus(), respError.getStatus(), null);
                            }
                        } else {
                            callback.onFailure("GENERAL", "", null);
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });
        } catch (Exception e) {
            callback.onFailure("GENERAL", "", null);
            Logger.e(e);
        }
    }

    /**
     * Same flow as _signinSS, but the request carries the auth provider and its id token instead
     * of user and password. It posts to the SIGNIN_OAUTH path and reads extra failure data from
     * the same loginExtraData entry.
     */
    private void _signinOauthSS(String serverBaseUrl, String authProvider, String authIdToken, String lastLoggedServerUser, String pin, String lastUpdatedTs, HashMap<String, String> extraData, SCSigninCallback callback) {
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SIGNIN_OAUTH);
        try {
            MdcHttpClient client = MdcHttpClient.getInstance();
            JsonElement extraDataElement = JSonUtils.toJsonElement(extraData);
            String json = new ReqLoginOauth(authProvider, authIdToken, pin, lastLoggedServerUser, lastUpdatedTs, extraDataElement).toJson();
            RequestBody requestBody = RequestBody.create(json, MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, APIKEY_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("CONNECTION", "", null);

                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        RespLogin respLogin = RespLogin.fromJson(respBody, RespLogin.class);
                        callback.onSuccess(RespModelToModel.getLogin(respLogin));
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            try {
                                SigninExtraData signupExtraData = SigninExtraData.fromJson(respError.getData().get("loginExtraData").toString(), SigninExtraData.class);
                                callback.onFailure(respError.getStatus(), respError.getStatus(), signupExtraData);
                            } catch (Exception e) {
                                callback.onFailure(respError.getStatus(), respError.getStatus(), null);
                            }
                        } else {
                            callback.onFailure("GENERAL", "", null);
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            callback.onFailure("GENERAL", "", null);
            Logger.e(e);
        }
    }

    /**
     * Runs one sync session. Media-only types skip data exchange and only upload files. Every
     * other type sends the local snapshot, applies the server reply, follows TABGEN steps while
     * the server has more data, and then uploads files unless the type only receives data.
     * Callbacks run on the thread that drives each step.
     */
    private void _syncData(String serverBaseUrl, String serverAreaParam, String serverUserParam, String deviceId, SyncType syncType, boolean lastSyncDone, SCSyncDataCallback callback) {
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SYNC);
        try {
            if (syncType == SyncType.SYNC_DATA_SEND_MEDIA_ONLY || syncType == SyncType.SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND) {
                _syncSendResources(serverBaseUrl, serverUserParam, deviceId, new SCSyncMediaCallback() {
                    @Override
                    void onSuccess(int mediaFilesSent) {
                        Logger.d(TAG, "_syncData - _syncSendResouces.onSuccess");
                        // Media-only success reports no app update, no delete-all, an empty URL
                        // and an empty table set. The last argument is the number of files
                        // actually sent.
                        callback.onSuccess(false, false, "", new HashSet<>(), mediaFilesSent);
                    }

                    @Override
                    void onFailure() {
                        callback.onFailure("CLIENT_UPLOAD_MEDIA_ERROR", "");
                    }
                });

            } else {
                // The writer obtains the payload through getData and gives the resulting JSON to
                // onSuccess, where the request is built. Any failure in that step becomes
                // CLIENT_UNLOAD_DATA_ERROR.
                new OutputWriter().unloadData(new OutputWriterCallback() {

                    /**
                     * Se richiesto dal client ritorna il json con tutti i dati da inviare al server
                     *
                     * @return
                     */
                    @Override
                    String getData() {
                        String dataToSend = "";
                        // Receive-only syncs never ask the caller for local data. An empty string
                        // is then compressed and sent, so the frame keeps the same layout.
                        if (syncType != SyncType.SYNC_DATA_GET_DATA_ONLY) {
                            dataToSend = callback.onGetData();
                        }
                        return dataToSend;
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailure("CLIENT_UNLOAD_DATA_ERROR", "");
                    }

                    @Override
                    public void onProcess(String msg, int progress) {

                    }

                    @Override
                    public void onSuccess(final String json) {
                        try {
                            MdcHttpClient client = MdcHttpClient.getInstance();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            final DataOutputStream os = new DataOutputStream(bos);

                            // httpHeader
                            if (syncType == SyncType.SYNC_DATA_SEND_DATA_ONLY) {
                                // The command picks the server behaviour: send-only, full resend,
                                // or the normal sync used for every other non-media type,
                                // SYNC_DATA_GET_DATA_ONLY included.
                                os.writeUTF(getHeader(CMD_SYNCDATA_SEND_ONLY, serverAreaParam));

                            } else if (syncType == SyncType.SYNC_DATA_ALL){
                                os.writeUTF(getHeader(CMD_SYNCALLDATA, serverAreaParam));

                            } else {
                                os.writeUTF(getHeader(CMD_SYNCDATA, serverAreaParam));
                            }

                            // userParam
                            os.writeUTF(serverUserParam);

                            // DeviceId, NON + utilizzato
                            os.writeUTF("-");

                            // informazione se si tratta dell'ultima sincronizzazione della sessione
                            os.writeUTF(String.valueOf(lastSyncDone));

                            // The payload is written as a four-byte length followed by the gzip
                            // bytes, so the server knows where the block ends.
                            byte[] compressedData = GZipUtils.compress(json);
                            os.writeInt(compressedData.length);
                            os.write(compressedData);

                            RequestBody requestBody = RequestBody.create(bos.toByteArray());
                            Request request = new Request.Builder()
                                    .url(completeServerUrl)
                                    .post(requestBody)
                                    .header("x-priority", "slow")
                                    .build();

                            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, BEARER_AND_MDC), new MdcHttpRequestCallback() {
                                @Override
                                public void onFailure(IOException e) {
                                    silentClose(os);
                                    callback.onFailure("CONNECTION", e.getMessage());
                                    Logger.d(TAG, "_syncData - Failed");
                                }

                                @Override
                                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                                    silentClose(os);
                                    // Both stay 0 when the HTTP status is not OK. They are
                                    // declared here so the parsing below can assign them before
                                    // the scenario checks.
                                    int retCode = 0;
                                    int syncSessionId = 0;
                                    if (mdcHttpResponse.isOk()) {

                                        DataInputStream is = null;
                                        int subRetCode = 0;

                                        try {
                                            is = new DataInputStream(mdcHttpResponse.getBodyAsInputStream());

                                            // dimensione della risposta (non utilizzata)
                                            is.readInt();

                                            // recupero il codice restituito dal server (OK/ERRORE)
                                            retCode = is.readInt();

                                            // sottocodice dello scenario
                                            subRetCode = is.readInt();

                                            // recupero l'id della sessione di sync associata alla sincronizzazione in oggetto (x il tabgen finale)
                                            try {
                                                // The fourth int is optional. If the reply ends
                                                // after three ints, the error is logged and the
                                                // session id stays 0, which later means no TABGEN
                                                // steps are started.
                                                syncSessionId = is.readInt();
                                            } catch (Exception e) {
                                                Logger.e(e);
                                                syncSessionId = 0;
                                            }
                                        } catch (Exception e) {
                                            // A reply too short for the first three ints ends the
                                            // sync with GENERAL. The return stops the scenario
                                            // checks below from reading a failed stream.
                                            silentClose(is);
                                            silentClose(mdcHttpResponse);
                                            callback.onFailure("GENERAL", e.getMessage());
                                            Logger.d(TAG, "_syncData - Failed");
                                            syncSessionId = 0;
                                            return;
                                        }


                                        if (syncType == SyncType.SYNC_DATA_SEND_DATA_ONLY) {
                                            /*
                                             * SCENARIO: soltanto upload dei dati
                                             */
                                            silentClose(is);
                                            silentClose(mdcHttpResponse);

                                            // In send-only mode only the first code counts. 10
                                            // gives success with no table changes and zero files;
                                            // any other value is a load error, whatever the second
                                            // code is.
                                            if (retCode == SRV_RET_CODE_LOADDATA_OK) {
                                                callback.onSuccess(false, false, "", new HashSet<>(), 0);

                                            } else {
                                                callback.onFailure("SERVER_LOAD_DATA_ERROR", "");
                                            }

                                        } else if (retCode == SRV_RET_CODE_LOADDATA_OK && subRetCode == SRV_RET_CODE_UNLOADATA_OK) {
                                            /*
                                             * SCENARIO: TUTTO OK
                                             */
                                            try {
                                                // Full-success path, first code 10 and second code
                                                // 20: a length-prefixed gzip block with the table
                                                // data follows. It is read fully and the response
                                                // closed before the block is decompressed and
                                                // applied.
                                                int dataContentLength = is.readInt();

                                                byte[] bCompressedData = new byte[dataContentLength];
                                                IOUtils.readFully(is, bCompressedData);

                                                silentClose(is);
                                                silentClose(mdcHttpResponse);

                                                byte[] bUncompressedData = GZipUtils.uncompress(bCompressedData);
                                                InputReaderCallBack cb = new InputReaderCallBack() {

                                                    // State gathered across the first reply and every
                                                    // TABGEN step, since each block reports only its own
                                                    // part. These fields are read when the final
                                                    // onSuccess is built.
                                                    private boolean mIsRequiredToUpdateApp = false;
                                                    private boolean mIsDeleteAll = false;
                                                    private String mAppDownloadUrl = "";
                                                    private final Set<String> mListOfTableReceived = new HashSet<>();


                                                    @Override
                                                    public void onProgress(String msg, int progress) {

                                                    }

                                                    @Override
                                                    public void onDbClear() {
                                                        callback.onDbClear();
                                                    }

                                                    @Override
                                                    public void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfDataValues) {
                                                        callback.onDbInsertOrUpdate(tableName, listOfDataValues);
                                                    }

                                                    @Override
                                                    public void onDbDelete(String tableName, ArrayList<DataValues> listOfDataValues) {
                                                        callback.onDbDelete(tableName, listOfDataValues);
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                        callback.onFailure("CLIENT_LOAD_DATA_ERROR", "");
                                                    }

                                                    @Override
                                                    public void onSuccess(int sessionId, boolean isRequiredToUpdateApp, boolean isDeleteAll, String downloadAppUrl, Set<String> listOfTableReceived, boolean isAllDataSent) {
                                                        // The flags can only turn on. Once any block asks
                                                        // for an app update or a delete-all, a later block
                                                        // cannot clear it.
                                                        if (isRequiredToUpdateApp) {
                                                            mIsRequiredToUpdateApp = isRequiredToUpdateApp;
                                                        }
                                                        if (isDeleteAll) {
                                                            mIsDeleteAll = isDeleteAll;
                                                        }
                                                        // The first non-empty download URL is kept and later
                                                        // ones are ignored. Table names from all blocks are
                                                        // merged into one set, and duplicates collapse.
                                                        if (mAppDownloadUrl.isEmpty()) {
                                                            mAppDownloadUrl = StringUtils.trim(downloadAppUrl);
                                                        }
                                                        if (listOfTableReceived != null && !listOfTableReceived.isEmpty()) {
                                                            mListOfTableReceived.addAll(listOfTableReceived);
                                                        }

                                                        // A positive session id with data still pending
                                                        // starts TABGEN. For example, id 7 with
                                                        // isAllDataSent false sends step 1 for session 7; id
                                                        // 0, or all data sent, goes straight to the media
                                                        // upload below.
                                                        if (sessionId > 0 && !isAllDataSent) {
                                                            // Il server comunica che ci sono altri dati da scaricare
                                                            SCSyncTabgenCallback cbtg = new SCSyncTabgenCallback() {

                                                                // Il caricamento del dati iniziali segna il primo step (1)
                                                                private int mStep = 1;

                                                                @Override
                                                                void onDbClear() {
                                                                    callback.onDbClear();
                                                                }

                                                                @Override
                                                                void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfDataValues) {
                                                                    callback.onDbInsertOrUpdate(tableName, listOfDataValues);
                                                                }

                                                                @Override
                                                                void onDbDelete(String tableName, ArrayList<DataValues> listOfDataValues) {
                                                                    callback.onDbDelete(tableName, listOfDataValues);
                                                                }


                                                                @Override
                                                                void onFailure(String error, String message) {
                                                                    callback.onFailure(error, message);
                                                                    Logger.d(TAG, "_syncData - Failed");
                                                                }

                                                                @Override
                                                                void onSuccess(int sessionId, boolean isRequiredToUpdateApp, boolean isDeleteAll, String downloadAppUrl, Set<String> listOfTableReceived, boolean isAllDataSent) {

                                                                    if (isRequiredToUpdateApp) {
                                                                        mIsRequiredToUpdateApp = isRequiredToUpdateApp;
                                                                    }
                                                                    if (isDeleteAll) {
                                                                        mIsDeleteAll = isDeleteAll;
                                                                    }
                                                                    if (mAppDownloadUrl.isEmpty()) {
                                                                        mAppDownloadUrl = StringUtils.trim(downloadAppUrl);
                                                                    }
                                                                    if (listOfTableReceived != null && !listOfTableReceived.isEmpty()) {
                                                                        mListOfTableReceived.addAll(listOfTableReceived);
                                                                    }

                                                                    // Each step's isAllDataSent, as reported by the
                                                                    // reader, decides between ending the data phase and
                                                                    // asking for the next step. The next request uses
                                                                    // the session id this step reported.
                                                                    if (isAllDataSent) {
                                                                        // fine sincronizzazione dati, ora avvio l'upload dei documenti
                                                                        if (syncType != SyncType.SYNC_DATA_GET_DATA_ONLY) {
                                                                            // Uploads run after all data blocks are applied, so
                                                                            // a receive-only sync finishes without touching
                                                                            // pending files and reports zero of them.
                                                                            _syncSendResources(serverBaseUrl, serverUserParam, deviceId, new SCSyncMediaCallback() {
                                                                                @Override
                                                                                void onSuccess(int filesToSend) {
                                                                                    Logger.d(TAG, "_syncData - _syncSendResouces - Done");
                                                                                    callback.onSuccess(mIsRequiredToUpdateApp, mIsDeleteAll, mAppDownloadUrl, mListOfTableReceived, filesToSend);
                                                                                }

                                                                                @Override
                                                                                void onFailure() {
                                                                                    callback.onFailure("CLIENT_UPLOAD_MEDIA_ERROR", "");
                                                                                }
                                                                            });
                                                                        } else {
                                                                            callback.onSuccess(mIsRequiredToUpdateApp, mIsDeleteAll, mAppDownloadUrl, mListOfTableReceived, 0);
                                                                        }

                                                                    } else {
                                                                        mStep++;
                                                                        // Avvio il tabgen
                                                                        _syncTabgenDataStep(serverBaseUrl, serverAreaParam, serverUserParam, sessionId, mStep, this);
                                                                    }
                                                                }
                                                            };

                                                            // Avvio il tabgen
                                                            _syncTabgenDataStep(serverBaseUrl, serverAreaParam, serverUserParam, sessionId, 1, cbtg);

                                                        } else {
                                                            // fine sincronizzazione dati, ora avvio il solo upload dei documenti
                                                            if (syncType != SyncType.SYNC_DATA_GET_DATA_ONLY) {
                                                                _syncSendResources(serverBaseUrl, serverUserParam, deviceId, new SCSyncMediaCallback() {
                                                                    @Override
                                                                    void onSuccess(int filesToSend) {
                                                                        Logger.d(TAG, "_syncData - _syncSendResouces Done");
                                                                        callback.onSuccess(mIsRequiredToUpdateApp, mIsDeleteAll, mAppDownloadUrl, mListOfTableReceived, filesToSend);
                                                                    }

                                                                    @Override
                                                                    void onFailure() {
                                                                        callback.onFailure("CLIENT_UPLOAD_MEDIA_ERROR", "");
                                                                    }
                                                                });
                                                            } else {
                                                                callback.onSuccess(mIsRequiredToUpdateApp, mIsDeleteAll, mAppDownloadUrl, mListOfTableReceived, 0);
                                                            }
                                                        }

                                                    }
                                                };

                                                // The first block is loaded with the session id from
                                                // the reply and isAllDataSent false. The reader's
                                                // onSuccess then decides whether TABGEN steps
                                                // follow.
                                                new InputReader().loadData(bUncompressedData, syncSessionId, false, cb);

                                            } catch (Exception e) {
                                                silentClose(is);
                                                silentClose(mdcHttpResponse);
                                                callback.onFailure("GENERAL", e.getMessage());
                                                Logger.d(TAG, "_syncData - Failed");
                                            }

                                        } else {
                                            // Only code 11, or 21 in either code, produces a
                                            // callback here. Any other pair only writes a log line.
                                            if (retCode == SRV_RET_CODE_LOADDATA_ERROR) {
                                                // 11 in the first code is checked first, so a reply
                                                // with 11 and 21 is reported as a load error, not an
                                                // unload error.
                                                callback.onFailure("SERVER_LOAD_DATA_ERROR", "");
                                            } else if (retCode == SRV_RET_CODE_UNLOADDATA_ERROR || subRetCode == SRV_RET_CODE_UNLOADDATA_ERROR) {
                                                // Errore comunicato dal server in fase di somministrazione dati
                                                callback.onFailure("SERVER_UNLOAD_DATA_ERROR", "");
                                            }

                                            Logger.d(TAG, "_syncData - Failed");
                                        }
                                    } else {
                                        // A non-OK HTTP status fails the sync with GENERAL before
                                        // any body is read.
                                        callback.onFailure("GENERAL", "");
                                        Logger.d(TAG, "_syncData - Failed");
                                    }
                                }
                            });

                        } catch (Exception e) {
                            // Covers failures while building the frame or dispatching it, after
                            // the local data was already gathered.
                            callback.onFailure("GENERAL", e.getMessage());
                            Logger.d(TAG, "_syncData - Failed");
                        }
                    }
                });
            }
        } catch (Exception e) {
            callback.onFailure("GENERAL", e.getMessage());
            Logger.d(TAG, "_syncData - Failed");
        }
    }

    /**
     * Requests one TABGEN block: header, user and a dash as strings, then session id and step as
     * four-byte ints. The reply is a skipped int, a code and, for codes 30 and 31, a
     * length-prefixed gzip block that is applied through InputReader.
     */
    private void _syncTabgenDataStep(String serverBaseUrl, String serverAreaParam, String serverUserParam, int sessionId, int tabgenStep, SCSyncTabgenCallback cb) {
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SYNC);

        try {

            MdcHttpClient client = MdcHttpClient.getInstance();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final DataOutputStream os = new DataOutputStream(bos);

            // httpHeader
            os.writeUTF(getHeader(CMD_TABGEN, serverAreaParam));

            // userParam
            os.writeUTF(serverUserParam);

            // DeviceId, NON + utilizzato
            os.writeUTF("-");

            // sessionId associata alla sincronizzazione x il TABGEN
            os.writeInt(sessionId);

            // step associato alla sincronizzazione x il TABGEN
            os.writeInt(tabgenStep);


            RequestBody requestBody = RequestBody.create(bos.toByteArray());
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, BEARER_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    silentClose(os);
                    cb.onFailure("CONNECTION", e.getMessage());
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    silentClose(os);
                    if (mdcHttpResponse.isOk()) {
                        DataInputStream is = null;
                        int retCode = 0;
                        try {
                            is = new DataInputStream(mdcHttpResponse.getBodyAsInputStream());

                            // dimensione della risposta (non utilizzata)
                            is.readInt();

                            // recupero il codice restituito dal server (OK/ERRORE)
                            retCode = is.readInt();

                        } catch (Exception e) {
                            // A reply too short for the first two ints fails the step with
                            // GENERAL, and the return skips the code check that would read the
                            // failed stream.
                            silentClose(is);
                            silentClose(mdcHttpResponse);
                            cb.onFailure("GENERAL", e.getMessage());
                            return;
                        }
                        // 30 marks the last tabgen block and 31 means more blocks follow. Any
                        // other code goes to SERVER_UNLOAD_DATA_ERROR.
                        if (retCode == SRV_RET_CODE_UNLOADTGDATA_OK_LAST || retCode == SRV_RET_CODE_UNLOADTGDATA_OK_MORE) {
                            try {
                                // Se equivale a SRV_RET_CODE_UNLOADTGDATA_OK_LAST significa che la sessione di TabGen è al termine
                                boolean isAllDataSent = retCode == SRV_RET_CODE_UNLOADTGDATA_OK_LAST;
                                int byteToRead = is.readInt();
                                byte[] bCompressedData = new byte[byteToRead];
                                IOUtils.readFully(is, bCompressedData);
                                silentClose(is);
                                silentClose(mdcHttpResponse);
                                byte[] bUncompressedData = GZipUtils.uncompress(bCompressedData);
                                InputReaderCallBack readerCallBack = new InputReaderCallBack() {
                                    @Override
                                    public void onProgress(String msg, int progress) {

                                    }

                                    @Override
                                    public void onDbClear() {
                                        cb.onDbClear();
                                    }

                                    @Override
                                    public void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfDataValues) {
                                        cb.onDbInsertOrUpdate(tableName, listOfDataValues);
                                    }

                                    @Override
                                    public void onDbDelete(String tableName, ArrayList<DataValues> listOfDataValues) {
                                        cb.onDbDelete(tableName, listOfDataValues);
                                    }

                                    @Override
                                    public void onFailure() {
                                        cb.onFailure("CLIENT_LOAD_DATA_ERROR", "");
                                    }

                                    @Override
                                    public void onSuccess(int nextTabgenId, boolean isRequiredToUpdateApp, boolean isDeleteAll, String downloadAppUrl, Set<String> listOfTableReceived, boolean isAllDataSent) {
                                        cb.onSuccess(nextTabgenId, isRequiredToUpdateApp, isDeleteAll, downloadAppUrl, listOfTableReceived, isAllDataSent);
                                    }
                                };
                                // The session id from this request goes to the reader with the
                                // last-block flag. The reader's onSuccess gives the id used for
                                // the next step.
                                new InputReader().loadData(bUncompressedData, sessionId, isAllDataSent, readerCallBack);

                            } catch (Exception e) {
                                silentClose(is);
                                silentClose(mdcHttpResponse);
                                cb.onFailure("GENERAL", e.getMessage());
                            }
                        } else {
                            // Any code other than 30 or 31 after an OK HTTP status stops the
                            // TABGEN chain with SERVER_UNLOAD_DATA_ERROR. Blocks applied earlier
                            // stay applied.
                            cb.onFailure("SERVER_UNLOAD_DATA_ERROR", "");
                        }

                    } else {
                        cb.onFailure("GENERAL", "");
                    }
                }
            });

        } catch (Exception e) {
            cb.onFailure("GENERAL", e.getMessage());

        }
    }

    /**
     * Uploads the pending file list one file at a time by chaining callbacks. Each completion
     * triggers the next file, so at most one upload is in flight. The first file failure ends the
     * whole run with onFailure, and the remaining files are not tried.
     */
    private void _syncSendResources(String serverBaseUrl, String serverUserParam, String deviceId, SCSyncMediaCallback cb) {
        try {

            List<String> filesToSendList = AppResources.getInstance().getUploadFileList();
            // The list size is fixed here. Files added to the pending list after this call are
            // left for a later sync.
            final int filesToSend = filesToSendList.size();

            // Invia i files presenti sulla lista di invio, uno alla volta, e consegna il numero di file inviati
            SCSendFileCallback sendFileCallback = new SCSendFileCallback() {
                private int totFileSent = 0;
                private int fileToSendIdx = 0;

                @Override
                void onSuccess(boolean isSent, String filePath) {
                    // The index moves on for every file, sent or skipped, while only real uploads
                    // are counted. For three files where the second is missing, the result is
                    // onSuccess(2).
                    fileToSendIdx++;
                    if (isSent) {
                        totFileSent++;
                    }
                    if (fileToSendIdx < filesToSend) {
                        // Invia un'altro file
                        String path = filesToSendList.get(fileToSendIdx);
                        _sendFile(serverBaseUrl, serverUserParam, deviceId, path, this);
                    } else {
                        // Tutti i files sono stati inviati
                        cb.onSuccess(totFileSent);
                    }
                }

                @Override
                void onFailure(String filePath) {
                    cb.onFailure();
                }
            };

            // invio del primo file
            if (filesToSend > 0) {
                String path = filesToSendList.get(0);
                _sendFile(serverBaseUrl, serverUserParam, deviceId, path, sendFileCallback);
            } else {
                // An empty list succeeds at once with zero files sent, without any request.
                cb.onSuccess(0);
            }


        } catch (Exception e) {
            Logger.e(e);
            cb.onFailure();
        }
    }

    /**
     * Uploads one file as a chain of multipart requests, one segment each, to the SYNC_MEDIA path.
     * A missing, unreadable or empty file is reported as not sent, so the file loop continues.
     */
    private void _sendFile(String serverBaseUrl, String serverUserParam, String deviceId, String localUploadFilePath, SCSendFileCallback cb) {
        try {

            final String serverMediaUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.SYNC_MEDIA);

            AppResources res = AppResources.getInstance();
            final AppResources.UploadFileDescriptor ufd = res.getUploadFileDescriptor(localUploadFilePath);

            File srcFile = new File(localUploadFilePath);
            // Directories and absent paths are not errors here: onSuccess(false) lets
            // _syncSendResources move on to the next file.
            if (!srcFile.exists() || !srcFile.isFile()) {
                cb.onSuccess(false, localUploadFilePath);
                return;
            }

            byte[] fileAsBytes;
            try {
                fileAsBytes = FileUtils.readFileToByteArray(srcFile);
            } catch (IOException e) {
                // io-error
                Logger.e(e);
                Logger.w(TAG, "_sendFile - Unable to read file from disk: {}", localUploadFilePath);
                fileAsBytes = null;
            }
            // A file that cannot be read or is empty is skipped the same way as a missing one: it
            // is not counted as sent and the loop continues.
            if (fileAsBytes == null || fileAsBytes.length == 0) {
                cb.onSuccess(false, localUploadFilePath);
                return;
            }

            // il file viene inviato in segmenti da 512 KB
            final int maxSegmentSize = AppGlobalConstant.DEF_MEDIA_SEGMENT_FILE_SIZE_BYTES;
            // The whole file is held in memory as boxed Bytes and split into chunks of the
            // configured segment size. segmentTot is the number of chunks, and each form says
            // which one it carries.
            final Partition<Byte> chunks = Partition.ofSize(Arrays.asList(ArrayUtils.toObject(fileAsBytes)), maxSegmentSize);
            final int segmentTot = chunks.size();


            MdcHttpClient client = MdcHttpClient.getInstance();

            // ping-pong answer from server
            MdcHttpRequestCallback answer = new MdcHttpRequestCallback() {

                // Counts segments the server has accepted. The same callback object is passed to
                // every segment request, so this counter moves forward one reply at a time.
                private int segmentCount = 0;

                @Override
                public void onFailure(IOException e) {
                    cb.onFailure(localUploadFilePath);
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    if (mdcHttpResponse.isOk()) {

                        // For segmentTot 3: chunk 0 goes out labelled 1. The first OK sets the
                        // count to 1 and sends chunk 1 labelled 2, the next sends chunk 2 labelled
                        // 3. The third OK makes the count 3, which equals the total, so the upload
                        // completes.
                        segmentCount++;
                        if (segmentCount < segmentTot) {
                            try {

                                byte[] segment = ArrayUtils.toPrimitive(chunks.get(segmentCount).toArray(new Byte[chunks.get(segmentCount).size()]));

                                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                                builder.addFormDataPart("deviceParam", deviceId);
                                builder.addFormDataPart("userParam", serverUserParam);
                                // The area field is always a dash for media uploads. Bundle,
                                // group, category and category key come from the upload descriptor
                                // stored for this path.
                                builder.addFormDataPart("areaParam", "-");
                                builder.addFormDataPart("bundleid", ufd.getBundleId());
                                builder.addFormDataPart("groupid", ufd.getGroupId());
                                builder.addFormDataPart("category", ufd.getCategory());
                                builder.addFormDataPart("categorykey", ufd.getCategoryKey());
                                builder.addFormDataPart("filesegmenttot", String.valueOf(segmentTot));
                                // Labels are one-based, so the server sees segment counts from 1
                                // to segmentTot.
                                builder.addFormDataPart("filesegmentcount", String.valueOf(segmentCount + 1));
                                builder.addFormDataPart("filename", FileNameUtils.getName(localUploadFilePath), RequestBody.create(segment));
                                MultipartBody requestBody = builder.build();


                                Request request = new Request.Builder()
                                        .url(serverMediaUrl)
                                        .post(requestBody)
                                        .build();

                                // This callback is reused as the reply handler, so the next
                                // segment is sent only after the server has accepted the current
                                // one.
                                client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, BEARER_AND_MDC), this);


                            } catch (Exception e) {
                                Logger.e(e);
                                cb.onFailure(localUploadFilePath);
                            }


                        } else {
                            // upload completed
                            try {
                                // The local file is deleted only after the last segment is
                                // accepted. A failed delete is only logged, and the file is still
                                // reported as sent.
                                res.deleteUploadFile(localUploadFilePath);
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                            cb.onSuccess(true, localUploadFilePath);
                        }
                    } else {
                        // Any non-OK reply for any segment fails the file, and with it the whole
                        // upload run.
                        cb.onFailure(localUploadFilePath);
                    }
                }
            };

            // send first segment
            byte[] segment = ArrayUtils.toPrimitive(chunks.get(0).toArray(new Byte[chunks.get(0).size()]));

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("deviceParam", deviceId);
            builder.addFormDataPart("userParam", serverUserParam);
            builder.addFormDataPart("areaParam", "-");
            builder.addFormDataPart("bundleid", ufd.getBundleId());
            builder.addFormDataPart("groupid", ufd.getGroupId());
            builder.addFormDataPart("category", ufd.getCategory());
            builder.addFormDataPart("categorykey", ufd.getCategoryKey());
            builder.addFormDataPart("filesegmenttot", String.valueOf(segmentTot));
            builder.addFormDataPart("filesegmentcount", String.valueOf(1));
            builder.addFormDataPart("filename", FileNameUtils.getName(localUploadFilePath), RequestBody.create(segment));
            MultipartBody requestBody = builder.build();

            Request request = new Request.Builder()
                    .url(serverMediaUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, BEARER_AND_MDC), answer);


        } catch (Exception e) {
            // The failure is reported even if logging throws, so the upload run always gets an
            // outcome.
            try {
                Logger.e(e);
                cb.onFailure(localUploadFilePath);
            } catch (Exception e1) {
                Logger.e(e1);
                cb.onFailure(localUploadFilePath);
            }
        }
    }

    private void _resetPasswordMethods(String serverBaseUrl, String username, SCResetPasswordMethodsCallback callback) {
        // The username is URL-encoded into the query string. String.valueOf turns a null username
        // into the text null, so the request still goes out.
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.RESET_PASSWORD_METHODS) +"?username=" + Uri.encode(String.valueOf(username));
        try {

            MdcHttpClient client = MdcHttpClient.getInstance();
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .get()
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, APIKEY_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    // For the reset-password calls a transport failure is GENERAL with a null
                    // message, not CONNECTION as in the signin calls.
                    callback.onFailure("GENERAL", null);
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        // Gson gets a parameterised ArrayList type, so the elements are
                        // GOALRespContactMethod objects and not generic maps.
                        ArrayList<GOALRespContactMethod> methods = new Gson().fromJson(respBody, TypeToken.getParameterized(ArrayList.class, GOALRespContactMethod.class).getType());
                        callback.onSuccess(methods);
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            callback.onFailure(respError.getStatus(), respError.getMessage());
                        } else {
                            callback.onFailure("GENERAL", null);
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            callback.onFailure("GENERAL", null);
            Logger.e(e);
        }
    }

    /**
     * Posts the caller's OTP request as JSON with API key plus MDC headers. Only the HTTP status
     * decides success, and error bodies are mapped like the other JSON calls.
     */
    private void _resetPasswordSendOTP(String serverBaseUrl, ReqResetPasswordSendOTP req, SCResetPasswordCallback callback) {
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.RESET_PASSWORD_SEND);
        try {

            MdcHttpClient client = MdcHttpClient.getInstance();
            RequestBody requestBody = RequestBody.create(req.toJson(), MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, APIKEY_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("GENERAL", null);
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        callback.onSuccess();
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            callback.onFailure(respError.getStatus(), respError.getMessage());
                        } else {
                            callback.onFailure("GENERAL", null);
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            callback.onFailure("GENERAL", null);
            Logger.e(e);
        }
    }

    /**
     * Final reset step. Same request and error mapping as the OTP send, but posted to the
     * RESET_PASSWORD_RESET path.
     */
    private void _resetPasswordReset(String serverBaseUrl, ReqResetPasswordReset req, SCResetPasswordCallback callback) {
        String completeServerUrl = serverBaseUrl + ServerEndPointUtil.getPath(ServerEndPointUtil.Path.RESET_PASSWORD_RESET);
        try {

            MdcHttpClient client = MdcHttpClient.getInstance();
            RequestBody requestBody = RequestBody.create(req.toJson(), MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(completeServerUrl)
                    .post(requestBody)
                    .build();

            client.asyncExecute(new MdcHttpRequest(serverBaseUrl, request, APIKEY_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    callback.onFailure("GENERAL", null);
                }

                @Override
                public void onResponse(MdcHttpResponse mdcHttpResponse) {
                    String respBody = mdcHttpResponse.getBodyAsString();
                    if (mdcHttpResponse.isOk()) {
                        callback.onSuccess();
                    } else {
                        RespError respError = RespError.fromJson(respBody, RespError.class);
                        if (respError != null) {
                            callback.onFailure(respError.getStatus(), respError.getMessage());
                        } else {
                            callback.onFailure("GENERAL", null);
                        }
                    }
                    silentClose(mdcHttpResponse);
                }
            });

        } catch (Exception e) {
            callback.onFailure("GENERAL", null);
            Logger.e(e);
        }
    }


    private String encodePwdGOAL(String pwd) {
        return Base64.encodeToString(pwd.getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
    }

}
