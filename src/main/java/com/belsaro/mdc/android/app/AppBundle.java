/*
 * Manages local module bundles under the app's files directory. download fetches one bundle zip
 * from the server into files/tmp/modules, checks its size, and unpacks it into files/modules,
 * reporting through a BundleDownloadLister. copyFromAssetsToBundleFolder seeds files/modules from
 * the packaged assets, and uses buildcount.dat to skip the work once a matching build count is
 * stored. getBundleToUpdateForCurrentApiLevel and getBundlesVersion walk the bundles stored in the
 * database and read each bundle's descriptor JSON from its folder. All four methods share this
 * folder layout, and both unpack paths delete a bundle's old folder before unzipping.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.widget.Toast;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.ClosableUtils;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.android.lib.util.FileZipUtils;
import com.belsaro.android.lib.util.FolderUtils;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.network.util.ServerEndPointUtil;
import com.belsaro.mdc.android.store.datamodelext.BundleExt;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.belsaro.mdc.android.util.AssetsUtil;
import com.belsaro.mdc.android.util.JSONUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * Keeps no per-call state in fields. Every method rebuilds its paths from the Context passed in,
 * so the shared instance only serves as an access point.
 */
public class AppBundle {

    private final static String TAG = "APP_BUNDLE";

    /**
     * Size of each read from the response stream. A single write stores at most this many bytes.
     */
    private static final int	DOWNLOAD_BUFFER_SIZE	= 4096;
    /**
     * Minimum gap between progress callbacks. For example, a fast link that reads thirty 4096-byte
     * chunks within 100 ms produces only one onProgress post for all of them.
     */
    private static final int	PROGRESS_EVERY_MILLIS	= 100;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AppBundle me;

    private AppBundle() {}

    public static AppBundle getInstance() {
        if (me == null) me = new AppBundle();

        return me;
    }

