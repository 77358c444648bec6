/*
 * Holds a beacon's battery value, set once in the constructor and only read afterwards.
 */
package com.belsaro.mdc.android.support.beacon.model;

public class BeaconExtraData {

  private int battery = 0;

  public BeaconExtraData(int battery) {
    this.battery = battery;
  }

  public int getBattery() {
    return battery;
  }
}
