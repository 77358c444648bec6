package com.belsaro.mdc.android.gui;

import android.os.Bundle;
import android.view.WindowManager;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.databinding.FrmAdminAccessBinding;
import com.belsaro.mdc.android.eventbus.PushNotificationAdminAccessEvent;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Administration access form: shown on top of the app while an administrator works on the device
 * through push notifications (opened by FrBaseMessagingService, or by the splash when such a
 * notification started the app). It keeps the screen on until the administrator releases the
 * access ({@link PushNotificationAdminAccessEvent} with false), then closes.
 */
public class FrmAdminAccess extends MdcBaseActivity {

    public static final String TAG = "FRM_ADMIN_ACCESS";

    private FrmAdminAccessBinding mBinder;

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinder = FrmAdminAccessBinding.inflate(getLayoutInflater());
        setContentView(mBinder.getRoot());

        // The access is in progress when the form opens: the event that started it may have been
        // posted before this form subscribed
        setKeepScreenOn(true);

        // Events are delivered on the main thread, so the window flag can be changed directly.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // The check avoids unregistering a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Also cleared when the form closes by some other way than the release event.
        setKeepScreenOn(false);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushNotificationAdminAccessEvent(PushNotificationAdminAccessEvent event) {
        Logger.d(TAG, "admin access, keep screen on {}", event.isKeepScreenOn());
        // A true event keeps the form open with the screen on. A false event clears the flag and
        // closes the form.
        setKeepScreenOn(event.isKeepScreenOn());
        if (!event.isKeepScreenOn()) {
            // Access released
            finish();
        }
    }

    /**
     * FLAG_KEEP_SCREEN_ON acts only while this window is visible.
     */
    private void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
