/*
 * Receives Firebase Cloud Messaging pushes and token updates, then routes each message by its
 * sender and data keys. Depending on the route, a message becomes a system notification, an
 * EventBus event, an entity update or an admin command. onMessageReceived is the single entry
 * point: it first posts the raw data as a root event, then picks exactly one branch for internal
 * topics, chat wake-ups, payloads with an "mdcx" key, or the MDC format, which splits into admin
 * commands and ordinary notifications. Ordinary notifications pass a two-hour duplicate filter
 * kept in a static map, and are appended to a JSON cache file that keeps two days of payloads. The
 * service is registered on the default EventBus between onCreate and onDestroy, so its
 * NoSubscriberEvent handler can persist operation events that no subscriber received.
 */
package com.belsaro.mdc.android.support.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.os.OSUiThread;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.gchat.GChat;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.eventbus.MessageTopicEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationAdminAccessEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationAdminResetDataEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationAppLogoutEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationOpenBundleEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationRootEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationSyncEvent;
import com.belsaro.mdc.android.eventbus.PushNotificationSyncOpenBundleEvent;
import com.belsaro.mdc.android.gui.FrmAdminAccess;
import com.belsaro.mdc.android.gui.FrmStartSplash;
import com.belsaro.mdc.android.store.entities.EntityManager;
import com.belsaro.mdc.android.support.notification.MdcNotificationManager;
import com.belsaro.mdc.android.support.notification.MdcNotificationManager.MdcNotificationBuilder;
import com.belsaro.mdc.android.support.notification.MdcNotificationManager.NotificationType;
import com.belsaro.mdc.android.util.HashmapUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

/**
 * Created and driven by the Firebase messaging library, which calls onCreate before any message
 * callback and onDestroy last; that span bounds both the wake lock object and the EventBus
 * registration.
 */
public class FrBaseMessagingService extends FirebaseMessagingService implements AppConfig.ParamsKeys {

    public static final String TAG = "FR_BASE_MESSAGING_SERVICE";

    /**
     * Fixed ID shared by admin notifications, mdcx banners (through the NotificationData default)
     * and MDC payloads with protocol 0 or below, so all of these are shown under the same ID.
     */
    private final static int NOTIFICATION_ID = 85764;

    /**
     * Upper bound for holding the wake lock during an admin command: acquire(timeout) lets it
     * lapse after 600,000 ms even if onReleaseWakeLock is never called.
     */
    private static final long WAKE_LOCK_TIMEOUT = TimeUnit.MINUTES.toMillis(10);
    private static final long DELAY_ADMIN_ACCESS_ACTIVITY = TimeUnit.SECONDS.toMillis(20);

    // Set the maximum age of the last ID
    private static final long MAX_LAST_MESSAGE_AGE_MILLIS = TimeUnit.HOURS.toMillis(2);
    /**
     * Maps a notification ID to the wall-clock millis it was last received; being static, it
     * outlives a single service instance for as long as the process lives.
     */
    private static HashMap<String, Long> mHmNotificationIds = new HashMap<>();

    private PowerManager mPowerManager;
    /**
     * Created in onCreate and only acquired and released by the admin-command callback in
     * onMessageReceived.
     */
    private PowerManager.WakeLock mWakeLock;


    @Override
    public void onCreate() {
        super.onCreate();
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may be off; the lock is only
        // created here, not acquired.
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Mdcx::FrBaseMessagingService");
        // Needed so onEvent(NoSubscriberEvent) receives events; onDestroy unregisters before the
        // superclass shuts down.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onNewToken(String token) {
        Logger.d(TAG, "FrBaseMessagingService.onTokenRefresh: {}", token);
        // Saves the new registration token under the config key "cmregisterid", replacing any
        // earlier value; nothing else is done with it here.
        AppConfig.getInstance().setValue("cmregisterid", token);
    }

    /**
     * Checks only whether the ID is present, not its age, so an entry older than two hours still
     * counts until the next addLastMessageId call prunes it.
     */
    private boolean isMessageDuplicate(String id) {
        return mHmNotificationIds.containsKey(id);
    }

