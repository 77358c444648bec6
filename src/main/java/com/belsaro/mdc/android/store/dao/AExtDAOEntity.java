/*
 * Facade for entity records. Every public method forwards its arguments to a private subclass of
 * the sql-package AExtDAOEntity and returns that DAO's result, passing its exceptions through
 * unchanged. Instances are built by ADAOFactory.getDAOEntity, which passes both database handles.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.armandodb.ArmandoDatabase;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.store.dao.callback.ScanEntityCallback;
import com.belsaro.mdc.android.store.datamodel.Entity;

import java.util.ArrayList;
import java.util.List;

/*
 - DAO entity object
 - Wrapper:
   - from com.belsaro.mdc.android.store.dao.sql.AExtDAOEntity
     to com.belsaro.mdc.android.store.dao.AExtDAOEntity
 - All DAO calls are delegated to the SQLite implementation
 */
public class AExtDAOEntity {

	private SqlAExtDAOEntity sqlDao;					// for SQLlite DAO
	private ArmandoAExtDAOEntity armandoDao;			// for ARMANDO DAO

	/**
	 * Package-private, so only code in this package, such as ADAOFactory, can create it. Only the
	 * SQLite handle is used to build the delegate.
	 */
	AExtDAOEntity(SQLiteDatabase db, ArmandoDatabase armandodb) {
		this.sqlDao = new SqlAExtDAOEntity(db);
	}

	public int deleteRecord(Entity entityArg) throws Exception {
		return this.sqlDao.deleteRecord(entityArg);
	}

	public int upsert(Entity entityArg, boolean _usingTransaction) throws Exception {
		return this.sqlDao.upsert(entityArg);
	}

	/**
	 * Forwards the whole list in one call; the returned count comes from the SQL DAO.
	 */
	public int upsert(List<Entity> _list) throws Exception {
		return this.sqlDao.upsert(_list);
	}
	
	/**
	 * Passes the class definition id, the filter condition text and the callback through
	 * unchanged.
	 */
	public int scan(String _class_def_id, String _sqlFilterCondition, ScanEntityCallback callback) {
		return this.sqlDao.scan(_class_def_id, _sqlFilterCondition, callback);
	}

	public int deleteByKeys(String _cls_def_id, ArrayList<String> _keysList) throws Exception  {
		return this.sqlDao.deleteByKeys(_cls_def_id, _keysList);
	}

	public void deleteAll() throws Exception {
		this.sqlDao.deleteAll();
	}

	/**
	 * Private subclass through which this facade instantiates the sql-package DAO; its constructor
	 * only passes the database up.
	 */
	private static class SqlAExtDAOEntity extends com.belsaro.mdc.android.store.dao.sql.AExtDAOEntity {
		protected SqlAExtDAOEntity(SQLiteDatabase db) { super(db); }
	}

	private static class ArmandoAExtDAOEntity extends com.belsaro.mdc.android.store.dao.armando.AExtDAOEntity {
		protected ArmandoAExtDAOEntity(ArmandoDatabase db) { super(db); }
	}

}
