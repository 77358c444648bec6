/*
 * Carries a source string and two flags, blocking and sendAll. Each is set once in the constructor
 * and afterwards only read through getters.
 */
package com.belsaro.mdc.android.eventbus;

public class PushNotificationSyncEvent {

    private String from;
    private boolean blocking;
    private boolean sendAll;

    public PushNotificationSyncEvent(String from, boolean blocking, boolean sendAll){
        this.from = from;
        this.blocking = blocking;
        this.sendAll = sendAll;
    }

    public String getFrom() {
        return from;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public boolean isSendAll() {
        return sendAll;
    }
}
