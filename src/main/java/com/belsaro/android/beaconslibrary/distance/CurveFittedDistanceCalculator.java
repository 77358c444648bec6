package com.belsaro.android.beaconslibrary.distance;

/**
 * Distance estimate from the ratio of the received signal to the power measured at one meter,
 * with a power curve fitted on phone measurements: ratio < 1 gives ratio^10, otherwise
 * 0.89976 * ratio^7.7095 + 0.111. For example rssi -59 with measured power -59 gives about 1 m.
 * Returns -1 when there is no usable reading (rssi 0 or measured power 0).
 */
public class CurveFittedDistanceCalculator implements DistanceCalculator {

    private final double coefficient1;
    private final double coefficient2;
    private final double coefficient3;

    public CurveFittedDistanceCalculator() {
        this(0.89976, 7.7095, 0.111);
    }

    public CurveFittedDistanceCalculator(double coefficient1, double coefficient2, double coefficient3) {
        this.coefficient1 = coefficient1;
        this.coefficient2 = coefficient2;
        this.coefficient3 = coefficient3;
    }

    @Override
    public double calculateDistance(int rssi, double measuredPower) {
        // A zero on either side means no usable reading.
        if (rssi == 0 || measuredPower == 0) {
            return -1.0;
        }
        // Both values are negative dBm, so the ratio is positive and grows as the signal weakens.
        // For example, rssi -70 with power -59 gives 1.186, about 3.46 m.
        double ratio = rssi * 1.0 / measuredPower;
        if (ratio < 1.0) {
            // A signal stronger than at 1 m: -50 with -59 gives 0.847^10, about 0.19 m.
            return Math.pow(ratio, 10);
        }
        return coefficient1 * Math.pow(ratio, coefficient2) + coefficient3;
    }
}
