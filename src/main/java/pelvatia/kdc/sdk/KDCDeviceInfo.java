package pelvatia.kdc.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * KDCDeviceInfo is an information class provide an interface to the properties of a KDC
 *
 */
public class KDCDeviceInfo implements Parcelable {

    /** The Constant TAG. */
    private static final String TAG = "KDCDeviceInfo";

    /**
     * Fields start as empty strings rather than null, so getters return an empty string until a
     * value is set.
     */
    private static final String STR_EMPTY = "";
    private static final byte NULL = 0;
    private static final byte NOT_NULL = 1;

    private String _btName;
    private String _btAddress;
    private String _btFirmware;
    private String _serialNumber;
    private String _modelByte;
    private String _firmwareVersion;
    private KDCConstants.DataFormat _dataFormat;
    private KDCConstantsPrivate.KDC.ModelConfig _connectKDC;

    /**
     * Set only through setUHFAttached, and independent of the model's IsUHF capability.
     */
    private boolean isUHFAttached;

    /**
     * Only a 10-character serial is accepted. The model code is its third character: for
     * 0123456789 the code is 2. The first ModelConfig whose model number equals that code wins.
     * With no match the serial is still kept and the model stays UNKNOWN. Any other serial, null
     * included, leaves every field at its initialize value.
     */
    KDCDeviceInfo(String serial) {
        initialize();
        if( serial != null && serial.length() == 10 ) {
            _serialNumber = serial;
            _modelByte = serial.substring(2, 3);
            for (KDCConstantsPrivate.KDC.ModelConfig m : KDCConstantsPrivate.KDC.ModelConfig.values()) {
                if (m.GetModelNumber().equals(_modelByte)) {
                    _connectKDC = m;
                    Log.d(TAG, "KDCDeviceInfo:Found model " + _connectKDC.GetModelName() );
                    return;
                }
            }
            // Reached only when no model matched, so this logs the name of UNKNOWN.
            Log.d(TAG, "KDCDeviceInfo:Found model " + _connectKDC.GetModelName() );
        } else {
            Log.d(TAG, "KDCDeviceInfo:Invalid Serial Number: " + serial );
        }
    }

    /**
     * Called first by both constructors. In the Parcel constructor this means a field written as
     * null comes back as an empty string, not null.
     */
    private void initialize() {
        _btName = STR_EMPTY;
        _btAddress = STR_EMPTY;
        _btFirmware = STR_EMPTY;
        _serialNumber = STR_EMPTY;
        _modelByte = STR_EMPTY;
        _firmwareVersion = STR_EMPTY;
        _dataFormat = KDCConstants.DataFormat.PACKET_DATA;
        _connectKDC = KDCConstantsPrivate.KDC.ModelConfig.UNKNOWN;
        isUHFAttached = false;
    }

    /**
     * Returns the name of the KDC model.
     * @return String
     *
     */
    public String GetModelName() {
        return _connectKDC.GetModelName();
    }

    KDCConstantsPrivate.KDC.ModelConfig getModelConfig() {
        return _connectKDC;
    }
    /**
     * Returns the firmware version of the KDC.
     * @return String -  KDC firmware version.
     *
     */
    public String GetFirmwareVersion() {
        return _firmwareVersion;
    }

    /**
     * Returns the serial number of the KDC
     * @return String serial number of the KDC
     *
     */
    public String GetSerialNumber() {
        return _serialNumber;
    }

    /**
     * Returns the Bluetooth advertised name.
     * @return String - Bluetooth advertised name.
     *
     */
    public String GetBluetoothName() {
        return _btName;
    }

    /**
     * Returns the Bluetooth address of the KDC
     * @return String
     *
     */
    public String GetBluetoothAddress() {
        return _btAddress;
    }

    /**
     * Returns the Bluetooth firmware.
     * @return String - Bluetooth firmware
     *
     */
    public String GetBluetoothFirmware() {
        return _btFirmware;
    }

    /**
     * Returns the current data format of the KDC.
     * @return DataFormat
     *
     */
    public KDCConstants.DataFormat GetDataFormat() {
        return _dataFormat;
    }

    void setFirmwareVersion( String value) {
        _firmwareVersion = value;
    }
    void setSerialNumber( String value ) {
        _serialNumber = value;
    }
    void setBluetoothName( String value ) { _btName = value;}
    void setBluetoothAddress( String value ) {
        _btAddress = value;
    }
    void setBluetoothFirmware( String value ) {
        _btFirmware = value;
    }
    void setDataFormat( KDCConstants.DataFormat value ) {
        _dataFormat = value;
    }
    void setUHFAttached(boolean value) {
        isUHFAttached = value;
    }
    boolean isUHFAttached() {
        return isUHFAttached;
    }
    /**
     * Returns true if the firmware is Flash.
     * @return boolean
     *
     */
    public boolean IsFlash() {
        // A null or empty version counts as not Flash.
        return ( _firmwareVersion !=null && _firmwareVersion.startsWith("3") );
    }

    /**
     * Returns true if the Bluetooth interface exists.
     * @return boolean
     *
     */
    public boolean IsBluetooth() {
        // True for every model except the two listed, UNKNOWN included.
        return !((_connectKDC == KDCConstantsPrivate.KDC.ModelConfig.KBMXP67) || (_connectKDC == KDCConstantsPrivate.KDC.ModelConfig.SKXPRO));
    }

    /**
     * Indicates if KDC is a 2D barcode capable
     * @return boolean
     *
     */
    public boolean IsModel2D()  { return _connectKDC.Is2DModel(); }

    /**
     * Indicates if KDC is MSR capable
     * @return boolean
     *
     */
    public boolean IsMSR()      { return _connectKDC.IsMSR();     }

