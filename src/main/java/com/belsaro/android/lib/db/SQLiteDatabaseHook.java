package com.belsaro.android.lib.db;

/**
 * Callbacks run while an encrypted database is opened: preKey before the key is applied (e.g. to
 * set cipher pragmas), postKey right after it (e.g. to set the compatibility level). They are not
 * called for plain databases. Both receive a wrapper around the database being opened.
 */
public interface SQLiteDatabaseHook {

    /**
     * Receives this package's wrapper, not the raw SQLCipher database, so only wrapper methods are
     * available.
     */
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
