/*
 * Turns stored Bundle records into BundleExt objects by parsing each record's bundlevalues JSON
 * into the private BundleValues holder. Its fields are then copied into the BundleExt constructor.
 * Lookups by id, the ordered full list and the modified-record list all go through this parsing.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.mdc.android.store.datamodel.Bundle;
import com.belsaro.mdc.android.store.datamodelext.BundleExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AExtDAOBundle extends DAOBundle {

    private static final String TAG = "AEXT_DAO_BUNDLE";

    /**
     * Target type for JSONModel.fromJson on a bundle's bundlevalues text.
     */
    private class BundleValues extends JSONModel {
        private String androidFile;
        private int startOrder;
        private String buttonId;
        private String params;
    }

    protected AExtDAOBundle(SQLiteDatabase database) {
        super(database);
    }

    public List<BundleExt> getOrderedBundles() throws Exception {
        List<BundleExt> bundleList = new ArrayList<>();
        List<Bundle> recordList = super.getRecord();
        for (Bundle rec : recordList) {
            BundleExt bundle = createBundleExt(rec);
            bundleList.add(bundle);
        }
        // Ordering comes from BundleExt's own comparison; one unparsable record makes the whole
        // call throw before sorting.
        Collections.sort(bundleList);
        return bundleList;
    }

    public BundleExt getBundle(String bundleId) throws Exception {
        // Stays null when no record has this id.
        BundleExt bundle = null;
        Bundle rec = super.getRecord(bundleId);
        if (rec != null) {
            bundle = createBundleExt(rec);
        }
        return bundle;
    }

    public List<BundleExt> getModifiedRecords() throws Exception {
        List<BundleExt> bundleList = new ArrayList<>();
        List<Bundle> recordList = super.getModifiedRecord();
        for (Bundle rec : recordList) {
            String bundleId = rec.getBundleid();
            BundleValues values = JSONModel.fromJson(rec.getBundlevalues(), BundleValues.class);
            // Unlike createBundleExt, a record whose JSON fails to parse is skipped silently
            // instead of raising.
            if (values != null) {
                BundleExt bundle = new BundleExt(bundleId, values.androidFile, values.startOrder, values.buttonId, values.params);
                bundleList.add(bundle);
            }
        }
        return bundleList;
    }

    private BundleExt createBundleExt(Bundle bundle) throws Exception {
        String bundleId = bundle.getBundleid();
        String bundleValues = bundle.getBundlevalues();
        Logger.d(TAG, "bundleId: {}", bundleId);
        Logger.d(TAG, "bundleValues: {}", bundleValues);
        BundleValues values = JSONModel.fromJson(bundleValues, BundleValues.class);
        // A null parse result becomes an exception carrying the raw JSON, so the caller sees which
        // record failed.
        if (values == null) {
            throw new Exception("createBundleExt() Unable to parse bundlevalues json: " + bundleValues);
        }
        return new BundleExt(bundleId, values.androidFile, values.startOrder, values.buttonId, values.params);
    }
}
