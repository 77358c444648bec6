/*
 * Estimates a beacon's distance from a histogram of its recent RSSI readings. Each calculate call
 * files the beacon's timestamp under its current RSSI and drops timestamps older than the buffer
 * window. It then ranks the remaining RSSI values by sample count, averages the top few weighted
 * by count, and turns that average into a distance against a one-meter reference RSSI. The
 * reference comes from a JSON table matched in the constructor, from setDevice1MeterRssi, or else
 * defaults to -80. Histograms persist per beacon across calls; -1 signals an out-of-range RSSI or
 * an error.
 */
package com.belsaro.mdc.android.support.beacon.customdistace;

import android.os.Build;

import com.google.gson.Gson;
import com.belsaro.android.beaconslibrary.Beacon;
import com.belsaro.android.lib.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DistanceHistogramCalculator {

  private static final boolean DEBUG = false;

  /**
   * Beacon key, then each integer RSSI from -40 down to -120, then the timestamps seen at that
   * RSSI; created lazily by checkMap.
   */
  private HashMap<String, HashMap<Integer, ArrayList<Long>>> mUuidRssiTs = null;
  private int mRssBufferTimeSec = DEF_RSS_BUFFER_TIME_SEC;
  private int mRssiWidth = DEF_RSS_BAND_WIDTH;
  /**
   * Zero means unset, and calculate then falls back to DEF_BT_1_METER_DB.
   */
  private double mDevice1MeterRssi = 0;

  public static final String TAG = "DISTANCE_HISTOGRAM";
  private static final int MIN_RSSI = -120;
  private static final int MAX_RSSI = -40;
  private static final int DEF_RSS_BUFFER_TIME_SEC = 15;
  private static final int DEF_RSS_BAND_WIDTH = 3;
  private static final double DEF_BT_1_METER_DB = -80;

  /**
   * Only the first entry matching Build.MANUFACTURER and Build.MODEL, ignoring case, with a
   * non-zero rssi is used; any parse or lookup exception is logged and leaves the reference at 0.
   */
  public DistanceHistogramCalculator(String device1MReadJson) {
    if (device1MReadJson != null && !device1MReadJson.isEmpty()) {
      try {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.MODEL;
        Device1MeterRssi[] device1MeterRssiList = new Gson().fromJson(device1MReadJson, Device1MeterRssi[].class);
        for (Device1MeterRssi deviceData : device1MeterRssiList) {
          if (deviceData.manufacturer.equalsIgnoreCase(manufacturer) && deviceData.model.equalsIgnoreCase(brand) && (deviceData.rssi != 0)) {
            setDevice1MeterRssi(deviceData.rssi);
            Logger.d(TAG, "DistanceHistogramCalculator: Set custom db value for device= " + deviceData.toString());
            break;
          }
        }
      } catch (Exception ex) {
        Logger.e(TAG, ex, "constructor");
      }
    }
  }

  /**
   * A new beacon key gets 81 empty buckets, one per RSSI from -40 to -120, so later get calls
   * within that range never return null.
   */
  private void checkMap(String beaconKey) {
    if (mUuidRssiTs == null) {
      mUuidRssiTs = new HashMap<>();
    }
    if (!mUuidRssiTs.containsKey(beaconKey)) {
      HashMap<Integer, ArrayList<Long>> hashMap = new HashMap<>();
      for (int k = MAX_RSSI; k >= MIN_RSSI; k--) {
        hashMap.put(k, new ArrayList<>());
      }
      mUuidRssiTs.put(beaconKey, hashMap);
    }
  }

  // Estimates the distance from the ratio between the measured RSSI and the 1-meter reference RSSI
  private double distance(double rssi, double refRssi) {
    // Example: rssi -72 and ref -80 give ratio 0.9, so the result is 0.9^10 ≈ 0.349; rssi -88
    // gives ratio 1.1, so the result is 0.89976 × 1.1^7.7095 + 0.111 ≈ 1.99.
    if (rssi == 0) {
      return -1.0;
    }
    double ratio = rssi * 1.0 / refRssi;
    if (ratio < 1.0) {
      return Math.pow(ratio, 10.0);
    } else {
      double factor = 0.89976;
      double power = 7.7095;
      double offset = 0.111;

      return factor * Math.pow(ratio, power) + offset;
    }
  }

  public void setRssBufferTimeSec(int rssBufferTimeSec) {
    mRssBufferTimeSec = rssBufferTimeSec;
  }

  public void setRssBandWidth(int rssiWidth) {
    mRssiWidth = rssiWidth;
  }

  public void setDevice1MeterRssi(double device1MeterRssi) {
    mDevice1MeterRssi = device1MeterRssi;
  }

  public double getDevice1MeterRssi(){
    return mDevice1MeterRssi;
  }

  /**
   * The window is measured against the wall clock, while the stored samples carry the beacon's own
   * timestamps.
   */
  public double calculate(Beacon beacon) {
    return calculate(beacon, System.currentTimeMillis());
  }

  public double calculate(Beacon beacon, long timeMillis) {
    // Each id1_id2_id3 combination keeps its own histogram.
    String beaconKey = beacon.getId1().toString() + "_" + beacon.getId2().toString() + "_" + beacon.getId3().toString();
    try {
      checkMap(beaconKey);

      long rssiTsMillisWidth = mRssBufferTimeSec * 1000;
      int rssiWidth = mRssiWidth;
      int currentRssi = beacon.getRssi();
      // A reading outside -120..-40 has no bucket, so it is rejected without being recorded.
      if (currentRssi < MIN_RSSI || currentRssi > MAX_RSSI) {
        return -1;
      }

      ArrayList<Long> arrayList = mUuidRssiTs.get(beaconKey).get(currentRssi);
      arrayList.add(beacon.getTimeStamp());

      //
      // Count recent samples per RSSI value and drop expired ones
      //
      HashMap<Integer, Integer> valueCountMap = new HashMap<>();
      List<Long> deleteTsList = new ArrayList<>();
      for (int rssiValue = MAX_RSSI; rssiValue >= MIN_RSSI; rssiValue--) {
          ArrayList<Long> tsList = mUuidRssiTs.get(beaconKey).get(rssiValue);
          if (tsList != null) {
          int count = 0;
          for (long ts : tsList) {
            long delta = timeMillis - ts;
            // A sample counts only while its age relative to timeMillis is within the buffer, e.g.
            // 15 s gives 15000 ms.
            if (delta <= rssiTsMillisWidth) {
              count++;
              // Only RSSI values with at least one live sample enter valueCountMap.
              valueCountMap.put(rssiValue, count);
            } else {
              deleteTsList.add(ts);
            }
          }
          tsList.removeAll(deleteTsList);
        }
      }
      //
      // Sort histogram by count
      //
      List<Map.Entry<Integer, Integer>> list = new LinkedList<Map.Entry<Integer, Integer>>(valueCountMap.entrySet());
      // The sort puts the highest count first; ties keep the HashMap's iteration order.
      Collections.sort(list, (o1, o2) -> o2.getValue().compareTo(o1.getValue()));

      int countAll = 0;
      float rssiSUm = 0;
      int countMajor = 0;
      for (Map.Entry<Integer, Integer> entry : list) {
        countMajor++;
        float rssi = entry.getKey();
        int count = entry.getValue();
        Logger.d(TAG, "calculate beacon: " + beaconKey + " rssi: " + rssi + " count: " + count);
        // Only the top rssiWidth values (3 by default) are summed; the log line above still runs
        // for the first excluded one.
        if (countMajor > rssiWidth) break;

        // Avergage
        rssiSUm += rssi * count;
        countAll += count;
      }

      // Example: counts -70×5, -72×3, -75×2 give (-350-216-150)/10 = -71.6. With no live samples,
      // countAll is 0 and the float division yields NaN.
      float rssiAVG = rssiSUm / countAll;
      return this.distance(rssiAVG, DistanceHistogramCalculator.this.mDevice1MeterRssi == 0 ? DistanceHistogramCalculator.DEF_BT_1_METER_DB : DistanceHistogramCalculator.this.mDevice1MeterRssi);
    } catch (Exception e) {
      // Any exception while building the histogram returns -1, the same value as an out-of-range
      // RSSI.
      Logger.e(TAG, e, "calculate: " + beaconKey);
      return -1;
    }
  }

}
