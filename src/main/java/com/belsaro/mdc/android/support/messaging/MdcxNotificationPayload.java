/*
 * Parses the JSON string carried under the "mdcx" key of a Firebase data message into an
 * operation, a banner and a set of tags, and prints itself back as indented JSON. Gson fills the
 * private fields by reflection, so each field name must match its JSON key.
 */
package com.belsaro.mdc.android.support.messaging;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belsaro.android.lib.log.Logger;

import java.io.Serializable;
import java.util.HashMap;

public class MdcxNotificationPayload implements Serializable {

    public static final String TAG = "MDCX_NOT_PAYLOAD";

    // ---> Attribiti fondamentali
    private Op op;
    private Banner banner;
    private Tags tags;

    /**
     * Returns null when the parse throws, for instance on malformed JSON; Gson also returns null
     * when the "mdcx" key is absent, so callers must check for null either way.
     */
    static MdcxNotificationPayload fromRemoteMessage(RemoteMessage remoteMessage){
        Gson gson = new Gson();
        try {
            return gson.fromJson(remoteMessage.getData().get("mdcx"), new TypeToken<MdcxNotificationPayload>(){}.getType());
        } catch (Exception e){
            Logger.e(TAG, e, "fromRemoteMessage()");
            return null;
        }
    }

    public Banner getBanner() {
        return banner;
    }

    public Op getOp() {
        return op;
    }

    public Tags getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    static class Banner {
        /**
         * These empty defaults stay when the JSON leaves the key out, because Gson builds the
         * object through its no-argument constructor.
         */
        private String title = "";
        private String body = "";
        private Sound sound;  // <-- Per indicare il nome del file audio OPPURE se "critical" deve essere causato a volume costante

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Sound getSound() {
            return sound;
        }

        static class Sound {
            private String name;
            private boolean critical;
            private int volume;
        }
    }

    static class Op {
        private String name;
        /**
         * Gson turns untyped JSON values here into its own types, so a number such as 3 arrives as
         * the Double 3.0.
         */
        private HashMap<String, Object> params;

        public String getName() {
            return name;
        }

        public HashMap<String, Object> getParams() {
            return params;
        }
    }

    static class Tags {
        private String identifier;
        private String group;
        private String category;
    }
}
