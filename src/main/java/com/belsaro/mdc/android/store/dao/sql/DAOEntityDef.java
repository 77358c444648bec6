/*
 * Maps EntityDef objects to rows of the AppDb.TABLE_ENTITYDEF table, using tabname as the row key
 * for lookups, updates and deletes. All SQL is built from the table's name and column list. The
 * plain insert and insert-or-replace both bind def, tabname and the modified flag to positions 1
 * to 3. They therefore depend on getColumns() listing those three columns in that order. The
 * insert-or-replace path is split in two: getSqlStatementForMassiveInsertOrReplace provides the
 * SQL text, and massiveInsertOrReplaceRecord binds values to the statement from
 * getMassiveInsertOrReplaceStatement before running it.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAO2;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.datamodel.EntityDef;

import java.util.List;

public class DAOEntityDef extends DAO2{

	/**
	 * Package-private, so only code in this package can create the DAO. The table descriptor
	 * handed to the superclass is the same one the SQL below takes its name and columns from.
	 */
	DAOEntityDef(SQLiteDatabase sqlLite) {
		super(sqlLite, AppDb.TABLE_ENTITYDEF);
	}


	/**
	 * Reads every row with no WHERE or ORDER BY, so the list holds the whole table in whatever
	 * order SQLite returns it.
	 */
	public List getRecord() throws Exception  {
		List listEntityDef = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ").append(AppDb.TABLE_ENTITYDEF.getColumns());
		sb.append(" FROM  ").append(AppDb.TABLE_ENTITYDEF.getName());

		listEntityDef = executeQuerySQL( DAOStatement.prepareStatement(sb.toString()) );
		return listEntityDef;
	}

	/**
	 * Finds one row by tabname, which is bound as a parameter rather than spliced into the SQL
	 * text. The object from executeOneQuerySQL is cast to EntityDef.
	 */
	public EntityDef getRecord( String tabname ) throws Exception {
		Object o = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ").append(AppDb.TABLE_ENTITYDEF.getColumns());
		sb.append(" FROM  ").append(AppDb.TABLE_ENTITYDEF.getName());
		sb.append( " WHERE tabname= ? " );

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		pStmt.setString(1, tabname );

		o = executeOneQuerySQL( pStmt );
		return (EntityDef) o;
	}


	/**
	 * flagModified is stored as 1 or 0 in the third column. Unlike the massive path, this is a
	 * plain INSERT without OR REPLACE.
	 */
	public int insertRecord( Object modelObj, boolean flagModified ) throws Exception {

		EntityDef theModel = (EntityDef) modelObj;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ").append(AppDb.TABLE_ENTITYDEF.getName());
		sb.append(" ( ").append(AppDb.TABLE_ENTITYDEF.getColumns()).append(" ) ");
		sb.append(" VALUES ( ?,?,? ) ");

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		pStmt.setString(1, theModel.getDef() );
		pStmt.setString(2, theModel.getTabname() );
		pStmt.setInt(3, flagModified ? 1 : 0 );

		return executeUpdateSQL( pStmt );
	}


	/**
	 * Binds the same three values as insertRecord, in the same order.
	 * executeMassiveInsertOrReplaceSQL takes no statement argument, so the values must be bound
	 * before it is called.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(Object modelObj,
											boolean flagModified) throws Exception {

		int ris=0;
		EntityDef theModel = (EntityDef) modelObj;
		DAOStatement pStmt = getMassiveInsertOrReplaceStatement();

		pStmt.setString(1, theModel.getDef() );
		pStmt.setString(2, theModel.getTabname() );
		pStmt.setInt(3, flagModified ? 1 : 0 );

		ris = executeMassiveInsertOrReplaceSQL();

		return ris;
	}


	/**
	 * Parameters follow the order of the placeholders: def is 1, modified is 2 and the tabname key
	 * is 3. Reordering the SET or WHERE text means reordering these calls. tabname itself is never
	 * changed by an update.
	 */
	public int updateRecord( Object modelObj, boolean flagModified ) throws Exception {
		EntityDef theModel = (EntityDef) modelObj;
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ").append(AppDb.TABLE_ENTITYDEF.getName()).append(" SET ");
		sb.append(" def = ? ");
		sb.append(",modified = ? ");
		sb.append(" WHERE ");
		sb.append(" tabname = ? ");

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		int numparam=1;
		pStmt.setString(numparam++, theModel.getDef() );
		pStmt.setInt(numparam++, (flagModified ? 1 : 0) );
		pStmt.setString(numparam++, theModel.getTabname() );

		return executeUpdateSQL( pStmt );
	}


	/**
	 * Only tabname is read from the model, so any EntityDef carrying the right key removes the
	 * row.
	 */
	public int deleteRecord( Object modelObj ) throws Exception {

		EntityDef theModel = (EntityDef) modelObj;
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ").append(AppDb.TABLE_ENTITYDEF.getName());
		sb.append( " WHERE tabname= ? " );

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		pStmt.setString(1, theModel.getTabname() );

		return executeUpdateSQL( pStmt );
	}

	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder sb = new StringBuilder();
		sb.setLength( 0 );
		sb.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_ENTITYDEF.getName());
		sb.append(" (  ").append(AppDb.TABLE_ENTITYDEF.getColumns()).append(" ) ");
		sb.append(" VALUES ( ?,?,? ) ");
		return sb;
	}


	/**
	 * The key is tabname, the same column that the single-row lookup, update and delete filter on.
	 */
	protected Object getRecordKeyFromModelInterface( Object modelObject ) throws Exception {
		EntityDef m = (EntityDef) modelObject;
		return m.getTabname();
	}



	/**
	 * Builds the model from the def and tabname columns, read by name. The modified column is not
	 * read back.
	 */
	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new EntityDef(rs.getString("def"),rs.getString("tabname") );
	}

}
