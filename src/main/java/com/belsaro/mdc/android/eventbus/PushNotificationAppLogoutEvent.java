/*
 * Carries one logout boolean, set by the constructor and read via isLogout.
 */
package com.belsaro.mdc.android.eventbus;

public class PushNotificationAppLogoutEvent {

    private boolean logout;

    public PushNotificationAppLogoutEvent(boolean logout){
        this.logout = logout;
    }


    public boolean isLogout() {
        return logout;
    }
}
