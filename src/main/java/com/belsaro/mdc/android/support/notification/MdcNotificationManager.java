/*
 * Builds, posts, cancels and records Android notifications for the app, and keeps
 * push-notification events that must be handled when the app resumes. A caller gets an
 * MdcNotificationBuilder from create. Its constructor derives a priority from the
 * NotificationType, registers the matching channel on Android 8.0 and later, and prepares a tap
 * intent to FrmMdcApp. Setters fill both the builder's own fields and a wrapped
 * NotificationCompat.Builder, and build returns an MdcNotification pairing the platform
 * Notification with its builder. showNotification on the singleton then posts it, reading the
 * context, id, priority, sound and store flags back from that builder. The pending-event methods
 * serialize each event type with Gson into its own AppConfig key, and read or clear it there.
 */
package com.belsaro.mdc.android.support.notification;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.eventbus.PushNotificationAdminResetDataEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationAppLogoutEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationOpenBundleEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationSyncEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationSyncOpenBundleEvent;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.store.dao.AExtDAONotificationHistory;
import com.belsaro.mdc.android.store.datamodel.NotificationHistory;
import com.belsaro.mdc.android.util.BeepUtil;
import com.belsaro.mdc.android.util.DateTimeUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Lazily created singleton holding no fields of its own; all state lives in the builders, in
 * AppConfig and in the notification history DAO.
 */
public class MdcNotificationManager {

    /**
     * Logger tag used only for the permission warning in showNotification; the other log calls
     * here pass no tag.
     */
    public static final String TAG="NOTIFICATION_MANAGER";


    // Constants
    private static final String PENDING_NOTIFICATION_SYNC = "synconresume";
    /**
     * AppConfig keys, one per pending event type, including the sync key above. Each holds the
     * Gson JSON of the last event written for that type, and the clear methods overwrite it with
     * an empty string.
     */
    private static final String PENDING_NOTIFICATION_LOGOUT = "logoutonresume";
    private static final String PENDING_NOTIFICATION_RESET_DATA = "resetdataonresume";
    private static final String PENDING_NOTIFICATION_OPEN_BUNDLE = "openbundleonresume";
    private static final String PENDING_NOTIFICATION_SYNC_OPEN_BUNDLE = "syncopenbundleonresume";

    /**
     * Intent extra key flagging that the activity was opened from an MDC notification
     */
    public  static final String INTENT_EXTRA_KEY_FROM_MDC_NOTIFICATION = "FROM_MDC_NOTIFICATION";


    /**
     * Intent extra key holding the JSON payload of the MDC notification
     */
    public static final String INTENT_EXTRA_KEY_FROM_MDC_NOTIFICATION_PAYLOAD = "FROM_MDC_NOTIFICATION_PAYLOAD";


    /**
     * Pair returned by build: the platform Notification plus the builder that made it, which
     * showNotification reads for context, id, priority and flags.
     */
    public static class MdcNotification {

        //Constants
        public static final int PRIORITY_LOW = -1;
        /**
         * Internal priority scale, separate from NotificationCompat priorities. HIGHT maps to
         * PRIORITY_HIGH and IMPORTANCE_HIGH, LOW to PRIORITY_DEFAULT and IMPORTANCE_LOW, and only
         * LOW notifications may play the app beep.
         */
        public static final int PRIORITY_HIGHT = 1;

        // Members
        private MdcNotificationBuilder mMdcBuilder;
        private Notification mNotification;

        /**
         * Private, so instances come only from MdcNotificationBuilder.build.
         */
        private MdcNotification(MdcNotificationBuilder mdcBuilder, Notification notification) {
            mMdcBuilder = mdcBuilder;
            mNotification = notification;
        }

        public MdcNotificationBuilder getBuilder(){
            return mMdcBuilder;
        }

        public Notification getNotification(){
            return mNotification;
        }

        @Override
        public String toString() {
            return "MdcNotification{" +
                    "mMdcBuilder=" + mMdcBuilder +
                    ", mNotification=" + mNotification +
                    '}';
        }
    }