    /**
     * Download bundle and unzip in the module folder
     */
    public void download(Context context, BundleExt bundleExt, BundleDownloadLister listener) {

        // The server URL serves two purposes: it is the base of the request URL, and it is passed
        // separately to MdcHttpRequest.
        final String serverUrl					= AppLogin.getInstance().getConnectionParams().getServerUrl();

        final String downloadBundleEndPoint			= ServerEndPointUtil.getPath(ServerEndPointUtil.Path.DOWNLOAD_BUNDLE);
        // Built by plain concatenation with no separator added, so the endpoint path must fit
        // directly after the server URL.
        final String urlBundle 			= serverUrl + downloadBundleEndPoint;

        // baseFolder is reassigned three times. The zip lands in files/tmp/modules and is then
        // unpacked into files/modules.
        String baseFolder	=	context.getFilesDir().getAbsolutePath() + "/tmp";
        File oFolderTmp = new File(baseFolder);
        baseFolder	=	baseFolder + "/modules";
        File oFolderModulesTmp = new File(baseFolder);

        baseFolder	=	context.getFilesDir().getAbsolutePath() + "/modules";
        final String destFolderPath	= baseFolder;
        final File destFolder		= new File(destFolderPath);

        // The zip name comes from the bundle id, so bundle "sales" downloads to
        // files/tmp/modules/sales.zip. A leftover file of the same name is overwritten when the
        // stream opens.
        final File fileDownload	= new File(oFolderModulesTmp, bundleExt.getBundleId()+".zip");

        // One handler is created per download. Every listener callback raised from the HTTP
        // callback is posted through it rather than called directly.
        final OSHandler handler = new OSHandler();

        // prepare request
        try {

            // forceMkdir throws when a folder can't be created. That lands in the outer catch,
            // which only logs, so in that case no request is sent and the listener receives no
            // callback at all.
            if(!oFolderTmp.exists())			{ FileUtils.forceMkdir(oFolderTmp); }
            if(!oFolderModulesTmp.exists())		{ FileUtils.forceMkdir(oFolderModulesTmp); }
            if(!destFolder.exists())			{ FileUtils.forceMkdir(destFolder); }

            // request callback
            final MdcHttpRequestCallback callback = new MdcHttpRequestCallback() {

                // Has three outcomes: a successful body is streamed to disk and unpacked, a non-ok
                // response is decoded as a JSON error, and any exception while saving becomes
                // ERROR_GENERAL.
                @Override
                public void onResponse(MdcHttpResponse response) {
                    Logger.d(TAG,"download().onResponse() - Downloading bundle {}, {}, response {}",bundleExt.getBundleId(),fileDownload.getAbsolutePath(),response);

                    if (response.isOk()) {

                        long fileSize;
                        long byteReadTotal;
                        BufferedInputStream bisIn = null;
                        FileOutputStream fosOut   = null;

                        try {

                            // When this length is negative, _checkFileSize later accepts any
                            // non-empty file instead of requiring an exact match.
                            fileSize = response.getContentLength();

                            bisIn = new BufferedInputStream(response.getBodyAsInputStream());
                            fosOut = new FileOutputStream(fileDownload);

                            // The clock starts when the stream opens, so the first progress post
                            // comes only after at least 100 ms of reading.
                            long lastTimestamp = System.currentTimeMillis();
                            byteReadTotal = 0;

                            byte[] data = new byte[DOWNLOAD_BUFFER_SIZE];
                            int byteReadCurrent;

                            // read returns -1 at end of stream. The count of a read can be smaller
                            // than the buffer, so only that many bytes are written.
                            while (-1 != (byteReadCurrent = bisIn.read(data))) {

                                // Write current value
                                fosOut.write(data, 0, byteReadCurrent);

                                // Add to total
                                byteReadTotal = byteReadTotal + byteReadCurrent;

                                long currentTimestamp = System.currentTimeMillis();

                                // Broadcast progress
                                if (currentTimestamp - lastTimestamp >= PROGRESS_EVERY_MILLIS) {
                                    // The timestamp resets only when a post is made, which
                                    // throttles posts to at most one per interval.
                                    lastTimestamp = currentTimestamp;

                                    // The lambda needs an effectively final copy because
                                    // byteReadTotal keeps growing. For example, a snapshot taken
                                    // after 30 full reads holds 122880 while the loop continues.
                                    final long byteReadTotalSnapshot = byteReadTotal;
                                    handler.post(
                                            () -> listener.onProgress(byteReadTotalSnapshot, fileSize)
                                    );
                                }
                            }

                            // Broadcast last progress
                            handler.post(
                                    () -> listener.onProgress(fileSize, fileSize)
                            );

                            // Both streams are closed before the size check, so the file length
                            // seen there includes every byte written.
                            ClosableUtils.closeSilently(fosOut);
                            ClosableUtils.closeSilently(bisIn);

                            Logger.d(TAG,"download().onResponse() - bundle {}, now checking size, expected {} bytes",bundleExt.getBundleId(),fileSize);

                            // For example, an expected length of 2,000,000 against a
                            // 1,999,000-byte file gives false. That takes the ERROR_FILE_SIZE path
                            // and leaves the zip in the tmp folder.
                            boolean checkFileSize  = _checkFileSize(fileDownload, fileSize);

                            if (checkFileSize) {
                                // Unzip downloaded bundle

                                Logger.d(TAG,"download().onResponse() - bundle {} correct size",bundleExt.getBundleId());

                                // delete old bundle sub-folder
                                File oFolderBundle	= new File(destFolder, bundleExt.getBundleId());
                                // The zip is unpacked into files/modules itself, not into the
                                // bundle folder. The old folder is removed first so files that are
                                // absent from the new zip don't remain next to the new ones.
                                if(oFolderBundle.exists()) {
                                    Logger.d(TAG,"download().onResponse() - bundle {} deleting existing bundle folder {}",bundleExt.getBundleId(),oFolderBundle.getAbsolutePath());
                                    FolderUtils.deleteRecursively(oFolderBundle);
                                    Logger.d(TAG,"download().onResponse() - bundle {} deleted bundle folder ",bundleExt.getBundleId());
                                }

                                Logger.d(TAG,"download().onResponse() - unzip bundle {}, in {}",fileDownload,destFolderPath);

                                // Unzip
                                try {
                                    // Extracts into the modules root. The folder layout inside the
                                    // zip decides where the files end up.
                                    FileZipUtils.unzip(fileDownload.getAbsolutePath(), destFolderPath);

                                    // delete temp file
                                    boolean isDeleted	= fileDownload.delete();
                                    // The delete result is only logged, so a zip that can't be
                                    // deleted doesn't change the outcome.
                                    Logger.d(TAG,"download().onResponse() - unzipped bundle {}, deleted {}",fileDownload,isDeleted);

                                    // Download done
                                    handler.post(
                                            listener::onDone
                                    );

                                } catch (Exception exUnzip) {
                                    // Any exception from unzip or the temp delete is reported as
                                    // ERROR_UNZIP. In that case onDone is not posted.
                                    Logger.e(TAG, exUnzip, "download().onResponse() - unzip error {}",fileDownload.getAbsolutePath());
                                    handler.post(
                                            () -> listener.onError(BundleDownloadLister.STATUS_CODE_ERROR_UNZIP, "Unzip bundle '" + bundleExt.getBundleId() +"' error")
                                    );
                                }


                            } else {
                                // BAD file size
                                Logger.d(TAG,"download().onResponse() - bundle {} invalid size",bundleExt.getBundleId());
                                // The final onProgress(fileSize, fileSize) has already been posted
                                // before this error is posted.
                                handler.post(
                                        () -> listener.onError(BundleDownloadLister.STATUS_CODE_ERROR_FILE_SIZE, "Mismatch bundle '" + bundleExt.getBundleId() +"' size")
                                );

                            }

                        } catch (Exception ex) {
                            // Closes the streams when the failure came before the closes in the
                            // try block.
                            ClosableUtils.closeSilently(fosOut);
                            ClosableUtils.closeSilently(bisIn);
                            Logger.e(TAG, ex, "download().onResponse() - bundle {} error",bundleExt.getBundleId());
                            handler.post(
                                    () -> listener.onError(BundleDownloadLister.STATUS_CODE_ERROR_GENERAL, "Download error bundle '" + bundleExt.getBundleId() +"'")
                            );
                        }

                    } else {
                        // The error body is read as text and then parsed. Only the status field
                        // decides between the two error codes; message is only included in the
                        // text.
                        String bodyAsString = response.getBodyAsString();
                        Logger.d(TAG, "download().onResponse() - bundle '{}' http error {}, response body {}", bundleExt.getBundleId(), response.code(), bodyAsString);
                        JSONObject jsonResponse = JSONUtil.objectFromString(bodyAsString);
                        // A null result is treated as an unknown response and gets the generic
                        // error text.
                        if (jsonResponse != null) {
                            String status	= JSONUtil.getString(jsonResponse, "status");
                            String message	= JSONUtil.getString(jsonResponse, "message");
                            // status is checked for null first. The comparison is case-sensitive,
                            // so only the exact text BUNDLE_VERSION_NOT_FOUND maps to
                            // ERROR_BUNDLE_VERSION.
                            if (status != null && status.equals("BUNDLE_VERSION_NOT_FOUND")) {
                                handler.post(
                                        () -> listener.onError(BundleDownloadLister.STATUS_CODE_ERROR_BUNDLE_VERSION, "Mismatch bundle '" + bundleExt.getBundleId() +"' native version")
                                );
                            } else {
                                // Passes the server's own status and message on to the listener
                                // inside the error text.
                                handler.post(
                                        () -> listener.onError(BundleDownloadLister.STATUS_CODE_ERROR_GENERAL, "Download error bundle '" + bundleExt.getBundleId() +"' Server status: "+status+", message: "+message)
                                );
                            }

                        } else {
                            // unknown response
                            handler.post(
                                    () -> listener.onError(BundleDownloadLister.STATUS_CODE_ERROR_GENERAL, "Download error bundle '" + bundleExt.getBundleId() +"'")
                            );
                        }
                    }
                }

                // Called for transport failures that produce no HTTP response. These are always
                // reported as ERROR_GENERAL.
                @Override
                public void onFailure(IOException e) {
                    Logger.d(TAG, "download().onFailure() downloading bundle {} error ({})", bundleExt.getBundleId(), e.getMessage());
                    handler.post(() -> listener.onError(BundleDownloadLister.STATUS_CODE_ERROR_GENERAL, "Download error bundle '" + bundleExt.getBundleId() + "'"));
                }

            };


            // Prepare request
            final RequestBody body = RequestBody.create(new ReqBundle(bundleExt.getBundleId()).toJson(), MdcHttpClient.MEDIA_TYPE_JSON);
            // Sends the request as a POST whose JSON body comes from ReqBundle.
            final Request request = new Request.Builder().url(urlBundle).post(body).build();
            // Carries the server URL and the BEARER_AND_MDC header mode along with the okhttp
            // request.
            MdcHttpRequest mdcRequestBundle = new MdcHttpRequest(serverUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);

            // Add request to queue
            MdcHttpClient.getInstance().asyncExecute(mdcRequestBundle, callback);

            // Runs only after the request has been handed to asyncExecute. Any exception before
            // this point skips onStart.
            listener.onStart();


        } catch (Exception ex) {
            // Errors from folder creation or request setup are only logged. The listener is not
            // told.
            Logger.e(TAG, ex,"download() - bundleId {}",bundleExt.getBundleId());
        }

    }

