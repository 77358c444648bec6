package pelvatia.kdc.sdk;
import java.util.Arrays;
import java.util.Locale;

/**
 * Reader facade that turns each public call into a device command through execCommand; it also
 * registers for connection, data, scan and error callbacks. Getters that read kdcDeviceInfo,
 * connection or connectionAgent copy the field to a local first, so the check and the use see the
 * same reference.
 */
public class KDCReader implements KDCConnectionObserver.ConnectionStateListenerEx, KDCConnectionObserver.HandleDataListener, KDCConnectionObserver.ScanListener, KDCConnectionObserver.ErrorListener, KDCConnectionAgentListener {
    private KDCReaderSettingManager settingManager = new KDCReaderSettingManager();
    private KDCConnectionAgent connectionAgent;
    private KDCDeviceInfo kdcDeviceInfo;
    private KDCConnection connection;

    public boolean SetUHFQueryParameter(int session, int target, int alg, int Q, int M, int multiplier, int modFreqBand, UHFStatus status) {
        boolean ret = false;

        KDCDeviceInfo devInfo = kdcDeviceInfo;
        boolean bUHFAttached = (devInfo != null) && devInfo.isUHFAttached();

        if (status == null) {
            status = new UHFStatus();
        }

        // Preset error code. It stays in place when no UHF module is attached or when the reply
        // has no readable "H" header, so the caller can tell that nothing was parsed.
        status.setErrorCode(256);

        if (bUHFAttached) {
            StringBuilder strCommand = new StringBuilder();
            strCommand.append(KDCConverter.ToHexString(session & 0xFF))
                    .append(";")
                    .append(KDCConverter.ToHexString(target & 0xFF))
                    .append(";")
                    .append(KDCConverter.ToHexString(alg & 0xFF))
                    .append(";")
                    .append(KDCConverter.ToHexString(Q & 0xFF))
                    .append(";")
                    .append(KDCConverter.ToHexString(M & 0xFF))
                    .append(";")
                    .append(KDCConverter.ToHexString(multiplier & 0xFF))
                    .append(";")
                    .append(KDCConverter.ToHexString(modFreqBand & 0xFF));

            // Each value is masked to its low 8 bits before it is hex encoded, so 0x1FF is sent as
            // 0xFF. The seven fields go out semicolon separated, in the same order
            // GetUHFQueryParameter reads them back.
            KDCCommandResult cmdRet = execCommand(new KDCCommand("GRUYS", strCommand.toString()).setTerminator("#").setWaitTime(8000));
            if (parseUHFResponseHeader(cmdRet, status)) {
                ret = (status.GetErrorCode() == 0);
            }
        }

        return ret;
    }

