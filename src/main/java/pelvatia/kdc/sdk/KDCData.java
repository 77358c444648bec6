/*
 * Holds one decoded packet from the scanner: the raw payload and its string form, plus fields
 * derived from them by the parse methods (MSR decryption, NFC UID and data split, GPS extraction,
 * key events, application data, UHF tag lists). The Is* methods test a packet's type byte against
 * fixed code ranges so the caller can choose which parse method to run. _rawData, _data and
 * _dataType must be set before any parse call, since each parse reads them and fills its own
 * fields. The object crosses process boundaries as a Parcelable, packing every field into a Bundle
 * keyed by field name.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * KDCData class represents the data contained in a data packet that is sent by the KDC device. 
 */
public class KDCData implements Parcelable
{
	// Data Section
	private static final int _BARCODE_START		= 0x00;
	/**
	 * Type-byte codes: barcode symbology codes run from 0x00 to _BARCODE_1D_END on laser scanners
	 * and to _BARCODE_2D_END on camera scanners, each range followed directly by its GPS marker;
	 * 0x3F marks a key event.
	 */
	private static final int _BARCODE_1D_END	= 0x1D;
	private static final int _GPS_1D			= 0x1E;
	private static final int _BARCODE_2D_END	= 0x3D;
	private static final int _GPS_2D			= 0x3E;
	private static final int _KEY_EVENT			= 0x3F;

	/**
	 * The encrypted MSR code is the plain one with the high bit set (0x7E | 0x80 = 0xFE).
	 */
	private static final int _MSR_NON_ENCRYPTED = 0x7E;
	private static final int _MSR_ENCRYPTED		= 0xFE;
	/**
	 * MSR_SUFFIX marks where real card text ends inside decrypted MSR data; GPS_SUFFIX separates
	 * barcode text from the GPS fields appended to _data.
	 */
	private static final String MSR_SUFFIX		= "<M/S|R]";
	private static final String GPS_SUFFIX		= "<G|P/S]";

	/**
	 * Inclusive bounds tested by IsNFCData.
	 */
	private static final int _NFC_START			= 0x70;
	private static final int _NFC_END			= 0x7D;

	private static final int _BARCODE_TYPE_MASK	= 0x7F;
	private static final int BIT_MASK			= 0xFF;
	/**
	 * For application data, the barcodeType byte holds the step in its top two bits and a
	 * symbology-map index in its low six; the second raw byte holds the compliance flag in its
	 * high bit and the quantity in its low seven.
	 */
	private static final int _APP_DATA_STEP_MASK		= 0xC0;
	private static final int _APP_DATA_QUANTITY_MASK	= 0x7F;
	private static final int _APP_DATA_BYTE				= 0xFF;
	private static final int _APP_DATA_TYPE_MASK		= 0x80;
	private static final int _APP_DATA_BARCODE_TYPE_MASK= 0x3F;

	private static final String STR_EMPTY 				= "";
	
	boolean _isEncrypted;
	int _dataLength;

	byte[] _rawData;
	byte[] _msrRawData;
	byte[] _nfcRawData;
	
	/**
	 * Stay -1 until parseGPSData succeeds.
	 */
	private float _longitude = -1;
	private float _latitude = -1;

	//String Data
	String _data;
	String _msrData;
	String _nfcUID;
	String _nfcUIDReversed;
	String _nfcData;
	String _gpsData;
	String _record;
	Date _timestamp;

	/**
	 * Left UNKNOWN until set outside this class or by parseApplicationData.
	 */
	KDCConstants.DataType _dataType = KDCConstants.DataType.UNKNOWN;

