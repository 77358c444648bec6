package com.belsaro.mdc.android.gui.dialog.callback;

import java.io.File;

/**
 * Callback of the file download dialog. Exactly one of the completion methods is called for
 * each download that starts.
 */
public interface FileDownloadDialogCallback {

	/**
	 * Called before downloading when the local file already exists
	 * @param localFile	The existing file
	 * @return true to download the file again, false to keep the local copy
	 */
	boolean onFileDownloadAlreadyExist(File localFile);

	/**
	 * Called when the user aborts the download
	 */
	void onFileDownloadAbort();

	/**
	 * Called when the file has been downloaded
	 * @param localFile	The downloaded file
	 */
	void onFileDownloadCompleted(File localFile);

	/**
	 * Called when the download folder cannot be created
	 * @param downloadFolder	The folder that could not be created
	 */
	void onFileDownloadCreateFolderError(File downloadFolder);

	/**
	 * Called when the download fails
	 * @param fileUrl	The remote url
	 * @param localFile	The local destination file
	 */
	void onFileDownloadError(String fileUrl, File localFile);

}
