/*
 * Stand-in for KPOSResult of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The result of a POS query: a result code (0: success) and the values the reply carried.
 * Text fields arrive as zero-terminated byte arrays.
 */
public class KPOSResult {
    private int resultCode;

    private String serialNumber;
    private String loaderVersion;
    private String firmwareVersion;
    private String applicationVersion;
    private String bluetoothVersion;
    private String btName;
    private short barcodeType;
    private short batteryStatus;
    private int numOfEMVBatchData;
    private short cardEnableStatus;
    private short keypadMenuEntryEnabled;

    private short keytoneVolume;
    private short beepVolume;
    private short beepSoundFlag;
    private short beepOnPowerOnEvent;
    private short beepOnBarcodeScanEvent;
    private short beepOnConnectionEvent;

    private Calendar dateTime;

    private byte[] rklSerialNumber;
    private byte[] rklSerialNumberSignature;
    private byte[] kdcPublicKey;
    private byte[] kdcPublicKeySignature;
    private byte[] randomNumber;
    private byte[] kiccSessionKey;
    private String ktcHWModelNumber;
    private KPOSKeyCheckValue[] keyCheckValues;
    private List<KPOSConstants.KPOSLocale> supportedLocales;

    public KPOSResult() {
    }

    private static String text(byte[] data) {
        if (data == null)
            return null;
        int end = 0;
        while (end < data.length && data[end] != 0)
            end++;
        return new String(data, 0, end, StandardCharsets.ISO_8859_1).trim();
    }

    private static byte[] head(byte[] data, int length) {
        if (data == null)
            return null;
        return Arrays.copyOf(data, Math.max(0, Math.min(length, data.length)));
    }

    void setResultCode(int code) {
        resultCode = code;
    }

    /** The 2-byte big-endian code at offset; 1 when the data is too short. */
    void setResultCode(byte[] data, int offset) {
        if (data == null || data.length < offset + 2)
            resultCode = 1;
        else
            resultCode = ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    public int GetResultCode() {
        return resultCode;
    }

    void setSerialNumber(byte[] value) {
        serialNumber = text(value);
    }

    void setLoaderVersion(byte[] value) {
        loaderVersion = text(value);
    }

    void setFirmwareVersion(byte[] value) {
        firmwareVersion = text(value);
    }

    void setApplicationVersion(byte[] value) {
        applicationVersion = text(value);
    }

    void setBluetoothVersion(byte[] value) {
        bluetoothVersion = text(value);
    }

    void setBTName(byte[] value) {
        btName = text(value);
    }

    void setBarcodeType(short value) {
        barcodeType = value;
    }

    void setBatteryStatus(short value) {
        batteryStatus = value;
    }

    /** The 2-byte big-endian count at offset. */
    void setNumOfEMVBatchData(byte[] data, int offset) {
        if (data != null && data.length >= offset + 2)
            numOfEMVBatchData = ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    void setCardEnableStatus(short value) {
        cardEnableStatus = value;
    }

    void setKeypadMenuEntryEnabled(short value) {
        keypadMenuEntryEnabled = value;
    }

    void setKeytoneVolume(short value) {
        keytoneVolume = value;
    }

    void setBeepVolume(short value) {
        beepVolume = value;
    }

    void setBeepSoundFlag(short value) {
        beepSoundFlag = value;
    }

    void setBeepOnPowerOnEvent(short value) {
        beepOnPowerOnEvent = value;
    }

    void setBeepOnBarcodeScanEvent(short value) {
        beepOnBarcodeScanEvent = value;
    }

    void setBeepOnConnectionEvent(short value) {
        beepOnConnectionEvent = value;
    }

    /** Year from 2000, month 1-12, day, hour, minute, second. */
    void setDateTime(byte year, byte month, byte day, byte hour, byte minute, byte second) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2000 + (year & 0xFF), (month & 0xFF) - 1, day & 0xFF, hour & 0xFF, minute & 0xFF, second & 0xFF);
        dateTime = cal;
    }

    /** The first length bytes. */
    void setRKLSerialNumber(byte[] data, int length) {
        rklSerialNumber = head(data, length);
    }

    void setRKLSerialNumberSignature(byte[] data) {
        rklSerialNumberSignature = data;
    }

    /** The first length bytes. */
    void setKDCPublicKey(byte[] data, int length) {
        kdcPublicKey = head(data, length);
    }

    void setKDCPublicKeySignature(byte[] data) {
        kdcPublicKeySignature = data;
    }

    /** The first length bytes. */
    void setRandomNumber(byte[] data, int length) {
        randomNumber = head(data, length);
    }

    /** The first length bytes. */
    void setKICCSessionKeyBytes(byte[] data, int length) {
        kiccSessionKey = head(data, length);
    }

    /** The text from offset to the end (or the first zero byte). */
    void setKTCHWModelNumber(byte[] data, int offset) {
        if (data != null && offset <= data.length)
            ktcHWModelNumber = text(Arrays.copyOfRange(data, offset, data.length));
    }

    void setKeyCheckValueList(KPOSKeyCheckValue[] list) {
        keyCheckValues = list;
    }

    /** One bit per locale id. */
    void setSupportedLocales(byte mask) {
        supportedLocales = KPOSConstants.KPOSLocale.fromMask(mask & 0xFF);
    }
}
