/*
 * Stand-in for KDCUsbBroadcastReceiver of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.lang.ref.WeakReference;

/**
 * Tells the reader when a KDC is plugged in or out over USB, so it can connect to it (or back to
 * the Bluetooth reader it was using).
 */
class KDCUsbBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "KDCUsbReceiver";

    private final WeakReference<KDCReader> wrReader;

    KDCUsbBroadcastReceiver(KDCReader reader) {
        wrReader = new WeakReference<>(reader);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        KDCReader reader = wrReader.get();
        if (reader == null || intent == null || intent.getAction() == null)
            return;

        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device != null && !KDCUsbConnection.isKDCDevice(device)) {
            LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB, TAG, "not a KDC: " + device.getDeviceName());
            return;
        }

        if (!reader.IsUsbAutoReconnectEnabled())
            return;

        switch (intent.getAction()) {
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB, TAG, "attached");
                reader.handleUsbStatusChanged(true);
                break;
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB, TAG, "detached");
                reader.handleUsbStatusChanged(false);
                break;
            default:
                break;
        }
    }
}