    public UHFResult GetUHFQueryParameter(UHFStatus status) {
        UHFResult result = null;

        KDCDeviceInfo devInfo = kdcDeviceInfo;
        boolean bUHFAttached = (devInfo != null) && devInfo.isUHFAttached();

        if (status == null) {
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if (bUHFAttached) {
            KDCCommandResult cmdRet = execCommand(new KDCCommand("GRUYG").setWaitTime(8000));
            if (parseUHFResponseHeader(cmdRet, status)) {
                if (status.GetErrorCode() == 0) {
                    try {
                        // The payload starts after the 5-character header ("H" plus a 4-digit
                        // error code).
                        String ret = cmdRet.getResult().substring(5);
                        String[] params = ret.split(";");
                        // Fewer than seven fields returns null. Extra fields beyond the seventh
                        // are ignored.
                        if (params.length < 7) {
                            return result;
                        }
                        int idx = 0;
                        int session = Integer.parseInt(params[idx++], 16);
                        int target = Integer.parseInt(params[idx++], 16);
                        int alg = Integer.parseInt(params[idx++], 16);
                        int Q = Integer.parseInt(params[idx++], 16);
                        int M = Integer.parseInt(params[idx++], 16);
                        int multiplier = Integer.parseInt(params[idx++], 16);
                        int modFreqBand = Integer.parseInt(params[idx], 16);

                        // Built only after all seven fields have parsed, so a bad hex field leaves
                        // result null instead of half filled.
                        result = new UHFResult();
                        UHFResult.QueryParameter qp = new UHFResult.QueryParameter(
                                session,
                                target,
                                alg,
                                Q,
                                M,
                                multiplier,
                                modFreqBand);
                        result.setQueryParameter(qp);
                    } catch (NumberFormatException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    public byte[] AuthenticateUHFTag(int mb, int offset, int key, int keyBitLength, byte[] data, UHFStatus status) {
        byte[] ret = null;
        KDCDeviceInfo devInfo = kdcDeviceInfo;
        boolean bUHFAttached = devInfo != null && devInfo.isUHFAttached();
        StringBuilder strCommand = new StringBuilder();

        if (status == null) {
            status = new UHFStatus();
        }
        status.setErrorCode(256);

        // Empty or null key data returns null before the UHF check, with the preset error code
        // still in status.
        if ((data == null) || (data.length == 0)) {
            return ret;
        }

        // With HEX_DECIMAL, data already holds hex characters and the reply is returned as
        // characters. Otherwise raw bytes are hex encoded on the way out and decoded on the way
        // back.
        boolean isKeyHexDecimal = status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL;
        if (bUHFAttached) {
            String key_ASCII_Hex;
            if (isKeyHexDecimal) {
                key_ASCII_Hex = new String(data);
            } else {
                key_ASCII_Hex = KDCConverter.ToHexString(data);
            }

            // An odd-length hex key is padded with one trailing "0" so it holds whole bytes. For
            // example, "ABC" becomes "ABC0".
            int remainder = key_ASCII_Hex.length() % 2;
            if (remainder != 0) {
                strCommand.setLength(0);
                strCommand.trimToSize();
                strCommand.append(key_ASCII_Hex);
                for (int i = remainder; i < 2; i++) {
                    strCommand.append("0");
                }
                key_ASCII_Hex = strCommand.toString();
            }

            // number of hex characters needed for the given bit length
            int keyByteCount = keyBitLength / 8;
            // Bits are rounded up to whole bytes, then doubled for hex characters. For example, 12
            // bits gives 2 bytes, which is 4 hex characters.
            int keyHexLength = (keyBitLength % 8 != 0 ? keyByteCount + 1 : keyByteCount) * 2;

            // A bit length of 0 sends the key as is. A key shorter than the bit length lowers
            // keyBitLength to match the key, so 4 hex characters against 64 bits becomes 16 bits.
            // A longer key is cut to keyHexLength characters.
            if (keyHexLength != 0) {
                if (keyHexLength > key_ASCII_Hex.length()) {
                    keyBitLength = key_ASCII_Hex.length() * 8 / 2;
                } else if (keyHexLength < key_ASCII_Hex.length()) {
                    key_ASCII_Hex = key_ASCII_Hex.substring(0, keyHexLength);
                }
            }

            // The builder is reused from the padding step and has to be emptied before the command
            // is assembled.
            strCommand.setLength(0);
            strCommand.trimToSize();
            // Fields are masked before formatting: mb, offset and key become 2 hex digits and the
            // bit length becomes 4. For example, 16 bits is sent as "0010".
            strCommand.append(String.format(Locale.US, "%02X", mb & 0xFF))
                    .append(";")
                    .append(String.format(Locale.US, "%02X", offset & 0xFF))
                    .append(";")
                    .append(String.format(Locale.US, "%02X", key & 0xFF))
                    .append(";")
                    .append(String.format(Locale.US, "%04X", keyBitLength & 0xFFFF))
                    .append(";")
                    .append(key_ASCII_Hex);

            KDCCommandResult cmdRet = execCommand(new KDCCommand("GRUN", strCommand.toString()).setTerminator("#").setWaitTime(8000));
            if (parseUHFResponseHeader(cmdRet, status)) {
                if (status.GetErrorCode() == 0) {
                    try {
                        String result = cmdRet.getResult().substring(5);
                        ret = (isKeyHexDecimal ? result.getBytes() : KDCConverter.ASCIIHexString2HexArray(result));
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Accepts a reply only if it starts with "H" (any case) followed by a 4-character hex error
     * code. It returns true even when that code is nonzero; callers check the code separately. A
     * reply shorter than 5 characters is caught and reported as not parsed.
     */
    private boolean parseUHFResponseHeader(KDCCommandResult cmdRet, UHFStatus status) {
        boolean parsed = false;

        if ((cmdRet != null) && (cmdRet.getResult() != null)) {
            try {
                if (cmdRet.getResult().substring(0, 1).equalsIgnoreCase("H")) {
                    String strErrorCode = cmdRet.getResult().substring(1, 5);
                    int errorCode = KDCConverter.ToInt32(KDCConverter.HexString2HexBytes(strErrorCode));
                    // The code is written only when status is non-null. Callers pass their own
                    // status, so the value reaches the caller's object.
                    if (status != null) {
                        status.setErrorCode(errorCode);
                    }
                    parsed = true;
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }

        return parsed;
    }

    public KDCConstants.SDFindingRange GetSDFindingRange() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS1G"));
        return KDCConstants.SDFindingRange.getSDFindingRangeByValue(KDCConverter.ToInt32Ex(result.getRawResult()));
    }

    public boolean SetSDFindingRange(KDCConstants.SDFindingRange range) {
        if (range == null) {
            return false;
        }
        KDCCommandResult result = execCommand(new KDCCommand("bTS1S", range.getValue()).setTerminator("#"));
        return result.getStatus();
    }

    public boolean IsSDFindingHostAlertEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS2G"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableSDFindingHostAlert(boolean bOn) {
        KDCCommandResult result = execCommand(new KDCCommand("bTS2S", bOn));
        return result.getStatus();
    }

    public boolean IsSDFindingBeepEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS3G"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableSDFindingBeep(boolean bOn) {
        KDCCommandResult result = execCommand(new KDCCommand("bTS3S", bOn));
        return result.getStatus();
    }

    public boolean IsSDFindingVibratorEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS4G"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableSDFindingVibrator(boolean bOn) {
        KDCCommandResult result = execCommand(new KDCCommand("bTS4S", bOn));
        return result.getStatus();
    }

    public boolean IsSDFindingStoreEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS5G"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableSDFindingStore(boolean bOn) {
        KDCCommandResult result = execCommand(new KDCCommand("bTS5S", bOn));
        return result.getStatus();
    }

    public KDCConstants.SDFindingSecurity GetSDFindingSecurity() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS6G"));
        return KDCConstants.SDFindingSecurity.getSDFindingSecurityByValue(KDCConverter.ToInt32Ex(result.getRawResult()));
    }

    public boolean SetSDFindingSecurity(KDCConstants.SDFindingSecurity security) {
        if (security == null) {
            return false;
        }
        KDCCommandResult result = execCommand(new KDCCommand("bTS6S", security.getValue()).setTerminator("#"));
        return result.getStatus();
    }

    public String GetSDFindingCustomKeyData() {
        KDCCommandResult result = execCommand(new KDCCommand("bTS7G"));
        String data = result.getResult();
        // The key is exactly 8 characters; any other length returns null. A valid key is returned
        // upper-cased.
        if ((data == null) || (data.length() != 8)) {
            return null;
        }

        return data.toUpperCase();
    }

    public boolean SetSDFindingCustomKeyData(String data) {
        // Only exactly 8 hex digits are sent, in either case.
        if ((data == null) || (data.length() != 8) || !data.matches("[a-fA-F0-9]+")) {
            return false;
        }

        KDCCommandResult result = execCommand(new KDCCommand("bTS7S", data).setTerminator("#"));
        return result.getStatus();
    }

    public String GetInterfaceVersion() {
        KDCDeviceInfo devInfo = kdcDeviceInfo;
        // This query is sent only on the SKXPRO model configuration; any other model, or no device
        // info, returns null without touching the device.
        if ((devInfo == null) || (devInfo.getModelConfig() != KDCConstantsPrivate.KDC.ModelConfig.SKXPRO)) {
            return null;
        }

        // Sent through execCommandWoTerminator instead of execCommand.
        KDCCommandResult result = execCommandWoTerminator(new KDCCommand("Ib"));
        return result.getResult();
    }

    public String GetPowerDeliveryVersion() {
        KDCDeviceInfo devInfo = kdcDeviceInfo;
        if ((devInfo == null) || (devInfo.getModelConfig() != KDCConstantsPrivate.KDC.ModelConfig.SKXPRO)) {
            return null;
        }

        KDCCommandResult result = execCommandWoTerminator(new KDCCommand("Id"));
        return result.getResult();
    }

    public KDCConstants.TestDataSize GetTestDataSize() {
        KDCCommandResult result = execCommand(new KDCCommand("GoBG"));
        return KDCConstants.TestDataSize.getTestDataSizeByIndex(KDCConverter.ToInt32(result.getRawResult()));
    }

    public boolean SetTestDataSize(KDCConstants.TestDataSize dSize) {
        KDCCommandResult result = execCommand(new KDCCommand("GoBS", dSize.ordinal()).setTerminator("#"));
        return result.getStatus();
    }

    public String ReadTestData() {
        // Uses a 10-second wait and the extended execCommand overload. A failed status returns
        // null instead of a partial result.
        KDCCommandResult result = execCommand(new KDCCommand("GoBP").setWaitTime(10000), false, 10L);
        return result.getStatus() ? result.getResult() : null;
    }

    /**
     * Returns an empty WakeResult in three cases: the connection is missing or needs no wakeup,
     * the reader is not activated, or the agent is not a KDCConnectionDeviceAgent.
     */
    public WakeResult doWakeupTest(int wakeupCount, int wakeupInterval, int resetDeviceSeconds) {
        KDCConnection conn = connection;
        if ((conn == null) || !conn.isWakeupNeeded()) {
            return new WakeResult();
        }

        if (!settingManager.exist(KDCReaderSettingManager.Setting.ACTIVATED)) {
            return new WakeResult();
        } else { // activated
            KDCConnectionAgent agent = connectionAgent;
            if ((!(agent instanceof KDCConnectionDeviceAgent))) {
                return new WakeResult();
            } else  {
                return ((KDCConnectionDeviceAgent)agent).doWakeupTest(wakeupCount, wakeupInterval, resetDeviceSeconds);
            }
        }
    }

    public boolean IsAgingTestEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GyZSG"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    public boolean EnableAgingTest(boolean bEnable) {
        KDCCommandResult result = execCommand(new KDCCommand("GyZSS", bEnable));
        return result.getStatus();
    }

    public KDCConstants.AgingTestMode GetAgingTestMode() {
        KDCCommandResult result = execCommand(new KDCCommand("GyZMG"));
        return KDCConstants.AgingTestMode.getAgingTestModeByRawValue(KDCConverter.ToInt32(result.getRawResult()));
    }

    public boolean SetAgingTestMode(KDCConstants.AgingTestMode mode) {
        KDCCommandResult result = execCommand(new KDCCommand("GyZMS", mode.getRawValue()).setTerminator("#"));
        return result.getStatus();
    }

    public int GetAgingTestInterval() {
        KDCCommandResult result = execCommand(new KDCCommand("GyZTG"));
        return KDCConverter.ToInt32Ex(result.getRawResult());
    }

    public boolean SetAgingTestInterval(int sec) {
        KDCCommandResult result = execCommand(new KDCCommand("GyZTS", sec).setTerminator("#"));
        return result.getStatus();
    }

    public static void EnableDebug(KDCConstants.DebugCategory category, boolean value) {
        LogUtils.enableDebugCategory(category, value);
    }

    /**
     * Every _POS command first runs checkExecCondition and returns its nonzero code unchanged,
     * without sending anything. The opcode goes out as a 2-byte array.
     */
    public int SoftwareTrigger_POS() {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16651))).getResultCode();
    }

    public int EnableNFC_POS() {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        byte[] p = new byte[]{0, 0, 0, 0};
        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17923), p)).getResultCode();
    }

