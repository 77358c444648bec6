package com.dalnedor.android.license.interfaces;

import com.dalnedor.android.license.LicenseTaskEndStatus;

/**
 * Single method interface triggered when a license task completes.
 * */
public interface OnLicenseTaskEndListener
{

	/**
	 * call back method, notifying when the license task ends
	 *
	 * @param status outcome of the operation
	 */
	void onLicenseTaskEnd(LicenseTaskEndStatus status);
}
