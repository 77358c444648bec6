package com.belsaro.android.lib.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileZipUtils {

    private static final int BUFFER_SIZE = 4096;

    /**
     * Unzip zipped file into destination folder
     * @param zipFilePath path of zipped file
     * @param destFolderPath path of export folder
     * @throws IOException
     */
    public static void unzip(String zipFilePath, String destFolderPath) throws IOException {

        File destFolder = new File(destFolderPath);
        if (!destFolder.exists() && !destFolder.mkdirs()) {
            throw new IOException("Unable to create folder " + destFolder.getAbsolutePath());
        }
        // The trailing separator keeps a sibling such as "dest2" from passing the prefix check
        // against "dest".
        String destCanonicalPath = destFolder.getCanonicalPath() + File.separator;

        // open a stream for the zip file
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath));
        ZipEntry zipEntry = zipInputStream.getNextEntry();

        // iterates over entries in the zip file
        while (zipEntry != null) {
            // Entry names are resolved against the destination, so a name with ".." or an
            // absolute-looking path is caught by the canonical check below.
            String filePath = destFolderPath + File.separator + zipEntry.getName();
            // reject entries that would be written outside the destination folder
            if (!new File(filePath).getCanonicalPath().startsWith(destCanonicalPath)) {
                throw new IOException("Invalid zip entry " + zipEntry.getName());
            }
            // Directory entries create nothing themselves; folders are made on demand from each
            // file's parent path.
            if (!zipEntry.isDirectory()) {
                // if the entry is a file, extracts it
                String fileFolder = FileNameUtils.getPath(filePath);
                File localFolder = new File(fileFolder);
                if (!localFolder.exists() && !localFolder.mkdirs()) {
                    throw new IOException("Unable to create folder " + filePath);
                }
                extractFile(zipInputStream, filePath);
            }

            // Closing the entry positions the stream at the next one; getNextEntry returns null
            // after the last entry, which ends the loop.
            zipInputStream.closeEntry();
            zipEntry = zipInputStream.getNextEntry();
        }
        zipInputStream.close();
    }

    private static void extractFile(ZipInputStream zipInputStream, String filePath) throws IOException {

        // An existing file at this path is overwritten.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));

        byte[] bytesIn = new byte[BUFFER_SIZE];
        int read;
        // Reads stop at -1, the end of the current entry, not of the whole archive.
        while ((read = zipInputStream.read(bytesIn)) != -1) {
            bos.write(bytesIn, 0, read);
        }
        bos.close();
    }

}
