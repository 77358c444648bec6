/*
 * Manages app-private files in two folders under the app's files directory: a resources folder for
 * downloaded or locally stored content, and an upload folder for copies waiting to be uploaded.
 * Stored files are paired with a sidecar at the same path plus ".descriptor" that holds JSON
 * metadata: content type, length, timestamp and label, or the four upload identifiers. For
 * downloads, the sidecar's presence is what marks a cached copy as complete. A caller gets an
 * instance, configures it with load() and the fluent setters, then calls getRemoteResource(). That
 * method downloads through the shared HTTP client, checks the size, writes the sidecar and reports
 * to a ResourceListener, retrying on error. Path-taking methods normalize the given path and
 * reject any outside the relevant folder before touching the disk.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.ClosableUtils;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.android.lib.util.FolderUtils;
import com.belsaro.android.lib.util.JSonUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.gui.helper.FilePickerHelper;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.network.util.NetworkUtil;
import com.belsaro.mdc.android.util.ThreadUtil;
import com.belsaro.mdc.android.util.crypto.MD5;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

import org.apache.commons.io.FileUtils;

/**
 * Handle resources requests : config images/videos/... downloads
 */
public class AppResources {
    
    public static final String TAG = "APP_RESOURCES";
    
    /**
     * Pause before each download retry; the sleep runs inside the failure callback, before the
     * next request is issued.
     */
    private static final int RETRY_DELAY_MILLIS = 1000;
    /**
     * Because the retry counter starts at 1, this value is the total number of download attempts:
     * 2 means the first try plus one retry.
     */
    private static final int DEFAULT_RETRY_COUNT = 2;
    /**
     * Suffix appended to a file's full path to name its metadata sidecar, e.g. resources/abc pairs
     * with resources/abc.descriptor.
     */
    private static final String DESCRIPTOR_FILE_EXT = ".descriptor";
    private static final int DOWNLOAD_BUFFER_SIZE = 4096;
    /**
     * Minimum gap between progress callbacks while streaming, so onProgress fires at most about
     * ten times per second however small the reads are.
     */
    private static final int PROGRESS_EVERY_MILLIS = 100;
    /**
     * Computed once when the class loads, so App.getInstance() must already return the running
     * application with its files directory at that point.
     */
    private static final String PRIVATE_UPLOAD_FOLDER_NAME = App.getInstance().getFilesDir().getAbsolutePath() + "/upload";
    private static final String PRIVATE_RESOURCES_FOLDER_NAME = App.getInstance().getFilesDir().getAbsolutePath() + "/resources";

    /**
     * Builder state set by load() and the fluent setters; it lives per instance because
     * getInstance() hands out a new object on each call.
     */
    private String mRemoteResourcePath = null;
    private String mLocalResourceFileName;
    private boolean mForceDownload = false;
    private int mRetryCount = DEFAULT_RETRY_COUNT;
    /**
     * Attempt counter shared across retries by the anonymous listener's onError; getRemoteResource
     * resets it to 1 before the first request.
     */
    private int mRetry = 0;
    private boolean mPublicResource = false;
    /**
     * Set both in the constructor and on each download path computation from the resources folder
     * constant, so it always equals that folder.
     */
    private String mLocalRootFolderPath;
    private final MdcHttpClient mMdcHttpClient;


    private AppResources(){
        mLocalRootFolderPath  = AppResources.getResourcesFolderPath();
        mMdcHttpClient = MdcHttpClient.getInstance();
    }

    /**
     * Returns a fresh object on every call rather than a shared one, so the settings and retry
     * counter of one request don't carry into another.
     */
    public static AppResources getInstance(){
        return new AppResources();
    }

    public static String getResourcesFolderPath(){
        return PRIVATE_RESOURCES_FOLDER_NAME;
    }

    public static String getPrivateUploadFolderPath(){
        return PRIVATE_UPLOAD_FOLDER_NAME;
    }

    /**
     * Records the remote URL and the path, relative to the resources folder, where the download is
     * cached; nothing is validated here, and the relative path is checked only when
     * getDownloadResourceAbsolutePath() builds the full path.
     */
    public AppResources load(String absolutePath, String localRelativePath){
        try {
            mRemoteResourcePath = absolutePath;
            mLocalResourceFileName = localRelativePath;
        } catch (Exception e) {
            Logger.d(TAG, "load(absolutePath, localRelativePath) - invalid URL {}", absolutePath);
        }
        return this;
    }

    public AppResources forceDownload(boolean forceDownload){
        mForceDownload = forceDownload;
        return this;
    }

    /**
     * Sets the total attempt count (see DEFAULT_RETRY_COUNT); with 0 or 1, a failed first download
     * is reported at once because the counter already starts at 1.
     */
    public AppResources retry(int iRetryCount){
        mRetryCount = iRetryCount;
        return this;
    }

