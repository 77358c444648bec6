package com.belsaro.gchat;

import android.content.Context;
import android.content.Intent;

/**
 * Every method returns a fixed value or does nothing, apart from the init callbacks.
 */
public class GChat {

    /**
     * Each getter returns an empty string no matter what was configured.
     */
    public static class ConnectionPrefs {
        public String getServerBaseUrl() { return ""; }
        public String getServerArea() { return ""; }
        public String getFcmSenderId() { return ""; }
        public String getMainActivityClassName() { return ""; }
        public String getApiKey() { return ""; }
        public String getUserToken() { return ""; }
    }

    /**
     * Each call builds a new instance, so no state is shared between callers.
     */
    public static GChat getInstance() { return new GChat(); }

    public static String getRestartIntent() { return ""; }

    /**
     * Always true, even before init is called.
     */
    public boolean isInit() { return true; }

    public void init(Context context, String serverBaseUrl, String serverArea, String fcmSenderId, String mainActivityClassName, String restartIntentAction, boolean debugMode, InitCallback initCallback) {
        // The callback runs synchronously on the calling thread, before init returns. onException
        // is never called.
        initCallback.onInitialized();
    }

    /**
     * Same as the other overload. The default image key is accepted but not used.
     */
    public void init(Context context, String serverBaseUrl, String serverArea, String fcmSenderId, String mainActivityClassName, String defaultImageResKey, String restartIntentAction, boolean debugMode, InitCallback initCallback) {
        initCallback.onInitialized();
    }

    public ConnectionPrefs getConnectionPrefs(Context appContext) { return new ConnectionPrefs(); }

    /**
     * Returns a new config each time, built with no context and no change listener.
     */
    public GChatConfig getConfig() { return new GChatConfig(null, null); }

    /**
     * Always zero, so callers never see unread messages.
     */
    public int getUnreadMessageCount() { return 0; }

    public boolean isForeground() { return false; }

    public boolean containsMessageParams(Intent callerIntent) { return false; }

    /**
     * No callback method is ever invoked. Callers waiting on onUpdated or onException get no
     * result.
     */
    public void updateProfileImage(Context appContext, String imagePath, UpdateProfileCallback updateProfileCallback) {}

    public void updateProfileStatus(String profileStatus, UpdateProfileCallback updateProfileCallback) {}

    public void logout(Context appContext) {}

    public void onCgmMessage(Context appContext) {}

    public void appOnPause(Context appContext) {}

    public void appOnResume(Context appContext) {}

    /**
     * The launch callback is never called, so onLaunched, onLogout and onException do not fire.
     */
    public void activityOnCreate(Context appContext, Intent callerIntent, LaunchCallback launchCallback) {}

    public void activityOnNewIntent(Context appContext, Intent callerIntent, LaunchCallback launchCallback) {}

    public void launchContacts(Context appContext, LaunchCallback launchCallback) {}

    public void launchMessenger(Context appContext, long groupId, LaunchCallback launchCallback) {}

    public void launchMessenger(Context appContext, String opponentId, LaunchCallback launchCallback) {}

    public void launchVideoGroupCall(Context appContext, long groupId, LaunchCallback launchCallback) {}

    public void launchVideoCall(Context appContext, String opponentId, LaunchCallback launchCallback) {}

    public void launchAudioGroupCall(Context appContext, long groupId, LaunchCallback launchCallback) {}

    public void launchAudioCall(Context appContext, String opponentId, LaunchCallback launchCallback) {}

    /**
     * Manage the callback to handle the status of the app update process
     */
    public interface UpdateAppStatusCallback {

        /**
         * Notify when the app status has been updated
         */
        void onUpdated();

        /**
         * Notify when an error has been occurred
         */
        void onException(Exception exception);
    }

    /**
     * Manage the callback to handle the status of the initialization process
     */
    public interface InitCallback {

        /**
         * Notify when the GChat is ready to use
         */
        void onInitialized();

        /**
         * Notify when an error has been occurred
         */
        void onException(Exception error);
    }

    /**
     * Manage the callback within the activity track if the user logout
     */
    public interface LaunchCallback {

        /**
         * Notify the current activity when the requested screen has been launched
         */
        void onLaunched();

        /**
         * Notify the current activity if the user logout
         */
        void onLogout();

        /**
         * Notify when an error has been occurred
         */
        void onException(Exception exception);
    }

    /**
     * Manage the callback to handle the status of the profile update
     */
    public interface UpdateProfileCallback {

        /**
         * Notify the current activity if the current profile has been updated
         */
        void onUpdated();

        /**
         * Notify when an error has been occurred
         */
        void onException(Exception exception);
    }
}
