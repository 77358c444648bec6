/*
 * Static helpers for the table store: splitting a list into batches, building and printing string
 * arrays, reading and writing files with optional Zstd compression, inflating zlib data and
 * parsing values that fall back to zero or false on bad input. The compressed file layout puts the
 * uncompressed length first as four big-endian bytes, followed by the Zstd data;
 * writeByteArrayToFile and readFileToByteArray both depend on it.
 */
package com.belsaro.android.armandodb;

import com.github.luben.zstd.Zstd;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.io.IOUtils;

class Util {

    /**
     * Example: 5 items with batchMaxSize 2 give ceil(2.5) = 3 batches of sizes 2, 2 and 1; an
     * empty list gives no batches.
     */
    static ArrayList<ArrayList<String>> chunkList(ArrayList<String> list, int batchMaxSize) {
        int arraySize = (int) Math.ceil((double) list.size() / batchMaxSize);

        ArrayList<ArrayList<String>> batchedList = new ArrayList<>();

        String[] initialArray = list.toArray(new String[0]);

        for (int i = 0; i < arraySize; i++) {
            int start = i * batchMaxSize;
            // Only the last batch can be shorter than batchMaxSize.
            int length = Math.min(initialArray.length - start, batchMaxSize);

            String[] batchArray = new String[length];
            System.arraycopy(initialArray, start, batchArray, 0, length);

            batchedList.add(new ArrayList<>(Arrays.asList(batchArray)));
        }
        return batchedList;
    }

    /**
     * Always returns a new array one longer than the input; a null input gives a one-element
     * array.
     */
    static String[] addToArray(String[] oldArray, String newElement) {
        String[] newArray;
        if (oldArray != null) {
            // Create a new array with a size that is one element larger
            newArray = new String[oldArray.length + 1];
            // Copy the elements from the old array into the new one
            System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
            // Add the new element at the end
            newArray[oldArray.length] = newElement;

        } else {
            newArray = new String[]{newElement};
        }

        return newArray;
    }

    /**
     * Every slot gets the same reference, which table rows use to read as "" for unset fields.
     */
    static String[] newDefaultArray(int size, String defaultValue) {
        String[] newArray = new String[size];
        for (int i = 0; i < size; i++) {
            newArray[i] = defaultValue;
        }
        return newArray;
    }


    /**
     * Example: ["a","b"] prints "0 - 'a', 1 - 'b'" with positions and "'a', 'b'" without; a null
     * array returns null and an empty one returns "".
     */
    static String arrayToPrintString(String[] array, boolean showPosition) {
        if (array != null) {
            StringBuilder sb = new StringBuilder();
            int length = array.length;
            int s = 0;
            for (int i = 0; i < length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(showPosition ? s++ + " - '" + array[i] + "'" : "'" + array[i] + "'");
            }
            return sb.toString();
        }
        return null;
    }


    /**
     * The stream is closed in the finally block even when reading or decompressing throws.
     */
    static byte[] readFileToByteArray(File file, boolean isCompressed) throws IOException {
        FileInputStream fis = null;
        byte[] byteArray;
        try {
            fis = new FileInputStream(file);
            if (isCompressed) {
                byteArray = IOUtils.toByteArray(fis);
                // The first 4 bytes hold the original length
                byte[] intBytes = new byte[4];
                // A compressed file shorter than four bytes makes this size negative and fails
                // with an exception.
                byte[] zstdByteArray = new byte[byteArray.length - 4];
                System.arraycopy(byteArray, 0, intBytes, 0, 4);
                System.arraycopy(byteArray, 4, zstdByteArray, 0, zstdByteArray.length);

                // Create ByteBuffer to wrap the byte array
                ByteBuffer byteBuffer = ByteBuffer.wrap(intBytes);

                // Read original length
                int originalLength = byteBuffer.getInt();

                // The output buffer is sized from the stored length, which must match what
                // writeByteArrayToFile saved.
                byte[] decByteArray = new byte[originalLength];
                Zstd.decompress(decByteArray, zstdByteArray);

                byteArray = decByteArray;
            } else {
                byteArray = IOUtils.toByteArray(fis);
            }
        } finally {
            _close(fis);
        }
        return byteArray;
    }


    /**
     * FileOutputStream truncates an existing file, so the previous content is replaced, not
     * appended to.
     */
    static void writeByteArrayToFile(File file, byte[] bytesToWrite, boolean isCompressed) throws IOException {
        FileOutputStream fos = null;
        try {
            byte[] _bytesToWrite;
            if (isCompressed) {
                // ByteBuffer writes big-endian by default, the same order readFileToByteArray uses
                // to read the length back.
                byte[] originalLengthBytes = ByteBuffer.allocate(4).putInt(bytesToWrite.length).array();
                byte[] compressedData = Zstd.compress(bytesToWrite);
                byte[] newByteArray = new byte[compressedData.length + 4];
                System.arraycopy(originalLengthBytes, 0, newByteArray, 0, originalLengthBytes.length);
                System.arraycopy(compressedData, 0, newByteArray, originalLengthBytes.length, compressedData.length);
                _bytesToWrite = newByteArray;
            } else {
                _bytesToWrite = bytesToWrite;
            }
            //noinspection resource
            fos = new FileOutputStream(file);
            fos.write(_bytesToWrite);
            fos.flush();
        } finally {
            _close(fos);
        }
    }


    private static byte[] compress(byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);

        deflater.finish();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
        return outputStream.toByteArray();
    }


    /**
     * Inflates until the stream reports its end; running out of input or needing a dictionary
     * while producing nothing throws instead of looping forever.
     */
    static byte[] decompress(byte[] compressedData) throws IOException, DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(compressedData);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(compressedData.length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("Incomplete zlib data");
            }
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
        return outputStream.toByteArray();
    }


    /**
     * Returns 0 for null or non-numeric text, so a missing value and a stored zero read the same.
     */
    static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0L;
        }
    }


    /**
     * Returns 0.0 for null or unparseable text.
     */
    static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Returns true only for "true" in any letter case; null and all other text give false.
     */
    static boolean parseBoolean(String s) {
        try {
            return Boolean.parseBoolean(s);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Close errors are ignored; a null argument throws inside the try and is ignored too, which
     * covers a stream whose constructor failed.
     */
    private static void _close(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            // DO nothing
        }
    }

}
