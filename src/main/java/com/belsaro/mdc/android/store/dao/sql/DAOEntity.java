/*
 * Stores Entity values keyed by the combination of table name, record key and field, one row per
 * combination. Unlike the other DAOs here it extends DAO2 directly. Inserts and the batched
 * insert-or-replace bind five placeholders in the column order of AppDb.TABLE_ENTITY: field,
 * reckey, tabname, value, modified flag. Updates, deletes and the keyed lookup match all three key
 * columns together. Models arrive as Object and are cast to Entity.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAO2;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.datamodel.Entity;

import java.util.List;

public class DAOEntity extends DAO2 {


    DAOEntity(SQLiteDatabase db) {
        super(db, AppDb.TABLE_ENTITY);
    }

    /**
     * Arguments arrive in field, reckey, tabname order but are bound tabname first, because that
     * is the order of the WHERE placeholders. Changing either the argument list or the SQL alone
     * would match values against the wrong columns.
     */
    public Entity getRecord(String field, String reckey, String tabname) throws Exception {
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("SELECT ");
        sqlStatement.append(AppDb.TABLE_ENTITY.getColumns());
        sqlStatement.append(" FROM  ").append(AppDb.TABLE_ENTITY.getName());
        sqlStatement.append(" WHERE tabname= ? AND reckey= ? AND field= ? ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1,tabname);
        stmt.setString(2,reckey);
        stmt.setString(3,field);
        // Returns one entity through executeOneQuerySQL.
        return (Entity) executeOneQuerySQL(stmt);
    }

    @Override
    public List getRecord() throws Exception {
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("SELECT ");
        sqlStatement.append(AppDb.TABLE_ENTITY.getColumns());
        sqlStatement.append(" FROM  ").append(AppDb.TABLE_ENTITY.getName());
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        return executeQuerySQL(stmt);
    }

    @Override
    public int insertRecord(Object model, boolean modified) throws Exception {
        Entity entity = (Entity) model;
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("INSERT INTO ").append(AppDb.TABLE_ENTITY.getName());
        sqlStatement.append(" ( ").append(AppDb.TABLE_ENTITY.getColumns()).append(" ) ");
        sqlStatement.append(" VALUES ( ?,?,?,?,? ) ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1,entity.getField());
        stmt.setString(2,entity.getReckey());
        stmt.setString(3,entity.getTabname());
        stmt.setString(4,entity.getValue());
        // The flag is stored as 1 for true and 0 for false.
        stmt.setInt(5,modified ? 1 : 0);
        return executeUpdateSQL(stmt);
    }

    @Override
    public int massiveInsertOrReplaceRecord(Object model, boolean modified) throws Exception {
        Entity entity = (Entity) model;
        DAOStatement stmt = getMassiveInsertOrReplaceStatement();
        stmt.setString(1,entity.getField());
        stmt.setString(2,entity.getReckey());
        stmt.setString(3,entity.getTabname());
        stmt.setString(4,entity.getValue());
        stmt.setInt(5,modified ? 1 : 0);
        return executeMassiveInsertOrReplaceSQL();
    }

    @Override
    public int updateRecord(Object model, boolean modified) throws Exception {
        Entity entity = (Entity) model;
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("UPDATE ").append(AppDb.TABLE_ENTITY.getName());
        sqlStatement.append(" SET  value = ? ,modified = ? ");
        sqlStatement.append(" WHERE  field = ? ");
        sqlStatement.append(" AND reckey = ? ");
        sqlStatement.append(" AND tabname = ? ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1,entity.getValue());
        stmt.setInt(2,modified ? 1 : 0);
        stmt.setString(3,entity.getField());
        stmt.setString(4,entity.getReckey());
        stmt.setString(5,entity.getTabname());
        return executeUpdateSQL(stmt);
    }

    @Override
    public int deleteRecord(Object model) throws Exception {
        // Deletes the one combination of tabname, reckey and field taken from the model; the
        // model's value is not consulted.
        Entity entity = (Entity) model;
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("DELETE FROM ").append(AppDb.TABLE_ENTITY.getName());
        sqlStatement.append(" WHERE tabname= ?");
        sqlStatement.append(" AND reckey= ?");
        sqlStatement.append(" AND field= ? ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1, entity.getTabname());
        stmt.setString(2, entity.getReckey());
        stmt.setString(3, entity.getField());
        return executeUpdateSQL(stmt);
    }

    @Override
    protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
        StringBuilder sqlStatementBuilder = new StringBuilder();
        sqlStatementBuilder.setLength(0);
        // With INSERT OR REPLACE, a row that clashes on a unique key is overwritten rather than
        // rejected.
        sqlStatementBuilder.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_ENTITY.getName());
        sqlStatementBuilder.append(" (  ").append(AppDb.TABLE_ENTITY.getColumns()).append(" ) ");
        sqlStatementBuilder.append(" VALUES ( ?,?,?,?,? ) ");
        return sqlStatementBuilder;
    }

    @Override
    protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
        // The modified column is not read, so entities come back with field, reckey, tabname and
        // value only.
        return new Entity(rs.getString("field"), rs.getString("reckey"), rs.getString("tabname"), rs.getString("value"));
    }

}
