/*
 * Drives a USB CDC ACM serial device through Android's USB host API. open must run first: it
 * claims the CDC data interface and picks its endpoints, then sends line coding 115200/8N1 and
 * raises DTR and RTS. read and write move bytes with blocking bulkTransfer calls, each under its
 * own lock over the inherited buffers, and flush drains input through read. close drops DTR,
 * releases the interface and nulls the connection and endpoints, after which read returns 0 and
 * write throws.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.io.IOException;

class KDCUsbCdcSerialDriver extends KDCUsbSerialDriver {
    private static final String TAG = "KDCCdcSerial";

    private static final int USB_RECIP_INTERFACE = 0x01;
    /**
     * Request type for class requests addressed to an interface, host to device; USB_TYPE_CLASS is
     * 0x20, so this is 0x21.
     */
    private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | USB_RECIP_INTERFACE;

    /**
     * CDC ACM class request codes: SET_LINE_CODING carries the seven-byte block built in
     * setParameters, and SET_CONTROL_LINE_STATE carries the line bits in its value field.
     */
    private static final int SET_LINE_CODING = 0x20;
    private static final int GET_LINE_CODING = 0x21;
    private static final int SEND_BREAK = 0x23;
    private static final int SET_CONTROL_LINE_STATE = 0x22;

    /**
     * Times in milliseconds: a control transfer waits up to one second, and each flush read waits
     * 100 ms.
     */
    private static final int CONTROL_TRANSFER_WAIT_TIME = 1000;
    private static final int FLUSH_READ_WAIT_TIME = 100;
    private static final int FLUSH_WRITE_WAIT_TIME = 100;

    private UsbInterface dataInterface;
    /**
     * Line settings that open sends; setParameters transmits its arguments but does not update
     * these fields.
     */
    private int baudRate = 115200;
    private int dataBits = 8;
    private int stopBits = 1;
    private int parity = 0;
    private final boolean mEnableAsyncReads;

    /**
     * The last DTR and RTS requested. They are stored before the control transfer, so the getters
     * report them even if the transfer failed.
     */
    private boolean rts = false;
    private boolean dtr = false;

    KDCUsbCdcSerialDriver(Context context) {
        super(context);
        mEnableAsyncReads = true;
    }

    @Override
    public boolean open(UsbDevice device) throws IOException {
        // Both early exits call close, which clears any connection and endpoints left from an
        // earlier open.
        if(device == null) {
            close();
            return false;
        }

        if(!usbManager.hasPermission(device)) {
            Log.e(TAG, "User has not given permission to the usb device");
            close();
            return false;
        }

        usbDevice = device;
        usbDeviceConnection = usbManager.openDevice(usbDevice);
        boolean opened = false;
        if (usbDeviceConnection != null) {
            LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB_CDC, TAG, "claiming interfaces, count=" + device.getInterfaceCount());

            // Takes the first interface whose class is CDC data; the communication interface is
            // not claimed.
            for( int i = 0 ; i < device.getInterfaceCount(); i++ ) {
                UsbInterface intf = device.getInterface(i);
                if( intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA ) {
                    dataInterface = intf;
                    break;
                }
            }

            if(dataInterface != null) {
                LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB_CDC, TAG, "Claiming data interface. " + dataInterface );
                // Passing true forces the claim, detaching any kernel driver bound to the
                // interface.
                if (!usbDeviceConnection.claimInterface(dataInterface, true)) {
                    throw new IOException("Could not claim data interface.");
                }
                //find the endpoints
                for( int i = 0; i < dataInterface.getEndpointCount(); i++ ) {
                    UsbEndpoint ep = dataInterface.getEndpoint(i);
                    // Any endpoint not marked OUT becomes the read endpoint; if several share a
                    // direction, the last one wins.
                    if( ep.getDirection() == UsbConstants.USB_DIR_OUT ) {
                        // from host to device
                        writeEndpoint = ep;
                        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB_CDC, TAG, "Write endpoint direction: " + writeEndpoint.getDirection() );
                    } else {
                        // from device to host
                        readEndpoint = ep;
                        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB_CDC, TAG, "Read endpoint direction: " + readEndpoint.getDirection() );
                    }
                }
                // The device counts as opened only with both directions found; otherwise close
                // below releases the claimed interface.
                if (writeEndpoint != null && readEndpoint != null) {
                    opened = true;
                }
            }
        }
        if (opened) {
            LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB_CDC, TAG, "Setting line coding to 115200/8N1");
            // Sends the field defaults (115200 baud, 1 stop bit, no parity, 8 data bits), then
            // raises both control lines.
            setParameters(baudRate, dataBits, stopBits, parity);
            setDtrRts(true, true);
        } else {
            close();
        }
        return opened;
    }

    private int sendAcmControlMessage(int request, int value, byte[] buf) {
        // The setup packet carries the request, value and index 0; a null buffer means no data
        // stage. The result is the byte count, or negative on failure.
        int len = usbDeviceConnection.controlTransfer(
                USB_RT_ACM, request, value, 0, buf, buf != null ? buf.length : 0, CONTROL_TRANSFER_WAIT_TIME);
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB_CDC, TAG, "sendAcmControlMessage Result: " + len );
        return len;
    }

    @Override
    public void close() throws IOException {
        if (usbDeviceConnection != null) {
            if (dataInterface != null) {
                usbDeviceConnection.releaseInterface(dataInterface);
            }
            // Lowers DTR but keeps RTS, sending value 2, while the connection is still open.
            setDtrRts(false, true);
            usbDeviceConnection.close();
        }
        usbDevice = null;
        usbDeviceConnection = null;
        dataInterface = null;
        writeEndpoint = null;
        readEndpoint = null;
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        final int numBytesRead;
        synchronized (readBufferLock) {
            // Each call reads at most the smaller of dest and the shared read buffer, so larger
            // requests need repeated calls.
            int readAmt = Math.min(dest.length, readBuffer.length);
            if( usbDeviceConnection == null ) {
                return 0;
            }
            numBytesRead = usbDeviceConnection.bulkTransfer(readEndpoint, readBuffer, readAmt,
                    timeoutMillis);
            // A timeout or error yields 0, the same as a closed connection, so callers cannot tell
            // these apart.
            if (numBytesRead < 0) {
                return 0;
            } else {
                // The copy stays inside the lock so another reader cannot overwrite readBuffer
                // first.
                System.arraycopy(readBuffer, 0, dest, 0, numBytesRead);
                return numBytesRead;
            }
        }
    }

    @Override
    public int write(byte[] src, int timeoutMillis) throws IOException {
        int offset = 0;
        while (offset < src.length) {
            final int writeLength;
            final int amtWritten;
            synchronized (writeBufferLock) {
                final byte[] writeBuffer;
                writeLength = Math.min(src.length - offset, this.writeBuffer.length);
                // This bulkTransfer overload always starts at index 0, so the first chunk goes
                // straight from src and later chunks are copied to the front of writeBuffer. With
                // a 64-byte writeBuffer and 100 bytes, the first call sends src[0..63], and the
                // second copies and sends the remaining 36.
                if (offset == 0) {
                    writeBuffer = src;
                } else {
                    // bulkTransfer does not support offsets, make a copy.
                    System.arraycopy(src, offset, this.writeBuffer, 0, writeLength);
                    writeBuffer = this.writeBuffer;
                }

                if( usbDeviceConnection != null ) {
                    amtWritten = usbDeviceConnection.bulkTransfer(writeEndpoint, writeBuffer, writeLength,
                            timeoutMillis);
                } else {
                    // A closed connection counts as zero bytes written and so ends in the
                    // IOException below.
                    amtWritten = 0;
                }
            }
            if (amtWritten <= 0) {
                throw new IOException("Error attempted: " + writeLength + " bytes at offset: " + offset
                        + " length: " + src.length + " Written: " + amtWritten);
            } else {
                LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB_CDC, TAG, "Written: " + amtWritten + " attempted: " + writeLength);
            }

            // Advancing by what the device accepted makes a short write resend the rest on the
            // next pass.
            offset += amtWritten;
        }
        return offset;
    }

    @Override
    void flush() throws IOException {
        // Discards input by reading until a 100 ms read returns 0; read caps each pass at the read
        // buffer size.
        final byte[] buNull = new byte[2048];
        int ret = 0;
        do {
            ret = read(buNull, FLUSH_READ_WAIT_TIME);
            if (ret > 0)
                LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB_CDC, TAG, "Flushed : " + ret );
        } while(ret > 0);
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        byte stopBitsByte;
        // Maps stopBits to the CDC format code: 1 gives 0, 2 gives 2, and 3 gives 1, the code for
        // 1.5 stop bits.
        switch (stopBits) {
            case 1: stopBitsByte = 0; break;
            case 2: stopBitsByte = 2; break;
            case 3: stopBitsByte = 1; break;
            default: throw new IllegalArgumentException("Bad value for stopBits: " + stopBits);
        }

        byte parityBitesByte;
        // Parity 0 to 4 passes straight through as the CDC parity code; any other value throws
        // before a transfer is sent.
        switch (parity) {
            case 0: parityBitesByte = 0; break;
            case 1: parityBitesByte = 1; break;
            case 2: parityBitesByte = 2; break;
            case 3: parityBitesByte = 3; break;
            case 4: parityBitesByte = 4; break;
            default: throw new IllegalArgumentException("Bad value for parity: " + parity);
        }

        // The seven bytes are the baud rate little-endian, then stop bits, parity and data bits.
        // For 115200 (0x0001C200), the first four bytes are 0x00, 0xC2, 0x01, 0x00, and 8N1 adds
        // 0, 0, 8.
        byte[] msg = {
                (byte) (baudRate & 0xff),
                (byte) ((baudRate >> 8) & 0xff),
                (byte) ((baudRate >> 16) & 0xff),
                (byte) ((baudRate >> 24) & 0xff),
                stopBitsByte,
                parityBitesByte,
                (byte) dataBits};
        int ret = sendAcmControlMessage(SET_LINE_CODING, 0, msg);
        // A failed transfer is only logged; the caller gets no exception.
        if (ret < 0) {
            Log.e(TAG, "Control transfer failed : " + ret );
        }
    }

    @Override
    public boolean getCD() throws IOException {
        // Modem status is not read from the device; CD, CTS, DSR and RI always report false.
        return false;
    }

    @Override
    public boolean getCTS() throws IOException {
        return false;
    }

    @Override
    public boolean getDSR() throws IOException {
        return false;
    }

    @Override
    public boolean getRI() throws IOException {
        return false;
    }

    @Override
    public boolean getDTR() throws IOException {
        return dtr;
    }

    @Override
    public void setDTR(boolean value) throws IOException {
        // Changes one line and resends the stored value of the other; setRTS works the same way.
        setDtrRts(value, rts);
    }

    @Override
    public boolean getRTS() throws IOException {
        return rts;
    }

    @Override
    public void setRTS(boolean value) throws IOException {
        setDtrRts(dtr, value);
    }

    private void setDtrRts(boolean dtr, boolean rts) {
        this.rts = rts;
        this.dtr = dtr;
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_USB_CDC, TAG, "setDtrRts DTR:" + dtr + " RTS:" + rts );
        // Bit 0 is DTR and bit 1 is RTS, so open sends 3 and close sends 2.
        int value = (rts ? 0x2 : 0) | (dtr ? 0x1 : 0);
        int ret = sendAcmControlMessage(SET_CONTROL_LINE_STATE, value, null);
        if (ret < 0) {
            Log.e(TAG, "Control transfer failed : " + ret );
        }
    }

    /**
     * Flow control is not configured; any value is accepted and ignored.
     */
    @Override
    public void setFlowControl(int flowControl) throws IOException {
    }
}
