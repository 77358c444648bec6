/*
 * Holds one device model's reference RSSI at one meter; DistanceHistogramCalculator parses a JSON
 * array of these and matches manufacturer and model against the running device.
 */
package com.belsaro.mdc.android.support.beacon.customdistace;

class Device1MeterRssi {
    public String manufacturer;
    public String model;
    public float rssi;

    @Override
    public String toString() {
        return "Device1MeterRssi{" +
                "manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", rssi=" + rssi +
                '}';
    }
}
