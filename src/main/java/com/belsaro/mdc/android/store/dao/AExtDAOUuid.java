package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.SQLiteDatabase;

/*
 - DAO UUID object
 - Wrapper:
   - from com.belsaro.mdc.android.store.dao.sql.AExtDAOUuid
     to com.belsaro.mdc.android.store.dao.AExtDAOUuid
 */
public class AExtDAOUuid extends com.belsaro.mdc.android.store.dao.sql.AExtDAOUuid {
	/**
	 * Package-private constructor; instances are created only by the factory.
	 */
	AExtDAOUuid(SQLiteDatabase db) { super(db); }
}
