/*
 * Stand-in for the device that runs the app: Robolectric launches the launcher activity as Android does,
 * follows each activity that the app starts and prints what each screen shows. It is the README's start command
 * (`mvn -q test-compile exec:exec@start`), not a test. The stand-in MDC server (stubs/server) runs meanwhile on
 * this machine's port 443, keeping what it receives in target/server-store.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;

import host.rn.MainLooper;
import server.MdcServer;


@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * A device follows any number of screens. Here the run stops after ten, so activities that
     * keep starting each other still end.
     */
    private static final int MAX_SCREENS = 10;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the stand-in MDC server where the app's host names lead (see pom.xml), with the build's certificate. */
    public static MdcServer startServer(File storeDir) throws Exception {
        return MdcServer.start(443, new File("stubs/server/data"), storeDir,
                MdcServer.sslContext(new File("target/android/server/server.p12"), "changeit".toCharArray()));
    }

    @Test
    public void start() throws Exception {
        MdcServer server = startServer(new File("target/server-store"));
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            Activity activity = launch(intent);
            System.out.println(describe(activity));
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Starts the activity that the intent names, as Android does, and lets the main looper run. */
    public static Activity launch(Intent intent) {
        Device.setUp();
        // React Native's views need the Choreographer paused before any view exists (host.rn.MainLooper)
        MainLooper.pauseFrames();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No activity " + intent.getComponent(), e);
        }
    }

    /** Runs what is posted to the main looper, letting time pass (500 ms, in 20 ms steps) so that frames run too. */
    public static void idle() {
        MainLooper.idle(Duration.ofMillis(500));
    }

    /** The visible texts, fields, check boxes and buttons of the activity's window, one a line. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("=== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : "") + "\n");
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        describe(view, out, true);
    }

    private static void describe(View view, StringBuilder out, boolean marked) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!marked) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append(' ');
            }
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.append("  [field] ").append(field.getHint() == null ? "" : field.getHint())
                    .append(": ").append(field.getText()).append('\n');
        } else if (view instanceof CheckBox) {
            CheckBox box = (CheckBox) view;
            out.append("  [").append(box.isChecked() ? 'x' : ' ').append("] ").append(box.getText()).append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(view instanceof android.widget.Button ? "  [button] " : "  ").append(text).append('\n');
            }
        } else if (view.isClickable() && view instanceof ViewGroup) {
            StringBuilder label = new StringBuilder();
            describe(view, label, false);
            out.append("  [button] ").append(label.toString().trim().replace("\n", " ")).append('\n');
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, marked);
            }
        }
    }
}
