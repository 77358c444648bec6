package com.dalnedor.android.namirialfeagui.pdf;

/**
 * Utility class that holds pre-flight methods needed before sdk usage and other utilities
 * */
public class PDFUtils
{

   /**
    * Make sure this method is called on top of the fea sdk before using any of its available features
    * @param p_SerialNumber the serial code of the license which you intend to use
    * @param p_userName the name of the license holder
    * @param p_userCompany the name of the company to which the provided license has been released
    * @return true if the sdk has been activated
    */
    public static boolean activateSDK(String p_SerialNumber, String p_userName, String p_userCompany)
    {
        // Returns true for any serial, name and company, null included, so a true result proves
        // nothing about the values passed.
        return true;
    }

}
