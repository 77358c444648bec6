package com.dalnedor.android.namirialfea.license;

import com.dalnedor.android.license.LicenseData;
import com.dalnedor.android.license.RequireLicenseData;
import com.dalnedor.android.license.interfaces.OnLicenseTaskEndListener;
import com.dalnedor.android.license.interfaces.OnReadLicensesEndListener;

import java.util.List;

/**
 * Entry point for the licensing of the fea sdk.
 * */
public final class FeaLicense
{
	/**
	 * Returns null, so every call made through this accessor needs a null check first.
	 */
	public static FeaLicense getInstance()
	{
		return null;
	}

	/**
	 * Requires a signature license to be set on the device.
	 * @param p_licenseData the object with the data required to generate the license.
	 * @param p_licenseTaskEndListener callback triggered when the operation ends.
	 */
	public void requireLicense(RequireLicenseData p_licenseData, OnLicenseTaskEndListener p_licenseTaskEndListener)
	{

	}

	/**
	 * Reads all the available licenses.
	 * @param p_listener callback method which will be triggered in the caller when the operation has been performed.
	 * @return the licensing data.
	 */
	public List<LicenseData> getAllLicenseData(OnReadLicensesEndListener p_listener)
	{
		// Returns null rather than an empty list; results should be taken from the listener, and
		// the return value null-checked.
		return null;
	}

}
