package pelvatia.kdc.sdk;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KDCReader implements KDCConnectionObserver.ConnectionStateListenerEx, KDCConnectionObserver.HandleDataListener, KDCConnectionObserver.ScanListener, KDCConnectionObserver.ErrorListener, KDCConnectionAgentListener {

    /**
     * connLock and connCond are passed to sendSignal by the configuration thread after a
     * successful configuration.
     */
    private boolean bIsSoftwareTrigger;
    private final ReentrantLock connLock = new ReentrantLock();
    private final Condition connCond = connLock.newCondition();

    private KDCDataReceivedListener dataReceivedListener;
    private KDCMSRDataReceivedListener msrDataReceivedListener;
    private KDCNFCDataReceivedListener nfcDataReceivedListener;
    private KDCGPSDataReceivedListener gpsDataReceivedListener;
    private KDCBarcodeDataReceivedListener barcodeDataReceivedListener;
    private KPOSDataReceivedListener posDataReceivedListener;
    private KDCErrorListener kdcErrorListener;

    private KDCDeviceInfo kdcDeviceInfo;
    private KDCReaderSettingManager settingManager = new KDCReaderSettingManager();
    private KDCConnectionAgent connectionAgent;

    /**
     * Sends command 0x4630 and parses a response with the result code at offset 10, an entry count
     * at offset 12, and that many 8-byte key entries after it.
     */
    public KPOSResult GetKICCKCVs_POS() {
        KPOSResult result = new KPOSResult();

        int preResultCode = checkExecCondition();
        if (preResultCode != 0) {
            result.setResultCode(preResultCode);
            return result;
        }

        byte[] data = KDCConverter.To2ByteArray((short) 0x4630);

        KPOSCommand command = new KPOSCommand(data);
        KPOSCommandResult commandResult = execCommand(command);

        byte[] rawData = commandResult.getRawResult();

        if (rawData != null) {
            if (rawData.length >= 12) {
                // The result code is read from offset 10. A response of fewer than 12 bytes is
                // reported as code 1.
                result.setResultCode(rawData, 10);

                if (result.GetResultCode() == 0) {
                    int idx, offset;

                    idx = 12;
                    if (rawData.length <= idx) {
                        result.setResultCode(1);
                        return result;
                    }
                    // Masking reads the count as unsigned, 0 to 255.
                    short count = (short)(0x00FF & rawData[idx]);

                    // Each key entry is 8 bytes (1 type, 4 id, 3 check value). With a count of 2,
                    // at least 16 bytes must follow the count byte, for a total length of 29 or
                    // more. Shorter responses are reported as code 1 rather than read past the
                    // end.
                    if (count > 0 && rawData.length - (idx + 1) < count * (1 + 4 + 3)) {
                        result.setResultCode(1);
                        return result;
                    }

                    // With a count of 0 the call succeeds and no key check value list is set.
                    if (count > 0) {
                        offset = idx + 1;
                        KPOSKeyCheckValue[] kcvs = new KPOSKeyCheckValue[count];

                        for (idx = 0; idx < count; idx++) {
                            short keyType = (short)(0x00FF & rawData[offset]);
                            offset++;

                            byte[] keyId = new byte[4];
                            System.arraycopy(rawData, offset, keyId, 0, keyId.length);
                            offset += keyId.length;

                            byte[] kcv = new byte[3];
                            System.arraycopy(rawData, offset, kcv, 0, kcv.length);
                            offset += kcv.length;

                            kcvs[idx] = new KPOSKeyCheckValue(keyType, keyId, kcv);
                        }

                        result.setKeyCheckValueList(kcvs);
                    }
                }
            } else {
                result.setResultCode(1);
            }

        } else {
            result.setResultCode(1);
        }
        return result;
    }

    public KPOSResult GetSupportedLocales_POS() {
        KPOSResult result = new KPOSResult();
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
        {
            result.setResultCode(preResultCode);
            return result;
        }

        byte[] data = KDCConverter.To2ByteArray((short) 0x5201);

        KPOSCommand command = new KPOSCommand(data);

        KPOSCommandResult commandResult = execCommand(command);

        byte[] rawData = commandResult.getRawResult();

        if (rawData != null)
        {
            if (rawData.length >= 12)
            {
                result.setResultCode(rawData, 10);

                if (result.GetResultCode() == 0)
                {
                    // The locale byte at offset 12 is optional. Without it the result code stays 0
                    // and no locales are set.
                    if (rawData.length >= 13)
                    {
                        result.setSupportedLocales(rawData[12]);
                    }
                }
            } else
                result.setResultCode(1);
        } else
            result.setResultCode(1);

        return result;
    }

    /**
     * Writes one length byte and a fixed 13-byte field, and returns the offset just past them,
     * always 14 more than the input whatever the message. A null message or an encoding failure
     * leaves a length of 0 and the field as the array's existing zero bytes. The message is cut at
     * 13 bytes, not 13 characters.
     */
    private int setMessageParam(String message, int size, byte[] cmd, int offset, KPOSConstants.KPOSLocale locale)
    {
        byte[] msg = null;
        int len = 0, lenghOffset;

        if (message != null)
        {
            // With no locale, the platform default charset is used.
            if (locale == null)
                msg = message.getBytes();
            else
            {
                try {
                    msg = message.getBytes(locale.getEncoding());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // Each message takes one length byte followed by a fixed 13-byte field
        if (msg != null)
            len = Math.min(13, msg.length);

        lenghOffset = offset;
        offset += 1;

        cmd[lenghOffset] = (byte)len;

        if (msg != null)
            System.arraycopy(msg, 0, cmd, offset, len);
        offset += 13;

        return offset;
    }

    public int SetDisplayMessage_POS(String message1, String message2, String message3, String message4, KPOSConstants.KPOSLocale locale, short timeout) {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        if (locale == null)
            locale = KPOSConstants.KPOSLocale.ENGLISH;

        // Three header bytes (timeout high, timeout low, locale id) plus four 14-byte message
        // slots: 3 + 56 = 59 bytes.
        byte[] data = new byte[3 + (1 + 13) * 4];

        // The timeout is sent big-endian, high byte first.
        data[0] = (byte)((timeout >> 8) & 0x000000FF);
        data[1] = (byte)(timeout & 0x000000FF);

        // The locale id goes out with the messages, which are also encoded with that locale's
        // encoding. ENGLISH is used when none is given.
        data[2] = locale.getId();

        int offset = 3;
        offset = setMessageParam(message1, 0, data, offset, locale);
        offset = setMessageParam(message2, 0, data, offset, locale);
        offset = setMessageParam(message3, 0, data, offset, locale);
        // The offset after the last message is not needed because the array ends there.
        setMessageParam(message4, 0, data, offset, locale);

        byte[] cmd = KDCConverter.To2ByteArray((short) 0x5202);

        KPOSCommand kposCommand = new KPOSCommand(cmd, data);
        KPOSCommandResult result = execCommand(kposCommand);

        return result.getResultCode();
    }

    /**
     * Sends 16 bytes: timeout (2), locale id, four 2-byte big-endian message values, then read
     * mode, range flag, input mask, alignment and field length.
     */
    public int SetDisplayMessageAndReadKeypad_POS(short message1Cipher, short message2Cipher, short message3Cipher, short message4Cipher, KPOSConstants.KPOSLocale locale, short keypadReadMode, boolean showRangeIfFail, short inputMask, KPOSConstants.KPOSAlign alignment, short fieldLength, short timeout) {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        if (locale == null)
            locale = KPOSConstants.KPOSLocale.ENGLISH;

        // Parameter checks run after checkExecCondition, so a busy or inactive reader reports 3 or
        // 5 before any 514 for bad arguments.
        if ( (keypadReadMode != 0) && (keypadReadMode != 1) )
            return 514;

        if ( (inputMask < 1) || (inputMask > 4) )
            return 514;

        if ( (fieldLength < 1) || (fieldLength > 13) )
            return 514;


        byte[] data = new byte[16];

        data[0] = (byte)((timeout >> 8) & 0x000000FF);
        data[1] = (byte)(timeout & 0x000000FF);

        data[2] = locale.getId();

        data[3] = (byte)((message1Cipher >> 8) & 0x000000FF);
        data[4] = (byte)(message1Cipher & 0x000000FF);

        data[5] = (byte)((message2Cipher >> 8) & 0x000000FF);
        data[6] = (byte)(message2Cipher & 0x000000FF);

        data[7] = (byte)((message3Cipher >> 8) & 0x000000FF);
        data[8] = (byte)(message3Cipher & 0x000000FF);

        data[9] = (byte)((message4Cipher >> 8) & 0x000000FF);
        data[10] = (byte)(message4Cipher & 0x000000FF);

        data[11] = (byte)(keypadReadMode & 0x000000FF);
        data[12] = (byte)(showRangeIfFail ? 1 : 0);

        data[13] = (byte)(inputMask & 0x000000FF);

        data[14] = alignment.value();

        data[15] = (byte)(fieldLength & 0x000000FF);


        byte[] cmd = KDCConverter.To2ByteArray((short) 0x5203);

        KPOSCommand kposCommand = new KPOSCommand(cmd, data);
        KPOSCommandResult result = execCommand(kposCommand);

        return result.getResultCode();
    }

    public int SetDisplayMessageAndReadKeypad_POS(String message1, String message2, String message3, String message4, KPOSConstants.KPOSLocale locale, short keypadReadMode, boolean showRangeIfFail, short inputMask, KPOSConstants.KPOSAlign alignment, short fieldLength, short timeout) {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        if (locale == null)
            locale = KPOSConstants.KPOSLocale.ENGLISH;

        if ( (keypadReadMode != 0) && (keypadReadMode != 1) )
            return 514;

        if ( (inputMask < 1) || (inputMask > 4) )
            return 514;

        if ( (fieldLength < 1) || (fieldLength > 13) )
            return 514;


        // The 59 bytes as in SetDisplayMessage_POS, plus five trailing bytes for read mode, range
        // flag, input mask, alignment and field length. That is 64 in all, so the last write lands
        // on index 63.
        byte[] data = new byte[3 + (1 + 13) * 4 + 5];

        data[0] = (byte)((timeout >> 8) & 0x000000FF);
        data[1] = (byte)(timeout & 0x000000FF);

        data[2] = locale.getId();

        int offset = 3;
        offset = setMessageParam(message1, 0, data, offset, locale);
        offset = setMessageParam(message2, 0, data, offset, locale);
        offset = setMessageParam(message3, 0, data, offset, locale);
        offset = setMessageParam(message4, 0, data, offset, locale);

        data[offset] = (byte)(keypadReadMode & 0x000000FF);
        offset++;
        data[offset] = (byte)(showRangeIfFail ? 1 : 0);
        offset++;

        data[offset] = (byte)(inputMask & 0x000000FF);
        offset++;

        data[offset] = alignment.value();
        offset++;

        data[offset] = (byte)(fieldLength & 0x000000FF);


        byte[] cmd = KDCConverter.To2ByteArray((short) 0x5204);

        KPOSCommand kposCommand = new KPOSCommand(cmd, data);
        KPOSCommandResult result = execCommand(kposCommand);

        return result.getResultCode();
    }

    public int SetDisplayMessageAndSelectItem_POS(String message1, String message2, String message3, KPOSConstants.KPOSLocale locale, short inputMask, String[] items, short timeout)
    {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        if (locale == null)
            locale = KPOSConstants.KPOSLocale.ENGLISH;

        if (items == null || items.length == 0)
            return 514;

        if ((inputMask < 1) || (inputMask > 4) )
            return 514;

        // At most 8 items are sent
        List<String> itemList;
        // Items past the eighth are dropped without notice, and the count byte sent is the trimmed
        // size.
        if (items.length > 8) {
            itemList = Arrays.asList(items).subList(0, 8);
        } else {
            itemList = Arrays.asList(items);
        }

        // 47 = 3 header bytes + three 14-byte message slots + input mask + item count. Each item
        // adds a 13-byte slot, so 8 items give 151 bytes.
        byte[] data = new byte[47 + 13 * itemList.size()];

        data[0] = (byte) ((timeout >> 8) & 0x000000FF);
        data[1] = (byte) (timeout & 0x000000FF);
        data[2] = locale.getId();

        int offset = 3;
        offset = setMessageParam(message1, 0, data, offset, locale);
        offset = setMessageParam(message2, 0, data, offset, locale);
        offset = setMessageParam(message3, 0, data, offset, locale);

        data[offset] = (byte) (inputMask & 0x000000FF);
        offset++;

        data[offset] = (byte) (itemList.size() & 0x000000FF);
        offset++;

        // Items have no length byte. Each fills a 13-byte slot padded with zeros. An encoding
        // failure leaves the slot zeroed but still advances the offset, so later items stay
        // aligned.
        for (String item : itemList) {
            try {
                byte[] itemArray = item.getBytes(locale.getEncoding());
                System.arraycopy(itemArray, 0, data, offset, Math.min(itemArray.length, 13));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            offset = offset + 13;
        }

        byte[] cmd = KDCConverter.To2ByteArray((short) 0x5205);
        KPOSCommand kposCommand = new KPOSCommand(cmd, data);
        KPOSCommandResult result = execCommand(kposCommand);

        return result.getResultCode();
    }

    public int ClearDisplayAndCancelKeypad_POS() {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        byte[] cmd = KDCConverter.To2ByteArray((short) 0x5206);

        KPOSCommand kposCommand = new KPOSCommand(cmd);
        KPOSCommandResult result = execCommand(kposCommand);

        return result.getResultCode();
    }

    public int StartDownload_POS() {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        byte[] data = KDCConverter.To2ByteArray((short) 0x4401);

        KPOSCommand command = new KPOSCommand(data);
        KPOSCommandResult result = execCommand(command);

        return result.getResultCode();
    }

    public int SendDownloadData_POS(short size, byte[] data) {
        int preResultCode = checkExecCondition();
        if (preResultCode != 0)
            return preResultCode;

        byte[] cmd = new byte[2 + data.length];

        // The size is sent as a big-endian 2-byte prefix and is taken as given, not derived from
        // data.length.
        cmd[0] = (byte)((size >> 8) & 0x000000FF);
        cmd[1] = (byte)(size & 0x000000FF);

        System.arraycopy(data, 0, cmd, 2, data.length);

        byte[] cmdCode = KDCConverter.To2ByteArray((short) 0x4402);

        KPOSCommand kposCommand = new KPOSCommand(cmdCode, cmd);
        // Download data goes through execDownloadCommand, not execCommand.
        KPOSCommandResult result = execDownloadCommand(kposCommand);

        return result.getResultCode();
    }

    public boolean IsKDCReaderActivated() {
        return settingManager.exist(KDCReaderSettingManager.Setting.ACTIVATED);
    }

    public boolean IsReInitProcessEnabled() {
        return settingManager.exist(KDCReaderSettingManager.Setting.REINITIALIZATION_PROCESS);
    }

    /**
     * There is no checkExecCondition here, so the notification is sent even when the reader is
     * busy or not activated.
     */
    public boolean SendDisconnectNotification() {
        KDCCommand command = new KDCCommand("bTX");
        command.setWaitTime(2000);
        KDCCommandResult commandResult = execCommand(command);
        return commandResult.getStatus();
    }

    /**
     * Busy is checked first, so a busy reader returns 3 even when it is also not activated.
     */
    private int checkExecCondition() {
        if (connectionAgent.isBusy()) {
            return 3;
        }
        if (!settingManager.exist(KDCReaderSettingManager.Setting.ACTIVATED)) {
            return 5;
        }
        return 0;
    }

    public static String GetKDCReaderVersion() {
        return "3.05.22";
    }

    public void EnableReInitProcess(boolean enable) {
        // Intentionally does nothing
    }

    public String GetSDKRevisionHistory() {
        return "Please refer to Android.SDK.ReleaseNote.pdf instead.";
    }

    /**
     * Holds the reader only weakly, so a running download does not keep a released reader alive.
     * It asks for each stored record in turn and waits for that record's data event before
     * requesting the next.
     */
    private static class GetStoredDataSingleThread extends Thread {
        private static final String NAME = "KDCGetStoredDataThread";

        private static final int START_DELAY_TIME = 100;

        private volatile boolean isCancelled;
        private WeakReference<KDCReader> wrReader;
        private KDCProgressListener progressListener;

        GetStoredDataSingleThread(KDCReader reader, KDCProgressListener listener) {
            super(NAME);
            this.wrReader = new WeakReference<>(reader);
            this.progressListener = listener;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                Log.e("KDCReader", "KDCReader is released already.");
                progressListener.onFailed(0);
                return;
            }

            if (progressListener != null) {
                progressListener.onStarted();
            }
            try {
                Thread.sleep(START_DELAY_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
                cancel();
                progressListener.onFailed(0);
                return;
            }

            int numberOfStoredData = reader.GetNumberOfStoredBarcode();
            // Response wait limit in 10 ms steps
            int timeout = reader.IsPOSSupported() ? 1000 : 300;
            int index;

            // Both a thread interrupt and cancel() stop the loop before the next record.
            for (index = 0; !isInterrupted() && !isCancelled && index < numberOfStoredData; index++) {
                if (!reader.IsConnected()) {
                    break;
                }

                LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, "KDCReader", "index: 0x" + Integer.toHexString(index));
                // The flag is cleared before each request so that a flag left set by the previous
                // record is not taken as this record's reply. The data threads set it only after
                // their listener returns.
                reader.setEventFired(false);

                KDCCommand command = new KDCCommand("p", index);
                command.setTerminator("#");

                reader.execCommandNoWait(command, false);

                // The loop sleeps 10 ms per step, so the limit is about 10 s for POS-capable
                // readers and about 3 s otherwise.
                int count = 0;
                while (!reader.isEventFired() && !isCancelled) {
                    count++;
                    try {
                        // Passing the limit only sets the cancel flag. The loop ends at its next
                        // check, after one more sleep.
                        if (count > timeout) {
                            cancel();
                        }
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        cancel();
                    }
                }

                // Leaving here keeps index at the record that failed, which is the value onFailed
                // receives below.
                if (!reader.isEventFired() || isCancelled) {
                    break;
                }

                if (progressListener != null) {
                    progressListener.onProgress(numberOfStoredData, index);
                }
            }

            if (progressListener != null) {
                // Only a run through every record reaches this branch. With zero stored records it
                // completes at once, while a disconnect, interrupt or cancel at record i reports
                // i.
                if (index >= numberOfStoredData) {
                    progressListener.onCompleted();
                } else {
                    progressListener.onFailed(index);
                }
            }
        }

        void cancel() {
            this.isCancelled = true;
        }
    }

    private static class KPOSDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KPOSData posData;

        KPOSDataThread(KDCReader reader, KPOSData data) {
            this.wrReader = new WeakReference<>(reader);
            this.posData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.posDataReceivedListener != null) {
                reader.posDataReceivedListener.POSDataReceived(posData);
            }

            reader.setEventFired(true);
        }
    }

    /**
     * Like the other data threads, it calls the listener first and sets the event flag afterwards,
     * so a stored-data download waits until the listener has returned.
     */
    private static class DataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        DataThread(KDCReader reader, KDCData data) {
            this.wrReader = new WeakReference<>(reader);
            this.wedgedData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.dataReceivedListener != null) {
                reader.dataReceivedListener.DataReceived(wedgedData);
            }

            reader.setEventFired(true);
        }
    }

    private static class GPSDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        GPSDataThread(KDCReader reader, KDCData data) {
            this.wrReader = new WeakReference<>(reader);
            this.wedgedData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.gpsDataReceivedListener != null) {
                reader.gpsDataReceivedListener.GPSDataReceived(wedgedData);
            }

            reader.setEventFired(true);
        }
    }

    private static class MSRDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        MSRDataThread(KDCReader reader, KDCData data) {
            this.wrReader = new WeakReference<>(reader);
            this.wedgedData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.msrDataReceivedListener != null) {
                reader.msrDataReceivedListener.MSRDataReceived(wedgedData);
            }

            reader.setEventFired(true);
        }
    }

    private static class NFCDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        NFCDataThread(KDCReader reader, KDCData data) {
            this.wrReader = new WeakReference<>(reader);
            this.wedgedData = data;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            if (reader.nfcDataReceivedListener != null) {
                reader.nfcDataReceivedListener.NFCDataReceived(wedgedData);
            }

            reader.setEventFired(true);
        }
    }

    private static class BarcodeDataThread extends Thread {
        private WeakReference<KDCReader> wrReader;
        private KDCData wedgedData;

        BarcodeDataThread(KDCReader reader, KDCData data) {
            this.wrReader = new WeakReference<>(reader);
            this.wedgedData = data;
        }
        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            // The software trigger flag is cleared before the listener runs.
            reader.bIsSoftwareTrigger = false;
            if (reader.barcodeDataReceivedListener != null) {
                reader.barcodeDataReceivedListener.BarcodeDataReceived(wedgedData);
            }
            // Barcode data that carries GPS data is also passed, as the same object, to the GPS
            // listener.
            if (wedgedData._gpsData != null) {
                if (reader.gpsDataReceivedListener != null) {
                    reader.gpsDataReceivedListener.GPSDataReceived(wedgedData);
                }
            }

            reader.setEventFired(true);
        }
    }

    private static class UsbActionThread extends Thread {
        private static final String NAME = "UsbActionThread";
        private static final int WAIT_TIME = 1000;

        private WeakReference<KDCReader> wrReader;
        private boolean isAttached;

        UsbActionThread(KDCReader reader, boolean attached) {
            super(NAME);

            this.wrReader = new WeakReference<>(reader);
            this.isAttached = attached;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null) {
                return;
            }

            // The device is captured before any wait, so after a detach its name is the one in use
            // before the wait.
            KDCDevice currentDevice = reader.getCurrentDevice();

            // On attach, the attached USB devices are tried in order until one connects. The first
            // device without permission reports error 0xF400 and ends the search, so later devices
            // are not tried.
            if (isAttached) {
                ArrayList<KDCDevice<?>> devices = reader.GetAvailableDeviceListEx("AttachedUsbDevice");
                for (KDCDevice device : devices) {
                    boolean hasPermission = reader.hasUsbPermission(device);
                    if (!hasPermission) {
                        if (reader.kdcErrorListener != null) {
                            reader.kdcErrorListener.ErrorReceived(device, 0xF400);
                        }
                        break;
                    }
                    if (isInterrupted() || reader.connectSync(device)) {
                        break;
                    }
                }
            } else {
                // On detach, wait 1 s, then reconnect to the bonded Bluetooth device whose KDC
                // name matches the previous device.
                try {
                    Thread.sleep(WAIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if (currentDevice == null || currentDevice.GetKdcName() == null) {
                    return;
                }

                ArrayList<KDCDevice<?>> devices = reader.GetAvailableDeviceListEx("BondedBluetooth");
                for (KDCDevice paired : devices) {
                    if (currentDevice.GetKdcName().equals(paired.GetKdcName())) {
                        reader.connectSync(paired);
                        break;
                    }
                }
            }
        }
    }

    private static class ConfigThread extends Thread {

        private static final String NAME = "ConfigThread";

        private WeakReference<KDCReader> wrReader;
        private KDCConnection storedConnection;
        private KDCDevice storedDevice;

        ConfigThread(KDCReader reader, KDCConnection connection, KDCDevice device) {
            setName(NAME);
            this.wrReader = new WeakReference<>(reader);
            this.storedConnection = connection;
            this.storedDevice = device;
        }

        @Override
        public void run() {
            KDCReader reader = wrReader.get();
            if (reader == null || storedConnection == null || storedDevice == null
                    || Thread.currentThread().isInterrupted()) {
                Log.i("KDCReader", "Reader: " + reader + " Connection: " + storedConnection + " Device:" + storedDevice);
                return;
            }

            BluetoothDevice btDevice = null;
            // Only Bluetooth devices yield a BluetoothDevice. For other types, null is passed with
            // each state.
            if (storedDevice.GetType().equals("BLUETOOTH")) {
                try {
                    btDevice = (BluetoothDevice) storedDevice.GetDevice();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }

            // State 7 is fired before configuration starts. Success later fires 3 and failure
            // fires 8.
            reader.fireKDCConnectionListener(storedDevice, btDevice, 7);
            boolean isConfigured = reader.configureKDCReader(storedConnection);

            // The interrupt flag is read after configuration, so an interrupt during it drops the
            // events only when the connection has also closed. A still-open connection is handled
            // as usual.
            boolean isInterrupted = isInterrupted();
            boolean notify = false;
            if (isInterrupted && !storedConnection.isConnected()) {
                Log.i("KDCReader","connection closed. stored: "+storedConnection+"("+storedConnection.isConnected()+") current:"+reader.getConnection()+"("+reader.IsConnected()+")");
            } else {
                if (isConfigured) {
                    KDCDeviceInfo deviceInfo = reader.kdcDeviceInfo;
                    Log.i("KDCReader", "ConfigureKDCReader success...");
                    if (deviceInfo != null) {
                        if (storedDevice.GetType().equals("USB")) {
                            String serialNumber = deviceInfo.GetSerialNumber();
                            String modelName = deviceInfo.GetModelName();
                            if (serialNumber != null && modelName != null) {
                                // USB devices are named "<model>[<last 6 digits of serial>]"
                                final Pattern regPattern = Pattern.compile("KDC[0-9]+");
                                Matcher matcher = regPattern.matcher(modelName);

                                final String modelNameSimple;
                                // The first "KDC" plus digits match is used. Without one, the full
                                // model name is kept.
                                if (matcher.find()) {
                                    modelNameSimple = matcher.group();
                                } else {
                                    modelNameSimple = modelName;
                                }
                                try {
                                    // Example: model "KDC200i" and serial "ABC123456789" give
                                    // "KDC200[456789]". A serial shorter than 6 characters throws
                                    // here and the name is left unchanged.
                                    String serialNumberSuffix = serialNumber.substring(serialNumber.length() - 6);
                                    storedDevice.setKdcName(modelNameSimple + "[" +
                                            serialNumberSuffix + "]");
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // sendSignal runs before state 3 is reported to listeners.
                    reader.sendSignal(reader.connLock, reader.connCond);
                    notify = true;
                } else {
                    Log.w("KDCReader", "ConfigureKDCReader failed...");
                    reader.fireKDCConnectionListener(storedDevice, btDevice, 8);
                    // After a failed configuration the connection is closed and the agent listener
                    // is detached.
                    reader.disconnect(false, false);
                    reader.connectionAgent.setAgentListener(null);
                }
            }

            if (notify) {
                reader.fireKDCConnectionListener(storedDevice, btDevice, 3);
            }
        }
    }
}
