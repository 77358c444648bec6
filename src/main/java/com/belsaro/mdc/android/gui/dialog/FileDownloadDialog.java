package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.android.materialdialogs.dialog.CustomDialog;
import com.belsaro.android.materialdialogs.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.gui.dialog.callback.FileDownloadDialogCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;

public class FileDownloadDialog {

	private Context mContext;
	private String mFileUrl;
	private DownloadFileAsync mDownloadFileAsync = null;
	private CustomDialog mProgressDialog = null;
	private ProgressBar mPrg = null;
	private FileDownloadDialogCallback mFddl = null;

	private static final String DOCUMENT_SUB_FOLDER_NAME = "doc";
	private static final long MIN_SIZE_OF_VALID_FILE = 100;

	/*
	 * Nome del file da scaricare
	 */
	private String mFileName = "";

	/*
	 * Cartella completa sul device dove caricare il file
	 */
	private String mCompleteFolderName = "";

	/*
	 * Nome completo del file: completeFolderName/fileName
	 */
	private String mCompleteFileName = "";

	public FileDownloadDialog(Context context, String fileUrl, boolean isResource){
		mContext = context;
		mFileUrl = fileUrl;

		if(isResource){
			String serverUrl = AppLogin.getInstance().getConnectionParams().getServerUrl();
			if(!serverUrl.endsWith("/")){
				serverUrl += "/";
			}
			serverUrl += "resources/";
			
			mFileUrl = serverUrl + fileUrl;
		}

		/*
		 * Build all the file names
		 */
		mFileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
		if(isResource){
			mCompleteFolderName = AppResources.getResourcesFolderPath();
			// For a resource the relative path (with any subfolders) is kept under the resources
			// folder.
			mCompleteFileName = mCompleteFolderName + "/" + fileUrl;
			// If the relative path resolves outside the resources folder (for example through
			// "../"), only the bare file name is kept, so the file never lands outside that
			// folder.
			if(!isInsideFolder(mCompleteFolderName, mCompleteFileName)){
				mCompleteFileName = mCompleteFolderName + "/" + mFileName;
			}
		}else{
			mCompleteFolderName = AppResources.getResourcesFolderPath() + "/" + DOCUMENT_SUB_FOLDER_NAME;
			mCompleteFileName = mCompleteFolderName + "/" + mFileName;
		}
		// Creates the parent folder of the final file, which for resources may be a subfolder
		// deeper than mCompleteFolderName.
		File completePathCheckNewFolder = new File(FileNameUtils.getFullPath(mCompleteFileName));
		if(!completePathCheckNewFolder.exists()){
			completePathCheckNewFolder.mkdirs();
		}

		Logger.d("remote FileName : " + fileUrl);
		Logger.d("local FileName : " + mFileName);
		Logger.d("completeFileName : " + mCompleteFileName);
	}

	public void setFileDownloadDialogListener(FileDownloadDialogCallback fddl){
		mFddl = fddl;
	}

	/**
	 * Check that the given path resolves to a location inside the given folder
	 */
	private static boolean isInsideFolder(String folder, String path){
		try{
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is appended so that a sibling such as "res2" does not pass as being
			// inside "res"; the folder itself also fails because it lacks the trailing separator.
			return target.startsWith(base + File.separator);
		}catch(IOException e){
			Logger.e(e);
			return false;
		}
	}

	/**
	 * When checkExisting is set and the callback returns false for a local file larger than 100
	 * bytes, nothing is downloaded and no dialog is shown.
	 */
	public void startDownload(boolean checkExisting){
		boolean download = true;
		if(checkExisting){
			File localFile = new File(mCompleteFileName);
			if(localFile.exists()){
				long sizeOfLocalFile = getFileSize(localFile);
				// Files of 100 bytes or less are treated as incomplete and are downloaded again
				// without asking.
				if(sizeOfLocalFile > MIN_SIZE_OF_VALID_FILE){//il file locale già esiste, chiedi all'utente se scaricare nuovamente o open
					if(mFddl != null){
						download = mFddl.onFileDownloadAlreadyExist(localFile);
					}
				}
			}
		}
		if(download){
			showProgressDialog();
			mDownloadFileAsync = new DownloadFileAsync();
			mDownloadFileAsync.execute();
		}
	}

	/**
	 * Cancel from the user: stops the task, closes the dialog and notifies onFileDownloadAbort.
	 */
	private void abortDownload(){
		if(mDownloadFileAsync != null){
			mDownloadFileAsync.cancel(true);
		}
		try{
			if(mProgressDialog != null){
				mProgressDialog.cancel();
				mProgressDialog.dismiss();
			}
		}catch(Exception e){
			Logger.e(e);
		}

		if(mFddl != null){
			mFddl.onFileDownloadAbort();
		}
	}

	/**
	 * Like abortDownload but with no callback; used when the task ends by itself.
	 */
	private void stopDownload(){
		if(mDownloadFileAsync != null){
			mDownloadFileAsync.cancel(true);
		}
		try{
			if(mProgressDialog != null){
				mProgressDialog.cancel();
				mProgressDialog.dismiss();
			}
		}catch(Exception e){
			Logger.e(e);
		}
	}






	/**
	 * Return file size in byte
	 * @param file
	 * @return long size
	 */
	private long getFileSize(File file){
		// Any failure to read the size yields 0, which is below MIN_SIZE_OF_VALID_FILE and so
		// forces a new download.
		long size = 0;
		try{
			size = FileUtils.sizeOf(file);
		}catch(Exception e){
			Logger.e(e);
		}
		return size;
	}


