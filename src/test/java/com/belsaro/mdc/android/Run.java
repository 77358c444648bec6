package com.belsaro.mdc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import host.AppStart;

/** Test helpers: the app run from its start, as a user drives it. */
public final class Run {

    private Run() {
    }

    /** Launches the app from the launcher and follows it, with nobody signed in, to the sign-in form. */
    public static Activity toSignInForm() {
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = AppStart.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Activity main = AppStart.launch(shadowOf(splash).getNextStartedActivity());
        return AppStart.launch(next(main, "com.belsaro.mdc.android.gui.FrmSingIn"));
    }

    /** Types the user and password, ticks privacy and terms, and presses sign in. */
    public static void signIn(Activity form, String user, String password) {
        ((EditText) form.findViewById(R.id.txtUser)).setText(user);
        ((EditText) form.findViewById(R.id.txtPwd)).setText(password);
        ((CheckBox) form.findViewById(R.id.chkPrivacy)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.chkTerms)).setChecked(true);
        form.findViewById(R.id.custom_signin_button).performClick();
    }

    /** The next activity the given one started, which must be of the named class. */
    public static Intent next(Activity activity, String className) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(className, intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the app run (its network calls answered by the stand-in server) until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            AppStart.idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
