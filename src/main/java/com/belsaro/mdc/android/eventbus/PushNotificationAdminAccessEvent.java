/*
 * Carries a single keepScreenOn boolean, fixed in the constructor and read through isKeepScreenOn.
 */
package com.belsaro.mdc.android.eventbus;

public class PushNotificationAdminAccessEvent {

    private boolean keepScreenOn;

    public PushNotificationAdminAccessEvent(boolean keepScreenOn){
        this.keepScreenOn = keepScreenOn;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }
}
