/*
 * How tests drive Android's main looper while React Native runs (part of the Robolectric stand-in for React
 * Native's native side). Two rules:
 * 1. The Choreographer is paused (ShadowChoreographer.setPaused(true)) before any view is created: RN's
 *    UIViewOperationQueue re-posts a frame callback every frame, and with Robolectric's default Choreographer
 *    an idle() of the main looper never drains.
 * 2. The looper runs by idleFor(20 ms) steps, so that the clock moves and frames run (they lift the traversal
 *    barrier that setContentView leaves), never by idle() alone; waits poll a condition between steps, with a
 *    timeout in real time, since RN's own threads (create_react_context, mqt_js, mqt_native_modules) run meanwhile.
 * pauseFrames() also records the throwables that end any thread (JsBridge.uncaught()): an Error on RN's
 * create_react_context thread is otherwise silent, and the React context simply never appears.
 */
package host.rn;

import android.os.Looper;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class MainLooper {

    /** One step of the main looper's clock. */
    public static final Duration STEP = Duration.ofMillis(20);
    /** Real time that a step leaves to the other threads when a wait goes on. */
    private static final long STEP_REAL_MILLIS = 10;
    public static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(30);

    private static volatile boolean sRecordingUncaught;

    private MainLooper() {
    }

    /** Rule 1: call before the activity's views are created (AppStart.launch does). */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        recordUncaught();
    }

    private static synchronized void recordUncaught() {
        if (sRecordingUncaught) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            JsBridge.recordUncaught(throwable);
            System.err.println("Uncaught in thread " + thread.getName() + ": " + throwable);
            throwable.printStackTrace();
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
        sRecordingUncaught = true;
    }

    /** Runs the main looper for that much of its clock, step by step. */
    public static void idle(Duration time) {
        long steps = Math.max(1, (time.toMillis() + STEP.toMillis() - 1) / STEP.toMillis());
        for (long i = 0; i < steps; i++) {
            step();
        }
    }

    private static void step() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(STEP);
    }

    /** Runs the main looper step by step until the condition holds; false if it still fails after the timeout. */
    public static boolean idleUntil(BooleanSupplier condition, Duration timeout) {
        long deadline = System.nanoTime() + timeout.toNanos();
        while (true) {
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > deadline) {
                return false;
            }
            step();
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(STEP_REAL_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return condition.getAsBoolean();
                }
            }
        }
    }

    /** As idleUntil, failing with what was awaited (and any thread that died meanwhile) on timeout. */
    public static void await(String what, BooleanSupplier condition, Duration timeout) {
        if (!idleUntil(condition, timeout)) {
            StringBuilder message = new StringBuilder("Timed out after " + timeout.getSeconds() + " s waiting for " + what);
            List<Throwable> uncaught = JsBridge.uncaught();
            for (Throwable throwable : uncaught) {
                message.append("\n  thread died: ").append(throwable);
            }
            throw uncaught.isEmpty() ? new AssertionError(message.toString())
                    : new AssertionError(message.toString(), uncaught.get(0));
        }
    }

    public static void await(String what, BooleanSupplier condition) {
        await(what, condition, DEFAULT_TIMEOUT);
    }
}
