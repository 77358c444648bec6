package com.belsaro.mdc.android.app;

import android.os.Message;
import android.util.Log;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.belsaro.mdc.android.util.metrics.Histogram;
import com.belsaro.mdc.android.util.metrics.MetricsCollector;
import com.belsaro.mdc.android.util.metrics.MetricsUnit;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A timer loop that repeatedly calls syncDataGetDataOnly. After every attempt, the next run is
 * scheduled only while the loop is running and not paused.
 */
public final class AppSyncLiveData {

    public static final String TAG = "APP_SYNC_LIVE_DATA";

    /**
     * Bounds of the random delay applied before the first event on resume
     */
    private static final int 	RESUME_EVENT_DELAY_MILLIS_MIN = 1000;
    private static final int 	RESUME_EVENT_DELAY_MILLIS_MAX = 3000;

    /** Max delay in seconds */
    private static final int MAX_DELAY_SEC = 40;

    /** Time in second added to the call interval in case of error recovery */
    private static final int ERROR_DELAY_SEC = 5;

    /** DEBUG, in milliseconds */
    private static final int DEBUG_FORCE_INTERVAL = 0; 	 // 0 milliseconds

    /**
     * minimum interval for a sync get data call
     */
    private static final int SYNC_GET_DATA_TIMER_MIN_MILLIS_INTERVAL = 10 * 1000;	 // in milliseconds

    /** singleton pattern instance */
    private static AppSyncLiveData instance = null;

    /**
     * compareAndSet on these flags lets start, stop, pause and resume act once per state change.
     * Repeated calls are logged and ignored.
     */
    private final AtomicBoolean mIsRunning = new AtomicBoolean(false);   // = is executing the sync loop
    private final AtomicBoolean mIsPausing = new AtomicBoolean(false); 	 // = pause the fetch server loop

    private int     mInterval = SYNC_GET_DATA_TIMER_MIN_MILLIS_INTERVAL; // time in milliseconds
    private Timer 	mTimer = null;
    private OSHandler mTimerEventHandler = null;
    private int     mSyncErrorCount = 0;
    private final AtomicInteger mLoopGeneration = new AtomicInteger(0); // incremented on every _start

    private SyncLiveDataCallback mCallback;

    private static final Histogram livesyncTimeHisto = new MetricsCollector.Builder()
                .setName("mdc_live_sync_time_histo")
                .setLabel("MDC live sync client Execution Times")
                .setUnit(MetricsUnit.TIME_MS)
                .register(
                    new Histogram(Histogram.DEFAULT_DURATION_BOUNDS)
                );

    public static AppSyncLiveData getInstance() { 
        if (instance == null)
            instance = new AppSyncLiveData();

        return instance; 
    }