    /**
     * Indicates if NFC interface exists
     * @return boolean
     *
     */
    public boolean IsNFC()      { return _connectKDC.IsNFC();     }
    /**
     * Indicates if KDC has an on-board GPS
     * @return boolean
     *
     */
    public boolean IsGPS()      { return _connectKDC.IsGPS();     }
    /**
     * Indicates if UHF interface exists
     * @return boolean
     *
     */
    public boolean IsUHF()      {
        return _connectKDC.IsUHF();
    }
    /**
     * Indicates if CDMA interface exists
     * @return boolean
     *
     */
    public boolean IsCDMA()     { return _connectKDC.IsCDMA();    }
    /**
     * Indicates if Wi-Fi interface exists
     * @return boolean
     *
     */
    public boolean IsWiFi()     { return _connectKDC.IsWiFi();    }
    /**
     * Indicates if Keypad interface exists
     * @return boolean
     *
     */
    public boolean IsKeypad()   { return _connectKDC.IsKeypad();  }
    /**
     * Indicates if Vibration interface exists
     * @return boolean
     *
     */
    public boolean IsVib()      { return _connectKDC.IsVib();     }
    /**
     * Indicates if Display interface exists
     * @return boolean
     *
     */
    public boolean IsDisp()     { return _connectKDC.IsDisp();    }
    /**
     * Indicates if Barcode interface exists
     * @return boolean
     *
     */
    public boolean IsBarcode()  { return _connectKDC.IsBarcode(); }
    /**
     * Indicates if KDC is a POS
     * @return boolean
     *
     */
    public boolean IsPOS()      { return _connectKDC.IsPOS();     }

    /**
     * Indicates if KDC is a passport reader
     * @return boolean
     *
     */
    public boolean IsPassportReader()      { return _connectKDC.IsPassport();     }

    /**
     * Indicates if KDC has a fingerprint reader
     * @return boolean
     *
     */
    public boolean IsFingerPrint()      { return _connectKDC.IsFingerPrint();     }

    /**
     * If the firmware version is a KDC200s (or later) firmware version it returns true, else
     * return false.
     * @return boolean
     *
     */
    public boolean IsFirmwareVersionS() {
        // && binds tighter than ||, so these are two separate tests on the character at index 1.
        // If it is 2, the character at index 9 must sort at or after S, which needs at least 10
        // characters. If it is 3, the character at index 3 must sort at or after 6, which needs at
        // least 4. For example, a version with 3 at index 1 and 7 at index 3 returns true. A
        // shorter string throws StringIndexOutOfBoundsException, and so does the empty default.
        if(( _firmwareVersion.substring( 1, 2 ).equals("2")) && ( _firmwareVersion.substring( 9, 10 ).compareTo("S") >= 0 ) ||
           ( _firmwareVersion.substring( 1, 2 ).equals("3")) && ( _firmwareVersion.substring( 3, 4 ).compareTo("6") >= 0 )) {
            return true;
        }
        return false;
    }

    /*---------------------------------------------------------
     *   Parcelable Interface
     *--------------------------------------------------------*/

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each string is preceded by a NOT_NULL or NULL flag byte so that null survives the write.
        // The order here must match the Parcel constructor exactly.
        if (_serialNumber != null) {
            dest.writeByte(NOT_NULL);
            dest.writeString(_serialNumber);
        } else {
            dest.writeByte(NULL);
        }
        if (_firmwareVersion != null) {
            dest.writeByte(NOT_NULL);
            dest.writeString(_firmwareVersion);
        } else {
            dest.writeByte(NULL);
        }

        if (_btName != null) {
            dest.writeByte(NOT_NULL);
            dest.writeString(_btName);
        } else {
            dest.writeByte(NULL);
        }

        if (_btAddress != null) {
            dest.writeByte(NOT_NULL);
            dest.writeString(_btAddress);
        } else {
            dest.writeByte(NULL);
        }

        if(_btFirmware != null) {
            dest.writeByte(NOT_NULL);
            dest.writeString(_btFirmware);
        } else {
            dest.writeByte(NULL);
        }

        if(_modelByte != null) {
            dest.writeByte(NOT_NULL);
            dest.writeString(_modelByte);
        } else {
            dest.writeByte(NULL);
        }

        // Written as 1 or 0; the reader treats only 1 as true.
        dest.writeByte((byte)(isUHFAttached?1:0));

        // Enums are sent by ordinal, so both sides need the same declaration order. Reordering
        // DataFormat or ModelConfig changes what an existing parcel decodes to.
        dest.writeInt( _dataFormat.ordinal() );
        dest.writeInt( _connectKDC.ordinal() );
    }

    protected KDCDeviceInfo(Parcel in) {
        initialize();
        if (in.readByte() == NOT_NULL) {
            _serialNumber = in.readString();
        }
        if (in.readByte() == NOT_NULL) {
            _firmwareVersion = in.readString();
        }
        if (in.readByte() == NOT_NULL) {
            _btName = in.readString();
        }
        if (in.readByte() == NOT_NULL) {
            _btAddress = in.readString();
        }
        if (in.readByte() == NOT_NULL) {
            _btFirmware = in.readString();
        }
        if (in.readByte() == NOT_NULL) {
            _modelByte = in.readString();
        }
        isUHFAttached = (in.readByte()==1);
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        _dataFormat = KDCConstants.DataFormat.values()[in.readInt()];
        _connectKDC = KDCConstantsPrivate.KDC.ModelConfig.values()[in.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KDCDeviceInfo> CREATOR = new Creator<KDCDeviceInfo>() {
        @Override
        public KDCDeviceInfo createFromParcel(Parcel in) {
            return new KDCDeviceInfo(in);
        }

        @Override
        public KDCDeviceInfo[] newArray(int size) {
            return new KDCDeviceInfo[size];
        }
    };
}
