package com.belsaro.mdc.android.gui;

import android.os.Bundle;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.databinding.FrmLogBinding;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.store.datamodel.NotificationHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Notification log: the push notifications received in the last month (table notificationhistory,
 * written by MdcNotificationManager), newest first, one "date time  message" block each.
 */
public class FrmLog extends MdcBaseActivity {

    public static final String TAG = "FRM_LOG";

    // dttime is stored as yyyyMMdd + HHmmss
    private static final String DTTIME_FORMAT = "yyyyMMddHHmmss";
    private static final String DISPLAY_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private FrmLogBinding mBinder;

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinder = FrmLogBinding.inflate(getLayoutInflater());
        setContentView(mBinder.getRoot());

        setTitle(R.string.item_frm_debug_notification_log);

        // Read only
        mBinder.txtLog.setKeyListener(null);
        mBinder.txtLog.setText(buildLog());
    }

    @Override
    public void onToolbarHomeClick() {
        finish();
    }

    private String buildLog() {
        final StringBuilder log = new StringBuilder();
        try {
            // The records come as an untyped list and each is cast to NotificationHistory. The
            // order is the one getRecord returns.
            final List<?> records = AppDb.getInstance().getDAOFactory().getDAONotificationHistory().getRecord();
            if (records != null) {
                for (Object record : records) {
                    final NotificationHistory notification = (NotificationHistory) record;
                    log.append(formatDttime(notification.getDttime()))
                       .append('\n')
                       .append(StringUtils.trim(notification.getMessage()))
                       .append("\n\n");
                }
            }
            Logger.d(TAG, "notification log: {} records", records != null ? records.size() : 0);
        } catch (Exception ex) {
            Logger.e(TAG, ex, "buildLog");
            // On error, the exception message is appended after the records built so far.
            log.append(ex.getMessage());
        }
        return log.toString();
    }

    private static String formatDttime(String dttime) {
        final String value = StringUtils.trim(dttime);
        try {
            // Both formats use Locale.US, so the digits and separators do not depend on the device
            // language.
            return new SimpleDateFormat(DISPLAY_FORMAT, Locale.US).format(new SimpleDateFormat(DTTIME_FORMAT, Locale.US).parse(value));
        } catch (ParseException e) {
            // A value that does not parse is shown exactly as stored.
            return value;
        }
    }
}
