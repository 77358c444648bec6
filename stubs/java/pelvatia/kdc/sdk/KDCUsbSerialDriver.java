/*
 * Stand-in for KDCUsbSerialDriver of the vendor's KDC barcode reader SDK, one of the SDK types that
 * the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;

import java.io.IOException;

/**
 * A serial port over a USB device: the state a driver keeps (device, connection, bulk endpoints,
 * transfer buffers) and the operations each driver implements.
 */
abstract class KDCUsbSerialDriver {
    static final int DEFAULT_READ_BUFFER_SIZE = 16 * 1024;
    static final int DEFAULT_WRITE_BUFFER_SIZE = 16 * 1024;

    protected final UsbManager usbManager;
    protected UsbDevice usbDevice;
    protected UsbDeviceConnection usbDeviceConnection;
    protected UsbEndpoint readEndpoint;
    protected UsbEndpoint writeEndpoint;

    protected final Object readBufferLock = new Object();
    protected final Object writeBufferLock = new Object();
    protected byte[] readBuffer = new byte[DEFAULT_READ_BUFFER_SIZE];
    protected byte[] writeBuffer = new byte[DEFAULT_WRITE_BUFFER_SIZE];

    KDCUsbSerialDriver(Context context) {
        usbManager = context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    UsbDevice getDevice() {
        return usbDevice;
    }

    /** Opens the device and claims its data interface; false when that is not possible. */
    public abstract boolean open(UsbDevice device) throws IOException;

    public abstract void close() throws IOException;

    /** Reads up to dest.length bytes; returns how many arrived within timeoutMillis. */
    public abstract int read(byte[] dest, int timeoutMillis) throws IOException;

    /** Writes all of src; returns the number of bytes written. */
    public abstract int write(byte[] src, int timeoutMillis) throws IOException;

    /** Drops what the device has sent but nobody read. */
    abstract void flush() throws IOException;

    public abstract void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    public abstract boolean getCD() throws IOException;

    public abstract boolean getCTS() throws IOException;

    public abstract boolean getDSR() throws IOException;

    public abstract boolean getDTR() throws IOException;

    public abstract void setDTR(boolean value) throws IOException;

    public abstract boolean getRI() throws IOException;

    public abstract boolean getRTS() throws IOException;

    public abstract void setRTS(boolean value) throws IOException;

    public abstract void setFlowControl(int flowControl) throws IOException;
}
