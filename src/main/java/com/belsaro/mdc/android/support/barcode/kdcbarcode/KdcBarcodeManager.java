package com.belsaro.mdc.android.support.barcode.kdcbarcode;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.belsaro.mdc.android.util.ThreadUtil;

import java.util.ArrayList;

import pelvatia.kdc.sdk.KDCBarcodeDataReceivedListener;
import pelvatia.kdc.sdk.KDCConnectionListener;
import pelvatia.kdc.sdk.KDCConnectionListenerEx;
import pelvatia.kdc.sdk.KDCConstants;
import pelvatia.kdc.sdk.KDCData;
import pelvatia.kdc.sdk.KDCDataReceivedListener;
import pelvatia.kdc.sdk.KDCDevice;
import pelvatia.kdc.sdk.KDCErrorListener;
import pelvatia.kdc.sdk.KDCGPSDataReceivedListener;
import pelvatia.kdc.sdk.KDCMSRDataReceivedListener;
import pelvatia.kdc.sdk.KDCNFCDataReceivedListener;
import pelvatia.kdc.sdk.KDCReader;
import pelvatia.kdc.sdk.KDCScanResultListener;

/**
 * Singleton bridge between the KDC reader library and the app: it forwards scanned data,
 * connection changes and toasts through handlers, and handles the USB permission broadcast.
 */
public class KdcBarcodeManager extends BroadcastReceiver implements AppConfig.ParamsKeys, KDCConnectionListener, KDCConnectionListenerEx, KDCBarcodeDataReceivedListener, KDCDataReceivedListener, KDCMSRDataReceivedListener, KDCNFCDataReceivedListener, KDCGPSDataReceivedListener, KDCErrorListener {

	/**
	 * This action string must match the one used in the permission PendingIntent in ErrorReceived
	 * and the receiver filter.
	 */
	private static final String ACTION_USB_PERMISSION = "com.pelvatia.ktsimpleusbdemo.USB_PERMISSION";
	
	public static final String TAG = "KDC_BARCODE_MANAGER";

	// Singleton
	public static final KdcBarcodeManager INSTANCE = new KdcBarcodeManager(App.getInstance());

	// Application context
	private Context mContext = null;

	// KDCTechnology
	private KdcBarcodeManagerListener mKdcManagerListener = null;

	private BluetoothAdapter mBluetoothAdapter = null;
	private String mConnectedDeviceName = "";

	// Handler
	private OSHandler mDataHandler = null;
	private OSHandler mMessageHandler = null;
	private OSHandler mStatusHandler = null;

	/**
	 * This member is used to prevent automatic reconnection start when connection 
	 * is stopped by the user.   
	 */
	private boolean lastStopped = false;

	/**
	 * KDCReader reference.  
	 */
	private final KDCReader mKdcReader = new KDCReader(this, this, this, this, this, this, false);

	private KdcBarcodeManager(Context context) {
		mContext = context.getApplicationContext();

		// Handler useful to send received barcodes and messages through the listener to the client.
		mDataHandler = new OSHandler() {          	
			@Override
			public void handleMessage(Message msg) {
				if (mKdcManagerListener == null) return;
				String barcode = StringUtils.trim((String) msg.obj);
				mKdcManagerListener.onKdcData(barcode);          		
			}
		};
		mMessageHandler = new OSHandler() {         	
			@Override
			public void handleMessage(Message msg) {
				String message = StringUtils.trim((String) msg.obj);
				// An empty text, for example from an unknown state in ConnectionChangedEx, shows
				// no toast.
				if (!message.isEmpty())
					try {
						String toastMsg = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY).toString();
						// The message may contain HTML markup, so it is converted to plain text
						// before showing.
						Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
					} catch (Exception ex){}
			}
		};
		mStatusHandler = new OSHandler() {              	
			@Override
			public void handleMessage(Message msg) {
				if (mKdcManagerListener == null) return;
				// The message code is the raw connection state from ConnectionChangedEx, so these
				// cases must match the ones there.
				int status = msg.what;
				Logger.d(TAG, "status: " + status);
				switch (status) {
					case 3: // connected
						mKdcManagerListener.onKdcConnected();
						break;
					case 4: // connection lost
						mKdcManagerListener.onKdcDisconnected();
						break;
					case 5: // connection failed
						mKdcManagerListener.onKdcDisconnected();
						break;
				}
			}
		};

		/**
		 * You need to specify mContext.
		 */
		mKdcReader.SetContext(mContext);

