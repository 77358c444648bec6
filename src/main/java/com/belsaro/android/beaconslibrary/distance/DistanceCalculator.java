package com.belsaro.android.beaconslibrary.distance;

/**
 * An interface for calculating the distance between the beacon and the receiver.
 */
public interface DistanceCalculator {
    /**
     * Calculates the distance to the re-broadcaster of the beacons signal.
     * @param rssi         The rssi.
     * @param measuredPower The measured power.
     * @return The calculated distance.
     */
    public double calculateDistance(int rssi, double measuredPower);
}