	private KDCConstants.AppDataType _appDataType = KDCConstants.AppDataType.UNKNOWN;
	KDCConstants.Symbology _barcodeSymbology = KDCConstants.Symbology.UNDEFINED;
	KDCConstants.NFCTag _nfcTag = KDCConstants.NFCTag.UNDEFINED;
	/**
	 * Indexed by a laser symbology code; UNDEFINED fills the unassigned positions so later codes
	 * keep their index.
	 */
	static final KDCConstants.Symbology[] _laserSymbologyMap =
	{
	 KDCConstants.Symbology.EAN13,
	 KDCConstants.Symbology.EAN8,
	 KDCConstants.Symbology.UPCA,
	 KDCConstants.Symbology.UPCE,
	 KDCConstants.Symbology.CODE39,
	 KDCConstants.Symbology.ITF14,
	 KDCConstants.Symbology.CODE128,
	 KDCConstants.Symbology.I2OF5,
	 KDCConstants.Symbology.CODABAR,
	 KDCConstants.Symbology.GS1128,
	 KDCConstants.Symbology.CODE93,
	 KDCConstants.Symbology.CODE35,
	 KDCConstants.Symbology.UNDEFINED,
	 KDCConstants.Symbology.UNDEFINED,
	 KDCConstants.Symbology.BOOKLANDEAN,
	 KDCConstants.Symbology.GS1_OMNI,
	 KDCConstants.Symbology.GS1_LIMITED,
	 KDCConstants.Symbology.GS1_EXPANDED,
	 KDCConstants.Symbology.UNDEFINED,
	 KDCConstants.Symbology.UNDEFINED,
	 KDCConstants.Symbology.SOCIAL
	};
	/**
	 * Indexed by a camera symbology code; this table is longer than the laser one, so the same
	 * index names different symbologies on the two kinds of scanner.
	 */
	static final KDCConstants.Symbology[] _cameraSymbologyMap =
	{
	 KDCConstants.Symbology.CODE32,
	 KDCConstants.Symbology.TRIOPTIC,
	 KDCConstants.Symbology.KOREA_POST,
	 KDCConstants.Symbology.AUSTRALIAN_POST,
	 KDCConstants.Symbology.BRITISH_POST,
	 KDCConstants.Symbology.CANADIAN_POST,
	 KDCConstants.Symbology.EAN8,
	 KDCConstants.Symbology.UPCE,
	 KDCConstants.Symbology.GS1128,
	 KDCConstants.Symbology.JAPANESE_POST,
	 KDCConstants.Symbology.KIX_POST,
	 KDCConstants.Symbology.PLANET_CODE,
	 KDCConstants.Symbology.OCR,
	 KDCConstants.Symbology.POSTNET,
	 KDCConstants.Symbology.CHINA_POST,
	 KDCConstants.Symbology.MICROPDF417,
	 KDCConstants.Symbology.TLC39,
	 KDCConstants.Symbology.POSICODE,
	 KDCConstants.Symbology.CODABAR,
	 KDCConstants.Symbology.CODE39,
	 KDCConstants.Symbology.UPCA,
	 KDCConstants.Symbology.EAN13,
	 KDCConstants.Symbology.I2OF5,
	 KDCConstants.Symbology.S2OF5IATA,
	 KDCConstants.Symbology.MSI,
	 KDCConstants.Symbology.CODE11,
	 KDCConstants.Symbology.CODE93,
	 KDCConstants.Symbology.CODE128,
	 KDCConstants.Symbology.CODE49,
	 KDCConstants.Symbology.MATRIX2OF5,
	 KDCConstants.Symbology.PLESSEY_CODE,
	 KDCConstants.Symbology.CODE16K,
	 KDCConstants.Symbology.CODABLOCK_F,
	 KDCConstants.Symbology.PDF417,
	 KDCConstants.Symbology.QR_CODE,
	 KDCConstants.Symbology.TELEPEN,
	 KDCConstants.Symbology.VERICODE,
	 KDCConstants.Symbology.DATA_MATRIX,
	 KDCConstants.Symbology.MAXICODE,
	 KDCConstants.Symbology.GS1_OMNI,
	 KDCConstants.Symbology.GS1_LIMITED,
	 KDCConstants.Symbology.AZTEC_CODE,
	 KDCConstants.Symbology.GS1_EXPANDED,
	 KDCConstants.Symbology.HANXIN,
	 KDCConstants.Symbology.UNDEFINED,
	 KDCConstants.Symbology.DRIVER_LICENSE,
	 KDCConstants.Symbology.GS1_DATA_MATRIX,
	 KDCConstants.Symbology.SOCIAL
	};
	private int _appQuantity;
	private int _appStep;