		/**
		 * With this, the connection will be automatically repeated until it is explicitly terminated. 
		 */
		mKdcReader.EnableUsbAutoReconnect(mContext, true);
		/**
		 * By setting the error listener, you can receive all errors generated by the library.
		 */
		mKdcReader.SetKDCErrorListener(this);
		mKdcReader.SetKDCConnectionListenerEx(this);
		// Registered for the lifetime of the singleton and never unregistered.
		mContext.registerReceiver(this, new IntentFilter(ACTION_USB_PERMISSION));

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_USB_PERMISSION.equals(action)) {
			// When the user grants permission, any current connection is dropped before connecting
			// to the USB device.
			synchronized (this) {
				UsbDevice mUSBDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					KDCDevice mKDCDevice = new KDCDevice(mUSBDevice);
					if (isConnected()) {  // you need to disconnect first.
						mKdcReader.Disconnect();
					}
					mKdcReader.ConnectEx(mKDCDevice);
				}
			}
		}
	}

	// getter/sdkversion vars
	public static String getSdkVersion () {
		return KDCReader.GetKDCReaderVersion();
	}

	public void setKdcManagerListener(KdcBarcodeManagerListener kdcManagerListener) {
		mKdcManagerListener = kdcManagerListener;
	}

	/**
	 * Check for an available USB device
	 * 
	 * @return true when there is an attached USB device.
	 * */
	public boolean hasAttachedUsbDevice () {
		return (getAttachedUsbDevice () != null);
	}
	/**
	 * Returns the first attached USB device, or null when there is none.
	 */
	private KDCDevice getAttachedUsbDevice () {
		KDCDevice mDevice_retVal = null;
		java.util.ArrayList<KDCDevice<?>> availableList = mKdcReader.GetAvailableDeviceListEx("AttachedUsbDevice");
		if (availableList != null && availableList.size() > 0) {
			mDevice_retVal = availableList.get(0);
		}
		return mDevice_retVal;
	}
	/**
	 * 	Connect to available KDC device.
	 * 	<br> It takes the following priority within.
	 * 	<br> 1. get the USB device first 
	 * 	<br> 2. get the bonded Bluetooth device with the configured name.
	 * 	<br> 3. scan for the Bluetooth device with the configured name.
	 * 	<br>
	 * 	
	 * 	@return an integer with connection response code<br>
	 *	 0: Connection in progress, 1: BT not supported<br>
	 *	 2: BT not enabled
	 */
	public int connect () {
		Logger.d("KDCMANAGER", "> connect");
		lastStopped = false;
		try {
			final KDCDevice mKDCDevice = getAttachedUsbDevice();
			if (mKDCDevice != null) {
				if (isConnected()) {  // you need to disconnect first.
					disconnect();
				}
				// Connecting runs off the calling thread, so connect() does not block.
				new Thread() {
					public void run() {
						setKdcPreferences();
						mKdcReader.ConnectEx(mKDCDevice);  // with the granted permission for USB devices
					}
				}.start();				
			}else {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBluetoothAdapter == null) {
					return 1;  // Device does not support Bluetooth
				}
				if (!mBluetoothAdapter.isEnabled()) {
					return 2;  // Bluetooth is not enabled
				}
	
				String btAddress = AppConfig.getInstance().getStringValue("kdcbtaddress");
				mConnectedDeviceName = btAddress;
				// Only an index greater than 0 counts, so a name that starts with "[BLE]" keeps
				// the tag.
				if (mConnectedDeviceName != null && mConnectedDeviceName.length() > 0 &&
						mConnectedDeviceName.indexOf("[BLE]") > 0) {
					mConnectedDeviceName = StringUtils.replace(mConnectedDeviceName,"[BLE]","").trim();
				}
			
				if (mConnectedDeviceName != null && mConnectedDeviceName.length() > 0) {
					
					new Thread() {
						public void run() {
							// The short delay lets a disconnect() just before this call set
							// lastStopped before the check.
							ThreadUtil.sleep(500);
							try {
								if (!lastStopped && !mKdcReader.IsConnected()) { 
									setKdcPreferences();
									ArrayList<KDCDevice<?>> mPairedList = mKdcReader.GetAvailableDeviceListEx("BondedBluetooth");
									// Scanning is used when no bonded device matches the
									// configured name.
										KDCDevice mPairedDevice = null;
										for (KDCDevice item : mPairedList) {
											String mName = item.GetDeviceName();
											if (mName.equalsIgnoreCase(mConnectedDeviceName)) {
												mPairedDevice = item;
												break;
											}
										}
										if (mPairedDevice != null) {
							    			// Connect KDC device
							    			mKdcReader.ConnectEx(mPairedDevice);
									}else {
										// Start scanning
										mKdcReader.StartScan(new KDCScanResultListener() {
											@Override
											public void onDeviceScanned(KDCDevice scannedDevice) {
												if (scannedDevice.GetDeviceName().equalsIgnoreCase(mConnectedDeviceName)) {
													mKdcReader.StopScan();
													mKdcReader.ConnectEx(scannedDevice);
												}
											}
											@Override
											public void onScanFailed(int error) {
												
											}
										});
									} 
								}
							}catch(Exception ex) {
								Logger.e(ex);
							}
						};
					}.start();
					
				}else {
					// No configured Bluetooth name means any current connection is dropped.
					if (isConnected()) {
						disconnect();
					}
				}
			}
		} catch (Throwable e){
			Logger.e(e);
		}
		Logger.d("KdcBarcodeManager open connection.");
		return 0;
	}
	
	/**
	 * Disconnect KDC device
	 */ 
	public void disconnect () {
		// Clears the listener too, so callers must set it again after calling connect().
		setKdcManagerListener(null);
		try {
			lastStopped = true;
			if (mKdcReader != null) {
				mKdcReader.Disconnect();
			}
		}catch(Throwable e) {
			Logger.e(e);
		}
	}

	/**
	 * Is connected KDC device
	 * @return boolean indicating if connected
	 */
	public boolean isConnected() {
		boolean retval = false;
		try {
			if (mKdcReader != null) {
				retval = mKdcReader.IsConnected();
			}
		}catch(Throwable e) {
			Logger.e(e);
		}
		return retval;
	}

	private String getShortDeviceType(KDCDevice ced) {
		String type = "";
		if (ced != null) {
			if ("BLUETOOTH".equals(ced.GetType()))
				type = "BT";
			else if ("USB".equals(ced.GetType())) 
				type = "USB";
		}
		return type;
	}

	/**
	 * Get connected device type
	 * @return string  
	 * */
	public String getConnectedDeviceType () {
		String retval = "";
		try {
			if (mKdcReader != null) {
				KDCDevice ced = mKdcReader.GetConnectedDeviceEx();
				retval = getShortDeviceType(ced);
			}
		}catch(Throwable e) {
			Logger.e(e);
		}
		return retval;
	} 
	
	/**
	 * Get connected device name
	 * @return string  
	 * */
	public String getConnectedDeviceName () {
		String retval = "";
		try {
			if (mKdcReader != null) {
				KDCDevice ced = mKdcReader.GetConnectedDeviceEx();
				// Throws when nothing is connected; the catch then returns an empty string.
				retval = ced.GetKdcName();
			}
		}catch(Throwable e) {
			Logger.e(e);
		}
		return retval;
	} 

	/**
	 * clear display
	 * @return boolean indicating if the method have been executed
	 */	
	public boolean clearDisplay () {
		boolean retval = false;
		try {
			if (mKdcReader != null) {
				retval = mKdcReader.ClearDisplay();
			}
		}catch(Throwable e) {
			Logger.e(e);
		}
		return retval;
	}

	/**
	 * display a message on the device
	 * @return boolean 
	 */	
	public boolean setDisplayMessage (String message) {
		boolean retval = false;
		try {
			if (mKdcReader != null) {
				// A carriage return is appended to each display message.
				retval = mKdcReader.SetDisplayMessage(message+"\r");
			}
		}catch(Throwable e) {
			Logger.e(e);
		}
		return retval;
	}

	/**
	 * set display position
	 * @return boolean 
	 */	
	public boolean setDisplayPosition (int row, int column) {
		boolean retval = false;
		try {
			if (mKdcReader != null) {
				retval = mKdcReader.SetDisplayPosition(row, column);
			}
		}catch(Throwable e) {
			Logger.e(e);
		}
		return retval;
	}	

	/**
	 * Applied before every connect. Attached fields are split by semicolons, and records end with
	 * CR LF.
	 */
	private void setKdcPreferences() {
		try {
			mKdcReader.EnableAttachType(true);
			mKdcReader.EnableAttachSerialNumber(true);
			mKdcReader.EnableAttachTimestamp(true);
			mKdcReader.EnableAttachLocation(true);
			mKdcReader.SetDataDelimiter(KDCConstants.DataDelimiter.SEMICOLON);
			mKdcReader.SetRecordDelimiter(KDCConstants.RecordDelimiter.CRnLF);
			mKdcReader.SetUHFPowerLevel(KDCConstants.UHFPowerLevel.LEVEL0);
		}catch(Exception ex) {
			Logger.e(ex);
		}	
	}

	private void showToastMessage(String message) {
		Message msg = mMessageHandler.obtainMessage();
		msg.obj = message;
		mMessageHandler.sendMessage(msg);
	}

	/**
	 * KDCBarcodeDataReceivedListener call back method <br>
	 * Use this method to get the barcode data value from the attached device
	 * @param kdcData received barcode data.
	 */
	@Override
	public void BarcodeDataReceived(KDCData kdcData) {
		try {
			String sData = kdcData.GetData();
			Message msg = mDataHandler.obtainMessage();
			msg.obj = sData;
			mDataHandler.sendMessage(msg);
		}catch (Exception ex) {
			Logger.e(ex);
		}		
	}

	/**
	 * KDCConnectionListenerEx call back method <br>
	 * Use this method in order to be notified of connection status changes.
	 * @param device the device whose connection changed.
	 * @param state the new connection state.
	 */
	@Override
	public void ConnectionChangedEx(KDCDevice device, int state) {
		String ss = "";
		String deviceLabel = "";
		if (device != null) {
			String shortType = getShortDeviceType(device);
			deviceLabel = String.format("%s [%s]", device.GetKdcName(), shortType);
		}
		switch (state) {
			case 3: // connected
				ss = deviceLabel + " " + mContext.getString(R.string.msg_kdc_barcode_manager_connected);
				break;
			case 4: // connection lost
				ss = deviceLabel + " " + mContext.getString(R.string.msg_kdc_barcode_manager_connection_lost);
				break;
			case 5: // connection failed
				ss = deviceLabel + " " + mContext.getString(R.string.msg_kdc_barcode_manager_connection_failed);
				break;
		}
		Logger.d("KDCMANAGER", "> ConnectionChangedEx status: " + ss);

		// The state goes out as the message code; mStatusHandler maps it to the listener
		// callbacks.
		mStatusHandler.sendEmptyMessage(state);
		showToastMessage(ss);
	}

	/**
	 * KDCConnectionListener call back method <br>
	 */
	@Override
	public void ConnectionChanged(BluetoothDevice device, int state) {}


	/**
	 * KDCDataReceivedListener call back method <br>
	 * Use this method to get the received data values from the attached device
	 * @param kdcData received data.
	 */
	@Override
	public void DataReceived(KDCData kdcData) {
		try {	
			String sData = kdcData.GetData();
			Message msg = mDataHandler.obtainMessage();
			msg.obj = sData;
			mDataHandler.sendMessage(msg);
		}catch (Exception ex) {
			Logger.e(ex);
		}
	}
	
	/**
	 * KDCGPSDataReceivedListener call back method
	 * Use this method to get the GPS-enabled KDC data from the KDC device.
	 * @param kdcData received data.
	 */
	@Override
	public void GPSDataReceived(KDCData kdcData) {
		try {
			String sData = kdcData.GetData();
			Message msg = mDataHandler.obtainMessage();
			msg.obj = sData;
			mDataHandler.sendMessage(msg);
		}catch (Exception ex) {
			Logger.e(ex);
		}
	}

	/**
	 * KDCMSRDataReceivedListener call back method
	 * Use this method to get the magnetic stripe data from the attached KDC device
	 * @param kdcData received data.
	 */
	@Override
	public void MSRDataReceived(KDCData kdcData) {
		try {
			String sData = kdcData.GetData();
			Message msg = mDataHandler.obtainMessage();
			msg.obj = sData;
			mDataHandler.sendMessage(msg);
		}catch (Exception ex) {
			Logger.e(ex);
		}
	} 

	/**
	 * KDCNFCDataReceivedListener call back method
	 * Use this method to get the NFC data from the attached KDC device
	 * @param kdcData received data.
	 */
	@Override
	public void NFCDataReceived(KDCData kdcData) {
		try {
			// NFC payloads are read with GetNFCData, not GetData as the other callbacks do.
			String sData = kdcData.GetNFCData();
			Log.d("NFC", sData);
			Message msg = mDataHandler.obtainMessage();
			msg.obj = sData;
			mDataHandler.sendMessage(msg);
		}catch (Exception ex) {
			Logger.e(ex);
		}
	}
	

	@Override
	public void ErrorReceived(KDCDevice device, int errorCode) {
		Log.d(TAG, "ErrorReceived: " + errorCode);
		// For this error code the USB permission dialog is requested; the result arrives in
		// onReceive.
		if (errorCode == 62464) { 
			// Request USB permission for the device
			UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
			PendingIntent permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			try {
				UsbDevice usbDevice = (UsbDevice) device.GetDevice();
				Log.d(TAG, "Request USB permission for device: " + usbDevice);
				usbManager.requestPermission(usbDevice, permissionIntent);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}
}
