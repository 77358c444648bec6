package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.SQLiteDatabase;

/*
 - DAO notification history object
 - Wrapper:
   - from com.belsaro.mdc.android.store.dao.sql.AExtDAONotificationHistory
     to com.belsaro.mdc.android.store.dao.AExtDAONotificationHistory
 */
public class AExtDAONotificationHistory extends com.belsaro.mdc.android.store.dao.sql.AExtDAONotificationHistory {
	/**
	 * Package-private constructor; instances are created only by ADAOFactory and closed by
	 * closeAll.
	 */
	AExtDAONotificationHistory(SQLiteDatabase db) {super(db); }
}