    /**
     * Chooses the header mode used in _downloadFile: public resources are requested with NONE, all
     * others with BEARER_AND_MDC.
     */
    public AppResources publicResource(boolean publicResource){
        mPublicResource = publicResource;
        return this;
    }


    /**
     * Serves the resource from the local cache when its sidecar exists and no forced download is
     * set; otherwise it downloads asynchronously. The cached branch notifies only a non-null
     * listener. On success the download branch ends in onFinish(true, ...); once attempts run out
     * it ends in onFinish(false, ...) with only the local path. An IOException is thrown when the
     * relative path escapes the resources folder.
     */
    public void getRemoteResource(ResourceListener listener) throws IOException{
        String localFilePath = this.getDownloadResourceAbsolutePath();
        File localFile = new File(localFilePath);
        File localFileDescriptor = new File(localFilePath + DESCRIPTOR_FILE_EXT);

        // The sidecar is the cache marker: it is written after streaming and deleted again on a
        // size mismatch, so a partial or wrongly sized file is fetched again on the next call.
        if(!localFileDescriptor.exists() || mForceDownload){
            DownloadLister downloadLister = new DownloadLister() {
                @Override public void onProgress(long downloadedBytes, long totalBytes) {
                    listener.onProgress(downloadedBytes, totalBytes);
                }

                @Override public void onFinish(ResourceDescriptor remoteResource) {
                    listener.onFinish(true, remoteResource);
                }

                // Runs for transport errors, non-OK responses, stream exceptions and size
                // mismatches. With the default count of 2, the first failure sees mRetry 1 < 2,
                // bumps it to 2 and downloads again; a second failure sees 2 < 2 false and reports
                // failure.
                @Override public void onError() {

                    // Check if retry to download the file
                    if(mRetry < mRetryCount){
                        mRetry++;
                        Logger.d(TAG, "getResources() retry {}, in {} millis...", mRetry, RETRY_DELAY_MILLIS);
                        ThreadUtil.sleep(RETRY_DELAY_MILLIS);
                        // Passes this same listener back in, so later failures keep counting
                        // against the shared mRetry.
                        _downloadFile(mRemoteResourcePath, localFile, this);


                    } else {
                        // The failure descriptor carries only the target path, with an empty
                        // content type and zero length.
                        ResourceDescriptor remoteResource = new ResourceDescriptor(localFile.getAbsolutePath());
                        listener.onFinish(false, remoteResource);
                    }
                }
            };

            // Must be reset before each new download chain; a counter left at its maximum by an
            // earlier failed chain on this instance would otherwise allow no retries.
            mRetry = 1; // setto il numero di tentativo (utile al debug)
            this._downloadFile(mRemoteResourcePath, localFile, downloadLister);

        } else if (listener != null) {
            Logger.d(TAG, "getResources() return cached local file");
            // Metadata comes from the sidecar; if it can't be read, defaults of empty type and
            // zero length are returned instead of an error.
            LocalFileDescriptor localFileDesc = _getLocalFileDescriptor(localFile);
            listener.onFinish(true, new ResourceDescriptor(localFileDesc.contentType, localFileDesc.contentLength, localFile.getAbsolutePath()));
        }
    }

    /**
     * Store content to local file
     * @param content     input content, a String
     * @param bIsBase64   true (the input content is encoded in Base64)
     * @param contentType content file type
     * @param label       human readable content label (might be an empty string)
     * @return            stored local resource descriptor
     * @throws Exception  exception raised
     */
    public ResourceDescriptor storeLocalResource(String content, boolean bIsBase64, String contentType, String label) throws Exception {

        // The file name is the MD5 of the current nanosecond clock, so it has no extension; the
        // resources folder is created first if absent.
        String localFolderPath = this._getLocalResourceFolderPath();
        String fileName = MD5.toMD5(String.valueOf(System.nanoTime()));
        File localPath = new File(localFolderPath, fileName);

        // Base64 input is decoded with the platform's default flags and written as bytes; any
        // other input is written as text in the default charset.
        if(bIsBase64){
            // Write the BASE64 content to file
            FileUtils.writeByteArrayToFile(localPath, Base64.decode(content, Base64.DEFAULT));
        } else {
            // Write the content to file (for example text or json raw data)
            FileUtils.write(localPath, content, Charset.defaultCharset()); //By default uses UTF-8
        }

        // Length is read back from the written file, so for Base64 input it is the decoded byte
        // count, e.g. 8 Base64 characters without padding yield 6 stored bytes.
        LocalFileDescriptor localFileDesc = _writeLocalFileDescriptor(localPath, contentType, localPath.length(), label);
        return new ResourceDescriptor(localFileDesc.contentType, localFileDesc.contentLength, localPath.getAbsolutePath(), localFileDesc.label);
    }

