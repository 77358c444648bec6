package com.belsaro.mdc.android.gui.dialog.callback;

import java.io.File;

/**
 * The boolean each method returns is the callback's answer to the chooser for that selection.
 */
public interface FileChooserDialogCallback {
	
	/**
	 * Returned the directory 
	 * @param fileSelected
	 */
	boolean onDirectorySelected(File fileSelected);

	/**
	 * Returned the file 
	 * @param fileSelected
	 */
	boolean onFileSelected(File fileSelected);	

}
