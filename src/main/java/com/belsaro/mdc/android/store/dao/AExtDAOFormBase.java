package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.SQLiteDatabase;

/*
 - DAO form base object
 - Wrapper:
   - from com.belsaro.mdc.android.store.dao.sql.AExtDAOFormBase
     to com.belsaro.mdc.android.store.dao.AExtDAOFormBase
 */
public class AExtDAOFormBase extends com.belsaro.mdc.android.store.dao.sql.AExtDAOFormBase {
	/**
	 * Package-private constructor; instances are created only by ADAOFactory.
	 */
	AExtDAOFormBase(SQLiteDatabase db) { super(db); }
}