    /**
     * Returns the file's contents plus sidecar metadata, or null when the file doesn't exist.
     * Exactly one of content and base64 is filled, depending on bReturnBase64; the other stays an
     * empty string.
     */
    public ResourceDescriptorContent getLocalResource(String resourceUri, boolean bReturnBase64) throws Exception {

        // The prefix test runs on the normalized path, and any path not starting with the
        // resources folder's absolute path raises an exception before the file is opened.
        String fileName = FileNameUtils.normalize(resourceUri);
        if(!fileName.startsWith(_getLocalResourceFolderPath())){
            throw new Exception(String.format("Access path violation %s", fileName));
        }

        File localFile = new File(fileName);
        if(localFile.exists()){
            String sRawContent = "";
            String sBase64Content = "";

            if (bReturnBase64){
                // Returns BASE64 encoding
                sBase64Content = Base64.encodeToString(FileUtils.readFileToByteArray(localFile), Base64.NO_WRAP);
            } else {
                // Returns UTF-8 raw data (for example json of text data)
                sRawContent = FileUtils.readFileToString(localFile, Charset.defaultCharset()); //By default uses UTF-8
            }

            LocalFileDescriptor localFileDescriptor = _getLocalFileDescriptor(localFile);
            return new ResourceDescriptorContent(localFileDescriptor.contentType, localFileDescriptor.contentLength, sRawContent, sBase64Content, localFileDescriptor.getLabel());

        } else {
            // Local resource not found
            Logger.d(TAG, "getLocalResource({}), file not found", localFile.getAbsolutePath());
        }

        return null;
    }
    
    /**
     * Uses the same path check as getLocalResource but returns only metadata and the absolute
     * path, or null if the file is missing.
     */
    public ResourceDescriptor getResource(String resourceUri) throws Exception {

        String fileUri = FileNameUtils.normalize(resourceUri);
        if(!fileUri.startsWith(_getLocalResourceFolderPath())){
            throw new Exception(String.format("Access path violation %s", fileUri));
        }

        File localFile = new File(fileUri);
        if(localFile.exists()){
            LocalFileDescriptor localFileDescriptor = _getLocalFileDescriptor(localFile);
            return new ResourceDescriptor(localFileDescriptor.contentType, localFileDescriptor.contentLength, localFile.getAbsolutePath(), localFileDescriptor.getLabel());

        } else {
            // Local resource not found
            Logger.d(TAG, "getResource({}), file not found", localFile.getAbsolutePath());
        }
                        
        return null;
    }

    /**
     * Returns the File itself after the resources-folder check, or null when it doesn't exist, so
     * callers must handle null as well as the exception.
     */
    public File getLocalFile(String resourceUri) throws Exception {

        String fileUri = FileNameUtils.normalize(resourceUri);
        if(!fileUri.startsWith(_getLocalResourceFolderPath())){
            throw new Exception(String.format("Access path violation %s", fileUri));
        }

        File localFile = new File(fileUri);
        if(localFile.exists()){
            return localFile;
        } else {
            // Local resource not found
            Logger.d(TAG, "getLocalFile({}), file not found", localFile.getAbsolutePath());
        }

        return null;
    }


    /**
     * Removes a stored file and then its sidecar. A missing data file is only logged, and the
     * sidecar deletion still runs, so an orphaned descriptor is cleared as well.
     */
    public void deleteLocalResource(String resourceUri) throws Exception {

        String fileName = FileNameUtils.normalize(resourceUri);
        if(!fileName.startsWith(_getLocalResourceFolderPath())){
            throw new Exception(String.format("Access path violation %s", fileName));
        }

        File localFile = new File(fileName);
        if(localFile.exists()){
            FileUtils.forceDelete(localFile);
        } else {
            Logger.d(TAG, String.format("deleteLocalResource({}), file not found %s", fileName));
        }

        // Delete descriptor file
        _deleteFileDescriptor(localFile);
    }

