/*
 * Stand-in for KDCConnectionAgent of the vendor's KDC barcode reader SDK, one of the SDK types that
 * the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Speaks the reader protocol over a {@link KDCConnection}: sends commands and waits for their
 * replies, and turns the bytes the reader sends on its own into {@link KDCData} or
 * {@link KPOSData} for the {@link KDCConnectionAgentListener}.
 *
 * <p>Frames sent by a barcode reader (all lengths are 2 bytes, big-endian):
 * <ul>
 * <li>reply to a command: ACK (0x06) or NAK (0x15), payload length, payload;</li>
 * <li>data: STX (0x02), payload length, type byte, payload. The type byte follows KDCData:
 * 0x00-0x3D barcode symbology, 0x1E/0x3E barcode with GPS fix, 0x3F key event,
 * 0x40 UHF tag list, 0x70-0x7D NFC tag type, 0x7E MSR, 0xFE encrypted MSR. A barcode frame
 * without payload means a trigger ended without a barcode.</li>
 * </ul>
 * A POS reader sends POS frames ({@link KPOSCommand}): the reply to a command carries the
 * command's code; a frame with another code is an event.
 * One command is in progress at a time; the others wait for it.
 */
abstract class KDCConnectionAgent {
    private static final String TAG = "KDCConnectionAgent";

    static final byte ACK = 0x06;
    static final byte NAK = 0x15;
    static final byte STX = 0x02;

    private static final int FRAME_HEADER_LENGTH = 3;
    private static final int TYPE_UHF_LIST = 0x40;
    private static final int TYPE_KEY_EVENT = 0x3F;
    private static final int TYPE_GPS_1D = 0x1E;
    private static final int TYPE_GPS_2D = 0x3E;
    private static final int TYPE_BARCODE_2D_END = 0x3D;
    private static final int TYPE_NFC_START = 0x70;
    private static final int TYPE_NFC_END = 0x7D;
    private static final int TYPE_MSR = 0x7E;
    private static final int TYPE_MSR_ENCRYPTED = 0xFE;
    private static final int APP_DATA_BYTE = 0xFF;

    /** Time a download command may take. */
    static final int DOWNLOAD_WAIT_TIME = 30000;

    private WeakReference<Context> wrContext;
    private volatile KDCConnectionAgentListener agentListener;
    private volatile KDCConnection connection;
    private volatile KDCDeviceInfo deviceInfo;
    private volatile KDCSyncOptions syncOptions;

    /** Held by the command in progress. */
    private final ReentrantLock commandLock = new ReentrantLock();
    /** Guards the pending reply and the receive buffers. */
    private final ReentrantLock replyLock = new ReentrantLock();
    private final Condition replyCond = replyLock.newCondition();

    private KDCCommandResult pendingResult;
    private KPOSCommandResult pendingPOSResult;
    private final ByteArrayOutputStream kdcBuffer = new ByteArrayOutputStream();
    private final ByteArrayOutputStream posBuffer = new ByteArrayOutputStream();

    KDCConnectionAgent(Context context) {
        wrContext = new WeakReference<>(context);
    }

    void setContext(Context context) {
        wrContext = new WeakReference<>(context);
    }

    Context getContext() {
        return wrContext.get();
    }

    void setAgentListener(KDCConnectionAgentListener listener) {
        agentListener = listener;
    }

    KDCConnectionAgentListener getAgentListener() {
        return agentListener;
    }

    void setConnection(KDCConnection connection) {
        this.connection = connection;
    }

    KDCConnection getConnection() {
        return connection;
    }

    /** Called once the reader is identified; the device decides how records are parsed. */
    void initialize(KDCDeviceInfo deviceInfo, KDCSyncOptions syncOptions) {
        this.deviceInfo = deviceInfo;
        this.syncOptions = syncOptions;
    }

    /** Drops bytes received but not yet parsed. */
    void clearBuffer() {
        replyLock.lock();
        try {
            kdcBuffer.reset();
            posBuffer.reset();
        } finally {
            replyLock.unlock();
        }
    }

    /** True while a command is waiting for its reply. */
    boolean isBusy() {
        return commandLock.isLocked();
    }

