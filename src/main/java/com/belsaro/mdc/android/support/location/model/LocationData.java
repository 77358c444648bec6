package com.belsaro.mdc.android.support.location.model;

import android.location.Address;

import com.belsaro.mdc.android.util.DateTimeUtil;

import java.io.Serializable;

/**
 * One position fix: time (epoch millis), coordinates, altitude (m), speed (m/s) and accuracy (m).
 * The time zone is taken when the object is built, so a stored position keeps the zone it was
 * taken in. The reverse-geocoded address is optional and not stored (transient).
 */
public class LocationData implements Serializable {

    /**
     * Stored positions are read back from LocationStore's file by Java serialization. Changing
     * this value makes existing files unreadable.
     */
    private static final long serialVersionUID = 3794920148823751207L;

    private final long timestamp;
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final double speed;
    private final double accuracy;
    private final String timeZone;
    /**
     * After a position is read back from the store, the address is null.
     */
    private transient Address address;

    public LocationData(long timestamp, double latitude, double longitude, double altitude, double speed, double accuracy) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.accuracy = accuracy;
        String tz;
        try {
            // Any failure leaves the zone empty rather than losing the fix.
            tz = DateTimeUtil.getTimeZoneJSon();
        } catch (Exception e) {
            tz = "";
        }
        this.timeZone = tz;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getSpeed() {
        return speed;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public String getTimeZone() {
        // Empty, not null, when no zone was stored.
        return timeZone != null ? timeZone : "";
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // Only the first address line is printed.
        return "LocationData{" +
                "timestamp=" + timestamp +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", speed=" + speed +
                ", accuracy=" + accuracy +
                ", timeZone='" + timeZone + '\'' +
                ", address=" + (address != null ? address.getAddressLine(0) : null) +
                '}';
    }
}
