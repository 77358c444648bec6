package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.eventbus.PushNotificationAdminAccessEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppStart;

/** An administrator's notification that started the app opens the administration access form over it. */
@RunWith(RobolectricTestRunner.class)
public class FrmAdminAccessTest {

    @Test
    public void theLaunchExtraOpensTheAccessFormOnceAndTheReleaseClosesIt() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The extra that marks a start from the administrator's notification.
        launch.putExtra("mdcintentextraadminaccess", true);
        Activity splash = AppStart.launch(launch);
        // The splash starts both: the access form, then the main screen.
        Intent request = Run.next(splash, FrmAdminAccess.class.getName());
        Run.next(splash, FrmMdcApp.class.getName());
        // The form is started in its own task, above whatever task the app has.
        assertTrue((request.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity access = AppStart.launch(request);
        // The screen stays on for as long as the access lasts.
        assertTrue((access.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // asked once: the next start shows the app only
        Activity next = AppStart.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Run.next(next, FrmMdcApp.class.getName());
        assertNull(shadowOf(next).getNextStartedActivity());

        // the administrator releases the access
        EventBus.getDefault().post(new PushNotificationAdminAccessEvent(false));
        Run.until(access::isFinishing);
        // The keep-on flag is cleared as the form closes.
        assertEquals(0, access.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
