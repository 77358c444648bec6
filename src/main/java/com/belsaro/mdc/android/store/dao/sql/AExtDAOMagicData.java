/*
 * Reads, flags and deletes rows of the magic-data table by bundle id, optionally narrowed by group
 * id and category. Each method builds its SQL from the table name and column list held by
 * AppDb.TABLE_MAGICDATA and binds the filter values as positional parameters. The statement then
 * goes to the inherited query or update executor. deleteSent instead empties the whole table and
 * does not pass failures on to its caller.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.datamodel.MagicData;

import java.util.List;

public class AExtDAOMagicData extends DAOMagicData {

    private static final String TAG = "AEXT_DAO_MAGIC_DATA";


    protected AExtDAOMagicData(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Parameters are bound in the order their placeholders appear: bundle id, then group id, then
     * category. The result is a list of every matching row, not a single record.
     */
    public List<MagicData> getRecord(String bundleid, String groupid, String category) throws Exception {
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("SELECT ");
        sqlStatement.append(AppDb.TABLE_MAGICDATA.getColumns());
        sqlStatement.append(" FROM  ").append(AppDb.TABLE_MAGICDATA.getName());
        sqlStatement.append(" WHERE bundleid= ? AND groupid= ? AND category= ? ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1, bundleid);
        stmt.setString(2, groupid);
        stmt.setString(3, category);
        return executeQuerySQL(stmt);
    }

    /**
     * Broadest lookup: it returns all rows of the bundle whatever their group or category.
     */
    public List<MagicData> getRecord(String bundleid) throws Exception {
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("SELECT ");
        sqlStatement.append(AppDb.TABLE_MAGICDATA.getColumns());
        sqlStatement.append(" FROM  ").append(AppDb.TABLE_MAGICDATA.getName());
        sqlStatement.append(" WHERE bundleid= ?");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1, bundleid);
        return executeQuerySQL(stmt);
    }


    public List<MagicData> getRecord(String bundleid, String groupid) throws Exception {
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("SELECT ");
        sqlStatement.append(AppDb.TABLE_MAGICDATA.getColumns());
        sqlStatement.append(" FROM  ").append(AppDb.TABLE_MAGICDATA.getName());
        sqlStatement.append(" WHERE bundleid= ? AND groupid= ?");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1, bundleid);
        stmt.setString(2, groupid);
        return executeQuerySQL(stmt);
    }

    /**
     * Sets the modified column to the given int on every row of the bundle and group pair, across
     * all categories. The new value takes placeholder 1 because SET comes before WHERE, and the
     * result is the count from executeUpdateSQL.
     */
    public int updateModified(String bundleid, String groupid, int modified) throws Exception {
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("UPDATE ").append(AppDb.TABLE_MAGICDATA.getName());
        sqlStatement.append(" SET  modified = ? ");
        sqlStatement.append(" WHERE  bundleid = ? ");
        sqlStatement.append(" AND groupid = ? ");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setInt(1, modified);
        stmt.setString(2, bundleid);
        stmt.setString(3, groupid);
        return executeUpdateSQL(stmt);
    }

    /**
     * Removes every row of the bundle and group pair, across all categories, and returns the count
     * reported by executeUpdateSQL.
     */
    public int deleteRecord(String bundleid, String groupid) throws Exception {
        StringBuffer sqlStatement = new StringBuffer();
        sqlStatement.append("DELETE FROM ").append(AppDb.TABLE_MAGICDATA.getName());
        sqlStatement.append(" WHERE bundleid= ?");
        sqlStatement.append(" AND groupid= ?");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1, bundleid);
        stmt.setString(2, groupid);
        return executeUpdateSQL(stmt);
    }

    /**
     * Elimina tutti i record della tabella
     */
    public void deleteSent() {
        StringBuilder deleteSql = new StringBuilder();
        deleteSql.append("DELETE FROM ");
        deleteSql.append(AppDb.TABLE_MAGICDATA.getName());

        int result = 0;
        // Exceptions are printed and logged here but not rethrown, so callers get no sign of a
        // failed delete. The debug log carries the deleted-row count.
        try {
            result = executeUpdateSQL(DAOStatement.prepareStatement(deleteSql.toString()));
            Logger.d(TAG, "deleteSent(): {}", result);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, e, "deleteSent");
        }
    }




}
