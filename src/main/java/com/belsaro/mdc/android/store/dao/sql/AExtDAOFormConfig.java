/*
 * Subclass that only passes the database to DAOFormConfig, adding no behavior.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.SQLiteDatabase;

public class AExtDAOFormConfig extends DAOFormConfig {

    protected AExtDAOFormConfig(SQLiteDatabase database) {
        super(database);
    }

}
