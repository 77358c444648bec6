package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.SQLiteDatabase;

/*
 - DAO config object
 - Wrapper:
   - from com.belsaro.mdc.android.store.dao.sql.AExtDAOConfig
     to com.belsaro.mdc.android.store.dao.AExtDAOConfig
 */
public class AExtDAOConfig extends com.belsaro.mdc.android.store.dao.sql.AExtDAOConfig {
	/**
	 * Package-private constructor; instances come only from the factory.
	 */
	AExtDAOConfig(SQLiteDatabase db) { super(db); }
}
