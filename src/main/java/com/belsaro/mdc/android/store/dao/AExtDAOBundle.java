package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.SQLiteDatabase;

/*
 - DAO bundle object
 - Wrapper:
   - from com.belsaro.mdc.android.store.dao.sql.AExtDAOBundle
     to com.belsaro.mdc.android.store.dao.AExtDAOBundle
 */
public class AExtDAOBundle extends com.belsaro.mdc.android.store.dao.sql.AExtDAOBundle {
	/**
	 * Constructor is package-private, so only the factory in this package can create it.
	 */
	AExtDAOBundle(SQLiteDatabase db) { super(db); }
}
