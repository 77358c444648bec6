/*
 * Maps Bundle models to rows of the bundle table: lookup by id, full scan, insert, update, delete
 * and a batched insert-or-replace. SQL is built from AppDb.TABLE_BUNDLE's name and column list.
 * The three insert placeholders must therefore follow that column order: bundle id, bundle values,
 * modified flag. Models arrive as Object and are cast to Bundle, so any other type fails with
 * ClassCastException. Rows read back become Bundles holding only id and values; the modified
 * column is written but never read into the model.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.datamodel.Bundle;

import java.util.List;

class DAOBundle extends ADAOMdc {


    DAOBundle(SQLiteDatabase db) {
        super(db, AppDb.TABLE_BUNDLE);
    }

    /**
     * Returns the single row for the id through executeOneQuerySQL, cast to Bundle.
     */
    public Bundle getRecord(String bundleid) throws Exception {
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("SELECT ");
        sqlStatement.append(AppDb.TABLE_BUNDLE.getColumns());
        sqlStatement.append(" FROM  ").append(AppDb.TABLE_BUNDLE.getName());
        sqlStatement.append(" WHERE bundleid= ? ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1,bundleid);
        return (Bundle) executeOneQuerySQL(stmt);
    }

    @Override
    public List getRecord() throws Exception {
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("SELECT ");
        sqlStatement.append(AppDb.TABLE_BUNDLE.getColumns());
        sqlStatement.append(" FROM  ").append(AppDb.TABLE_BUNDLE.getName());
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        return executeQuerySQL(stmt);
    }

    @Override
    public int insertRecord(Object model, boolean modified) throws Exception {
        Bundle bundle = (Bundle) model;
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("INSERT INTO ").append(AppDb.TABLE_BUNDLE.getName());
        sqlStatement.append(" ( ").append(AppDb.TABLE_BUNDLE.getColumns()).append(" ) ");
        sqlStatement.append(" VALUES ( ?,?,? ) ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1,bundle.getBundleid());
        stmt.setString(2,bundle.getBundlevalues());
        // The boolean modified flag is stored as the integer 1 or 0.
        stmt.setInt(3,modified ? 1 : 0);
        return executeUpdateSQL(stmt);
    }

    @Override
    public int massiveInsertOrReplaceRecord(Object model, boolean modified) throws Exception {
        Bundle bundle = (Bundle) model;
        DAOStatement stmt = getMassiveInsertOrReplaceStatement();
        stmt.setString(1,bundle.getBundleid());
        stmt.setString(2,bundle.getBundlevalues());
        stmt.setInt(3,modified ? 1 : 0);
        return executeMassiveInsertOrReplaceSQL();
    }

    @Override
    public int updateRecord(Object model, boolean modified) throws Exception {
        Bundle bundle = (Bundle) model;
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("UPDATE ").append(AppDb.TABLE_BUNDLE.getName());
        sqlStatement.append(" SET  bundlevalues = ? ,modified = ? ");
        sqlStatement.append(" WHERE  bundleid = ? ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1,bundle.getBundlevalues());
        stmt.setInt(2,modified ? 1 : 0);
        stmt.setString(3,bundle.getBundleid());
        return executeUpdateSQL(stmt);
    }

    @Override
    public int deleteRecord(Object model) throws Exception {
        Bundle bundle = (Bundle) model;
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("DELETE FROM ").append(AppDb.TABLE_BUNDLE.getName());
        sqlStatement.append(" WHERE bundleid= ? ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1,bundle.getBundleid());
        return executeUpdateSQL(stmt);
    }

    @Override
    protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
        StringBuilder sqlStatementBuilder = new StringBuilder();
        sqlStatementBuilder.setLength(0);
        // INSERT OR REPLACE overwrites an existing row that clashes on a unique key instead of
        // failing. This lets a repeated batch load update rows in place.
        sqlStatementBuilder.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_BUNDLE.getName());
        sqlStatementBuilder.append(" (  ").append(AppDb.TABLE_BUNDLE.getColumns()).append(" ) ");
        sqlStatementBuilder.append(" VALUES ( ?,?,? ) ");
        return sqlStatementBuilder;
    }

    /**
     * Supplies the bundle id as the model's record key.
     */
    protected Object getRecordKeyFromModelInterface(Object model) throws Exception {
        return ((Bundle) model).getBundleid() ;
    }

    @Override
    protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
        return new Bundle(rs.getString("bundleid"), rs.getString("bundlevalues"));
    }
}
