package com.dalnedor.android.namirialfea.license;

import com.dalnedor.android.license.LicenseData;
import com.dalnedor.android.license.LicenseTaskEndStatus;
import com.dalnedor.android.license.RequireLicenseData;
import com.dalnedor.android.license.interfaces.OnLicenseTaskEndListener;
import com.dalnedor.android.license.interfaces.OnReadLicensesEndListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point for the licensing of the fea sdk.
 * */
public final class FeaLicense
{
	private static final FeaLicense INSTANCE = new FeaLicense();

	/**
	 * The one instance. This shell holds no licence and grants none.
	 */
	public static FeaLicense getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Requires a signature license to be set on the device.
	 * @param p_licenseData the object with the data required to generate the license.
	 * @param p_licenseTaskEndListener callback triggered when the operation ends.
	 */
	public void requireLicense(RequireLicenseData p_licenseData, OnLicenseTaskEndListener p_licenseTaskEndListener)
	{
		// No licensing service behind this shell: every request is refused.
		p_licenseTaskEndListener.onLicenseTaskEnd(LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND);
	}

	/**
	 * Reads all the available licenses.
	 * @param p_listener callback method which will be triggered in the caller when the operation has been performed.
	 * @return the licensing data.
	 */
	public List<LicenseData> getAllLicenseData(OnReadLicensesEndListener p_listener)
	{
		// No licence is ever stored on the device: the listener gets an empty list.
		List<LicenseData> licenses = new ArrayList<>();
		p_listener.onReadLicense(licenses);
		return licenses;
	}

}
