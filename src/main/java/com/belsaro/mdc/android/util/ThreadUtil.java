/*
 * Sleeps the current thread and swallows any interruption; the callback overload reports the
 * interruption instead of ignoring it.
 */
package com.belsaro.mdc.android.util;

public class ThreadUtil {

    public static void sleep(long millis) {
        try { Thread.sleep(millis); } catch (Exception e) { /*Interrupted*/}

    }

    public static void sleep(long millis, InterruptedCallback callback) {
        try { Thread.sleep(millis); } catch (Exception e) { /*Interrupted*/ callback.onInterrupted(); }
    }

    public interface InterruptedCallback {
        void onInterrupted();
    }



}
