/*
 * Main-thread helpers. run always posts to the main looper, even when called from the main thread,
 * so the runnable runs later rather than inline. A delay of 0 posts right away; any other value is
 * a delay in ms.
 */
package com.belsaro.mdc.android.support.os;

import android.os.Handler;
import android.os.Looper;

public class OSUiThread {

    public static boolean isInUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void run(Runnable function) {
        run(function, 0);
    }

    public static void run(Runnable function, int delay) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (delay == 0) {
            handler.post(function);
        } else {
            handler.postDelayed(function, delay);
        }
    }
}
