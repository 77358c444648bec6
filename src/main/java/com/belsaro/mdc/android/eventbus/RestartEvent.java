/*
 * Holds one long passed to the constructor and returned unchanged by getTs.
 */
package com.belsaro.mdc.android.eventbus;

public class RestartEvent {

    private long mTs;

    public RestartEvent(long ts){
        this.mTs = ts;
    }

    public long getTs() {
        return mTs;
    }
}
