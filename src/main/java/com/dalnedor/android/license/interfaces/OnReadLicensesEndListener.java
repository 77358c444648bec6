package com.dalnedor.android.license.interfaces;

import com.dalnedor.android.license.LicenseData;

import java.util.List;

/**
 * Defines the callback which will be triggered when licensing data has been read.
 * */
public interface OnReadLicensesEndListener
{

	/**
	 * call back method, notifying when the async-getAllLicenseData task ends
	 *
	 * @param p_list List of all objects representing the licensing data
	 */
	void onReadLicense(List<LicenseData> p_list);

}
