/*
 * Wraps a one-count latch so one thread blocks in await until another calls release; reset swaps
 * in a fresh latch for reuse.
 */
package com.belsaro.mdc.android.util;

import com.belsaro.android.lib.log.Logger;

import java.util.concurrent.CountDownLatch;

public class SynchronizeUtil {

    private CountDownLatch countDownLatch = null;

    public SynchronizeUtil() {
        countDownLatch = new CountDownLatch(1);
    }

    public void reset() {
        try {
            // A counted-down latch cannot be re-armed, so a new one replaces it.
            countDownLatch = new CountDownLatch(1);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void await() {
        try {
            countDownLatch.await();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void release() {
        countDownLatch.countDown();
    }


}
