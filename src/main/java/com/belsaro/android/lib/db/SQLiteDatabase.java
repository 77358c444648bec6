package com.belsaro.android.lib.db;

import android.content.Context;
import android.database.Cursor;

import com.belsaro.android.lib.GulliverLib;
import com.belsaro.android.lib.log.Logger;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Wraps either a plain Android database or a SQLCipher database; exactly one of the two fields is
 * set, and every method forwards to whichever is non-null.
 */
public class SQLiteDatabase {
    /**
     * Log tag
     */
    public static final String TAG = "GLIB_SQLITE_DATABASE";

    /**
     * Wrapped db interface
     */
    private net.sqlcipher.database.SQLiteDatabase sqLiteDatabaseCph = null;

    /**
     * Wrapped db interface
     */
    private android.database.sqlite.SQLiteDatabase sqLiteDatabase = null;

    /**
     * Constructor
     *
     * @param sqLiteDatabaseCph
     */
    public SQLiteDatabase(final net.sqlcipher.database.SQLiteDatabase sqLiteDatabaseCph) {
        super();
        sqLiteDatabase = null;
        this.sqLiteDatabaseCph = sqLiteDatabaseCph;
    }

    /**
     * Constructor
     *
     * @param sqLiteDatabase
     */
    public SQLiteDatabase(final android.database.sqlite.SQLiteDatabase sqLiteDatabase) {
        super();
        sqLiteDatabaseCph = null;
        this.sqLiteDatabase = sqLiteDatabase;
    }

