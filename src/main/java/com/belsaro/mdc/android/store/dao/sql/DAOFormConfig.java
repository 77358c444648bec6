/*
 * Persists FormConfig objects in the AppDb.TABLE_FORMCONFIG table, with name as the row key for
 * lookups, updates and deletes. SQL text is built from the table's name and column list. Inserts
 * and inserts-or-replace bind forms, label, name and the modified flag to positions 1 to 4. This
 * relies on getColumns() listing exactly those four columns in that order. Bulk writes use the
 * INSERT OR REPLACE text from getSqlStatementForMassiveInsertOrReplace.
 * massiveInsertOrReplaceRecord fills the statement from getMassiveInsertOrReplaceStatement one
 * model at a time and executes it.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAO2;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.datamodel.FormConfig;

import java.util.List;

public class DAOFormConfig extends DAO2{

	/**
	 * Package-private, so only classes in this package construct it. The table descriptor is
	 * shared with all the SQL built below.
	 */
	DAOFormConfig(SQLiteDatabase sqlLite) {
		super(sqlLite, AppDb.TABLE_FORMCONFIG);
	}


	/**
	 * Selects every row with no filter or ordering.
	 */
	public List getRecord() throws Exception  {
		List listFormConfig = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ").append(AppDb.TABLE_FORMCONFIG.getColumns());
		sb.append(" FROM  ").append(AppDb.TABLE_FORMCONFIG.getName());

		listFormConfig = executeQuerySQL( DAOStatement.prepareStatement(sb.toString()) );
		return listFormConfig;
	}

	/**
	 * Fetches one row by name, bound as a parameter. The object returned is cast to FormConfig.
	 */
	public FormConfig getRecord( String name ) throws Exception {
		Object o = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ").append(AppDb.TABLE_FORMCONFIG.getColumns());
		sb.append(" FROM  ").append(AppDb.TABLE_FORMCONFIG.getName());
		sb.append( " WHERE name= ? " );

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		pStmt.setString(1, name );

		o = executeOneQuerySQL( pStmt );
		return (FormConfig) o;
	}


	/**
	 * Four placeholders: forms, label and name come from the model, and the fourth is 1 or 0
	 * depending on flagModified.
	 */
	public int insertRecord( Object modelObj, boolean flagModified ) throws Exception {

		FormConfig theModel = (FormConfig) modelObj;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ").append(AppDb.TABLE_FORMCONFIG.getName());
		sb.append(" ( ").append(AppDb.TABLE_FORMCONFIG.getColumns()).append(" ) ");
		sb.append(" VALUES ( ?,?,?,? ) ");

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		pStmt.setString(1, theModel.getForms() );
		pStmt.setString(2, theModel.getLabel() );
		pStmt.setString(3, theModel.getName() );
		pStmt.setInt(4, flagModified ? 1 : 0 );

		return executeUpdateSQL( pStmt );
	}


	/**
	 * Binds forms, label, name and the flag in the same order as insertRecord. This has to happen
	 * before executeMassiveInsertOrReplaceSQL, which takes no statement argument.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(Object modelObj,
											boolean flagModified) throws Exception {

		int ris=0;
		FormConfig theModel = (FormConfig) modelObj;
		DAOStatement pStmt = getMassiveInsertOrReplaceStatement();

		pStmt.setString(1, theModel.getForms() );
		pStmt.setString(2, theModel.getLabel() );
		pStmt.setString(3, theModel.getName() );
		pStmt.setInt(4, flagModified ? 1 : 0 );

		ris = executeMassiveInsertOrReplaceSQL();

		return ris;
	}


	/**
	 * The SET values come first, then the key: forms is 1, label is 2, modified is 3 and name is
	 * 4. Moving a clause in the SQL text requires moving its setter call too. name is only
	 * matched, never updated.
	 */
	public int updateRecord( Object modelObj, boolean flagModified ) throws Exception {
		FormConfig theModel = (FormConfig) modelObj;
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ").append(AppDb.TABLE_FORMCONFIG.getName()).append(" SET ");
		sb.append(" forms = ? ");
		sb.append(",label = ? ");
		sb.append(",modified = ? ");
		sb.append(" WHERE ");
		sb.append(" name = ? ");

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		int numparam=1;
		pStmt.setString(numparam++, theModel.getForms() );
		pStmt.setString(numparam++, theModel.getLabel() );
		pStmt.setInt(numparam++, (flagModified ? 1 : 0) );
		pStmt.setString(numparam++, theModel.getName() );

		return executeUpdateSQL( pStmt );
	}


	/**
	 * Only the model's name is used to choose the row to delete.
	 */
	public int deleteRecord( Object modelObj ) throws Exception {

		FormConfig theModel = (FormConfig) modelObj;
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ").append(AppDb.TABLE_FORMCONFIG.getName());
		sb.append( " WHERE name= ? " );

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		pStmt.setString(1, theModel.getName() );

		return executeUpdateSQL( pStmt );
	}

	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder sb = new StringBuilder();
		sb.setLength( 0 );
		sb.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_FORMCONFIG.getName());
		sb.append(" (  ").append(AppDb.TABLE_FORMCONFIG.getColumns()).append(" ) ");
		sb.append(" VALUES ( ?,?,?,? ) ");
		return sb;
	}


	/**
	 * Returns name, the same column the lookup, update and delete filter on.
	 */
	protected Object getRecordKeyFromModelInterface( Object modelObject ) throws Exception {
		FormConfig m = (FormConfig) modelObject;
		return m.getName();
	}



	/**
	 * Builds the model from forms, label and name, read by column name. The modified column is not
	 * passed to the model.
	 */
	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new FormConfig(rs.getString("forms"),rs.getString("label"),rs.getString("name") );
	}

}
