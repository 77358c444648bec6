/*
 * Turns a push message into a key/value map that the rest of the app reads through typed getters.
 * fromRemoteMessage picks a protocol: 1 copies the message data, while 0, which a JSON-object
 * title forces, parses a JSON document from displaymessage or title and fills in title, text and
 * display flags. Because Gson fills the map with Object values, an entry may hold a String,
 * Double, Boolean, list or map at run time, which is why the getAs helpers test each type. The
 * message id and arrival time are fixed when the object is built.
 */
package com.belsaro.mdc.android.support.messaging;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDateTimeFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MdcNotificationPayload implements Serializable {

    /*
    * Collects in one point the parameters used to manage and show a notification.
    * The values are read from the data of the remote message, using the same keys.
    */

    private final String messageId;
    /**
     * Arrival time taken when this object is built, not when the message was sent.
     */
    private final long receivedMillis;
    /**
     * Declared with String values, but Gson assigns a HashMap<String, Object> here, so values
     * parsed from JSON keep their JSON types: numbers become Double, booleans Boolean. It becomes
     * null when Gson returns null for empty input, which get and set allow for.
     */
    private Map<String, String> data = new HashMap<>();

    private MdcNotificationPayload(RemoteMessage remoteMessage) {
        this.messageId = remoteMessage.getMessageId();
        this.receivedMillis = System.currentTimeMillis();
    }

    static MdcNotificationPayload fromRemoteMessage(RemoteMessage remoteMessage) {

        MdcNotificationPayload payload = new MdcNotificationPayload(remoteMessage);

        if (remoteMessage != null) {

            // Gson
            Gson gson = new GsonBuilder().create();

            // Get the data
            Map<String, String> data = remoteMessage.getData();

            // Check the protocol (1 when not set)
            int protocol = NumberUtils.toInt(data.get("protocol"), 1);

            // If the "title" field is a json object, protocol 0 is forced
            String title = StringUtils.trim(data.get("title"));
            if (!title.isEmpty()) {
                try {
                    // Only a JSON object forces protocol 0; a plain-text or numeric title parses
                    // to a primitive or fails, and the protocol stays as read.
                    JsonElement object = gson.fromJson(data.get("title"), JsonElement.class);
                    if (object.isJsonObject()) {
                        protocol = 0;
                    }
                } catch (Exception e) {
                    // Nothing
                }
            }

            if (protocol == 0) {
                // With protocol 0 the json is taken from "displaymessage" or, when empty, from "title"

                // 1) Set a default one
                String textview = StringUtils.trim(data.get("displaymessage"));
                String json = StringUtils.trim(data.get("title"));

                // 2) Retrieve the json
                try {
                    // displaymessage wins when non-empty, otherwise the title text is used, e.g.
                    // title {"text":"Hi"} with no displaymessage gives text Hi.
                    json = textview.isEmpty() ? json : textview;
                } catch (Exception e) {
                    // Nothing
                }

                // 3) Convert the json to object
                try {
                    // On failure the replacement payload gets a new receivedMillis and only the
                    // raw text; an empty json instead makes Gson return null, leaving data null
                    // until set recreates it.
                    payload.data = gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {}.getType());
                } catch(Exception e){
                    // On error a "fake" payload with a custom text view will be returned!
                    payload = new MdcNotificationPayload(remoteMessage);
                    payload.setText(json);
                }

                // 4) Normalize the text field that will be displayed in the notification
                if (StringUtils.trim(payload.getText()).isEmpty()){
                    // If the text field has no text value, add a generic one with the current date
                    String last_update = App.getInstance().getString(R.string.msg_last_update_notification);
                    // The fallback text is the localized last-update message followed by today's
                    // date in the app's view format.
                    last_update += " " + AppDateTimeFormat.viewFormat(AppDateTimeFormat.Type.DATE, new Date());
                    payload.setText(last_update);
                }

                // 5) Conform the protocol 0 with the notification properties
                payload.setTitle(App.getInstance().getString(R.string.app_name));
                payload.setShowNotification(true); // Used to force the notification
                payload.setRefreshUi(true); // Used to refresh the UI
            }

            else if (protocol == 1){
                try {
                    // Round-trips the message data through JSON; every input value is a String, so
                    // every value stays a String and flags such as show_notification are read
                    // through the String branches.
                    payload.data = gson.fromJson(gson.toJson(remoteMessage.getData()), new TypeToken<HashMap<String, Object>>(){}.getType());
                } catch (Exception e){
                    // On error an empty payload will be returned
                    payload = new MdcNotificationPayload(remoteMessage);
                    Logger.e(e);
                }
            }

            // Associate the protocol to the payload!
            payload.setProtocol(protocol);

        }

        return payload;
    }

    public String getMessageId() { return messageId; }

    public long getReceivedMillis() { return receivedMillis; }

    /**
     * The default 0 applies only when no protocol entry exists; fromRemoteMessage stores one for
     * every non-null message.
     */
    public int getProtocol() { return getAsInteger("protocol", 0); }
    private void setProtocol(int value) { data.put("protocol", String.valueOf(value)); }

    public String getNotificationId() {
        return get("notification_id");
    }

    public String getTitle() { return get("title"); }
    private void setTitle(String value) { set("title", value); }

    /**
     * A String counts as true when NumberUtils.toInt reads it as non-zero; Double and Integer
     * values count when non-zero, Booleans as they are.
     */
    public boolean isShowNotification() { return getAsBoolean("show_notification"); }
    /**
     * Stored as "1" or "0" so getAsBoolean reads it back through its String branch.
     */
    private void setShowNotification (boolean value) { set("show_notification", String.valueOf(value ? 1 : 0)); }

    public boolean isSkipDuplicateId() { return getAsBoolean("skip_duplicate_id"); }

    public boolean isRefreshUi() { return getAsBoolean("refresh_ui"); }
    private void setRefreshUi(boolean value) { set("refresh_ui", String.valueOf(value ? 1: 0)); }

    /**
     * Layout 1 is used when the key is absent or its value has an unhandled type.
     */
    public int getLayoutType() { return getAsInteger("layout_type", 1); }

    /**
     * Accepts two shapes: a JSON array already parsed into a list under protocol 0, converted back
     * with toJsonTree, or a JSON string such as ["a.png"] under protocol 1. Any parse error yields
     * an empty array; an absent key makes Gson return null, which hasImages checks for.
     */
    public String[] getLayoutImages() {
        try {
            Gson gson = new Gson();
            Map<String, ?> raw = data;
            Object value = raw != null ? raw.get("layout_images") : null;
            if (value != null && !(value instanceof String))
                return gson.fromJson(gson.toJsonTree(value), String[].class);
            return gson.fromJson(get("layout_images"), String[].class);
        } catch (Exception e) {
            return new String[0];
        }
    }

    public boolean hasImages() {
        String[] array = getLayoutImages();
        return array != null && array.length > 0;
    }

    private void setLayoutImages(String[] array) {
        Gson gson = new Gson();
        set("layout_images", gson.toJson(array));
    }

    public String getText() { return get("text"); }
    private void setText(String value) { set("text", value);}

    /**
     * -1 when the key is absent.
     */
    public int getAppbarIdq() { return getAsInteger("appbar_idq", -1); }

    public boolean isPlayNotificationSound() { return getAsBoolean("play_notification_sound"); }

    public boolean isSync() { return getAsBoolean("sync"); }

    public String getPayload() {
        return get("payload");
    }

    /**
     * Returns the internal map itself, so changes the caller makes alter this payload.
     */
    public Map<String, String> getData() {
        return data;
    }

    private boolean getAsBoolean(String key) {
        return getAsBoolean(key, false);
    }

    /**
     * Value types not handled below, such as a list, leave the default.
     */
    private boolean getAsBoolean(String key, boolean defaultValue) {
        if (data != null && data.get(key) != null) {
            Object value = data.get(key);
            if (value != null) {
                if (value instanceof Boolean)
                    defaultValue = (Boolean) value;
                else if (value instanceof Double)
                    defaultValue = (Double) value != 0;
                else if (value instanceof Integer)
                    defaultValue = (Integer) value != 0;
                else if (value instanceof String)
                    defaultValue = NumberUtils.toInt((String) value, 0) != 0;
            }
        }
        return defaultValue;
    }

    /**
     * Doubles are truncated, e.g. 2.9 becomes 2; unhandled types leave the default.
     */
    private Integer getAsInteger(String key, Integer defaultValue) {
        if (data != null && data.get(key) != null) {
            Object value = data.get(key);
            if (value != null) {
                if (value instanceof Double)
                    defaultValue = ((Double) value).intValue();
                else if (value instanceof Integer)
                    defaultValue = (Integer) value;
                else if (value instanceof String)
                    defaultValue = NumberUtils.toInt((String) value);
            }
        }
        return defaultValue;
    }

    private Long getAsLong(String key, Long defaultValue) {
        if (data != null && data.get(key) != null) {
            Object value = data.get(key);
            if (value != null) {
                if (value instanceof Double)
                    defaultValue = ((Double) value).longValue();
                else if (value instanceof Integer)
                    defaultValue = ((Integer) value).longValue();
                else if (value instanceof Long)
                    defaultValue = (Long) value;
                else if (value instanceof String)
                    defaultValue = NumberUtils.toLong((String) value);
            }
        }
        return defaultValue;
    }

    private String get(String key) {
        if (data != null)
            return data.get(key);
        return null;
    }

    /**
     * Recreates the map when a parse left it null, so setters still work after an empty parse.
     */
    private void set(String key, String value) {
        if (data == null)
            data = new HashMap<>();
        data.put(key, value);
    }

    @Override
    public String toString() {
        // Serializes messageId, receivedMillis and data, e.g. for logging.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

}
