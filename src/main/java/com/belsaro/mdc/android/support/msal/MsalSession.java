/*
 * Stores the Graph access token and the signed-in account id as strings in a private
 * shared-preferences file, and reads them back, giving null when nothing is saved.
 */
package com.belsaro.mdc.android.support.msal;

import android.content.Context;
import android.content.SharedPreferences;

public class MsalSession {

    public static final String FILE_PREFS = "FilePrefs_IntuneMDC";
    public static final String TOKEN = "mstoken";
    public static final String AAD_ID = "msaadID";

    private static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(FILE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in the file, not just the two below; apply writes to disk asynchronously,
     * though reads in the same process see the change at once.
     */
    static void clearPrefs(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
    }

    static void saveToken(Context context, String token) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(TOKEN, token);
        editor.apply();
    }

    public static String getToken(Context context) {
        return getSharedPreferences(context).getString(TOKEN, null);
    }

    static void saveAadID(Context context, String aadID) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(AAD_ID, aadID);
        editor.apply();
    }

    static String getAadID(Context context) {
        return getSharedPreferences(context).getString(AAD_ID, null);
    }

}
