package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppStart;

/**
 * From the launcher to the sign-in form, with nobody signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmStartSplashTest {

    @Test
    public void launcherStartsTheAppAndOpensTheSignInFormWhenNobodyIsSignedIn() {
        Context context = RuntimeEnvironment.getApplication();
        // Started by the package's launch intent, as the home screen would start it.
        Activity splash = AppStart.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertTrue(splash instanceof FrmStartSplash);
        assertTrue(App.getInstance().imRunning());
        // The splash has started the app and finished itself before the main form is shown.
        assertTrue(splash.isFinishing());

        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(FrmMdcApp.class.getName(), main.getComponent().getClassName());
        Activity mdcApp = AppStart.launch(main);

        // With nobody signed in, the main form opens the sign-in form straight away.
        Intent signIn = shadowOf(mdcApp).getNextStartedActivity();
        assertEquals(FrmSingIn.class.getName(), signIn.getComponent().getClassName());
        Activity form = AppStart.launch(signIn);
        assertEquals(View.VISIBLE, form.findViewById(R.id.custom_signin_button).getVisibility());
    }
}
