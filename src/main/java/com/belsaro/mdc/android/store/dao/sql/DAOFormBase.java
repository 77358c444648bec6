/*
 * Stores FormBase objects in the AppDb.TABLE_FORMBASE table, keyed by control_name, with SQL
 * assembled from that table's name and column list. Inserts and inserts-or-replace bind
 * control_name, definition and the modified flag to positions 1 to 3. This only lines up if
 * getColumns() lists the columns in that same order. For bulk writes,
 * getSqlStatementForMassiveInsertOrReplace provides the INSERT OR REPLACE text.
 * massiveInsertOrReplaceRecord binds one model to the statement from
 * getMassiveInsertOrReplaceStatement and then executes it.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAO2;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.datamodel.FormBase;

import java.util.List;

public class DAOFormBase extends DAO2{

	/**
	 * Package-private constructor, so instances are created only from this package. The descriptor
	 * passed up is the one used for every table name and column list below.
	 */
	DAOFormBase(SQLiteDatabase sqlLite) {
		super(sqlLite, AppDb.TABLE_FORMBASE);
	}


	/**
	 * Unfiltered, unordered select that returns all rows of the table in one list.
	 */
	public List getRecord() throws Exception  {
		List listFormBase = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ").append(AppDb.TABLE_FORMBASE.getColumns());
		sb.append(" FROM  ").append(AppDb.TABLE_FORMBASE.getName());

		listFormBase = executeQuerySQL( DAOStatement.prepareStatement(sb.toString()) );
		return listFormBase;
	}

	/**
	 * Looks up a single row by control_name, passed as a bound parameter. The result is cast to
	 * FormBase.
	 */
	public FormBase getRecord( String controlName ) throws Exception {
		Object o = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ").append(AppDb.TABLE_FORMBASE.getColumns());
		sb.append(" FROM  ").append(AppDb.TABLE_FORMBASE.getName());
		sb.append( " WHERE control_name= ? " );

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		pStmt.setString(1, controlName );

		o = executeOneQuerySQL( pStmt );
		return (FormBase) o;
	}


	/**
	 * The first placeholder is control_name and the second is definition. The third stores
	 * flagModified as 1 when true and 0 when false.
	 */
	public int insertRecord( Object modelObj, boolean flagModified ) throws Exception {

		FormBase theModel = (FormBase) modelObj;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ").append(AppDb.TABLE_FORMBASE.getName());
		sb.append(" ( ").append(AppDb.TABLE_FORMBASE.getColumns()).append(" ) ");
		sb.append(" VALUES ( ?,?,? ) ");

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		pStmt.setString(1, theModel.getControl_name() );
		pStmt.setString(2, theModel.getDefinition() );
		pStmt.setInt(3, flagModified ? 1 : 0 );

		return executeUpdateSQL( pStmt );
	}


	/**
	 * Uses the same binding order as insertRecord. The values must be bound before
	 * executeMassiveInsertOrReplaceSQL runs, because that call receives no statement.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(Object modelObj,
											boolean flagModified) throws Exception {

		int ris=0;
		FormBase theModel = (FormBase) modelObj;
		DAOStatement pStmt = getMassiveInsertOrReplaceStatement();

		pStmt.setString(1, theModel.getControl_name() );
		pStmt.setString(2, theModel.getDefinition() );
		pStmt.setInt(3, flagModified ? 1 : 0 );

		ris = executeMassiveInsertOrReplaceSQL();

		return ris;
	}


	/**
	 * Placeholder positions: definition is 1, modified is 2 and control_name is 3, counted by
	 * numparam++ in the order the SQL text lists them. The key column is used only for matching
	 * and is never rewritten.
	 */
	public int updateRecord( Object modelObj, boolean flagModified ) throws Exception {
		FormBase theModel = (FormBase) modelObj;
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ").append(AppDb.TABLE_FORMBASE.getName()).append(" SET ");
		sb.append(" definition = ? ");
		sb.append(",modified = ? ");
		sb.append(" WHERE ");
		sb.append(" control_name = ? ");

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		int numparam=1;
		pStmt.setString(numparam++, theModel.getDefinition() );
		pStmt.setInt(numparam++, (flagModified ? 1 : 0) );
		pStmt.setString(numparam++, theModel.getControl_name() );

		return executeUpdateSQL( pStmt );
	}


	/**
	 * Deletes by control_name alone. The definition in the model has no effect on which row goes.
	 */
	public int deleteRecord( Object modelObj ) throws Exception {

		FormBase theModel = (FormBase) modelObj;
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ").append(AppDb.TABLE_FORMBASE.getName());
		sb.append( " WHERE control_name= ? " );

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		pStmt.setString(1, theModel.getControl_name() );

		return executeUpdateSQL( pStmt );
	}

	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder sb = new StringBuilder();
		sb.setLength( 0 );
		sb.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_FORMBASE.getName());
		sb.append(" (  ").append(AppDb.TABLE_FORMBASE.getColumns()).append(" ) ");
		sb.append(" VALUES ( ?,?,? ) ");
		return sb;
	}


	/**
	 * Returns control_name, the same column used by the lookup, update and delete filters.
	 */
	protected Object getRecordKeyFromModelInterface( Object modelObject ) throws Exception {
		FormBase m = (FormBase) modelObject;
		return m.getControl_name();
	}



	/**
	 * Reads control_name and definition by column name. The modified column is left out of the
	 * model.
	 */
	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new FormBase(rs.getString("control_name"),rs.getString("definition") );
	}

}
