/*
 * Exposes native resource operations to React Native JavaScript: it loads bundled drawables as
 * Base64 PNG strings, stores and reads local resources through the AppResources singleton, opens
 * the system gallery or document picker, and downloads remote blobs or files. Each @ReactMethod
 * either settles its Promise directly or, for pickers, gives a Callback to the hosting FrmMdcApp,
 * whose showForm later delivers the activity result. Local resources cross the bridge as an opaque
 * localId made by uriToId and turned back into a path by idToUri plus
 * FileNameUtils.removeProtocol. The getReturnMap overloads flatten descriptors into maps, and
 * download progress is pushed as DOWNLOAD_PROGRESS events while the Promise waits for onFinish.
 */
package com.belsaro.mdc.android.modules;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.BitmapUtils;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppLogin.ConnectionParams;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.app.AppResources.ResourceDescriptor;
import com.belsaro.mdc.android.app.AppResources.ResourceDescriptorContent;
import com.belsaro.mdc.android.app.AppResources.ResourceListener;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.gui.base.MdcActivityResultLauncher.Callback;
import com.belsaro.mdc.android.gui.helper.FilePickerHelper;
import com.belsaro.mdc.android.gui.helper.ShareContentHelper;
import com.belsaro.mdc.android.modules.excepion.ResourceModuleErrors;
import com.belsaro.mdc.android.modules.util.NativeMapUtils;
import com.belsaro.mdc.android.util.crypto.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Extends the base module, which supplies getFrmMdcApp, uriToId, idToUri, sendEvent and
 * stringifyAndReturn, all called unqualified throughout this class.
 */
public class ResourceModuleMdcReact extends AModuleMdcReact {

    /**
     * Log tag shared by every Logger call in this module.
     */
    public static final String TAG = "RESOURCE_MODULE";
    /**
     * Returned by getName, so JavaScript reaches these methods under this name; it is also placed
     * in the not-implemented errors.
     */
    public static final String NAME = "ResourceModule";
    /**
     * Event name passed to sendEvent for each progress report from _getRawBlob and _getRawFile;
     * payloads carry key, count and of.
     */
    private static final String EVENT_NAME_DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS";