    /**
     * Records or refreshes the ID's timestamp, then prunes every entry older than
     * MAX_LAST_MESSAGE_AGE_MILLIS. Example: with IDs last seen 135 and 45 minutes ago, adding a
     * new ID removes the first (over 120 minutes) and keeps the second. An empty ID is stored like
     * any other.
     */
    private void addLastMessageId(String id) {
        // Add the new id and the timestamp
        mHmNotificationIds.put(id, System.currentTimeMillis());
        // Remove old
        Iterator<String> keys = mHmNotificationIds.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Long value = mHmNotificationIds.get(key);

            // The entry just added has an age near zero, so this pass never removes it.
            if ((System.currentTimeMillis() - value) > MAX_LAST_MESSAGE_AGE_MILLIS) {
                keys.remove();
            }
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Logger.d(TAG, "onMessageReceived: " + toString(remoteMessage));
        // Posted for every message before routing, so subscribers see the raw data even when no
        // later branch acts on it.
        EventBus.getDefault().post(new PushNotificationRootEvent(remoteMessage.getData()));

        // The branches are exclusive and tested in this order: internal topic sender, GChat (data
        // holds only "uid"), data with an "mdcx" key, and finally the MDC format.
        if (FrBaseTopics.isInternal(remoteMessage.getFrom())) {
            postMessageTopicEvent(remoteMessage.getFrom(), remoteMessage.getData());
        } else if (isGChatMessage(remoteMessage)) {
            // Hands the chat wake-up to the UI thread, because the messaging library calls
            // onMessageReceived on a background thread.
            OSUiThread.run(() -> {
                GChat.getInstance().onCgmMessage(getApplication());
            });

        } else if (isMdcxMessage(remoteMessage)) {
            // When no payload can be built from the mdcx data, the message is dropped with neither
            // a banner nor an op.
            MdcxNotificationPayload mdcxPayload = MdcxNotificationPayload.fromRemoteMessage(remoteMessage);
            if (mdcxPayload != null) {
                Logger.d(TAG, "MdcxNotificationPayload: {}", mdcxPayload.toString());

                MdcxNotificationPayload.Banner banner = mdcxPayload.getBanner();
                // Banner and op are handled independently, so one payload can show a banner, run
                // an op, do both, or do neither.
                if (banner != null) {
                    String title = StringUtils.trim(banner.getTitle());
                    // A blank title falls back to the app's default notification title; for
                    // example, "  " trims to empty and is replaced.
                    if (title.isEmpty()) {
                        title = getString(R.string.app_default_notification_title);
                    }

                    // No notification ID is set here, so every banner uses the NOTIFICATION_ID
                    // default from NotificationData.
                    NotificationData notificationData = new NotificationData();
                    notificationData.setTitle(title);
                    notificationData.setSubTitle("");
                    notificationData.setContentText(banner.getBody());
                    // Sound plays whenever the banner carries any sound value; the value itself is
                    // not used.
                    notificationData.setPlaySound((banner.getSound() != null) ? true : false);

                    showNotification(notificationData);
                }


                MdcxNotificationPayload.Op op = mdcxPayload.getOp();
                if (op != null) {
                    // Op names are matched exactly and case-sensitively, and an unknown name does
                    // nothing. Every branch only posts an EventBus event, except APP.DATA, which
                    // writes to the entity store directly.
                    switch (op.getName()) {
                        case "APP.LOGOUT": {
                            opAppLogout();
                        }
                        break;

                        case "ADMIN.RESET_DATA": {
                            opAdminResetData();
                        }
                        break;

                        case "APP.OPEN_BUNDLE": {
                            // Missing params default to empty strings and false; "params" is
                            // passed on as a string built from a nested map.
                            opAppOpenBundle(
                                    HashmapUtil.getString(op.getParams(), "bundleId", ""),
                                    HashmapUtil.getString(op.getParams(), "buttonId", ""),
                                    HashmapUtil.getHashMapAsString(op.getParams(), "params", ""),
                                    HashmapUtil.getBool(op.getParams(), "userInteractionRequired", false)
                            );
                        }
                        break;

                        case "APP.SYNC": {
                            // Syncs started from a push always carry the fixed source tag
                            // "MDCX.PUSH_NOTIFICATION".
                            opAppSync(
                                    "MDCX.PUSH_NOTIFICATION",
                                    HashmapUtil.getBool(op.getParams(), "blocking", false),
                                    HashmapUtil.getBool(op.getParams(), "sendAll", false)
                            );
                        }
                        break;

                        case "APP.DATA": {
                            opAppData(
                                    HashmapUtil.getString(op.getParams(), "op", ""),
                                    HashmapUtil.getString(op.getParams(), "entity", ""),
                                    HashmapUtil.getString(op.getParams(), "data", "")
                            );
                        }
                        break;

                        case "APP.SYNC_OPEN_BUNDLE": {
                            opAppSyncOpenBundle(
                                    "MDCX.PUSH_NOTIFICATION",
                                    HashmapUtil.getBool(op.getParams(), "blocking", false),
                                    HashmapUtil.getBool(op.getParams(), "sendAll", false),
                                    HashmapUtil.getString(op.getParams(), "bundleId", ""),
                                    HashmapUtil.getString(op.getParams(), "buttonId", ""),
                                    HashmapUtil.getHashMapAsString(op.getParams(), "params", ""),
                                    HashmapUtil.getBool(op.getParams(), "userInteractionRequired", false)
                            );
                        }
                        break;
                    }
                }
            }


        } else { // MDC operation command
            // Anything not matched above is parsed as an MDC payload. A payload flagged as an
            // admin notification carries an admin command; any other payload is an ordinary user
            // notification.
            MdcAdminNotificationPayload mdcAdminNotificationPayload = MdcAdminNotificationPayload.fromRemoteMessage(remoteMessage);
            if (mdcAdminNotificationPayload.isAdminNotification()) {
                // True when the app was not yet running. It is captured before the splash starts,
                // so the callback below still sees the state at arrival; the AtomicBoolean serves
                // as a final holder the anonymous class can read.
                AtomicBoolean mdcJustStarted = new AtomicBoolean(!App.getInstance().imRunning());
                // verify if app is not running, then start a module (to handle operation) and intercept it by administrator access module
                startMdcFromAdminNotification(mdcJustStarted.get());

                // The processor drives the wake lock through these two callbacks. Each callback
                // catches and logs its own failures, so an error in one does not propagate out of
                // process().
                MdcAdminNotificationProcessor.MdcAdminNotificationProcessorCallback callback = new MdcAdminNotificationProcessor.MdcAdminNotificationProcessorCallback() {
                    @Override
                    public void onAcquireWakeLock() {
                        try {
                            if (!mdcJustStarted.get()) {
                                // When the app was just launched, the splash started above already
                                // carries the admin-access flag, so this separate activity opens
                                // only for an app that was already running.
                                showAdminAccessActivity();
                            }
                            EventBus.getDefault().post(new PushNotificationAdminAccessEvent(true));
                            // The timeout form of acquire means the lock lapses after
                            // WAKE_LOCK_TIMEOUT even if release never comes.
                            mWakeLock.acquire(WAKE_LOCK_TIMEOUT);
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }

                    @Override
                    public void onReleaseWakeLock() {
                        try {
                            EventBus.getDefault().post(new PushNotificationAdminAccessEvent(false));
                            // Android throws a RuntimeException when releasing a wake lock that is
                            // not held; the catch logs it instead of letting it escape the
                            // service.
                            mWakeLock.release();
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                };

                MdcAdminNotificationProcessor adminNotificationProcessor = new MdcAdminNotificationProcessor();
                adminNotificationProcessor.process(mdcAdminNotificationPayload, callback);

                // The user notification is shown after process() returns. A blank custom message
                // is replaced by a text naming the admin command.
                if (mdcAdminNotificationPayload.isShowNotification()) {
                    String messageBody = StringUtils.trim(mdcAdminNotificationPayload.getCustomnotificationmessage());
                    if (messageBody.isEmpty())
                        messageBody = "Received administrator command: " + mdcAdminNotificationPayload.getAdminCommand();
                    showAdminNotification(messageBody);
                }

            } else {
                MdcNotificationPayload mdcNotification = MdcNotificationPayload.fromRemoteMessage(remoteMessage);
                Logger.d(TAG, "Notification onMessageReceived: " + mdcNotification);

                String notificationId = StringUtils.trim(mdcNotification.getNotificationId());
                boolean notDuplicateMessage = true;
                // A message counts as a duplicate only when all four conditions hold: a non-blank
                // ID, a protocol above 0, an ID already seen, and the payload's own
                // skipDuplicateId flag. Example: ID "n1" with protocol 1 arriving twice within two
                // hours is shown and cached once if the flag is true, and twice if it is false.
                if ((!notificationId.isEmpty()) && (mdcNotification.getProtocol() > 0) && (isMessageDuplicate(notificationId))) {
                    if (mdcNotification.isSkipDuplicateId()) {
                        notDuplicateMessage = false;
                        Logger.d(TAG, "Skip dublicate Notification ID: " + notificationId);
                    }
                }

                // Called even for duplicates and blank IDs; for a repeat it refreshes the
                // timestamp, which restarts the two-hour window.
                addLastMessageId(notificationId); // Add the ID to the list of last IDs
                Logger.d(TAG, "MdcNotificationPayload Notification ID: " + notificationId);
                Logger.d(TAG, "remoteMessage Message ID: " + remoteMessage.getMessageId());

                // showNotification still checks the payload's isShowNotification flag, while the
                // cache write happens regardless of that flag.
                if (notDuplicateMessage) {
                    showNotification(mdcNotification); // user notification
                    storeNotificationPayload(mdcNotification); // data store
                }
                if (hasSubscriberForPushNotificationMessage()) {
                    showNotification(mdcNotification); // user notification
                }
            }

        }
    }


    /**
     * The op methods below are thin wrappers that post events. If no subscriber receives an event,
     * onEvent(NoSubscriberEvent) persists it as pending work.
     */
    private void opAppSync(String executedBy, boolean blockingOperation, boolean sendAll) {
        postPushNotificationSyncEvent(executedBy, blockingOperation, sendAll);
    }

    /**
     * dataJson must be a JSON array. The default empty string and any other parse or store failure
     * are caught and logged together with all three arguments.
     */
    private void opAppData(String dataOperation, String dataEntity, String dataJson) {
        try {
            JSONArray jsonArray = new JSONArray(dataJson);
            if (jsonArray.length() > 0) {
                // The operation name is compared ignoring case, so "upsert" and "UPSERT" both
                // reach EntityManager.upsert; an empty array or any other name does nothing.
                if (dataOperation.equalsIgnoreCase("UPSERT")) {
                    EntityManager.upsert(dataEntity, jsonArray);
                } else if (dataOperation.equalsIgnoreCase("DELETE")) {
                    EntityManager.delete(dataEntity, jsonArray);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e, "opAppData({},{},{})", dataOperation, dataEntity, dataJson);
        }
    }

    private void opAppOpenBundle(String bundleId, String buttonId, String jsonParams, boolean userInteractionRequired) {
        postPushNotificationOpenBundleEvent(bundleId, buttonId, jsonParams, userInteractionRequired);
    }

    private void opAppSyncOpenBundle(String executedBy, boolean blockingOperation, boolean sendAll, String bundleId, String buttonId, String jsonParams, boolean userInteractionRequired) {
        postPushNotificationSyncOpenBundleEvent(executedBy, blockingOperation, sendAll, bundleId, buttonId, jsonParams, userInteractionRequired);
    }

    private void opAppLogout() {
        postPushNotificationLogoutEvent();
    }

    private void opAdminResetData() {
        postPushNotificationResetDataEvent();
    }


    /**
     * True only when the message has a notification block and its data cannot be built into an MDC
     * payload, i.e. fromRemoteMessage returns null.
     */
    private boolean isSimpleNotification(RemoteMessage remoteMessage) {
        boolean out = false;
        if (remoteMessage.getNotification() != null) {
            if (MdcNotificationPayload.fromRemoteMessage(remoteMessage) == null) {
                // this notification is not a MDC remote message with necessary MDC parameters
                out = true;
            }
        }
        return out;
    }

    /**
     * Rewrites the cache file as a JSON array of StoreMdcNotificationPayload records. It reads the
     * existing list, drops entries older than two days, appends the new payload, and writes the
     * whole list back.
     */
    private void storeNotificationPayload(MdcNotificationPayload mdcNotificationPayload) {

        Gson gson = new Gson();
        String jsonPayload = gson.toJson(mdcNotificationPayload, MdcNotificationPayload.class);
        Logger.d(TAG, "storeNotificationPayload: " + jsonPayload);

        StoreMdcNotificationPayload storeMdcNotificationPayload = new StoreMdcNotificationPayload();
        storeMdcNotificationPayload.messageId = mdcNotificationPayload.getMessageId();
        storeMdcNotificationPayload.jsonMdcNotificationPayload = jsonPayload;


        // The file sits in the app cache directory, which Android may clear when storage runs low,
        // so the records are not guaranteed to last.
        File cacheFile = new File(getCacheDir(), "mdcnotcache.json");
        ArrayList<StoreMdcNotificationPayload> listStored = new ArrayList<>();

        if (cacheFile.exists()) {
            // read cache
            try {
                // Reads with the platform default charset, the same one used for the write below,
                // so the round trip matches.
                String jsonStored = FileUtils.readFileToString(cacheFile, Charset.defaultCharset());
                Type listType = new TypeToken<ArrayList<StoreMdcNotificationPayload>>() {
                }.getType();
                // Gson returns null for empty file content, so an empty list is used instead.
                listStored = gson.fromJson(jsonStored, listType);
                if (listStored == null) {
                    listStored = new ArrayList<>();
                }
            } catch (Exception e) {
                // After a read or parse failure listStored keeps its empty initial list, so the
                // write below replaces the file with only the new entry.
                Logger.e(TAG, e, "storeNotificationPayload read cache file");
            }
        }

        if (listStored.size() > 0) {
            Iterator<StoreMdcNotificationPayload> iter = listStored.iterator();
            while (iter.hasNext()) {
                StoreMdcNotificationPayload storeMdcNotificationPayload1 = iter.next();
                try {
                    MdcNotificationPayload temp = gson.fromJson(storeMdcNotificationPayload1.jsonMdcNotificationPayload, MdcNotificationPayload.class);
                    // Drops entries whose receivedMillis is more than two days (172,800,000 ms)
                    // old; an entry whose JSON fails to parse is logged and kept.
                    if ((System.currentTimeMillis() - temp.getReceivedMillis()) > TimeUnit.DAYS.toMillis(2)) {
                        // remove old payload
                        iter.remove();
                    }

                } catch (Exception e) {
                    Logger.e(TAG, e, "storeNotificationPayload clear old stored data");
                }
            }
        }

        // Pruning keeps the original order and the new entry is appended last, so the file stays
        // in arrival order.
        try {
            // add new notification
            listStored.add(storeMdcNotificationPayload);
            // update
            String jsonWrite = gson.toJson(listStored, new TypeToken<ArrayList<StoreMdcNotificationPayload>>() {
            }.getType());
            FileUtils.writeStringToFile(cacheFile, jsonWrite, Charset.defaultCharset());
            Logger.d(TAG, "storeNotificationPayload recordCount: " + listStored.size());

            Logger.d(TAG, "storeNotificationPayload done");

        } catch (Exception e) {
            Logger.e(TAG, e, "storeNotificationPayload store cache file");
        }


    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a Service has no activity task to start into.
     */
    private void showAdminAccessActivity() {
        try {
            Intent intent = new Intent(this, FrmAdminAccess.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Starts the splash as a launcher would (MAIN action, LAUNCHER category) and passes the
     * boolean as the "mdcintentextraadminaccess" extra; onMessageReceived passes true only when
     * the app was not running.
     */
    private void startMdcFromAdminNotification(boolean isAdminNotification) {
        try {
            Intent intent = new Intent(this, FrmStartSplash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("mdcintentextraadminaccess", isAdminNotification);
            startActivity(intent);
        } catch (Exception e) {
            Logger.e(e);
        }
    }


    // A GChat message carries only the "uid" data key
    private boolean isGChatMessage(RemoteMessage remoteMessage) {
        // Any key other than "uid" ends the loop with false. An empty data map also gives false,
        // because isUidFound starts false and the loop never runs.
        boolean out = false;
        if ((remoteMessage != null) && (remoteMessage.getData() != null)) {
            boolean isUidFound = false;
            for (String key : remoteMessage.getData().keySet()) {
                if (key.equals("uid")) {
                    isUidFound = true;
                } else {
                    isUidFound = false;
                    break;
                }
            }
            if (isUidFound) {
                out = true;
            }
        }
        return out;
    }

    /**
     * Only the presence of the "mdcx" key counts here; its content is read later by
     * MdcxNotificationPayload.
     */
    private boolean isMdcxMessage(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return false;
        }

        if (remoteMessage.getData().containsKey("mdcx")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Builds a multi-line, tab-indented dump of the message header fields and every data entry for
     * debug logging; a null message gives an empty string.
     */
    private String toString(RemoteMessage remoteMessage) {
        StringBuilder out = new StringBuilder();
        if (remoteMessage != null) {
            out.append("\n\t\tRemoteMessage");
            out.append("\n\t\t\tfrom: " + remoteMessage.getFrom());
            out.append("\n\t\t\tmessageId: " + remoteMessage.getMessageId());
            out.append("\n\t\t\tmessageType: " + remoteMessage.getMessageType());
            out.append("\n\t\t\tsentTime: " + remoteMessage.getSentTime());
            out.append("\n\t\t\tto: " + remoteMessage.getTo());

            if (remoteMessage.getData() != null) {
                for (String key : remoteMessage.getData().keySet()) {
                    out.append("\n\t\t\tdata [" + key + "]: " + remoteMessage.getData().get(key));
                }
            }
        }
        return out.toString();
    }


    /**
     * True when the trimmed name starts with "/topics/", the sender prefix FCM uses for topic
     * messages.
     */
    private boolean isATopicMessage(String topicName) {
        boolean out = false;
        topicName = StringUtils.trim(topicName);
        if (topicName.startsWith("/topics/")) {
            out = true;
        }
        return out;
    }


    /**
     * Admin notifications always use NOTIFICATION_ID and the default title and are marked for
     * storing; only the body text varies.
     */
    private void showAdminNotification(String messageBody) {
        MdcNotificationBuilder notificationBuilder = MdcNotificationBuilder.create(this, NOTIFICATION_ID, NotificationType.SERVER);

        notificationBuilder.setSmallIcon(R.drawable.mdc_notification_icon)
                .setContentTitle(getResources().getString(R.string.app_default_notification_title))
                .setContentText(messageBody)
                .setStore(true);

        MdcNotificationManager
                .getInstance()
                .showNotification(notificationBuilder.build());
    }

    /**
     * Does nothing when isShowNotification is false. With a protocol above 0, the ID is the hash
     * of the payload's notification ID, so repeats of one ID map to one notification ID; a null ID
     * gets a random int. With protocol 0 or below every payload uses NOTIFICATION_ID.
     */
    private void showNotification(MdcNotificationPayload mdcNotification) {
        if (mdcNotification.isShowNotification()) {
            int notificationId;
            if ((mdcNotification.getProtocol()) > 0) {
                if (mdcNotification.getNotificationId() == null) {
                    Random random = new Random();
                    notificationId = random.nextInt();
                } else {
                    notificationId = mdcNotification.getNotificationId().hashCode();
                }
            } else {
                notificationId = NOTIFICATION_ID;
            }

            NotificationData notificationData = new NotificationData();
            notificationData.setNotificationId(notificationId);
            notificationData.setTitle(mdcNotification.getTitle());
            notificationData.setContentText(mdcNotification.getText());
            notificationData.setPlaySound(mdcNotification.isPlayNotificationSound());

            showNotification(notificationData);
        }
    }

    /**
     * Shared by the mdcx banner and MDC paths; every notification built here is SERVER type, uses
     * the same small icon and is marked for storing.
     */
    private void showNotification(NotificationData notificationData) {

        MdcNotificationBuilder notificationBuilder =
                MdcNotificationBuilder.create(this, notificationData.getNotificationId(), NotificationType.SERVER);

        notificationBuilder
                .setSmallIcon(R.drawable.mdc_notification_icon)
                .setContentTitle(notificationData.getTitle())
                .setSubText(notificationData.getSubTitle())
                .setContentText(notificationData.getContentText())
                .setStore(true)
                .setPlaySound(notificationData.isPlaySound());

        MdcNotificationManager
                .getInstance()
                .showNotification(notificationBuilder.build());
    }


    /**
     * Mutable holder that lets both payload formats feed the one builder path. The ID stays
     * NOTIFICATION_ID unless a caller sets it.
     */
    private static final class NotificationData {
        private int notificationId = NOTIFICATION_ID;
        private String title;
        private String subTitle;
        private String contentText;
        private boolean playSound;

        public NotificationData() {
        }

        public int getNotificationId() {
            return notificationId;
        }

        public void setNotificationId(int notificationId) {
            this.notificationId = notificationId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getContentText() {
            return contentText;
        }

        public void setContentText(String contentText) {
            this.contentText = contentText;
        }

        public boolean isPlaySound() {
            return playSound;
        }

        public void setPlaySound(boolean playSound) {
            this.playSound = playSound;
        }
    }

    private void onRemoteMessage(String topic, Map<String, String> data) {

    }

    /**
     * PushNotificationSyncEvent serves as the probe for whether any listener is currently
     * registered for push operations.
     */
    private boolean hasSubscriberForPushNotificationMessage() {
        return EventBus.getDefault().hasSubscriberForEvent(PushNotificationSyncEvent.class);
    }

    private void postPushNotificationSyncEvent(String executedBy, boolean blockingOperation, boolean sendAll) {
        EventBus.getDefault().post(new PushNotificationSyncEvent(executedBy, blockingOperation, sendAll));
    }

    private void postPushNotificationOpenBundleEvent(String bundleId, String buttonId, String jsonParams, boolean userInteractionRequired) {
        EventBus.getDefault().post(new PushNotificationOpenBundleEvent(bundleId, buttonId, jsonParams, userInteractionRequired));
    }

    private void postPushNotificationSyncOpenBundleEvent(String executedBy, boolean blockingOperation, boolean sendAll, String bundleId, String buttonId, String jsonParams, boolean userInteractionRequired) {
        EventBus.getDefault().post(new PushNotificationSyncOpenBundleEvent(executedBy, blockingOperation, sendAll, bundleId, buttonId, jsonParams, userInteractionRequired));
    }

    private void postPushNotificationLogoutEvent() {
        EventBus.getDefault().post(new PushNotificationAppLogoutEvent(true));
    }

    private void postPushNotificationResetDataEvent() {
        EventBus.getDefault().post(new PushNotificationAdminResetDataEvent(true));
    }

    /**
     * Carries the sender topic and the raw data of messages from internal topics.
     */
    private void postMessageTopicEvent(String topic, Map<String, String> data) {
        EventBus.getDefault().post(new MessageTopicEvent(topic, data));
    }

    // Stores events that no subscriber received, so they can be handled later
    @Subscribe
    public void onEvent(NoSubscriberEvent event) {
        // EventBus posts NoSubscriberEvent when an event reached no subscriber, and the
        // undelivered event is in originalEvent.
        Logger.d(TAG, "default EventBus handler: {}", event.originalEvent.getClass().getName());

        // The exact class comparison means subclasses of these events are only logged. Only these
        // five types are written as pending work; any other undelivered event, such as the root or
        // topic events, is only logged.
        if (event.originalEvent.getClass() == PushNotificationSyncEvent.class) {
            MdcNotificationManager.getInstance().writePendingNotificationSync((PushNotificationSyncEvent) event.originalEvent);
        } else if (event.originalEvent.getClass() == PushNotificationAdminResetDataEvent.class) {
            MdcNotificationManager.getInstance().writePendingNotificationResetData((PushNotificationAdminResetDataEvent) event.originalEvent);
        } else if (event.originalEvent.getClass() == PushNotificationAppLogoutEvent.class) {
            MdcNotificationManager.getInstance().writePendingNotificationLogout((PushNotificationAppLogoutEvent) event.originalEvent);
        } else if (event.originalEvent.getClass() == PushNotificationOpenBundleEvent.class) {
            MdcNotificationManager.getInstance().writePendingNotificationOpenBundle((PushNotificationOpenBundleEvent) event.originalEvent);
        } else if (event.originalEvent.getClass() == PushNotificationSyncOpenBundleEvent.class) {
            MdcNotificationManager.getInstance().writePendingNotificationSyncOpenBundle((PushNotificationSyncOpenBundleEvent) event.originalEvent);
        }

    }

    /**
     * Cache-file record holding the message ID and the full payload serialized as a JSON string;
     * Gson reads and writes both fields by reflection.
     */
    private static final class StoreMdcNotificationPayload {
        String messageId;
        String jsonMdcNotificationPayload;
    }

}
