/*
 * Subclass that only passes the database to DAOFormBase, adding no behavior.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.SQLiteDatabase;

public class AExtDAOFormBase extends DAOFormBase {

    protected AExtDAOFormBase(SQLiteDatabase database) {
        super(database);
    }
}