    /**
     * Fluent wrapper around NotificationCompat.Builder that also remembers title, text, sound,
     * store and priority, since the wrapped builder offers no getters for them. Obtain one through
     * create, call setters, then build.
     */
    public static class MdcNotificationBuilder {

        private Context mContext = null;
        private int mNotificationId;
        private NotificationType mNotificationType;
        private NotificationCompat.Builder mBuilder = null;

        /**
         * Reused as the icon of the wearable action in build; stays 0 when setSmallIcon is never
         * called.
         */
        private int mSmallIconRedId = 0;
        /**
         * Raw title before HTML parsing; also the label of the wearable action.
         */
        private String mContentTitle = "";
        /**
         * Plain message text; this is what showNotification writes into the history when mStore is
         * set.
         */
        private String mContentText = "";
        /**
         * Optional HTML text; when non-empty, build replaces the BigTextStyle set by
         * setContentText with this parsed text.
         */
        private String mBigText = "";
        /**
         * Tap target created in the constructor; no setter here replaces it.
         */
        private Intent mNotificationIntent = null;
        private boolean mStore = false;
        private boolean mPlaySound = false;
        /**
         * Fixed in the constructor from the notification type and never changed afterwards.
         */
        private int mPriority;



        /**
         * Worked example: a LOCATION_SERVICE builder gets PRIORITY_LOW. On Android 8.0+ it uses
         * the channel mdc_channel_foreground_location_service with IMPORTANCE_LOW, and the compat
         * priority is PRIORITY_DEFAULT. Auto-cancel is on.
         */
        private MdcNotificationBuilder(Context context, int notificationId, NotificationType notificationType) {

            mContext = context;
            mNotificationId = notificationId;
            mNotificationType = notificationType;

            // low priority notifications play the app beep in showNotification
            mPriority = MdcNotification.PRIORITY_LOW;
            // Only these two types are high priority; every other type keeps PRIORITY_LOW.
            if (mNotificationType == NotificationType.ALARM_BUTTON || mNotificationType == NotificationType.SERVER) {
                mPriority = MdcNotification.PRIORITY_HIGHT;
            }


          // Notification
            String channelId = "";
            // Channels exist only from API 26; below it the builder gets an empty channel id,
            // which NotificationCompat ignores on those versions.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                channelId = createNotificationChannel(mContext, notificationType, mPriority);
            }

            // The channel id must be known before this line because NotificationCompat.Builder
            // takes it in its constructor.
            mBuilder = new NotificationCompat.Builder(mContext, channelId);

			// Auto-cancel removes the notification when tapped; setOngoing(true) later turns it
			// off.
			mBuilder.setAutoCancel(true);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // The compat priority only matters on devices below API 26, where there is no channel
            // importance.
            if (mPriority == MdcNotification.PRIORITY_HIGHT) {
                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }


            // set default context intent
            mNotificationIntent = new Intent(mContext, FrmMdcApp.class);
            // Marks the launch as coming from a notification and supplies an empty JSON object as
            // payload, under the public keys declared above.
            mNotificationIntent.putExtra(INTENT_EXTRA_KEY_FROM_MDC_NOTIFICATION, "true");
            mNotificationIntent.putExtra(INTENT_EXTRA_KEY_FROM_MDC_NOTIFICATION_PAYLOAD, "{}");

        }


        /**
         * Only public way to get a builder. The context given here is used for the channel, the
         * pending intent, posting and the beep.
         */
        public static MdcNotificationBuilder create(Context context, int notificationId, NotificationType notificationType){
            return new MdcNotificationBuilder(context, notificationId, notificationType);
        }


        /**
         * Timestamp in epoch milliseconds, passed straight to the wrapped builder.
         */
        public MdcNotificationBuilder setWhen(long when){
            mBuilder.setWhen(when);
            return this;
        }

        /**
         * The displayed title is parsed as HTML, but the raw string is kept. For example,
         * "<b>Alarm</b>" shows as bold Alarm, while getContentTitle and the wearable action label
         * keep the tags.
         */
        public MdcNotificationBuilder setContentTitle(String title){
            mContentTitle = title;
            mBuilder.setContentTitle(Html.fromHtml(title));
            return this;
        }

