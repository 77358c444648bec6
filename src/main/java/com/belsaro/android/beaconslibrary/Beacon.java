package com.belsaro.android.beaconslibrary;

import com.belsaro.android.beaconslibrary.distance.CurveFittedDistanceCalculator;
import com.belsaro.android.beaconslibrary.distance.DistanceCalculator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One beacon sighting, as decoded from one advertisement.
 * iBeacon: id1 proximity UUID, id2 major, id3 minor, type code 0x0215, manufacturer 0x004C.
 * Eddystone-UID: id1 namespace (10 bytes), id2 instance (6 bytes), id3 empty, type code 0x00,
 * service UUID 0xFEAA.
 * txPower is the power measured at one meter (dBm); distance (m) is estimated from rssi and
 * txPower when the beacon is built. timeStamp is the wall-clock time of the sighting (millis).
 */
public class Beacon implements Serializable {

    private static final long serialVersionUID = -3590960287393425231L;

    public static final int TYPE_CODE_IBEACON = 0x0215;
    public static final int TYPE_CODE_EDDYSTONE_UID = 0x00;
    public static final int MANUFACTURER_APPLE = 0x004C;
    public static final int SERVICE_UUID_EDDYSTONE = 0xFEAA;

    /**
     * Read on every construction, so each beacon's distance is fixed by the calculator set at the
     * moment it was built.
     */
    private static DistanceCalculator sDistanceCalculator = new CurveFittedDistanceCalculator();

    private final int beaconTypeCode;
    private final Identifier id1;
    private final Identifier id2;
    private final Identifier id3;
    private final int serviceUuid;
    private final int manufacturer;
    private final int txPower;
    private final int rssi;
    private final double distance;
    private final String bluetoothAddress;
    private final String bluetoothName;
    private final long timeStamp;
    private final HashMap<String, Long> extraDataFields;

    public Beacon(int beaconTypeCode, Identifier id1, Identifier id2, Identifier id3,
                  int serviceUuid, int manufacturer, int txPower, int rssi,
                  String bluetoothAddress, String bluetoothName, long timeStamp,
                  Map<String, Long> extraDataFields) {
        this.beaconTypeCode = beaconTypeCode;
        // A missing identifier becomes an empty one, so the getters never return null and toString
        // prints it as "".
        this.id1 = id1 != null ? id1 : new Identifier(new byte[0]);
        this.id2 = id2 != null ? id2 : new Identifier(new byte[0]);
        this.id3 = id3 != null ? id3 : new Identifier(new byte[0]);
        this.serviceUuid = serviceUuid;
        this.manufacturer = manufacturer;
        this.txPower = txPower;
        this.rssi = rssi;
        this.bluetoothAddress = bluetoothAddress;
        this.bluetoothName = bluetoothName;
        this.timeStamp = timeStamp;
        // Copied, so later changes to the caller's map do not alter this sighting; null gives an
        // empty map.
        this.extraDataFields = extraDataFields != null ? new HashMap<>(extraDataFields) : new HashMap<>();
        // The static field is read once into a local, so the null check and the call see the same
        // calculator. Without a calculator, distance is -1.
        DistanceCalculator calculator = sDistanceCalculator;
        this.distance = calculator != null ? calculator.calculateDistance(rssi, txPower) : -1.0;
    }

    public int getBeaconTypeCode() {
        return beaconTypeCode;
    }

    public Identifier getId1() {
        return id1;
    }

    public Identifier getId2() {
        return id2;
    }

    public Identifier getId3() {
        return id3;
    }

    public int getServiceUuid() {
        return serviceUuid;
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getRssi() {
        return rssi;
    }

    public double getDistance() {
        return distance;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * True when at least one extra data field was read from the advertisement.
     */
    public boolean isExtraDataFields() {
        return !extraDataFields.isEmpty();
    }

    /**
     * The extra data field value, 0 when the field is absent.
     */
    public int getExtraDataFieldInt(String name) {
        Long value = extraDataFields.get(name);
        // intValue keeps only the low 32 bits, so fields longer than 4 bytes can lose their high
        // bytes or turn negative. An absent field and a real 0 both give 0.
        return value != null ? value.intValue() : 0;
    }

    @Override
    public String toString() {
        return "Beacon{" +
                "id1=" + id1 +
                ", id2=" + id2 +
                ", id3=" + id3 +
                ", typeCode=0x" + Integer.toHexString(beaconTypeCode) +
                ", rssi=" + rssi +
                ", txPower=" + txPower +
                ", distance=" + String.format(java.util.Locale.US, "%.2f", distance) +
                ", address=" + bluetoothAddress +
                ", name=" + bluetoothName +
                ", extra=" + extraDataFields +
                ", ts=" + timeStamp +
                '}';
    }
}
