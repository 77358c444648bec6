package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.SQLiteDatabase;

/*
 - DAO form config object
 - Wrapper:
   - from com.belsaro.mdc.android.store.dao.sql.AExtDAOFormConfig
     to com.belsaro.mdc.android.store.dao.AExtDAOFormConfig
 */
public class AExtDAOFormConfig extends com.belsaro.mdc.android.store.dao.sql.AExtDAOFormConfig {
	/**
	 * Package-private constructor; instances are created only by ADAOFactory.
	 */
	AExtDAOFormConfig(SQLiteDatabase db) { super(db); }
}
