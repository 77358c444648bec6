/*
 * Carries a single resetData boolean, set at construction and exposed only through isResetData.
 */
package com.belsaro.mdc.android.eventbus;

public class PushNotificationAdminResetDataEvent {

    private boolean resetData;

    public PushNotificationAdminResetDataEvent(boolean resetData){
        this.resetData = resetData;
    }

    public boolean isResetData() {
        return resetData;
    }
}
