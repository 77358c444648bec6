/*
 * Exposes a table-based record store to React JavaScript as promise-returning bridge methods,
 * keyed by a table name. Reads (get, count, scan, scanAll) each run EntityManager.scan on a new
 * thread, so the bridge call returns at once and the promise settles later. Writes
 * (upsertDefinition, upsert, deleteRecord) and getDefinition run on the calling thread. An
 * EntityException is rejected with its own code and message, and any other exception is passed to
 * reject as is.
 */
package com.belsaro.mdc.android.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.store.dao.AExtDAOEntityDef;
import com.belsaro.mdc.android.store.datamodel.EntityDef;
import com.belsaro.mdc.android.store.entities.EntityException;
import com.belsaro.mdc.android.store.entities.EntityManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntityModuleMdcReact extends AModuleMdcReact {

	public static final String TAG = "ENTITY_MODULE";
	public static final String NAME = "EntityModule";


	public EntityModuleMdcReact(@NonNull ReactApplicationContext reactApplicationContext, @NonNull FrmMdcApp frmMdcApp, String reactJsName) {
		super(reactApplicationContext, frmMdcApp, reactJsName);
	}

	@ReactMethod
	public void upsertDefinition(String definition, final String tabname, final Promise promise){
		// Saves the definition for the table through the entity-definition DAO; the second
		// argument to massiveInsertOrReplaceRecord is always true here.
		final AExtDAOEntityDef daoDef = AppDb.getInstance().getDAOFactory().getDAOEntityDef();
		final EntityDef entityDef = new EntityDef(definition, tabname);

		try {
			daoDef.massiveInsertOrReplaceRecord(entityDef, true);
			promise.resolve(null);

		} catch (Exception e) {
			// Failures are wrapped by EntityException.databaseException before rejection, so the
			// JS side never sees the raw exception code.
			promise.reject(EntityException.databaseException(e));
		}
	}

	@ReactMethod
	public void getDefinition(final String tabname, final Promise promise){
		// A missing definition resolves to null rather than rejecting; otherwise JS receives the
		// definition as a JSON string, not an object.
		final JSONObject def = EntityManager.getDefinition(tabname);
		if(def == null) {
			promise.resolve(null);
			return;
		}
		promise.resolve(def.toString());
	}

	@ReactMethod
	public void get(final String tabname, final String reckey, final Promise promise){

		// An empty key is rejected synchronously, before any thread starts.
		if(StringUtils.isEmpty(reckey)) {
			final EntityException ex = EntityException.emptyKeyException();
			promise.reject(ex.getCode(), ex.getMessage(), ex);
			return;
		}

		Thread t = new Thread(){
			@Override
			public void run() {
				try {
					// Looks up by key alone: there is no filter and full records are requested,
					// not only keys.
					EntityManager.ScanResult result = EntityManager.scan(tabname, reckey, null, false);
					// No match resolves to null, so JS can tell "not found" apart from a failure.
					if(result.getRecordsCount() == 0) {
						promise.resolve(null);

					} else {
						stringifyAndReturn(result, promise);
					}

				} catch (EntityException e) {
					promise.reject(e.getCode(), e.getMessage(), e);

				} catch (Exception e) {
					promise.reject(e);
				}
			}
		};
		t.start();
	}
	
	@ReactMethod
	public void count(final String tabname, final ReadableMap filter, final Promise promise){
		Thread t = new Thread(){
			@Override
			public void run() {
				try {
					// A null filter becomes a null map, so the scan counts every record in the
					// table.
					HashMap<String, Object> filterObj = filter == null ? null : filter.toHashMap();
					EntityManager.ScanResult result = EntityManager.scan(tabname, null, filterObj, false);
					promise.resolve(result.getRecordsCount());

				} catch (EntityException e) {
					promise.reject(e.getCode(), e.getMessage(), e);

				} catch (Exception e) {
					promise.reject(e);
				}
			}
		};
		t.start();
	}

	@ReactMethod
	public void scan(final String tabname, final ReadableMap filter, final boolean keysOnly, final Promise promise){

		// The timestamp is taken before validation and thread start, so the logged time includes
		// thread startup as well as the scan.
		long ts = System.currentTimeMillis();
		// Unlike count, scan rejects a null or empty filter; scanAll is the call for reading a
		// whole table.
		if(filter == null || filter.toHashMap().size() == 0) {
			final EntityException ex = EntityException.emptyFilterException(String.format("Filter %s is empty", filter));
			promise.reject(ex.getCode(), ex.getMessage(), ex);
			return;
		}

		Thread t = new Thread(){
			@Override
			public void run() {
				try {
					// The filter is converted to a map again here, on the worker thread.
					EntityManager.ScanResult result = EntityManager.scan(tabname, null, filter.toHashMap(), keysOnly);
					stringifyAndReturn(result, promise);
                    Logger.d(TAG, "scan({}) timeSpent: {}", tabname, (System.currentTimeMillis() - ts));

				} catch (EntityException e) {
					promise.reject(e.getCode(), e.getMessage(), e);

				} catch (Exception e) {
					promise.reject(e);
				}
			}
		};
		t.start();
	}

    @ReactMethod
    public void scanAll(final String tabname, final boolean keysOnly, final Promise promise){

        long ts = System.currentTimeMillis();
        Thread t = new Thread(){
            @Override
            public void run() {
                try {
                    EntityManager.ScanResult result = EntityManager.scan(tabname, null, null, keysOnly);
                    stringifyAndReturn(result, promise);
                    Logger.d(TAG, "scanAll({}) timeSpent: {}", tabname, (System.currentTimeMillis() - ts));

                } catch (EntityException e) {
                    promise.reject(e.getCode(), e.getMessage(), e);

                } catch (Exception e) {
                    // Only scanAll logs unexpected exceptions before rejecting them.
                    Logger.e(TAG, e, "scanAll({},{})", tabname, keysOnly);
                    promise.reject(e);
                }
            }
        };
        t.start();
    }

	@ReactMethod
	public void upsert(final String tabname, final String jsonRecords, final Promise promise){

		try {
			
			Logger.d(TAG, "jSonRecords: "+jsonRecords);
			// Text that is not a JSON array throws here and is rejected by the generic catch
			// below.
			JSONArray recs = new JSONArray(jsonRecords);
			// An empty array resolves at once without calling EntityManager.
			if(recs.length() == 0) {
				Logger.d(TAG, "upsert records is empty or null");
				promise.resolve(null);
				return;
			}

			long ts = System.currentTimeMillis();
			Logger.d(TAG, "upsert records size {}", recs.length());
			EntityManager.upsert(tabname, recs);
			Logger.d(TAG, "upsert done, timespent: {}", (System.currentTimeMillis() - ts));
			promise.resolve(null);

		} catch (EntityException e) {
			promise.reject(e.getCode(), e.getMessage(), e);

		} catch (Exception e) {
			promise.reject(e);
		}	
	}
	
	@ReactMethod
	public void deleteRecord(final String tabname, final String jsonReckeys, final Promise promise){
		try {
			
			JSONArray reckeys = null;
			try {
				// Parse errors are only logged, so a malformed key list leaves reckeys null;
				// nothing is deleted, but the promise still resolves.
				reckeys = new JSONArray(jsonReckeys);
			} catch (Exception e) {
				Logger.d(TAG, "deleteRecord parse jsonReckeys error ({})", e.getMessage());
			}
			
			if(reckeys != null && reckeys.length() > 0){
				ArrayList<String> keys = new ArrayList<String>();
				for(int i=0; i<reckeys.length(); i++){
					// Each array element is read as a string key; an element that cannot be read
					// throws and ends in the generic rejection.
					String k = reckeys.getString(i);
					keys.add(k);
				}
				EntityManager.delete(tabname, keys);
			}
			
			promise.resolve(null);
	
		} catch (EntityException e) {
			promise.reject(e.getCode(), e.getMessage(), e);

		} catch (Exception e) {
			promise.reject(e);
		}	
	}


	@Override
	@NonNull
	public String getName() {
		return NAME;
	}
}
