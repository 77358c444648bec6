/*
 * Wraps an int event code; 1 and 2 are defined as constants, but the constructor accepts any int.
 */
package com.belsaro.mdc.android.eventbus;

public class SyncEvent {

    public static final int EVENT_CODE_START = 1;
    public static final int EVENT_CODE_END = 2;

    private int eventCode;

    public SyncEvent(int eventCode){
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }


}