    public int DisableNFC_POS() {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17924))).getResultCode();
    }

    public int EnableMSR_POS() {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        byte[] p = new byte[]{0};
        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17921), p)).getResultCode();
    }

    public int DisableMSR_POS() {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17922))).getResultCode();
    }

    public int EnableCardReader_POS(short reader) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        byte[] p = new byte[]{(byte) (reader & 0xFF)};
        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17925), p)).getResultCode();
    }

    public int DisableCardReader_POS(short reader) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        byte[] p = new byte[]{(byte) (reader & 0xFF)};
        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17926), p)).getResultCode();
    }

    public int ReadCard_POS(short reader, short timeout) {
        // The public form always uses device index 0.
        return readCard_POS(reader, (short) 0, timeout);
    }

    private int readCard_POS(short reader, short deviceIndex, short timeout) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        // Payload is reader, index, then a big-endian 2-byte timeout. For example, 300 is sent as
        // 0x01, 0x2C.
        byte[] p = new byte[]{
                (byte) (reader & 0xFF), // Reader
                (byte) (deviceIndex & 0xFF), // Index
                (byte) ((timeout >> 8) & 0xFF),// Timeout
                (byte) (timeout & 0xFF) // Timeout
        };

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20483), p)).getResultCode();
    }

    public int CancelReadCard_POS(short reader) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        byte[] p = new byte[]{(byte) (reader & 0xFF)};
        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20484), p)).getResultCode();
    }

    public int SelectEMVApplication_POS(short appIdx) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        byte[] p = new byte[]{(byte) (appIdx & 0xFF)};
        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20494),p)).getResultCode();
    }

    public int InitiateEMVTransaction_POS(
            short transactionType,
            short currencyCode,
            short currencyExponent,
            int amount,
            int otherAmount,
            short merchantForcedOnlineFlag) {

        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        // Layout is 12 bytes: type, currency code and exponent take one byte each from their low 8
        // bits. Amount fills bytes 3-6, other amount bytes 7-10, and the forced-online flag is
        // byte 11.
        byte[] p = new byte[12];
        p[0] = (byte) (transactionType & 0xFF);
        p[1] = (byte) (currencyCode & 0xFF);
        p[2] = (byte) (currencyExponent & 0xFF);
        System.arraycopy(KDCConverter.To4ByteArray(amount), 0, p, 3, 4);
        System.arraycopy(KDCConverter.To4ByteArray(otherAmount), 0, p, 7, 4);
        p[11] = (byte) (merchantForcedOnlineFlag & 0xFF);

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20495),p)).getResultCode();
    }

    public int SelectApplicationAndInitiateEMVTransaction_POS(
            short appIdx,
            short transactionType,
            short currencyCode,
            short currencyExponent,
            int amount,
            int otherAmount,
            short merchantForcedOnlineFlag) {

        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        // Same layout as InitiateEMVTransaction_POS, shifted by one, with appIdx in byte 0. The
        // total is 13 bytes.
        byte[] p = new byte[13];
        p[0] = (byte) (appIdx & 0xFF);
        p[1] = (byte) (transactionType & 0xFF);
        p[2] = (byte) (currencyCode & 0xFF);
        p[3] = (byte) (currencyExponent & 0xFF);
        System.arraycopy(KDCConverter.To4ByteArray(amount), 0, p, 4, 4);
        System.arraycopy(KDCConverter.To4ByteArray(otherAmount), 0, p, 8, 4);
        p[12] = (byte) (merchantForcedOnlineFlag & 0xFF);

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20489),p)).getResultCode();
    }

    public int ReplyEMVTransaction_POS(KPOSEMVTagList tagList) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        int length = 0;
        if (tagList != null) {
            length = tagList.GetLength();
        }
        // A 2-byte big-endian length prefix is followed by the TLV bytes. A null tag list sends
        // just {0, 0]. Only the low 16 bits of the length fit in the prefix.
        byte[] p = new byte[2 + length];

        p[0] = (byte) ((length >> 8) & 0xFF);
        p[1] = (byte) (length & 0xFF);

        if (length > 0) {
            System.arraycopy(tagList.GetTLVs(), 0, p, 2, length);
        }

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20490),p)).getResultCode();
    }

    public int EnterPIN_POS(
            String pin,
            short minPINDigits,
            short maxPINDigits,
            short pinHeaderLength) {

        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        int pinLength = 0;
        if (pin != null) {
            pinLength = pin.length();
        }
        // A 5-byte header is followed by the PIN as ASCII. The PIN length is stored in one byte,
        // so it wraps above 255.
        byte[] p = new byte[5 + pinLength];
        Arrays.fill(p, (byte) 0);

        p[0] = (byte) (minPINDigits & 0xFF);
        p[1] = (byte) (maxPINDigits & 0xFF);
        // pinHeaderLength is sent big-endian in two bytes.
        p[2] = (byte) ((pinHeaderLength >> 8) & 0xFF);
        p[3] = (byte) (pinHeaderLength & 0xFF);
        p[4] = (byte) pinLength;

        if (pinLength != 0) {
            byte[] pbyPIN;

            try {
                pbyPIN = pin.getBytes("US-ASCII");
            } catch (Exception e) {
                e.printStackTrace();
                // If encoding fails, zeros of the same length are sent so the length byte still
                // matches the payload.
                pbyPIN = new byte[pinLength];
                Arrays.fill(pbyPIN, (byte) 0);
            }

            System.arraycopy(pbyPIN, 0, p, 5, pbyPIN.length);
        }

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20485),p)).getResultCode();
    }

    public int CancelEnterPIN_POS() {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20486))).getResultCode();
    }

    public KPOSResult GetDeviceStatus_POS() {
        KPOSResult result = new KPOSResult();

        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            result.setResultCode(errorCode);
            return result;
        }

        KPOSCommandResult cmdResult = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17952)));
        byte[] data = cmdResult.getRawResult();
        if (data != null) {
            // The result code is read from offset 10, so the reply needs at least 12 bytes. A
            // shorter or missing reply yields result code 1.
            if (data.length >= 12) {
                result.setResultCode(data, 10);
                if (result.GetResultCode() == 0) {
                    // Fixed offsets: serial (10 bytes at 12), loader (12 at 22), firmware (12 at
                    // 34), application (12 at 46), Bluetooth (12 at 70), barcode type at 82 and
                    // battery at 84.
                    if (data.length >= 87) {
                        byte[] name = new byte[13];

                        System.arraycopy(data, 12, name, 0, 10);
                        // The 13-byte buffer is shared between fields. Its last byte is forced to
                        // 0, so each 12-byte field is followed by a terminator.
                        name[name.length - 1] = 0;
                        result.setSerialNumber(name);

                        System.arraycopy(data, 22, name, 0, 12);
                        name[name.length - 1] = 0;
                        result.setLoaderVersion(name);

                        System.arraycopy(data, 34, name, 0, 12);
                        name[name.length - 1] = 0;
                        result.setFirmwareVersion(name);

                        System.arraycopy(data, 46, name, 0, 12);
                        name[name.length - 1] = 0;
                        result.setApplicationVersion(name);

                        System.arraycopy(data, 70, name, 0, 12);
                        name[name.length - 1] = 0;
                        result.setBluetoothVersion(name);

                        result.setBarcodeType((short) data[82]);

                        result.setBatteryStatus((short) data[84]);

                        // Longer replies add the EMV batch count from offset 85, a 14-byte
                        // Bluetooth name at 87 and the card enable status at 101.
                        if (data.length >= 108) {
                            result.setNumOfEMVBatchData(data, 85);

                            name = new byte[15];
                            System.arraycopy(data, 87, name, 0, 14);
                            name[name.length - 1] = 0;
                            result.setBTName(name);

                            result.setCardEnableStatus((short) data[101]);

                            if (data.length >= 109) {
                                result.setKeypadMenuEntryEnabled((short) data[106]);
                            }
                        }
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

    public int SetBeepSound_POS(short frequency, short durationInMS, boolean needInitBuzzer, boolean isPlayBuzzer, boolean autoPlayLongBeep, boolean needVibrate) {
        int errorCode = checkExecCondition();
        if (errorCode != 0) {
            return errorCode;
        }

        // Only the low 8 bits of frequency and duration are sent, so 1000 ms goes out as 232. Each
        // flag becomes 1 or 0.
        byte[] p = new byte[6];
        p[0] = (byte) (frequency & 0xFF);
        p[1] = (byte) (durationInMS & 0xFF);
        p[2] = (byte) (needInitBuzzer ? 1 : 0);
        p[3] = (byte) (isPlayBuzzer ? 1 : 0);
        p[4] = (byte) (autoPlayLongBeep ? 1 : 0);
        p[5] = (byte) (needVibrate ? 1 : 0);

        return execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17953),p)).getResultCode();
    }
}
