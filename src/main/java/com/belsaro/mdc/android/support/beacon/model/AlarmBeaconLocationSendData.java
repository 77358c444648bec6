/*
 * Carries one alarm location fix (time, time zone, coordinates, altitude, speed, accuracies and a
 * hidden flag) plus free-form string extras. Fields start at zero or empty. They are filled by the
 * full constructor or the setters, while extras can only be added, never removed. The class is
 * Serializable, and toString reuses getExtra's brace-wrapped rendering of the extras.
 */
package com.belsaro.mdc.android.support.beacon.model;

import java.io.Serializable;
import java.util.HashMap;

public class AlarmBeaconLocationSendData implements Serializable {
  /**
   * Serialized instances stay readable only while this value is unchanged.
   */
  private static final long serialVersionUID = 917190974207523467L;
  /**
   * Returned by getLocationType for every instance, whatever the fields hold.
   */
  public static final int LOCATION_TYPE_ALARM = 40;

  //
  // Attributes (set default value)
  //
  private long mMillis = 0;
  private String mTimeZone = "";
  private double mLatitude = 0D;
  private double mLongitude = 0D;
  private double mAltitude = 0D;
  private double mSpeed = 0F;
  private boolean mHidden = false;
  private double mHorizontalAccuracy = 0F;
  private double mVerticalAccuracy = 0F;
  /**
   * A HashMap, so the order of extras in getExtra is not fixed.
   */
  private HashMap<String, String> hmExtra = new HashMap<>();

  //
  // Empty constructor
  //
  public AlarmBeaconLocationSendData() {
  }

  //
  // Constructor with attributes
  //
  public AlarmBeaconLocationSendData(long millis, String timeZone, double latitude, double longitude, double altitude, double speed, boolean hidden, double horizontalAccuracy, double verticalAccuracy) {
    mMillis = millis;
    mTimeZone = timeZone;
    mLatitude = latitude;
    mLongitude = longitude;
    mAltitude = altitude;
    mSpeed = speed;
    mHidden = hidden;
    mHorizontalAccuracy = horizontalAccuracy;
    mVerticalAccuracy = verticalAccuracy;
  }

  /**
   * Adding an existing key replaces its earlier value.
   */
  public void addExtra(String key, String value) {
    hmExtra.put(key, value);
  }

  //
  // Getter
  //
  public long getMillis() {
    return mMillis;
  }

  public String getTimeZone() {
    return mTimeZone;
  }

  public double getLatitude() {
    return mLatitude;
  }

  public double getLongitude() {
    return mLongitude;
  }

  public double getAltitude() {
    return mAltitude;
  }

  public double getSpeed() {
    return mSpeed;
  }

  public boolean isHidden() {
    return mHidden;
  }

  public double getHorizontalAccuracy() {
    return mHorizontalAccuracy;
  }

  public double getVerticalAccuracy() {
    return mVerticalAccuracy;
  }

  /**
   * With no extras this returns an empty string; otherwise a:"1" and b:"2" render as {a:"1",
   * b:"2"} in map order, with keys unquoted.
   */
  public String getExtra() {
    StringBuilder sb = new StringBuilder();
    if (hmExtra.size() > 0) {
      sb.append("{");
      int count = 0;
      for (String key : hmExtra.keySet()) {
        if (count > 0) {
          sb.append(", ");
        }
        sb.append(key).append(":\"").append(hmExtra.get(key)).append("\"");
        count++;
      }
      sb.append("}");
    }
    return sb.toString();
  }

  //
  // Setter
  //
  public void setMillis(long millis) {
    mMillis = millis;
  }

  public void setTimeZone(String timeZone) {
    mTimeZone = timeZone;
  }

  public void setLatitude(double latitude) {
    mLatitude = latitude;
  }

  public void setLongitude(double longitude) {
    mLongitude = longitude;
  }

  public void setAltitude(double altitude) {
    mAltitude = altitude;
  }

  public void setSpeed(double speed) {
    mSpeed = speed;
  }

  public void setHidden(boolean hidden) {
    mHidden = hidden;
  }

  public void setHorizontalAccuracy(double accuracy) {
    mHorizontalAccuracy = accuracy;
  }

  public void setVerticalAccuracy(double accuracy) {
    mVerticalAccuracy = accuracy;
  }

  public int getLocationType(){
    return LOCATION_TYPE_ALARM;
  }

  @Override
  public String toString() {
    return "LocationData{" +
            "mMillis=" + mMillis +
            ", mTimeZone='" + mTimeZone + '\'' +
            ", mLatitude=" + mLatitude +
            ", mLongitude=" + mLongitude +
            ", mAltitude=" + mAltitude +
            ", mSpeed=" + mSpeed +
            ", mHidden=" + mHidden +
            ", mHorizontalAccuracy=" + mHorizontalAccuracy +
            ", mVerticalAccuracy=" + mVerticalAccuracy +
            ", hmExtra=" + getExtra() +
            '}';
  }
}
