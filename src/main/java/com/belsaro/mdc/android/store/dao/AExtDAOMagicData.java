package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.SQLiteDatabase;

/*
 - DAO magic data object
 - Wrapper:
   - from com.belsaro.mdc.android.store.dao.sql.AExtDAOMagicData
     to com.belsaro.mdc.android.store.dao.AExtDAOMagicData
 */
public class AExtDAOMagicData extends com.belsaro.mdc.android.store.dao.sql.AExtDAOMagicData {
	/**
	 * Package-private constructor; instances are created only by ADAOFactory.
	 */
	AExtDAOMagicData(SQLiteDatabase db) { super(db); }
}
