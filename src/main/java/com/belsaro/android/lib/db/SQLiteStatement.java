package com.belsaro.android.lib.db;

/**
 * Wraps a compiled statement of either a plain Android database or a SQLCipher database; exactly
 * one of the two fields is set and every method forwards to it. Bind positions are 1-based.
 */
public class SQLiteStatement {

    private static final String TAG = "GLIB_SQLITE_STATEMENT";

    /**
     * Wrapped SQLCipher statement
     */
    private net.sqlcipher.database.SQLiteStatement sqLiteStatementCph = null;

    /**
     * Wrapped plain statement
     */
    private android.database.sqlite.SQLiteStatement sqLiteStatement = null;

    /**
     * Each constructor sets one field and no method reassigns either, so the backend is fixed for
     * the object's life.
     */
    public SQLiteStatement(final android.database.sqlite.SQLiteStatement sqLiteStatement) {
        super();
        this.sqLiteStatement = sqLiteStatement;
    }

    public SQLiteStatement(final net.sqlcipher.database.SQLiteStatement sqLiteStatementCph) {
        super();
        this.sqLiteStatementCph = sqLiteStatementCph;
    }

    /**
     * Binds a long value at the 1-based position.
     */
    public void bindLong(final int index, final long value) {
        // When neither statement is set, binds, execute and close do nothing.
        if (sqLiteStatement != null)
            sqLiteStatement.bindLong(index, value);
        else if (sqLiteStatementCph != null)
            sqLiteStatementCph.bindLong(index, value);
    }

    /**
     * Binds a double value; a null value binds SQL NULL.
     */
    public void bindDouble(final int index, final Double value) {
        // Checked before dispatch so both backends get bindNull instead of unboxing null, which
        // would throw NullPointerException.
        if (value == null) {
            bindNull(index);
            return;
        }
        // The plain statement is checked first; the SQLCipher one is used only when it is absent.
        if (sqLiteStatement != null)
            sqLiteStatement.bindDouble(index, value);
        else if (sqLiteStatementCph != null)
            sqLiteStatementCph.bindDouble(index, value);
    }

    /**
     * Binds a string value; a null value binds SQL NULL (the native statements reject null).
     */
    public void bindString(final int index, final String value) {
        if (value == null) {
            bindNull(index);
            return;
        }
        if (sqLiteStatement != null)
            sqLiteStatement.bindString(index, value);
        else if (sqLiteStatementCph != null)
            sqLiteStatementCph.bindString(index, value);
    }

    /**
     * Binds SQL NULL at the 1-based position.
     */
    public void bindNull(final int index) {
        if (sqLiteStatement != null)
            sqLiteStatement.bindNull(index);
        else if (sqLiteStatementCph != null)
            sqLiteStatementCph.bindNull(index);
    }

    /**
     * Clears all bindings; unbound parameters are NULL on the next execution.
     */
    public void clearBindings() {
        if (sqLiteStatement != null)
            sqLiteStatement.clearBindings();
        else if (sqLiteStatementCph != null)
            sqLiteStatementCph.clearBindings();
    }

    /**
     * Executes a statement that returns no data (e.g. CREATE, DROP).
     */
    public void execute() {
        if (sqLiteStatement != null)
            sqLiteStatement.execute();
        else if (sqLiteStatementCph != null)
            sqLiteStatementCph.execute();
    }

    /**
     * Executes an INSERT.
     *
     * @return the row id of the inserted row, -1 on failure
     */
    public long executeInsert() {
        if (sqLiteStatement != null)
            return sqLiteStatement.executeInsert();
        else if (sqLiteStatementCph != null)
            return sqLiteStatementCph.executeInsert();
        // Reached only when nothing is wrapped; -1 is the same value the wrapped executeInsert
        // uses for failure.
        return -1;
    }

    /**
     * Executes an UPDATE or DELETE.
     *
     * @return the number of rows changed
     */
    public int executeUpdateDelete() {
        if (sqLiteStatement != null)
            return sqLiteStatement.executeUpdateDelete();
        else if (sqLiteStatementCph != null)
            return sqLiteStatementCph.executeUpdateDelete();
        // With nothing wrapped, reports zero rows changed instead of failing.
        return 0;
    }

    /**
     * Executes a query returning one row with one numeric column.
     */
    public long simpleQueryForLong() {
        if (sqLiteStatement != null)
            return sqLiteStatement.simpleQueryForLong();
        else if (sqLiteStatementCph != null)
            return sqLiteStatementCph.simpleQueryForLong();
        // A query has no neutral result, so unlike the execute methods an empty wrapper throws
        // here.
        throw new SQLException(TAG + ": no statement");
    }

    /**
     * Executes a query returning one row with one text column.
     */
    public String simpleQueryForString() {
        if (sqLiteStatement != null)
            return sqLiteStatement.simpleQueryForString();
        else if (sqLiteStatementCph != null)
            return sqLiteStatementCph.simpleQueryForString();
        throw new SQLException(TAG + ": no statement");
    }

    /**
     * Releases the compiled statement.
     */
    public void close() {
        // The reference is kept after closing, so the wrapper must not be used again.
        if (sqLiteStatement != null)
            sqLiteStatement.close();
        else if (sqLiteStatementCph != null)
            sqLiteStatementCph.close();
    }
}
