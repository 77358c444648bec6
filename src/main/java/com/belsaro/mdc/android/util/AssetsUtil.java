/*
 * Copies a file or folder from the app's bundled assets into a directory on disk, recursing
 * through folders. A path whose asset listing is empty is copied as a file. Otherwise its folder
 * is created under the target and each child is copied in turn. An optional substring filter, set
 * with acceptFileFilter before copy, skips files whose asset path lacks it, though their folders
 * are still created. Errors are logged, not thrown.
 */
package com.belsaro.mdc.android.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.belsaro.android.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class AssetsUtil {
    public static final String TAG = "ASSETS_UTIL";

    private AssetManager mAssetManager;
    private String mFilter = null;

    public AssetsUtil(final Context context) {
        mAssetManager = context.getAssets();
    }

    public void acceptFileFilter(final String filter) {
        mFilter = filter;
    }

    public void copy(final String srcSubPath, final String targetPath) {
        Logger.d(TAG, "cop assets folder: {} into {}", new Object[]{srcSubPath, targetPath});

        try {
            String[] children = mAssetManager.list(srcSubPath);
            if (children.length == 0) {
                copyFile(srcSubPath, targetPath);
            } else {
                // The target keeps the full asset path. Copying "www" to "/data/x" creates
                // "/data/x/www", and its child "www/a.html" goes to "/data/x/www/a.html", since
                // every recursive call passes the same targetPath.
                String pathToCreate = targetPath + '/' + srcSubPath;
                File file = new File(pathToCreate);

                FileUtils.forceMkdir(file);

                for (String child : children) {
                    String newSrcSubPath = srcSubPath + '/' + child;
                    copy(newSrcSubPath, targetPath);
                }
            }
        } catch (IOException error) {
            Logger.e(error);
        }
    }

    public void copyFile(final String srcSubPath, final String targetPath) {
        if (mFilter != null && !srcSubPath.contains(mFilter)) {
            return;
        }

        String newFileName = targetPath + '/' + srcSubPath;
        Logger.d(TAG, "copyFile: {} into {}", new Object[]{srcSubPath, newFileName});

        try(
                InputStream in = mAssetManager.open(srcSubPath);
                OutputStream out = new FileOutputStream(newFileName)) {
            IOUtils.copy(in, out);
        } catch (Exception e) {
            Logger.e(e);
        }
    }
}
