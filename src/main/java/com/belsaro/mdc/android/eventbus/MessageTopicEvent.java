package com.belsaro.mdc.android.eventbus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Push message received on one of the app's internal topics (e.g. mdcBeaconLocationAlarm-30),
 * with the topic (the message sender) and the message data.
 */
public class MessageTopicEvent {

    private String topic;
    private Map<String, String> data;

    public MessageTopicEvent(String topic, Map<String, String> data) {
        this.topic = topic;
        // The map is copied, so later changes to the caller's map do not reach the event. Null
        // data gives an empty map.
        this.data = data != null ? new HashMap<>(data) : new HashMap<>();
    }

    /**
     * Never null: a null topic reads as an empty string.
     */
    public String getTopic() {
        return topic != null ? topic : "";
    }

    public Map<String, String> getData() {
        // Read-only view: callers cannot change the event data.
        return Collections.unmodifiableMap(data);
    }

    @Override
    public String toString() {
        return "MessageTopicEvent{" +
                "topic='" + topic + '\'' +
                ", data=" + data +
                '}';
    }
}
