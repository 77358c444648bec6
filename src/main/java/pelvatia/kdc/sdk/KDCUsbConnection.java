/*
 * Drives a USB serial link to a supported USB device, reporting connection state to a listener and
 * passing received bytes to a data listener. connect checks the device type and the vendor/product
 * IDs, opens the serial driver, flushes it and starts a ReadThread. That thread marks the link
 * connected (state 3) and keeps reading into one buffer until it is interrupted, the link is
 * marked disconnected, or a read fails. Every state change goes through setState, which updates
 * the connected flag and notifies the listener on a new thread. stop and release end the read
 * thread and close the driver, while writeCommand sends data under a write lock, either all at
 * once or one byte at a time with a pause.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class KDCUsbConnection implements KDCConnection {
    private final static String TAG = "KDCUsbConn";

    /**
     * These are the only vendor/product IDs accepted. isKDCDevice compares against them directly,
     * while isSupportedDevice looks them up through supportedDevices.
     */
    private static final int KDC_DEVICE_VENDOR_ID = 0x1C40;
    private static final int KDC_DEVICE_PRODUCT_ID = 0x0439;
    /**
     * Maps each vendor ID to the product IDs accepted for it. It is filled once by the static
     * block below.
     */
    private static final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
    static {
        supportedDevices.put(KDC_DEVICE_VENDOR_ID, new int[] {KDC_DEVICE_PRODUCT_ID});
    }

    /**
     * Returns true only when the device's vendor ID is a key here and its product ID is in that
     * key's array. A null device or unknown vendor gives false. With the single entry, vendor
     * 0x1C40 with product 0x0439 matches, and 0x1C40 with any other product does not.
     */
    static boolean isSupportedDevice(UsbDevice device) {
        if (device == null)
            return false;

        boolean result = false;
        int[] products = supportedDevices.get(device.getVendorId());

        if (products != null) {
            int product_id = device.getProductId();

            for (int id : products) {
                if (product_id == id) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    static boolean isKDCDevice(UsbDevice device) {
        if (device == null)
            return false;

        return device.getVendorId() == KDC_DEVICE_VENDOR_ID && device.getProductId() == KDC_DEVICE_PRODUCT_ID;
    }

    private final static String USB_READ_THREAD_NAME = "UsbReadThread";
    private final static String USB_NOTIFY_THREAD_NAME = "UsbNotifyThread";
    private final static String USB_STATE_THREAD_NAME = "UsbStateThread";
    private final static boolean USE_NOTIFY_THREAD = false;

    /**
     * Held weakly so this connection does not keep the Context from being garbage collected.
     */
    private WeakReference<Context> wrContext;
    private KDCUsbSerialDriver usbSerialDriver;

    /**
     * Only writeCommand takes this lock, and only its write side, so concurrent writes are
     * serialized; the read thread never uses it.
     */
    private final ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    /**
     * Set by stop and cleared by ConnectionLost, this flag decides whether a lost link reports
     * state 0 or 4.
     */
    private boolean isDisconnectByUser;
    /**
     * Volatile because the read thread polls it through isConnected while other threads change it
     * through setState.
     */
    private volatile boolean mIsConnected;
    private int mState;

    private static final int WRITE_WAIT_TIME = 200;
    private static final int READ_WAIT_TIME = 300;

    private ReadThread usbReadThread;
    private boolean isConnectionListenerEnabled = true;

    private KDCDevice<UsbDevice> connectedDevice;
    private KDCConnectionObserver.ConnectionStateListenerEx stateListenerEx;
    private KDCConnectionObserver.HandleDataListener dataListener;
    private KDCConnectionObserver.ErrorListener errorListener;

    KDCUsbConnection(Context context,
            KDCConnectionObserver.ConnectionStateListenerEx connectionStateListenerEx,
            KDCConnectionObserver.HandleDataListener handleDataListener, KDCConnectionObserver.ErrorListener errorListener) {

        wrContext = new WeakReference<Context>(context);
        // The driver is created once here and handed to every ReadThread; release sets it to null.
        usbSerialDriver = new KDCUsbCdcSerialDriver(context);

        stateListenerEx = connectionStateListenerEx;
        dataListener = handleDataListener;
        this.errorListener = errorListener;
    }

    /**
     * Synchronized with getConnectionState so mState and mIsConnected change together. State 2,
     * which connect uses, leaves the connected flag as it was.
     */
    private synchronized void setState(int state) {
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB, TAG, "setState() " + mState + " -> " + state);

        // 0: none, 3: connected, 4: connection lost, 5: connection failed; other states keep the flag
        switch (state) {
        case 0:
            mIsConnected = false;
            break;
        case 3:
            mIsConnected = true;
            break;
        case 4:
        case 5:
            mIsConnected = false;
            break;
        }
        mState = state;

        // Each call starts a new thread for the callback so the caller never blocks on it, but two
        // quick changes may reach the listener in either order. connectedDevice is read when the
        // thread runs, so after stop it may already be null.
        new Thread(USB_STATE_THREAD_NAME) {
            @Override
            public void run() {
                if (stateListenerEx != null && isConnectionListenerEnabled)
                    stateListenerEx.onConnectionChangedEx(connectedDevice, state);
            }
        }.start();
    }

    private synchronized int getConnectionState() {
        return mState;
    }

    /**
     * Closes the driver before reporting state 5 so a half-opened device is not left open; a close
     * error is only printed.
     */
    private void ConnectionFailed() {
        if (usbSerialDriver != null) {
            try {
                usbSerialDriver.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setState(5);
    }

    /**
     * Reports 0 for a stop the user asked for and 4 otherwise. It then clears the flag so a later
     * unexpected loss is not taken for a user stop.
     */
    private void ConnectionLost() {
        if (isDisconnectByUser)
            setState(0);
        else
            setState(4);

        isDisconnectByUser = false;
    }

    /**
     * Any earlier read thread is interrupted and cancelled first; cancel closes the driver it
     * holds and may report a lost connection.
     */
    private synchronized void startReadThread() {
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB, TAG, "connected");

        if (usbReadThread != null) {
            if (usbReadThread.isAlive())
                usbReadThread.interrupt();

            usbReadThread.cancel();
        }
        usbReadThread = null;
        usbReadThread = new KDCUsbConnection.ReadThread(usbSerialDriver);
        usbReadThread.start();
    }

    ///////// KDCConnection Interface ///////////
    @Override
    public void start() {
        // Do not anything
    }

    @Override
    public boolean startScan(KDCConnectionObserver.ScanListener listener, List<String> filters) {
        // Do not anything
        return false;
    }

    @Override
    public void stopScan() {
        // Do not anything
    }

    /**
     * Returns false with no state change for a null device, a type other than "USB", or an
     * unsupported USB device. Otherwise it returns whether the driver opened, but isConnected
     * becomes true only when the new read thread calls setState(3).
     */
    @Override
    public boolean connect(KDCDevice device) {
        boolean result = false;

        if (device == null || !device.GetType().equals("USB"))
            return result;

        UsbDevice usbDevice = (UsbDevice)device.GetDevice();

        if (usbDevice == null || !KDCUsbConnection.isSupportedDevice(usbDevice))
            return result;

        // A previous read thread is ended before the driver is opened again, without closing it.
        if (usbReadThread != null) {
            // join waits for the old loop to exit. If this thread is interrupted while waiting,
            // the interrupt flag is restored and the wait is abandoned.
            usbReadThread.interrupt();
            try {
                usbReadThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            usbReadThread = null;
        }

        // Stored before setState(2) so the listener thread can report which device is connecting.
        connectedDevice = device;

        setState(2);

        try {
            result = usbSerialDriver.open(usbDevice);
            if (result) {
                // Flushing discards stale data before the read thread starts handing bytes to the
                // listener.
                usbSerialDriver.flush();
                startReadThread();
            } else
                ConnectionFailed();
        } catch (IOException e) {
            e.printStackTrace();
            ConnectionFailed();
        }

        return result;
    }

    @Override
    public void stop(boolean byUser) {
        // This must be set before cancel below, because cancel calls ConnectionLost while still
        // connected and that reads this flag to choose state 0 or 4.
        isDisconnectByUser = byUser;

        if (usbReadThread != null) {
            if (usbReadThread.isAlive())
                usbReadThread.interrupt();
            usbReadThread.cancel();
        }
        usbReadThread = null;

        // The driver is closed here even though cancel has already closed it; a close error is
        // only printed.
        if (usbSerialDriver != null) {
            try {
                usbSerialDriver.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        connectedDevice = null;
    }

    @Override
    public void release() {
        // Cleared first so the read thread stops delivering data as early as possible.
        dataListener = null;

        if (usbReadThread != null) {
            if (usbReadThread.isAlive())
                usbReadThread.interrupt();

            usbReadThread.cancel();
        }
        usbReadThread = null;

        if (usbSerialDriver != null) {
            try {
                usbSerialDriver.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Unlike stop, release also drops the driver reference itself.
        usbSerialDriver = null;

        connectedDevice = null;
    }

    //#region No Operation Section

    @Override
    public void setService(String type, IBinder service) {
        // Do not anything
    }

    @Override
    public KDCDeviceInfo getCachedKDCDeviceInfo() {
        // Do not anything
        return null;
    }

    @Override
    public void setCachedKDCDeviceInfo(KDCDeviceInfo kdcDeviceInfo) {
        // Do not anything
    }

    @Override
    public void enableConnectionStateListener(boolean enable) {
        // Do not anything
    }

    @Override
    public void enableHandleDataListener(boolean enable) {
        // Do not anything
    }

    @Override
    public boolean isWakeupNeeded() {
        // Do not anything
        return false;
    }

    @Override
    public void enableSecureSocket(boolean enable) {
        // Do not anything
    }

    @Override
    public boolean isSecureSocket() {
        // Do not anything
        return false;
    }

    //#endregion

    @Override
    public boolean isConnected() {
        // Reads the volatile flag set by setState, so it is still false while connect is in state
        // 2.
        return mIsConnected;
    }

    @Override
    public KDCDevice getDevice() {
        return connectedDevice;
    }

    /**
     * With nTime > 0, bytes go out one at a time with Thread.sleep(nTime) milliseconds after each;
     * otherwise the whole array is written in one call. Returns true if any write reported more
     * than zero bytes, which does not mean every byte was sent. Errors are rethrown after the lock
     * is released.
     */
    @Override
    public boolean writeCommand(byte[] rdata, long nTime) throws IOException, InterruptedException {
        boolean result = false;

        if (nTime > 0) {
            byte[] barray = new byte[1];

            try {
                // advance by the number of bytes actually written; a zero-length write retries the same byte
                int written;
                // For 3 bytes, nTime 10 and every write returning 1, i goes 0, 1, 2 and the call
                // sleeps about 30 ms in total.
                for (int i = 0; i < rdata.length; i += written) {
                    try {
                        mReadWriteLock.writeLock().lock();

                        barray[0] = rdata[i];

                        if (LogUtils.isDebugCategoryEnabled(KDCConstants.DebugCategory.KDC_USB_WRITE))
                            Log.d(TAG, String.format(Locale.US, "Write: [%d][%d:0x%x]",
                                    i, rdata[i], rdata[i]));

                        written = usbSerialDriver.write(barray, WRITE_WAIT_TIME);
                        if (written > 0)
                            result = true;

                        // The sleep happens while the lock is held, so other writers also wait out
                        // the pause.
                        Thread.sleep(nTime);
                    } catch (IOException e) {
                        throw e;
                    } catch (InterruptedException e) {
                        throw e;
                    }
                    finally {
                        mReadWriteLock.writeLock().unlock();
                    }
                }
            } catch (Exception e) {
                throw e;
            }
        } else {
            if (LogUtils.isDebugCategoryEnabled(KDCConstants.DebugCategory.KDC_USB_WRITE)) {

                for (int i = 0; i < rdata.length; i++)
                    Log.d(TAG, String.format(Locale.US, "write: [%d][%d:0x%x]",
                            i, rdata[i], rdata[i]));
            }

            try {
                mReadWriteLock.writeLock().lock();

                // A partial write still counts as success because only a positive count is
                // checked.
                if (usbSerialDriver.write(rdata, WRITE_WAIT_TIME) > 0)
                    result = true;
            }
            catch(Exception e) {
                throw e;
            }
            finally {
                mReadWriteLock.writeLock().unlock();
            }
        }

        return result;
    }

    private class ReadThread extends Thread {
        /**
         * One 2048-byte buffer is reused for every read, so the listener must use or copy the
         * first numBytes bytes before returning.
         */
        private final byte[] buffer = new byte[0x800]; // max size is 2K
        private final KDCUsbSerialDriver usbSerialDriver;

        private HandlerThread mUsbNotifyThread;
        private Handler mUsbNotifyHandler;

        private int numBytes;

        ReadThread(KDCUsbSerialDriver driver) {
            setName(USB_READ_THREAD_NAME);
            usbSerialDriver = driver;
        }

        @Override
        public void run() {
            LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB, TAG, "BEGIN " + USB_READ_THREAD_NAME);

            // Set from this thread, so the loop condition below sees the connected state at once.
            setState(3);
            // The loop ends on interrupt, on a state change that clears mIsConnected, or on any
            // read exception. Only the exception paths call ConnectionLost here.
            while (isConnected() && !isInterrupted()) {
                try {
                    // READ_WAIT_TIME is passed as the driver's read timeout so the loop can
                    // re-check its conditions between reads.
                    numBytes = usbSerialDriver.read(buffer, READ_WAIT_TIME);

                    if (LogUtils.isDebugCategoryEnabled(KDCConstants.DebugCategory.KDC_USB_READ))
                        for (int i = 0; i < numBytes; i++)
                            Log.d(TAG, String.format(Locale.US, "read: [%d][%d:0x%x]",
                                i, buffer[i], buffer[i]));

                    if(numBytes > 0) {
                        if (dataListener != null) {
                            dataListener.onHandleReceivedData(buffer, numBytes);
                        }
                    }
                } catch (IOException e) {
                    ConnectionLost();
                    break;
                } catch (Exception e) {
                    ConnectionLost();
                    e.printStackTrace();
                    break;
                }
            }

            if (mUsbNotifyHandler != null)
                mUsbNotifyHandler.removeCallbacksAndMessages(null);

            if (mUsbNotifyThread != null) {
                mUsbNotifyThread.interrupt();
                mUsbNotifyThread.quit();
            }

            LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB, TAG, "END " + USB_READ_THREAD_NAME);
        }

        /**
         * Closes the driver this thread was given, which is the shared one. If the link is still
         * marked connected, it then reports the loss through ConnectionLost, giving state 0 or 4
         * depending on isDisconnectByUser.
         */
        void cancel() {
            try {
                if (usbSerialDriver != null) {
                    usbSerialDriver.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (mIsConnected) {
                ConnectionLost();
            }
        }
    }
}