	static final KDCConstants.NFCTag[] _nfcTagType =
	{
	 KDCConstants.NFCTag.NDEF_TYPE1,
	 KDCConstants.NFCTag.NDEF_TYPE2,
	 KDCConstants.NFCTag.RFID,
	 KDCConstants.NFCTag.CALYPSO,
	 KDCConstants.NFCTag.MIFARE_4K,
	 KDCConstants.NFCTag.TYPE_A,
	 KDCConstants.NFCTag.TYPE_B,
	 KDCConstants.NFCTag.FELICA,
	 KDCConstants.NFCTag.JEWEL,
	 KDCConstants.NFCTag.MIFARE_1K,
	 KDCConstants.NFCTag.MIFARE_UL_C,
	 KDCConstants.NFCTag.MIFARE_UL,
	 KDCConstants.NFCTag.MIFARE_DESFIRE,
	 KDCConstants.NFCTag.ISO15693,
	 KDCConstants.NFCTag.UNDEFINED
	};

	/**
	 * The three UHF lists are parallel: index n in each describes the same tag.
	 */
	private KDCConstants.UHFDataType _uhfDataType = KDCConstants.UHFDataType.EPC;
	private ArrayList<String> _uhfList =  new ArrayList<String>();
	private ArrayList<Integer> _uhfRssiList = new ArrayList<Integer>();
	private ArrayList<Double> _uhfFrequencyList = new ArrayList<Double>(); 
	
	private String _keyEvent;

	// Public Methods section
	/**
	 * Default constructor
	 */
	KDCData(){}

	KDCData(Parcel in)
	{
		readFromParcel(in);
	}
	
	/**
	 * This function returns the data bytes.
	 */
	public byte[] GetDataBytes()
	{
		// Returns the field itself, shared with GetBarcodeDataBytes, so changes by a caller show
		// up in this object.
		return _rawData;
	}

	/**
	 * This function returns length of the data bytes.
	 */
	public int GetDataBytesLength()
	{
		return _dataLength;
	}

	/**
	 * This function returns the data.
	 */
	public String GetData()
	{
		return _data;
	}

	/**
	 * This function returns the barcode data bytes.
	 */
	public byte[] GetBarcodeDataBytes()
	{
		return _rawData;
	}

	/**
	 * This function returns length of the barcode data bytes.
	 */
	public int GetBarcodeDataBytesLength()
	{
		return _dataLength;
	}

	/**
	 * This function returns the barcode data.
	 */
	public String GetBarcodeData()
	{
		return _data;
	}

	/**
	 * This function returns the MSR data bytes.
	 */
	public byte[] GetMSRDataBytes()
	{
		return _msrRawData;
	}

	/**
	 * This function returns the length of MSR data bytes.
	 */
	public int GetMSRDataBytesLength()
	{
		return _dataLength;
	}

	/**
	 * This function returns the MSR data.
	 */
	public String GetMSRData()
	{
		return _msrData;
	}
	
	/**
	 * This function returns GPS data. 
	 * Returns the GPS data in format as <i>latitude,longtitude</i>
	 */
	public String GetGPSData()
	{
		return _gpsData;
	}
	
	/**
	 * This function returns the NFC UID as a hex string.
	 */
	public String GetNFCUID()
	{
		return _nfcUID;
	}
	
	/**
	 * This function returns the reversed NFC UID as a hex string.
	 */
	public String GetNFCUIDReversed()
	{
		return _nfcUIDReversed;
	}

	/**
	 * This function returns the NFC data.
	 */
	public String GetNFCData()
	{
		return _nfcData;
	}

	/**
	 * This function returns the NFC data bytes.
	 */
	public byte[] GetNFCDataBytes()
	{
		return _nfcRawData;
	}

