/*
 * Manages the device's Firebase topic subscriptions. Single-topic subscribe and unsubscribe calls
 * go straight to FirebaseMessaging and only log the asynchronous result. Internal topics, a fixed
 * list of interval and tracker topics, are handled apart from user topics when unsubscribing.
 * setSubscribedTopics reconciles a wanted list of user topics against the topics the app server
 * reports for this device token: it unsubscribes stale ones, subscribes missing ones and leaves
 * internal topics alone. Failures are only logged or ignored; nothing is returned or thrown to the
 * caller.
 */
package com.belsaro.mdc.android.support.messaging;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.Request;

public class FrBaseTopics {

    public static final String TAG = "FR_BASE_TOPICS";

    /**
     * Created lazily by getInstance; the class keeps no other state.
     */
    private static FrBaseTopics instance;

    /**
     * Tags a topic as app-internal or user-chosen; the string value is what gets logged.
     */
    public enum TopicCategory {
        INTERNAL("INTERNAL"),
        USER("USER");

        /**
         * Reverse lookup from value to constant, filled once when the enum loads; fromValue
         * returns null for any other string.
         */
        private static final HashMap<String, TopicCategory> map = new HashMap<>();
        static {
            for (TopicCategory topicCategory : TopicCategory.values())
                map.put(topicCategory.value, topicCategory);
        }
        private final String value;
        TopicCategory(String value) { this.value=value; }
        public static TopicCategory fromValue(String value) { return map.get(value); }
        public String getValue() { return value; }
    };

    // Topics: internal
    public static final String TOPIC_BEACON_30_SECS = "mdcBeaconLocationAlarm-30";
    public static final String TOPIC_LOCATION_TRACKER_30_SECS = "mdcLocationTracker-30";
    public static final String TOPIC_INTERVAL_30_SECS = "interval-30";
    public static final String TOPIC_INTERVAL_1_MINUTE = "interval-60";
    public static final String TOPIC_INTERVAL_5_MINUTES = "interval-300";

    /**
     * Consulted by isInternal, by internal unsubscription and by setSubscribedTopics so these
     * topics are never dropped there. Arrays.asList gives a fixed-size list, so adding or removing
     * throws.
     */
    public static final List<String> INTERNAL_TOPICS = Arrays.asList(
            TOPIC_BEACON_30_SECS,
            TOPIC_LOCATION_TRACKER_30_SECS,
            TOPIC_INTERVAL_30_SECS,
            TOPIC_INTERVAL_1_MINUTE,
            TOPIC_INTERVAL_5_MINUTES
    );

    private FrBaseTopics() {}

    /**
     * Method used to retrieve the Singleton instance of FrBaseTopics
     *
     * @return the FrBaseTopics instance
     */
    public static FrBaseTopics getInstance() {
        if (instance == null)
            instance = new FrBaseTopics();
        return instance;
    }

    /**
     * Exact, case-sensitive match, e.g. interval-60 is internal while Interval-60 is not.
     */
    public static boolean isInternal(String topic) {
        return INTERNAL_TOPICS.contains(topic);
    }

