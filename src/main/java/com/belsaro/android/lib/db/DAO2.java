package com.belsaro.android.lib.db;

import android.database.Cursor;

import com.belsaro.android.lib.GulliverLib;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.ClosableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class model pattern DAO
 * 
 */
public abstract class DAO2 {
	
	private final static String TAG = "GLIB_DAO2";

	private static final long unusedStartTime = 0;
	/**
	 * This field is static and shared by every DAO instance and thread, so timings from concurrent
	 * queries can overwrite each other.
	 */
	private static long queryStartTime = unusedStartTime;

	/**
	 * Massive insert or replace prepared statement
	 */
	private DAOStatement pstmtMI = null;

	private SQLiteDatabase db = null;
	private DAOTableDesc table = null;

	protected DAO2(SQLiteDatabase db, DAOTableDesc table) {
		if (GulliverLib.isLogEnabled()) {
			Logger.d(TAG, "DB : " + db);
		}

		this.db = db;
		this.table = table;

		// prepare the statement for the massive insert or replace
		StringBuilder sb = getSqlStatementForMassiveInsertOrReplace();
		// The massive insert statement is prepared once per DAO, reused across calls and only
		// released by close().
		this.pstmtMI = DAOStatement.prepareStatement(sb.toString(), db);
	}

	protected DAOResultset executeRawQuery(DAOStatement sql) throws Exception {
		return new DAOResultset(db.rawQuery(sql.getQuery(),
				sql.getStrParams()));
	}
	
	/**
	 * Execute a query SQL by internally calling to private method executeOneQuerySQL
	 * with trace enabled or disabled depending on GulliverLib tracing system
	 * @param sql a wrapper around a sql statement or prepared statement
	 * @return the record
	 */
	protected Object executeOneQuerySQL(DAOStatement sql) throws Exception {	
		return this.executeOneQuerySQL(sql, GulliverLib.isTraceEnabled());
	}

	/**
	 * Execute a query SQL and return at most one record object
	 * @param sql a wrapper around a sql statement or prepared statement
	 * @return the record
	 */
	private Object executeOneQuerySQL(DAOStatement sql, boolean trace) throws Exception {

		if (trace) {
			Logger.d(TAG, sql.toString());
		}

		
		Cursor cursor = null;
		DAOResultset daoResultset = null;
		
		try {
			Object result = null;

			// execute the query
			cursor = db.rawQuery(sql.getQuery(), sql.getStrParams());

			// now move the cursor to the first row, and should be the only
			daoResultset = new DAOResultset(cursor);
			// Only the first row is read; any further rows are ignored.
			if (daoResultset.first()) {
				result = getRecordFromResultSet(daoResultset);
			}
						
			return result;
		} catch (Exception e) {
			Logger.e(TAG, "executeOneQuerySQL()", e);
			// Any failure is rewrapped in a plain Exception, so callers see the original only as
			// the cause.
			throw new Exception(e);
		} finally {
			// Both the cursor and its wrapper are closed, even when the query throws or returns no
			// row. The statement is left open here, unlike in executeQuerySQL.
			ClosableUtils.closeSilently(cursor);
			ClosableUtils.closeSilently(daoResultset);
		}
	}

	/**
	 * Execute a query SQL by internally calling to private method executeQuerySQL
	 * with trace enabled or disabled depending on GulliverLib tracing system
	 * @param sql a wrapper around a sql statement or prepared statement
	 * @return the list of record objects if any
	 */
	protected List executeQuerySQL(DAOStatement sql) throws Exception {	
		return executeQuerySQL(sql, GulliverLib.isTraceEnabled());
	}

	/**
	 * Execute a query SQL and return a list of record objects in case
	 * the results are more than one or without results if the query 
	 * do not keep any results
	 * NOTE: generic exceptions are thrown in case of error
	 * @return the list of record objects, empty if there are none
	 */
	private List executeQuerySQL(DAOStatement sql, boolean trace) throws Exception {
		
		List resultList = new ArrayList();

		// calculate and log the time spent to perform the query
		if (GulliverLib.isTraceEnabled()) {
			queryStartTime = System.currentTimeMillis();
		}
		if (trace) {
			Logger.d(TAG, sql.toString());
		}

		Cursor cursor = null;
		DAOResultset daoResultset = null;
		
		try {
			Object obj;
			
			// execute the query
			cursor = db.rawQuery(sql.getQuery(), sql.getStrParams());

			// get the DAO object
			daoResultset = new DAOResultset(cursor);

			// The first interval measures the query itself; the clock is then reset so the second
			// log line covers only building the objects.
			if (GulliverLib.isTraceEnabled()) {
				Logger.d(TAG, "Query time : " + (System.currentTimeMillis() - queryStartTime));
				queryStartTime = System.currentTimeMillis();
			}

			// now move the cursor record by record until 
			// it has some records
			while (daoResultset.next()) {
				// create a new record object and
				// in case everything was ok add
				// this new object in the list
				obj = getRecordFromResultSet(daoResultset);
				// Rows for which the subclass returns null are skipped, so the list can be shorter
				// than the cursor.
				if (obj != null) {
					resultList.add(obj);
				}
			}

			if (GulliverLib.isTraceEnabled()) {
				Logger.d(TAG, "Creating obj List time : " + (System.currentTimeMillis() - queryStartTime));
			}
			
			return resultList;
		} catch (Exception e) {
			Logger.e(TAG, "executeQuerySQL()", e);
			throw new Exception(e);						
		} finally {
			ClosableUtils.closeSilently(cursor);
			ClosableUtils.closeSilently(daoResultset);
			// The statement is closed after use, so callers must not pass one they intend to
			// reuse.
			ClosableUtils.closeSilently(sql);
		}
	}	

