/*
 * Holds the source, blocking and sendAll values of the sync event together with the bundle id,
 * button id, parameters and user-interaction flag of the open-bundle event, all in one object.
 */
package com.belsaro.mdc.android.eventbus;

public class PushNotificationSyncOpenBundleEvent {

    private String from;
    private boolean blocking;
    private boolean sendAll;

    private boolean userInteraction;
    private String bundleId;
    private String buttonId;
    private String bundleParams;

    /**
     * Arguments come in two groups: the three sync values first, then the three bundle strings,
     * with userInteraction last. Nothing is validated or copied.
     */
    public PushNotificationSyncOpenBundleEvent(String from, boolean blocking, boolean sendAll, String bundleId, String buttonId, String bundleParams, boolean userInteraction){
        this.from = from;
        this.blocking = blocking;
        this.sendAll = sendAll;

        this.bundleId = bundleId;
        this.buttonId = buttonId;
        this.bundleParams = bundleParams;
        this.userInteraction = userInteraction;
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
