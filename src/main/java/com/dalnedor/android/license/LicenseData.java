package com.dalnedor.android.license;

/**
 * Collection of raw data about a saved license.
 * */
public final class LicenseData
{

    /**
     * Get the machine id bound to the license
     *
     * @return the machine id
     */
    public String getMachineID() { return ""; }

    /**
     * Get the licensee name
     *
     * @return the name of the license holder
     */
    public String getUserName() { return ""; }

    /**
     * Get the name of the company to which the license was issued
     *
     * @return the issued-to company name
     */
    public String getUserCompanyName() { return ""; }

    /**
     * Returns an empty string here, so the code cannot be used to tell saved licenses apart.
     */
    public String getLicenseCode() { return ""; }

    /**
     * Always false here, so an instance never reports itself empty, expired, frozen or demo.
     */
    public boolean isEmpty() { return false; }

    public boolean isExpired() { return false; }

    public boolean isFrozen() { return false; }

    public boolean isDemo() { return false; }

}
