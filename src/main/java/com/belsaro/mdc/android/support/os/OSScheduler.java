/*
 * Runs named intervals from one background polling thread. That thread wakes roughly every
 * SCHEDULER_BASE_TIME ms, compares each interval's last run time with the clock, and fires the
 * callback once the period has elapsed. Events go either to the looper of the thread that built
 * the scheduler, through an OSHandler, or to a fresh thread per event. Intervals and last-run
 * times live in two maps keyed by interval id. start() launches the loop and stop() ends it.
 */
package com.belsaro.mdc.android.support.os;

import android.os.Looper;

import com.belsaro.mdc.android.util.ThreadUtil;

import java.util.HashMap;

public class OSScheduler {

    // Const
    private static final int SCHEDULER_BASE_TIME = 1000;

    // Interfaces
    public interface Callback {
        void onScheduledEvent(String intervalId);
    }

    // Enum
    public enum EventThread {CURRENT, NEW}

    // Locals
    private Callback mCallback;
    private OSHandler mHandler;
    private boolean mIsAlive;
    private Thread mThread = null;
    private HashMap<String, Interval> mIntervals;
    private HashMap<String, Long> mlastRuns;

    // Build
    public OSScheduler(Callback callback) {
        mCallback = callback;
        mIntervals = new HashMap<>();
        mlastRuns = new HashMap<>();
        // CURRENT events run on the looper of the thread that constructed the scheduler, not on
        // the thread that calls start().
        mHandler = new OSHandler(Looper.myLooper());
    }

    // Methods
    public void addInterval(String intervalId, long interval, EventThread eventThread) {
        // Adding an existing id again replaces its period and thread mode but keeps its last-run
        // time, because that is stored in mlastRuns.
        mIntervals.put(intervalId, new Interval(intervalId, interval, eventThread));
    }

    public void start() {
        mIsAlive = true;
        mThread = new Thread() {
            @Override
            public void run() {
                while (mIsAlive) {
                    long currentTime = System.currentTimeMillis();
                    String setKey;
                    for (String key : mIntervals.keySet()) {
                        setKey = key;
                        Interval item = mIntervals.get(key);
                        // An id with no recorded run counts from 0, so every interval fires on the
                        // first poll. After that, an interval of 5000 last run at time t fires on
                        // the first poll at or after t+5000.
                        if (currentTime - getLastRun(setKey) >= item.interval) {
                            // Stores the poll time rather than the time the callback finishes, so
                            // a slow callback does not shift later firings.
                            setLastRun(setKey, currentTime);
                            onTick(setKey, item.eventThread);
                        }
                    }
                    ThreadUtil.sleep(SCHEDULER_BASE_TIME);
                }
            }
        };
        mThread.start();
    }

    public void stop() {
        // Clearing the flag first makes the loop exit after its current pass and makes onTick drop
        // any event still being raised. The interrupt is then sent to the polling thread.
        mIsAlive = false;
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    private void onTick(final String name, EventThread eventThread) {
        // Checked again because stop() can run while a polling pass is still walking the map.
        if (mIsAlive) {
            if (eventThread == EventThread.CURRENT) {
                mHandler.post(() -> mCallback.onScheduledEvent(name));
            } else {
                // NEW starts a separate thread for each event, so callbacks for the same id can
                // overlap if one runs longer than the interval.
                new Thread() {
                    @Override
                    public void run() {
                        mCallback.onScheduledEvent(name);
                    }
                }.start();
            }
        }
    }

    private long getLastRun(String intervalId) {
        if (mlastRuns.containsKey(intervalId))
            return mlastRuns.get(intervalId);
        else
            return 0;
    }

    private void setLastRun(String intervalId, long lastRun) {
        mlastRuns.put(intervalId, lastRun);
    }

    // Classes
    private static class Interval {
        private String name;
        private long interval;
        private EventThread eventThread;

        public Interval(String name, long time, EventThread eventThread) {
            this.name = name;
            this.interval = time;
            this.eventThread = eventThread;
        }
    }
}