    public ResourceModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp activityContext, String moduleName) {
        super(reactContext, activityContext, moduleName);
    }


    //////////////////////////////////////////////////////////////////////////////
    // PRIVATE UTILITIES
    //////////////////////////////////////////////////////////////////////////////

    private String getImgB64FromResource(int idRsc, String nameRsc){
        // Returns the drawable as a Base64 PNG string, or null when decodeResource yields no
        // bitmap or any step throws; callers resolve their Promise with that null unchanged.
        FrmMdcApp activityContext = getFrmMdcApp();
        String imgB64 = null;
        try {
            Bitmap bm = BitmapFactory.decodeResource(activityContext.getResources(), idRsc);
            if (bm != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect; NO_WRAP makes Base64
                // emit one line with no inserted newlines.
                bm.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream .toByteArray();
                imgB64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            }
        }catch (Exception ex) {
            // The resource name is used only in this log line; the exception is swallowed and null
            // is returned.
            Logger.d(TAG, "getImgB64FromResource() Unable do decode resource {} as bitmap", nameRsc);
        }
        return imgB64;
    }

    //////////////////////////////////////////////////////////////////

    private ArrayList<Map> getReturnMap(ArrayList<ResourceDescriptor> resources) {
        // Builds plain HashMaps for the picker callbacks, which hand the list to
        // stringifyAndReturn instead of a bridge map; a null list yields an empty list.
        ArrayList<Map> arrayMap = new ArrayList<>();
        if (resources != null) {
            for (ResourceDescriptor resource : resources) {
                HashMap<String,Object> map = new HashMap<>();
                map.put("contentType", resource.getContentType());
                map.put("contentLength", resource.getContentLength());
                map.put("label", resource.getLabel());
                map.put("localId", uriToId(resource.getLocalUri()));
                // localUri is the stored path with a "file:" prefix, e.g. /x/a.png becomes
                // file:/x/a.png, while localId is the opaque form the other API methods accept
                // back.
                map.put("localUri", "file:" + resource.getLocalUri());
                arrayMap.add(map);
            }
        }
        return arrayMap;
    }

    /**
     * Used to resolve the save, get and download Promises; a null descriptor yields an empty map
     * instead of a rejection.
     */
    private WritableNativeMap getReturnMap(ResourceDescriptor resource) {
        WritableNativeMap map = new WritableNativeMap();
        if (resource != null) {
            map.putString("contentType", resource.getContentType());
            // Bridge maps have no long type, so the length goes in as a double, which stays exact
            // for integers up to 2^53.
            map.putDouble("contentLength", resource.getContentLength());
            map.putString("label", resource.getLabel());
            map.putString("localId", uriToId(resource.getLocalUri()));
            map.putString("localUri", "file:" + resource.getLocalUri());
        }
        return map;
    }

    /**
     * Progress payload: key names the download (the blob id or the raw path), and count and of are
     * the listener's values, e.g. key "abc", count 512, of 2048 lets JavaScript show 25 percent.
     */
    private WritableNativeMap getReturnMap(String key, long contentLength, long total) {
        WritableNativeMap map = new WritableNativeMap();
        map.putString("key", key);
        map.putDouble("count", (double)contentLength);
        map.putDouble("of", (double)total);
        return map;
    }

    /**
     * Content and base64 are added only when non-null and non-empty, so JavaScript sees the key
     * absent rather than an empty string.
     */
    private WritableNativeMap getReturnMap(ResourceDescriptorContent resource) {
        WritableNativeMap map = new WritableNativeMap();
        if (resource != null) {
            map.putString("contentType", resource.getContentType());
            map.putDouble("contentLength", (double)resource.getContentLength());
            map.putString("label", resource.getLabel());
            if (resource.getContent() != null && !resource.getContent().isEmpty())
                map.putString("content", resource.getContent());
            if (resource.getBase64() != null && !resource.getBase64().isEmpty())
                map.putString("base64", resource.getBase64());
        }
        return map;
    }


    //////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS (API methods)
    //////////////////////////////////////////////////////////////////////////////



    @ReactMethod
    public void getRawBlob(final String blobId, final boolean keepPublic, final Promise promise) {
        // Delegates to _getRawBlob, which resolves with the descriptor map in onFinish and emits
        // progress events meanwhile.
        _getRawBlob(blobId, keepPublic, promise);
    }

    @ReactMethod
    public void getRawFile(final String url, final boolean keepPublic, final Promise promise){
        // Delegates to _getRawFile; url may be absolute or relative to the server URL from the
        // current connection parameters.
        _getRawFile(url, keepPublic, promise);
    }

    //////////////////////////////////////////////////////////////////////////////
    // NOT IMPLEMENTED


    @ReactMethod
    public void getRawBlobAndUnzip(final String blobId, final boolean keepPublic, final Promise promise) {
        // Always rejects; no unzip is done by this module.
        promise.reject(ResourceModuleErrors.methodNotImplementedException(NAME, "getRawBlobAndUnzip()"));
    }

    @ReactMethod
    public void getRawFileAndUnzip(final String url, final boolean keepPublic, final Promise promise) {
        promise.reject(ResourceModuleErrors.methodNotImplementedException(NAME, "getRawFileAndUnzip()"));
    }

    //////////////////////////////////////////////////////////////////////////////


    @ReactMethod
    public void getAppIcon(final Promise promise) {
        // Resolves with the Base64 PNG or with null when decoding fails; this method never
        // rejects.
        String imgB64 = getImgB64FromResource(R.drawable.mdc_icon, "mdc_icon");
        promise.resolve(imgB64);
    }

    @ReactMethod
    public void getAboutLogo(final Promise promise) {
        String imgB64 = getImgB64FromResource(R.drawable.mdc_logo_about, "mdc_logo_about");
        promise.resolve(imgB64);
    }

    @ReactMethod
    public void getLoginLogo(final Promise promise) {
        // Returns the same drawable as getAboutLogo.
        String imgB64 = getImgB64FromResource(R.drawable.mdc_logo_about, "mdc_logo_about");
        promise.resolve(imgB64);
    }

    @ReactMethod
    public void getSplashLogo(final Promise promise) {
        String imgB64 = getImgB64FromResource(R.drawable.mdc_splash, "mdc_splash");
        promise.resolve(imgB64);
    }

    @ReactMethod
    public void getSidebarLogo(final Promise promise) {
        String imgB64 = getImgB64FromResource(R.drawable.mdc_logo_sidebar, "mdc_logo_sidebar");
        promise.resolve(imgB64);
        // Logs the whole Base64 string after resolving, so this log line can be large.
        Logger.d(TAG, "getSidebarLogo()  result:{}", imgB64);
    }


    /////////////////////////////////////////////////////////////////////////
    // Resources


    @ReactMethod
    public void saveResource(final String text, final String label, final Promise promise) {
        try {
            // Differs from saveBase64Resource only in the false flag, where that method passes
            // true for its Base64 input; the third argument is an empty string in both.
            ResourceDescriptor resource = AppResources.getInstance().storeLocalResource(text, false, "", label);
            promise.resolve(getReturnMap(resource));
        }catch(Exception e) {
            // Any exception from storing is forwarded to JavaScript as the rejection.
            promise.reject(e);
        }
    }

    @ReactMethod
    public void saveBase64Resource(final String b64, final String label, final Promise promise) {
        try {
            ResourceDescriptor resource = AppResources.getInstance().storeLocalResource(b64, true, "", label);
            promise.resolve(getReturnMap(resource));
        }catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getResourceContent(final String localId, final Promise promise) {
        try {
            // idToUri restores the URI from localId and removeProtocol strips its scheme, so
            // AppResources receives a plain path.
            String uri = FileNameUtils.removeProtocol(idToUri(localId));
            // The false flag here and the true in getResourceBase64 are the only difference
            // between the two methods; the map then holds whichever of content or base64 came back
            // non-empty.
            ResourceDescriptorContent resource = AppResources.getInstance().getLocalResource(uri, false);
            if (resource != null) {
                promise.resolve(getReturnMap(resource));
            } else {
                // A missing resource rejects with code FILE_NOT_FOUND, while thrown exceptions
                // reject with the exception itself.
                promise.reject("FILE_NOT_FOUND", "File not found ");
            }
        }catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getResource(final String localId, final Promise promise) {
        try {
            String uri = FileNameUtils.removeProtocol(idToUri(localId));
            // getResource returns only a descriptor, so the map holds type, length, label and
            // location but no content.
            ResourceDescriptor resource = AppResources.getInstance().getResource(uri);
            if (resource != null) {
                promise.resolve(getReturnMap(resource));
            } else {
                promise.reject("FILE_NOT_FOUND", "File not found ");
            }
        }catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getResourceBase64(final String localId, final Promise promise) {
        try {
            String uri = FileNameUtils.removeProtocol(idToUri(localId));
            ResourceDescriptorContent resource = AppResources.getInstance().getLocalResource(uri, true);
            if (resource != null) {
                promise.resolve(getReturnMap(resource));
            } else {
                promise.reject("FILE_NOT_FOUND", "File not found ");
            }
        }catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void deleteLocalResource(final String localId) {
        // No Promise is taken, so JavaScript gets no result, and any failure is only logged.
        try {
            String uri = FileNameUtils.removeProtocol(idToUri(localId));
            AppResources.getInstance().deleteLocalResource(uri);
        }catch (Exception e) {
            Logger.e(TAG, "deleteLocalResource({})", localId, e);
        }
    }

    @ReactMethod
    public void saveFileResource(final String fileId, final Promise promise) {
        try {
            FrmMdcApp activityContext = getFrmMdcApp();
            // fileId is treated as a URI string, the same form the picker callbacks pass from
            // Uri.toString().
            ResourceDescriptor deviceFile = AppResources.getInstance()
                    .moveCacheFileToLocalFromUri(activityContext.getApplicationContext(), fileId, "");

            if (deviceFile != null) {
                promise.resolve(getReturnMap(deviceFile));
            } else {
                promise.reject("FILE_NOT_FOUND", "File not found ");
            }
        } catch(Exception e) {
            Logger.e(TAG, "SAVE_FILE_RESOURCE_ERROR", e);
            promise.reject(e);
        }
    }


    @ReactMethod
    public void shareFile(final String localId) {
        try {
            // Fire-and-forget like deleteLocalResource: the content type comes from the local file
            // descriptor, ShareContentHelper starts the share, and any exception is logged without
            // telling JavaScript.
            FrmMdcApp activityContext = getFrmMdcApp();
            AppResources appResources = AppResources.getInstance();
            File fileToShare = appResources.getLocalFile(FileNameUtils.removeProtocol(idToUri(localId)));
            AppResources.LocalFileDescriptor fileDescriptor = appResources.getLocalFileDescriptor(fileToShare);

            ShareContentHelper.shareFileFromLocal(activityContext, fileToShare, fileDescriptor.getContentType());
        } catch(Exception e) {
            Logger.e(TAG, "SHARE_FILE_ERROR", e);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    // FILE GALLERY && DOCUMENTS
    ////////////////////////////////////////////////////////////////////////////////////////////

    @ReactMethod
    public void getDocument(final boolean multiple, final Promise promise) {
        Logger.d(TAG, "getDocumentEx({})", multiple);
        // Passes null types and zero sizes, so no resizing happens after the pick.
        _pickDocument(multiple, null, 0, 0, promise);
    }

    @ReactMethod
    public void getDocumentEx(final ReadableMap options, final Promise promise) {
        Logger.d(TAG, "getDocumentEx({})", options);
        try {
            // multiple defaults to false when the key is absent.
            boolean multiple = false;
            if (options.hasKey("multiple")) {
                multiple = options.getBoolean("multiple");
            }
            ReadableArray contentTypesRa = options.getArray("types");

            ReadableMap photoProps = options.getMap("photoProps");
            ReadableMap resize = null;
            ReadableMap maxSize = null;
            // Width and height stay 0 unless the whole path photoProps.resize.maxSize is present;
            // 0 on both means no resize, while e.g. width 1024 with height 0 still triggers one.
            int maxSizeWidth = 0;
            int maxSizeHeight = 0;
            if (photoProps != null)
                resize = photoProps.getMap("resize");
            if (resize != null)
                maxSize = resize.getMap("maxSize");
            if (maxSize != null) {
                maxSizeWidth = maxSize.getInt("width");
                maxSizeHeight = maxSize.getInt("height");
            }

            // toArray into a String array throws ArrayStoreException if any element is not a
            // String, which lands in the catch below and rejects.
            String[] contentTypes = new String[0];
            if (contentTypesRa != null) {
                ArrayList<Object> contentTypesArrayList = contentTypesRa.toArrayList();
                contentTypes = contentTypesArrayList.toArray(new String[0]);
            }
            _pickDocument(multiple, contentTypes, maxSizeWidth, maxSizeHeight, promise);

        } catch (Exception e) {
            Logger.e(TAG, e, "GET_DOCUMENT_ERROR");
            promise.reject(e);
        }
    }


    @ReactMethod
    public void getGallery(final boolean multiple, final Promise promise) {
        // The plain gallery pick is always photo-only, single or multiple, with no resize.
        _pickMedia(multiple, false, true, 0, 0, promise);
    }

    @ReactMethod
    public void getGalleryEx(final ReadableMap options, final Promise promise) {
        Logger.d(TAG, "getGalleryEx({})", options);
        try {
            boolean multiple = false;
            if (options.hasKey("multiple")) {
                multiple = options.getBoolean("multiple");
            }
            ReadableArray contentTypesRa = options.getArray("types");
            // Types are matched against VIDEO and PHOTO; both may be true, and an array naming
            // neither leaves both false.
            boolean isVideo = NativeMapUtils.arrayContains(contentTypesRa, "VIDEO", false);
            boolean isPhoto = NativeMapUtils.arrayContains(contentTypesRa, "PHOTO", false);

            ReadableMap photoProps = options.getMap("photoProps");
            ReadableMap resize = null;
            ReadableMap maxSize = null;
            int maxSizeWidth = 0;
            int maxSizeHeight = 0;
            if (photoProps != null)
                resize = photoProps.getMap("resize");
            if (resize != null)
                maxSize = resize.getMap("maxSize");
            if (maxSize != null) {
                maxSizeWidth = maxSize.getInt("width");
                maxSizeHeight = maxSize.getInt("height");
            }
            // Resize bounds are parsed as in getDocumentEx but applied by _pickMedia only when the
            // pick is photo-only.
            _pickMedia(multiple, isVideo, isPhoto, maxSizeWidth, maxSizeHeight, promise);

        } catch (Exception e) {
            Logger.e(TAG, e, "GET_GALLERY_ERROR");
            promise.reject(e);
        }
    }


    /**
     * Builds the picker intent from the flags and registers a Callback with the activity; the
     * Promise settles later inside that callback, while an exception while preparing the intent
     * rejects at once.
     */
    private void _pickMedia(final boolean multiple,
                            final boolean isVideo,
                            final boolean isPhoto,
                            final int maxSizeWidth,
                            final int maxSizeHeight,
                            final Promise promise) {

        Logger.d(TAG, "_pickMedia(multiple:{}, isVideo:{}, isPhoto:{}, resizeWidth:{}, resizeHeight:{})",
                multiple, isVideo, isPhoto, maxSizeWidth, maxSizeHeight);


        try {
            final FrmMdcApp activityContext = getFrmMdcApp();
            final AppResources appResources = AppResources.getInstance();


            // Runs when the picker returns. A single pick arrives in getData and a multiple pick
            // in getClipData, with getData checked first. Each URI is copied into local storage by
            // moveCacheFileToLocalFromUri; a failed copy is logged and skipped, so the list can be
            // shorter than the selection.
            Callback galleryCallBack = (resultCode, resultData) -> {
                ArrayList<ResourceDescriptor> resultList = new ArrayList<>();
                if (resultCode == Activity.RESULT_OK) {

                    if (resultData.getData() != null) {
                        Uri uri = resultData.getData();
                        try {
                            ResourceDescriptor deviceFile = appResources.moveCacheFileToLocalFromUri
                                    (activityContext.getApplicationContext(), uri.toString(), "");
                            resultList.add(deviceFile);
                        } catch (Exception e) {
                            Logger.e(TAG, e, "_pickMedia.galleryCallBack.getData");
                        }
                    } else if (resultData.getClipData() != null) {
                        ClipData mClipData = resultData.getClipData();
                        for (int i = 0; i < mClipData.getItemCount(); i++) {
                            ClipData.Item item = mClipData.getItemAt(i);
                            Uri uri = item.getUri();
                            try {
                                ResourceDescriptor deviceFile = appResources.moveCacheFileToLocalFromUri
                                        (activityContext.getApplicationContext(), uri.toString(), "");
                                resultList.add(deviceFile);
                            } catch (Exception e) {
                                Logger.e(TAG, e, "_pickMedia.galleryCallBack.getClipData");
                            }
                        }
                    }
                    // When every picked item fails to copy, or the user cancels (any result code
                    // other than RESULT_OK), the promise resolves with an empty list.
                    if (!resultList.isEmpty()) {
                        // Resizing applies only to photo-only picks with at least one positive
                        // bound; a mixed photo and video pick is never resized.
                        if (!isVideo && isPhoto && (maxSizeWidth > 0 || maxSizeHeight > 0)) {
                            for (ResourceDescriptor resource : resultList) {
                                try {
                                    //resize
                                    Logger.d(TAG, "_pickMedia - Resizing image '{}'", resource.getLocalUri());
                                    // The image is decoded from and written back to the same local
                                    // path as JPEG at quality 100, keeping its file name; a
                                    // failure is logged and the loop goes on to the next file.
                                    Bitmap bitmap = BitmapFactory.decodeFile(resource.getLocalUri());
                                    Bitmap resized = BitmapUtils.createScaledBitmap(bitmap, maxSizeWidth, maxSizeHeight, 2);
                                    resized.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(resource.getLocalUri()));
                                } catch (Exception e) {
                                    Logger.e(TAG, e, "_pickMedia - Unable to resize image '{}'", resource.getLocalUri());
                                }
                            }
                        }
                    }
                }
                // Resolves in every case, including RESULT_OK with nothing copied, so JavaScript
                // always gets an array.
                stringifyAndReturn(getReturnMap(resultList), promise);
            };

            Intent galleryIntent;

            // ACTION_PICK is used only for a single photo or video pick; multiple selection, or a
            // pick naming no media type, uses ACTION_GET_CONTENT with CATEGORY_OPENABLE.
            if (!multiple && (isPhoto || isVideo)) {
                // Single pick of images and/or videos
                galleryIntent = new Intent(Intent.ACTION_PICK);

            } else {
                galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                // Filter to only show results that can be "opened", such as a file (as opposed to a list of contacts or timezones
                galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            }

            if (multiple)
                galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);


            // For both kinds the type is the wildcard and EXTRA_MIME_TYPES narrows it to images
            // and videos; with neither flag set no type is given to the intent.
            if (isPhoto && isVideo) {
                galleryIntent.setType("*/*");
                String[] mimeTypes = {"image/*", "video/*"};
                galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            } else if (isPhoto) {
                galleryIntent.setType("image/*");
            } else if (isVideo) {
                galleryIntent.setType("video/*");
            }
            if (multiple)
                galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);


            // showForm hands the intent and callback to the hosting activity, to be called back
            // with the result code and data.
            activityContext.showForm(galleryIntent, galleryCallBack);

        } catch (Exception e) {
            Logger.e(TAG, e, "GET_GALLERY_ERROR");
            promise.reject(e);
        }
    }

    /**
     * Same flow as _pickMedia but always through ACTION_GET_CONTENT, with MIME types from
     * FilePickerHelper; here getFrmMdcApp and getInstance run before the try, so an exception from
     * them propagates instead of rejecting.
     */
    private void _pickDocument(final boolean multiple,
                               final String[] types,
                               final int maxSizeWidth,
                               final int maxSizeHeight,
                               final Promise promise) {

        Logger.d(TAG, "_pickDocument([{},{})", multiple, types);
        final FrmMdcApp activityContext = getFrmMdcApp();
        final AppResources appResources = AppResources.getInstance();

        try {
            Callback documentsCallBack = (resultCode, resultData) -> {
                ArrayList<ResourceDescriptor> resultList = new ArrayList<>();
                if (resultCode == Activity.RESULT_OK) {

                    if (resultData.getData() != null) {
                        Uri uri = resultData.getData();
                        try {
                            ResourceDescriptor deviceFile = appResources.moveCacheFileToLocalFromUri
                                    (activityContext.getApplicationContext(), uri.toString(), "");
                            resultList.add(deviceFile);
                        } catch (Exception e) {
                            Logger.e(TAG, "_pickDocument.documentsCallBack.getData", e);
                        }

                    } else if (resultData.getClipData() != null) {
                        ClipData mClipData = resultData.getClipData();
                        for (int i = 0; i < mClipData.getItemCount(); i++) {
                            ClipData.Item item = mClipData.getItemAt(i);
                            Uri uri = item.getUri();
                            try {
                                ResourceDescriptor deviceFile = appResources.moveCacheFileToLocalFromUri
                                        (activityContext.getApplicationContext(), uri.toString(), "");
                                resultList.add(deviceFile);
                            } catch (Exception e) {
                                Logger.e(TAG, "_pickDocument.documentsCallBack.getClipData", e);
                            }
                        }
                    }

                    // As with media picking, an empty result or a cancelled picker resolves the
                    // promise with an empty list.
                    if (!resultList.isEmpty()) {
                        if (maxSizeWidth > 0 || maxSizeHeight > 0) {
                            for (ResourceDescriptor resource : resultList) {
                                try {
                                    //resize
                                    String uri = resource.getLocalUri().toLowerCase(Locale.ROOT);
                                    if (FileNameUtils.isExtension(uri, new String[]{"png", "jpg", "jpeg"})) {
                                        Logger.d(TAG, "_pickDocument - Resizing image '{}'", resource.getLocalUri());
                                        Bitmap bitmap = BitmapFactory.decodeFile(resource.getLocalUri());
                                        Bitmap resized = BitmapUtils.createScaledBitmap(bitmap, maxSizeWidth, maxSizeHeight, 2);
                                        // As in _pickMedia, the resized bitmap is written back as
                                        // JPEG to the same path, so a resized .png file then holds
                                        // JPEG data under its old name.
                                        resized.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(resource.getLocalUri()));
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, e, "_pickDocument - Unable to resize image '{}'", resource.getLocalUri());
                                }
                            }
                        }
                    }
                }
                // Resolves with the collected list, empty when the picker was cancelled or every
                // copy failed.
                stringifyAndReturn(getReturnMap(resultList), promise);

            };
            Intent documentsIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // Filter to only show results that can be "opened", such as a file (as opposed to a list of contacts or timezones
            documentsIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Accept any type; the accepted types are given by EXTRA_MIME_TYPES
            documentsIntent.setType("*/*");

            // types is null when reached from getDocument; whatever the helper returns is set as
            // EXTRA_MIME_TYPES unchanged.
            String[] mimeTypes = FilePickerHelper.getConvertedContentTypesToMime(types);
            documentsIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            if (multiple) {
                documentsIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            activityContext.showForm(documentsIntent, documentsCallBack);
        } catch (Exception e) {
            Logger.e(TAG, "GET_DOCUMENT_ERROR", e);
            promise.reject(e);
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////



    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under this name.
        return NAME;
    }

    // DOWNLOAD
    // - getRawBlob
    // - getRawFile
    private void _getRawBlob(final String blobId, final boolean keepPublic, final Promise promise) {
        // The URL is a fixed service path followed by blobId, and blobId is also the id given to
        // load and the key in progress events, letting JavaScript match events to requests.
        String url = "https://services.mdc-platform.example/data/v0/blob/raw/" + blobId;
        AppResources appResources = AppResources.getInstance();
        try {
            // load builds the request, publicResource passes keepPublic through and
            // getRemoteResource runs it; the Promise settles in onFinish.
            appResources.load(url, blobId)
                    .publicResource(keepPublic)
                    .getRemoteResource(
                            new ResourceListener() {
                                public void onFinish(boolean success, ResourceDescriptor resource) {
                                    if (success) {
                                        promise.resolve(getReturnMap(resource));
                                    } else {
                                        // A failed download rejects with code DOWNLOAD_ERROR and
                                        // no detail; an exception while starting the request
                                        // rejects with the same code and carries the exception.
                                        promise.reject("DOWNLOAD_ERROR", "Download error");
                                    }
                                }
                                public void onProgress(long count, long of) {
                                    // Each progress report becomes one DOWNLOAD_PROGRESS event,
                                    // with count and of passed through unchanged.
                                    WritableNativeMap payload = getReturnMap(blobId, count, of);
                                    sendEvent(EVENT_NAME_DOWNLOAD_PROGRESS, payload);
                                }
                            }
                    );
        } catch(Exception e) {
            promise.reject("DOWNLOAD_ERROR", "Download error", e);
        }
    }

    private void _getRawFile(final String path, final boolean keepPublic, final Promise promise){
        AppLogin appLogin = AppLogin.getInstance();
        // Connection parameters are read on each call, so the current server URL is used.
        ConnectionParams connectionParams = appLogin.getConnectionParams();
        final String url;
        // A path beginning with http is used as the full URL; otherwise it is appended to the
        // server URL with a slash, e.g. docs/a.pdf becomes the server URL followed by /docs/a.pdf.
        if (path.startsWith("http") || path.startsWith("https")) {
            url = path;
        } else {
            url = connectionParams.getServerUrl() + "/" + path;
        }
        // The id is MD5.toMD5 of the path as given, not of the resolved URL, while progress events
        // use the raw path as their key.
        final String id = MD5.toMD5(path);

        AppResources resources = AppResources.getInstance();
        try {
            resources.load(url, id)
                    .publicResource(keepPublic)
                    .getRemoteResource(
                            new ResourceListener() {
                                public void onFinish(boolean success, ResourceDescriptor resource) {
                                    if (success) {
                                        promise.resolve(getReturnMap(resource));
                                    } else {
                                        promise.reject("DOWNLOAD_ERROR", "Download error");
                                    }
                                }
                                public void onProgress(long count, long of) {
                                    WritableNativeMap payload = getReturnMap(path, count, of);
                                    sendEvent(EVENT_NAME_DOWNLOAD_PROGRESS, payload);
                                }
                            }
                    );
        } catch(IOException e) {
            // Only IOException is caught here; other exceptions from the load chain are not turned
            // into a rejection by this method.
            promise.reject("DOWNLOAD_ERROR", "Download error", e);
        }
    }

}
