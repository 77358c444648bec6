package com.dalnedor.android.license;

/**
 * A wrapper class containing all license data needed to generate a new license
 * */
public class RequireLicenseData {
	
	/**
	 * Outcomes of setPromoCodeFromLicenseString. Only OK means a promo code was extracted and
	 * stored in this instance.
	 */
	public static enum PromoCodeFromLicenseResult
	{
		/**
		 * The requested file was not found 
		 */
		ERROR_FILE_NOT_FOUND,
		
		/**
		 * The data in the file could not be parsed
		 */
		ERROR_FILE_PARSING,
		
		/**
		 * The promo code has not been found
		 */
		ERROR_PROMOCODE_NOT_FOUND,
		
		/**
		 * The certificate has not been found
		 */
		ERROR_CERTIFICATE_NOT_FOUND,
		
		/**
		 * Everything went ok, successfully retrieved the promo code
		 */
		OK
	}

	/**
	 * Checks the provided data
	 * */
	public boolean isDataValid()
	{
		// Always false here, so any check that gates requireLicense on this result will refuse
		// every set of data, whatever the setters received.
		return false;

	}

	/**
	 * Extracts the promotion code from a license code and saves it within this license instance.
	 * @param p_licenseCode license code
	 * @return the outcome of the promocode retrieval operation
	 * */
	public PromoCodeFromLicenseResult setPromoCodeFromLicenseString(String p_licenseCode)
	{
		// Returns ERROR_CERTIFICATE_NOT_FOUND for every input, null included, and stores nothing,
		// so callers must handle that outcome even with a well-formed license code.
		return PromoCodeFromLicenseResult.ERROR_CERTIFICATE_NOT_FOUND;
	}


	/**
	 * Set the user's name which is required in order to generate a new license
	 * 
	 * @param i_userName
	 *            name of the person
	 * */
	public void setUserName( String i_userName)
	{

	}

	/**
	 * Set the user's name of the company to which the license should be
	 * associated
	 * 
	 * @param i_userCompanyName
	 *            name of the company
	 * */
	public void setUserCompanyName( String i_userCompanyName)
	{

	}

	/**
	 * Set the user's mail address which is required in order to generate a new
	 * license
	 * 
	 * @param i_userMailPECAddress
	 *            mail address
	 * */
	public void setUserMailPECAddress( String i_userMailPECAddress)
	{
	}

	/**
	 * Set the user's telephone numbers, needed to generate a new license
	 * 
	 * @param i_userTels
	 *            telephone numbers
	 * */
	public void setUserTels( String i_userTels)
	{

	}

	/**
	 * Set the user's residence zip code which is required in order to generate a
	 * new license
	 * 
	 * @param i_userResidenceZipCode
	 *            zip code
	 * */
	public void setUserResidenceZipCode( String i_userResidenceZipCode)
	{

	}

	/**
	 * Set the user's residence country which is required in order to generate a
	 * new license
	 * 
	 * @param i_userResidenceCountry
	 *            country code
	 * */
	public void setUserResidenceCountry( String i_userResidenceCountry)
	{

	}
}
