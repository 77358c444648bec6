/*
 * Supplies helpers for content picked through a Uri. getTempFile copies the content into the app
 * cache dir under a name taken from the provider's display name or from the last path segment.
 * getConvertedContentTypesToMime turns a list of content types into MIME filters.
 * getOrientedBitmap decodes the image and rotates it to match the EXIF orientation read from a
 * cache copy made by getTempFile.
 */
package com.belsaro.mdc.android.gui.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.exifinterface.media.ExifInterface;

import com.belsaro.android.lib.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePickerHelper {


    private FilePickerHelper() {
    }

    /**
     * Creates a temporary file based on the URI of an incoming file.
     */
    public static File getTempFile(Context context, Uri resultUri) throws IOException {

        InputStream inputStream = context.getContentResolver().openInputStream(resultUri);
        // Copies in 1 KB chunks.
        byte[] buffer = new byte[1024];

        // only the last name segment is used so the file stays inside the cache dir
        File fileToSend = new File( context.getCacheDir(), new File(getFileName(context, resultUri)).getName());
        OutputStream outputStream = new FileOutputStream(fileToSend);
        int read = 0;
        // read returns -1 at end of stream; a partial read writes only the bytes it got.
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        outputStream.flush();
        outputStream.close();

        return fileToSend;

    }

    /**
     * For a content Uri the DISPLAY_NAME column of the first row is used; otherwise, or when no
     * row or name comes back, the text after the last slash of the path is used, for example
     * "/storage/x/photo.jpg" gives "photo.jpg", and a path without a slash is used whole.
     */
    private static String getFileName(Context context, Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    result = cursor.getString(columnIndex);
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }



    public static String[] getConvertedContentTypesToMime(String[] contentTypes) {

        String[] contentTypesConverted = null;

        if (contentTypes == null) {
            contentTypesConverted = new String[]{"*/*"};
        }
        else {

            contentTypesConverted = new String[contentTypes.length];
            for ( int x = 0; x<contentTypesConverted.length; x++) {
                contentTypesConverted[x] = getConvertedContentTypeToMime(contentTypes[x]);
            }
        }

        return contentTypesConverted;
    }

    private static String getConvertedContentTypeToMime(String contentType) {
        String mimeType = "*/*";

        switch(contentType) {
            default:
                break;
        }

        return mimeType;
    }



    /**
     * Returns null for a null Uri.
     */
    public static Bitmap getOrientedBitmap(Context context, Uri inputUri) {

        if (inputUri == null)
            return null;

        InputStream inputStream;
        Bitmap bm = null;

        try {

            inputStream = context.getContentResolver().openInputStream(inputUri);

            // decodeStream returns null when the data is not a decodable image.
            bm = BitmapFactory.decodeStream(inputStream);

            inputStream.close();

            // The first stream has been consumed by decoding, so the content is copied again to a
            // file for ExifInterface to read.
            File file = getTempFile(context, inputUri);
            ExifInterface exif = new ExifInterface(file);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Any other value, such as normal or the flip orientations, leaves the bitmap
            // unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bm = BitmapUtils.rotateBmp(bm, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bm = BitmapUtils.rotateBmp(bm, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bm = BitmapUtils.rotateBmp(bm, 270);
                    break;
            }


        } catch (IOException e) {
            // On an IOException the bitmap decoded so far is returned, which may be null or not
            // yet rotated.
            e.printStackTrace();
        }

        return bm;
    }

}
