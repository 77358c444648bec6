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
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import host.AppStart;
import host.rn.JsBridge;
import host.rn.MainLooper;

/** Test helpers: the app run from its start, as a user drives it. */
public final class Run {

    private Run() {
    }

    /** The main screen of the last start, and the intent it opened the sign-in form with. */
    public static Activity main;
    /**
     * Kept so that signedIn can return the form's result against the same intent the main screen
     * used to start it.
     */
    public static Intent signInRequest;

    /** Launches the app from the launcher and follows it, with nobody signed in, to the sign-in form. */
    public static Activity toSignInForm() {
        ShadowLog.stream = System.out; // the device's log, in the test's output file
        Context context = RuntimeEnvironment.getApplication();
        // Starts the splash screen as the launcher would. The main screen is whatever the splash
        // screen starts next.
        Activity splash = AppStart.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        main = AppStart.launch(shadowOf(splash).getNextStartedActivity());
        // Fails here if someone is already signed in, because the main screen then opens no
        // sign-in form.
        signInRequest = next(main, "com.belsaro.mdc.android.gui.FrmSingIn");
        return AppStart.launch(signInRequest);
    }

    /**
     * From the start, signs the user in on the form, waits for the sync that follows and hands the form's result to
     * the main screen, which then shows the user's first bundle: the main screen.
     */
    public static Activity signedIn(String user, String password) {
        Activity form = toSignInForm();
        signIn(form, user, password);
        // The form finishes only after the sign-in and the sync that follows it.
        until(form::isFinishing);
        // The result is passed by hand through the shadow, so the main screen handles it as it
        // would handle a real activity result.
        shadowOf(main).receiveResult(signInRequest, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        MainLooper.await("first bundle shown", () -> !JsBridge.events("BUNDLE_DID_SHOW").isEmpty());
        return main;
    }

    /** Types the user and password, ticks privacy and terms, and presses sign in. */
    public static void signIn(Activity form, String user, String password) {
        ((EditText) form.findViewById(R.id.txtUser)).setText(user);
        ((EditText) form.findViewById(R.id.txtPwd)).setText(password);
        ((CheckBox) form.findViewById(R.id.chkPrivacy)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.chkTerms)).setChecked(true);
        form.findViewById(R.id.custom_signin_button).performClick();
    }

    /** The next of the app's activities that the given one started (past intents for other apps), of the named class. */
    public static Intent next(Activity activity, String className) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Intents without a component are addressed to other apps and are skipped.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // A missing intent is compared as a null class name, so the assertion fails instead of
        // throwing a NullPointerException.
        assertEquals(className, intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the app run (its network calls answered by the stand-in server) until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // Gives the condition 20 seconds, idling the app every 20 ms.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the method returns without the final
                // assertion.
                Thread.currentThread().interrupt();
                return;
            }
            AppStart.idle();
        }
        // Checked once more after the loop, so a condition that turns true at the deadline still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