    /**
     * Moves a picked file from the cache copy that FilePickerHelper returns for the content URI
     * into the resources folder and writes its sidecar. A failure to obtain the cache file is
     * rethrown wrapped; if the move throws, the error is logged and null is returned.
     */
    public ResourceDescriptor moveCacheFileToLocalFromUri(Context context, String uri, String label) throws Exception {

        File cacheFile;
        try {
            cacheFile = FilePickerHelper.getTempFile(context, Uri.parse(uri));
        } catch (Exception e) {
            throw new Exception("Exception raised while retrieving actual file path", e);
        }

        // The new name is a hash of the nanosecond clock plus the cache file's extension, e.g. a
        // cache file photo.png becomes <md5>.png in the resources folder.
        File localResourceFile = new File(this._getLocalResourceFolderPath(), MD5.toMD5(String.valueOf(System.nanoTime())) + "." + FileNameUtils.getExtension(cacheFile.getName()));

        try {
            // Move file
            FileUtils.moveFile(cacheFile, localResourceFile);

            // Get content type
            String sContentType = "";
            // The content type is inferred only for png, jpg, jpeg and pdf, matched exactly
            // against the extension string; any other extension leaves it empty.
            switch (FileNameUtils.getExtension(localResourceFile.getName())) {
                case "png":
                    sContentType = "image/png";
                    break;
                case "jpg":
                    sContentType = "image/jpg";
                    break;
                case "jpeg":
                    sContentType = "image/jpeg";
                    break;
                case "pdf":
                    sContentType = "application/pdf";
                    break;
            }

            // If label is empty, use the cache file name
            String sFinalLabel = (label != null && !label.isEmpty()) ? label : cacheFile.getName();

            // Length is taken after the move, from the file at its new location.
            LocalFileDescriptor localFileDesc = _writeLocalFileDescriptor(localResourceFile, sContentType, localResourceFile.length(), sFinalLabel);
            return new ResourceDescriptor(localFileDesc.contentType, localFileDesc.contentLength, localResourceFile.getAbsolutePath(), localFileDesc.label);

        } catch (Exception e) {
            Logger.d(TAG, "moveCacheFileToLocal", e);
        }

        return null;
    }

    /**
     * Copies a stored resource into the upload folder under the name
     * bundleId_groupId_category_categoryKey, e.g. "b1", "g2", "photo", "7" give b1_g2_photo_7. It
     * writes an upload sidecar with those four values and optionally removes the source. A missing
     * source is only logged, and nothing is written.
     */
    public void copyOrMoveLocalResourceToUpload(String resourceUri, String bundleId, String groupId, String category, String categoryKey, boolean bDeleteLocalResource) throws Exception {

        String localFileUri = FileNameUtils.normalize(resourceUri);
        if(!localFileUri.startsWith(_getLocalResourceFolderPath())){
            throw new Exception(String.format("Access path violation %s", localFileUri));
        }

        // Get local file
        File localFile = new File(localFileUri);
        if(localFile.exists()){

            // Copy file to upload folder
            String localUploadFolderPath = this._getLocalUploadFolderPath();
            File uploadFile = new File(localUploadFolderPath, bundleId + "_" + groupId + "_" + category + "_" + categoryKey);
            // The name is built from caller values, so the canonical-path check rejects any set of
            // values that would place the copy outside the upload folder, such as a category
            // holding separators and .. segments.
            if(!_isInsideFolder(uploadFile, new File(localUploadFolderPath))){
                throw new Exception(String.format("Access path violation %s", uploadFile.getPath()));
            }
            // An existing upload file with the same name is overwritten, so one set of four
            // identifiers maps to one pending upload.
            FileUtils.copyFile(localFile, uploadFile);

            // Save descriptor
            _writeUploadFileDescriptor(uploadFile, bundleId, groupId, category, categoryKey);

            // Delete origin local file if requested
            if(bDeleteLocalResource){
                // Deletion goes through the public method with the original URI, which repeats the
                // path check and also removes the source's sidecar.
                this.deleteLocalResource(resourceUri);
            }

        } else {
            // Local resource not found
            Logger.d(TAG, "copyOrMoveLoacalResourceToUpload({}), file not found", localFile.getAbsolutePath());
        }
    }

    /**
     * Lists pending uploads as absolute paths. Entries with an extension are skipped, which
     * excludes the .descriptor sidecars. Returns an empty list when the folder can't be listed.
     */
    public List<String> getUploadFileList() throws IOException {
        List<String> oFileUriList = new ArrayList<>();
        String localUploadFolderPath = _getLocalUploadFolderPath();
        File oLocalUploadFolder = new File(localUploadFolderPath);

        String[] fileList = oLocalUploadFolder.list();
        if(fileList != null){
            for (String file : fileList) {
                // Check if file extension is empty (file without extension mean that is an upload file)
                if(FileNameUtils.getExtension(file).isEmpty()){
                    oFileUriList.add(localUploadFolderPath + "/" + file);
                }
            }
        }

        return oFileUriList;
    }

    /**
     * Works like deleteLocalResource but is confined to the upload folder; the sidecar is removed
     * even when the data file is missing.
     */
    public void deleteUploadFile(String resourceUri) throws Exception{

        String fileName = FileNameUtils.normalize(resourceUri);
        if(!fileName.startsWith(_getLocalUploadFolderPath())){
            throw new Exception(String.format("Access path violation %s", fileName));
        }

        File localFile = new File(fileName);
        if(localFile.exists()){
            FileUtils.forceDelete(localFile);
        } else {
            Logger.d(TAG, String.format("deleteUploadFile({}), file not found %s", fileName));
        }

        // Delete descriptor file
        _deleteFileDescriptor(localFile);
    }

