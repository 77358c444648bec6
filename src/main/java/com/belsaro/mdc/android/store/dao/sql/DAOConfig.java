/*
 * Maps Config key/value pairs to rows of the config table, storing the model key in paramname and
 * the value in paramvalue. SQL is built from AppDb.TABLE_CONFIGTABLE's name and column list. Every
 * insert therefore binds its three placeholders in that column order: name, value, modified flag.
 * Single-row reads go through executeOneQuerySQL, full reads through executeQuerySQL, and writes
 * return the count from executeUpdateSQL. The batched path binds onto a reusable inherited
 * statement whose SQL comes from getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.datamodel.Config;

import java.util.List;

class DAOConfig extends ADAOMdc {


    DAOConfig(SQLiteDatabase db) {
        super(db, AppDb.TABLE_CONFIGTABLE);
    }

    /**
     * Looks up one setting by its name and casts the result to Config.
     */
    public Config getRecord(String paramname) throws Exception {
        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append("SELECT ");
        sqlStatement.append(AppDb.TABLE_CONFIGTABLE.getColumns());
        sqlStatement.append(" FROM  ").append(AppDb.TABLE_CONFIGTABLE.getName());
        sqlStatement.append(" WHERE paramname= ? ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1,paramname);
        return (Config) executeOneQuerySQL(stmt);
    }

    @Override
    public List getRecord() throws Exception {
        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append("SELECT ");
        sqlStatement.append(AppDb.TABLE_CONFIGTABLE.getColumns());
        sqlStatement.append(" FROM  ").append(AppDb.TABLE_CONFIGTABLE.getName());
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        return executeQuerySQL(stmt);
    }

    @Override
    public int insertRecord(Object model, boolean modified) throws Exception {
        Config config = (Config) model;
        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append("INSERT INTO ").append(AppDb.TABLE_CONFIGTABLE.getName());
        sqlStatement.append(" ( ").append(AppDb.TABLE_CONFIGTABLE.getColumns()).append(" ) ");
        sqlStatement.append(" VALUES ( ?,?,? ) ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1, config.getKey());
        stmt.setString(2, config.getValue());
        // true is written as 1 and false as 0.
        stmt.setInt(3, modified ? 1 : 0);
        return executeUpdateSQL(stmt);
    }

    @Override
    public int updateRecord(Object model, boolean modified) throws Exception {
        Config config = (Config) model;
        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append("UPDATE ").append(AppDb.TABLE_CONFIGTABLE.getName());
        sqlStatement.append(" SET  paramvalue = ? ,modified = ? ");
        sqlStatement.append(" WHERE  paramname = ? ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1, config.getValue());
        stmt.setInt(2, modified ? 1 : 0);
        stmt.setString(3, config.getKey());
        return executeUpdateSQL(stmt);
    }

    @Override
    public int deleteRecord(Object model) throws Exception {
        Config config = (Config) model;
        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append("DELETE FROM ").append(AppDb.TABLE_CONFIGTABLE.getName());
        sqlStatement.append(" WHERE paramname= ? ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1, config.getKey());
        return executeUpdateSQL(stmt);
    }

    @Override
    public int massiveInsertOrReplaceRecord(Object model, boolean modified) throws Exception {
        Config config = (Config) model;
        DAOStatement stmt = this.getMassiveInsertOrReplaceStatement();
        stmt.setString(1, config.getKey());
        stmt.setString(2, config.getValue());
        stmt.setInt(3, modified ? 1 : 0);
        return executeMassiveInsertOrReplaceSQL();
    }

    @Override
    protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
        // Rebuilds a Config from paramname and paramvalue; the modified column is not carried into
        // the model.
        return new Config(rs.getString("paramname"), rs.getString("paramvalue"));
    }

    @Override
    protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
        StringBuilder sqlStatementBuilder = new StringBuilder();
        sqlStatementBuilder.setLength(0);
        sqlStatementBuilder.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_CONFIGTABLE.getName());
        sqlStatementBuilder.append(" ( ").append(AppDb.TABLE_CONFIGTABLE.getColumns()).append(" ) ");
        sqlStatementBuilder.append(" VALUES ( ?,?,? ) ");
        return sqlStatementBuilder;
    }

}
