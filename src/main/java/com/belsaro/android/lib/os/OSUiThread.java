package com.belsaro.android.lib.os;

import android.os.Handler;
import android.os.Looper;

import com.belsaro.android.lib.log.Logger;

/**
 * Runs code on the main (UI) thread.
 */
public class OSUiThread {

    private static final String TAG = "GLIB_OS_UI_THREAD";

    private static Handler mHandler = null;

    private OSUiThread() {
        // Prevent class instantiation
    }

    private static synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * @return true when called on the main thread
     */
    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the task on the main thread: immediately when already there, otherwise posted to the
     * main looper (the call then returns before the task runs).
     */
    public static void run(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (isUiThread()) {
            runnable.run();
        } else if (!getHandler().post(runnable)) {
            Logger.w(TAG, "run() main looper is exiting, task dropped");
        }
    }

    /**
     * Posts the task to the main thread after the given delay in milliseconds.
     */
    public static void runDelayed(final Runnable runnable, final long delayMillis) {
        if (runnable == null) {
            return;
        }
        if (!getHandler().postDelayed(runnable, Math.max(0, delayMillis))) {
            Logger.w(TAG, "runDelayed() main looper is exiting, task dropped");
        }
    }
}
