/*
 * Executes an admin command decoded into MdcAdminNotificationPayload. The command string selects
 * the action: debugdb does nothing, apprestart posts a CloseAppEvent on the default EventBus, and
 * updateconfigtable writes name/value pairs from the JSON payload into AppConfig and then signals
 * one change. Any other command, including the empty default, does nothing.
 */
package com.belsaro.mdc.android.support.messaging;

import com.google.gson.Gson;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.eventbus.CloseAppEvent;

import org.greenrobot.eventbus.EventBus;

class MdcAdminNotificationProcessor {

    public static final String TAG = "MDC_ADMIN_NOTIFICATION_PROCESSOR";

    public interface  MdcAdminNotificationProcessorCallback {
        void onAcquireWakeLock();
        void onReleaseWakeLock();
    }

    public void process(MdcAdminNotificationPayload payload, MdcAdminNotificationProcessorCallback callback) {

        String admin_command = payload.getAdminCommand();

        if (admin_command.equals(MdcAdminNotificationPayload.CMD_DEBUGDB)){

            // No action for the debugdb command

        } else if (admin_command.equals(MdcAdminNotificationPayload.CMD_APP_RESTART)){

            // Close the application
            EventBus.getDefault().post(new CloseAppEvent());

        } else if (admin_command.equals(MdcAdminNotificationPayload.CMD_UPDATE_CONFIGTABLE)){

            // Get the json payload
            String json_payload = StringUtils.trim(payload.getJsonPayload());

            // A blank payload is skipped without a warning.
            if (!json_payload.isEmpty()){
                try {
                    Gson gson = new Gson();
                    // The whole array is parsed before any value is written, so malformed JSON
                    // leaves AppConfig untouched and only logs a warning.
                    MdcAdminNotificationPayload.ConfigTableDataPayload[] arr =  gson.fromJson(json_payload, MdcAdminNotificationPayload.ConfigTableDataPayload[].class);

                    // notifyChange runs once after all entries, and only when the array has at
                    // least one entry, even if every entry is then skipped.
                    if (arr.length > 0){
                        AppConfig config = AppConfig.getInstance();
                        for (MdcAdminNotificationPayload.ConfigTableDataPayload cfg: arr){
                            String cfg_paramname = StringUtils.trim(cfg.getParamname());
                            String cfg_paramvalue = StringUtils.trim(cfg.getParamvalue());
                            // Names and values are trimmed and entries with a blank name are
                            // skipped, e.g. [{"paramname":" a ","paramvalue":" 1
                            // "},{"paramname":"","paramvalue":"x"}] sets only a to 1.
                            if (!cfg_paramname.isEmpty()){
                                config.setValue(cfg_paramname, cfg_paramvalue);
                            }
                        }
                        // Notify changes
                        config.notifyChange();
                    }
                }catch (Exception e){
                    Logger.w(TAG, "processAdminNotification {} error ({})", admin_command, e.getMessage());
                }
            }
        }
    }


}