        /**
         * Only stored here; it takes effect in build, where it overrides the style set by
         * setContentText.
         */
        public MdcNotificationBuilder setBigText(String message){
            mBigText = message;
            return this;
        }

        /**
         * Sets both the collapsed text and an expandable BigTextStyle with the same plain text. A
         * non-empty setBigText replaces that style at build time, whatever the call order.
         */
        public MdcNotificationBuilder setContentText(String message){
            mContentText = message;
            mBuilder.setContentText(message);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            return this;
        }

        /**
         * Also keeps the id for the wearable action created in build.
         */
        public MdcNotificationBuilder setSmallIcon(int resourceId){
            mSmallIconRedId = resourceId;
            mBuilder.setSmallIcon(resourceId);
            return this;
        }

        /**
         * Ongoing notifications cannot be swiped away, so auto-cancel is set to the opposite.
         * setOngoing(false) restores auto-cancel.
         */
        public MdcNotificationBuilder setOngoing(boolean ongoing){
            mBuilder.setOngoing(ongoing);
            mBuilder.setAutoCancel(!ongoing);
            return this;
        }

        public MdcNotificationBuilder setSubText(String subText){
            mBuilder.setSubText(subText);
            return this;
        }

        /**
         * When true, showNotification writes the content text into the notification history table.
         */
        public MdcNotificationBuilder setStore(boolean store){
            mStore = store;
            return this;
        }

        /**
         * Honoured only for PRIORITY_LOW builders; high-priority builders never beep through
         * BeepUtil.
         */
        public MdcNotificationBuilder setPlaySound(boolean playSound){
            mPlaySound = playSound;
            return this;
        }

        /**
         * Delegates to the notification progress bar; max 0 with progress 0 and indeterminate
         * false removes the bar.
         */
        public MdcNotificationBuilder setProgress ( int max, int progress, boolean indeterminate ){
            mBuilder.setProgress(max, progress, indeterminate);
            return this;
        }

        /**
         * Actions accumulate on the wrapped builder until clearActions is called.
         */
        public MdcNotificationBuilder addAction (int icon, CharSequence title, PendingIntent intent) {
            mBuilder.addAction(icon, title, intent);
            return this;
        }

        /**
         * Empties the wrapped builder's action list directly, dropping every button added through
         * addAction.
         */
        public MdcNotificationBuilder clearActions () {
            mBuilder.mActions.clear();
            return this;
        }

        /**
         * The system bundles notifications that share the same group key.
         */
        public MdcNotificationBuilder setGroupId (String groupKey) {
            mBuilder.setGroup(groupKey);
            return this;
        }

        public MdcNotificationBuilder setLargeIcon (Bitmap icon) {
            mBuilder.setLargeIcon(icon);
            return this;
        }