	/**
	 * This function returns the length of NFC data bytes.
	 */
	public int GetNFCDataBytesLength()
	{
		// Zero when no NFC payload was parsed, for example a card that carries only a UID.
		return _nfcRawData != null ? _nfcRawData.length : 0;
	}

	/**
	 * This function returns the NFC data bytes in base64 string
	 */
	public String GetNFCDataBase64()
	{
		// An empty string rather than null keeps callers free of null checks.
		if(_nfcRawData == null)
			return STR_EMPTY;

		// Base64.DEFAULT inserts line breaks and ends with a newline; callers needing one unbroken
		// line must strip them.
		return Base64.encodeToString(_nfcRawData, Base64.DEFAULT);
	}


	/**
	 * This function returns the UHF tag list
	 */
	public ArrayList<String> GetUHFList()
	{
		return _uhfList;
	}

	/**
	 * This function returns the UHF tag list type.
	 */
	public KDCConstants.UHFDataType GetUHFListDataType()
	{
		return _uhfDataType;
	}
	
	/**
	 * This function returns the UHF tag rssi list
	 */
	public ArrayList<Integer> GetUHFRssiList()
	{
		return _uhfRssiList;
	}

	public Date GetTimestamp()
	{
		return _timestamp;
	}
	
	/**
	 * This function returns the barcode type of the data.
	 */
	public KDCConstants.Symbology GetBarcodeSymbology()
	{
		return _barcodeSymbology;
	}
	
	/**
	 * This function returns the NFC tag type of the data.
	 */
	public KDCConstants.NFCTag GetNFCTagType()
	{
		return _nfcTag;
	}

	/**
	 * This function returns the KDCRecord data.
	 */
	public String GetRecord()
	{
		return _record;
	}

	/**
	 * This function returns the data type.
	 */
	public KDCConstants.DataType GetDataType()
	{
		return _dataType;
	}
	
	/**
	 * This function returns the key event character.
	 */
	public String GetKeyEvent()
	{
		return _keyEvent;
	}
	
	public int GetAppStep()
	{
		return _appStep;
	}

	public KDCConstants.AppDataType GetAppDataType()
	{
		return _appDataType;
	}
	
	public int GetAppQuantity()
	{
		return _appQuantity;
	}

	/**
	 * Acts only on MSR packets. Decryption is tried only when the packet is flagged encrypted and
	 * the caller asks for it; any other case, or a failed decryption, copies the raw bytes and
	 * text through unchanged.
	 */
	void parseMSRData(boolean msrEncryptionRequired, byte[] key)
	{
		boolean msrEncryptionAndDecryptionSuccess = false;

		if(_dataType == KDCConstants.DataType.MSR)
		{
			if(_isEncrypted && msrEncryptionRequired)
			{
				byte[] decryptedBytes = decryptMSRData(key);

				if(decryptedBytes != null)
				{
					_msrRawData = decryptedBytes;
					// Uses the platform default charset to turn the decrypted bytes into text.
					_msrData = new String(decryptedBytes);

					// The decrypted string may have additional trash characters. Splitting them from the suffix.
					int splitterPos = _msrData.indexOf(MSR_SUFFIX);

					// Only a suffix found after position 0 trims the text; a suffix at the very
					// start leaves the whole decrypted string in place.
					if(splitterPos > 0)
						_msrData = _msrData.substring(0, splitterPos);

					msrEncryptionAndDecryptionSuccess = true;
				}
			}

			if(!msrEncryptionAndDecryptionSuccess)
			{
				// If the MSR is not encrypted or could not be decrypted, just pass it.
				_msrRawData = _rawData;
				_msrData = _data;
			}
		}
	}

