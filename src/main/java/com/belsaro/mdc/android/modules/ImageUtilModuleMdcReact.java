package com.belsaro.mdc.android.modules;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.BitmapUtils;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.modules.excepion.ImageUtilModuleErrors;
import com.belsaro.mdc.android.util.PdfUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Useful image utilities methods.
 *
 * @noinspection unused
 */
public class ImageUtilModuleMdcReact extends AModuleMdcReact {
    public static final String NAME = "ImageUtilModule";
    public static final String TAG = "IMAGE_UTIL_MODULE";

    public ImageUtilModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String moduleId) {
        super(reactContext, frmMdcApp, moduleId);
    }

    /**
     * Return all the QRCode content.
     *
     * @param imagePath: String - path to the image
     * @param promise:   Promise - (js promise)
     */
    @ReactMethod
    public void getQrCode(final String imagePath, final Promise promise) {
        Logger.d(TAG, "getQrCode({})", imagePath);
        // Every failure below, including a missing or undecodable file, is caught and rejected
        // after the waiting dialog is closed.
        try {
            String uriString = idToUri(imagePath);
            String decodedImagePath = FileNameUtils.normalize(FileNameUtils.removeProtocol(uriString));
            File imgFile = new File(decodedImagePath);
            String mime = getMimeType(uriString);
            Logger.d(TAG, "Input file mime type: {}", mime);

            // The waiting dialog is opened before decoding; both the success and the catch path
            // must close it.
            getFrmMdcApp().showWaitingDialog();
            ArrayList<Bitmap> bitmapList = new ArrayList<>();
            // mime is null for unknown extensions, so this call throws and ends in the catch
            // block.
            if (mime.contains("image/")) {
                bitmapList.add(imgToBitmap(imgFile, false, 0, 0));
            } else if (mime.equals("application/pdf")) {
                bitmapList = pdfToBitmap(imgFile);
            } else {
                // After this rejection the waiting dialog is closed and the method returns.
                getFrmMdcApp().closeProgressDialogs();
                promise.reject(ImageUtilModuleErrors.invalidFileType());
                return;
            }
            ArrayList<String> strings = new ArrayList<>();
            // Each bitmap is recycled right after decoding, so the list must not be used again. A
            // page without a code adds a null value.
            for (Bitmap bitmap : bitmapList) {
                String s = validateBitMap(bitmap, imgFile);
                Logger.d(TAG, "found qrcode: {}", s);
                bitmap.recycle();
                strings.add(s);
            }

            getFrmMdcApp().closeProgressDialogs();
            stringifyAndReturn(getReturnMap(strings), promise);

        } catch (Exception e) {
            Logger.e(TAG, e, "getQrCode({})", imagePath);
            getFrmMdcApp().closeProgressDialogs();
            promise.reject(e);
        }
    }

    /**
     * Return a Bitmap object from an image.
     *
     * @param imgFile input file
     * @param resize  true if you want to resize on the fly
     * @param width   the new width (only when resize param is true)
     * @param height  the new height (only when resize param is true)
     * @return the Bitmap object
     * @throws OutOfMemoryError
     */
    private Bitmap imgToBitmap(File imgFile, boolean resize, int width, int height) throws OutOfMemoryError {
        // decodeFile returns null for unreadable or non-image files, and the next line then throws
        // NullPointerException.
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Logger.d(TAG, "Input Bitmap size W:{}, H:{}", bitmap.getWidth(), bitmap.getHeight());
        if (resize) {
            bitmap = BitmapUtils.resizeBitmap(bitmap, width, height);
            Logger.d(TAG, "Scaled Bitmap size W:{}, H:{}", bitmap.getWidth(), bitmap.getHeight());
        }
        return bitmap;
    }

    /**
     * Try to decode the qrcode from the bitmap and, if that fails, from the image file
     * rescaled to a few different sizes.
     *
     * @param bitmap the input bitmap
     * @param imgFile the input image file
     * @return the qrcode content
     */
    private String validateBitMap(Bitmap bitmap, File imgFile) {
        // HashMap iteration order is unspecified, so the three fallback sizes are not tried in any
        // fixed order.
        HashMap<Integer, Integer> sizeMap = new HashMap<>();
        sizeMap.put(640, 480);
        sizeMap.put(1280, 720);
        sizeMap.put(1920, 720);


        // The bitmap at its original size is tried first; rescaled decodes of imgFile come only if
        // it fails.
        String result = parseInfoFromBitmap(bitmap);
        if (result != null) {
            return result;
        }
        for (Iterator<Map.Entry<Integer, Integer>> iterator = sizeMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            try {
                // The fallback always decodes imgFile again as an image, even when the bitmap came
                // from a PDF page, and these rescaled bitmaps are never recycled.
                result = parseInfoFromBitmap(imgToBitmap(imgFile, true, entry.getKey(), entry.getValue()));
                if (result != null) {
                    return result;
                }
            } catch (Exception ex) {
                Logger.e(TAG, ex, "validateBitMap({}{})", bitmap, imgFile);
                ex.printStackTrace();
                // A size that throws is dropped from this call's local map only; a fresh map is
                // built on every call.
                iterator.remove();
            }
        }
        return null;
    }

    /**
     * Convert a PDF document to a list of bitmaps
     *
     * @param pdfFile document to convert
     * @return the bitmaps
     * @throws Exception
     */
    private ArrayList<Bitmap> pdfToBitmap(File pdfFile) throws Exception {
        return PdfUtil.pdfToBitmap(getFrmMdcApp(), pdfFile);
    }

    /**
     * @param bitmap bitmap to parse
     * @return value
     */
    private String parseInfoFromBitmap(Bitmap bitmap) {
        // One int per pixel: for example, a 1920x1080 bitmap needs 2,073,600 ints, about 8 MB,
        // before any binarization.
        int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
        BinaryBitmap bBitmap = new BinaryBitmap(new HybridBinarizer(source));
        Map<DecodeHintType, Object> map = new HashMap<>();
        // TRY_HARDER makes ZXing spend more time looking for a code, in exchange for better
        // detection.
        map.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        QRCodeReader codeReader = new QRCodeReader();
        try {
            Result result = codeReader.decode(bBitmap, map);
            return result.getText();
        } catch (Exception e) {
            Logger.e(TAG, e, "parseInfoFromBitmap({})",bitmap);
        }
        return null;
    }

    /**
     * Return the file mimetype
     *
     * @param uri the File uri
     * @return mimetype formatted string
     */
    private String getMimeType(String uri) {
        String mimeType = null;
        // The extension is taken from the URI string, not from the file contents, so a misnamed
        // file is routed by its name.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Return Map with the sorted QRCode values
     *
     * @param qrCodeValues List with all the QRCode values
     * @return a map
     */
    private ArrayList<Map> getReturnMap(ArrayList<String> qrCodeValues) {
        // Order follows the input list, one {"value": ...} map per page or image; nothing is
        // sorted.
        ArrayList<Map> arlReturnMap = new ArrayList<>();
        if (qrCodeValues != null) {
            //Create a map with the all the qrCodes value
            for (String qrCodeValue : qrCodeValues) {
                Map<String, String> map = new HashMap<>();
                map.put("value", qrCodeValue);
                arlReturnMap.add(map);
            }
        }
        return arlReturnMap;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
