/*
 * Maps MagicData objects to the AppDb.TABLE_MAGICDATA table, where a row is identified by four
 * columns together: bundleid, category, groupid and key. Inserts and inserts-or-replace bind nine
 * model strings and then the modified flag to positions 1 to 10. That order has to match the
 * column list from getColumns(). Lookups, updates and deletes all filter on the same four key
 * columns. Unlike the other DAOs in this package, reading a row also carries the modified column
 * back into the model.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAO2;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.datamodel.MagicData;

import java.util.List;

public class DAOMagicData extends DAO2{

	/**
	 * Package-private, so only this package can create the DAO. The descriptor passed up supplies
	 * the table name and columns used below.
	 */
	DAOMagicData(SQLiteDatabase sqlLite) {
		super(sqlLite, AppDb.TABLE_MAGICDATA);
	}


	/**
	 * Reads the whole table without filtering or ordering.
	 */
	public List getRecord() throws Exception  {
		List listMagicData = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ").append(AppDb.TABLE_MAGICDATA.getColumns());
		sb.append(" FROM  ").append(AppDb.TABLE_MAGICDATA.getName());

		listMagicData = executeQuerySQL( DAOStatement.prepareStatement(sb.toString()) );
		return listMagicData;
	}

	/**
	 * All four key parts must match. Each is bound in the order bundleid, category, groupid, key
	 * to mirror the WHERE text. The result is cast to MagicData.
	 */
	public MagicData getRecord( String bundleid, String category, String groupid, String key ) throws Exception {
		Object o = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ").append(AppDb.TABLE_MAGICDATA.getColumns());
		sb.append(" FROM  ").append(AppDb.TABLE_MAGICDATA.getName());
		sb.append( " WHERE bundleid= ? AND category= ? AND groupid= ? AND key= ? " );

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		pStmt.setString(1, bundleid );
		pStmt.setString(2, category );
		pStmt.setString(3, groupid );
		pStmt.setString(4, key );

		o = executeOneQuerySQL( pStmt );
		return (MagicData) o;
	}


	/**
	 * Positions 1 to 9 take the model fields in the order bundleid, category, clientts, data,
	 * executionparams, executiontype, groupid, key, provider. Position 10 is 1 or 0 from
	 * flagModified.
	 */
	public int insertRecord( Object modelObj, boolean flagModified ) throws Exception {

		MagicData theModel = (MagicData) modelObj;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ").append(AppDb.TABLE_MAGICDATA.getName());
		sb.append(" ( ").append(AppDb.TABLE_MAGICDATA.getColumns()).append(" ) ");
		sb.append(" VALUES ( ?,?,?,?,?,?,?,?,?,? ) ");

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		pStmt.setString(1, theModel.getBundleid() );
		pStmt.setString(2, theModel.getCategory() );
		pStmt.setString(3, theModel.getClientts() );
		pStmt.setString(4, theModel.getData() );
		pStmt.setString(5, theModel.getExecutionparams() );
		pStmt.setString(6, theModel.getExecutiontype() );
		pStmt.setString(7, theModel.getGroupid() );
		pStmt.setString(8, theModel.getKey() );
		pStmt.setString(9, theModel.getProvider() );
		pStmt.setInt(10, flagModified ? 1 : 0 );

		return executeUpdateSQL( pStmt );
	}


	/**
	 * Binds the same ten values as insertRecord, in the same order.
	 * executeMassiveInsertOrReplaceSQL takes no statement, so the binding must be complete before
	 * it is called.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(Object modelObj,
											boolean flagModified) throws Exception {

		int ris=0;
		MagicData theModel = (MagicData) modelObj;
		DAOStatement pStmt = getMassiveInsertOrReplaceStatement();

		pStmt.setString(1, theModel.getBundleid() );
		pStmt.setString(2, theModel.getCategory() );
		pStmt.setString(3, theModel.getClientts() );
		pStmt.setString(4, theModel.getData() );
		pStmt.setString(5, theModel.getExecutionparams() );
		pStmt.setString(6, theModel.getExecutiontype() );
		pStmt.setString(7, theModel.getGroupid() );
		pStmt.setString(8, theModel.getKey() );
		pStmt.setString(9, theModel.getProvider() );
		pStmt.setInt(10, flagModified ? 1 : 0 );

		ris = executeMassiveInsertOrReplaceSQL();

		return ris;
	}


	/**
	 * Six SET values come first, then four key values. clientts is 1, data 2, executionparams 3,
	 * executiontype 4, provider 5 and modified 6. bundleid is 7, category 8, groupid 9 and key 10.
	 * The four key columns are never rewritten, so an update cannot move a row to a different key.
	 */
	public int updateRecord( Object modelObj, boolean flagModified ) throws Exception {
		MagicData theModel = (MagicData) modelObj;
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ").append(AppDb.TABLE_MAGICDATA.getName()).append(" SET ");
		sb.append(" clientts = ? ");
		sb.append(",data = ? ");
		sb.append(",executionparams = ? ");
		sb.append(",executiontype = ? ");
		sb.append(",provider = ? ");
		sb.append(",modified = ? ");
		sb.append(" WHERE ");
		sb.append(" bundleid = ? ");
		sb.append(" AND category = ? ");
		sb.append(" AND groupid = ? ");
		sb.append(" AND key = ? ");

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		int numparam=1;
		pStmt.setString(numparam++, theModel.getClientts() );
		pStmt.setString(numparam++, theModel.getData() );
		pStmt.setString(numparam++, theModel.getExecutionparams() );
		pStmt.setString(numparam++, theModel.getExecutiontype() );
		pStmt.setString(numparam++, theModel.getProvider() );
		pStmt.setInt(numparam++, (flagModified ? 1 : 0) );
		pStmt.setString(numparam++, theModel.getBundleid() );
		pStmt.setString(numparam++, theModel.getCategory() );
		pStmt.setString(numparam++, theModel.getGroupid() );
		pStmt.setString(numparam++, theModel.getKey() );

		return executeUpdateSQL( pStmt );
	}


	/**
	 * Binds the four key parts in WHERE order. The other fields of the model are ignored.
	 */
	public int deleteRecord( Object modelObj ) throws Exception {

		MagicData theModel = (MagicData) modelObj;
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ").append(AppDb.TABLE_MAGICDATA.getName());
		sb.append( " WHERE bundleid= ? AND category= ? AND groupid= ? AND key= ? " );

		DAOStatement pStmt = DAOStatement.prepareStatement( sb.toString() );
		pStmt.setString(1, theModel.getBundleid() );
		pStmt.setString(2, theModel.getCategory() );
		pStmt.setString(3, theModel.getGroupid() );
		pStmt.setString(4, theModel.getKey() );

		return executeUpdateSQL( pStmt );
	}

	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder sb = new StringBuilder();
		sb.setLength( 0 );
		sb.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_MAGICDATA.getName());
		sb.append(" (  ").append(AppDb.TABLE_MAGICDATA.getColumns()).append(" ) ");
		sb.append(" VALUES ( ?,?,?,?,?,?,?,?,?,? ) ");
		return sb;
	}


	/**
	 * Joins the four key parts with no separator. For example, bundleid "b1", category "c",
	 * groupid "g" and key "k" give "b1cgk". By Java string concatenation, a null part appears as
	 * the text "null".
	 */
	protected Object getRecordKeyFromModelInterface( Object modelObject ) throws Exception {
		MagicData m = (MagicData) modelObject;
		return m.getBundleid()+m.getCategory()+m.getGroupid()+m.getKey();
	}

	/**
	 * Reads the nine string columns by name and passes them in the same order the insert binds
	 * them. The integer modified column is added as the last argument.
	 */
	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new MagicData(rs.getString("bundleid"),rs.getString("category"),rs.getString("clientts"),rs.getString("data"),rs.getString("executionparams"),rs.getString("executiontype"),rs.getString("groupid"),rs.getString("key"),rs.getString("provider"),rs.getInt("modified") );
	}

}