	/**
	 * Execute a SQL INSERT, SQL UPDATE or SQL DELETE by internally calling to private method executeUpdateSQL
	 * with trace depending on the GulliverLib tracing system
	 * @param sql a wrapper around a sql statement or prepared statement
	 * @return always zero
	 */
	protected int executeUpdateSQL(DAOStatement sql) throws Exception {
		return executeUpdateSQL(sql, GulliverLib.isTraceEnabled());
	}
	

	/**
	 * Execute a SQL INSERT, SQL UPDATE or SQL DELETE
	 * @param sql a wrapper around a sql statement or prepared statement
	 * @param logQuery if enabled, it writes the query string
	 * @return always zero
	 */
	private int executeUpdateSQL(DAOStatement sql, boolean logQuery) throws Exception {
		
		if (logQuery) {
			Logger.d(TAG, sql.toString());
		}
			
		try {
			db.execSQL(sql.getQuery(), sql.getStrParams());			
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage());
			throw new Exception(e);
		} finally {
			// The statement is always closed here, even on failure.
			ClosableUtils.closeSilently(sql);
		}
		// The return value is always zero, whatever the number of affected rows.
		return 0;
	}
	
	/**
	 * Execute a SQL INSERT, SQL REPLACE or SQL UPSERT for multiple records and return it's id if available 
	 * by internally calling to private method executeMassiveInsertOrReplaceSQL with trace disabled
	 * @return the id or zero if not applicable
	 */
	protected int executeMassiveInsertOrReplaceSQL() throws Exception {
		// Tracing is always off on this path, regardless of the global trace flag.
		return executeMassiveInsertOrReplaceSQL(false);
	}
	
	/**
	 * Execute a SQL INSERT, SQL REPLACE or SQL UPSERT for multiple records and return it's id if available.
	 * <p>
	 * In case of replace it returns the id of the new record, but if triggers or replace conflict
	 * constraints are used the error conditions don't set a last inserted id
	 * 
	 * @param traceQuery if enabled, it writes the query string
	 * @return the id or zero if not applicable
	 */
	private int executeMassiveInsertOrReplaceSQL(boolean traceQuery) throws Exception {
		
		if (traceQuery) {
			Logger.d(TAG, pstmtMI.toString());
		}
		
		int lastId = 0;
		// With a compiled statement the new row id is returned; otherwise the raw SQL is executed
		// and the result is zero.
		SQLiteStatement statement = pstmtMI.getSQLiteStatement();

		if (statement != null) {
			// executeInsert returns a long row id; casting to int truncates ids above
			// Integer.MAX_VALUE.
			lastId = (int) statement.executeInsert();
		} else {
			db.execSQL(pstmtMI.getQuery(), pstmtMI.getStrParams());
		}

		return lastId;
	}
	
	/**
	 * Getter per il prepared statement per operazione di inserimento o replace massivo di 
	 * records nel DB. Questo metodo resetta i valori legati al prepared statement.
	 * 
	 * @return the PreparedStatement object for the massive insert or replace
	 * method execution
	 */
	protected DAOStatement getMassiveInsertOrReplaceStatement() {
		// Parameters from the previous record are cleared, so each caller must bind all values
		// again before executing.
		pstmtMI.clearParams();
		return pstmtMI;
	}

	// ======================= Common Methods =================================

	/**
	 * Metodo per la ricerca dei records di una tabella che sono stati trasformati localmente 
	 * e non ancora sincronizzati con il server 
	 */
	public List getModifiedRecord() {
		List list = new ArrayList();
		StringBuilder sb;

		try {
			sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append(table.getColumns());
			sb.append(" FROM  ").append(table.getName());
			sb.append(" WHERE modified = 1");

			// On any error the empty list created above is returned instead of throwing.
			list = executeQuerySQL(DAOStatement.prepareStatement(sb.toString()));
		} catch (Exception e) {
			Logger.e(TAG, "getModifiedRecord()", e);
		}

		return list;
	}

	/**
	 * Metodo per il conteggio di tutti i records di una tabella
	 * 
	 * @return the number of records
	 */
	public int getRecordCount() {

		DAOResultset resultSet = null;
		int count = 0;

		DAOStatement preparedStatement = null;

		StringBuilder sb = new StringBuilder();
		// There are two spaces after FROM; SQLite accepts them.
		sb.append("SELECT COUNT(*) AS nreccount").append(" FROM  ");
		sb.append(table.getName());

		try {
			preparedStatement = DAOStatement.prepareStatement(sb.toString());
			Cursor rawResultSet = db.rawQuery(preparedStatement.getQuery(), preparedStatement.getStrParams());
			resultSet = new DAOResultset(rawResultSet);
			// COUNT(*) yields exactly one row, so the loop sets count once. On error the count
			// stays 0.
			while (resultSet.next()) {
				count = resultSet.getInt("nreccount");
			}
		} catch (Exception e) {
			Logger.e(TAG, "getRecordCount()", e);
		} finally {
			ClosableUtils.closeSilently(resultSet);
			ClosableUtils.closeSilently(preparedStatement);
		}

		return count;
	}

	/**
	 * Abstract method implemented from the subclasses DAO objects should
	 * implement this metho in order to return the sql generic statement that
	 * has to be prepared for executing the massive insert or replace via 
	 * prepared statements
	 * @return the StringBuilder object related to the particular DAO
	 */
	protected abstract StringBuilder getSqlStatementForMassiveInsertOrReplace();

	/**
	 * Abstract method implemented from the subclasses DAO objects should
	 * implement this method from reading data on a SELECT operation
	 * @return the record or null if no record has been found
	 */
	protected abstract Object getRecordFromResultSet(DAOResultset resultSet) throws Exception;
		
	/**
	 * Abstract method implemented from the subclasses DAO objects.
	 * Method to retrieve a list of object records
	 * 
	 * @return List that contains object records
	 */
	protected abstract List getRecord() throws Exception;
	
	/**
	 * Abstract method implemented from the subclasses DAO objects.
	 * Method to insert an object record
	 * This method has to be overrided by the subclasses DAOs because it
	 * depends from the particular record/model object
	 * @param record the object to be inserted
	 * @param traceQuery if true, it writes the query string
	 * @return last inserted id, if any, It should be zero in case of record replace
	 * @throws Exception
	 */
	public abstract int insertRecord(Object record, boolean traceQuery) throws Exception;
	
	/**
	 * Abstract method implemented from the subclasses DAO objects.
	 * Method to update an object record
	 * This method has to be overrided by each subclasses DAOs because it
	 * depends from the particular record/model object
	 * @param record the object to be updated
	 * @param traceQuery if true, it writes the query string
	 * @return int the number of affected records
	 * @throws Exception
	 */
	public abstract int updateRecord(Object record, boolean traceQuery) throws Exception;
	
	/**
	 * Abstract method implemented from the subclasses DAO objects.
	 * Method to massive insert an object record. If found primary key duplicate 
	 * it keeps updated the latest one inserted.<br>
	 * This method has to be overridden by each subclasses DAOs because it
	 * depends from the particular DAO model object.
	 * 
	 * @param record the object record to be inserted or replaced
	 * @param traceQuery if true, it writes the query string
	 * @return int number returned from the SQL query
	 * @throws Exception
	 */
	public abstract int massiveInsertOrReplaceRecord(Object record, boolean traceQuery) throws Exception;
	
	
	/**
	 * Abstract method implemented from the subclasses DAO objects.
	 * Method to delete an object record from DB tables
	 * This method has to be overrided by each subclasses DAOs because it
	 * depends from the particular record/model object
	 * @param record the object to delete from DB
	 * @return int the number of deleted records
	 * @throws Exception
	 * 
	 */
	public abstract int deleteRecord(Object record) throws Exception;
	
	/**
	 * Metodo per la cancellazione di tutti i records di una tabella
	 * 
	 * @throws Exception
	 */
	public void deleteAll() throws Exception {

		// prepare sql for delete
		StringBuilder sb = new StringBuilder();
		// Without a WHERE clause every row of the table is deleted.
		sb.append("DELETE FROM  ").append(table.getName());

		DAOStatement statement = null;
		try {
			// execute the sql
			statement = DAOStatement.prepareStatement(sb.toString());
			// executeUpdateSQL already closes the statement, so the close in finally runs a second
			// time on the same object.
			executeUpdateSQL(statement);
		} catch (Exception e) {
			Logger.e(TAG, "deleteAll()", e);
			throw new Exception(e);
		} finally {
			ClosableUtils.closeSilently(statement);
		}
	}
	
	public void close() {
		// This releases the shared massive insert statement; the DAO should not run massive
		// inserts after it is closed.
		ClosableUtils.closeSilently(pstmtMI);
	}
	
}
