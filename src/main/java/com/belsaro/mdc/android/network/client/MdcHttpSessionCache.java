/*
 * Keeps the current MdcHttpSession as JSON in the app's shared preferences under one key. It also
 * moves a session found in a leftover file in the app files directory into preferences. getSession
 * prefers the file: it parses it, stores the result with setSession and deletes the file.
 * Otherwise it parses the preference value. clearSession blanks the preference and deletes the
 * file. setSession and clearSession log and swallow errors, while reading preferences in
 * getSession can throw to the caller.
 */
package com.belsaro.mdc.android.network.client;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.App;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class MdcHttpSessionCache {

    public static final String TAG = "HTTP_SESSION_CACHE";

    private static final String SESSION_CACHE_FILE_NAME = "mdcsession.dat";

    private static final String DEF_MDC_APP_SESSION = "com.belsaro.mdc.android.app.DEF_MDC_APP_SESSION";

    /**
     * Private constructor because all members are static.
     */
    private MdcHttpSessionCache() {}

    // -------------------------------------------------------------------------
    // Set session
    // -------------------------------------------------------------------------

    public static void setSession(MdcHttpSession session) {
        Logger.d(TAG,"setSession in encrypted shared preferences");

        try {
            // commit writes synchronously, so the value is stored before the method returns. A
            // null session fails on toJson, and the failure is only logged.
            App.getSharedPreferencesInstance()
                    .edit()
                    .putString(DEF_MDC_APP_SESSION, session.toJson())
                    .commit();

        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }

    }

    // -------------------------------------------------------------------------
    // Clear session
    // -------------------------------------------------------------------------

    public static void clearSession() {

        Logger.d(TAG,"clearSession");

        // -------------------------------------------------------------------------
        // Remove encrypted shared preferences if exists
        // -------------------------------------------------------------------------
        try {
            // Keeps the key with an empty value instead of removing it. That is the same default
            // getSession reads for an absent key, so both cases parse alike.
            App.getSharedPreferencesInstance()
                    .edit()
                    .putString(DEF_MDC_APP_SESSION, "")
                    .commit();

        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }

        // -------------------------------------------------------------------------
        // Remove old file mdcsession.dat if exists
        // -------------------------------------------------------------------------
        try {
            File fileCache = new File(App.getInstance().getFilesDir(), SESSION_CACHE_FILE_NAME);
            // The result of delete is ignored, so a file that cannot be deleted is read again on
            // the next getSession.
            if(fileCache.exists())
                fileCache.delete();

        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }

    }

    // -------------------------------------------------------------------------
    // Get session
    // -------------------------------------------------------------------------

    public static MdcHttpSession getSession() {
        MdcHttpSession session = null;

        File fileCache = new File(App.getInstance().getFilesDir(), SESSION_CACHE_FILE_NAME);
        // The file is checked first, so a leftover file overrides whatever is in preferences.
        if (fileCache.exists()) {
            Logger.d(TAG,"Found old "+SESSION_CACHE_FILE_NAME+" saved file, retrieving data and removing old file..."
                    +fileCache.getAbsolutePath());
            try {
                String strObject = FileUtils.readFileToString(fileCache, "UTF-8");
                session = MdcHttpSession.fromJson(strObject, MdcHttpSession.class);
                // The session is stored in preferences before the file is deleted, so the data is
                // not lost in between. If reading or parsing fails, the file is kept and null is
                // returned.
                MdcHttpSessionCache.setSession(session);
                fileCache.delete();

            } catch (Exception e) {
                Logger.d(TAG,e.getMessage());
            }
        } else {
            Logger.d(TAG,"getSession from encrypted shared preferences");
            // No try here: errors from preferences or parsing reach the caller.
            session =  MdcHttpSession.fromJson(
                    App.getSharedPreferencesInstance().getString(DEF_MDC_APP_SESSION, ""),
                    MdcHttpSession.class
            );
        }

        return session;
    }

    /**
     * Indica se la sessione è presente
     */
    static boolean sessionExists() {
        // Runs a full getSession, so a leftover file is migrated and deleted as a side effect.
        boolean exists = getSession() != null;
        Logger.d(TAG, "sessionExists " + exists);
        return exists;
    }
}