	/**
	 * For UHF readers the whole payload is tag data. Otherwise byte 0 holds the UID length, the
	 * UID starts at byte 1, and tag data starts at fixed offset 16; e.g. a 20-byte packet with UID
	 * length 7 gives a UID from bytes 1 to 7 and 4 data bytes from bytes 16 to 19.
	 */
	void parseNFCData(KDCDeviceInfo deviceInfo)
	{
		if(deviceInfo != null && ((deviceInfo.getModelConfig() == KDCConstantsPrivate.KDC.ModelConfig.KDC450UHF) ||
				deviceInfo.isUHFAttached()))
		{
			// KDC450UHF (tag eps)
			_nfcRawData = new byte[_rawData.length];
			System.arraycopy(_rawData, 0, _nfcRawData, 0, _rawData.length);
			_nfcData = convertBytesToHexString(_nfcRawData);
		}
		else
		{
			// Normal NFC tags.
			int UIDSize = _rawData[0];
			byte[] UIDRaw = new byte[UIDSize];
			System.arraycopy(_rawData, 1, UIDRaw, 0, UIDSize);
			_nfcUID = convertBytesToHexString(UIDRaw);

			// Reverses in place, so the forward hex string must be built first.
			reverseArray(UIDRaw);
			_nfcUIDReversed = convertBytesToHexString(UIDRaw);

			// Its possible not to have data bytes in some NFC cards.
			if(_rawData.length == 16)
				return;

			// Reached only when the packet is longer than 16 bytes; with exactly 16, _nfcRawData
			// and _nfcData keep their previous values.
			_nfcRawData = new byte[_rawData.length - 16];
			System.arraycopy(_rawData, 16, _nfcRawData, 0, _rawData.length - 16);
			_nfcData = convertBytesToHexString(_nfcRawData);
		}
	}
	
	/*
	 * Parsing the GPS type. 
	 * Parsing Templete: 
	 * [DATA]<G|P/S]ddmm.mmmm,N/S;dddmm.mmmm,E/W;...
	 */
	void parseGPSData()
	{
		// Example: "123<G|P/S]3723.2475,N;12158.3416,W;" leaves _data as "123" and splits out
		// "3723.2475", "N", "12158.3416" and "W". Each separator must be present; a missing one
		// makes indexOf return -1 and substring throw.
		int index = _data.indexOf(GPS_SUFFIX);
		
		if (index > -1)
		{
			String gpsData = _data.substring(index);
			_data = _data.substring(0, index);
			index = gpsData.indexOf("]");
			gpsData = gpsData.substring(index + 1);
			
			int latEnd = gpsData.indexOf(",");
			String latString = gpsData.substring(0, latEnd);
			gpsData = gpsData.substring(latEnd + 1);
			
			int latHemEnd = gpsData.indexOf(";");
			String latHem = gpsData.substring(0, latHemEnd);
			// Any latitude hemisphere other than N counts as south, while only W counts as west.
			boolean isSouth = !("N".equalsIgnoreCase(latHem));
			gpsData = gpsData.substring(latHemEnd + 1);
			
			int longEnd = gpsData.indexOf(",");
			String longString = gpsData.substring(0, longEnd);
			gpsData = gpsData.substring(longEnd + 1);
			
			int longHemEnd = gpsData.indexOf(";");
			String longHem = gpsData.substring(0, longHemEnd);
			boolean isWest = "W".equalsIgnoreCase(longHem);
			
			calculateLocation(isSouth, isWest, latString, longString);
			// Locale.US keeps a dot as the decimal separator; %f gives six decimals, so the
			// example above yields about "37.387459,-121.972359".
			_gpsData = String.format(Locale.US, "%f,%f", _latitude, _longitude);
		}
	}

	/**
	 * The key character comes from the raw bytes in the platform default charset; other packet
	 * types clear it to null.
	 */
	void parseKeyEvent()
	{
		if(_dataType == KDCConstants.DataType.KEY_EVENT && _rawData != null)
		{
			_keyEvent = new String(_rawData);
		}
		else
			_keyEvent = null;
	}

