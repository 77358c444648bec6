/*
 * Stores named integer values in the uid table, one row per uidname, and maps rows to Uuid objects
 * holding that name and its int value. Each write binds uidname, uid and a modified flag stored as
 * 1 or 0 by position against AppDb.TABLE_UID.getColumns(), and updates and deletes locate the row
 * by uidname alone. Two public constants give fixed uidname values for callers to use as keys.
 * Query and insert-or-replace execution go through inherited ADAOMdc helpers, with this class
 * supplying the SQL text and the row mapping.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.datamodel.Uuid;

import java.util.List;

@SuppressWarnings({"SpellCheckingInspection", "UnusedDeclaration"})
class DAOUuid extends ADAOMdc {

    /**
     * UUID name for answers group.
     * DO NOT MODIFY THE UUID NAME!
     */
    public static final String UUID_NAME_ANSWERSGROUP = "answersgroup";
    // Another fixed uidname key; since this text is stored verbatim in the uidname column,
    // changing it would stop existing rows from being found by getRecord(String).
    public static final String UUID_NAME_QUESTIONNAIRESDRAFTS = "questionnairesdrafts";
    
    /*package*/ DAOUuid(SQLiteDatabase db) {
        super(db, AppDb.TABLE_UID);
    }

  public Uuid getRecord(String uidname) throws Exception {

      StringBuilder query = new StringBuilder();
      // Looks up one row by exact uidname; the single result of executeOneQuerySQL is cast to
      // Uuid.
      query.append("SELECT ").append(AppDb.TABLE_UID.getColumns())
           .append(" FROM  ").append(AppDb.TABLE_UID.getName())
           .append(" WHERE uidname= ? ");

        // Prepare the statement
       final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());
	   sqliteStatement.setString(1,uidname);

       // Execute the query
        return (Uuid) executeOneQuerySQL(sqliteStatement);
  }


  /**
  * Get all records
  */
    @SuppressWarnings("rawtypes")
    public List getRecord() throws Exception {
         

        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(AppDb.TABLE_UID.getColumns())
             .append(" FROM  ").append(AppDb.TABLE_UID.getName())
       
       ;
        

        // Prepare the statement
        final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());

        // Execute the query
        return executeQuerySQL(sqliteStatement);
    }


    public int insertRecord(Object obj, boolean modified) throws Exception {
        Uuid item = (Uuid) obj;

        StringBuilder query = new StringBuilder();
        // The three placeholders are filled by position, so getColumns() must list uidname, uid
        // and modified in that order.
        query.append("INSERT INTO ").append(AppDb.TABLE_UID.getName())
             .append(" ( ").append(AppDb.TABLE_UID.getColumns()).append(" ) ")
             .append(" VALUES ( ?,?,? ) ");

        // Prepare the statement
       final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());

  		sqliteStatement.setString(1, item.getUidName());
  		sqliteStatement.setInt(2, item.getUid());
  		sqliteStatement.setInt(3, (modified==true)?1:0);

        // Execute the query
        return executeUpdateSQL(sqliteStatement);
    }


    public int updateRecord(Object obj, boolean modified) throws Exception {
        Uuid item = (Uuid) obj;

        StringBuilder query = new StringBuilder();
        // Only uid and the flag change; uidname is the WHERE key, so it is bound last at position
        // 3.
        query.append("UPDATE ").append(AppDb.TABLE_UID.getName()).append(" SET ")
             .append(" uid = ? ,modified = ? ")
             .append(" WHERE ")
             .append(" uidname = ? ");

        // Prepare the statement
       final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());

  		sqliteStatement.setInt(1, item.getUid());
  		sqliteStatement.setInt(2, (modified==true)?1:0);
        sqliteStatement.setString(3, item.getUidName());

        // Execute the query
        return executeUpdateSQL(sqliteStatement);
    }


   public int deleteRecord(Object obj) throws Exception {
        Uuid item = (Uuid) obj;

       StringBuilder query = new StringBuilder();
       // Only the name of the passed object is used to pick the row to remove.
       query.append("DELETE FROM ").append(AppDb.TABLE_UID.getName())
            .append(" WHERE uidname= ? ");

        // Prepare the statement
       final DAOStatement sqliteStatement = DAOStatement.prepareStatement(query.toString());
	   sqliteStatement.setString(1,item.getUidName());

       // Execute the query
        return executeUpdateSQL(sqliteStatement);
   }
    
    
    
    public int massiveInsertOrReplaceRecord(Object obj, boolean modified) throws Exception {
        Uuid item = (Uuid) obj;

        // Get the statement
        final DAOStatement sqliteStatement = getMassiveInsertOrReplaceStatement();

  		// Bound in the same order as insertRecord onto the statement held by the base class, and
  		// the execute call below takes no statement, so it acts on that shared one.
  		sqliteStatement.setString(1, item.getUidName());
  		sqliteStatement.setInt(2, item.getUid());
  		sqliteStatement.setInt(3, (modified==true)?1:0);

        // Execute the query
        return executeMassiveInsertOrReplaceSQL();
    }


@Override
    protected Object getRecordFromResultSet(DAOResultset resultset) throws Exception {
	    // Reads uidname as text and uid as int by column name; the modified column is not read
	    // into the object.
	    return new Uuid(
	            resultset.getString("uidname"),
	            resultset.getInt("uid")
	        );
    }
  
    
    protected StringBuilder getSqlStatementForMassiveInsertOrReplace(){
        StringBuilder query = new StringBuilder();
        query.setLength(0);
        // INSERT OR REPLACE makes SQLite delete a row that conflicts on a unique or primary key
        // and insert the new one, so re-saving a name overwrites its value rather than failing.
        query.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_UID.getName());
        query.append(" ( ").append(AppDb.TABLE_UID.getColumns()).append(" ) ");
        query.append(" VALUES ( ?,?,? ) ");

        return query;
    }    
    
}
