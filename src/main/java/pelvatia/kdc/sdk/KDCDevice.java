/*
 * Wraps an Android Bluetooth or USB device with string type and subtype tags and display names, so
 * the SDK can pass one Parcelable handle around. The single-argument constructor classifies the
 * device itself. The three-argument constructor and the package setters take the tags as given and
 * derive only the names. Parceling packs every field into one Bundle under fixed keys, and the
 * Parcel constructor reads the same keys back, so the two must stay in step.
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@code KDCDevice} is a physical device that communicates with the KDC SDK library.
 *
 * @param <T> Device Implementation.
 *
 */
public class KDCDevice<T extends Parcelable> implements Parcelable {

    /** The Constant TAG. */
    private static final String TAG = "KDCDevice";

    /**
     * This class specifies different types of KDCDevices.
     *
     */
    public static class Type {
        /**
         * These are plain strings rather than an enum; they travel through the Bundle as text, and
         * callers compare them by value.
         */
        public static final String UNKNOWN = "UNKNOWN";
        public static final String BLUETOOTH = "BLUETOOTH";
        public static final String USB = "USB";
    }

    /**
     * This class specifies different sub type of {@link KDCConstants.ConnectionMode} connection.
     *
     */
    public static class Subtype {
        public static final String UNKNOWN = "UNKNOWN";
        public static final String BLUETOOTH_SMART = "SMART";
        public static final String BLUETOOTH_CLASSIC = "CLASSIC";
        public static final String USB_DEVICE = "USBDEVICE";
    }

    /**
     * Fields start null except type and subtype, which every constructor but the three-argument
     * one first sets to UNKNOWN.
     */
    private String type;
    private String subtype;
    private String deviceName;
    private String kdcName;
    private T device;

    /**
     * Leaves the names and device null for the package setters to fill. setDevice must come before
     * setDeviceName or setKdcName, because it overwrites the names.
     */
    KDCDevice() {
        this.type = Type.UNKNOWN;
        this.subtype = Subtype.UNKNOWN;
    }

    protected KDCDevice(Parcel in) {
        this.type = Type.UNKNOWN;
        this.subtype = Subtype.UNKNOWN;
        // The class's own loader lets the Bundle rebuild the nested device Parcelable. A key
        // missing from the Bundle yields null, replacing the UNKNOWN set just above.
        Bundle bundle = in.readBundle(this.getClass().getClassLoader());
        this.type = bundle.getString("type");
        this.subtype = bundle.getString("subtype");
        this.deviceName = bundle.getString("deviceName");
        this.kdcName = bundle.getString("kdcName");
        this.device = bundle.getParcelable("device");
    }

    public KDCDevice(T device) {
        this.type = Type.UNKNOWN;
        this.subtype = Subtype.UNKNOWN;
        // A device that is neither Bluetooth nor USB is not stored: type and subtype stay UNKNOWN,
        // and the device and names stay null.
        if (!(device instanceof BluetoothDevice)) {
            if (device instanceof UsbDevice) {
                UsbDevice d = (UsbDevice) device;
                this.type = Type.USB;
                this.subtype = Subtype.USB_DEVICE;
                this.device = device;
                // USB devices get only deviceName, the system device path; kdcName stays null.
                this.deviceName = d.getDeviceName();
            }
        } else {
            BluetoothDevice d = (BluetoothDevice) device;
            int btType;
            this.type = Type.BLUETOOTH;
            this.device = device;
            this.deviceName = d.getName();
            this.kdcName = d.getName();
            // CLASSIC is the default. The switch changes it to SMART for dual-mode and LE devices,
            // and for unknown-type devices that isClassicDevice rejects. A device reporting
            // DEVICE_TYPE_CLASSIC passes through unchanged.
            this.subtype = Subtype.BLUETOOTH_CLASSIC;
            btType = d.getType();
            LogUtils.LOGD(KDCConstants.DebugCategory.KDC_DEVICE, TAG, "Bluetooth Type: " + btType);
            switch (d.getType()) {
                case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
                    if (!KDCBluetoothConnection.isClassicDevice(d)) {
                        this.subtype = Subtype.BLUETOOTH_SMART;
                     }
                    break;
                case BluetoothDevice.DEVICE_TYPE_DUAL:
                case BluetoothDevice.DEVICE_TYPE_LE:
                    this.subtype = Subtype.BLUETOOTH_SMART;
                    break;
            }
        }
    }

    /**
     * The given type and subtype are kept without checking them against the device; only the names
     * are derived, as in setDevice.
     */
    public KDCDevice(String type, String subType, T device) {
        this.type = type;
        this.subtype = subType;
        this.device = device;
        if (device instanceof BluetoothDevice) {
            BluetoothDevice d = (BluetoothDevice) device;
            this.deviceName = d.getName();
            this.kdcName = d.getName();
        } else if (device instanceof UsbDevice) {
            UsbDevice d = (UsbDevice) device;
            this.deviceName = d.getDeviceName();
        }
    }

    /**
     * Gets the type of the device.
     * @return The String object. i.e. UNKNOWN, BLUETOOTH or USB
     *
     */
    public String GetType() {
        return this.type;
    }

    /**
     * Gets the sub-type of the KDCDevice.
     * @return String object. i.e. UNKNOWN, SMART, CLASSIC or USBDEVICE
     *
     */
    public String GetSubType() {
        return this.subtype;
    }

    /**
     * Gets the name of the KDCDevice.
     * @return String object. the name of the KDCDevice.
     *
     */
    public String GetDeviceName() {
        return this.deviceName;
    }

    /**
     * Gets the name of the KDCDevice.
     * @return String object.
     *
     */
    public String GetKdcName() { return this.kdcName; }

    /**
     * Gets the underlying device.
     * @return - {@link BluetoothDevice} or {@link android.hardware.usb.UsbDevice}.
     *
     */
    public T GetDevice() { return this.device; }

    void setType( String type ) { this.type = type; }
    void setSubType( String subtype ) { this.subtype = subtype; }
    void setDeviceName( String deviceName ) { this.deviceName = deviceName; }
    void setKdcName( String kdcName ) { this.kdcName = kdcName; }
    /**
     * Overwrites deviceName and, for Bluetooth, kdcName, so names set earlier through the setters
     * are lost; a USB device leaves kdcName untouched.
     */
    void setDevice( T device ) {
        this.device = device;
        if (device instanceof BluetoothDevice) {
            BluetoothDevice d = (BluetoothDevice) device;
            this.deviceName = d.getName();
            this.kdcName = d.getName();
        } else if (device instanceof UsbDevice) {
            UsbDevice d = (UsbDevice) device;
            this.deviceName = d.getDeviceName();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keys must match those read in the Parcel constructor; the device goes in as a nested
        // Parcelable.
        Bundle bundle = new Bundle();
        bundle.putString("type", this.type);
        bundle.putString("subtype", this.subtype);
        bundle.putString("deviceName", this.deviceName);
        bundle.putString("kdcName", this.kdcName);

        bundle.putParcelable("device", this.device);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KDCDevice> CREATOR = new Parcelable.Creator<KDCDevice>() {
        @Override
        public KDCDevice createFromParcel(Parcel source) {
            // Rebuilds through the protected Parcel constructor; the raw KDCDevice type means the
            // device's generic type is not checked here.
            return new KDCDevice(source);
        }

        @Override
        public KDCDevice[] newArray(int size) {
            return new KDCDevice[size];
        }
    };
}
