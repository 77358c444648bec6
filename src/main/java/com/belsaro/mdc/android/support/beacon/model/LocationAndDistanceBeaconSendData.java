/*
 * Carries one beacon report: uuid, major and minor as strings, RSSI, distance, timestamp, extra
 * text and a type tag. All fields are set once by the constructor. The id getters return
 * normalized forms, while toString shows the raw ones.
 */
package com.belsaro.mdc.android.support.beacon.model;

import com.belsaro.android.lib.util.StringUtils;

public class LocationAndDistanceBeaconSendData {
  /**
   * Intended values for the type field; the constructor stores whatever string it is given.
   */
  public static final String TYPE_DISTANCE = "DISTANCE";
  public static final String TYPE_LOCATION = "LOCATION";
  //
  // Attributes
  //
  private String uuid;
  private String major;
  private String minor;
  private double rssi;
  private double distance;
  private long ts;
  private String extraData;
  private String type;

  //
  // Constructor
  //
  public LocationAndDistanceBeaconSendData(String uuid, String major, String minor, double rssi, double distance, long ts, String extraData, String type) {
    this.uuid = uuid;
    this.major = major;
    this.minor = minor;
    this.rssi = rssi;
    this.distance = distance;
    this.ts = ts;
    this.extraData = extraData;
    this.type = type;
  }

  //
  // Getter
  //
  public String getUuid() {
    // Trimmed and uppercased on every read, so " ab12 " comes back as "AB12"; major and minor
    // behave the same way.
    return StringUtils.trim(uuid).toUpperCase();
  }

  public String getMajor() {
    return StringUtils.trim(major).toUpperCase();
  }

  public String getMinor() {
    return StringUtils.trim(minor).toUpperCase();
  }

  public double getRssi() {
    return rssi;
  }

  public double getDistance() {
    return distance;
  }

  public long getTs() {
    return ts;
  }

  public String getExtraData() {
    return extraData;
  }

  public String getType() {
    return type;
  }

  @Override
  public String toString() {
    // Prints the stored values as given, not the trimmed and uppercased forms the getters return.
    return "LocationAndDistanceBeaconSendData{" +
            "uuid='" + uuid + '\'' +
            ", major='" + major + '\'' +
            ", minor='" + minor + '\'' +
            ", rssi=" + rssi +
            ", distance=" + distance +
            ", ts=" + ts +
            ", extraData='" + extraData + '\'' +
            ", type='" + type + '\'' +
            '}';
  }
}
