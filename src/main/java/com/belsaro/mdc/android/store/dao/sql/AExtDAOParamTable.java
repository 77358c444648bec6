/*
 * Adds a lookup of parameter-table rows by category to the DAO it extends. The query is built from
 * AppDb's table name and column list, and every matching row comes back in an untyped list.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.app.AppDb;

import java.util.List;

public class AExtDAOParamTable extends DAOParamTable {

    protected AExtDAOParamTable(SQLiteDatabase db) {
        super(db);
    }

    /**
     * The category is bound as a parameter rather than spliced into the SQL text.
     */
    public List getRecord(String paramcategory) throws Exception {
        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append("SELECT ");
        sqlStatement.append(AppDb.TABLE_PARAMTABLE.getColumns());
        sqlStatement.append(" FROM  ").append(AppDb.TABLE_PARAMTABLE.getName());
        sqlStatement.append(" WHERE paramcategory= ?");
        DAOStatement stmt = DAOStatement.prepareStatement(sqlStatement.toString());
        stmt.setString(1, paramcategory);
        return executeQuerySQL(stmt);
    }


}