    /**
     * Causes the SQLCipher native library to be loaded. 
     * 
     * @param context
     */
    static void loadLibs(final Context context) {
        try {
            final long ts = System.currentTimeMillis();
            // The SQLCipher native library has to be loaded before any SQLCipher database is
            // opened; failures are printed and not rethrown.
            net.sqlcipher.database.SQLiteDatabase.loadLibs(context);
            if(GulliverLib.isLogEnabled()){
                Logger.d(SQLiteDatabase.TAG, "SQLiteDatabase.loadLibs ts: " + (System.currentTimeMillis() - ts));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open the database.
     *
     * @param context application context.
     * @param path
     * @param flags open flags
     */
    public static SQLiteDatabase openDatabase(final Context context, final String path, final int flags) {
        return SQLiteDatabase.openDatabase(context, path, "", flags);
    }

    /**
     * Open the database.
     *
     * @param context application context.
     * @param path
     * @param password Authentication password to access database.
     * @param flags open flags
     */
    public static SQLiteDatabase openDatabase(final Context context, final String path, final String password, final int flags) {
        return SQLiteDatabase.openDatabase(context, path, password, flags, null);
    }

    /**
     * Open the database. An empty password opens a plain database, otherwise
     * an encrypted SQLCipher database is opened.
     *
     * @param context application context.
     * @param path
     * @param password Authentication password to access database.
     * @param flags open flags
     */
    public static SQLiteDatabase openDatabase(final Context context, final String path, String password, final int flags, final SQLiteDatabaseHook sqLiteDatabaseHook) {

        // A null password is treated as empty, and surrounding blanks are removed, so "  " opens a
        // plain database.
        password = (password == null) ? "" : password.trim();

        if(GulliverLib.isLogEnabled()){
            Logger.d(SQLiteDatabase.TAG, "SQLiteDatabase.loadLibs openDatabase encrypted: " + !password.isEmpty());
        }


        if(password.isEmpty()){
            // Plain path: the SQLiteDatabaseHook argument is never called here.
            final android.database.sqlite.SQLiteDatabase sqLiteDatabase = android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags);
            return new SQLiteDatabase(sqLiteDatabase);
        }
        else{
            loadLibs(context);
            // The caller's hook is optional; the SQLCipher callbacks give it a new wrapper around
            // the same native database each time.
            final net.sqlcipher.database.SQLiteDatabase sqLiteDatabaseCph = net.sqlcipher.database.SQLiteDatabase.openDatabase(path, password, null, flags, new net.sqlcipher.database.SQLiteDatabaseHook()
            {
                public void preKey(final net.sqlcipher.database.SQLiteDatabase database) {
                    if(sqLiteDatabaseHook!=null)
                        sqLiteDatabaseHook.preKey(new SQLiteDatabase(database));
                }
                public void postKey(final net.sqlcipher.database.SQLiteDatabase database) {
                    if(sqLiteDatabaseHook!=null)
                        sqLiteDatabaseHook.postKey(new SQLiteDatabase(database));
                }
            });
            return new SQLiteDatabase(sqLiteDatabaseCph);
        }

    }

    /**
     * Encrypt a database file
     * 
     * @param context application context.
     * @param plainFile	 Plain database File 
     * @param encryptedFile	Output encrypted database file 
     * @param password Password for encrypt database file
     * 
     * @return true if file was encrypted correctly without errors
     */
    public static boolean encrypt(final Context context, final File plainFile, final File encryptedFile, final String password) {
        if(GulliverLib.isLogEnabled()){
            Logger.d(SQLiteDatabase.TAG, "SQLiteDatabase.encrypt");
        }
        boolean status = false;
        try {
            if (plainFile.exists())	 {
                loadLibs(context);
                if(GulliverLib.isLogEnabled()){
                    Logger.d(SQLiteDatabase.TAG, "SQLiteDatabase.encrypt plain db file exist");
                }
                // Export goes to a ".tmp" file beside the target first, so the target file is only
                // written once the export has finished.
                final String filePath = encryptedFile.getAbsolutePath() + ".tmp";
                final File tmpFile = new File(filePath);
                FileUtils.touch(tmpFile);
                final long ts = System.currentTimeMillis();

                if(GulliverLib.isLogEnabled()){
                    Logger.d(SQLiteDatabase.TAG, "SQLiteDatabase.encrypt start conversion");
                }
                // The plain file is opened through SQLCipher with an empty key, which reads it as
                // an unencrypted database.
                final net.sqlcipher.database.SQLiteDatabase existing_db = net.sqlcipher.database.SQLiteDatabase.openDatabase(plainFile.getAbsolutePath(), "", null, net.sqlcipher.database.SQLiteDatabase.OPEN_READWRITE);
                // Single quotes are doubled so the literals cannot be broken out of
                final String quotedPath = tmpFile.getPath().replace("'", "''");
                // A null password is treated as empty and surrounding blanks are removed, the same
                // way openDatabase handles the key.
                final String quotedPassword = ((password == null) ? "" : password.trim()).replace("'", "''");
                existing_db.rawExecSQL("ATTACH DATABASE '" + quotedPath + "' AS encrypted KEY '" + quotedPassword + "';");
                // sqlcipher_export copies schema and data from the main database into the attached
                // encrypted one.
                existing_db.rawExecSQL("SELECT sqlcipher_export('encrypted');");
                existing_db.rawExecSQL("DETACH DATABASE encrypted;");
                // The database is closed before copying so the exported file is complete on disk.
                existing_db.close();

                if(GulliverLib.isLogEnabled()){
                    Logger.d(SQLiteDatabase.TAG, "SQLiteDatabase.encrypt end conversion ts: " + (System.currentTimeMillis() - ts));
                }

                final long ts2 = System.currentTimeMillis();

                FileUtils.copyFile(tmpFile, encryptedFile);

                if(GulliverLib.isLogEnabled()){
                    Logger.d(SQLiteDatabase.TAG, "SQLiteDatabase.encrypt tmp file copied ts: " + (System.currentTimeMillis() - ts2));
                }

                FileUtils.deleteQuietly(tmpFile);
                // The plain source file is deleted only after the copy succeeded; an exception
                // earlier leaves it in place and returns false.
                FileUtils.deleteQuietly(plainFile);

                if(GulliverLib.isLogEnabled()){
                    Logger.d(SQLiteDatabase.TAG, "SQLiteDatabase.encrypt encrypted");
                }

                status = true;
            }
            else {
                if(GulliverLib.isLogEnabled()){
                    Logger.d(SQLiteDatabase.TAG, "SQLiteDatabase.encrypt " + plainFile.getAbsolutePath() + " not found");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Close the database.
     */
    public void close() {
        if(sqLiteDatabase!=null)
            sqLiteDatabase.close();
        else if(sqLiteDatabaseCph!=null)
            sqLiteDatabaseCph.close();
    }

    /**
     * @return true while the database is open
     */
    public boolean isOpen() {
        return sqLiteDatabase != null ? sqLiteDatabase.isOpen() : sqLiteDatabaseCph.isOpen();
    }

    /**
     * Enable write-ahead logging; on SQLCipher databases locking is disabled instead.
     */
    public void enableWriteAheadLogging() {
        // Plain databases switch to write-ahead logging; SQLCipher databases only have locking
        // turned off, which is a different behaviour.
        if(sqLiteDatabase!=null)
            sqLiteDatabase.enableWriteAheadLogging();
        else if(sqLiteDatabaseCph!=null)
            sqLiteDatabaseCph.setLockingEnabled(false);
    }

    /**
     * Disable write-ahead logging; on SQLCipher databases locking is enabled instead.
     */
    public void disableWriteAheadLogging() {
        if(sqLiteDatabase!=null)
            sqLiteDatabase.disableWriteAheadLogging();
        else if(sqLiteDatabaseCph!=null)
            sqLiteDatabaseCph.setLockingEnabled(true);
    }

    /**
     * Begin a transaction.
     */
    public void beginTransaction() {
        if(sqLiteDatabase!=null)
            sqLiteDatabase.beginTransaction();
        else if(sqLiteDatabaseCph!=null)
            sqLiteDatabaseCph.beginTransaction();
    }

    /**
     * Mark the current transaction as successful.
     */
    public void setTransactionSuccessful() {
        if(sqLiteDatabase!=null)
            sqLiteDatabase.setTransactionSuccessful();
        else if(sqLiteDatabaseCph!=null)
            sqLiteDatabaseCph.setTransactionSuccessful();
    }

    /**
     * End a transaction.
     */
    public void endTransaction() {
        if(sqLiteDatabase!=null)
            sqLiteDatabase.endTransaction();
        else if(sqLiteDatabaseCph!=null)
            sqLiteDatabaseCph.endTransaction();
    }

    /**
     * Runs the provided SQL and returns a Cursor over the result set.
     *
     * @param sql SQL query to execute.
     * @return Cursor object, positioned before the first entry.
     */
    public Cursor rawQuery(final String sql, final String[] selectionArgs){
        // Returns null only when neither database is set.
        if(sqLiteDatabase!=null)
            return sqLiteDatabase.rawQuery(sql, selectionArgs);
        else if(sqLiteDatabaseCph!=null)
            return sqLiteDatabaseCph.rawQuery(sql, selectionArgs);

        return null;
    }

    /**
     * Execute a single SQL statement that is not a query, with bind arguments
     * 
     * @param sql : parametrized sql query
     * @param bindArgs
     *            : parameters' array
     */
    public void execSQL(final String sql, final Object[] bindArgs){
        if(sqLiteDatabase!=null)
            sqLiteDatabase.execSQL(sql, bindArgs);
        else if(sqLiteDatabaseCph!=null)
            sqLiteDatabaseCph.execSQL(sql, bindArgs);
    }

    /**
     * Execute a single SQL statement that is not a query
     * 
     * @param sql : sql statement
     */
    public void execSQL(final String sql){
        if(sqLiteDatabase!=null)
            sqLiteDatabase.execSQL(sql);
        else if(sqLiteDatabaseCph!=null)
            sqLiteDatabaseCph.execSQL(sql);
    }

    /**
     * Returns null when no database is set; otherwise the native statement is wrapped so both
     * engines share one type.
     */
    public SQLiteStatement compileStatement(final String sql){
        if(sqLiteDatabase!=null)
            return new SQLiteStatement(sqLiteDatabase.compileStatement(sql));
        else if(sqLiteDatabaseCph!=null)
            return new SQLiteStatement(sqLiteDatabaseCph.compileStatement(sql));

        return null;
    }

}
