package pelvatia.kdc.sdk;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The reader turns each setting into a KDCCommand, runs it through execCommand, and reports either
 * the status or the raw result converted to the return type. Setters that take a number or an enum
 * end with a '#' terminator; boolean setters pass the flag to KDCCommand directly.
 */
public class KDCReader implements
        KDCConnectionObserver.ConnectionStateListenerEx,
        KDCConnectionObserver.HandleDataListener,
        KDCConnectionObserver.ScanListener,
        KDCConnectionObserver.ErrorListener,
        KDCConnectionAgentListener {
    private KDCConnectionListener kdcConnectionListener;
    /**
     * Cached device info is read by the model and data-format queries below, without any device
     * round trip.
     */
    private KDCDeviceInfo kdcDeviceInfo;

    /**
     * This holds the key bytes built by EnableDecryptMSRData, and its length comes from the
     * selected AESBitLengths.
     */
    private byte[] aesKey;
    /**
     * This is true only after a successful enable with both a key and a key length. A failed
     * enable resets it to false.
     */
    private boolean isDecryptEnabled;

    /**
     * Sets data suffix. <br>
     * Data suffix is a character string that can be added at the end of the barcode data.
     *
     * @param suffix : data suffix
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetDataSuffix(String suffix) {
        // The suffix length is sent as an explicit count and no terminator is used, so the count
        // alone marks where the suffix ends. A null suffix throws.
        KDCCommandResult result = execCommandWoTerminator(
                new KDCCommand("GESS", suffix.length(), suffix));

        return result.getStatus();
    }

    /**
     * Enables or disables Age Verification.
     *
     * @param enable : enable\disable flag
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableAgeVerify(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GVAS", enable));

        return result.getStatus();
    }

    /**
     * Returns whether Age Verification is enabled or not.
     *
     * @return <b>false</b> if the operation failed or Age Verification is disabled.<br>
     * <b>true</b> if Age Verification is enabled.
     */
    public boolean IsAgeVerifyEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GVAG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Sets AIMID setting.
     *
     * @param flag : AIMID status
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetAIMIDSetting(KDCConstants.AIMIDStatus flag) {
        // This sends the value from GetAIMIDStatus() rather than the ordinal. Reordering
        // AIMIDStatus constants therefore does not change what the device receives.
        KDCCommandResult result = execCommand(
                new KDCCommand("GESA", flag.GetAIMIDStatus()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the current AIMID setting.
     *
     * @return AIMIDStatus
     *
     * @see #SetAIMIDSetting
     */
    public KDCConstants.AIMIDStatus GetAIMIDSetting() {
        KDCCommandResult result = execCommand(new KDCCommand("GEGA"));

        return KDCConstants.AIMIDStatus.GetAIMIDStatus(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Returns KDCPartialDataOptions object.
     *
     * @return KDCPartialDataOptions object
     *
     * @see #SetPartialDataStartPosition
     * @see #SetPartialDataLength
     * @see #SetPartialDataAction
     */
    public KDCPartialDataOptions GetBarcodePartialDataOption() {
        // This makes three round trips, one per field, in the order start, length, action. The
        // result is not a single atomic snapshot.
        return new KDCPartialDataOptions(GetPartialDataStartPosition(), GetPartialDataLength(), GetPartialDataAction());
    }

    /**
     * Sets KDCPartialDataOptions object.
     *
     * @param data : partial data option
     */
    public void SetBarcodePartialDataOption(KDCPartialDataOptions data) {
        // These are three separate commands, and their results are discarded. If one fails, the
        // others are still sent, and the caller gets no indication of which one failed. A null
        // data argument throws on the first call.
        SetPartialDataStartPosition(data.GetStartingPosition());
        SetPartialDataLength(data.GetLength());
        SetPartialDataAction(data.GetDataAction());
    }

    /**
     * Sets starting position for partial data.<br>
     * To set the starting position to send partial data after barcode scanning.
     *
     * @param start : starting position
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetPartialDataStartPosition
     */
    public boolean SetPartialDataStartPosition(int start) {
        KDCCommandResult result = execCommand(new KDCCommand("GESO", start).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the current starting position for partial data.
     *
     * @return starting position
     *
     * @see #SetPartialDataStartPosition
     */
    public int GetPartialDataStartPosition() {
        KDCCommandResult result = execCommand(new KDCCommand("GEGO"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    /**
     * Sets data length to send only partial data after barcode scanning.
     *
     * @param len : data length
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetPartialDataLength(int len) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GESL", len).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the current data length to send only partial data after barcode scanning.
     *
     * @return data length
     *
     * @see #SetPartialDataLength
     */
    public int GetPartialDataLength() {
        KDCCommandResult result = execCommand(new KDCCommand("GEGL"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    /**
     * Sets an action flag related to partial data.
     *
     * @param flag : partial data action
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetPartialDataAction
     */
    public boolean SetPartialDataAction(KDCConstants.PartialDataAction flag) {
        // The device receives the enum's declaration position (ordinal), not a named value.
        // Reordering or inserting PartialDataAction constants changes what gets written. The other
        // ordinal-based setters in this class follow the same rule.
        KDCCommandResult result = execCommand(
                new KDCCommand("GEST", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the current action flag related to partial data.
     *
     * @return PartialDataAction
     *
     * @see #SetPartialDataAction
     */
    public KDCConstants.PartialDataAction GetPartialDataAction() {
        KDCCommandResult result = execCommand(new KDCCommand("GEGT"));

        return KDCConstants.PartialDataAction.GetActionFlag(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Gets the current duplicate check status.
     *
     * @return true, when duplicate check is enabled
     *
     */
    public boolean IsDuplicateCheckEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GnDG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * To change the duplicate check settings.
     *
     * @param enable : enable\disable flag
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableDuplicateCheck(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnDS", enable));

        return result.getStatus();
    }

    /**
     * To get the auto erase settings status.
     *
     * @return false: auto erase function is turned off<br>
     *  true: auto erase function is enabled
     *
     */
    public boolean IsAutoEraseEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GnEG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * To change the auto erase settings.
     *
     * @param enable : enable\disable flag
     *                 false: Turn off auto erase function<br>
     *                 true: Enable auto erase function
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableAutoErase(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnES", enable));

        return result.getStatus();
    }

    /**
     * To get the Scan-If-Connect setting status.<br>
     * Scan-If-Connect transmits scanned data only when connected.
     *
     * @return false: Scan-If-connect is turned off<br>
     *  true: Scan-If-connect is enabled
     *
     */
    public boolean IsScanIfConnectedEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GnsG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * To change the Scan-If-Connect setting.<br>
     * Scan-If-Connect transmits scanned data only when connected.
     *
     * @param enable : enable\disable flag
     *                 false: Turn off Scan-If-connect<br>
     *                 true: Enable Scan-If-connect
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableScanIfConnected(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnsS", enable));

        return result.getStatus();
    }

    /**
     * To get the MSR Error Beep settings status.<br>
     * This function is supported only on models with a MSR port.
     *
     * @return false if the operation failed or MSR Error Beep function is turned off.<br>
     *  true if MSR Error Beep function is enabled.
     *
     */
    public boolean IsMSRErrorBeepEnabled() {
        // On models without MSR support, this returns false without sending a command, so false
        // can mean either unsupported or disabled.
        if (IsMSRSupported() == false)
            return false;

        KDCCommandResult result = execCommand(new KDCCommand("GnMBG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * To change the MSR Error Beep settings.<br>
     * This function is supported only on models with a MSR port.
     *
     * @param enable : enable\disable flag
     *                 false: Turn off MSR Error Beep function<br>
     *                 true: Enable MSR Error Beep function
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableMSRErrorBeep(boolean enable) {
        if (IsMSRSupported() == false)
            return false;

        KDCCommandResult result = execCommand(
                new KDCCommand("GnMBS", enable));

        return result.getStatus();
    }

    /**
     * To get the MSR Data Type status.
     *
     * @return KDCConstants.MSRDataType
     *
     */
    public KDCConstants.MSRDataType GetMSRDataType() {
        KDCCommandResult result = execCommand(new KDCCommand("GnMDG"));

        return KDCConstants.MSRDataType.GetMSRDataType(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To change the MSR Data Type.
     *
     * @param mdt : KDCConstants.MSRDataType
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetMSRDataType(KDCConstants.MSRDataType mdt) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMDS", mdt.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * To get the MSR Data Encryption status.
     *
     * @return KDCConstants.MSRDataEncryption
     *
     */
    public KDCConstants.MSRDataEncryption GetMSRDataEncryption() {
        KDCCommandResult result = execCommand(new KDCCommand("GnMEG"));

        return KDCConstants.MSRDataEncryption.GetMSRDataEncryption(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To change the MSR Data Encryption.
     *
     * @param enc : Data Encryption Type
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetMSRDataEncryption(KDCConstants.MSRDataEncryption enc) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMES", enc.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * To get the track separator settings.
     *
     * @return KDCConstants.MSRTrackSeparator
     */
    public KDCConstants.MSRTrackSeparator GetMSRTrackSeparator() {
        KDCCommandResult result = execCommand(new KDCCommand("GnMSG"));

        return KDCConstants.MSRTrackSeparator.GetMSRTrackSeparator(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To change the track separator settings.
     *
     * @param sep : track separator
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetMSRTrackSeparator(KDCConstants.MSRTrackSeparator sep) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMSS", sep.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * To get the track selection status.
     *
     * @return KDCMSRTrack
     */
    public KDCMSRTrack GetMSRTrackSelection() {
        KDCCommandResult result = execCommand(new KDCCommand("GnMTG"));

        return new KDCMSRTrack(result.getRawResult());
    }

    /**
     * To change the track selection.
     *
     * @param tk : KDCMSRTrack
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see KDCMSRTrack
     */
    public boolean SetMSRTrackSelection(KDCMSRTrack tk) {
        // The track selection is sent as hex text built from the tracks value.
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMTS", KDCConverter.ToHexString(tk.GetTracks())).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Finishes loading new configuration.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean FinishSynchronization() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GS0"));

        return result.getStatus();
    }

    /**
     * Starts saving new configuration.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean StartSynchronization() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GS1"));

        return result.getStatus();
    }

    /**
     * To set the terminator.
     *
     * @param flag : data terminator
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetDataTerminator
     */
    public boolean SetDataTerminator(KDCConstants.DataTerminator flag) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GTS", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * To get the terminator.
     *
     * @return KDCConstants.DataTerminator
     *
     * @see #SetDataTerminator
     */
    public KDCConstants.DataTerminator GetDataTerminator() {
        KDCCommandResult result = execCommand(new KDCCommand("GTG"));

        // This maps the text form of the result (getResult), not the raw bytes used by the other
        // getters.
        return KDCConstants.DataTerminator.GetDataTerminator(result.getResult());
    }

    /**
     * To get the auto trigger rereading delay.
     *
     * @return RereadDelay
     *
     * @see #SetAutoTriggerRereadDelay
     */
    public KDCConstants.RereadDelay GetAutoTriggerRereadDelay() {
        KDCCommandResult result = execCommand(new KDCCommand("GtGD"));

        return KDCConstants.RereadDelay.GetRereadDelay(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To set the auto trigger rereading delay.<br>
     * Auto trigger rereading delay means delay before KDC starts next reading when user scans barcodes with auto trigger configuration.
     *
     * @param delay : KDCConstants.RereadDelay
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetAutoTriggerRereadDelay
     */
    public boolean SetAutoTriggerRereadDelay(KDCConstants.RereadDelay delay) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GtSD", delay.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * To get the Auto Trigger status.
     *
     * @return -1 if the response is not 4 bytes long.<br>
     *          0x00 : Disabled.<br>
     *          0x01 : Enabled.
     *
     * @see #EnableAutoTrigger
     */
    public int IsAutoTriggerEnabled() {

        KDCCommandResult result = execCommand(new KDCCommand("GtGM"));

        // Only a 4-byte response is treated as valid; any other length returns -1. This keeps -1
        // apart from the 0 and 1 states listed in the Javadoc.
        if(result.getRawResult().length != 4)
            return -1;

        // This uses ToInt rather than the ToInt32 used by the other getters. The length check
        // above applies to this conversion.
        return KDCConverter.ToInt(result.getRawResult());
    }

    /**
     * To set the Auto Trigger status.
     *
     * @param enable : enable\disable flag
     *          false: Disable auto trigger setting<br>
     *          true: Enable auto trigger setting
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #IsAutoTriggerEnabled
     */
    public boolean EnableAutoTrigger(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GtSM", enable));

        return result.getStatus();
    }

    /**
     * To set the menu password.<br>
     * Note: The password must be exactly five characters long and every character must be an accepted password value, otherwise false is returned.
     *
     * @param password : menu password. null or "0" when deleting password.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetMenuPassword(String password) {
        // A null password or the literal "0" clears the password instead of setting one. This
        // means "0" itself can never be set as a password.
        if (password == null || password.equals("0")) {
            // Reset menu password
            KDCCommandResult result = execCommand(
                    new KDCCommand("GW0"));

            return result.getStatus();
        } else {
            // Invalid password length
            if (password.length() != 5) {
                return false;
            }

            // Convert to uppercase
            String strPassword = password.toUpperCase();

            // Character check
            for (int i = 0; i < 5; i++) {
                // Every one of the five characters must map to a PasswordValue. The first
                // character that fails returns false, and nothing is sent to the device.
                if (KDCConstantsPrivate.KDC.PasswordValue.GetPasswordValue(strPassword.charAt(i)) == null) {
                    return false;
                }
            }

            // Send menu password
            KDCCommandResult result = execCommand(
                    new KDCCommand("GW1", strPassword).setTerminator("#"));

            return result.getStatus();
        }
    }

    /**
     * Enables or disables Auto Menu Exit.
     *
     * @param enable : enable\disable flag
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #IsAutoMenuExitEnabled
     */
    public boolean EnableAutoMenuExit(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GX", enable));

        return result.getStatus();
    }

    /**
     * Returns whether Auto Menu Exit is enabled or not.
     *
     * @return true if Auto Menu Exit is enabled, otherwise false.
     *
     * @see #EnableAutoMenuExit
     */
    public boolean IsAutoMenuExitEnabled() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GX2"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Sets data display mode.
     *
     * @param format : DisplayFormat
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetDisplayFormat
     */
    public boolean SetDisplayFormat(KDCConstants.DisplayFormat format) {
        // This sends DisplayFormat.GetValue() rather than the ordinal. The getter maps the
        // returned number back through GetDisplayFormat.
        KDCCommandResult result = execCommand(
                new KDCCommand("GY", format.GetValue()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the current data display mode.
     *
     * @return DisplayFormat
     *
     * @see #SetDisplayFormat
     */
    public KDCConstants.DisplayFormat GetDisplayFormat() {
        KDCCommandResult result = execCommand(
                (new KDCCommand("GYG")));

        return KDCConstants.DisplayFormat.GetDisplayFormat(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Enables or disables the GPS module power.
     *
     * @param enable : enable\disable flag
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableGPSModulePower(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG1", enable));

        return result.getStatus();
    }

    /**
     * Enables or disables the GPS Bypass mode.
     *
     * @param enable : enable\disable flag
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableGPSBypassDataMode(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG2", enable));

        return result.getStatus();
    }

    /**
     * Resets the GPS module.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean ResetGPSModule() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG3"));

        return result.getStatus();
    }

    /**
     * Performs GPS acquire test.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean GPSAcquireTest() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG4"));

        return result.getStatus();
    }

    /**
     * Enables or disables GPS auto power off.
     *
     * @param enable : enable\disable flag
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableGPSAutoPowerOff(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG5", enable));

        return result.getStatus();
    }

    /**
     * Returns the mode of GPS power.
     *
     * @return GPSPowerMode
     *
     * @see #SetGPSPowerMode
     */
    public KDCConstants.GPSPowerMode GetGPSPowerMode() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG6G"));

        return KDCConstants.GPSPowerMode.GetGPSPowerMode(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Sets the mode of GPS power.
     *
     * @param mode : GPS power mode
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetGPSPowerMode
     */
    public boolean SetGPSPowerMode(KDCConstants.GPSPowerMode mode) {
        // This sends the mode's own value rather than its ordinal, and it sets no '#' terminator,
        // unlike the other numeric setters.
        KDCCommandResult result = execCommand(
                new KDCCommand("GG6S", mode.GetGPSPowerMode()));

        return result.getStatus();
    }

    /**
     * Returns the timeout for GPS auto power off.
     *
     * @return timeout
     *
     * @see #SetGPSAutoPowerOffTimeout
     */
    public int GetGPSAutoPowerOffTimeout() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG7G"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    /**
     * Sets the timeout for GPS auto power off.
     *
     * @param timeout : timeout
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetGPSAutoPowerOffTimeout(int timeout) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG7S", timeout).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the timeout for auto power off.
     *
     * @return timeout
     *
     * @see #SetAutoPowerOffTimeout
     */
    public int GetAutoPowerOffTimeout() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG7G"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    /**
     * Sets the timeout for auto power off.
     *
     * @param timeout : timeout
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetAutoPowerOffTimeout(int timeout) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GG7S", timeout).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Sets the NFC data format.
     *
     * @param format : NFC data format
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetNFCDataFormat(KDCConstants.NFCDataFormat format) {
        // The ordinal is passed as a decimal string ("" + ordinal). This selects the String form
        // of KDCCommand rather than the int form used by most setters.
        KDCCommandResult result = execCommand(
                new KDCCommand("GRDS", "" + format.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns the current NFC data format.
     *
     * @return NFCDataFormat
     *
     * @see #SetNFCDataFormat
     */
    public KDCConstants.NFCDataFormat GetNFCDataFormat() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GRDG"));

        return KDCConstants.NFCDataFormat.GetNFCDataFormat(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Returns the current NFC power status.
     *
     * @return true if NFC power is turned on.
     */
    public boolean IsNFCPowerEnabled() {
        // Without NFC support, this returns false without contacting the device.
        if (IsNFCSupported() == false)
            return false;

        KDCCommandResult result = execCommand(
                new KDCCommand("GRNG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Turns the NFC power on or off.
     *
     * @param enable : enables or disables NFC power.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableNFCPower(boolean enable) {
        if (IsNFCSupported() == false)
            return false;

        KDCCommandResult result = execCommand(
                new KDCCommand("GRNS", enable));

        return result.getStatus();
    }

    /**
     * Returns the current NFC UID Only status.
     *
     * @return true if NFC UID only option is enabled, otherwise false.
     *
     * @see #EnableNFCUIDOnly
     */
    public boolean IsNFCUIDOnlyEnabled() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GRFG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Turns on or off UID only option of the NFC module.
     *
     * @param enable : enables or disables UID only option of the NFC module.
     *                 disabled : reads complete tag data.
     *                 enabled : reads only UID of the tag.
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #IsNFCUIDOnlyEnabled
     */
    public boolean EnableNFCUIDOnly(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GRFS", enable));

        return result.getStatus();
    }

    /**
     * Returns the current NFC extended format status.
     *
     * @return true if NFC extended format option is enabled, otherwise false.
     *
     * @see #EnableNFCExtendedFormat
     */
    public boolean IsNFCExtendedFormatEnabled() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GRfG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Enables or disables extended format of NFC tags.
     *
     * @param enable : enables or disables NFC extended format option.
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #IsNFCExtendedFormatEnabled
     */
    public boolean EnableNFCExtendedFormat(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GRfS", enable));

        return result.getStatus();
    }

    /**
     * Returns the current NFC install status.
     *
     * @return true if NFC is installed.
     */
    public boolean IsNFCInstalled() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GRQN"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Writes ndef data to NFC tags.
     *
     * @param data : ndef data.
     *
     * @return true if the command was sent, otherwise false.
     */
    public boolean WriteNDEFDataToNFCTag(byte[] data) {
        if (IsNFCSupported() == false)
            return false;

        // Empty payloads are rejected, so the TLV always carries at least one payload byte.
        if (data == null || data.length < 1)
            return false;

        // NDEF TLV: type 0x03, length, payload, terminator 0xFE
        byte[] temp = new byte[data.length + 2 + 1];
        // Worked layout for a 10-byte payload: temp is 13 bytes long. It holds 0x03, then 0x0A,
        // then the 10 payload bytes at indices 2..11, then 0xFE at index 12.
        temp[0] = (byte) 0x03;
        // The length byte keeps only the low 8 bits of data.length. Payloads of 0..255 bytes are
        // recorded exactly; a 300-byte payload records 44 (300 - 256).
        temp[1] = (byte) data.length;
        temp[temp.length - 1] = (byte) 0xFE;
        System.arraycopy(data,0,temp,2,data.length);

        execCommand(
                new KDCCommand("GRW", temp.length, temp));

        // The command result is not examined. true only means both checks passed and the command
        // was issued, not that the tag was written.
        return true;
    }

    /**
     * Writes data to NFC tags.
     *
     * @param data : data to write.
     * @param len : data length.
     *
     * @return true if the command was sent, otherwise false.
     */
    public boolean WriteBinaryDataToNFCTag(byte[] data, int len) {
        if (IsNFCSupported() == false)
            return false;

        // Only len < 1 is rejected. The caller must keep len within data.length, since it is
        // passed to the command as the count to send.
        if (data == null || len < 1)
            return false;

        // Unlike the NDEF variant, the bytes go out without a TLV wrapper. The caller is
        // responsible for any tag framing.
        execCommand(
                new KDCCommand("GRW", len, data));

        return true;
    }

    /**
     * Enables or disables decryption of MSR data.
     *
     * @param enable : Enable or disable the decryption mode.
     * @param key : AES key to decrypt with.
     *              If null, the AES key and its bit length are read from the device.
     * @param keyLength : AES bit length corresponding to the key.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableDecryptMSRData(boolean enable, String key, KDCConstants.AESBitLengths keyLength) {
        if (IsMSRSupported() == false)
            return false;

        // The flag is set before any key work, so the enable branch below must clear it again on
        // failure. When disabling, only the flag changes and any previously built aesKey is left
        // in place.
        this.isDecryptEnabled = enable;

        if (enable) {
            // key == null -> use the key stored on the device
            if (key == null) {
                // Reading from the device replaces both the key and the length, even when the
                // caller passed a length. GetAESKey returns null when MSR is unsupported, but that
                // case already returned at the top.
                key = GetAESKey();
                keyLength = GetAESKeyLength();
            }

            // if AESKey or AES bit length is null, the operation will fail
            if (key == null || keyLength == null) {
                // A failed enable leaves decryption off. This way isDecryptEnabled is never true
                // without a key and length to go with it.
                isDecryptEnabled = false;
                return false;
            }

            // The buffer length comes from the chosen AESBitLengths value, not from the key
            // string. A shorter key is padded with zero bytes and a longer one is cut off. For
            // example, a 5-character key with a 16-byte length fills the first 5 bytes and leaves
            // 11 zeros.
            aesKey = new byte[keyLength.getKeyLength()];
            Arrays.fill(aesKey, (byte)0x00);
            // key.getBytes() uses the platform default charset, so a non-ASCII key can encode to
            // more bytes than it has characters. Math.min keeps the copy within aesKey, so an
            // oversized key is truncated rather than throwing.
            System.arraycopy(key.getBytes(), 0, aesKey, 0, Math.min(key.getBytes().length, aesKey.length));
        }

        return true;
    }

    /**
     * Read the current AES encryption key that is set in the KDC.
     *
     * @return AES key, or null if MSR is not supported
     */
    public String GetAESKey() {
        if (IsMSRSupported() == false)
            return null;

        KDCCommandResult result = execCommand(
                new KDCCommand("GnMKG"));

        // This returns the text form of the result, which EnableDecryptMSRData uses directly as
        // key material.
        return result.getResult();
    }

    /**
     * Sets AES encryption key.
     *
     * @param key : AES key
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #EnableDecryptMSRData
     */
    public boolean SetAESKey(String key) {
        if (IsMSRSupported() == false)
            return false;

        // A null key returns false before anything is sent.
        if (key == null)
            return false;

        // The payload is the key length in hex, then '#', then the key text. For example, a
        // 16-character key gives 0x10 as the length field followed by "#" and the key. The cast to
        // byte wraps lengths above 127.
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMKS",
                        KDCConverter.ToHexString((byte) key.length()) + "#" + key).
                        setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns AES bit length.
     *
     * @return AESBitLengths
     *
     * @see #SetAESKeyLength
     */
    public KDCConstants.AESBitLengths GetAESKeyLength() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMkG"));

        // The returned number is mapped to AESBitLengths and may be null. EnableDecryptMSRData
        // relies on that null to refuse enabling.
        return KDCConstants.AESBitLengths.GetAESBitLengths(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Sets AES bit length.
     *
     * @param length : AESBitLengths
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #EnableDecryptMSRData
     * @see #GetAESKeyLength
     */
    public boolean SetAESKeyLength(KDCConstants.AESBitLengths length) {
        if (IsMSRSupported() == false)
            return false;

        // The ordinal of AESBitLengths is what gets stored. GetAESKeyLength maps the device number
        // back to the enum.
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMkS", length.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Returns KDCPartialDataOptions object.
     *
     * @return KDCPartialDataOptions object, or null if MSR is not supported
     */
    public KDCPartialDataOptions GetMSRPartialDataOption() {
        // MSR support is checked once here. GetPartialDataMSRAction has no check of its own, so
        // this early return is what keeps it off unsupported devices.
        if (IsMSRSupported() == false)
            return null;

        return new KDCPartialDataOptions(GetPartialDataMSRStartPosition(),
                GetPartialDataMSRLength(),
                GetPartialDataMSRAction());
    }

    /**
     * Sets KDCPartialDataOptions object.
     *
     * @param data : partial data option
     *
     * @see #SetPartialDataMSRStartPosition
     * @see #SetPartialDataMSRAction
     * @see #SetPartialDataMSRLength
     */
    public void SetMSRPartialDataOption(KDCPartialDataOptions data) {
        if (IsMSRSupported() == false)
            return;

        // This has the same rules as the barcode variant: three independent commands, no combined
        // result, and nothing sent if MSR is unsupported.
        SetPartialDataMSRStartPosition(data.GetStartingPosition());
        SetPartialDataMSRLength(data.GetLength());
        SetPartialDataMSRAction(data.GetDataAction());
    }

    /**
     * MSR starting position
     *
     * @return Starting position to transfer data, or -1 if MSR is not supported.
     *
     * @see #SetPartialDataMSRStartPosition
     */
    public int GetPartialDataMSRStartPosition() {
        // -1 marks an unsupported device and is returned without sending a command. Callers must
        // not treat it as a position.
        if (IsMSRSupported() == false)
            return -1;

        KDCCommandResult result = execCommand(
                new KDCCommand("GnMPOG"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    /**
     * Sets MSR starting position.
     *
     * @param start : starting position
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetPartialDataMSRStartPosition
     */
    public boolean SetPartialDataMSRStartPosition(int start) {
        if (IsMSRSupported() == false)
            return false;

        KDCCommandResult result = execCommand(
                new KDCCommand("GnMPOS", start).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * MSR data processing method
     *
     * @return PartialDataAction
     *
     * @see #SetPartialDataMSRAction
     */
    public KDCConstants.PartialDataAction GetPartialDataMSRAction() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMPTG"));

        return KDCConstants.PartialDataAction.GetActionFlag(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To set the behavior of partial data extracted.<br>
     *
     * @param flag : partial data action
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #GetPartialDataMSRAction
     */
    public boolean SetPartialDataMSRAction(KDCConstants.PartialDataAction flag) {
        if (IsMSRSupported() == false)
            return false;

        KDCCommandResult result = execCommand(
                new KDCCommand("GnMPTS", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * MSR partial data length<br>
     * Transmit length when using partial data extraction.
     *
     * @return data length, or -1 if MSR is not supported.
     *
     * @see #SetPartialDataMSRLength
     */
    public int GetPartialDataMSRLength() {
        if (IsMSRSupported() == false)
            return -1;

        KDCCommandResult result = execCommand(
                new KDCCommand("GnMPLG"));

        return KDCConverter.ToInt32(result.getRawResult());
    }

    /**
     * MSR partial data length<br>
     * Transmit length when using partial data extraction.
     *
     * @param len : data length.
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetPartialDataMSRLength
     */
    public boolean SetPartialDataMSRLength(int len) {
        if (IsMSRSupported() == false)
            return false;

        // The length is converted to text with KDCConverter.ToHexString before sending, whereas
        // the barcode SetPartialDataLength passes the int directly.
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMPLS", KDCConverter.ToHexString(len)).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Card reading restriction<br>
     * You can restrict reading only specific card.
     *
     * @return MSRCardType
     *
     * @see #SetMSRCardType
     */
    public KDCConstants.MSRCardType GetMSRCardType() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMYG"));

        return KDCConstants.MSRCardType.GetMSRCardType(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To set card reading restriction.<br>
     * You can restrict reading only specific card.
     *
     * @param type : MSRCardType.
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #GetMSRCardType
     */
    public boolean SetMSRCardType(KDCConstants.MSRCardType type) {
        if (IsMSRSupported() == false)
            return false;

        // The ordinal is sent as a decimal string here too, the same as SetNFCDataFormat.
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMYS", "" + type.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Gets the current MSR Sentinel setting.
     *
     * @return true, if MSR sentinel is enabled, otherwise false.
     * @see #EnableMSRSentinel
     */
    public boolean IsMSRSentinelEnabled() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMIG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Sets the MSR Sentinel setting.
     *
     * @param enable : enable\disable flag
     *                 false: Disable MSR sentinel setting<br>
     *                 true: Enable MSR sentinel setting
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #IsMSRSentinelEnabled
     */
    public boolean EnableMSRSentinel(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnMIS", enable));

        return result.getStatus();
    }

    /**
     * Sets Error Beep for failed operations.
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #SetSuccessAlertBeep
     * @see #SetCustomBeepTone
     */
    public boolean SetFailureAlertBeep() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GMB0"));

        return result.getStatus();
    }

    /**
     * Sets Success Beep for operations.
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #SetFailureAlertBeep
     * @see #SetCustomBeepTone
     */
    public boolean SetSuccessAlertBeep() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GMB1"));

        return result.getStatus();
    }

    /**
     * Sets custom beep tone.
     *
     * @param beepCount : beep count.
     * @param duration : beep time.
     * @param pause : stop time between beeps.
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #SetFailureAlertBeep
     * @see #SetSuccessAlertBeep
     */
    public boolean SetCustomBeepTone(int beepCount, int duration, int pause) {
        // All three values are sent as lowercase hex with no padding, joined by '#'. For example,
        // (3, 100, 50) becomes "3#64#32". Negative values print as eight hex digits.
        KDCCommandResult result = execCommand(
                new KDCCommand("GMBC",
                        Integer.toHexString(beepCount) + "#" + Integer.toHexString(duration) + "#" + Integer.toHexString(pause)).
                        setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Sets custom vibration.
     *
     * @param onTime : time the vibration is turned on.
     * @param offTime : time the vibration is turned off.
     * @param repeat : Repeat number
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetCustomVibration(int onTime, int offTime, int repeat) {
        // This uses the same encoding as the custom beep. For example, (200, 100, 2) becomes
        // "c8#64#2".
        KDCCommandResult result = execCommand(
                new KDCCommand("GMVC",
                        Integer.toHexString(onTime) + "#" + Integer.toHexString(offTime) + "#" + Integer.toHexString(repeat)).
                        setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Sets LED on\off.
     *
     * @param flag : Turns the LED on\off.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetLEDState(KDCConstants.LEDState flag) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GML", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Sets LED control mode.
     *
     * @param mode : LED control mode
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetLEDControlMode
     */
    public boolean SetLEDControlMode(KDCLedState.LEDControlMode mode) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnlS", mode.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Gets LED control mode.
     *
     * @return LED control mode
     *
     * @see #SetLEDControlMode
     */
    public KDCLedState.LEDControlMode GetLEDControlMode() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnlG"));

        // ToInt32Ex is used here and for the brightness level, instead of ToInt32 as in the other
        // getters.
        return KDCLedState.LEDControlMode.GetMode(KDCConverter.ToInt32Ex(result.getRawResult()));
    }

    /**
     * Sets LED state.<br>
     * Entries without id or color are skipped.
     *
     * @param stateList : List of LED state
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see KDCLedState
     */
    public boolean SetLEDStateEx(List<KDCLedState> stateList) {
        // A null or empty list returns false without contacting the device.
        if (stateList == null || stateList.isEmpty())
            return false;

        StringBuilder sb = new StringBuilder();
        for (KDCLedState state : stateList) {
            // Entries missing an id or a color are skipped silently. If every entry is skipped, an
            // empty string with length 0 is still sent.
            if (state.getId() == null || state.getColor() == null)
                continue;

            // Each entry becomes a fixed run of hex text: id, on flag, brightness and color as two
            // digits each, then rgb as six digits, 14 characters in all. Example: id ordinal 1,
            // on, brightness 100, color ordinal 2, rgb 0xFF0000 gives "01016402FF0000".
            sb.append(String.format(Locale.ENGLISH, "%02X", state.getId().ordinal()));
            // The on flag is sent as the number 1 or 0, not as text.
            sb.append(String.format(Locale.ENGLISH, "%02X", state.isOn() ? 1 : 0));
            // The fixed width only holds while brightness is within 0..255. Larger values print
            // more digits, and negative ints print as eight two's-complement digits, shifting
            // every field after them.
            sb.append(String.format(Locale.ENGLISH, "%02X", state.getBrightness()));
            // The enum positions of the id and the color are what the device receives. Reordering
            // those enum constants changes the meaning of stored LED states.
            sb.append(String.format(Locale.ENGLISH, "%02X", state.getColor().ordinal()));
            // The same width rule applies here: rgb must stay within 0..0xFFFFFF to print exactly
            // six digits.
            sb.append(String.format(Locale.ENGLISH, "%06X", state.getRgb()));
        }
        // The length passed with the command is the character count of the hex text, for example
        // 28 for two entries.
        String strCmd = sb.toString();
        KDCCommandResult result = execCommand(
                new KDCCommand("GnlL", strCmd.length(), strCmd).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Sets LED brightness level.
     *
     * @param level : LED brightness level
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #GetLEDBrightnessLevel
     */
    public boolean SetLEDBrightnessLevel(int level) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnkS", level).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Gets LED brightness level.
     *
     * @return LED brightness level
     *
     * @see #SetLEDBrightnessLevel
     */
    public int GetLEDBrightnessLevel() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnkG"));

        return KDCConverter.ToInt32Ex(result.getRawResult());
    }

    /**
     * Sets the brightness level.
     *
     * @param flag : BrightnessLevel
     *
     * @return true if the operation succeeded, otherwise false.
     * @see #GetBrightnessLevel
     */
    public boolean SetBrightnessLevel(KDCConstants.BrightnessLevel flag) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GMOS", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Gets the brightness level.
     *
     * @return BrightnessLevel.
     *
     * @see #SetBrightnessLevel
     */
    public KDCConstants.BrightnessLevel GetBrightnessLevel() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GMOG"));

        return KDCConstants.BrightnessLevel.GetBrightnessLevel(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Changes the language.
     *
     * @param language : KDCConstants.Language
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean SetLanguage(KDCConstants.Language language) {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnOLS", language.GetValue()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Gets the language.
     *
     * @return KDCConstants.Language
     *
     * @see #SetLanguage
     */
    public KDCConstants.Language GetLanguage() {
        KDCCommandResult result = execCommand(
                new KDCCommand("GnOLG"));

        return KDCConstants.Language.GetLanguage(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * To set the Action Flag.<br>
     * Action flag related to partial display.
     *
     * @param flag : partial data action
     *
     * @return true if the operation succeeded, otherwise false.
     *
     * @see #SetPartialDisplayAction
     */
    public boolean SetPartialDisplayActionFlag(KDCConstants.PartialDataAction flag) {
        KDCCommandResult result = execCommand(
                new KDCCommand("Gpt", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * Sets an action flag related to partial display.<br>
     * Refer SetPartialDisplayActionFlag.
     *
     * @param flag : partial data action
     *
     * @return true if the operation succeeded, otherwise false.
     * 
     * @see #SetPartialDisplayActionFlag
     */
    public boolean SetPartialDisplayAction(KDCConstants.PartialDataAction flag) {
        // This sends the same "Gpt" command as SetPartialDisplayActionFlag, except that a null
        // flag returns false. In the other method, flag.ordinal() would throw a
        // NullPointerException.
        if (flag == null)
            return false;

        KDCCommandResult result = execCommand(
                new KDCCommand("Gpt", flag.ordinal()).setTerminator("#"));

        return result.getStatus();
    }

    /**
     * To get the current Action Flag.<br>
     * Action flag related to partial display.
     *
     * @return PartialDataAction.
     *
     * @see #SetPartialDisplayActionFlag
     */
    public KDCConstants.PartialDataAction GetPartialDisplayAction() {
        KDCCommandResult result = execCommand(
                new KDCCommand("Gpt2"));

        return KDCConstants.PartialDataAction.GetActionFlag(KDCConverter.ToInt32(result.getRawResult()));
    }

    /**
     * Enables or disables the auto reconnection.
     *
     * @param enable : true or false.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableAutoReconnect(boolean enable) {
        KDCCommandResult result = execCommand(
                new KDCCommand("bTRS", enable));

        return result.getStatus();
    }

    /**
     * To get the use or non-use of auto reconnect settings.
     *
     * @return true if auto reconnect is enabled, otherwise false.
     */
    public boolean IsAutoReconnectEnabled() {
        KDCCommandResult result = execCommand(
                new KDCCommand("bTRG"));

        return KDCConverter.ToBoolean(result.getRawResult());
    }

    /**
     * Sets the wakeup leading null bytes option.
     *
     * @param remove : true or false.
     *
     * @return true if the operation succeeded, otherwise false.
     */
    public boolean EnableWakeupLeadingNullBytes(boolean remove) {
        // remove selects "bTW1"; otherwise "bTW0" is sent.
        String op = "W0";
        if (remove)
            op = "W1";

        KDCCommandResult result = execCommand(
                new KDCCommand("bT" + op));

        return result.getStatus();
    }

    /**
     * Returns the data format.<br>
     * Returns DataFormat or null.<br>
     * Note: This method returns null if no device info is available.
     */
    public KDCConstants.DataFormat GetCurrentDataFormat() {
        // This is answered from the cached device info with no device round trip. It returns null
        // until device info is present.
        if (kdcDeviceInfo != null)
            return kdcDeviceInfo.GetDataFormat();

        return null;
    }

    /**
     * Returns if the device uses 2D model.<br>
     */
    public boolean IsModel2D() {
        // This also reads from the cached device info and reports false when none is present, so
        // false does not prove the model is 1D.
        if (kdcDeviceInfo != null) {
            return kdcDeviceInfo.IsModel2D();
        }

        return false;
    }

    /**
     * Returns if the device has display.<br>
     */
    public boolean IsDisplay() {
        // This is answered from the cached device info, and it is false when none is available.
        if (kdcDeviceInfo != null) {
            return kdcDeviceInfo.IsDisp();
        }

        return false;
    }

    public KDCConnectionListener GetKDCConnectionListener() {
        return kdcConnectionListener;
    }
}