    /**
     * Copy bundles from asset to module folder
     */
    public void copyFromAssetsToBundleFolder(Context context) {
        // build count of the bundles packaged in the assets
        int buildCount	= 8283;

        // Collects the names of zips that failed, one per line. A non-empty result triggers the
        // toast at the end.
        StringBuilder errorSb = new StringBuilder();
        
        // buildcount.dat lives in the files root. It holds the build count from the last copy that
        // finished without any unzip error.
        String baseFolder	=	context.getFilesDir().getAbsolutePath();
        File oFolderRoot = new File(baseFolder);
        File oFileCount	= new File(oFolderRoot,"buildcount.dat");

        // The copy runs unless the stored count equals the current one.
        boolean startUnzip = true;

        // A missing marker file throws here and leaves startUnzip true, so the first run always
        // copies.
        try {
            Logger.d(TAG,"copyFromAssetsToBundleFolder() - Check build count file ");

            // Read stored build count from file
            String storedCount	= FileUtils.readFileToString(oFileCount, Charset.defaultCharset());
            Logger.d(TAG,"copyFromAssetsToBundleFolder() - {} found,  build count: {}, app build count: {}","buildcount.dat",storedCount,buildCount);
            // Any stored value other than the current count, such as an older build's number,
            // leaves startUnzip true.
            int nStoredBuildCount = NumberUtils.toInt(storedCount);
            if (nStoredBuildCount == buildCount) {
                Logger.d(TAG,"copyFromAssetsToBundleFolder() - Build count are same, skip to copy assets");
                startUnzip = false;
            }
            
        } catch (Exception e) {
            // Can' t find file, do nothing
            Logger.d(TAG,"copyFromAssetsToBundleFolder() - {} not found","buildcount.dat");
        }
        
        if (startUnzip) {

            // Written to the marker only when every zip unpacks without error.
            String buildcountFileContent = String.valueOf(buildCount);

            String tmpFolder	=	context.getFilesDir().getAbsolutePath() + "/tmp";
            File oFolderTmp = new File(tmpFolder);

            String tmpModulesFolder	=	tmpFolder+"/modules";
            File oFolderModulesTmp = new File(tmpModulesFolder);

            String destModulesFolder	=	context.getFilesDir().getAbsolutePath() + "/modules";
            File oFolderModules			= new File(destModulesFolder);

            try {
                // Clears zips left by an earlier run so only the ones copied now are processed. A
                // failed delete is ignored and the finally block still runs.
                FolderUtils.deleteRecursively(oFolderModulesTmp);
            } catch	(Exception ignore){
            } finally {
                try {
                    if(!oFolderTmp.exists())			{ FileUtils.forceMkdir(oFolderTmp); }
                    if(!oFolderModulesTmp.exists())		{ FileUtils.forceMkdir(oFolderModulesTmp); }
                    if(!oFolderModules.exists())		{ FileUtils.forceMkdir(oFolderModules); }

                    // Copy all assets from assets/modules to tmp/modules folder
                    AssetsUtil au	= new AssetsUtil(context);
                    // After this copy, the listing below reads tmp/modules, so the zips must end
                    // up there.
                    au.copy("modules", tmpFolder);

                    // Becomes false on any failed zip. The marker then stays as it was and the
                    // next call repeats the whole copy.
                    boolean write = true;

                    // Unzip bundle
                    String[] bundleFileNames 	= oFolderModulesTmp.list();
                    // File.list returns null when the folder can't be read. In that case no zip is
                    // processed, write stays true, and the marker is still written.
                    if (bundleFileNames != null) {
                        for (String bundleFileName : bundleFileNames) {

                            // Declared outside the try so the error log can show the path. It is
                            // still null when the exception happens before the path is set.
                            String bundleFilePath	= null;
                            Logger.d(TAG,"copyFromAssetsToBundleFolder() - found tmp file {}",bundleFileName);
                            try {

                                // The suffix check is case-sensitive, so a name such as A.ZIP is
                                // skipped.
                                if (bundleFileName.endsWith(".zip")) {
                                    Logger.d(TAG,"copyFromAssetsToBundleFolder() - Unzip bundle {}, in {}",bundleFileName,destModulesFolder);

                                    // Unzip
                                    bundleFilePath	= oFolderModulesTmp.getAbsolutePath() +"/"+ bundleFileName;

                                    File fileToUnzip = new File(bundleFilePath);
                                    // Delete old bundle
                                    try {
                                        // Removes the extension to find the target folder. For
                                        // example, sales.zip maps to files/modules/sales.
                                        String bundleSubFolder	= FileNameUtils.getBaseName(bundleFileName);
                                        File oFolderBundle	= new File(destModulesFolder, bundleSubFolder);
                                        // A failed delete is swallowed, and the finally block
                                        // unzips anyway.
                                        FolderUtils.deleteRecursively(oFolderBundle);
                                        Logger.d(TAG,"copyFromAssetsToBundleFolder() - deleted bundle subfolder {}",oFolderBundle.getAbsolutePath());
                                    } catch	(Exception ignore){
                                    } finally {

                                        // An exception from unzip escapes the finally block and
                                        // reaches the zipExc catch. The temp zip is then not
                                        // deleted and the file is recorded as an error.
                                        FileZipUtils.unzip(bundleFilePath, destModulesFolder);
                                        boolean isDeleted	= fileToUnzip.delete();
                                        Logger.d(TAG,"copyFromAssetsToBundleFolder() - Unzipped bundle {}, deleted {}",bundleFileName,isDeleted);

                                    }
                                } else {
                                    // skip, file not a bundle
                                    Logger.d(TAG,"copyFromAssetsToBundleFolder() - tmp file {} skipped",bundleFileName);
                                }

                            } catch (Exception zipExc) {
                                // A newline is added only between entries, giving text such as
                                // "a.zip\nb.zip".
                                if (!errorSb.toString().isEmpty()) {
                                    errorSb.append("\n");
                                }
                                errorSb.append(bundleFileName);
                                Logger.e(TAG, zipExc, "copyFromAssetsToBundleFolder() - unzip bundle error {}", bundleFilePath);
                                write = false;
                            }

                        }
                    }

                    if (write) {
                        Logger.d(TAG,"copyFromAssetsToBundleFolder() - Writing {} file","buildcount.dat");
                        FileUtils.write(oFileCount, buildcountFileContent, Charset.defaultCharset());	// Write file
                    }

                } catch (Exception ex) {
                    // Failures here, such as folder creation, the asset copy or the marker write,
                    // are only logged. They are never added to errorSb, so they produce no toast.
                    Logger.e(TAG, ex,"copyFromAssetsToBundleFolder()");
                }

            }

        }

        // Reached whether or not the copy ran. The list of failed zip names is shown in one long
        // toast.
        if (!errorSb.toString().isEmpty()) {
            Toast.makeText(context, "copyFromAssetsToBundleFolder() - Error during initializing static bundle:\n"+errorSb.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Check if exist locally a bundle for the api level
     * @return list of BundleExt whose local copy is missing or has a different api level
     */
    public ArrayList<BundleExt> getBundleToUpdateForCurrentApiLevel(Context context) {
        // Returned empty when the database read fails before any bundle is checked.
        ArrayList<BundleExt> listRet = new ArrayList<>();

        //-----------------------------------------------------------------
        // Check api level for modules
        //-----------------------------------------------------------------
        String modulesFolderName	= context.getFilesDir().getAbsolutePath() + "/modules";

        File moduleFolder           = new File(modulesFolderName);

        List<BundleExt> listAllBundles;

        try {
            // An exception anywhere in the loop ends it. The list then holds only the bundles
            // flagged before the failure.
            listAllBundles = AppDb.getInstance().getDAOFactory().getDAOBundle().getOrderedBundles();

            for (BundleExt optBundle : listAllBundles) {
                if (optBundle != null) {
                    Logger.d(TAG, "getBundleToUpdateForCurrentApiLevel - checking bundle {}", optBundle.getBundleId());
                    boolean needUpdate	= false;
                    // Each bundle's files are expected in a folder named by its bundle id.
                    File bundleFolder           = new File(moduleFolder, optBundle.getBundleId());
                    // descriptor.json is preferred. mdcx-bundle-info.json is tried only when it is
                    // missing.
                    File bundleDescriptorFile   = new File(bundleFolder,"descriptor.json");
                    if (!bundleDescriptorFile.exists()) {
                        bundleDescriptorFile   = new File(bundleFolder,"mdcx-bundle-info.json");
                    }

                    // A bundle is flagged in three cases: it has no descriptor, its descriptor
                    // doesn't parse, or its mdcx-api-level text differs, ignoring case, from the
                    // level this app supports.
                    if (bundleDescriptorFile.exists()) {
                        // check bundle api level
                        JSONObject optLocalBundleDescriptor	= JSONUtil.objectFromFile(bundleDescriptorFile);
                        if (optLocalBundleDescriptor != null) {
                            String packagedBundleApiLevel           = JSONUtil.getString(optLocalBundleDescriptor, "mdcx-api-level");
                            Logger.d(TAG, "getBundleToUpdateForCurrentApiLevel - bundle {} api level {}", optBundle.getBundleId(), packagedBundleApiLevel);
                            // bundle api level supported by this app
                            if (!String.valueOf(3).equalsIgnoreCase(packagedBundleApiLevel)) needUpdate = true; // also when it has none
                        } else{
                            Logger.d(TAG, "getBundleToUpdateForCurrentApiLevel - local bundle descriptor invalid for bundle {}", optBundle.getBundleId());
                            needUpdate	= true;
                        }

                    } else {
                        Logger.d(TAG, "getBundleToUpdateForCurrentApiLevel - local bundle descriptor not found for bundle {}", optBundle.getBundleId());
                        needUpdate	= true;
                    }

                    if (needUpdate) {
                        listRet.add(optBundle);
                        Logger.d(TAG, "getBundleToUpdateForCurrentApiLevel - bundle {} need update", optBundle.getBundleId());
                    } else {
                        Logger.d(TAG, "getBundleToUpdateForCurrentApiLevel - bundle {} is up to date", optBundle.getBundleId());
                    }
                }

            }

        } catch (Exception ex) {
            Logger.e(TAG, ex,"getBundleToUpdateForCurrentApiLevel()");

        }

        return listRet;
    }

    /**
     * Gives every non-null stored bundle an entry keyed by bundle id. The "N.N" placeholders
     * remain when no descriptor is found or it doesn't parse. A repeated bundle id replaces the
     * earlier entry.
     */
    public HashMap<String, BundleVersion> getBundlesVersion(Context context) {
        HashMap<String, BundleVersion> listRet = new HashMap<>();

        //-----------------------------------------------------------------
        // Read version info of local modules
        //-----------------------------------------------------------------
        String modulesFolderName	= context.getFilesDir().getAbsolutePath() + "/modules";

        File moduleFolder           = new File(modulesFolderName);

        List<BundleExt> listAllBundles;

        // Formats in the default time zone. For example, a timestamp of 0 prints as 01/01/1970
        // 00:00:00 under UTC.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        try {
            listAllBundles = AppDb.getInstance().getDAOFactory().getDAOBundle().getOrderedBundles();

            for (BundleExt optBundle : listAllBundles) {
                if (optBundle != null) {
                    Logger.d(TAG, "getBundlesVersion - checking bundle {}", optBundle.getBundleId());
                    String bundleVersion = "N.N";
                    String buildVersion = "N.N";
                    String updateDate = "N.N";
                    File bundleFolder           = new File(moduleFolder, optBundle.getBundleId());
                    // Uses the same descriptor lookup order as
                    // getBundleToUpdateForCurrentApiLevel.
                    File bundleDescriptorFile   = new File(bundleFolder,"descriptor.json");
                    if (!bundleDescriptorFile.exists()) {
                        bundleDescriptorFile   = new File(bundleFolder,"mdcx-bundle-info.json");
                    }

                    if (bundleDescriptorFile.exists()) {
                        // read bundle version info
                        JSONObject optLocalBundleDescriptor	= JSONUtil.objectFromFile(bundleDescriptorFile);
                        if (optLocalBundleDescriptor != null) {
                            bundleVersion   = JSONUtil.getString(optLocalBundleDescriptor, "mdcx-app-version");
                            buildVersion    = JSONUtil.getString(optLocalBundleDescriptor, "mdcx-api-level");
                            // The timestamp field is read as epoch milliseconds through new
                            // Date(long).
                            updateDate      = sdfDate.format(new Date(JSONUtil.getLong(optLocalBundleDescriptor, "timestamp")));
                        }

                    }

                    // apiLevel holds mdcx-api-level, version holds mdcx-app-version, and dateTime
                    // holds the formatted timestamp.
                    BundleVersion bundleVersionOpt = new BundleVersion(bundleVersion, buildVersion, updateDate);
                    listRet.put(optBundle.getBundleId(), bundleVersionOpt);

                }

            }

        } catch (Exception ex) {
            Logger.e(TAG, ex,"getBundleToUpdateForCurrentApiLevel()");

        }

        return listRet;
    }


    /**
     * Check if a file size if equals to the expected length
     * @param expectedLength	if expectedLength < 0 we will only check file length >0
     */
    final boolean _checkFileSize(File file, long expectedLength) {
        // Starts false, so any exception while reading the length counts as a mismatch.
        boolean ret = false;
        try {
            // File.length returns 0 for a missing file, which fails both checks. For example, an
            // expected length of -1 with 0 bytes gives false, and 500 expected with 500 bytes
            // gives true.
            long len = file.length();
            if (expectedLength < 0) {
                ret = len > 0;
            } else {
                ret = len == expectedLength;
            }

        } catch (Exception ignore) {
        }

        return ret;
    }


    /**
     * Built once per download. Its toJson output becomes the POST body.
     */
    private class ReqBundle extends JSONModel {

        final String OS = "Android";

        private String bundleId;
        /**
         * Always set to "Android" through the OS constant.
         */
        private String os = OS;

        ReqBundle(String bundleId) {
            super();
            this.bundleId = bundleId;
        }
    }

    /**
     * Holds version data with no setters. getBundlesVersion fills it with descriptor values or the
     * "N.N" placeholder.
     */
    public static class BundleVersion {
        private String version, apiLevel, dateTime;

        public BundleVersion(String version, String apiLevel, String dateTime) {
            this.version = version;
            this.apiLevel = apiLevel;
            this.dateTime = dateTime;
        }

        public String getVersion() {
            return version;
        }

        public String getApiLevel() {
            return apiLevel;
        }

        public String getDateTime() {
            return dateTime;
        }
    }

    /**
     * Receives onStart after the request is queued and onProgress while bytes arrive, then at most
     * one of onDone or onError. A transport failure goes straight to onError with no progress.
     */
    public interface BundleDownloadLister {

        /**
         * ERROR_UNZIP and ERROR_FILE_SIZE come from the saved file, ERROR_BUNDLE_VERSION from the
         * server status BUNDLE_VERSION_NOT_FOUND, and ERROR_GENERAL covers everything else.
         */
        String  STATUS_CODE_ERROR_UNZIP = "ERROR_UNZIP",
                STATUS_CODE_ERROR_FILE_SIZE = "ERROR_FILE_SIZE",
                STATUS_CODE_ERROR_GENERAL = "ERROR_GENERAL",
                STATUS_CODE_ERROR_BUNDLE_VERSION = "ERROR_BUNDLE_VERSION";

        void onStart();
        /**
         * Both values are in bytes. The last call passes fileSize for both, even when the size
         * check then fails.
         */
        void onProgress(long progress, long fileSize);
        void onDone();
        /**
         * The first argument carries one of the status codes above, not an exception.
         */
        void onError(String ex, String message);
    }

}
