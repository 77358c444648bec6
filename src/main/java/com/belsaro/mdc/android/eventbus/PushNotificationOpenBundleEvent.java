/*
 * Carries a bundle id, a button id, a bundle parameter string and a user-interaction flag, all
 * stored as passed with no null checks.
 */
package com.belsaro.mdc.android.eventbus;

public class PushNotificationOpenBundleEvent {

    private boolean userInteraction;
    private String bundleId;
    private String buttonId;
    private String bundleParams;

    /**
     * The boolean comes last in the argument list, after the three strings, which differs from the
     * field order.
     */
    public PushNotificationOpenBundleEvent(String bundleId, String buttonId, String bundleParams, boolean userInteraction){
        this.bundleId = bundleId;
        this.buttonId = buttonId;
        this.bundleParams = bundleParams;
        this.userInteraction = userInteraction;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getButtonId() {
        return buttonId;
    }

    public String getBundleParams() {
        return bundleParams;
    }

    public boolean isUserInteraction() {
        return userInteraction;
    }
}