    /**
     * Wakes a command waiting for its reply (the connection is gone); it returns without one.
     */
    void sendSignal() {
        replyLock.lock();
        try {
            pendingResult = null;
            pendingPOSResult = null;
            replyCond.signalAll();
        } finally {
            replyLock.unlock();
        }
    }

    void dispose() {
        agentListener = null;
        sendSignal();
        connection = null;
        clearBuffer();
    }

    /** Bytes written in front of a command; a sleeping reader needs some to wake up. */
    byte[] getWakeupBytes(KDCConnection connection) {
        return new byte[0];
    }

    //region commands

    /**
     * Sends the command with its terminator. With waitResult the call waits (up to the command's
     * wait time) for the reply; timeout is how long, in seconds, it may wait for a command already
     * in progress.
     */
    KDCCommandResult execCommand(KDCCommand command, boolean waitResult, long timeout) {
        return exec(command, true, waitResult, timeout);
    }

    KDCCommandResult execCommandWoTerminator(KDCCommand command) {
        return exec(command, false, true, 10L);
    }

    void execCommandNoWait(KDCCommand command, boolean hasTerminator) {
        exec(command, hasTerminator, false, 10L);
    }

    private KDCCommandResult exec(KDCCommand command, boolean withTerminator, boolean waitResult, long timeout) {
        KDCCommandResult result = new KDCCommandResult(command);
        KDCConnection conn = connection;
        if (conn == null || !conn.isConnected())
            return result;

        try {
            if (!commandLock.tryLock(Math.max(timeout, 1L), TimeUnit.SECONDS)) {
                Log.w(TAG, "busy, command dropped: " + command);
                return result;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return result;
        }

        try {
            if (waitResult)
                setPending(result, null);

            if (!write(conn, command.getCommand(withTerminator))) {
                setPending(null, null);
                return result;
            }

            if (waitResult)
                awaitReply(result, null, command.getWaitTime());
        } finally {
            commandLock.unlock();
        }
        return result;
    }

    KPOSCommandResult execCommand(KPOSCommand command) {
        return execPOS(command, command.getWaitTime());
    }

    KPOSCommandResult execDownloadCommand(KPOSCommand command) {
        return execPOS(command, Math.max(command.getWaitTime(), DOWNLOAD_WAIT_TIME));
    }

    private KPOSCommandResult execPOS(KPOSCommand command, int waitTime) {
        KPOSCommandResult result = new KPOSCommandResult(command);
        KDCConnection conn = connection;
        if (conn == null || !conn.isConnected())
            return result;

        try {
            if (!commandLock.tryLock(10L, TimeUnit.SECONDS))
                return result;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return result;
        }

        try {
            setPending(null, result);
            if (!write(conn, command.getCommand())) {
                setPending(null, null);
                return result;
            }
            awaitReply(null, result, waitTime);
        } finally {
            commandLock.unlock();
        }
        return result;
    }

    private void setPending(KDCCommandResult result, KPOSCommandResult posResult) {
        replyLock.lock();
        try {
            pendingResult = result;
            pendingPOSResult = posResult;
        } finally {
            replyLock.unlock();
        }
    }

    private boolean write(KDCConnection conn, byte[] data) {
        try {
            byte[] wakeup = getWakeupBytes(conn);
            if (wakeup.length > 0)
                conn.writeCommand(wakeup, 0);
            LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_WRITE, TAG, "write " + data.length + " bytes");
            return conn.writeCommand(data, 0);
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e.getMessage());
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** Waits until the reply came, the wait time passed or {@link #sendSignal()} was called. */
    private void awaitReply(KDCCommandResult result, KPOSCommandResult posResult, int waitTime) {
        long deadline = System.currentTimeMillis() + Math.max(waitTime, 1);
        replyLock.lock();
        try {
            while (true) {
                boolean done = result != null ? result.isCompleted() : posResult.isCompleted();
                boolean stillPending = result != null ? pendingResult == result : pendingPOSResult == posResult;
                long left = deadline - System.currentTimeMillis();
                if (done || !stillPending || left <= 0)
                    break;
                replyCond.await(left, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (pendingResult == result)
                pendingResult = null;
            if (pendingPOSResult == posResult)
                pendingPOSResult = null;
            replyLock.unlock();
        }
    }

    //endregion

    //region received data

    /** Bytes from a barcode reader: command replies and data frames. */
    void handleReceivedKDCData(byte[] data, int length) {
        if (data == null || length <= 0)
            return;

        java.util.List<KDCData> records = new java.util.ArrayList<>();
        boolean noBarcode = false;

        replyLock.lock();
        try {
            kdcBuffer.write(data, 0, Math.min(length, data.length));
            byte[] buf = kdcBuffer.toByteArray();
            int pos = 0;

            while (pos < buf.length) {
                int head = buf[pos] & 0xFF;
                if (head == ACK || head == NAK) {
                    if (buf.length - pos < FRAME_HEADER_LENGTH)
                        break;
                    int len = ((buf[pos + 1] & 0xFF) << 8) | (buf[pos + 2] & 0xFF);
                    if (buf.length - pos < FRAME_HEADER_LENGTH + len)
                        break;
                    byte[] payload = new byte[len];
                    System.arraycopy(buf, pos + FRAME_HEADER_LENGTH, payload, 0, len);
                    pos += FRAME_HEADER_LENGTH + len;

                    if (pendingResult != null) {
                        pendingResult.setResult(head == ACK, payload);
                        pendingResult = null;
                        replyCond.signalAll();
                    } else {
                        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER_READ, TAG, "reply without command dropped");
                    }
                } else if (head == STX) {
                    if (buf.length - pos < FRAME_HEADER_LENGTH + 1)
                        break;
                    int len = ((buf[pos + 1] & 0xFF) << 8) | (buf[pos + 2] & 0xFF);
                    if (buf.length - pos < FRAME_HEADER_LENGTH + 1 + len)
                        break;
                    int type = buf[pos + 3] & 0xFF;
                    byte[] payload = new byte[len];
                    System.arraycopy(buf, pos + FRAME_HEADER_LENGTH + 1, payload, 0, len);
                    pos += FRAME_HEADER_LENGTH + 1 + len;

                    if (len == 0 && type <= TYPE_BARCODE_2D_END) {
                        noBarcode = true;
                    } else {
                        records.add(parseRecord(type, payload));
                    }
                } else {
                    // Not the start of a frame: skip it to find the next one.
                    pos++;
                }
            }

            kdcBuffer.reset();
            if (pos < buf.length)
                kdcBuffer.write(buf, pos, buf.length - pos);
        } finally {
            replyLock.unlock();
        }

        KDCConnectionAgentListener listener = agentListener;
        if (listener == null)
            return;
        for (KDCData record : records)
            listener.onDeviceDataReceived(record);
        if (noBarcode)
            listener.onNoBarcodeDataReceived();
    }

    /** Builds the record of one data frame. */
    KDCData parseRecord(int type, byte[] payload) {
        KDCDeviceInfo info = deviceInfo;
        KDCConnectionAgentListener listener = agentListener;
        KDCData record = new KDCData();
        record._rawData = payload;
        record._dataLength = payload.length;
        record._timestamp = new Date();
        record._data = new String(payload, StandardCharsets.ISO_8859_1);

        boolean isCamera = info != null && info.IsModel2D();

        if (type == TYPE_MSR || type == TYPE_MSR_ENCRYPTED) {
            record._dataType = KDCConstants.DataType.MSR;
            record._isEncrypted = type == TYPE_MSR_ENCRYPTED;
            boolean decrypt = listener != null && listener.isDecryptRequired();
            byte[] key = decrypt ? listener.requestDecryptKey() : null;
            record.parseMSRData(decrypt && key != null, key);
        } else if (type >= TYPE_NFC_START && type <= TYPE_NFC_END) {
            record._dataType = KDCConstants.DataType.NFC;
            int index = type - TYPE_NFC_START;
            record._nfcTag = index < KDCData._nfcTagType.length ? KDCData._nfcTagType[index] : KDCConstants.NFCTag.UNDEFINED;
            try {
                record.parseNFCData(info);
                record._data = record._nfcUID != null ? record._nfcUID : record._nfcData;
            } catch (RuntimeException e) {
                Log.e(TAG, "bad NFC record: " + e);
            }
        } else if (type == TYPE_UHF_LIST) {
            record._dataType = KDCConstants.DataType.UHF_LIST;
            record.parseUHFList();
        } else if (type == TYPE_KEY_EVENT) {
            record._dataType = KDCConstants.DataType.KEY_EVENT;
            record.parseKeyEvent();
        } else if (type == TYPE_GPS_1D || type == TYPE_GPS_2D) {
            record._dataType = KDCConstants.DataType.BARCODE;
            try {
                record.parseGPSData();
            } catch (RuntimeException e) {
                Log.e(TAG, "bad GPS record: " + e);
            }
            if (record._data == null || record._data.isEmpty())
                record._dataType = KDCConstants.DataType.GPS;
        } else if (type <= TYPE_BARCODE_2D_END) {
            record._dataType = KDCConstants.DataType.BARCODE;
            KDCConstants.Symbology[] map = isCamera ? KDCData._cameraSymbologyMap : KDCData._laserSymbologyMap;
            int index = isCamera ? type : type & 0x3F;
            if (index < map.length)
                record._barcodeSymbology = map[index];
            if (payload.length == 2 && (payload[0] & 0xFF) == APP_DATA_BYTE)
                record.parseApplicationData(isCamera, type, payload, payload.length);
        } else {
            record._dataType = KDCConstants.DataType.UNKNOWN;
        }

        record._record = buildRecord(record, info);
        return record;
    }

    /**
     * The record as Wireless Link Synchronous writes it: data, then the fields the sync options
     * ask for, separated by the data delimiter and closed by the record delimiter.
     */
    private String buildRecord(KDCData record, KDCDeviceInfo info) {
        KDCSyncOptions options = syncOptions;
        if (options == null)
            return record._data;

        String delimiter = KDCReader.GetDataDelimiter(options.dataDelimiter);
        StringBuilder sb = new StringBuilder();
        sb.append(record._data == null ? "" : record._data);
        if (options.attachType)
            sb.append(delimiter).append(record._dataType == KDCConstants.DataType.BARCODE
                    ? record._barcodeSymbology.name() : record._dataType.name());
        if (options.attachSerialNumber)
            sb.append(delimiter).append(info != null ? info.GetSerialNumber() : "");
        if (options.attachTimestamp)
            sb.append(delimiter).append(android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", record._timestamp));
        if (options.attachLocation)
            sb.append(delimiter).append(record._gpsData != null ? record._gpsData : "");
        if (options.attachAppQuantity)
            sb.append(delimiter).append(record.GetAppQuantity());
        sb.append(KDCReader.GetRecordDelimiter(options.recordDelimiter));
        return sb.toString();
    }

    /** Bytes from a POS reader: replies to the command in progress, or events. */
    void handleReceivedPOSData(byte[] data, int length) {
        if (data == null || length <= 0)
            return;

        java.util.List<KPOSData> events = new java.util.ArrayList<>();

        replyLock.lock();
        try {
            posBuffer.write(data, 0, Math.min(length, data.length));
            byte[] buf = posBuffer.toByteArray();
            int pos = 0;

            while (pos < buf.length) {
                if (buf[pos] != KPOSConstantsPrivate.KPOS.STX) {
                    pos++;
                    continue;
                }
                if (buf.length - pos < 3)
                    break;
                int len = ((buf[pos + 1] & 0xFF) << 8) | (buf[pos + 2] & 0xFF);
                if (len < KPOSConstantsPrivate.KPOS.HEADER_LENGTH) {
                    pos++;
                    continue;
                }
                if (buf.length - pos < len)
                    break;

                byte[] frame = new byte[len];
                System.arraycopy(buf, pos, frame, 0, len);
                pos += len;

                KPOSCommandResult pending = pendingPOSResult;
                if (pending != null && pending.isReplyTo(frame)) {
                    pending.setRawResult(frame);
                    pendingPOSResult = null;
                    replyCond.signalAll();
                } else {
                    events.add(new KPOSData(frame));
                }
            }

            posBuffer.reset();
            if (pos < buf.length)
                posBuffer.write(buf, pos, buf.length - pos);
        } finally {
            replyLock.unlock();
        }

        KDCConnectionAgentListener listener = agentListener;
        if (listener == null)
            return;
        for (KPOSData event : events)
            listener.onDeviceDataReceived(event);
    }

    //endregion
}
