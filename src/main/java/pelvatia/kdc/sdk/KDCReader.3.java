package pelvatia.kdc.sdk;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Each public setting method issues one or more device commands through execCommand and converts
 * the reply. Most setters return the command status and most getters decode the raw result.
 */
public class KDCReader implements KDCConnectionObserver.ConnectionStateListenerEx,
        KDCConnectionObserver.HandleDataListener, KDCConnectionObserver.ScanListener,
        KDCConnectionObserver.ErrorListener, KDCConnectionAgentListener {
    /**
     * Built lazily from the serial number and reused by the option and symbology methods.
     */
    private KDCDeviceInfo kdcDeviceInfo;
    /**
     * The most recently started stored-data read; a new read cancels it.
     */
    private GetStoredDataSingleThread getStoredDataThread;
    /**
     * @param setting HIDKeyboard
     * @return Boolean
     * "true" if setting was successful and "false" if it failed.
     */
    public boolean SetHIDKeyboard(KDCConstants.HIDKeyboard setting) {
        // Enum-valued setters send the constant's own value and end with "#". The matching getter
        // converts the raw reply with ToInt32 and maps it back.
        return execCommand(new KDCCommand("GHKS", setting.GetValue()).setTerminator("#")).getStatus();
    }

    /**
     * @return HIDInitialDelay
     * HIDInitialDelay constant that represents the current setting
     */
    public KDCConstants.HIDInitialDelay GetHIDInitialDelay() {
        return KDCConstants.HIDInitialDelay.GetHIDInitialDelay(KDCConverter.ToInt32(execCommand(new KDCCommand("GndBG")).getRawResult()));
    }

    /**
     * @param setting HIDInitialDelay
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetHIDInitialDelay(KDCConstants.HIDInitialDelay setting) {
        return execCommand(new KDCCommand("GndBS", setting.GetValue()).setTerminator("#")).getStatus();
    }

    /**
     * @return HIDInterDelay
     * HIDInterDelay constant that represents the current setting
     */
    public KDCConstants.HIDInterDelay GetHIDInterDelay() {
        return KDCConstants.HIDInterDelay.GetHIDInterDelay(KDCConverter.ToInt32(execCommand(new KDCCommand("GndCG")).getRawResult()));
    }

    /**
     * @param setting HIDInterDelay
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetHIDInterDelay(KDCConstants.HIDInterDelay setting) {
        return execCommand(new KDCCommand("GndCS", setting.GetValue()).setTerminator("#")).getStatus();
    }

    /**
     * @return HIDControlCharacter
     * HIDControlCharacter constant that represents the current setting
     */
    public KDCConstants.HIDControlCharacter GetHIDControlCharacter() {
        return KDCConstants.HIDControlCharacter.GetHIDControlCharacter(KDCConverter.ToInt32(execCommand(new KDCCommand("GnCG")).getRawResult()));
    }

    /**
     * @param setting HIDControlCharacter
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetHIDControlCharacter(KDCConstants.HIDControlCharacter setting) {
        // The enum ordinal is sent, so the declaration order of HIDControlCharacter must match the
        // device's numbering. The getter maps back through GetHIDControlCharacter instead.
        return execCommand(new KDCCommand("GnCS", setting.ordinal()).setTerminator("#")).getStatus();
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableDisplayConnectionStatus(boolean enable) {
        return execCommand(new KDCCommand("GC", enable)).getStatus();
    }

    /**
     * @return State
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsDisplayConnectionStatusEnabled() {
        // This reply is tested against the character '1', unlike the getters that call ToBoolean
        // without a second argument.
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GC2")).getRawResult(), '1');
    }

    /**
     * @param lock "true" to lock the setting and "false" to unlock it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean LockDateTimeSetting(boolean lock) {
        return execCommand(new KDCCommand("GD", lock)).getStatus();
    }

    /**
     * @return OperationMode<br>
     * OperationMode constant that represents the current setting
     */
    public KDCConstants.OperationMode GetKDCMode() {
        return KDCConstants.OperationMode.GetOperationMode(KDCConverter.ToInt32(execCommand(new KDCCommand("GKG")).getRawResult()));
    }

    /**
     * @param mode OperationMode
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetKDCMode(KDCConstants.OperationMode mode) {
        return execCommand(new KDCCommand("GKS", mode.GetMode()).setTerminator("#")).getStatus();
    }

    /**
     * @return State<br>
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsMenuBarcodeStateEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GnBG")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableMenuBarcodeState(boolean enable) {
        return execCommand(new KDCCommand("GnBS", enable)).getStatus();
    }

    /**
     * @return current database memory size
     */
    public int GetCurrentDBMemorySize() {
        return KDCConverter.ToInt32(execCommand(new KDCCommand("GFM")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableEnterKeyFunction(boolean enable) {
        return execCommand(new KDCCommand("GESE", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsEnterKeyFunctionEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GEGE")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableExtendKeypad(boolean enable) {
        return execCommand(new KDCCommand("GESX", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsExtendKeypadEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GEGX")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableKeypad(boolean enable) {
        return execCommand(new KDCCommand("GkNS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsKeypadEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GkNG")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableMFiMode(boolean enable) {
        return execCommand(new KDCCommand("GfS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsMFiEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GfG")).getRawResult());
    }

    /**
     * @return state
     * "true" if the chip is installed and "false" if it is not.
     */
    public boolean IsMFiAuthChipInstalled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bTi")).getRawResult());
    }

    /**
     * Sends the same GC command as EnableDisplayConnectionStatus, so both methods change one
     * setting, read back by IsDisplayConnectionStatusEnabled.
     */
    public boolean EnablePortConnectionStatusMessage(boolean enable) {
        return execCommand(new KDCCommand("GC", enable)).getStatus();
    }

    /**
     * Get Memory Configuration
     *
     * @return result
     */
    public KDCConstants.MemoryConfiguration GetMemoryConfiguration() {
        // Without flash support the device is not queried and this fixed configuration is
        // reported.
        if (!IsFlashSupported())
            return KDCConstants.MemoryConfiguration.MEMORY_0P5M_3P5M;
        int result = KDCConverter.ToInt32(execCommand(new KDCCommand("GFCG")).getRawResult());
        return KDCConstants.MemoryConfiguration.GetMemoryConfiguration(result);
    }

    /**
     * Set Memory Configuration
     *
     * @param config
     * @return success or failure
     */
    public boolean SetMemoryConfiguration(KDCConstants.MemoryConfiguration config) {
        // Both guards return false before any command is sent, so a null config or a reader
        // without flash leaves the device untouched.
        if (!IsFlashSupported())
            return false;
        if (config == null)
            return false;
        // The GFCC confirmation must succeed before GFCS is sent. If it fails, the configuration
        // is never written and false is returned.
        if (confirmMemoryConfigurationChange()) {
            return execCommand(new KDCCommand("GFCS", config.GetMemoryConfiguration()).setTerminator("#")).getStatus();
        }
        return false;
    }

    /**
     * Confirms a memory configuration change
     *
     * @return true/false
     */
    private boolean confirmMemoryConfigurationChange() {
        return execCommand(new KDCCommand("GFCC")).getStatus();
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableDisplayScroll(boolean enable) {
        return execCommand(new KDCCommand("GL", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsScrollingEnabled() {
        // Tested against '1' like GC2, not with the default ToBoolean form.
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GL2")).getRawResult(), '1');
    }

    /**
     * @param x X
     * @param y Y
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetDisplayPosition(int x, int y) {
        // Parameter = x in hex + semi-colon + y in hex
        String parameter = "" + Integer.toHexString(x) + ";" + Integer.toHexString(y);
        // Both coordinates go out as lowercase hex, so x=10, y=255 becomes "a;ff". A negative
        // value becomes eight hex digits, for example -1 is "ffffffff".
        return execCommand(new KDCCommand("GM", parameter).setTerminator("#")).getStatus();
    }

    /**
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean ClearDisplay() {
        return execCommand(new KDCCommand("GMC0")).getStatus();
    }

    /**
     * @param bitmapNumber
     * @return success or failure
     */
    public boolean DisplayBitmap(int bitmapNumber) {
        return execCommand(new KDCCommand("GMd", bitmapNumber).setTerminator("#")).getStatus();
    }

    /**
     * Display Bitmap with Clear Screen
     *
     * @param bitmapNumber
     * @return success or failure
     */
    public boolean DisplayBitmapWithClearScreen(int bitmapNumber) {
        return execCommand(new KDCCommand("GMD", bitmapNumber).setTerminator("#")).getStatus();
    }

    /**
     * Set Display Message Font Size
     *
     * @param size
     * @return success or failure
     */
    public boolean SetDisplayMessageFontSize(KDCConstants.FontSize size) {
        // The FontSize ordinal is the value sent, so reordering its constants changes the device
        // setting.
        return execCommand(new KDCCommand("GMf", size.ordinal()).setTerminator("#")).getStatus();
    }

    /**
     * Set Display Message Duration
     *
     * @param duration
     * @return success or failure
     */
    public boolean SetDisplayMessageDuration(int duration) {
        return execCommand(new KDCCommand("GMS", duration).setTerminator("#")).getStatus();
    }

    /**
     * Set Message Text Attribute
     *
     * @param attr
     * @return success or failure
     */
    public boolean SetMessageTextAttribute(KDCConstants.MessageTextAttribute attr) {
        // Only REVERSE_TEXT sends true; every other attribute, and null, sends false.
        return execCommand(new KDCCommand("GMR", attr == KDCConstants.MessageTextAttribute.REVERSE_TEXT).setTerminator("#")).getStatus();
    }

    /**
     * Set Display Message
     *
     * @param message
     * @return success or failure
     */
    public boolean SetDisplayMessage(String message) {
        // Sent without a terminator, unlike the "#"-terminated setters, so the message text is the
        // whole argument.
        return execCommandWoTerminator(new KDCCommand("GMT", message)).getStatus();
    }

    /**
     * Set Display Message
     *
     * @param message
     * @return success or failure
     */
    public boolean SetDisplayMessage(byte[] message) {
        // A null or empty message returns false before any bytes are built. Otherwise the command
        // is "GMT" followed directly by the message bytes, so a 5-byte message yields an 8-byte
        // command.
        byte bytes_GMT[] = "GMT".getBytes();
        if (message == null || message.length == 0) {
            return false;
        }
        byte cmd[] = new byte[bytes_GMT.length + message.length];
        System.arraycopy(bytes_GMT, 0, cmd, 0, bytes_GMT.length);
        System.arraycopy(message, 0, cmd, bytes_GMT.length, message.length);
        return execCommandWoTerminator(new KDCCommand(cmd)).getStatus();
    }

    /**
     * Set Display Message and Get User Confirmation
     *
     * @param message
     * @return result string
     */
    public String SetDisplayMessageAndGetUserConfirmation(String message) {
        // The wait is 60000, six times the 10000 used for option and symbology writes, because the
        // reply only comes after the user confirms on the device.
        return execCommandWoTerminator(new KDCCommand("GMQ", message).setWaitTime(60000)).getResult();
    }

    /**
     * Set Display Message and Get User Confirmation
     *
     * @param message
     * @return result string, or null if the message is empty
     */
    public String SetDisplayMessageAndGetUserConfirmation(byte[] message) {
        byte bytes_GMQ[] = "GMQ".getBytes();
        // An empty or null byte message returns null with no command sent. The String overload
        // performs no such check.
        if (message == null || message.length == 0)
            return null;
        byte cmd[] = new byte[bytes_GMQ.length + message.length];
        System.arraycopy(bytes_GMQ, 0, cmd, 0, bytes_GMQ.length);
        System.arraycopy(message, 0, cmd, bytes_GMQ.length, message.length);
        return execCommandWoTerminator(new KDCCommand(cmd).setWaitTime(60000)).getResult();
    }

    public boolean EnablePartialDisplayMenuEntry(boolean enable) {
        return execCommand(new KDCCommand("Gpm", enable)).getStatus();
    }

    public boolean SetPartialDataDisplayStartPosition(int position) {
        return execCommand(new KDCCommand("Gps", position).setTerminator("#")).getStatus();
    }

    public boolean SetPartialDataDisplayLength(int length) {
        return execCommand(new KDCCommand("Gpl", length).setTerminator("#")).getStatus();
    }

    /**
     * @return volume
     */
    public KDCConstants.Volume GetBeepVolume() {
        // The volume level is only queried when beep sound is enabled. A disabled beep reports
        // NONE, so two commands are sent in the enabled case.
        return IsBeepSoundEnabled() ? getBeeperVolume() : KDCConstants.Volume.NONE;
    }

    /**
     * @param volume Volume
     */
    public void SetBeepVolume(KDCConstants.Volume volume) {
        // NONE is expressed by turning beep sound off, and the stored level is left as it was. Any
        // other volume turns sound on before setting the level. Neither command's status reaches
        // the caller.
        if (volume == KDCConstants.Volume.NONE)
            EnableBeepSound(false);
        else {
            EnableBeepSound(true);
            setBeeperVolume(volume);
        }
    }

    /**
     * @return volume
     */
    private KDCConstants.Volume getBeeperVolume() {
        int result = KDCConverter.ToInt32(execCommand(new KDCCommand("Gb3")).getRawResult());
        // The raw reply is shifted by one before mapping, so a reply of 0 is looked up as 1 and a
        // reply of 1 as 2.
        return KDCConstants.Volume.GetVolume(result + 1);
    }

    /**
     * @param volume Volume
     * @return success or failure
     */
    private boolean setBeeperVolume(KDCConstants.Volume volume) {
        // GbV carries only a boolean: HIGH sends true and every other volume, including LOW, sends
        // false.
        return execCommand(new KDCCommand("GbV", volume == KDCConstants.Volume.HIGH)).getStatus();
    }

    /**
     * @param set Volume
     * @return state
     */
    public boolean EnableHighBeepVolume(boolean set) {
        // Only the level is written here; beep sound is not enabled, unlike SetBeepVolume.
        return setBeeperVolume(set ? KDCConstants.Volume.HIGH : KDCConstants.Volume.LOW);
    }

    /**
     * @return state
     * "true" if High is selected and "false" if Low is selected.
     */
    public boolean IsHighBeepVolumeEnabled() {
        return getBeeperVolume() == KDCConstants.Volume.HIGH;
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBeepSound(boolean enable) {
        return execCommand(new KDCCommand("Gb", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBeepSoundEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("Gb2")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnablePowerOnBeep(boolean enable) {
        return execCommand(new KDCCommand("GbPS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsPowerOnBeepEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GbPG")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBeepOnScan(boolean enable) {
        return execCommand(new KDCCommand("GbSS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBeepOnScanEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GbSG")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBeepOnConnect(boolean enable) {
        return execCommand(new KDCCommand("GbCS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBeepOnConnectEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GbCG")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableVibrator(boolean enable) {
        return execCommand(new KDCCommand("GnVS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsVibratorEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GnVG")).getRawResult());
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothAutoConnect(boolean enable) {
        return execCommand(new KDCCommand("bT3", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsAutoConnectEnabled() {
        // bT0 is read by seven getters that differ only in the value handed to ToBoolean (1, 4, 8,
        // 16, 32, 64, 128), and each getter sends its own bT0 query. A new flag read from bT0
        // needs a value not already in that list.
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 8);
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothAutoPowerOn(boolean enable) {
        return execCommand(new KDCCommand("bT4", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsAutoPowerOnEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 16);
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothAutoPowerOff(boolean enable) {
        return execCommand(new KDCCommand("bT5", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBluetoothAutoPowerOffEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 32);
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothBeepWarning(boolean enable) {
        return execCommand(new KDCCommand("bT6", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBluetoothBeepWarningEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 64);
    }

    /**
     * @param profile DeviceProfile
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetDeviceProfile(KDCConstants.DeviceProfile profile) {
        return execCommand(new KDCCommand("bTc", profile.GetValue()).setTerminator("#")).getStatus();
    }

    /**
     * @return DeviceProfile
     * DeviceProfile constant that represents the current setting
     */
    public KDCConstants.DeviceProfile GetDeviceProfile() {
        int result = KDCConverter.ToInt32(execCommand(new KDCCommand("bTcG")).getRawResult());
        return KDCConstants.DeviceProfile.GetDeviceProfile(result);
    }

    /**
     * @return AutoPowerOff
     * AutoPowerOff constant that represents the current setting
     */
    public KDCConstants.BluetoothAutoPowerOffDelay GetBluetoothAutoPowerOffTimeout() {
        int result = KDCConverter.ToInt32(execCommand(new KDCCommand("bT70")).getRawResult());
        return KDCConstants.BluetoothAutoPowerOffDelay.GetBluetoothAutoPowerOffDelay(result);
    }

    /**
     * @param setting AutoPowerOff
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetBluetoothAutoPowerOffTimeout(KDCConstants.BluetoothAutoPowerOffDelay setting) {
        // The delay is sent as its minute count in decimal text, not as an ordinal.
        return execCommand(new KDCCommand("bT71", "" + setting.GetMinutes()).setTerminator("#")).getStatus();
    }

    /**
     * @param enable
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothPowerOffMessage(boolean enable) {
        // The on/off state is part of the command name rather than an argument.
        String cmd = enable ? "bT81" : "bT80";
        return execCommand(new KDCCommand(cmd)).getStatus();
    }

    /**
     * @return "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsPowerOffMessageEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 4);
    }

    /**
     * @return Bluetooth MAC address
     */
    public String GetBluetoothMACAddress() {
        return execCommand(new KDCCommand("bT9")).getResult();
    }

    /**
     * @return BluetoothAutoPowerOnDelay constant that represents the current setting
     */
    public KDCConstants.BluetoothAutoPowerOnDelay GetBluetoothAutoPowerOnDelay() {
        // Parsed with ToInt, while the other numeric getters here use ToInt32.
        int result = KDCConverter.ToInt(execCommand(new KDCCommand("bTO0")).getRawResult());
        return KDCConstants.BluetoothAutoPowerOnDelay.GetBluetoothAutoPowerOnDelay(result);
    }

    /**
     * @param delay
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetBluetoothAutoPowerOnDelay(KDCConstants.BluetoothAutoPowerOnDelay delay) {
        // The ordinal goes out as a decimal string, and the getter maps the reply back with
        // GetBluetoothAutoPowerOnDelay, so enum order and device numbering must stay aligned.
        return execCommand(new KDCCommand("bTO1", "" + delay.ordinal()).setTerminator("#")).getStatus();
    }

    /**
     * @return Bluetooth firmware version
     */
    public String GetBluetoothFirmwareVersion() {
        return execCommand(new KDCCommand("bTV")).getResult();
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothWakeupNull(boolean enable) {
        // As with the power-off message, the flag is the last character of the command.
        String cmd = enable ? "bTW1" : "bTW0";
        return execCommand(new KDCCommand(cmd)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsWakeupNullsEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 128);
    }

    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothToggle(boolean enable) {
        return execCommand(new KDCCommand("bTHA", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBluetoothToggleEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bT0")).getRawResult(), 1);
    }


    /**
     * @param enable "true" to enable the setting and "false" to disable it.
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableBluetoothDisconnectButton(boolean enable) {
        return execCommand(new KDCCommand("bTdS", enable)).getStatus();
    }

    /**
     * @return state
     * "true" if the setting is enabled and "false" if it is disabled.
     */
    public boolean IsBluetoothDisconnectButtonEnabled() {
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("bTdG")).getRawResult());
    }


    /**
     * @return length
     * int value that represents current setting
     */
    public int GetMinimumBarcodeLength() {
        return KDCConverter.ToInt32(execCommand(new KDCCommand("l")).getRawResult());
    }

    /**
     * @param length
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetMinimumBarcodeLength(int length) {
        // The longer 10000 wait also applies to the option and symbology writes.
        return execCommand(new KDCCommand("L", length).setTerminator("#").setWaitTime(10000)).getStatus();
    }

    /**
     * @return number of stored barcode
     */
    public int GetNumberOfStoredBarcode() {
        return KDCConverter.ToInt32(execCommand(new KDCCommand("N")).getRawResult());
    }

    /**
     * Reads the stored data on a background thread.
     */
    public void GetStoredDataSingle() {
        // No progress listener is attached to this read.
        GetStoredDataSingle(null);
    }

    /**
     * Reads the stored data on a background thread, cancelling any read still running.
     */
    public void GetStoredDataSingle(KDCProgressListener progressListener) {
        LogUtils.LOGD(KDCConstants.DebugCategory.KDC_READER, "KDCReader", "GetStoredDataSingle");
        // A running read is interrupted, and any earlier thread is cancelled even if it has
        // finished. The field then points only at the new thread, so at most one read is tracked.
        if (getStoredDataThread != null) {
            if (getStoredDataThread.isAlive())
                getStoredDataThread.interrupt();
            getStoredDataThread.cancel();
        }
        getStoredDataThread = new GetStoredDataSingleThread(this, progressListener);
        getStoredDataThread.start();
    }

    /**
     * @return current barcode option
     */
    public KDCBarcodeOption GetBarcodeOption() {
        KDCCommandResult result = execCommand(new KDCCommand("o"));
        KDCBarcodeOption option = new KDCBarcodeOption(result.getRawResult());

        // The device info is built once from the serial number and cached. Later calls, and the
        // Enable/Disable-all methods, reuse it.
        if (kdcDeviceInfo == null)
            kdcDeviceInfo = new KDCDeviceInfo(getSerialNumber());
        option.Initialize(kdcDeviceInfo);

        return option;
    }

    /**
     * @param barcodeOption
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetBarcodeOption(KDCBarcodeOption barcodeOption, KDCDeviceInfo deviceInfo) {
        // The command body comes from the option encoded for the given device info, so the same
        // option can produce different bytes on different models.
        return execCommand(new KDCCommand("O", barcodeOption.GetCommand(deviceInfo)).setTerminator("#").setWaitTime(10000)).getStatus();
    }

    /**
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean DisableAllOptions() {
        byte _barcodeOption[] = new byte[8];
        Arrays.fill(_barcodeOption, (byte) 0);
        // The && short-circuits, so without a cached kdcDeviceInfo nothing reaches the device and
        // false is returned.
        return kdcDeviceInfo != null && SetBarcodeOption(new KDCBarcodeOption(_barcodeOption), kdcDeviceInfo);
    }

    /**
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableAllOptions() {
        byte _barcodeOption[];
        // 2D models take an 8-byte option and others take 4 bytes. ByteBuffer writes big-endian,
        // so putInt(0x80100008) fills bytes 0..3 as 80 10 00 08, and putInt(4, ...) fills bytes
        // 4..7 without moving the position.
        if (IsModel2D())
            _barcodeOption = ByteBuffer.allocate(8).putInt(0x80100008).putInt(4, 0x04444E63).array();
        else
            _barcodeOption = ByteBuffer.allocate(4).putInt(0xFCC8FE01).array();

        // No command is sent when kdcDeviceInfo is still null; it is filled by GetBarcodeOption or
        // GetSymbology. Until then this returns false.
        return kdcDeviceInfo != null && SetBarcodeOption(new KDCBarcodeOption(_barcodeOption), kdcDeviceInfo);
    }

    /**
     * @return current symbology
     */
    public KDCSymbology GetSymbology() {
        KDCCommandResult result = execCommand(new KDCCommand("s"));
        KDCSymbology option = new KDCSymbology(result.getRawResult());
        // The cached device info feeds GetMRZMode, which may send an extra IDV command before the
        // symbology is initialized.
        if (kdcDeviceInfo == null)
            kdcDeviceInfo = new KDCDeviceInfo(getSerialNumber());
        KDCConstants.MRZMode mode = GetMRZMode(kdcDeviceInfo);
        option.Initialize(kdcDeviceInfo, mode);

        return option;
    }

    /**
     * @param symbology
     * @param deviceInfo
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetSymbology(KDCSymbology symbology, KDCDeviceInfo deviceInfo) {
        return execCommand(new KDCCommand("S", symbology.GetCommand(deviceInfo)).setTerminator("#").setWaitTime(10000)).getStatus();
    }

    /**
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean DisableAllSymbologies() {
        byte _symbology[] = new byte[8];
        Arrays.fill(_symbology, (byte) 0);
        // Returns false without contacting the device until kdcDeviceInfo has been cached.
        if (kdcDeviceInfo != null)
            return SetSymbology(new KDCSymbology(_symbology), kdcDeviceInfo);
        else
            return false;
    }

    /**
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean EnableAllSymbologies() {
        byte _symbology[];
        // Same layout as EnableAllOptions: 8 big-endian bytes for 2D models, with the second int
        // written at index 4, and 4 bytes otherwise.
        if (IsModel2D())
            _symbology = ByteBuffer.allocate(8).putInt(0x01FFFFFF).putInt(4, 0x001FF7FF).array();
        else
            _symbology = ByteBuffer.allocate(4).putInt(0x000FFFFF).array();

        if (kdcDeviceInfo != null)
            return SetSymbology(new KDCSymbology(_symbology), kdcDeviceInfo);
        else
            return false;
    }

    /**
     * Only a barcode device with a 2D model can report an MRZ mode; a null deviceInfo or any other
     * device gets MRZ_MODE_NONE. KDC30 and KDC30i are always NONE and the listed models are always
     * OCR, with no command sent. Every other 2D model is queried with IDV, and only a successful
     * reply starting with "BD" yields MRZ_MODE_MRZ.
     */
    public KDCConstants.MRZMode GetMRZMode(KDCDeviceInfo deviceInfo) {
        if (deviceInfo != null && deviceInfo.IsBarcode() && deviceInfo.IsModel2D()) {
            KDCConstantsPrivate.KDC.ModelConfig modelConfig = deviceInfo.getModelConfig();

            switch (modelConfig) {
                case KDC30:
                case KDC30i:
                    return KDCConstants.MRZMode.MRZ_MODE_NONE;

                case KDC300:
                case KDC420:
                case KDC425:
                case KDC350C:
                case KDC450:
                case KDC425R2:
                case KDC421:
                case KDC450UHF:
                    return KDCConstants.MRZMode.MRZ_MODE_OCR;

                default:
                    KDCCommandResult result = execCommand(new KDCCommand("IDV"));
                    if (result.getStatus()) {
                        String ver = result.getResult();
                        if (ver != null && ver.startsWith("BD"))
                            return KDCConstants.MRZMode.MRZ_MODE_MRZ;
                    }
                    break;
            }
        }
        return KDCConstants.MRZMode.MRZ_MODE_NONE;
    }

    /**
     * @return timeout
     */
    public int GetScanTimeout() {
        return KDCConverter.ToInt32(execCommand(new KDCCommand("t")).getRawResult());
    }

    /**
     * @param timeout clamped to 100 - 10000
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetScanTimeout(int timeout) {
        // Out-of-range values are clamped rather than rejected, so 50 is sent as 100 and 20000 as
        // 10000.
        if (timeout < 100)
            timeout = 100;
        else if (timeout > 10000)
            timeout = 10000;

        return execCommand(new KDCCommand("T", timeout).setTerminator("#")).getStatus();
    }

    /**
     * @param process DataProcess
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetDataProcessMode(KDCConstants.DataProcess process) {
        // The ordinal is sent as a decimal string, while the getter maps the reply back through
        // GetDataProcess.
        return execCommand(new KDCCommand("U", Integer.toString(process.ordinal())).setTerminator("#")).getStatus();
    }

    /**
     * @return DataProcess<br>
     * DataProcess constant that represents the current setting
     */
    public KDCConstants.DataProcess GetDataProcessMode() {
        return KDCConstants.DataProcess.GetDataProcess(KDCConverter.ToInt32(execCommand(new KDCCommand("u")).getRawResult()));
    }


    /**
     * @param format DataFormat
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetDataFormat(KDCConstants.DataFormat format) {
        // The cached data format in kdcDeviceInfo is updated whether or not the command succeeded.
        // The value sent is the enum ordinal, so reordering DataFormat changes what the device
        // receives.
        KDCCommandResult result = execCommand(new KDCCommand("w", format.ordinal()).setTerminator("#"));
        if (kdcDeviceInfo != null)
            kdcDeviceInfo.setDataFormat(format);
        return result.getStatus();
    }


    /**
     * @return DataFormat<br>
     * DataFormat constant that represents the current setting
     */
    public KDCConstants.DataFormat GetDataFormat() {
        // Unlike most getters here, a failed query yields null instead of a mapped value.
        KDCCommandResult result =execCommand(new KDCCommand("GnF"));
        return result.getStatus()
                ? KDCConstants.DataFormat.GetDataFormat(KDCConverter.ToInt32(result.getRawResult()))
                : null;
    }

    /**
     * @param level
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetSecurityLevel(int level) {
        return execCommand(new KDCCommand("Z", level).setTerminator("#")).getStatus();
    }

    /**
     * @return level
     */
    public int GetSecurityLevel() {
        return KDCConverter.ToInt32(execCommand(new KDCCommand("z")).getRawResult());
    }

    /**
     * @return String value that represents current setting
     */
    public String GetDataPrefix() {
        return execCommand(new KDCCommand("GEGP")).getResult();
    }

    /**
     * @param prefix
     * @return "true" if setting was successful and "false" if it failed.
     */
    public boolean SetDataPrefix(String prefix) {
        // The prefix length is sent ahead of the text, counted in Java chars. For example, "AB"
        // goes out with length 2. A null prefix throws before anything is sent.
        int length = prefix.length();
        return execCommandWoTerminator(new KDCCommand("GESP", length, prefix)).getStatus();
    }

    /**
     * @return String value that represents current setting
     */
    public String GetDataSuffix() {
        return execCommand(new KDCCommand("GEGS")).getResult();
    }
}