    /**
     * Returns the upload identifiers read from the sidecar, or null when the upload file is
     * missing or its sidecar can't be read or parsed.
     */
    public UploadFileDescriptor getUploadFileDescriptor(String resourceUri) throws Exception{

        String fileName = FileNameUtils.normalize(resourceUri);
        if(!fileName.startsWith(_getLocalUploadFolderPath())){
            throw new Exception(String.format("Access path violation %s", fileName));
        }

        UploadFileDescriptor oUploadFileDescriptor = null;
        File localFile = new File(fileName);
        if(localFile.exists()){
            oUploadFileDescriptor = _getUploadFileDescriptor(localFile);
        }
        return oUploadFileDescriptor;
    }

    /**
     * Delegates to the path-based lookup, so a file outside the resources folder raises an
     * exception and a missing one yields null.
     */
    public LocalFileDescriptor getLocalFileDescriptor(File file) throws Exception {
        return _getLocalFileDescriptor(file.getAbsolutePath());
    }


    /**
     * Deletes the path built from the relative name given to load(), and only when that path
     * exists as a directory; a plain file there is left alone. Path errors are logged, not thrown.
     */
    public void clear() {
        Logger.d(TAG, "clear()");
        try {
            String localRootFolderPath = this.getDownloadResourceAbsolutePath();
            File localRootFolderFile = new File(localRootFolderPath);

            // Clear local folder
            if (localRootFolderFile.exists() && localRootFolderFile.isDirectory()) {
                Logger.d(TAG, "clear() cleanDirectory() {}", localRootFolderFile);
                FolderUtils.deleteRecursively(localRootFolderFile);
            }
        } catch (IOException ep) {
            Logger.e(TAG, ep, "clear()");
        }
    }



    /**
     * Joins the resources folder and the load() relative path through startWithSeparator, creating
     * the resources folder first. The canonical containment check throws IOException when the
     * relative part climbs out of the folder, e.g. with a leading "../".
     */
    private String getDownloadResourceAbsolutePath() throws IOException {
        this.mLocalRootFolderPath = AppResources.getResourcesFolderPath();

        // Crea la cartella di base se non esiste
        FileUtils.forceMkdir(new File(this.mLocalRootFolderPath));

        // Create the path for the resource
        String localResourceFilePath = this.mLocalRootFolderPath + FileNameUtils.startWithSeparator(mLocalResourceFileName);
        if(!_isInsideFolder(new File(localResourceFilePath), new File(this.mLocalRootFolderPath))){
            throw new IOException(String.format("Access path violation %s", localResourceFilePath));
        }

        return localResourceFilePath;
    }

