/*
 * Maps ParamTable objects to rows of the parameter table and back, with each row identified by the
 * pair paramcategory and paramname. Writes bind five text custom fields, the key pair, paramvalue,
 * three long and two double custom fields and a modified flag stored as 1 or 0, all by position
 * against the column list from AppDb.TABLE_PARAMTABLE.getColumns(). Besides single-row lookup,
 * update and delete, one overload removes a whole category at once. Execution and the shared
 * insert-or-replace statement go through inherited ADAOMdc helpers; this class supplies the SQL
 * text, the record key and the row-to-object mapping.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.datamodel.ParamTable;

import java.util.List;

class DAOParamTable extends ADAOMdc {

    /*package*/ DAOParamTable(SQLiteDatabase db) {
        // The same table constant supplies the name and column list used by every statement in
        // this class.
        super(db, AppDb.TABLE_PARAMTABLE);
    }


  public ParamTable getRecord(String paramcategory, String paramname) throws Exception {

      StringBuilder query = new StringBuilder();
      // Both key parts must match; a lookup by paramname alone is not offered, because a name is
      // only meaningful within its category here.
      query.append("SELECT ").append(AppDb.TABLE_PARAMTABLE.getColumns())
           .append(" FROM  ").append(AppDb.TABLE_PARAMTABLE.getName())
           .append(" WHERE paramcategory= ? AND paramname= ? ");

        // Prepare the statement
       final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());
	   sqliteStatement.setString(1,paramcategory);
	   sqliteStatement.setString(2,paramname);

       // Execute the query
        return (ParamTable) executeOneQuerySQL(sqliteStatement);
  }


  /**
  * Get all records
  */
    @SuppressWarnings("rawtypes")
    public List getRecord() throws Exception {
         

        StringBuilder query = new StringBuilder();
        // No ORDER BY is given, so SQL leaves the order of rows in the returned list unspecified.
        query.append("SELECT ").append(AppDb.TABLE_PARAMTABLE.getColumns())
             .append(" FROM  ").append(AppDb.TABLE_PARAMTABLE.getName())
       
       ;
        

        // Prepare the statement
        final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());

        // Execute the query
        return executeQuerySQL(sqliteStatement);
    }


    public int insertRecord(Object obj, boolean modified) throws Exception {
        ParamTable item = (ParamTable) obj;

        StringBuilder query = new StringBuilder();
        // The fourteen placeholders are filled by position, so getColumns() must list custom1 to
        // custom5, paramcategory, paramname, paramvalue, custom6, custom7, custom8, custom10,
        // custom9 and modified in that order.
        query.append("INSERT INTO ").append(AppDb.TABLE_PARAMTABLE.getName())
             .append(" ( ").append(AppDb.TABLE_PARAMTABLE.getColumns()).append(" ) ")
             .append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");

        // Prepare the statement
       final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());

  		sqliteStatement.setString(1, item.getCustom1());
        sqliteStatement.setString(2, item.getCustom2());
        sqliteStatement.setString(3, item.getCustom3());
        sqliteStatement.setString(4, item.getCustom4());
        sqliteStatement.setString(5, item.getCustom5());
        sqliteStatement.setString(6, item.getParamcategory());
        sqliteStatement.setString(7, item.getParamname());
        sqliteStatement.setString(8, item.getParamvalue());
  		// custom6 to custom8 are bound as long values, while custom10 and custom9 are bound as
  		// doubles.
  		sqliteStatement.setLong(9, item.getCustom6());
  		sqliteStatement.setLong(10, item.getCustom7());
  		sqliteStatement.setLong(11, item.getCustom8());
  		// custom10 takes position 12 and custom9 position 13, the same reversed order used in
  		// updateRecord and in the constructor call of getRecordFromResultSet.
  		sqliteStatement.setDouble(12, item.getCustom10());
  		sqliteStatement.setDouble(13, item.getCustom9());
  		// The boolean is stored as an integer, true as 1 and false as 0, and is not read back into
  		// the object.
  		sqliteStatement.setInt(14, (modified==true)?1:0);

        // Execute the query
        return executeUpdateSQL(sqliteStatement);
    }

    public int massiveInsertOrReplaceRecord(Object obj, boolean modified) throws Exception {
        ParamTable item = (ParamTable) obj;

        // Get the statement
        final DAOStatement sqliteStatement = getMassiveInsertOrReplaceStatement();

  		// Bound in the same order as insertRecord onto the statement held by the base class,
  		// matching the fourteen placeholders of getSqlStatementForMassiveInsertOrReplace; the
  		// following execute call takes no statement and acts on that shared one.
  		sqliteStatement.setString(1, item.getCustom1());
        sqliteStatement.setString(2, item.getCustom2());
        sqliteStatement.setString(3, item.getCustom3());
        sqliteStatement.setString(4, item.getCustom4());
        sqliteStatement.setString(5, item.getCustom5());
        sqliteStatement.setString(6, item.getParamcategory());
        sqliteStatement.setString(7, item.getParamname());
        sqliteStatement.setString(8, item.getParamvalue());
  		sqliteStatement.setLong(9, item.getCustom6());
  		sqliteStatement.setLong(10, item.getCustom7());
  		sqliteStatement.setLong(11, item.getCustom8());
  		sqliteStatement.setDouble(12, item.getCustom10());
  		sqliteStatement.setDouble(13, item.getCustom9());
  		sqliteStatement.setInt(14, (modified==true)?1:0);

        // Execute the query
        return executeMassiveInsertOrReplaceSQL();
    }


    public int updateRecord(Object obj, boolean modified) throws Exception {
        ParamTable item = (ParamTable) obj;

        StringBuilder query = new StringBuilder();
        // Both key columns are left out of SET, so after the twelve SET placeholders paramcategory
        // is bound at 13 and paramname at 14.
        query.append("UPDATE ").append(AppDb.TABLE_PARAMTABLE.getName()).append(" SET ")
             .append(" custom1 = ? ,custom2 = ? ,custom3 = ? ,custom4 = ? ,custom5 = ? ,paramvalue = ? ,custom6 = ? ,custom7 = ? ,custom8 = ? ,custom10 = ? ,custom9 = ? ,modified = ? ")
             .append(" WHERE ")
             .append(" paramcategory = ?  AND paramname = ? ");

        // Prepare the statement
       final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());

  		sqliteStatement.setString(1, item.getCustom1());
        sqliteStatement.setString(2, item.getCustom2());
        sqliteStatement.setString(3, item.getCustom3());
        sqliteStatement.setString(4, item.getCustom4());
        sqliteStatement.setString(5, item.getCustom5());
        sqliteStatement.setString(6, item.getParamvalue());
  		sqliteStatement.setLong(7, item.getCustom6());
  		sqliteStatement.setLong(8, item.getCustom7());
  		sqliteStatement.setLong(9, item.getCustom8());
  		sqliteStatement.setDouble(10, item.getCustom10());
  		sqliteStatement.setDouble(11, item.getCustom9());
  		sqliteStatement.setInt(12, (modified==true)?1:0);
        sqliteStatement.setString(13, item.getParamcategory());
        sqliteStatement.setString(14, item.getParamname());

        // Execute the query
        return executeUpdateSQL(sqliteStatement);
    }


   public int deleteRecord(Object obj) throws Exception {
        ParamTable item = (ParamTable) obj;

       StringBuilder query = new StringBuilder();
       query.append("DELETE FROM ").append(AppDb.TABLE_PARAMTABLE.getName())
            .append(" WHERE paramcategory= ? AND paramname= ? ");

        // Prepare the statement
       final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());
	   // Only the two key fields of the passed object decide which single row is removed.
	   sqliteStatement.setString(1,item.getParamcategory());
	   sqliteStatement.setString(2,item.getParamname());

       // Execute the query
        return executeUpdateSQL(sqliteStatement);
   }
	
	
	
  /**
   * Removes every row of one category regardless of name: deleteRecord("ui") deletes the rows
   * ("ui","lang") and ("ui","theme") but leaves ("net","lang").
   */
  public int deleteRecord(String paramcategory) throws Exception {

      StringBuilder query = new StringBuilder();
      query.append("DELETE FROM ").append(AppDb.TABLE_PARAMTABLE.getName())
           .append(" WHERE paramcategory= ? ");

	  // Prepare the statement
	 final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());
	  sqliteStatement.setString(1,paramcategory);

	 // Execute the query
	  return executeUpdateSQL(sqliteStatement);
}
    
    
    // ------------------------------------------------------------------------
    /**
     * Sql "INSERT" statement
     */
    @Override
    protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {

        StringBuilder sql = new StringBuilder();
        sql.setLength(0);
        // INSERT OR REPLACE makes SQLite delete a row that conflicts on a unique or primary key
        // and insert the new one instead of failing.
        sql.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_PARAMTABLE.getName());
        sql.append(" (  ").append(AppDb.TABLE_PARAMTABLE.getColumns()).append(" ) ");
        sql.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
        
        return sql;
    }
    
    
    protected Object getRecordKeyFromObject(Object obj){

        ParamTable item = (ParamTable) obj;

		// The key joins category and name with no separator: category "gen" and name "lang" give
		// "genlang"; a null part is appended as the text null.
		StringBuilder recordKey = new StringBuilder();
		recordKey.append(item.getParamcategory())
			     .append(item.getParamname());

        return recordKey.toString();
    }


@Override
    protected Object getRecordFromResultSet(DAOResultset resultset) throws Exception {
	    // Columns are read by name, so result-set order does not matter; the modified column is
	    // not read, and custom10 is passed before custom9 as the constructor expects.
	    return new ParamTable(
	            resultset.getString("custom1"),
	            resultset.getString("custom2"),
	            resultset.getString("custom3"),
	            resultset.getString("custom4"),
	            resultset.getString("custom5"),
	            resultset.getString("paramcategory"),
	            resultset.getString("paramname"),
	            resultset.getString("paramvalue"),
	            resultset.getLong("custom6"),
	            resultset.getLong("custom7"),
	            resultset.getLong("custom8"),
	            resultset.getDouble("custom10"),
	            resultset.getDouble("custom9")
	        );
    }
    
}
