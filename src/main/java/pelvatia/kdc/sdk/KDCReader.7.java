package pelvatia.kdc.sdk;
import android.content.Context;
import android.media.SoundPool;

/**
 * Each public setting method wraps one device command string. Getters convert the raw reply with
 * KDCConverter, and setters return the command's status.
 */
public class KDCReader implements KDCConnectionObserver.ConnectionStateListenerEx,
		KDCConnectionObserver.HandleDataListener, KDCConnectionObserver.ScanListener,
		KDCConnectionObserver.ErrorListener, KDCConnectionAgentListener {
	
	
	/**
	 * Defaults to NONE until GenerateReadingBeep is called.
	 */
	private KDCConstants.ReadingBeep readingBeep = KDCConstants.ReadingBeep.NONE;
	private KDCDeviceInfo kdcDeviceInfo;
	private int toneType = 92;
	private SoundPool soundPool;
	private int soundId;
	

	// WiFi methods

	public boolean IsWiFiInstalled() {
		// Returns false without sending anything when WiFi is unsupported. The other WiFi methods
		// here skip this check.
		if (!IsWiFiSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GwQ");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		// ToBoolean is applied to the raw result without checking the command status first. The
		// same holds for the other boolean getters.
		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableWiFiPower(boolean isEnable) {
		if (!IsWiFiSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GwPS", isEnable);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsWiFiPowerEnabled() {
		KDCCommand command = new KDCCommand("GwPG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableWiFiAutoConnect(boolean isEnable) {
		KDCCommand command = new KDCCommand("GwCS", isEnable);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsWiFiAutoConnectEnabled() {
		KDCCommand command = new KDCCommand("GwCG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean SetWiFiServerIPAddress(String ipAddress) {
		if (ipAddress == null) {
			ipAddress = "0.0.0.0";
		}

		// Across these setters, string payloads are closed with "\r" and integer payloads with
		// "#", while boolean payloads set no terminator. New setters should follow the same split.
		KDCCommand command = new KDCCommand("GwSIS", ipAddress);
		command.setTerminator("\r");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public String GetWiFiServerIPAddress() {
		KDCCommand command = new KDCCommand("GwSIG");
		KDCCommandResult response = execCommand(command);

		return response.getResult();
	}

	public boolean SetWiFiServerURLAddress(String url) {
		if (url == null) {
			url = "";
		}

		KDCCommand command = new KDCCommand("GwSUS", url);
		command.setTerminator("\r");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public String GetWiFiServerURLAddress() {
		KDCCommand command = new KDCCommand("GwSUG");
		KDCCommandResult response = execCommand(command);

		return response.getResult();
	}

	public boolean SetWiFiServerPortNumber(int portNumber) {
		KDCCommand command = new KDCCommand("GwSNS", portNumber);
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public int GetWiFiServerPortNumber() {
		KDCCommand command = new KDCCommand("GwSNG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToInt32(result);
	}

	public boolean SetWiFiProtocol(KDCConstants.WiFiProtocol protocol) {
		int i = 0;

		if (protocol == null) {
			// A null protocol returns false without contacting the device.
			return false;
		}

		// The enum ordinal is what goes to the device, so reordering or inserting WiFiProtocol
		// constants changes the value sent. GetWiFiProtocol decodes by the same ordinal.
		i = protocol.ordinal();

		KDCCommand command = new KDCCommand("GwSLS", i);
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.WiFiProtocol GetWiFiProtocol() {
		// UDP is the fallback result when no ordinal matches.
		KDCConstants.WiFiProtocol wifiProtocol = KDCConstants.WiFiProtocol.UDP;

		KDCCommand command = new KDCCommand("GwSLG");

		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();
		int protocol = KDCConverter.ToInt32(result);

		// Maps the device value back by ordinal. A value matching no constant, including a failed
		// read, leaves the UDP default.
		for (KDCConstants.WiFiProtocol protocol1 : KDCConstants.WiFiProtocol.values()) {
			if (protocol == protocol1.ordinal()) {
				wifiProtocol = protocol1;
				break;
			}
		}

		return wifiProtocol;
	}

	public boolean EnableWiFiSSL(boolean isEnable) {
		KDCCommand command = new KDCCommand("GwSSS", isEnable);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsWiFiSSLEnabled() {
		KDCCommand command = new KDCCommand("GwSSG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean SetWiFiServerPage(String page) {
		if (page == null) {
			page = "";
		}

		KDCCommand command = new KDCCommand("GwSPS", page);
		command.setTerminator("\r");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public String GetWiFiServerPage() {
		KDCCommand command = new KDCCommand("GwSPG");
		KDCCommandResult response = execCommand(command);

		return response.getResult();
	}

	public boolean SetWiFiCertification(byte[] cert) {
		if (cert == null) {
			return false;
		}

		// The byte count is passed ahead of the certificate bytes. A null array returns false
		// without contacting the device.
		KDCCommand command = new KDCCommand("GwSCS", cert.length, cert);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public byte[] GetWiFiCertification() {
		byte[] certification = null;

		KDCCommand command = new KDCCommand("GwSCG");

		KDCCommandResult response = execCommand(command);
		// Returns null when the command fails or has no raw result. The certificate is the raw
		// result minus its first two bytes, so a 10-byte reply yields 8 bytes.
		if (response.getStatus() && response.getRawResult() != null) {
			// skip the two leading bytes of the response
			certification = new byte[response.getRawResult().length - 2];
			System.arraycopy(response.getRawResult(), 2, certification, 0,
					response.getRawResult().length - 2);
		}

		return certification;
	}

	public boolean SetWiFiApSSID(String ssid) {
		if (ssid == null) {
			ssid = "";
		}

		KDCCommand command = new KDCCommand("GwASS", ssid);
		command.setTerminator("\r");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public String GetWiFiApSSID() {
		KDCCommand command = new KDCCommand("GwASG");
		KDCCommandResult response = execCommand(command);

		return response.getResult();
	}

	public boolean SetWiFiApPasscode(String passcode) {
		if (passcode == null) {
			passcode = "";
		}

		KDCCommand command = new KDCCommand("GwAPS", passcode);
		command.setTerminator("\r" );
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public String GetWiFiApPasscode() {
		KDCCommand command = new KDCCommand("GwAPG" );
		KDCCommandResult response = execCommand(command);

		return response.getResult();
	}


	// Generic/Etc methods

	public KDCConstants.KDCConnectionMode GetKDCConnectionMode() {
		KDCCommand command = new KDCCommand("GhCG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		// The reply is decoded as an int and mapped through getMode.
		return KDCConstants.KDCConnectionMode.getMode(KDCConverter.ToInt32(result));
	}

	public boolean SetKDCConnectionMode(KDCConstants.KDCConnectionMode connectionMode) {
		if (connectionMode == null) {
			return false;
		}

		// Unlike the UHF setters, this sends getValue() rather than the ordinal, matching getMode
		// on the read side.
		KDCCommand command = new KDCCommand("GhCS", connectionMode.getValue());
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean GetChargingStatus() {
		KDCCommand command = new KDCCommand("GhPG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean SetChargingStatus(boolean enabled) {
		KDCCommand command = new KDCCommand("GhPS", enabled);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.ChargingThreshold GetChargingThreshold() {
		KDCCommand command = new KDCCommand("GhTG" );
		KDCCommandResult response = execCommand(command);

		byte[] result = response.getRawResult();

		return KDCConstants.ChargingThreshold.getThreshold(KDCConverter.ToInt32(result));
	}

	public boolean SetChargingThreshold(KDCConstants.ChargingThreshold mode) {
		if (mode == null) {
			return false;
		}

		KDCCommand command = new KDCCommand("GhTS", mode.getValue() );
		command.setTerminator("#" );
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.HibernationTimeout GetHibernationTimeout() {
		KDCCommand command = new KDCCommand("GPHG");
		KDCCommandResult response = execCommand(command);

		byte[] result = response.getRawResult();

		// The device value is mapped through getHibernationTimeoutByValue. The setter sends
		// getValue(), so both directions use the same value.
		return KDCConstants.HibernationTimeout.getHibernationTimeoutByValue(KDCConverter.ToInt32(result));
	}

	public boolean SetHibernationTimeout(KDCConstants.HibernationTimeout hibernationTimeout) {
		if (hibernationTimeout == null) {
			return false;
		}

		KDCCommand command = new KDCCommand("GPHS", hibernationTimeout.getValue() );
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}
	
	/**
	 * Returns null when command is null, when not connected, or when waitTime is zero or negative.
	 * The last case sends the command without waiting, so no reply is collected.
	 */
	public KDCRawResult SendKDCCommand(byte[] command, int waitTime, boolean sync) {
		KDCRawResult returnValue = null;
		KDCCommand kdcCommand = new KDCCommand(command);
		if (command != null && this.IsConnected()) {
			if (waitTime > 0) {
				kdcCommand.setWaitTime(waitTime);
				KDCCommandResult response = execCommand(kdcCommand, sync, 10);
				returnValue = new KDCRawResult(response.getRawResult(), response.getStatus());
			} else {
				execCommandNoWait(kdcCommand, sync);
				returnValue = null;
			}
		}

		return returnValue;
	}

	public int GetExtendedBatteryLevel() {
		KDCCommand command = new KDCCommand("Gx");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToInt32(result);
	}

	public boolean IsImmediateSleepAfterScanEnabled() {
		KDCCommand command = new KDCCommand("GySG" );
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableImmediateSleepAfterScan(boolean enabled) {
		KDCCommand command = new KDCCommand("GySS", enabled );
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsLowBatteryPowerOffEnabled() {
		KDCCommand command = new KDCCommand("GyPG" );
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableLowBatteryPowerOff(boolean enabled) {
		KDCCommand command = new KDCCommand("GyPS", enabled );
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public void GenerateReadingBeep(KDCConstants.ReadingBeep type) {
		// A null type is stored as NONE, which keeps readingBeep non-null.
		this.readingBeep = (type != null) ? type : KDCConstants.ReadingBeep.NONE;
	}

	public void SetReadingBeepToneType(int type) {
		// Stored as given, with no range check.
		toneType = type;
	}

	public void SetReadingBeepSound(Context context, int resId) {
		// Does nothing while soundPool is null. The previous sample is unloaded before the new one
		// is loaded, so only one beep sound stays in the pool, and soundId is replaced with the
		// new id.
		if (this.soundPool != null) {
			this.soundPool.unload(soundId);
			soundId = soundPool.load(context, resId, 1);
		}
	}


	// UHF methods

	public boolean IsUHFPowerEnabled() {
		// These methods check kdcDeviceInfo directly rather than calling IsUHFSupported. A null
		// kdcDeviceInfo returns false before any command is sent.
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUPG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFPower(boolean enabled) {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUPS", enabled);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	/**
	 * Returns null when UHF is unsupported or the read fails, so callers must handle null as well
	 * as a valid UHFPowerTime.
	 */
	public KDCConstants.UHFPowerTime GetUHFPowerOnTime() {
		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GRUOG");
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				byte[] result = response.getRawResult();
				return KDCConstants.UHFPowerTime.getPowerTime(KDCConverter.ToInt32(result));
			}
		}

		return null;
	}

	public boolean SetUHFPowerOnTime(KDCConstants.UHFPowerTime uhf) {
		if (!IsUHFSupported() || uhf == null) {
			return false;
		}
		
		// The UHF setters send ordinal(), while the getters decode through
		// getPowerTime/getDataFormat and similar lookups. Both sides must agree for a value to
		// round-trip.
		KDCCommand command = new KDCCommand("GRUOS", uhf.ordinal());
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.UHFPowerTime GetUHFPowerOffTime() {
		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GRUFG");
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				byte[] result = response.getRawResult();

				return KDCConstants.UHFPowerTime.getPowerTime(KDCConverter.ToInt32(result));
			}
		}
		return null;
	}

	public boolean SetUHFPowerOffTime(KDCConstants.UHFPowerTime uhf) {
		if (!IsUHFSupported() || uhf == null) {
			return false;
		}
		
		KDCCommand command = new KDCCommand("GRUFS", uhf.ordinal());
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.UHFDataFormat GetUHFDataFormat() {
		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GRUDG");
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				byte[] result = response.getRawResult();
				return KDCConstants.UHFDataFormat.getDataFormat(KDCConverter.ToInt32(result));
			}
		}

		return null;
	}

	public boolean SetUHFDataFormat(KDCConstants.UHFDataFormat mode) {
		if (!IsUHFSupported() || mode == null) {
			return false;
		}
		
		KDCCommand command = new KDCCommand("GRUDS", mode.ordinal());
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.UHFPowerLevel GetUHFPowerLevel() {
		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GRUAG");
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				byte[] result = response.getRawResult();
				return KDCConstants.UHFPowerLevel.getPowerLevel(KDCConverter.ToInt32(result));
			}
		}

		return null;
	}

	public boolean SetUHFPowerLevel(KDCConstants.UHFPowerLevel level) {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached() || level == null) {
			return false;
		}
		
		KDCCommand command = new KDCCommand("GRUAS", level.ordinal());
		command.setTerminator("#");
		// Sets an explicit wait time of 5000 for this command, as the region commands do.
		command.setWaitTime(5000);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFSingleReadEnabled() {
		// Starts at -1 so that an unsupported device or a failed read reports false. Only a device
		// value of 0 counts as single read.
		int i = -1;

		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GROG");
			KDCCommandResult command2 = execCommand(command);
			if (command2.getStatus()) {
				i = KDCConverter.ToInt32(command2.getRawResult());
			}
		}

		return (i == 0);
	}

	public boolean EnableUHFSingleRead() {
		// GROS with 0 selects single read and with 1 multiple read, the same values the
		// IsUHF...ReadEnabled checks compare against.
		return IsUHFSupported() ? execCommand(new KDCCommand("GROS", 0)).getStatus() : false;
	}

	public boolean IsUHFMultipleReadEnabled() {
		// Only a device value of 1 counts as multiple read. The -1 default covers the unsupported
		// case.
		int i = -1;

		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GROG" );
			KDCCommandResult command2 = execCommand(command);
			i = KDCConverter.ToInt32(command2.getRawResult());
		}

		return (i == 1);
	}

	public boolean EnableUHFMultipleRead() {
		return IsUHFSupported() ? execCommand(new KDCCommand("GROS", 1)).getStatus() : false;
	}

	public KDCConstants.UHFReadMode GetUHFReadMode() {
		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GRRG");
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				byte[] result = response.getRawResult();
				return KDCConstants.UHFReadMode.getReadMode(KDCConverter.ToInt32(result));
			}
		}

		return null;
	}

	public boolean SetUHFReadMode(KDCConstants.UHFReadMode mode) {
		if (!IsUHFSupported() || mode == null) {
			return false;
		}
		
		KDCCommand command = new KDCCommand("GRRS", mode.ordinal());
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.UHFDataType GetUHFDataType() {
		if (IsUHFSupported()) {
			KDCCommand command = new KDCCommand("GRUMG" );
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				byte[] result = response.getRawResult();
				return KDCConstants.UHFDataType.getDataType(KDCConverter.ToInt32(result));
			}
		}

		return null;
	}

	public boolean SetUHFDataType(KDCConstants.UHFDataType type) {
		if (!IsUHFSupported() || type == null) {
			return false;
		}
		
		KDCCommand command = new KDCCommand("GRUMS", type.ordinal());
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFDuplicateCheckEnabled() {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUdG" );
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFDuplicateCheck(boolean mode) {
		if (!IsUHFSupported()) {
			return false;
		}
		
		KDCCommand command = new KDCCommand("GRUdS", mode);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	/**
	 * The reply string is returned only on success; otherwise the result is null.
	 */
	public String GetUHFId() {
		if (kdcDeviceInfo != null && kdcDeviceInfo.isUHFAttached()) {
			KDCCommand command = new KDCCommand("GRUq" );
			KDCCommandResult response = execCommand(command);
			if (response.getStatus()) {
				return response.getResult();
			}
		}

		return null;
	}

	/**
	 * -1 is the sentinel for unsupported or failed reads. A real timeout is never negative,
	 * because the setter clamps at 0.
	 */
	public int GetUHFReadingTimeout() {
		if (!IsUHFSupported()) {
			return -1;
		}

		KDCCommand command = new KDCCommand("GRUtG");
		KDCCommandResult response = execCommand(command);
		if (response.getStatus()) {
			byte[] result = response.getRawResult();
			return KDCConverter.ToInt32(result);
		}

		return -1;
	}

	public boolean SetUHFReadingTimeout(int timeout) {
		if (!IsUHFSupported()) {
			return false;
		}
		
		// Clamped to 0..65535 before sending, so -5 sends 0 and 70000 sends 65535. The return
		// value does not reveal that clamping happened.
		if (timeout < 0) {
			timeout = 0;
		} else if (timeout > 65535) {
			timeout = 65535;
		}

		KDCCommand command = new KDCCommand("GRUtS", timeout);
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	/**
	 * ACTIVE wins whenever GRUsG reports nonzero, and GROG is then never queried. Otherwise a
	 * nonzero GROG means MULTIPLE and zero means SINGLE. Returns null when UHF is unsupported or
	 * either command reports failure.
	 */
	public KDCConstants.UHFReadTagMode GetUHFReadTagMode() {
		if (IsUHFSupported()) {
			KDCCommand cmd = new KDCCommand("GRUsG");
			KDCCommandResult response = execCommand(cmd);
			if (response.getStatus()) {
				int activeMode = KDCConverter.ToInt32(response.getRawResult());
				if (activeMode != 0) {
					return KDCConstants.UHFReadTagMode.ACTIVE;
				} else {
					cmd = new KDCCommand("GROG");
					response = execCommand(cmd);
					if (response.getStatus()) {
						int readTagMode = KDCConverter.ToInt32(response.getRawResult());
						if (readTagMode != 0) {
							return KDCConstants.UHFReadTagMode.MULTIPLE;
						} else {
							return KDCConstants.UHFReadTagMode.SINGLE;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Sends up to two commands. GRUsS always goes first, carrying true only for ACTIVE. GROS
	 * follows only when that succeeded and the mode is not ACTIVE, carrying true only for
	 * MULTIPLE. The result is the status of the last command sent. Despite its name, "failed"
	 * holds true on success.
	 */
	public boolean SetUHFReadTagMode(KDCConstants.UHFReadTagMode mode) {
		if (!IsUHFSupported() || mode == null) {
			return false;
		}
		
		KDCCommand cmd = new KDCCommand("GRUsS", mode == KDCConstants.UHFReadTagMode.ACTIVE);
		KDCCommandResult response = execCommand(cmd);
		boolean failed = response.getStatus();
		if (failed && mode != KDCConstants.UHFReadTagMode.ACTIVE) {
			cmd = new KDCCommand("GROS", mode == KDCConstants.UHFReadTagMode.MULTIPLE);
			response = execCommand(cmd);
			failed = response.getStatus();
		}

		return failed;
	}

	public boolean IsUHFStopActiveReadEnabled() {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUoG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFStopActiveRead(boolean enable) {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUoS", enable);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	/**
	 * -1 is the sentinel for unsupported or failed reads, which stays distinct from the clamped
	 * 0..50 range.
	 */
	public int GetUHFBeepCount() {
		if (!IsUHFSupported()) {
			return -1;
		}

		KDCCommand command = new KDCCommand("GRUcG");
		KDCCommandResult response = execCommand(command);
		if (response.getStatus()) {
			byte[] result = response.getRawResult();
			return KDCConverter.ToInt32(result);
		}

		return -1;
	}

	public boolean SetUHFBeepCount(int count) {
		if (!IsUHFSupported()) {
			return false;
		}
		
		// Clamped to 0..50, so 80 is sent as 50 and -1 as 0.
		if (count < 0) {
			count = 0;
		} else if (count > 50) {
			count = 50;
		}

		KDCCommand command = new KDCCommand("GRUcS", count);
		command.setTerminator("#");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFStoreDataEnabled() {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUrG");
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFStoreData(boolean enable) {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUrS", enable);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFChargingEnabled() {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUpG" );
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFCharging(boolean enable) {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUpS", enable);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	/**
	 * This no-argument overload sends GRUf, a different command from GRUBS in
	 * EnableUHFBurstMode(boolean).
	 */
	public boolean EnableUHFBurstMode() {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUf");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFBurstModeEnabled() {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUBG" );
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFBurstMode(boolean enable) {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUBS", enable );
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFKeyEventEnabled() {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUGG" );
		KDCCommandResult response = execCommand(command);
		byte[] result = response.getRawResult();

		return KDCConverter.ToBoolean(result);
	}

	public boolean EnableUHFKeyEvent(boolean enable) {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUGS", enable );
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	/**
	 * Attachment is decided by the command status alone, and the reply payload is ignored.
	 */
	public boolean IsUHFModuleAttached() {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUQ");
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public KDCConstants.UHFRegion GetUHFRegion() {
		if (kdcDeviceInfo != null && kdcDeviceInfo.isUHFAttached()) {
			KDCCommand command = new KDCCommand("GRUCG" );
			command.setWaitTime(5000);
			KDCCommandResult response = execCommand(command);
			byte[] result = response.getRawResult();

			// The region is decoded from the reply without checking the command status.
			return KDCConstants.UHFRegion.getRegion(KDCConverter.ToInt32(result));
		}

		return null;
	}

	public boolean SetUHFRegion(KDCConstants.UHFRegion region) {
		if (kdcDeviceInfo == null || !kdcDeviceInfo.isUHFAttached() || region == null) {
			return false;
		}
		
		// Region is sent by getValue() rather than ordinal, unlike most UHF setters.
		KDCCommand command = new KDCCommand("GRUCS", region.getValue() );
		command.setTerminator("#" );
		command.setWaitTime(5000);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean ExecuteUHFSmartHopping() {
		if (!IsUHFSupported()) {
			return false;
		}

		KDCCommand command = new KDCCommand("GRUH");
		// Smart hopping gets the longest explicit wait in this class, 10000.
		command.setWaitTime(10000);
		KDCCommandResult response = execCommand(command);

		return response.getStatus();
	}

	public boolean IsUHFSmartHoppingEnabled() {
		// Returns false without sending when UHF is unsupported. Otherwise the raw reply is read
		// as a boolean.
		return IsUHFSupported() ? KDCConverter.ToBoolean(execCommand(new KDCCommand("GRUhG")).getRawResult()) : false;
	}

	public boolean EnableUHFSmartHopping(boolean enable) {
		return IsUHFSupported() ? execCommand(new KDCCommand("GRUhS", enable)).getStatus() : false;
	}


	/**
	 * Sent without waiting for a reply. Nothing is sent at all when UHF is unsupported.
	 */
	public void CancelUHFReading() {
		if (IsUHFSupported()) {
			execCommandNoWait(new KDCCommand("a"), false);
		}
	}


}