	/**
	 * Set the progress of the progress bar
	 * @param value the new position of the progress bar
	 */
	private void setProgress(int value){
		try{
			// Progress arriving after the dialog is closed is ignored.
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				if(mPrg != null){
					mPrg.setProgress(value);
				}
			}
		}catch(Exception e){
			Logger.e(e);
		}
	}

	/**
	 * Show the progress dialog
	 */
	private void showProgressDialog(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_file_download_progress, null);

		/*
		 * Nome mostrato all'utente: "%20" e spazi sostituiti con "_"
		 */
		String shortStr = StringUtils.replace(mFileName, "%20", "_");
		// Only the displayed name changes; the local file keeps mFileName as is.
		shortStr = StringUtils.replace(shortStr, " ", "_");

		TextView lblFileName = (TextView) view.findViewById(R.id.lblValue);
		lblFileName.setText(mContext.getString(R.string.lbl_file_download_dialog_downloading) + " " + shortStr);

		mPrg = (ProgressBar) view.findViewById(R.id.progressValue);
		mPrg.setProgress(0);

		String title = "";
		try{
			title = AppGuiCustomization.getInstance().getActionBarTitle();
		}catch(Exception e){}

		try{
			CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
			builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			builder.setTitle(title);
			builder.setView(view);
			// Not cancelable, so the only way out while downloading is the negative button, which
			// goes through abortDownload.
			builder.setCancelable(false);
			builder.setNegativeButton(mContext.getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					abortDownload();
				}
			});
			mProgressDialog = builder.show();
		}catch(Exception e){
			Logger.e(e);
		}
	}

	








	/**
	 * Asyncronous Task that download the file 
	 */
	private class DownloadFileAsync extends AsyncTask<Void, Integer, Void> {

		private boolean downloadfolderCreated = false;
		private boolean downloadOk = false;

		private File mdcDownloadFolder = null;
		private File localFile = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built on the UI thread before doInBackground runs, so both files are ready for the
			// background work.
			mdcDownloadFolder = new File(mCompleteFolderName);
			localFile = new File(mCompleteFileName);
		}

		@Override
		protected Void doInBackground(Void... params) {

			/*
			 * Create the mdc folder for download
			 */
			boolean folderCreated = false;
			try{
				// mkdirs returning false, for example because the folder already exists, still
				// counts as created; only an exception marks a failure.
				mdcDownloadFolder.mkdirs();
				folderCreated = true;
				downloadfolderCreated = true;
			}catch(Exception e){
				Logger.e(e);
			}


			if(folderCreated){
				/*
				 * Download the file
				 */
				InputStream input = null;
				OutputStream output = null;
				int count;
				try{
					URL url = new URL(mFileUrl);
					URLConnection connection = url.openConnection();
					connection.connect();

					/*
					 * Devo scaricare il file ma c'è la possibilità che sia già stato scaricato e 
					 * voglio capire se è identico a quello che c'è sul server
					 */
					int lenghtOfFile = connection.getContentLength();
					boolean downloadRequired = true;
					if(localFile.exists()){
						long localLenght = localFile.length();
						Logger.d("localLenght " + localLenght + "  remoteLenght " + lenghtOfFile);
						// Equal length is the only check; a changed file with the same byte count
						// is not downloaded again.
						if(localLenght == lenghtOfFile) downloadRequired = false; //file locale già scaricato, non scaricare un file uguale
					}

					/*
					 * Se il locale è uguale al remoto non fare il download 
					 */
					if(downloadRequired){
						// download the file
						input = new BufferedInputStream(url.openStream());
						output = new FileOutputStream(localFile);
						byte data[] = new byte[1024];
						long total = 0;
						// Example: total 512 of 2048 bytes gives (512*100)/2048 = 25 percent.
						while ((count = input.read(data)) != -1) {
							if(isCancelled()){
								// Once cancelled the loop stops and the partial file is
								// removed, so it is never found later as a complete file. The
								// stream is closed below with the others.
								localFile.delete();
								break;
							}
							total += count;
							// publishing the progress....
							publishProgress((int)((total * 100) / lenghtOfFile));
							// writing data to file
							output.write(data, 0, count);
						}
					}else{
						publishProgress(100);
					}
					downloadOk = true;   
				}catch(Exception e){
					Logger.e(e);
				}
				// Each close is guarded on its own because the stream may be null when the
				// download was skipped or failed early.
				try{
					output.flush();
				}catch(Exception e){}
				try{
					output.close();
				}catch(Exception e){}
				try{
					input.close();
				}catch(Exception e){}  

			}

			return null;
		}


		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(Integer... progress) {
			setProgress(progress[0]);
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * and call back
		 * **/
		@Override
		protected void onPostExecute(Void result){

			// The dialog is closed before the callbacks so they can open their own UI.
			stopDownload();

			if(downloadOk){
				if(mFddl != null){
					mFddl.onFileDownloadCompleted(localFile);
				}
			}else{
				// A folder error is reported only when the folder step threw; every other failure
				// goes to onFileDownloadError.
				if(!downloadfolderCreated){
					if(mFddl != null){
						mFddl.onFileDownloadCreateFolderError(mdcDownloadFolder);
					}
				}else{
					if(mFddl != null){
						mFddl.onFileDownloadError(mFileUrl, localFile);
					}
				}
			}
		}
	}

}
