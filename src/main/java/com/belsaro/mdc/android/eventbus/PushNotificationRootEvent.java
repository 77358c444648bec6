package com.belsaro.mdc.android.eventbus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Posted for every push message received, before it is routed, with the message data.
 */
public class PushNotificationRootEvent {

    private Map<String, String> data;

    public PushNotificationRootEvent(Map<String, String> data) {
        // The map is copied, and null gives an empty map, so getData never returns null.
        this.data = data != null ? new HashMap<>(data) : new HashMap<>();
    }

    /**
     * Never null: a message without data gives an empty map.
     */
    public Map<String, String> getData() {
        // Read-only view: subscribers cannot change the data other subscribers see.
        return Collections.unmodifiableMap(data);
    }

    @Override
    public String toString() {
        return "PushNotificationRootEvent{" +
                "data=" + data +
                '}';
    }
}