	/**
	 * Applies only when the array length matches rawDataLen and its first byte is 0xFF, and then
	 * reads rawData[1]. Example: barcodeType 0x86 gives step 2 and index 6 (EAN8 on camera,
	 * CODE128 on laser); rawData[1] 0x85 gives NONCOMPLIANT with quantity 5.
	 */
	void parseApplicationData(boolean isCamera, int barcodeType, byte[] rawData, int rawDataLen)
	{
		if(rawData != null && rawData.length == rawDataLen)
		{
			if(rawData[0] == (byte) _APP_DATA_BYTE)
			{
				_dataType = KDCConstants.DataType.BARCODE;

				if(isCamera)
					_barcodeSymbology = _cameraSymbologyMap[barcodeType & _APP_DATA_BARCODE_TYPE_MASK];
				else
					_barcodeSymbology = _laserSymbologyMap[barcodeType & _APP_DATA_BARCODE_TYPE_MASK];

				_appStep = (barcodeType & _APP_DATA_STEP_MASK) >> 6;

				if((rawData[1] & _APP_DATA_TYPE_MASK) == 0)
					_appDataType = KDCConstants.AppDataType.COMPLIANT;
				else
					_appDataType = KDCConstants.AppDataType.NONCOMPLIANT;

				_appQuantity = rawData[1] & _APP_DATA_QUANTITY_MASK;
			}
		}
	}

	/*
	 * Parsing UHFDATA type.
	 */
	void parseUHFList()
	{
		// Layout: one type byte, then records of a length byte L followed by RSSI (1 byte),
		// frequency (2 bytes) and L-3 tag bytes. An unknown type code leaves the default EPC.
		// Lists are appended to, never cleared, so a second call adds duplicates.
		if(_rawData == null)
			return;
		
		int i=0;
		
		if (_rawData.length >= 1)
		{
			KDCConstants.UHFDataType type = KDCConstants.UHFDataType.getDataType(_rawData[i++] & 0xFF);
			
			if (type != null)
				_uhfDataType = type;
		}
		
		while (i < _rawData.length)
		{
			// Stops on a length below 3 or a record that would run past the end, keeping the
			// records already read.
			int size = _rawData[i++] - 3;
			
			// Fail-safe
			if (size < 0 || i + size + 3 > _rawData.length)
				break;
			
			// (rssi + frequency + EPC).
			// -1 rssi is equal to 0.
			_uhfRssiList.add(_rawData[i] == -1 ? 0 : (int)_rawData[i]);
			i++;

			// The two frequency bytes combine high byte first, e.g. 0x03, 0x20 gives 800.
			_uhfFrequencyList.add((double)((_rawData[i]<<8)+(_rawData[i+1])));
			i++;i++;
			_uhfList.add(convertBytesToHexString(_rawData, i, size));
			i+=size;
		}
	}
	
	/*
	 * Calculates the location of GPS data.
	 */
	private void calculateLocation(boolean isSouth, boolean isWest, String latitude, String longitude)
	{
		_latitude = convertStringToFloat(latitude);
		_longitude = convertStringToFloat(longitude);

		if (isSouth)
			_latitude = -_latitude;

		if (isWest)
			_longitude = -_longitude;
	}
	
	/*
	 * Reverse an array.
	 */
	private static void reverseArray(byte[] a)
	{
		// Swaps ends inward; arrays of length 0 or 1 are left as they are.
		int left = 0;
		int right = a.length - 1;

		while (left < right)
		{
			byte temp = a[left];
			a[left] = a[right];
			a[right] = temp;
			left++;
			right--;
		}
	}

	/*
	 * Convert array to string.
	 */
	private static String convertBytesToHexString(byte[] bytes, int offset, int length)
	{
		// Returns an empty string for null input or a range past the end; otherwise two uppercase
		// hex digits per byte, e.g. {0x0A, 0xFF} gives "0AFF".
		StringBuilder sb = new StringBuilder();

		if (bytes == null || (offset + length) > bytes.length)
			return sb.toString();
		
		for (int i = 0; i < length; i++)
			sb.append(String.format("%02X", bytes[offset+i] & 0xFF));

		return sb.toString();
	}
	
	/*
	 * Convert array to string.
	 */
	private static String convertBytesToHexString(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();

		// Unlike the ranged overload, there is no null check: a null array throws
		// NullPointerException.
		for (byte b : bytes)
			sb.append(String.format("%02X", b & 0xFF));

		return sb.toString();
	}

