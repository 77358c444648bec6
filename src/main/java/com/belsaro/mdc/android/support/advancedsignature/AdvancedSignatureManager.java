package com.belsaro.mdc.android.support.advancedsignature;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.gui.FrmSignatureAdvanced;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.dalnedor.android.license.LicenseData;
import com.dalnedor.android.license.RequireLicenseData;
import com.dalnedor.android.namirialds.DalnedorFEA;
import com.dalnedor.android.namirialds.DalnedorFEAData;
import com.dalnedor.android.namirialfea.license.FeaLicense;
import com.dalnedor.android.namirialfeagui.pdf.PDFUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton holding license state. sign, signField and getSignatureFields all refuse
 * to work until a check has run and a license was accepted.
 */
public class AdvancedSignatureManager {
    public final static String TAG = "ADVANCED_SIGNATURE_MANAGER";

    private static AdvancedSignatureManager INSTANCE;

    private AdvancedSignatureLicenseData mLicenseData = null;
    /**
     * Set once a check has been started, not when it finishes, so operations can pass this test
     * while the result is still pending.
     */
    private boolean mLicenseChecked = false;
    /**
     * Becomes true only on a valid stored license or a successful request/recovery; nothing in
     * this class resets it.
     */
    private boolean mLicenseIsDone = false;
    /**
     * Shared across callbacks and reused as the errorMsg of later notifications, so it may carry
     * text from an earlier check.
     */
    private String mLicenseErrorMessage = "";
    private String mLicensedTo = "";
    private boolean mActivatedSdk = false;

    private AdvancedSignatureManager() {
    }

