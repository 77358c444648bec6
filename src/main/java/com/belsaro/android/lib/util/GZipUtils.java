package com.belsaro.android.lib.util;

import com.belsaro.android.lib.GulliverLib;
import com.belsaro.android.lib.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtils {

    private static final String TAG = "GLIB_GZIP_UTILS";
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Uncompress a byte array
     * @param bytes compressed byte array
     * @return uncompressed byte array
     */
    public static byte[] uncompress(byte[] bytes) throws IOException {

        GZIPInputStream zipInStream = null;
        ByteArrayOutputStream gZipBytesOutStream = null;
        try {
            zipInStream = new GZIPInputStream(new ByteArrayInputStream(bytes));
            gZipBytesOutStream = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];
            int len;

            // Stops on a read of 0 or -1; a 1024-byte buffer never yields 0 before end of stream.
            while ((len = zipInStream.read(buf)) > 0) {
                gZipBytesOutStream.write(buf, 0, len);
            }

            return gZipBytesOutStream.toByteArray();
        } catch (IOException e) {
            if (GulliverLib.isLogEnabled())
                Logger.e(TAG, "GZipUncompress.uncompress", e);
            // Despite the throws clause, failures come back as null, so callers must check for
            // null rather than catch.
            return null;
        } finally {
            ClosableUtils.closeSilently(zipInStream);
            ClosableUtils.closeSilently(gZipBytesOutStream);
        }
    }

    /**
     * Uncompress zipped data from an input stream to an output stream
     * @param inputStream input stream
     * @param outputStream output stream
     * @throws IOException
     */
    public static void uncompress(InputStream inputStream, OutputStream outputStream) throws IOException{
        try {
            // The input and output streams belong to the caller and are not closed here.
            GZIPInputStream zipInStream = new GZIPInputStream(inputStream);

            byte[] buf = new byte[1024];
            int len;

            while ((len = zipInStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }

        } catch (IOException e) {
            // Errors are logged and rethrown to the caller.
            if (GulliverLib.isLogEnabled())
                Logger.e(TAG, "GZipUncompress.uncompress", e);
            throw e;
        }

    }

    /**
     * Compress a byte array
     * @param bytes uncompressed byte array
     * @return compressed byte array
     * @throws IOException
     */
    public static byte[] compress(byte[] bytes) throws IOException {
         // A null input gives an empty array, not a gzip stream of zero bytes.
         return bytes != null
                 ? compress(bytes, 0, bytes.length)
                 : EMPTY_BYTES;
    }

    /**
     * Compress a byte array from offset for a specified length
     * @param bytes uncompressed byte array
     * @param offset starting offset
     * @param length length to compress
     * @return compressed byte array
     * @throws IOException
     */
    public static byte[] compress(byte[] bytes, int offset, int length) throws IOException {

        // Zero length returns an empty array with no gzip header, so uncompress of it will fail.
        if (length == 0) {
            return EMPTY_BYTES;
        }

        ByteArrayOutputStream compressedByteArrayOutputStream = new ByteArrayOutputStream();
        try {
            GZIPOutputStream zippedOutputStream = new GZIPOutputStream(compressedByteArrayOutputStream);
            try {
                zippedOutputStream.write(bytes, offset, length);
                // finish writes the trailer before close, so toByteArray below sees the complete
                // stream.
                zippedOutputStream.finish();
            } finally {
                zippedOutputStream.close();
            }
            return compressedByteArrayOutputStream.toByteArray();
        } finally {
            compressedByteArrayOutputStream.close();
        }
    }

    /**
     * Compress a string
     * @param s string to compress
     * @return compressed byte array
     * @throws IOException
     */
    public static byte[] compress(String s) throws IOException {
        return s != null
                ? compress(s.getBytes())
                : EMPTY_BYTES;
    }

}
