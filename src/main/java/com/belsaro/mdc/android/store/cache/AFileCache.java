/*
 * Base for caches stored as one UTF-8 text file in the app's files directory. Subclasses serialize
 * with the shared Gson and pass the text to read and write.
 */
package com.belsaro.mdc.android.store.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.belsaro.android.lib.log.Logger;

import java.io.File;

import org.apache.commons.io.FileUtils;

public abstract class AFileCache {

	protected static final Gson mGSon = new Gson();

	private File mFile;
	private String mName;

	/**
	 * Lowercases the name, so "FileToSend" and "filetosend" both map to cache-filetosend.json.
	 */
	public AFileCache(Context context, String name) {

		/**
		 * Name will be used to identify the file
		 */
		mName = name;

		/**
		 * Compose file name
		 */
		String filename = "cache" + "-" + name.toLowerCase() + ".json";

		/**
		 * Create physical file object
		 */
		mFile = new File(context.getFilesDir(), filename);

	}

	/**
	 * Returns "" when the file is missing or unreadable. The failure is only logged at debug
	 * level.
	 */
	protected String read(){

		String fileData = "";

		try {
			fileData = FileUtils.readFileToString(mFile, "UTF-8");
		} catch (Exception e) {
			Logger.d("Cache file not found " + mFile.getAbsolutePath());
		}

		return fileData;
	}

	/**
	 * Replaces the whole file content. Errors are logged and swallowed, so callers cannot tell
	 * that a write failed.
	 */
	protected void write(String data){

		try {
			FileUtils.write(mFile, data, "UTF-8");
		} catch (Exception e) {
			Logger.e(e);
		}
	}
}