	/*
	 * Converting string to float for GPS location.
	 */
	private float convertStringToFloat(String latitude)
	{
		// Converts degrees-and-minutes to decimal degrees: 3723.2475 gives high = 37, low =
		// 23.2475 / 60 ≈ 0.3875, result ≈ 37.3875. A null string yields 0; a non-numeric one
		// throws NumberFormatException.
		float lat;
		
		if(latitude != null)
			lat = Float.valueOf(latitude.trim()).floatValue();
		else
			lat= (float) 0.00;

		// The cast applies to lat before the division, so this is integer division of the whole
		// degrees-and-minutes value by 100.
		int high = (int) lat/100;
		float low= (lat-high*100)/60;
		lat= high+low;
		
		return lat;
	}

	private byte[] decryptMSRData(byte[] key)
	{
		byte[] decryptedBytes = null;
		SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
		Cipher aesCipher = null;

		try
		{
			// ECB with no padding needs _rawData to be a whole number of 16-byte blocks; otherwise
			// doFinal throws IllegalBlockSizeException, which is caught here, so the method
			// returns null and parseMSRData falls back to the raw data.
			aesCipher = Cipher.getInstance("AES/ECB/NoPadding");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		}

		if(aesCipher != null)
		{
			try
			{
				aesCipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			}
			catch (InvalidKeyException e)
			{
				e.printStackTrace();
			}

			try
			{
				decryptedBytes = aesCipher.doFinal(_rawData);
			}
			catch (IllegalBlockSizeException e)
			{
				e.printStackTrace();
			}
			catch (BadPaddingException e)
			{
				e.printStackTrace();
			}
		}

		return decryptedBytes;
	}

	/**
	 * Keys and enum ordinals must match writeToParcel exactly; reordering any of the enums breaks
	 * objects written before the change.
	 */
	private void readFromParcel(Parcel in)
	{
		Bundle extras = in.readBundle(getClass().getClassLoader());

		_isEncrypted = extras.getBoolean("_isEncrypted");
		_dataLength = extras.getInt("_dataLength");
		_rawData = extras.getByteArray("_rawData");
		_data = extras.getString("_data");
		_gpsData = extras.getString("_gpsData");
		_record = extras.getString("_record");
		_nfcUID = extras.getString("_nfcUID");
		_nfcUIDReversed = extras.getString("_nfcUIDReversed");
		_nfcData = extras.getString("_nfcData");
		_nfcRawData = extras.getByteArray("_nfcRawData");
		_msrData = extras.getString("_msrData");
		_msrRawData = extras.getByteArray("_msrRawData");
		_timestamp = (Date)extras.getSerializable("_timestamp");
		_dataType = KDCConstants.DataType.values()[extras.getInt("_dataType")];
		_barcodeSymbology = KDCConstants.Symbology.values()[extras.getInt("_barcodeSymbology")];
		_nfcTag = KDCConstants.NFCTag.values()[extras.getInt("_nfcTag")];
		_keyEvent = extras.getString("_keyEvent");
		_appStep = extras.getInt("_appStep");
		_appDataType = KDCConstants.AppDataType.values()[extras.getInt("_appDataType")];
		_appQuantity = extras.getInt("_appQuantity");
		_longitude = extras.getFloat("_longitude");
		_latitude = extras.getFloat("_latitude");
		_uhfDataType = KDCConstants.UHFDataType.values()[extras.getInt("_uhfDataType")];
		_uhfList = extras.getStringArrayList("_uhfList");
		_uhfRssiList = extras.getIntegerArrayList("_uhfRssiList");

		// A missing frequency array, which writeToParcel omits for an empty list, leaves an empty
		// list rather than null.
		_uhfFrequencyList = new ArrayList<Double>();
		double[] freqArray = extras.getDoubleArray("_uhfFrequencyList");

		if(freqArray != null)
		{
			for(int i = 0; i < freqArray.length; i++)
				_uhfFrequencyList.add(freqArray[i]);
		}
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are carried, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		Bundle extras = new Bundle();

		extras.putBoolean("_isEncrypted", _isEncrypted);
		extras.putInt("_dataLength", _dataLength);
		extras.putByteArray("_rawData", _rawData);
		extras.putString("_data", _data);
		extras.putString("_gpsData", _gpsData);
		extras.putString("_record", _record);
		extras.putString("_nfcUID", _nfcUID);
		extras.putString("_nfcUIDReversed", _nfcUIDReversed);
		extras.putString("_nfcData", _nfcData);
		extras.putByteArray("_nfcRawData", _nfcRawData);
		extras.putString("_msrData", _msrData);
		extras.putByteArray("_msrRawData", _msrRawData);
		extras.putSerializable("_timestamp", _timestamp);
		extras.putInt("_dataType", _dataType.ordinal());
		extras.putInt("_barcodeSymbology", _barcodeSymbology.ordinal());
		extras.putInt("_nfcTag", _nfcTag.ordinal());
		extras.putString("_keyEvent", _keyEvent);
		extras.putInt("_appStep", _appStep);
		extras.putInt("_appDataType", _appDataType.ordinal());
		extras.putInt("_appQuantity", _appQuantity);
		extras.putFloat("_longitude", -1.0F);
		extras.putFloat("_latitude", -1.0F);
		extras.putInt("_uhfDataType", _uhfDataType.ordinal());
		extras.putStringArrayList("_uhfList", _uhfList);
		extras.putIntegerArrayList("_uhfRssiList", _uhfRssiList);

		// A Bundle has no list-of-Double setter, so the frequencies travel as a double[] and are
		// rebuilt into a list in readFromParcel.
		if(_uhfFrequencyList.size() > 0)
		{
			double[] freqArray = new double[_uhfFrequencyList.size()];

			for(int i = 0; i < _uhfFrequencyList.size(); i++)
				freqArray[i] = _uhfFrequencyList.get(i);

			extras.putDoubleArray("_uhfFrequencyList", freqArray);
		}

		dest.writeBundle(extras);
	}

