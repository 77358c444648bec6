package com.belsaro.android.lib.util;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class FolderUtils {

    private FolderUtils(){

    }

    /**
     * Recursively delete a file folder
     * @param directory file folder
     * @return true if delete was ok
     */
    public static boolean deleteRecursively(File directory) {

        if (directory == null)
            return false;

        // A missing directory counts as already deleted.
        if (!directory.exists())
            return true;

        // A plain file is refused rather than deleted.
        if (!directory.isDirectory())
            return false;

        String[] list = directory.list();

        // File.list() may return null
        if (list != null) {
            for (String aChildren : list) {
                File child = new File(directory, aChildren);

                // Stops at the first failure, leaving the remaining children in place.
                if (child.isDirectory()) {
                    // Recursive delete
                    if (!deleteRecursively(child))
                        return false;
                } else {
                    // Delete the child
                    if (!FileUtils.deleteQuietly(child))
                        return false;
                }
            }
        }

        // Reached only after every child was removed, because the directory must be empty for
        // delete to succeed.
        return directory.delete();
    }
}