    public void subscribeToTopic(TopicCategory category, String topic) {
        Logger.d(TAG, "subscribeToTopic: " + category.getValue() + "->" + topic);
        // Both branches make the same subscribe call and differ only in the category written to
        // the log.
        if (category == TopicCategory.INTERNAL) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Logger.d(TAG, "topic: {} -> {} subscribed", category.getValue(), topic);
                }
                else {
                    Logger.e(TAG, "Error during topic subscription {} -> {}", category.getValue(), topic);
                }
            });
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Logger.d(TAG, "topic: {} -> {} subscribed", category.getValue(), topic);
                }
                else {
                    Logger.e(TAG, "Error during topic subscription {} -> {}", category.getValue(), topic);
                }
            });

        }
    }

    public void unsubscribeFromTopic(TopicCategory category, String topic) {
        Logger.d(TAG, "unsubscribeFromTopic: " + category.getValue() + "->" + topic);
        if (category == TopicCategory.INTERNAL) {
            // Only entries of INTERNAL_TOPICS for which StringUtils.match(internal_topic, topic)
            // holds are unsubscribed, each with its own request; if none match, no request is
            // made. The log lines report the passed topic, not the matched entry.
            for (String internal_topic : INTERNAL_TOPICS) {
                if (StringUtils.match(internal_topic, topic)) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(internal_topic).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Logger.d(TAG, "topic: {} -> {} unsubscribed", category.getValue(), topic);
                        }
                        else {
                            Logger.e(TAG, "Error during topic unsubscription: {} -> {}", category.getValue(), topic);
                        }
                    });
                }
            }
        }

        else {
            // User topics are unsubscribed by exact name, with no check against the internal list.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Logger.d(TAG, "topic: {} -> {} unsubscribed", category.getValue(), topic);
                }
                else {
                    Logger.e(TAG, "Error during topic unsubscription: {} -> {}", category.getValue(), topic);
                }
            });
        }

    }

    public void setSubscribedTopics(ArrayList<String> topics) {

        // Builds a comma-separated string for the log only, e.g. [a, b] becomes "a, b"; the
        // separator is prefixed only once the builder is non-empty, so the first topic gets none.
        StringBuilder sbTopics = new StringBuilder();
        for (String topic: topics){
            if (sbTopics.length() != 0)
                topic = ", " + topic;
            sbTopics.append(topic);
        }
        Logger.d(TAG, "setSubscribedTopics({}) ", sbTopics);

        // Get the token
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(deviceToken -> {

            // Get the server url
            String server_url = AppLogin.getInstance().getConnectionParams().getServerUrl();

            // Do query
            String queryStr = "/firebase/v0/app/info?device=" + deviceToken;
            MdcHttpClient client = MdcHttpClient.getInstance();
            Request request = new Request.Builder()
                    .url(server_url + queryStr)
                    .get()
                    .build();


            // Network failures and non-OK responses are ignored, leaving every subscription as it
            // was.
            client.asyncExecute(new MdcHttpRequest(server_url, request, MdcHttpRequest.RequestHeader.BEARER), new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException e) {}
                @Override
                public void onResponse(MdcHttpResponse response) {
                    try {
                        if (response.isOk()) {
                            String body = response.getBodyAsString();
                            JsonObject jsonobj = new Gson().fromJson(body, JsonObject.class);
                            JsonObject rel = jsonobj.get("rel").getAsJsonObject();
                            // The server's topics are the keys of rel.topics, e.g.
                            // {"rel":{"topics":{"a":…,"b":…}}} gives a and b; a missing key throws
                            // and is logged by the catch below.
                            Set<String> saved_topics_set = rel.get("topics").getAsJsonObject().keySet();
                            ArrayList<String> saved_topics = (new ArrayList<String>(saved_topics_set));

                            // Drop pass: saved topics that are neither wanted nor internal. With
                            // saved a, b, interval-30 and wanted b, c, only a is unsubscribed.
                            for (String curr_saved_topic : saved_topics) {
                                if (!topics.contains(curr_saved_topic) && !INTERNAL_TOPICS.contains(curr_saved_topic)){
                                    unsubscribeFromTopic(TopicCategory.USER, curr_saved_topic);
                                }
                            }

                            // Add pass: wanted topics the server does not list, so in the same
                            // example only c is subscribed and b is left as is.
                            for (String curr_new_topic : topics) {
                                if (!saved_topics.contains(curr_new_topic)){
                                    subscribeToTopic(TopicCategory.USER, curr_new_topic);
                                }
                            }

                        } // isOk()
                    } catch (Exception e) {
                        Logger.e(TAG, e, "setSubscribedTopics().onResponse"); }
                } // onResponse
            });
        });
    }

}