        /**
         * Attaches the tap intent, adds the wearable action and the optional HTML big text, then
         * builds. The wrapped builder keeps its state, so setters stay effective for a later
         * build.
         */
        public MdcNotification build(){

            // tapping on the notification opens the app with the notification intent
            // (request code 0 and FLAG_UPDATE_CURRENT: the same pending intent is reused and updated)
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, mNotificationIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            // The intent and request code are the same for every builder, so one PendingIntent is
            // shared. FLAG_UPDATE_CURRENT then replaces its extras, and every posted notification
            // opens with the extras of the most recent build.
            mBuilder.setContentIntent(pendingNotificationIntent);

            // wearable action button
            try {
                // The watch action reuses the small icon, the raw title and the same pending
                // intent, so tapping it opens the app just as a tap on the phone does.
                NotificationCompat.Action action = new NotificationCompat.Action.Builder( mSmallIconRedId, mContentTitle, pendingNotificationIntent).build();
                mBuilder.extend(new NotificationCompat.WearableExtender().addAction(action));

                // big style
                if(mBigText != null && mBigText.isEmpty() == false){
                    // Null or empty big text keeps the style from setContentText; otherwise the
                    // parsed HTML replaces it.
                    mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(mBigText)));
                }

            }catch (Exception e){
                // A failure while adding the wearable or style extras is logged, and the
                // notification is still built without them.
                Logger.e(e);
            }

            // build notification
            Notification notification = mBuilder.build();

            // create MDC notificaton object
            MdcNotification mdcNotification = new MdcNotification(this, notification);

            // end
            return mdcNotification;
        }


        /**
         * Private, yet reachable from showNotification because nested classes share private access
         * with the enclosing class.
         */
        private Context getContext(){
            return mContext;
        }

        /**
         * Read by showNotification to decide whether the app beep may play.
         */
        public int getmPriority() {
            return mPriority;
        }

        /**
         * Id passed to notify. Posting again with the same id replaces the shown notification, and
         * cancelNotification takes the same id.
         */
        public int getNotificationId() {
            return mNotificationId;
        }

        public String getContentTitle() {
            return mContentTitle;
        }

        public String getContentText() {
            return mContentText;
        }

        public boolean isPlaySound() {
            return mPlaySound;
        }

        public boolean isStore() {
            return mStore;
        }

        /**
         * Printed by the debug log in showNotification; includes the context and intent through
         * their own toString.
         */
        @Override
        public String toString() {
            return "MdcNotificationBuilder{" +
                    "mContext=" + mContext +
                    ", mNotificationId=" + mNotificationId +
                    ", mNotificationType=" + mNotificationType +
                    ", mBuilder=" + mBuilder +
                    ", mSmallIconRedId=" + mSmallIconRedId +
                    ", mContentTitle='" + mContentTitle + '\'' +
                    ", mContentText='" + mContentText + '\'' +
                    ", mNotificationIntent=" + mNotificationIntent +
                    ", mStore=" + mStore +
                    ", mPlaySound=" + mPlaySound +
                    ", mPriority=" + mPriority +
                    '}';
        }

        /**
         * Maps each NotificationType to a fixed channel id and a localized name, registers the
         * channel, and returns the id for the builder. Registering an existing id creates no
         * duplicate, and Android keeps the channel's earlier importance, so edits here reach only
         * channels not yet created on the device.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        private String createNotificationChannel(Context context,  NotificationType notificationType, int priority) {

            // id and name of the Channel
            String channelId = "";
            String channelName = "";

            int importance;

            // define notification importance
            importance = NotificationManager.IMPORTANCE_LOW;
            // IMPORTANCE_HIGH lets the notification pop up with sound. IMPORTANCE_LOW shows it
            // silently, which is why showNotification plays its own beep for low-priority
            // notifications.
            if (priority == MdcNotification.PRIORITY_HIGHT) {
                importance = NotificationManager.IMPORTANCE_HIGH;
            }

            // create or retrieve the notification manager
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // check parameters
            NotificationChannel notificationChannel = null;


            // Every NotificationType has a case. Server, local and alarm-button channels show
            // badges and lights, while location, beacon and alarm-monitor channels disable both.
            // Example: SERVER gives mdc_channel_server with IMPORTANCE_HIGH.
            switch (notificationType) {

                // SERVER
                case SERVER:
                    channelId = "mdc_channel_server";
                    channelName = context.getResources().getString(R.string.msg_notification_channel_server);

                    notificationChannel = new NotificationChannel(channelId, channelName, importance);
                    notificationChannel.setLightColor(AppGuiCustomization.getInstance().getPrimaryColor());
                    // Full content is shown on the lock screen for this channel; the same setting
                    // is used in every case.
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.enableLights(true);
                    break;

                // LOCAL
                case LOCAL:
                    channelId = "mdc_channel_local";
                    channelName = context.getResources().getString(R.string.msg_notification_channel_local);

                    notificationChannel = new NotificationChannel(channelId, channelName, importance);
                    notificationChannel.setLightColor(AppGuiCustomization.getInstance().getPrimaryColor());
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.enableLights(true);
                    break;

                // Location Service
                case LOCATION_SERVICE:
                    channelId = "mdc_channel_foreground_location_service";
                    channelName = context.getResources().getString(R.string.msg_notification_channel_location);

                    notificationChannel = new NotificationChannel(channelId, channelName, importance);
                    notificationChannel.setLightColor(AppGuiCustomization.getInstance().getPrimaryColor());
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationChannel.setShowBadge(false);
                    notificationChannel.enableLights(false);
                    break;

                // Alarm button
                case ALARM_BUTTON:
                    channelId = "mdc_channel_foreground_alarm_button_service";
                    channelName = context.getResources().getString(R.string.msg_notification_channel_alarm_button);

                    notificationChannel = new NotificationChannel(channelId, channelName, importance);
                    notificationChannel.setLightColor(AppGuiCustomization.getInstance().getPrimaryColor());
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.enableLights(true);
                    break;

                 // Beacon monitor
                case BEACON_MONITOR:
                    channelId = "mdc_channel_foreground_beacon_service";
                    channelName = context.getResources().getString(R.string.msg_notification_channel_beacon_monitor);

                    notificationChannel = new NotificationChannel(channelId, channelName, importance);
                    notificationChannel.setLightColor(AppGuiCustomization.getInstance().getPrimaryColor());
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationChannel.setShowBadge(false);
                    notificationChannel.enableLights(false);
                    break;

                // Alarm service
                case BEACON_ALARM_MONITOR:
                    channelId = "mdc_channel_foreground_alarm_button_monitor_service";
                    channelName = context.getResources().getString(R.string.msg_notification_channel_alarm_button_monitor);

                    notificationChannel = new NotificationChannel(channelId, channelName, importance);
                    notificationChannel.setLightColor(AppGuiCustomization.getInstance().getPrimaryColor());
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationChannel.setShowBadge(false);
                    notificationChannel.enableLights(false);
                    break;
            }


            // getSystemService may return null; then no channel is registered, but the id is still
            // returned.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // end
            return channelId;
        }

    }




    // =============================================================================================
    // Singleton Factory
    // =============================================================================================

    private static MdcNotificationManager instance = null;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static MdcNotificationManager getInstance() {
        // lazy creation
        if (instance == null) {
            instance = new MdcNotificationManager();
        }
        return instance;
    }
    private MdcNotificationManager() {
    }


    //
    //   Notification
    //

    public MdcNotification showNotification(MdcNotification mdcNotification) {

        // get context from notificatin
        Context context = mdcNotification.getBuilder().getContext();

        // create the notification manager
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        // check permission (only logged, the notification is posted anyway)
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // From Android 13, POST_NOTIFICATIONS is a runtime permission, and notify shows
            // nothing without it. The beep and the history write below still run.
            Logger.w(TAG, "showNotification, POST_NOTIFICATIONS not granted");
        }
        // create and show the notification
        notificationManagerCompat.notify(mdcNotification.getBuilder().getNotificationId(), mdcNotification.getNotification());


        // play sound (if system beep)
        if (
             (mdcNotification.getBuilder().getmPriority() == MdcNotification.PRIORITY_LOW) &&
             (mdcNotification.getBuilder().isPlaySound()) ) {

            // Only low-priority notifications with sound enabled beep. Their channel is
            // IMPORTANCE_LOW and makes no sound, so this is their only audible cue, while
            // high-priority ones rely on the channel.
            BeepUtil beepUtil = new BeepUtil(context);
            beepUtil.beep(BeepUtil.BeepType.NOTIFICATION);
        }

        // store notification
        if (mdcNotification.getBuilder().isStore()) {
            // Only the content text is stored, not the title; errors are logged inside
            // writeNotification and do not reach the caller.
            writeNotification(mdcNotification.getBuilder().getContentText());
        }

        // closing
        Logger.d("MdcNotification.showNotification: " + mdcNotification);


        // Returns the same object, so a caller can keep it and later cancel by its builder's
        // notification id.
        return mdcNotification;
    }


    /**
     * From current context cancel the notification keyed by notificationId
     * @param context
     * Current context
     * @param notificationId
     * Notification id key
     */
    public void cancelNotification(Context context, int notificationId) {

        // create the notification manager
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // cancel the notification
        notificationManagerCompat.cancel(notificationId);

        // closing
        Logger.d("MdcNotification.cancelNotification: " + notificationId);
    }


    /**
     * Removes every notification this app has posted. Pending events in AppConfig are untouched;
     * clearAllPendingNotifications handles those.
     */
    public void cancelAll(Context context) {
        // create the notification manager
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        // cancel all notification
        notificationManagerCompat.cancelAll();
    }

    // =============================================================================================
    // Pending notifications
    // =============================================================================================
     /*
     * Pending notification events are stored as JSON in AppConfig, to be handled on resume:
     *   PushNotificationSyncEvent           * Sync
     *   PushNotificationAppLogoutEvent      * Logout
     *   PushNotificationAdminResetDataEvent * Reset data
     *   PushNotificationOpenBundleEvent     * Open bundle
     *   PushNotificationSyncOpenBundleEvent * Sync and open bundle
     */

    public PushNotificationSyncEvent getPendingNotificationSync() {
        // Reads the JSON stored under the sync key. A failing read or malformed JSON is swallowed
        // and reported as null, which callers treat as nothing pending.
        PushNotificationSyncEvent pendingNotificationSync = null;
        try {
            String json = AppConfig.getInstance().getStringValue(PENDING_NOTIFICATION_SYNC);
            pendingNotificationSync = new Gson().fromJson(json, PushNotificationSyncEvent.class);
        } catch (Exception e) {
            pendingNotificationSync = null;
        }
        return pendingNotificationSync;
    }

    /**
     * Overwrites any earlier pending sync event, so only the last one written is kept.
     */
    public void writePendingNotificationSync(PushNotificationSyncEvent event) {
        Gson gson = new Gson();
        String json = gson.toJson(event);
        AppConfig.getInstance().setValue(PENDING_NOTIFICATION_SYNC, json);
    }

    /**
     * Resets the key to an empty string rather than removing it.
     */
    public void clearPendingNotificationSync() {
        AppConfig.getInstance().setValue(PENDING_NOTIFICATION_SYNC, "");
    }


    /**
     * Same read-and-swallow pattern as the sync getter, under the logout key.
     */
    public PushNotificationAppLogoutEvent getPendingNotificationLogout() {
        PushNotificationAppLogoutEvent pendingNotificationLogout = null;
        try {
            String json = AppConfig.getInstance().getStringValue(PENDING_NOTIFICATION_LOGOUT);
            pendingNotificationLogout = new Gson().fromJson(json, PushNotificationAppLogoutEvent.class);
        } catch (Exception e) {
            pendingNotificationLogout = null;
        }
        return pendingNotificationLogout;
    }

    /**
     * Keeps only the last logout event written.
     */
    public void writePendingNotificationLogout(PushNotificationAppLogoutEvent event) {
        Gson gson = new Gson();
        String json = gson.toJson(event);
        AppConfig.getInstance().setValue(PENDING_NOTIFICATION_LOGOUT, json);
    }

    public void clearPendingNotificationLogout() {
        AppConfig.getInstance().setValue(PENDING_NOTIFICATION_LOGOUT, "");
    }


    /**
     * Same read-and-swallow pattern, under the reset-data key.
     */
    public PushNotificationAdminResetDataEvent getPendingNotificationResetData() {
        PushNotificationAdminResetDataEvent pendingNotificationResetData = null;
        try {
            String json = AppConfig.getInstance().getStringValue(PENDING_NOTIFICATION_RESET_DATA);
            pendingNotificationResetData = new Gson().fromJson(json, PushNotificationAdminResetDataEvent.class);
        } catch (Exception e) {
            pendingNotificationResetData = null;
        }
        return pendingNotificationResetData;
    }

    public void writePendingNotificationResetData(PushNotificationAdminResetDataEvent event) {
        Gson gson = new Gson();
        String json = gson.toJson(event);
        AppConfig.getInstance().setValue(PENDING_NOTIFICATION_RESET_DATA, json);
    }

    public void clearPendingNotificationResetData() {
        AppConfig.getInstance().setValue(PENDING_NOTIFICATION_RESET_DATA, "");
    }

    /**
     * Same read-and-swallow pattern, under the open-bundle key.
     */
    public PushNotificationOpenBundleEvent getPendingNotificationOpenBundle() {
        PushNotificationOpenBundleEvent obj = null;
        try {
            String json = AppConfig.getInstance().getStringValue(PENDING_NOTIFICATION_OPEN_BUNDLE);
            obj = new Gson().fromJson(json, PushNotificationOpenBundleEvent.class);
        } catch (Exception e) {
            obj = null;
        }
        return obj;
    }

    public void writePendingNotificationOpenBundle(PushNotificationOpenBundleEvent event) {
        Gson gson = new Gson();
        String json = gson.toJson(event);
        AppConfig.getInstance().setValue(PENDING_NOTIFICATION_OPEN_BUNDLE, json);
    }

    public void clearPendingNotificationOpenBundle() {
        AppConfig.getInstance().setValue(PENDING_NOTIFICATION_OPEN_BUNDLE, "");
    }

    /**
     * Same read-and-swallow pattern, under the sync-and-open-bundle key.
     */
    public PushNotificationSyncOpenBundleEvent getPendingNotificationSyncOpenBundle() {
        PushNotificationSyncOpenBundleEvent obj = null;
        try {
            String json = AppConfig.getInstance().getStringValue(PENDING_NOTIFICATION_SYNC_OPEN_BUNDLE);
            obj = new Gson().fromJson(json, PushNotificationSyncOpenBundleEvent.class);
        } catch (Exception e) {
            obj = null;
        }
        return obj;
    }

    public void writePendingNotificationSyncOpenBundle(PushNotificationSyncOpenBundleEvent event) {
        Gson gson = new Gson();
        String json = gson.toJson(event);
        AppConfig.getInstance().setValue(PENDING_NOTIFICATION_SYNC_OPEN_BUNDLE, json);
    }

    public void clearPendingNotificationSyncOpenBundle() {
        AppConfig.getInstance().setValue(PENDING_NOTIFICATION_SYNC_OPEN_BUNDLE, "");
    }

    /**
     * Clears all five keys. Each call touches only its own key, so their order has no effect.
     */
    public void clearAllPendingNotifications() {
        clearPendingNotificationSync();
        clearPendingNotificationOpenBundle();
        clearPendingNotificationLogout();
        clearPendingNotificationResetData();
        clearPendingNotificationSyncOpenBundle();
    }


    // =============================================================================================
    // Notification history (private)
    // =============================================================================================
    private void writeNotification(String message) {

        // Builds a history row in which only the receive date and the message are filled, inserts
        // it, then deletes rows dated before one month ago. Any exception is logged, so posting
        // the notification is never interrupted.
        try {
            // create a NotificationHistory record
            String id = "";
            String pushnotificationType = "";
            String missionType = "";
            String missionCode = "";
            String missionName = "";
            // Current date followed by current time, each formatted by DateTimeUtil with its own
            // numeric format code.
            String receiveDate = DateTimeUtil.convertDateToString(new Date(), 7) + DateTimeUtil.convertTimeToString(new Date(), 22);
            String notification = message;
            NotificationHistory rec = new NotificationHistory(id, pushnotificationType, missionCode, missionType, missionName, receiveDate, notification);

            // store the new record

            AExtDAONotificationHistory dao = AppDb.getInstance().getDAOFactory().getDAONotificationHistory();
            // Inserting before pruning is harmless, because the new row is dated now and is always
            // newer than the cutoff.
            dao.insertRecord(rec, false);

            // delete records older than one month
            Calendar calendarDeleteFrom = Calendar.getInstance();
            // Calendar clamps the day to the shorter month. For example, day 31 minus one month
            // lands on day 30 when the previous month has 30 days.
            calendarDeleteFrom.add(Calendar.MONTH, -1);
            Date deleteDate = calendarDeleteFrom.getTime();
            // Rows dated before the cutoff are removed, including rows written by earlier calls.
            dao.deleteRecordBefore(deleteDate);
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    // =============================================================================================
    // Notification Types
    // =============================================================================================
    // each notification type managed by the app
    public static enum NotificationType {
        /**
         * SERVER and ALARM_BUTTON are the only high-priority types; each constant has its own
         * channel in createNotificationChannel.
         */
        SERVER,
        LOCATION_SERVICE,
        BEACON_MONITOR,
        BEACON_ALARM_MONITOR,
        ALARM_BUTTON,
        LOCAL
    }




}