	/**
	 * Required by Android to rebuild instances from a Parcel; createFromParcel routes to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<KDCData> CREATOR = new Parcelable.Creator<KDCData>()
	{
		public KDCData createFromParcel(Parcel in)
		{
			return new KDCData(in);
		}

		public KDCData[] newArray(int size)
		{
			return new KDCData[size];
		}
	};

	boolean IsBarcodeData(boolean isCameraScanner, int b)
	{
		boolean result = false;
		// Masking turns a sign-extended byte into 0..255, so negative inputs such as -2 become
		// 0xFE and fall outside every barcode range. Example: 0x2A is barcode data on a camera
		// scanner but not on a laser one.
		b &= BIT_MASK;
		
		if(isCameraScanner)
		{
			if(b <= _BARCODE_2D_END)
				result = true;
		}
		else
		{
			if(b <= _BARCODE_1D_END)
				result = true;
		}
		
		return result;
	}
	
	boolean IsGPSData(boolean isCameraScanner, int b)
	{
		boolean result = false;
		// GPS packets use the code right after each scanner's barcode range.
		b &= BIT_MASK;
		
		if(isCameraScanner)
		{
			if(b == _GPS_2D)
				result = true;
		}
		else
		{
			if(b == _GPS_1D)
				result = true;
		}
		
		return result;
	}

	boolean IsMSREncrypted(int b)
	{
		// Masking lets a signed byte -2 match 0xFE.
		if((b & BIT_MASK) == _MSR_ENCRYPTED)
			return true;
		else
			return false;
	}
	
	boolean IsMSRNonEncrypted(int b)
	{
		if((b & BIT_MASK) == _MSR_NON_ENCRYPTED)
			return true;
		else
			return false;
	}
	
	boolean IsNFCData(int b)
	{
		b &= BIT_MASK;
		// Both bounds are inclusive; 0x7E, just past the range, is the plain MSR code.
		if(b < _NFC_START | b > _NFC_END)
			return false;
		else
			return true;
	}

	boolean isKeyEvent(int b)
	{
		return (b & BIT_MASK) == _KEY_EVENT;
	}
}
