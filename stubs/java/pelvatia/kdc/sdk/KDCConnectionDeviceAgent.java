/*
 * Stand-in for KDCConnectionDeviceAgent of the vendor's KDC barcode reader SDK, one of the SDK
 * types that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import android.content.Context;

/**
 * The agent for a reader reached directly (Bluetooth, USB): wakes a sleeping reader before each
 * command, and can measure how reliably it wakes up.
 */
class KDCConnectionDeviceAgent extends KDCConnectionAgent {
    private static final String TAG = "KDCDeviceAgent";

    /** Null bytes a sleeping reader needs before it listens. */
    private static final int WAKEUP_BYTE_COUNT = 2;

    KDCConnectionDeviceAgent(Context context) {
        super(context);
    }

    @Override
    byte[] getWakeupBytes(KDCConnection connection) {
        return connection != null && connection.isWakeupNeeded() ? new byte[WAKEUP_BYTE_COUNT] : new byte[0];
    }

    /**
     * Wakes the reader wakeupCount times and asks for its firmware version each time. Before
     * each attempt it waits resetDeviceSeconds for the reader to fall asleep again, then sends the
     * wake-up bytes and, wakeupInterval ms later, the query.
     */
    WakeResult doWakeupTest(int wakeupCount, int wakeupInterval, int resetDeviceSeconds) {
        KDCConnection connection = getConnection();
        int tries = 0;
        int successes = 0;
        long totalTime = 0;

        for (int i = 0; i < wakeupCount; i++) {
            if (connection == null || !connection.isConnected() || Thread.currentThread().isInterrupted())
                break;
            try {
                if (resetDeviceSeconds > 0)
                    Thread.sleep(resetDeviceSeconds * 1000L);
                connection.writeCommand(new byte[WAKEUP_BYTE_COUNT], 0);
                if (wakeupInterval > 0)
                    Thread.sleep(wakeupInterval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            } catch (java.io.IOException e) {
                break;
            }

            tries++;
            long start = System.currentTimeMillis();
            KDCCommandResult result = execCommand(new KDCCommand("V"), true, 10L);
            if (result.getStatus()) {
                successes++;
                totalTime += System.currentTimeMillis() - start;
            }
            LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, TAG, "wakeup " + (i + 1) + ": " + result.getStatus());
        }

        return new WakeResult(tries, successes, totalTime);
    }
}