    /**
     * Compares canonical paths, so links and .. segments are resolved first. Appending the
     * separator keeps sibling prefixes out: with folder /data/upload, /data/upload/a passes, while
     * /data/upload2/a fails even though it shares the text prefix. The folder itself counts as
     * inside.
     */
    private static boolean _isInsideFolder(File file, File folder) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(folderPath) || filePath.startsWith(folderPath + File.separator);
    }

    /**
     * Creates the resources folder on demand and returns its absolute path; the access checks
     * compare incoming paths against this string.
     */
    private String _getLocalResourceFolderPath() throws IOException {
        File localFolderFile = new File(PRIVATE_RESOURCES_FOLDER_NAME);
        if(!localFolderFile.exists()){
            FileUtils.forceMkdir(localFolderFile);
            Logger.d(TAG, "getLocalResourceFolderPath() - create local folder {}", PRIVATE_RESOURCES_FOLDER_NAME);
        }
        return localFolderFile.getAbsolutePath();
    }

    /**
     * Creates the upload folder on demand; its absolute path is the prefix that the upload-side
     * checks require and the base that getUploadFileList joins names onto.
     */
    private String _getLocalUploadFolderPath() throws IOException {
        File localFolderFile = new File(PRIVATE_UPLOAD_FOLDER_NAME);
        if(!localFolderFile.exists()){
            FileUtils.forceMkdir(localFolderFile);
            Logger.d(TAG, "getLocalUploadFolderPath() - create local folder {}", PRIVATE_UPLOAD_FOLDER_NAME);
        }
        return localFolderFile.getAbsolutePath();
    }

    /**
     * Issues an asynchronous GET for the URL and streams the body into localResourceFile, whose
     * FileOutputStream truncates any earlier content, so a retry rewrites from byte zero. It then
     * writes the sidecar from the response and verifies the size. Each outcome ends in
     * listener.onFinish or listener.onError, called from the HTTP client's callback.
     */
    private void _downloadFile(final String remoteFileUrl, final File localResourceFile, final DownloadLister listener){
        Logger.d(TAG, "downloadFile() - Downloading file {}", remoteFileUrl);

        MdcHttpRequestCallback downloadCallback = new MdcHttpRequestCallback() {
            @Override public void onFailure(IOException e) {
                Logger.e(e);
                Logger.d(TAG, "downloadFile().onFailure downloading {} error ({})", remoteFileUrl, e.getMessage());
                listener.onError();
            }

            @Override public void onResponse(MdcHttpResponse response) {
                Logger.d(TAG, "onResponse() - Downloading file {}, {}, response {}", remoteFileUrl, localResourceFile, response);
                // Non-OK responses go straight to onError without touching the local file.
                if(response.isOk()){
                    FileOutputStream oLocalFileOutputStream = null;
                    BufferedInputStream in = null;
                    try {
                        // totalLength is whatever the response reports as its content length;
                        // _checkFileSize treats a negative value as unknown.
                        long totalLength = 0;
                        long currentDownloadedLength = 0;
                        byte data[] = new byte[DOWNLOAD_BUFFER_SIZE];
                        long downloadInitTime = System.currentTimeMillis();
                        totalLength = response.getContentLength();

                        // Get the server response and input stream
                        in = new BufferedInputStream(response.getBodyAsInputStream());

                        // Open output stream to local file
                        oLocalFileOutputStream = new FileOutputStream(localResourceFile);

                        int count;
                        // Each read writes only count bytes, since the last buffer may be partly
                        // filled; e.g. a 10000-byte body with the 4096-byte buffer takes reads of
                        // 4096, 4096 and 1808.
                        while ((count = in.read(data)) != -1) {
                            oLocalFileOutputStream.write(data, 0, count);
                            currentDownloadedLength += count;

                            // Update progress every 100ms
                            long now = System.currentTimeMillis();
                            // Throttles the callbacks: one fires only after at least 100 ms have
                            // passed since the last, and then the timer restarts.
                            if((now - downloadInitTime) >= PROGRESS_EVERY_MILLIS){
                                // Call progress
                                listener.onProgress(currentDownloadedLength, totalLength);
                                downloadInitTime = now; //reset start time
                            }
                        }

                        // At the end update progress
                        listener.onProgress(totalLength, totalLength);
                        // The streams are closed before the sidecar is written and the length is
                        // read, so the size check sees every written byte. The final progress call
                        // just before reports the expected total, which is negative when the
                        // length was unknown.
                        ClosableUtils.closeSilently(oLocalFileOutputStream);
                        ClosableUtils.closeSilently(in);


                        // Save file descriptor
                        LocalFileDescriptor localFileDesc = _writeLocalFileDescriptor(localResourceFile, response);
                        ResourceDescriptor remoteResource = new ResourceDescriptor(
                                localFileDesc.contentType,
                                localFileDesc.contentLength,
                                localResourceFile.getAbsolutePath());

                        Logger.d(TAG, "downloadFile().onResponse - downloaded {}, now checking size, expected {} bytes", remoteFileUrl, totalLength);

                        CheckFileSize checkFileSize = _checkFileSize(localResourceFile, totalLength);
                        if (checkFileSize.done) {
                            Logger.d(TAG, "downloadFile().onResponse - {} correct size {} bytes", remoteFileUrl, checkFileSize.size);
                            listener.onFinish(remoteResource);

                        } else {
                            Logger.d(TAG, "downloadFile().onResponse - {} invalid size {} bytes", remoteFileUrl, checkFileSize.size);
                            _deleteFileDescriptor(localResourceFile);
                            listener.onError();
                        }


                    } catch (Exception e) {
                    	// Closes the streams on the error path as well, because the success-path
                    	// close is skipped when an exception is thrown earlier.
                    	ClosableUtils.closeSilently(oLocalFileOutputStream);
                        ClosableUtils.closeSilently(in);
                        Logger.e(e);
                        Logger.d(TAG, "downloadFile().onResponse - {} error ( {} )", remoteFileUrl, e.getMessage());
                        listener.onError();
                    }

                } else {
                    listener.onError();
                }
            }
        };

        Request request = new Request.Builder().url(remoteFileUrl).get().build();

        // Creo la request HTTP da passare all HttpClient (specifica l'URL base per la richiesta)
        MdcHttpRequest mRequest = new MdcHttpRequest(NetworkUtil.getBaseUrl(remoteFileUrl), request, mPublicResource ? MdcHttpRequest.RequestHeader.NONE : MdcHttpRequest.RequestHeader.BEARER_AND_MDC);
        // Returns immediately; the callback above runs when the client completes the call, and the
        // retry sleep in onError runs on that callback's thread.
        mMdcHttpClient.asyncExecute(mRequest, downloadCallback);
    }


    /**
     *
     * Controlla l'integrità del file verificando che la grandezza corrisponda a quella teorica.
     *
     */
    private static class CheckFileSize {
        /**
         * done stays false unless the size test passes, including when reading the length throws;
         * size keeps the measured length for the log line.
         */
        private boolean done = false;
        private long size = 0;
    }
    /**
     * Example: expected 2048 with a 2048-byte file gives done, while a 2000-byte file fails. With
     * expected -1, any file of at least one byte passes and an empty one fails.
     */
    private CheckFileSize _checkFileSize(File file, long expectedSize){
        CheckFileSize result = new CheckFileSize();
        try{
            final long fileSize = file.length();

            // Se la grandezza attesa non è nota (-1), basta che il file non sia vuoto
            if(expectedSize < 0){
                if(fileSize > 0L) result.done = true;
            } else {
                result.done = (fileSize == expectedSize);
            }
            result.size = fileSize;

        } catch(Exception e){}
        return result;
    }

    /**
     * Internal callback between _downloadFile and getRemoteResource. onError is where the retry
     * decision is made, and onFinish carries no success flag because only a verified download
     * reaches it.
     */
    private interface DownloadLister {
        void onProgress(long downloadedBytes, long totalBytes);
        void onFinish(ResourceDescriptor oRemoteResource);
        void onError();
    }

    /**
     * Caller-facing callback: onFinish's flag reports success, and on failure the descriptor holds
     * only the local path.
     */
    public interface ResourceListener {
        void onProgress(long downloadedBytes, long totalBytes);
        void onFinish(boolean success, ResourceDescriptor oRemoteResource);
    }

    /**
     * Immutable result of a download or store: metadata plus the absolute local path. Constructors
     * without a label set it to an empty string.
     */
    public static class ResourceDescriptor {
        private final String contentType;
        private final long contentLength;
        private final String localUri;
        private final String label;

        /**
         * Used for failed downloads: empty content type and zero length.
         */
        public ResourceDescriptor(String localUri) {
            this.contentType = "";
            this.contentLength = 0;
            this.localUri = localUri;
            this.label = "";
        }

        public ResourceDescriptor(String contentType, long contentLength, String localUri) {
            this.contentType = contentType;
            this.contentLength = contentLength;
            this.localUri = localUri;
            this.label = "";
        }

        public ResourceDescriptor(String contentType, long contentLength, String localUri, String label) {
            this.contentType = contentType;
            this.contentLength = contentLength;
            this.localUri = localUri;
            this.label = label;
        }

        public String getContentType() {
            return contentType;
        }

        public long getContentLength() {
            return contentLength;
        }

        public String getLocalUri() {
            return localUri;
        }

        public String getLabel() { return label; }
    }

    /**
     * Result of getLocalResource; only one of content and base64 is non-empty, depending on the
     * requested form.
     */
    public static class ResourceDescriptorContent {
        private final String contentType;
        private final long contentLength;
        private final String content;
        private final String base64;
        private final String label;

        public ResourceDescriptorContent(String contentType, long contentLength, String content, String base64, String label) {
            this.contentType = contentType;
            this.contentLength = contentLength;
            this.content = content;
            this.base64 = base64;
            this.label = label;
        }

        public String getContentType() {
            return contentType;
        }

        public long getContentLength() {
            return contentLength;
        }

        public String getContent() {
            return content;
        }

        public String getBase64() {
            return base64;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Writes the four upload identifiers as JSON to the sidecar. Failures are only logged, so an
     * upload file can exist without a descriptor.
     */
    private void _writeUploadFileDescriptor(File file, String bundleId, String groupId, String category, String categoryKey){
        File descriptorFile = new File(file.getAbsolutePath() + DESCRIPTOR_FILE_EXT);
        UploadFileDescriptor uploadFileDesc;
        try {
            uploadFileDesc = new UploadFileDescriptor(bundleId, groupId, category, categoryKey);
            FileUtils.write(descriptorFile, JSonUtils.objectToJson(uploadFileDesc), Charset.defaultCharset());
        } catch (Exception ep) {
            Logger.e(TAG, "writeLocalFileDescriptor({})", descriptorFile.getAbsolutePath(), ep);
        }
    }

    /**
     * Returns null when the sidecar is missing or isn't valid JSON for UploadFileDescriptor.
     */
    private UploadFileDescriptor _getUploadFileDescriptor(File file){
        File descriptorFile = new File(file.getAbsolutePath() + DESCRIPTOR_FILE_EXT);
        UploadFileDescriptor uploadFileDesc = null;
        try {
            uploadFileDesc = JSonUtils.jsonToObject(FileUtils.readFileToString(descriptorFile, Charset.defaultCharset()), UploadFileDescriptor.class);
        } catch (Exception ep) {
            Logger.e(TAG, "getUploadFileDescriptor({})", descriptorFile.getAbsolutePath(), ep);
        }
        return uploadFileDesc;
    }

    /**
     * Download variant: type and length come from the response, and the label is empty.
     */
    private LocalFileDescriptor _writeLocalFileDescriptor(File file, MdcHttpResponse response){
        return _writeLocalFileDescriptor(file, response.getContentType(), response.getContentLength(), "");
    }

    /**
     * Stamps the descriptor with the current local time as a long whose 17 digits read year,
     * month, day, hour, minute, second and millisecond, well within long range. If formatting or
     * writing fails, the error is logged and a default descriptor with empty type and zero length
     * is returned, so callers never get null.
     */
    private LocalFileDescriptor _writeLocalFileDescriptor(File file, String sContentType, long lContentLength, String sLabel){
        File descriptorFile = new File(file.getAbsolutePath() + DESCRIPTOR_FILE_EXT);
        LocalFileDescriptor localFileDesc = new LocalFileDescriptor();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            localFileDesc = new LocalFileDescriptor(sContentType, lContentLength, Long.parseLong(sdf.format(new Date())), sLabel);
            FileUtils.write(descriptorFile, new Gson().toJson(localFileDesc), Charset.defaultCharset());
        } catch (Exception ep) {
            Logger.e(TAG, "writeLocalFileDescriptor({})", descriptorFile.getAbsolutePath(), ep);
        }
        return localFileDesc;
    }

    /**
     * Reads and trims the sidecar; an empty file keeps the defaults, and a missing or unparsable
     * one is logged and also yields defaults. Since a no-arg constructor exists, Gson starts from
     * its defaults, so fields absent from older JSON stay empty or zero.
     */
    private LocalFileDescriptor _getLocalFileDescriptor(File file){
        LocalFileDescriptor localFileDesc = new LocalFileDescriptor();
        File localFileDescriptorFile = new File(file.getAbsolutePath() + DESCRIPTOR_FILE_EXT);
        try {
            String sLocalFileDescriptor = StringUtils.trim(FileUtils.readFileToString(localFileDescriptorFile, Charset.defaultCharset()));
            if(!sLocalFileDescriptor.isEmpty()){
                localFileDesc = new Gson().fromJson(sLocalFileDescriptor, LocalFileDescriptor.class);
            }

        } catch(Exception ep){
            Logger.e(TAG, "getLocalFileDescriptor({})", localFileDescriptorFile.getAbsolutePath(), ep);
        }

        return localFileDesc;
    }

    /**
     * Path-checked lookup behind getLocalFileDescriptor(File): it throws for paths outside the
     * resources folder and returns null when the file is missing.
     */
    private LocalFileDescriptor _getLocalFileDescriptor(String resourceUri) throws Exception {

        String fileName = FileNameUtils.normalize(resourceUri);
        if(!fileName.startsWith(_getLocalResourceFolderPath())){
            throw new Exception(String.format("Access path violation %s", fileName));
        }

        File localFile = new File(fileName);
        if(localFile.exists()) {
            return this._getLocalFileDescriptor(localFile);
        }

        return null;
    }
    
    /**
     * Deletes path + ".descriptor" if present; errors are logged and swallowed so callers carry
     * on.
     */
    private void _deleteFileDescriptor(File file) {
        File localFileDescriptorFile = new File(file.getAbsolutePath() + DESCRIPTOR_FILE_EXT);
        try {
            if(localFileDescriptorFile.exists()){
                FileUtils.forceDelete(localFileDescriptorFile);
            }
        } catch(Exception ep){
            Logger.e(TAG, "_deleteFileDescriptor({})", localFileDescriptorFile.getAbsolutePath(), ep);
        }
    }

    /**
     * Mutable JSON shape of a resource sidecar; the setters and the no-arg constructor suit Gson's
     * reflective mapping.
     */
    public static class LocalFileDescriptor {
        private String contentType;
        private long contentLength;
        private long downloadTs;
        private String label;

        // Used by Gson
        public LocalFileDescriptor() {
            contentType = "";
            contentLength = 0;
            downloadTs = 0;
            label = "";
        }

        public LocalFileDescriptor(String contentType, long contentLength, long downloadTs, String label) {
            this.contentType = contentType;
            this.contentLength = contentLength;
            this.downloadTs = downloadTs;
            this.label = label;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public long getContentLength() {
            return contentLength;
        }

        public void setContentLength(long contentLength) {
            this.contentLength = contentLength;
        }

        public long getDownloadTs() {
            return downloadTs;
        }

        public void setDownloadTs(long downloadTs) {
            this.downloadTs = downloadTs;
        }

        public String getLabel() { return label; }

        public void setLabel(String label) { this.label = label; }

    }

    /**
     * JSON shape of an upload sidecar, holding the same identifiers that make up the upload file's
     * name.
     */
    public static class UploadFileDescriptor {
        private final String bundleId;
        private final String groupId;
        private final String category;
        private final String categoryKey;

        public UploadFileDescriptor(String bundleId, String groupId, String category, String categoryKey) {
            this.bundleId = bundleId;
            this.groupId = groupId;
            this.category = category;
            this.categoryKey = categoryKey;
        }

        public String getBundleId() {
            return bundleId;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getCategory() {
            return category;
        }

        public String getCategoryKey() {
            return categoryKey;
        }
    }
}
