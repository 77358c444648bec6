/*
 * Keeps an in-memory, newest-first list of beacon readings, shared through one instance, for a
 * sync step that uploads a snapshot and then deletes what it uploaded. add throttles repeats from
 * one beacon and _add caps the list. get returns a copy plus a savepoint naming the newest entry.
 * clear with that savepoint later drops that entry and older ones, so readings added between get
 * and clear are kept.
 */
package com.belsaro.mdc.android.support.beacon.store;

import com.belsaro.mdc.android.support.beacon.model.LocationAndDistanceBeaconSendData;

import java.util.ArrayList;

public class LocationAndDistanceBeaconStore {

    public static final String TAG = "LOC_AND_DIST_STORE";
    private static final boolean DEBUG = false;

    private static final int MAX_STORED_LOCATION_COUNT = 1000;
    private static final long MIN_INTERVAL_TO_SAVE_DATA = 5000;

    private ArrayList<LocationAndDistanceBeaconSendData> mListOfLocationData;

    private static LocationAndDistanceBeaconStore instance;
    private final static Object _lock = new Object();

    private LocationAndDistanceBeaconStore(){
        mListOfLocationData = new ArrayList<>();
    };

    public static LocationAndDistanceBeaconStore getInstance() {
        if (instance==null) {
            instance = new LocationAndDistanceBeaconStore();
        }
        return instance;
    }

    /**
     * Key and store time of the beacon last stored; read and written only by add.
     */
    private String mLastAddedBeaconKey = "";
    private long mLastAddedBeaconTs = 0;

    /**
     * A reading from a different beacon is stored at once. A repeat of the same beacon is stored
     * only when at least 5000 ms have passed since that beacon was last stored. For example,
     * readings at 0, 3000 and 5200 ms are kept, dropped and kept, and a fourth at 9000 ms is
     * dropped, since only 3800 ms have passed.
     */
    public void add(LocationAndDistanceBeaconSendData data) {

        String beaconKey = data.getUuid() + "_" + data.getMajor() + "_ " + data.getMinor() + "_" + data.getType();
        if (!beaconKey.equals(mLastAddedBeaconKey)) {
            mLastAddedBeaconKey = beaconKey;
            mLastAddedBeaconTs = System.currentTimeMillis();
            _add(data);
            return;
        }

        // Avoid to store data if duration between last stored data are too small
        long lastAddedBeaconDuration = System.currentTimeMillis() - mLastAddedBeaconTs;
        if (lastAddedBeaconDuration >= MIN_INTERVAL_TO_SAVE_DATA) {
            mLastAddedBeaconTs = System.currentTimeMillis();
            _add(data);
        }
    }

    private void _add(LocationAndDistanceBeaconSendData data) {
        synchronized (_lock) {
            // Index 0 keeps the list newest-first, so the evicted last element is the oldest: the
            // 1001st entry pushes out index 1000.
            mListOfLocationData.add(0, data);
            if (mListOfLocationData.size()>MAX_STORED_LOCATION_COUNT) {
                mListOfLocationData.remove(mListOfLocationData.size() - 1);
            }
        }
    }

    /**
     * The shallow copy lets the caller serialise while add keeps writing; the savepoint is empty
     * when the store is empty.
     */
    public GetData get() {
        synchronized (_lock) {
            String savepoint = "";
            if (!mListOfLocationData.isEmpty()) {
                LocationAndDistanceBeaconSendData mostRecentData = mListOfLocationData.get(0);
                savepoint += mostRecentData.getUuid() + "_" + mostRecentData.getMajor() + "_ " + mostRecentData.getMinor() + "_" + mostRecentData.getType();
                savepoint += "_" + mostRecentData.getTs();
            }
            ArrayList<LocationAndDistanceBeaconSendData> clonedList = (ArrayList<LocationAndDistanceBeaconSendData>)mListOfLocationData.clone();
            return new GetData(savepoint, clonedList);
        }
    }

    /**
     * The list is newest-first, so everything from the savepoint match to the end is that entry
     * plus older ones. An empty savepoint clears all, and a savepoint with no match removes
     * nothing.
     */
    public void clear(String savepointData) {
        synchronized (_lock) {
            if (savepointData.isEmpty()) {
                mListOfLocationData.clear();
            } else {
                ArrayList<LocationAndDistanceBeaconSendData> locationsToRemove = new ArrayList<>();
                boolean savepointFound = false;
                for (LocationAndDistanceBeaconSendData locationData : mListOfLocationData) {
                    String beaconSavecode = locationData.getUuid() + "_" + locationData.getMajor() + "_ " + locationData.getMinor() + "_" + locationData.getType();
                    beaconSavecode += "_" + locationData.getTs();
                    if (beaconSavecode.equals(savepointData)) {
                        savepointFound = true;
                    }
                    if (savepointFound) {
                        locationsToRemove.add(locationData);
                    }
                }
                mListOfLocationData.removeAll(locationsToRemove);
            }
        }
    }

    public int size() {
        return mListOfLocationData.size();
    }

    /**
     * Carries the snapshot from get together with the savepoint to hand back to clear.
     */
    public static final class GetData {

        private String savepoint;
        private ArrayList<LocationAndDistanceBeaconSendData> data;

        public GetData(String savePoint, ArrayList<LocationAndDistanceBeaconSendData> data) {
            this.savepoint = savePoint;
            this.data = data;
        }

        public String getSavepoint() {
            return savepoint;
        }

        public ArrayList<LocationAndDistanceBeaconSendData> getData() {
            return data;
        }
    }
}
