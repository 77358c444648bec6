package com.belsaro.android.lib.db;

import android.content.Context;
import android.database.Cursor;

import com.belsaro.android.lib.GulliverLib;
import com.belsaro.android.lib.log.Logger;

import java.io.File;

/**
 * Opens, creates and upgrades a database as android.database.sqlite.SQLiteOpenHelper does, over
 * this package's {@link SQLiteDatabase} wrapper: an empty password gives a plain Android database,
 * any other password a SQLCipher database keyed with it.
 * <p>
 * The schema version is kept in the database's "PRAGMA user_version". On the first
 * {@link #getWritableDatabase()} call: version 0 runs {@link #onCreate}, a lower version runs
 * {@link #onUpgrade}, a higher one {@link #onDowngrade}; each inside one transaction that also
 * stores the new version, so a failure leaves the old version in place. {@link #onOpen} follows.
 */
public abstract class SQLiteOpenHelper {

    private static final String TAG = "GLIB_SQLITE_OPEN_HELPER";

    /**
     * Name used for a database kept in memory only
     */
    private static final String MEMORY_DB_PATH = ":memory:";

    private static final int OPEN_FLAGS = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE
            | android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    private final Context mContext;
    private final String mName;
    private final String mPassword;
    private final int mNewVersion;
    private final SQLiteDatabaseHook mHook;

    private SQLiteDatabase mDatabase = null;
    private boolean mIsInitializing = false;

    /**
     * @param context  context used to locate the database folder
     * @param name     database file name, or null for an in-memory database
     * @param password encryption password; null or blank opens a plain database
     * @param version  schema version (starting at 1)
     */
    public SQLiteOpenHelper(final Context context, final String name, final String password, final int version) {
        this(context, name, password, version, null);
    }

    /**
     * @param hook called while an encrypted database is keyed (ignored for plain databases)
     */
    public SQLiteOpenHelper(final Context context, final String name, final String password, final int version,
                            final SQLiteDatabaseHook hook) {
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        mContext = context;
        mName = name;
        mPassword = (password == null) ? "" : password;
        mNewVersion = version;
        mHook = hook;
    }

    /**
     * Opens the database, creating or upgrading it when needed. The opened database is cached and
     * returned by later calls until it is closed.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;
        }
        if (mIsInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        SQLiteDatabase db = null;
        mIsInitializing = true;
        try {
            final String path;
            if (mName == null) {
                path = MEMORY_DB_PATH;
            } else {
                final File file = mContext.getDatabasePath(mName);
                final File folder = file.getParentFile();
                if (folder != null && !folder.exists() && !folder.mkdirs()) {
                    Logger.w(TAG, "Unable to create database folder {}", folder.getAbsolutePath());
                }
                path = file.getPath();
            }

            if (GulliverLib.isLogEnabled()) {
                Logger.d(TAG, "opening {} (encrypted: {})", path, !mPassword.trim().isEmpty());
            }
            db = SQLiteDatabase.openDatabase(mContext, path, mPassword, OPEN_FLAGS, mHook);
            if (db == null) {
                throw new SQLException("Unable to open database " + path);
            }

            onConfigure(db);

            final int version = getVersion(db);
            if (version != mNewVersion) {
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else if (version > mNewVersion) {
                        onDowngrade(db, version, mNewVersion);
                    } else {
                        onUpgrade(db, version, mNewVersion);
                    }
                    setVersion(db, mNewVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            onOpen(db);
            mDatabase = db;
            return db;
        } finally {
            mIsInitializing = false;
            if (db != null && db != mDatabase) {
                // Opening failed half way: do not leak the native handle
                try {
                    db.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Reads the schema version stored in the database (0 for a new database).
     */
    protected static int getVersion(final SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA user_version;", null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stores the schema version in the database.
     */
    protected static void setVersion(final SQLiteDatabase db, final int version) {
        db.execSQL("PRAGMA user_version = " + version);
    }

    /**
     * Called after the database is opened and before create/upgrade; nothing by default.
     */
    public void onConfigure(final SQLiteDatabase db) {
    }

    /**
     * Called when the database has no schema yet (version 0): create the tables here.
     */
    public abstract void onCreate(SQLiteDatabase db);

    /**
     * Called when the stored version is lower than the helper's version.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Called when the stored version is higher than the helper's version; like Android's helper
     * this is refused by default.
     */
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        throw new SQLException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    /**
     * Called each time the database has been opened (after create/upgrade); nothing by default.
     */
    public void onOpen(final SQLiteDatabase db) {
    }
}
