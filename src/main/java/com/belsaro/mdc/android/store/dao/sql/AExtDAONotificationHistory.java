/*
 * Purges notification-history rows whose dttime is earlier than a given date and returns the
 * deleted-row count.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.util.DateTimeUtil;

import java.util.Date;

public class AExtDAONotificationHistory extends DAONotificationHistory {

    protected AExtDAONotificationHistory(SQLiteDatabase db) {
        super(db);
    }

    public int deleteRecordBefore(Date date) throws Exception {
        // dttime is compared as text. The cutoff therefore orders rows correctly only if the
        // string format chosen here sorts the same way as time.
        String strDate = DateTimeUtil.convertDateToString(date,7);
        DAOStatement statement = DAOStatement.prepareStatement("DELETE FROM " + AppDb.TABLE_NOTIFICATIONHISTORY.getName() + " WHERE dttime < ? ");
        statement.setString(1,strDate);
        return this.executeUpdateSQL(statement);
    }


}
