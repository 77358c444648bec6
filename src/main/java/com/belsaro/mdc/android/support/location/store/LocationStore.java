package com.belsaro.mdc.android.support.location.store;

import android.content.Context;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.support.location.model.LocationData;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Positions recorded by the tracker and not yet sent, oldest first, kept in a private file so
 * they survive a restart of the service. Each position gets a sequence number; get() returns a
 * copy of the list with a savepoint (the next sequence number), and clear(savepoint) removes only
 * the positions that were in that copy, so positions added while an upload runs are kept.
 * At most MAX_STORED_LOCATION_COUNT positions are kept: beyond that the oldest are dropped.
 */
public class LocationStore {

    private static final String TAG = "LOCATION_STORE";

    /**
     * At 30 s between positions, 5000 positions cover about 41 hours without an upload.
     */
    private static final int MAX_STORED_LOCATION_COUNT = 5000;
    private static final String STORE_FILE_NAME = "location.store";

    private static LocationStore instance;
    /**
     * One lock guards both the singleton and the list, so every file write happens under it.
     */
    private static final Object _lock = new Object();

    private ArrayList<LocationData> mListOfLocationData;
    /** Sequence number of the first (oldest) position in the list. */
    private long mFirstSeq;

    private LocationStore() {
        mListOfLocationData = new ArrayList<>();
        mFirstSeq = 0;
        // On a read error the list stays empty.
        readStore();
    }

    public static LocationStore getInstance() {
        synchronized (_lock) {
            if (instance == null) {
                instance = new LocationStore();
            }
            return instance;
        }
    }

    public void addLocation(LocationData locationData) {
        if (locationData == null) {
            return;
        }
        synchronized (_lock) {
            mListOfLocationData.add(locationData);
            // Dropping the oldest advances mFirstSeq, so a savepoint handed out earlier still
            // covers the same positions.
            while (mListOfLocationData.size() > MAX_STORED_LOCATION_COUNT) {
                mListOfLocationData.remove(0);
                mFirstSeq++;
            }
            writeStore();
        }
    }

    public GetData get() {
        synchronized (_lock) {
            // The savepoint is the sequence number just past the newest position. With mFirstSeq
            // 10 and 3 positions it is 13, and clear(13) removes sequences 10 to 12.
            long savepoint = mFirstSeq + mListOfLocationData.size();
            return new GetData(savepoint, new ArrayList<>(mListOfLocationData));
        }
    }

    /**
     * Removes the positions taken by the get() that returned this savepoint (and any older one).
     */
    public void clear(long savepoint) {
        synchronized (_lock) {
            int removed = 0;
            // Stops at the first position at or after the savepoint, so positions added later
            // stay. A savepoint that has already been passed removes nothing.
            while (!mListOfLocationData.isEmpty() && mFirstSeq < savepoint) {
                mListOfLocationData.remove(0);
                mFirstSeq++;
                removed++;
            }
            if (removed > 0) {
                writeStore();
            }
            Logger.d(TAG, "clear savepoint " + savepoint + ": removed " + removed + ", left " + mListOfLocationData.size());
        }
    }

    public void clearAll() {
        synchronized (_lock) {
            // mFirstSeq advances so that savepoints handed out earlier never reach positions added
            // after this.
            mFirstSeq += mListOfLocationData.size();
            mListOfLocationData.clear();
            writeStore();
        }
    }

    public int size() {
        synchronized (_lock) {
            return mListOfLocationData.size();
        }
    }

    @SuppressWarnings("unchecked")
    private void readStore() {
        FileInputStream fis = null;
        try {
            App app = App.getInstance();
            if (app != null && app.getFileStreamPath(STORE_FILE_NAME).exists()) {
                fis = app.openFileInput(STORE_FILE_NAME);
                ObjectInputStream ois = new ObjectInputStream(fis);
                // Read in the same order writeStore() writes: the long first, then the list.
                mFirstSeq = ois.readLong();
                ArrayList<LocationData> list = (ArrayList<LocationData>) ois.readObject();
                if (list != null) {
                    mListOfLocationData = list;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e, "readStore");
        } finally {
            try { if (fis != null) fis.close(); } catch (Exception e) { }
        }
    }

    private void writeStore() {
        FileOutputStream fos = null;
        try {
            App app = App.getInstance();
            if (app == null) {
                return;
            }
            fos = app.openFileOutput(STORE_FILE_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeLong(mFirstSeq);
            oos.writeObject(mListOfLocationData);
            oos.flush();
        } catch (Exception e) {
            Logger.e(TAG, e, "writeStore");
        } finally {
            try { if (fos != null) fos.close(); } catch (Exception e) { }
        }
    }

    /**
     * Snapshot returned by get(): the positions and the savepoint to pass to clear().
     */
    public static final class GetData {

        private final long savepoint;
        private final ArrayList<LocationData> data;

        public GetData(long savepoint, ArrayList<LocationData> data) {
            this.savepoint = savepoint;
            this.data = data;
        }

        public long getSavepoint() {
            return savepoint;
        }

        public ArrayList<LocationData> getData() {
            return data;
        }
    }
}