    /**
     * Costructor
     */
    private AppSyncLiveData() {        

    	/* Handler for call timer event */
        mTimerEventHandler = new OSHandler() {
            // Every branch below reschedules the timer when running and not paused. A branch that
            // did not would end the polling loop.
            @Override
            public void handleMessage(Message msg) {

                // call only is connection is available
                if (App.getInstance().isNetworkAvailable()) {
                	// wait time
                    final long tsNanoStartSync        = System.nanoTime();
                    final long tsStartSync        = System.currentTimeMillis();
                    final int generation = mLoopGeneration.get();

                    AppSyncProcess.getInstance().syncDataGetDataOnly(new AppSyncProcess.SyncDataCallback() {
    
                        @Override
                        public void onSuccess(boolean bIsSyncTabgenEntityProcess, boolean bIsSyncTabgenEntityProcessForced, int nRecordsReceived, AppSyncProcess.DataChanged dataChanged) {
                        	long tsNanoEndSync = System.nanoTime();
                            livesyncTimeHisto.add(TimeUnit.NANOSECONDS.toMillis(tsNanoEndSync - tsNanoStartSync));
                            Logger.d(TAG, "timerEventHandler.syncDataGetDataOnly.onSuccess: " + (System.currentTimeMillis() - tsStartSync) + " ms, dataChanged " + dataChanged);

                            // reset sync error counter
                            mSyncErrorCount = 0;

                            // send event for dataChanged
                        	if ( dataChanged != AppSyncProcess.DataChanged.NONE ){

                            	// if data is changed call the js callback
                            	callJsEndSyncCallback();

                                // call syncLiveDataCallback event
                                callSyncLiveDataCallback(dataChanged);
                            }

                            // starter next timer
                        	if ( mIsRunning.get() && !mIsPausing.get() && generation == mLoopGeneration.get()){
                        		// This is checked again here because pause or stop may have
                        		// happened while the sync call was in flight.
                        		final int interval = getInterval();
                            	scheduleTimer(interval);
                            	Logger.d(TAG, "timerEventHandler.syncDataGetDataOnly.onSuccess re-scheduling timer interval: " + interval);
                        	}
                        }
    
                        @Override
                        public void onFailure() {
                        	long tsNanoEndSync = System.nanoTime();
                            livesyncTimeHisto.add(TimeUnit.NANOSECONDS.toMillis(tsNanoEndSync - tsNanoStartSync));
                            Logger.d(TAG, "timerEventHandler.syncDataGetDataOnly.onFailure: " + (System.currentTimeMillis() - tsStartSync) + " ms");

                        	// starter next timer
                            mSyncErrorCount++;
                            
                        	if (mIsRunning.get() && !mIsPausing.get() && generation == mLoopGeneration.get()){
                                final int interval = getInterval();
                        		scheduleTimer(interval);
                        		Logger.d(TAG, "timerEventHandler.syncDataGetDataOnly.onFailure re-scheduling timer interval: " + interval);
                        	}
                        }
                        
                        @Override
                        public void onStartContest(int pendingSyncCount) {
                        }
                    });

                }
                else{
                    // No sync is attempted without a network, and the error count is left
                    // unchanged. The loop just waits one more interval.
                    Logger.d(TAG, "timerEventHandler skip network un available");

                	// starter next timer
                	if (mIsRunning.get() && !mIsPausing.get()){
                		final int interval = getInterval();
                    	scheduleTimer(interval);
                    	Logger.d(TAG, "timerEventHandler.syncDataGetDataOnly network not available re-scheduling timer interval: " + interval);
                	}
                }
            }
        };
    };

    public interface SyncLiveDataCallback{

        public void onDefinitionDataChanged();

        public void onTabgenDataChanged();
    }

    /**
     * stop() clears this callback, so it must be set again after each stop and before the next
     * start.
     */
    public void setSyncLiveDataCallback(SyncLiveDataCallback syncLiveDataCallback){
        mCallback = syncLiveDataCallback;
    }

    /**
     * Start timer callback event
     * @param intervalMillis
     */
    public void start( int intervalMillis){

        // Only the first start after a stop takes effect. The interval is clamped to at least
        // 10000 ms, and the first sync is sent at once rather than after a delay.
        if (mIsRunning.compareAndSet(false, true)){
            // set the interval
            _setInterval(intervalMillis, false); // without re-start

            // call the start
            _start(true); // with firstEvent true. send the first event now!

            Log.d(TAG, "start interval: " + intervalMillis);
        }
        else{
            Log.d(TAG, "start skipped, already run");
        }
    }

    /**
     * This only acts on a paused, running loop. The first event is delayed by a random amount so
     * that resumes do not all hit the server at the same moment.
     */
    public void resume(){
        if (mIsRunning.get()){
            if (mIsPausing.compareAndSet(true, false)){
                Random rand = new Random();
                // nextInt(2000) + 1000 gives a delay between 1000 and 2999 ms. The maximum itself
                // is never reached.
                final  int delayMillis = rand.nextInt(RESUME_EVENT_DELAY_MILLIS_MAX - RESUME_EVENT_DELAY_MILLIS_MIN) + RESUME_EVENT_DELAY_MILLIS_MIN;

                Log.d(TAG, "resume in " + delayMillis + " millis");
                OSHandler os = new OSHandler(() -> {
                    _start(true);
                    Log.d(TAG, "resume");
                });
                os.postDelayed(delayMillis);

            }
        }
        else{
            Log.d(TAG, "resume skipped, not running");
        }
    }

    /**
     * This cancels the pending timer. A sync already in flight finishes but does not reschedule,
     * because its callback sees mIsPausing or, after a resume or restart, a newer loop generation.
     */
    public void pause(){
        if (mIsRunning.get()){
            if (mIsPausing.compareAndSet(false, true)){
                _pause();
                Log.d(TAG, "pause");
            }
        }
        else{
            Log.d(TAG, "pause skipped, not running");
        }
    }

    public void stop(){
        if (mIsRunning.compareAndSet(true, false)){
            // call the stop
            _stop();
            Log.d(TAG, "stop");
        }
        else{
            Log.d(TAG, "stop skipped, not running");
        }
    }