    /**
     * Lazy creation without synchronization; callers are expected to use it from one thread.
     */
    public static AdvancedSignatureManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AdvancedSignatureManager();
        }
        return INSTANCE;
    }


    /**
     * Inizializza la libreria con i dati passati tramite {@link AdvancedSignatureLicenseData} e
     * effettua il check della licenza di avanzata
     *
     * @param preferences  Contesto di riferimento
     * @param licenseData  Dati per il recupero della licenza di firma avanzata
     * @param callback     Callback di notifica di esito
     */
    public void initLicense(Context preferences, AdvancedSignatureLicenseData licenseData, AdvancedSignatureLicenseCallback callback) {
        Logger.d(TAG, "initLicense");
        mLicenseData = licenseData;

        // Activation must precede the license check; it uses the company name, PEC address and
        // promo code from licenseData.
        PDFUtils.activateSDK(licenseData.getUserCompanyName(),
                licenseData.getUserMailPecAddress(),
                licenseData.getPromoCodeForLicense());

        Logger.d(TAG, "initLicense, SDK activated ");

        // Passes requireOnEmpty true, so a device with no stored license triggers a license
        // request instead of an immediate LICENSE_NOT_FOUND.
        checkLicense(preferences, true, new AdvancedSignatureLicenseCallback() {
            @Override
            public void onLicenseDone(String orgName, String orgUsername, String featureName, String featureValue) {
                if (!mActivatedSdk) {
                    mActivatedSdk = true;
                }

                // Only the organization and user are forwarded; the feature name and value slots
                // are always sent as empty strings.
                callback.onLicenseDone(orgName, orgUsername, "", "");

                Logger.d(TAG, "initLicense, checkLicense done ");
            }

            @Override
            public void onLicenseError(String error, String errorMsg) {
                callback.onLicenseError(error, errorMsg);

                Logger.d(TAG, "initLicense, checkLicense error:{} ", errorMsg);
            }
        });
    }

    /**
     * Ritorna una lista di oggetti AdvancedSignatureSignField corrispondenti alle firme contenute nel documento
     * @param pdfFilePath Documento pdf da controllare
     * @return Lista di campi di firma o una lista vuota
     */
    public ArrayList<AdvancedSignatureSignField> getSignatureFields(String pdfFilePath) throws AdvancedSignatureException {
        return getSignatureFields(pdfFilePath, false);
    }

    /**
     * Ritorna una lista di oggetti AdvancedSignatureSignField corrispondenti ai soli campi di firma vuoti contenuti nel documento
     * @param pdfFilePath Documento pdf da controllare
     * @return Lista di campi di firma o una lista vuota
     */
    public ArrayList<AdvancedSignatureSignField> getSignatureFieldsEmpty(String pdfFilePath) throws AdvancedSignatureException {
        return getSignatureFields(pdfFilePath, true);
    }

    /**
     * Effettua la firma del documento pdf passato in input con una firma avanzata.
     * La firma avviene tramite un form che coinvolge l'utente
     * @param context       Contesto di lavoro
     * @param pdfFilePath   Documento pdf da firmare
     * @param fieldName     Campo di firma nel quale apporre la firma
     * @param title         Titolo del form di firma
     * @param callback      Callback di gestione esitio firma
     */
    public void sign(
            final MdcBaseActivity context,
            String pdfFilePath,
            String fieldName,
            String title,
            final AdvancedSignatureSignCallback callback) throws AdvancedSignatureException {
        // Both guards run before any file access, so an unlicensed call fails with an exception
        // rather than opening the form.
        if (!mLicenseChecked) {
            throw AdvancedSignatureException.licenseNotInit();
        }
        if (!mLicenseIsDone) {
            throw AdvancedSignatureException.invalidLicense(mLicenseErrorMessage);
        }

        Bundle bundle = new Bundle();
        bundle.putString("KEY_PDF", pdfFilePath);
        // The form receives an empty background image path.
        bundle.putString("KEY_BACKGROUND_PNG", "");
        bundle.putString("KEY_SIGN_FIELD_NAME", fieldName);
        bundle.putString("KEY_TITLE", title);

        // Result is delivered asynchronously; any result code other than RESULT_OK, including
        // cancellation, is reported as onSignError.
        context.showForm(FrmSignatureAdvanced.class, bundle, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSignDone();
            } else {
                callback.onSignError();
            }
        });
    }

    /**
     * Effettua la firma del documento pdf passato in input con una firma avanzata di tipo grafico
     * @param pdfFilePath   Documento pdf da firmare
     * @param fieldName     Campo di firma nel quale apporre la firma
     * @param signatureData Dati della firma
     */
    public boolean signField(String pdfFilePath, String fieldName, DalnedorFEAData.SignatureData signatureData) throws AdvancedSignatureException {
        if (!mLicenseChecked) {
            throw AdvancedSignatureException.licenseNotInit();
        }
        if (!mLicenseIsDone) {
            throw AdvancedSignatureException.invalidLicense(mLicenseErrorMessage);
        }

        boolean signResult = false;
        File pdfFile = new File(pdfFilePath);

        if (pdfFile.exists()) {
            DalnedorFEA feaPdf = null;
            try {
                feaPdf = new DalnedorFEA(pdfFile.getAbsolutePath(), "");
            } catch (Exception e) {
                Logger.e(TAG, e, "getSignatureFields, Invalid document - pdf file name: {}", pdfFile.getAbsolutePath());
                throw AdvancedSignatureException.invalidDocument(pdfFilePath, e);
            }
            try {
                // The second argument is passed as true to the SDK field-signing call; the
                // document is closed in finally whatever the outcome.
                signResult = feaPdf.blockingSignField(fieldName, true, signatureData);

                Logger.d(TAG, "signField, pdf: {}, fieldName: {}, canReadFile: {}", pdfFile.getAbsolutePath(), fieldName, feaPdf.canReadFile());
                Logger.d(TAG, "signField, pdf: {}, fieldName: {}, canWriteFile: {}", pdfFile.getAbsolutePath(), fieldName, feaPdf.canWriteFile());
                Logger.d(TAG, "signField, pdf: {}, fieldName: {}, result: {}", pdfFile.getAbsolutePath(), fieldName, signResult);
            }
            catch (Exception e) {
                Logger.e(TAG, e, "getSignatureFields, Invalid document - pdf file name: {}", pdfFile.getAbsolutePath());
                throw AdvancedSignatureException.invalidDocument(pdfFilePath, e);
            }
            finally {
                if (feaPdf != null) {
                    feaPdf.close();
                }
            }
        }
        return signResult;
    }

    /**
     * Esegue il controllo della licenza corrente
     * @param context   Contesto di lavoro
     * @param callback  Tramite il parametro di callback si determina se la licenza corrente è valida
     */
    public void checkLicense(Context context, AdvancedSignatureLicenseCallback callback) {
        checkLicense(context, false, callback);
    }

    /**
     * Ritorna una stringa standard corrispondete all'organizzazione alla quale è stata rilasciata la licenza
     * @return String in formato standard
     */
    public String getLicensedTo() {
        return mLicensedTo;
    }


    /**
     * Ritorna una lista di oggetti AdvancedSignatureSignField a seconda del parametro {@code emptyOnly}
     * @param pdfFilePath Documento pdf da controllare
     * @param emptyOnly   Se True il metodo ritornerà solo i campi di firma vuoti
     * @return Lista di campi di firma o una lista vuota
     */
    private ArrayList<AdvancedSignatureSignField> getSignatureFields(String pdfFilePath, boolean emptyOnly) throws AdvancedSignatureException {
        if (!mLicenseChecked) {
            throw AdvancedSignatureException.licenseNotInit();
        }
        if (!mLicenseIsDone) {
            throw AdvancedSignatureException.invalidLicense(mLicenseErrorMessage);
        }
        ArrayList<AdvancedSignatureSignField> result = new ArrayList<>();

        File pdfFile = new File(pdfFilePath);
        if (pdfFile.exists()){
            DalnedorFEA feaPdf = null;
            try {
                feaPdf = new DalnedorFEA(pdfFile.getAbsolutePath(), "");

                // Both lists are read even when emptyOnly is true; the signed list is then simply
                // not used.
                List<DalnedorFEAData.SignatureFieldSigned> filledList = feaPdf.blockingGetSignatureFieldsSigned();
                List<DalnedorFEAData.SignatureFieldEmpty> emptyList = feaPdf.blockingGetSignatureFieldsEmpty();

                if (!emptyOnly) {
                    for (DalnedorFEAData.SignatureFieldSigned signatureField : filledList) {
                        // Signed fields carry only name and page; geometry and required flag are
                        // filled in for empty fields alone.
                        AdvancedSignatureSignField sig = new AdvancedSignatureSignField(
                                signatureField.name,
                                signatureField.page,
                                true
                        );
                        result.add(sig);
                        Logger.d(TAG, "getSignatureFields, pdf: {}, signatureField filled: {}", pdfFile.getAbsolutePath(), sig);
                    }
                }
                for (DalnedorFEAData.SignatureFieldEmpty signatureField : emptyList) {
                    AdvancedSignatureSignField sig = new AdvancedSignatureSignField(
                            signatureField.name,
                            signatureField.description,
                            signatureField.required,
                            signatureField.x,
                            signatureField.y,
                            signatureField.width,
                            signatureField.height,
                            signatureField.page,
                            false
                    );
                    result.add(sig);
                    Logger.d(TAG, "getSignatureFields, pdf: {}, signatureField empty: {}", pdfFile.getAbsolutePath(), sig);
                }
            }
            catch (Exception e) {
                Logger.e(TAG, e, "getSignatureFields, error - pdf file name: {}", pdfFile.getAbsolutePath());
                throw AdvancedSignatureException.invalidDocument(pdfFilePath, e);
            }
            finally {
                if (feaPdf != null) {
                    feaPdf.close();
                }
            }
        }
        return result;
    }

    /**
     * Effettua il controllo della licenza impostata
     * @param context              Contesto di lavoro
     * @param requireOnEmpty       Se True la richiesta di una nuova licenza ssrà effettuata nel caso non sia presente
     *                             alcuna licenza sul dispocitivo
     * @param callback             Callback assocciata all'esito
     */
    private void checkLicense(Context context, boolean requireOnEmpty, AdvancedSignatureLicenseCallback callback) {
        OSHandler handler = new OSHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        requireLicense(context, callback);
                        break;
                    case 2:
                        // Demo reports an error and leaves mLicenseIsDone unchanged, so signing
                        // stays blocked.
                        mLicensedTo = "DEMO";
                        callback.onLicenseError(AdvancedSignatureLicenseCallback.LICENSE_IS_DEMO_CODE, mLicenseErrorMessage);
                        break;
                    case 3:
                        mLicensedTo = mLicenseData.getUserCompanyName();
                        // The list attached in the callback below; only its first entry is
                        // reported back.
                        List<LicenseData> licensesOfRegisteredUser = (List<LicenseData>)msg.obj;

                        if (licensesOfRegisteredUser.size() > 0) {
                            LicenseData firstLicense = licensesOfRegisteredUser.get(0);
                            callback.onLicenseDone(firstLicense.getUserCompanyName(),
                                firstLicense.getUserName(),
                                firstLicense.getMachineID(),
                                firstLicense.getLicenseCode());
                        }
                        else {
                            callback.onLicenseError(AdvancedSignatureLicenseCallback.LICENSE_NOT_FOUND, mLicenseErrorMessage);
                        }

                        // Set even when the list is empty and LICENSE_NOT_FOUND was reported.
                        mLicenseIsDone = true;
                        break;
                    default:
                        callback.onLicenseError(AdvancedSignatureLicenseCallback.LICENSE_NOT_FOUND, mLicenseErrorMessage);
                }
            }
        };

        FeaLicense.getInstance().getAllLicenseData(licensesOfRegisteredUser -> {
            // Every stored license is examined, so the callback can be invoked once per license
            // and more than once in total.
            if (licensesOfRegisteredUser.size() > 0) {
                for (LicenseData tmpLicenseData : licensesOfRegisteredUser) {
                    if (tmpLicenseData.isDemo()){
                        mLicenseErrorMessage = "License is DEMO";
                        Logger.d(TAG, "License is DEMO");

                        // The demo message is sent before the frozen/expired checks, so a frozen
                        // or expired demo both reports DEMO and then starts a new license request.
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);

                        if (tmpLicenseData.isFrozen()) {
                            mLicenseErrorMessage = "License is FROZEN";
                            Logger.d(TAG, "License is FROZEN");

                            msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else if (tmpLicenseData.isExpired()) {
                            mLicenseErrorMessage = "License is EXPIRED";
                            Logger.d(TAG, "License is EXPIRED");

                            msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                    else {
                        Logger.d(TAG, "DALNEDOR: License is VALID");

                        Message obtainMessage = handler.obtainMessage();
                        obtainMessage.what = 3;
                        // The whole list is sent and the handler reports its first element, one
                        // message for each non-demo license.
                        obtainMessage.obj = licensesOfRegisteredUser;
                        handler.sendMessage(obtainMessage);
                    }
                }
            }
            else if (requireOnEmpty) {
                // Called directly on the SDK callback here rather than through the handler as in
                // the frozen and expired cases.
                requireLicense(context, callback);
            }
            else {
                callback.onLicenseError(AdvancedSignatureLicenseCallback.LICENSE_NOT_FOUND, "");
            }
        });

        // Runs right after the asynchronous request is started, before any result is known.
        mLicenseChecked = true;
    }

    /**
     * Effettua la richiesta dei dati di una licenza. I parametri di richiesta sono i dati
     * impostati tramite {@link AdvancedSignatureLicenseData} (es. PEC, ragione sociale, ecc.)
     * @param context              Contesto di lavoro
     * @param callback             Tramite l'isteressi viene restituita l'esito della procedura
     */
    private void requireLicense(Context context, AdvancedSignatureLicenseCallback callback) {
        OSHandler handler = new OSHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // mLicenseData must already be set by initLicense; calling this path
                        // without it would fail here and in the request setup.
                        mLicensedTo = mLicenseData.getUserCompanyName();
                        callback.onLicenseDone(mLicenseData.getUserCompanyName(), mLicenseData.getUserName(), "", "");
                        mLicenseIsDone = true;
                        break;
                    case 2:
                        mLicensedTo = "DEMO";
                        callback.onLicenseError(AdvancedSignatureLicenseCallback.LICENSE_IS_DEMO_CODE, mLicenseErrorMessage);
                        break;
                    case 3:
                        mLicensedTo = "FREE";
                        callback.onLicenseError(AdvancedSignatureLicenseCallback.LICENSE_IS_FREE_CODE, mLicenseErrorMessage);
                        break;
                }

                ProgressDialog.dismissDialogs();
            }
        };

        ProgressDialog.showWaitingDialogMessage(context);

        FeaLicense feaLicense = FeaLicense.getInstance();
        RequireLicenseData requireLicenseData = new RequireLicenseData();
        requireLicenseData.setUserName(mLicenseData.getUserName());
        requireLicenseData.setUserTels(mLicenseData.getUserTel());
        requireLicenseData.setUserResidenceCountry(mLicenseData.getUserResidenceCountry());
        requireLicenseData.setUserResidenceZipCode(mLicenseData.getUserResidenceZipCode());
        requireLicenseData.setUserCompanyName(mLicenseData.getUserCompanyName());
        requireLicenseData.setUserMailPECAddress(mLicenseData.getUserMailPecAddress());
        // The promo code is parsed first; any result other than OK is treated like invalid
        // registration data.
        RequireLicenseData.PromoCodeFromLicenseResult promoCodeFromLicense = requireLicenseData.setPromoCodeFromLicenseString(mLicenseData.getPromoCodeForLicense());
        if (promoCodeFromLicense == RequireLicenseData.PromoCodeFromLicenseResult.OK && requireLicenseData.isDataValid()) {
            if (requireLicenseData.isDataValid()) {
                feaLicense.requireLicense(requireLicenseData, requireLicenseResult -> {
                    switch (requireLicenseResult) {
                        case OK: {
                            Logger.d(TAG, "DALNEDOR: License registered");
                            Message obtainMessage = handler.obtainMessage();
                            obtainMessage.what = 1;
                            handler.sendMessage(obtainMessage);
                            break;
                        }

                        case LICENSE_RECOVERED: {
                            Logger.d(TAG, "DALNEDOR: License recovered");
                            Message obtainMessage = handler.obtainMessage();
                            obtainMessage.what = 1;
                            handler.sendMessage(obtainMessage);
                            break;
                        }

                        default:
                            // The SDK message is kept so the following DEMO error carries it as
                            // errorMsg.
                            mLicenseErrorMessage = requireLicenseResult.getMessage();
                            Logger.d(TAG, "DALNEDOR: License register error (" + mLicenseErrorMessage + ")");
                            Message obtainMessage = handler.obtainMessage();
                            obtainMessage.what = 2;
                            handler.sendMessage(obtainMessage);
                    }
                });
            }
            else {
                Logger.d(TAG, "DALNEDOR: Require license invalid data");
                Message obtainMessage = handler.obtainMessage();
                obtainMessage.what = 3;
                handler.sendMessage(obtainMessage);
            }
        }
        else {
            Logger.d(TAG, "DALNEDOR: Require license invalid data");
            Message obtainMessage = handler.obtainMessage();
            obtainMessage.what = 3;
            handler.sendMessage(obtainMessage);
        }
    }
}
