package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.SQLiteDatabase;

/*
 - DAO entity definition (Form) object
 - Wrapper:
   - from com.belsaro.mdc.android.store.dao.sql.AExtDAOEntityDef
     to com.belsaro.mdc.android.store.dao.AExtDAOEntityDef
 */
public class AExtDAOEntityDef extends com.belsaro.mdc.android.store.dao.sql.AExtDAOEntityDef {
	/**
	 * Package-private constructor; instances are created only by ADAOFactory.
	 */
	AExtDAOEntityDef(SQLiteDatabase db) { super(db); }
}