    /**
     * While paused, the new interval is stored without a restart and takes effect on the next
     * reschedule. An equal value is ignored, compared against the clamped stored interval.
     */
    public void setInterval(int intervalMillis){
        if (mIsRunning.get()){
            if (intervalMillis != mInterval){
                _setInterval(intervalMillis, true); // with re start
                Log.d(TAG, "setInterval " + intervalMillis + " ms");
            }
            else{
                Log.d(TAG, "setInterval skipped, interval is the same of the last interval");
            }
    	}
    	else{
    		Log.d(TAG, "setInterval skipped, not running");
    	}
    }

    /**
     * This is the backoff rule. With no errors, the result is mInterval. Otherwise it is mInterval
     * + min(errors * 5, 40) seconds + a random 0..4 s. For example, with mInterval 10000 and 3
     * errors the result is 25000..29000 ms. With 10 errors (50 > 40) the result is 50000..54000
     * ms.
     */
    public int getInterval() {

        // no sync errors: use the configured interval
        if (mSyncErrorCount == 0)
            return mInterval;

        // in case of call error, the next call time grows with the error count and gets a random part
        /* [START] */
        final Random rand = new Random();
        final int randSec = rand.nextInt(5); // random time of 0..4 seconds
        int errorDelaySec    = (mSyncErrorCount * ERROR_DELAY_SEC) + randSec;
        // The cap is checked after the random part is added, and the same random part is added
        // again afterwards. The extra delay is therefore at most 44 s.
        if (errorDelaySec>MAX_DELAY_SEC)
            errorDelaySec = MAX_DELAY_SEC + randSec; // cap to the max delay plus the random part
        final int delayMillis = (int) TimeUnit.SECONDS.toMillis(errorDelaySec);
        /* [END] */

        return (mInterval + delayMillis);
    }

    public boolean isRunning(){
    	return mIsRunning.get();
    }

    private void callJsEndSyncCallback(){
        // no-op
    }

    /**
     * This cancels the old timer first, so at most one scheduled task from this object is left
     * pending. With firstEvent, the handler runs without waiting an interval.
     */
    private void _start(boolean firstEvent){

        // cancel the timer if already running
        if (mTimer != null)
            mTimer.cancel();
        mLoopGeneration.incrementAndGet();

        if (firstEvent){
        	Logger.d(TAG, "_start generate firsEvent");
        	// call the timer now
        	mTimerEventHandler.sendEmptyMessage();
        }
        else{
        	// schedule with the current interval
            final int interval = getInterval();
	        scheduleTimer(interval);
	        Logger.d(TAG, "_start delay: " + interval);
        }
    }

    /**
     * A new Timer is created for every single run. The task checks the flags again because pause
     * or stop can happen between scheduling and firing.
     */
    private void scheduleTimer(int intervalEvent){
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
            	if ( mIsRunning.get() && !mIsPausing.get() ){
                    Logger.d(TAG, "TimerTask call timerEventHandler");
                	// re-send the event
                	mTimerEventHandler.sendEmptyMessage();
            	}
            }
        };

        mTimer = new Timer();
        mTimer.schedule(task, intervalEvent);
    }

    private void callSyncLiveDataCallback(AppSyncProcess.DataChanged dataChanged) {

        if (mCallback != null){
            if (dataChanged == AppSyncProcess.DataChanged.DEFINITION || dataChanged == AppSyncProcess.DataChanged.BOTH){
                mCallback.onDefinitionDataChanged();
            }

            if (dataChanged == AppSyncProcess.DataChanged.ENTITY || dataChanged == AppSyncProcess.DataChanged.BOTH){
                mCallback.onTabgenDataChanged();
            }
        }
    }

    /**
     * The value is clamped to the 10000 ms minimum, so 5000 becomes 10000. The restart schedules
     * after a full interval instead of firing immediately.
     */
    private void _setInterval(int intervalMillis, boolean doRestart){

        // limit the minimum value
        mInterval = ( intervalMillis < SYNC_GET_DATA_TIMER_MIN_MILLIS_INTERVAL ) ? SYNC_GET_DATA_TIMER_MIN_MILLIS_INTERVAL : intervalMillis;

        // if the polling is activated I restart the run loop with the new interval
        if (doRestart){
        	if ( mIsRunning.get() && !mIsPausing.get() ){
        		// stop the timer
        		_pause();
        		// run
        	    _start(false);
        	    Log.d(TAG, "restarted from _setInterval");
        	}
        }
    }

    private void _pause(){
        // cancel the running timer
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void _stop(){
        
        // reset callback
        mCallback = null;

        // stop the timer
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }
}
