/*
 * Decodes an admin command carried in a push message: the data entry title holds a JSON object
 * whose text field is itself a JSON string carrying the command fields. Gson fills the fields by
 * their exact names, so the JSON keys must match them, e.g. admin_command or jsonpayload. Any
 * decoding failure, or a null message, yields a payload with both flags false and the command and
 * payload strings empty, so callers never receive null.
 */
package com.belsaro.mdc.android.support.messaging;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.belsaro.android.lib.log.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MdcAdminNotificationPayload implements Serializable {

    public static final String TAG = "MDC_ADMIN_NOTIFICATION_PAYLOAD";

    /**
     * Command names that MdcAdminNotificationProcessor compares against admin_command.
     */
    static final String CMD_DEBUGDB = "debugdb";
    static final String CMD_APP_RESTART = "apprestart";
    static final String CMD_UPDATE_CONFIGTABLE = "updateconfigtable";

    private boolean     isadminnotification = false;
    private boolean     isshownotification = false;
    private String      admin_command = "";
    private String      jsonpayload= "";
    private boolean     on = false;
    private String      customnotificationmessage = "";

    @Expose(serialize=false, deserialize=false)
    private Map<String, Object> mData = new HashMap<>();

    private MdcAdminNotificationPayload() {}

    static MdcAdminNotificationPayload fromRemoteMessage(RemoteMessage message) {

        // Create default payload
        MdcAdminNotificationPayload payload = null;

        // Process the remote message
        if (message !=null){

            Gson gson = new GsonBuilder().create();

            // Get the title
            try{
                // Two parses: title must look like {"text":"{\"isadminnotification\":true,…}"}. A
                // missing title makes Gson return null, so reading title.text throws, and the
                // catch turns that into a log line.
                NotificationTitle title = gson.fromJson(message.getData().get("title"),NotificationTitle.class);
                payload = gson.fromJson(title.text, MdcAdminNotificationPayload.class);
            }catch(Exception e){
                Logger.d(TAG, "MdcAdminNotificationPayload is invalid");
            }

        }

        // Also covers an empty text, for which Gson returns null instead of throwing.
        if (payload == null) {
            payload = new MdcAdminNotificationPayload();
        }
        return payload;
    }

    boolean isAdminNotification() {
        return this.isadminnotification;
    }

    boolean isShowNotification() {
        return this.isshownotification;
    }

    String getAdminCommand() {
        return this.admin_command;
    }

    String getJsonPayload() {
        return this.jsonpayload;
    }

    public boolean isOn() {
        return this.on;
    }

    public String getCustomnotificationmessage() {
        return this.customnotificationmessage;
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    private static class NotificationTitle {
        private String text = "";
    }

    /**
     * One entry of the array carried in jsonpayload for the updateconfigtable command, e.g.
     * {"paramname":"x","paramvalue":"1"}.
     */
    static class ConfigTableDataPayload {
        private String paramname;
        private String paramvalue;

        public String getParamname() {
            return this.paramname;
        }

        public String getParamvalue() {
            return this.paramvalue;
        }
    }

}
