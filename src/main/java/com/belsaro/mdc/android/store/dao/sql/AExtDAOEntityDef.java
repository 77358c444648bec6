/*
 * Subclass that only passes the database to DAOEntityDef, adding no behavior.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.SQLiteDatabase;

public class AExtDAOEntityDef extends DAOEntityDef {

	protected AExtDAOEntityDef(SQLiteDatabase database) {
		super(database);
	}

}
