/*
 * Maps NotificationHistory objects to rows of the notification-history table and back, building
 * positional SQL whose table name and column list come from AppDb.TABLE_NOTIFICATIONHISTORY. The
 * dttime text serves as the row key for single-record lookup, update, delete and
 * getRecordKeyFromObject. Every write binds seven text fields plus a modified flag stored as 1 or
 * 0, while reads rebuild the object from the seven text columns and do not return that flag.
 * Execution, result reading and the shared insert-or-replace statement go through inherited
 * ADAOMdc helpers; this class supplies the SQL text, the key and the row-to-object mapping.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.datamodel.NotificationHistory;

import java.util.List;

class DAONotificationHistory extends ADAOMdc {

    /*package*/ DAONotificationHistory(SQLiteDatabase db) {
        // The table descriptor handed to the base class is the same constant that supplies the
        // name and column list for every statement below, so a column change there reaches all of
        // them.
        super(db, AppDb.TABLE_NOTIFICATIONHISTORY);
    }


  public NotificationHistory getRecord(String dttime) throws Exception {

      StringBuilder query = new StringBuilder();
      // Selects by exact dttime match, so the caller must pass the timestamp text exactly as it
      // was stored; the single result of executeOneQuerySQL is cast to NotificationHistory.
      query.append("SELECT ").append(AppDb.TABLE_NOTIFICATIONHISTORY.getColumns())
           .append(" FROM  ").append(AppDb.TABLE_NOTIFICATIONHISTORY.getName())
           .append(" WHERE dttime= ? ");

        // Prepare the statement
       final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());
	   sqliteStatement.setString(1,dttime);

       // Execute the query
        return (NotificationHistory) executeOneQuerySQL(sqliteStatement);
  }


  /**
  * Get all records
  */
    @SuppressWarnings("rawtypes")
    public List getRecord() throws Exception {
         

        StringBuilder query = new StringBuilder();
        // Sorts by dttime descending, so the first element of the returned list holds the greatest
        // dttime value.
        query.append("SELECT ").append(AppDb.TABLE_NOTIFICATIONHISTORY.getColumns())
             .append(" FROM  ").append(AppDb.TABLE_NOTIFICATIONHISTORY.getName())
       
       
            .append(" ORDER BY  dttime DESC");
        

        // Prepare the statement
        final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());

        // Execute the query
        return executeQuerySQL(sqliteStatement);
    }


    public int insertRecord(Object obj, boolean modified) throws Exception {
        NotificationHistory item = (NotificationHistory) obj;

        StringBuilder query = new StringBuilder();
        // The eight placeholders are filled by position, so getColumns() must list custom1 to
        // custom5, dttime, message and modified in that order; any other order there would write
        // values into the wrong columns.
        query.append("INSERT INTO ").append(AppDb.TABLE_NOTIFICATIONHISTORY.getName())
             .append(" ( ").append(AppDb.TABLE_NOTIFICATIONHISTORY.getColumns()).append(" ) ")
             .append(" VALUES ( ?,?,?,?,?,?,?,? ) ");

        // Prepare the statement
       final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());

  		sqliteStatement.setString(1, item.getCustom1());
        sqliteStatement.setString(2, item.getCustom2());
        sqliteStatement.setString(3, item.getCustom3());
        sqliteStatement.setString(4, item.getCustom4());
        sqliteStatement.setString(5, item.getCustom5());
        sqliteStatement.setString(6, item.getDttime());
        sqliteStatement.setString(7, item.getMessage());
  		// The boolean is stored as an integer, true as 1 and false as 0; getRecordFromResultSet
  		// never reads it back.
  		sqliteStatement.setInt(8, (modified==true)?1:0);

        // Execute the query
        return executeUpdateSQL(sqliteStatement);
    }

    public int massiveInsertOrReplaceRecord(Object obj, boolean modified) throws Exception {
        NotificationHistory item = (NotificationHistory) obj;

        // Get the statement
        final DAOStatement sqliteStatement = getMassiveInsertOrReplaceStatement();

  		sqliteStatement.setString(1, item.getCustom1());
        sqliteStatement.setString(2, item.getCustom2());
        sqliteStatement.setString(3, item.getCustom3());
        sqliteStatement.setString(4, item.getCustom4());
        sqliteStatement.setString(5, item.getCustom5());
        sqliteStatement.setString(6, item.getDttime());
        sqliteStatement.setString(7, item.getMessage());
  		sqliteStatement.setInt(8, (modified==true)?1:0);

        // Execute the query
        return executeMassiveInsertOrReplaceSQL();
    }


    public int updateRecord(Object obj, boolean modified) throws Exception {
        NotificationHistory item = (NotificationHistory) obj;

        StringBuilder query = new StringBuilder();
        // dttime is left out of SET and used only in WHERE, so its placeholder is the eighth and
        // last and is bound after modified.
        query.append("UPDATE ").append(AppDb.TABLE_NOTIFICATIONHISTORY.getName()).append(" SET ")
             .append(" custom1 = ? ,custom2 = ? ,custom3 = ? ,custom4 = ? ,custom5 = ? ,message = ? ,modified = ? ")
             .append(" WHERE ")
             .append(" dttime = ? ");

        // Prepare the statement
       final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());

  		sqliteStatement.setString(1, item.getCustom1());
        sqliteStatement.setString(2, item.getCustom2());
        sqliteStatement.setString(3, item.getCustom3());
        sqliteStatement.setString(4, item.getCustom4());
        sqliteStatement.setString(5, item.getCustom5());
        sqliteStatement.setString(6, item.getMessage());
  		sqliteStatement.setInt(7, (modified==true)?1:0);
        sqliteStatement.setString(8, item.getDttime());

        // Execute the query
        return executeUpdateSQL(sqliteStatement);
    }


   public int deleteRecord(Object obj) throws Exception {
        NotificationHistory item = (NotificationHistory) obj;

       StringBuilder query = new StringBuilder();
       // Only dttime is read from the passed object; its other fields play no part in choosing the
       // row to remove.
       query.append("DELETE FROM ").append(AppDb.TABLE_NOTIFICATIONHISTORY.getName())
            .append(" WHERE dttime= ? ");

        // Prepare the statement
       final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());
	   sqliteStatement.setString(1,item.getDttime());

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
        // and insert the new one, where the plain INSERT of insertRecord would fail on such a
        // conflict.
        sql.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_NOTIFICATIONHISTORY.getName());
        sql.append(" (  ").append(AppDb.TABLE_NOTIFICATIONHISTORY.getColumns()).append(" ) ");
        sql.append(" VALUES ( ?,?,?,?,?,?,?,? ) ");
        
        return sql;
    }
    
    
    protected Object getRecordKeyFromObject(Object obj){

        NotificationHistory item = (NotificationHistory) obj;

        // The record key is the dttime string itself, the same value the WHERE clauses of
        // getRecord, updateRecord and deleteRecord match on.
        return item.getDttime();
    }


@Override
    protected Object getRecordFromResultSet(DAOResultset resultset) throws Exception {
	    // Columns are read by name, so their order in the result set does not matter; the
	    // constructor takes the seven text values as custom1 to custom5, dttime, message.
	    return new NotificationHistory(
	            resultset.getString("custom1"),
	            resultset.getString("custom2"),
	            resultset.getString("custom3"),
	            resultset.getString("custom4"),
	            resultset.getString("custom5"),
	            resultset.getString("dttime"),
	            resultset.getString("message")
	        );
    }
    
}
