package com.belsaro.mdc.android.gui.helper;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.util.ThreadUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class used to prevent multiple clicks
 * <p>
 * <p>
 * Usage
 * <p>
 * <p>
 * <button
 * android:onClick="CLICK"
 * <p>
 * public void CLICK(View view) {
 *        PreventDblClick.canClick("CLICK"); <-- FIRST LINE
 * }
 *
 */

public class PreventDblClick {

    private static final String LOG_TAG_SUFFIX = "PREVENT_DBL_CLICK";
    private static final boolean LOG_IF_ALREADY_BUSY = false;

    /**
     * Global across all callers: one accepted click locks every button until the release.
     */
    private static final AtomicBoolean mBusy = new AtomicBoolean(false);
    private static ReleaseThread mReleaseThread = null;
    private static int mPreventDblClickDealyMs = 0 ;

    private PreventDblClick(){ mBusy.set(false); }


    /**
     * @param from a String for log informations
     * @return true if app is not busy and so can be clicked again, false otherwise
     */
    synchronized public static boolean canClick(String from) {
        return canClick(from, 300);
    }


    /**
     * @param from a String for log informations
     * @return true if app is not busy and so can be clicked again, false otherwise
     */
    synchronized public static boolean canClick(String from, int preventDblClickDealyMs) {

        boolean canClick = false;
        boolean statusChanged = false;

        // Only the first caller wins; the others get false and nothing is logged.
        if( mBusy.compareAndSet(false, true) ) {
            canClick = true;
            statusChanged = true;

            mPreventDblClickDealyMs = preventDblClickDealyMs;
            // Delays below 300 are raised to 300, e.g. 100 becomes 300, so the immediate-release
            // branch in release() is never reached.
            if( preventDblClickDealyMs < AppGlobalConstant.PREVENT_DOUBLE_CLICK_DELAY_MS )
                mPreventDblClickDealyMs = AppGlobalConstant.PREVENT_DOUBLE_CLICK_DELAY_MS;

            // Stops a previous release thread so that it cannot unlock early during the new
            // window.
            interruptRelease();
            release(from);

            Logger.d(LOG_TAG_SUFFIX, "PreventDblClick: CAN_CLICK("+from+")"+ (statusChanged ? " was FREE now BUSY" : "BUSY"));
        }

        return canClick;
    }



    /**
     * Releases the busy state immediately if no delay is set, otherwise after the delay
     */
    private static void release(String from) {

        if(mPreventDblClickDealyMs <= 0) {
            if( mBusy.compareAndSet(true, false) )
                Logger.d(LOG_TAG_SUFFIX, "PreventDblClick: RELEASED("+from+")");
        }
        else {
            if( mBusy.get() ) {
                Logger.d(LOG_TAG_SUFFIX, "PreventDblClick: RELEASING(" + from + ")");

                interruptRelease();
                startRelease(from);
            }
        }

    }


    private static void interruptRelease() {

        if (mReleaseThread != null) {
            try {
                mReleaseThread.interrupt();
            } catch (Throwable ignore) {}
        }

    }


    private static void startRelease(String from) {

        mReleaseThread = new ReleaseThread(from);
        mReleaseThread.start();
    }


    // ------------- Inner classes ----------------------------------------

    private static class ReleaseThread extends Thread {

        private String mFrom;

        public ReleaseThread(String from) {
            mFrom = from;
        }

        @Override
        public void run() {
            // Reads the shared delay at wake-up, not at start; the busy flag is cleared even if
            // the sleep is interrupted, subject to how ThreadUtil.sleep handles interrupts.
            ThreadUtil.sleep(mPreventDblClickDealyMs);
            mBusy.set(false);
            Logger.d(LOG_TAG_SUFFIX, "PreventDblClick: RELEASED(" + mFrom + ")");
        }

    }
}
