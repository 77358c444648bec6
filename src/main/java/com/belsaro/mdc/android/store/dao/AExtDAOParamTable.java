package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.SQLiteDatabase;

/*
 - DAO paramtable object
 - Wrapper:
   - from com.belsaro.mdc.android.store.dao.sql.AExtDAOParamTable
     to com.belsaro.mdc.android.store.dao.AExtDAOParamTable
 */
public class AExtDAOParamTable extends com.belsaro.mdc.android.store.dao.sql.AExtDAOParamTable {
	/**
	 * Package-private constructor; instances are created only by ADAOFactory.
	 */
	AExtDAOParamTable(SQLiteDatabase db) { super(db); }
}
