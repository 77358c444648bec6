/*
 * Stores key/value rows for a bundle, grouped under integer group ids, through the MagicData DAO
 * obtained from AppDb. A caller first gets a group id from createDataGroup, then adds or replaces
 * rows with upsertDataToDataGroup, and reads or deletes them by group or by category and key.
 * Finally it calls commitDataGroup, which moves each MDC_FILE row's file to the upload folder and
 * flags the whole group as modified inside one database transaction. Every method that takes a
 * group id rejects zero or below before touching the DAO, and DAO failures are rethrown as
 * ModuleException. All members are static and the constructor is private, so there is no instance
 * state.
 */
package com.belsaro.mdc.android.modules.support.magicdata;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.android.lib.util.JSonUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.modules.excepion.MagicDataModuleErrors;
import com.belsaro.mdc.android.modules.excepion.ModuleException;
import com.belsaro.mdc.android.store.dao.AExtDAOMagicData;
import com.belsaro.mdc.android.store.datamodel.MagicData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class MagicDataManager {

    public static final String TAG = "MAGIC_DATA_MANAGER";

    /**
     * Provider values compared in commitDataGroup; only MDC_FILE rows trigger file handling there.
     */
    private static final String PROVIDER_MDC_DATA ="MDC_DATA";
    private static final String PROVIDER_MDC_FILE ="MDC_FILE";
    /**
     * The only two execution types upsertDataToDataGroup accepts; the comparison is exact, so
     * "sync" in lowercase is rejected.
     */
    private static final String EXECUTION_TYPE_SYNC = "SYNC";
    private static final String EXECUTION_TYPE_ASYNC = "ASYNC";
    /**
     * Key under which the UUID DAO keeps the counter that createDataGroup draws new group ids
     * from.
     */
    private static final String UUID_KEY = "MAGIC_DATA";

    private MagicDataManager(){}

    /**
     * Each call takes the next value of the UUID_KEY counter; this method writes no MagicData row
     * itself.
     */
    public static int createDataGroup(){
        // Get a new group id
        return AppDb.getInstance().getDAOFactory().getDaoUuid().getNext(UUID_KEY);
    }

    /**
     * Returns the first row the DAO yields for the bundle and group, or null when the group has no
     * rows; group ids are stored as strings, hence String.valueOf.
     */
    public static MagicData getFirstRowOfDataGroup(String bundleId, int groupId) throws ModuleException {
        if (groupId <= 0) {
            // The groupId is not valid
            throw MagicDataModuleErrors.invalidDataGroupIdException();
        }

        AExtDAOMagicData mMagicDataDAO = AppDb.getInstance().getDAOFactory().getDAOMagicData();

        try {
            // The loop returns on its first pass, so only the first element is ever read.
            for (MagicData magicData : mMagicDataDAO.getRecord(bundleId, String.valueOf(groupId))) {
                return magicData;
            }
        } catch (Exception e) {
            throw MagicDataModuleErrors.deleteDataException(e);
        }
        return null;    // In the case that there are no rows for this bundleId-groupId
    }

    /**
     * Returns one representative row per group of the bundle, or null rather than an empty list
     * when the bundle has no rows.
     */
    public static List<MagicData> getFirstRowOfEveryDataGroup(String bundleId) throws ModuleException {
        // Get a handler on MagicDataDAO
        AExtDAOMagicData mMagicDataDAO = AppDb.getInstance().getDAOFactory().getDAOMagicData();

        try {
            // Iterate over all the records
            List<MagicData> result = new ArrayList<>();
            // Starts empty so the first row always differs from it and is kept.
            String groupId = "";
            for (MagicData magicData : mMagicDataDAO.getRecord(bundleId)) {
                // A new group is recognised only by a change of groupid from the previous row, so
                // this relies on the DAO returning a group's rows next to each other; groups
                // ordered 1,1,2,2 give two rows, while 1,2,1 would give three.
                if (!magicData.getGroupid().equals(groupId)) {
                    // Store only the first row for this groudId
                    result.add(magicData);
                    groupId = magicData.getGroupid();
                }
            }
            return (result.isEmpty()? null : result);

        } catch (Exception e) {
            throw MagicDataModuleErrors.deleteDataException(e);
        }
    }

    /**
     * Copies every row of the group into a new list; like the other readers it returns null, not
     * an empty list, when nothing matches.
     */
    public static List<MagicData> getRowsOfDataGroup(String bundleId, int groupId) throws ModuleException {
        if (groupId <= 0) {
            // The groupId is not valid
            throw MagicDataModuleErrors.invalidDataGroupIdException();
        }

        AExtDAOMagicData mMagicDataDAO = AppDb.getInstance().getDAOFactory().getDAOMagicData();

        try {
            List<MagicData> result = new ArrayList<>();
            for (MagicData magicData : mMagicDataDAO.getRecord(bundleId, String.valueOf(groupId))) {
                result.add(magicData);
            }
            return (result.isEmpty()? null : result);
        } catch (Exception e) {
            throw MagicDataModuleErrors.deleteDataException(e);
        }
    }

    /**
     * Removes the group's rows in a single DAO call keyed by bundle id and the group id as a
     * string.
     */
    public static void deleteDataGroup(String bundleId, int groupId) throws ModuleException {
        if (groupId <= 0) {
            // The groupId is not valid
            throw MagicDataModuleErrors.invalidDataGroupIdException();
        }

        AExtDAOMagicData mMagicDataDAO = AppDb.getInstance().getDAOFactory().getDAOMagicData();

        try {
            mMagicDataDAO.deleteRecord(bundleId, String.valueOf(groupId));
        } catch (Exception e) {
            throw MagicDataModuleErrors.deleteDataException(e);
        }
    }

    /**
     * Writes one row and returns its key. Checks run in the order group id, category, execution
     * type, so with several bad arguments only the first is reported. Category is checked
     * untrimmed here, so a category of only spaces is accepted.
     */
    public static String upsertDataToDataGroup(String bundleId, int groupId, String category, String key, String data, String executionType, String executionParams, String provider) throws ModuleException {
        if (groupId <= 0) {
            // The groupId is not valid
            throw MagicDataModuleErrors.invalidDataGroupIdException();
        }

        if (category.isEmpty()) {
            throw MagicDataModuleErrors.categoryEmptyException();
        }

        if (!executionType.equals(EXECUTION_TYPE_SYNC) && !executionType.equals(EXECUTION_TYPE_ASYNC)) {
            throw MagicDataModuleErrors.invalidExecutionTypeException();
        }

        // A blank or whitespace-only key is replaced by a random UUID string; the caller learns it
        // only from the return value.
        if (StringUtils.trim(key).isEmpty()) {
            key = UUID.randomUUID().toString();
        }

        // Fourteen-digit local timestamp, year first, to the second; a new formatter per call
        // because SimpleDateFormat instances are not thread-safe.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        MagicData magicData = new MagicData(bundleId, category, sdf.format(new Date()), data, executionParams, executionType, String.valueOf(groupId), key, provider);

        AExtDAOMagicData mMagicDataDAO = AppDb.getInstance().getDAOFactory().getDAOMagicData();

        try {
            // Insert is tried first and any exception, whatever its cause, falls through to an
            // update of the same row, which makes the method an upsert.
            mMagicDataDAO.insertRecord(magicData, false);       // Try to insert
            return key;
        } catch (Exception ee) {
            try {
                mMagicDataDAO.updateRecord(magicData, false);   // It failed: try to update
                return key;
            } catch (Exception e) {
                // The operation failed again: give up
                throw MagicDataModuleErrors.addDataException(e);
            }
        }
    }

    /**
     * Trims category and key before validation, so padded input still matches; returns the first
     * row in the category whose key equals the trimmed key, or null.
     */
    public static MagicData getDataFromDataGroup(String bundleId, int groupId, String category, String key) throws ModuleException {
        category = StringUtils.trim(category);
        key = StringUtils.trim(key);

        if (groupId <= 0) {
            // The groupId is not valid
            throw MagicDataModuleErrors.invalidDataGroupIdException();
        }
        if (category.isEmpty()) {
            throw MagicDataModuleErrors.categoryEmptyException();
        }
        if (key.isEmpty()) {
            throw MagicDataModuleErrors.keyEmptyException();
        }

        AExtDAOMagicData mMagicDataDAO = AppDb.getInstance().getDAOFactory().getDAOMagicData();

        try {
            for (MagicData magicData : mMagicDataDAO.getRecord(bundleId, String.valueOf(groupId), category)) {
                // Key comparison is exact and case-sensitive.
                if (magicData.getKey().equals(key)) {
                    return magicData;
                }
            }
            return null;    // No data was found
        } catch (Exception e) {
            throw MagicDataModuleErrors.deleteDataException(e);
        }
    }

    /**
     * Same lookup as getDataFromDataGroup, but deletes each matching row one by one and returns
     * how many were removed, 0 when none match.
     */
    public static int deleteDataFromDataGroup(String bundleId, int groupId, String category, String key) throws ModuleException {
        category = StringUtils.trim(category);
        key = StringUtils.trim(key);

        if (groupId <= 0) {
            // The groupId is not valid
            throw MagicDataModuleErrors.invalidDataGroupIdException();
        }
        if (category.isEmpty()) {
            throw MagicDataModuleErrors.categoryEmptyException();
        }
        if (key.isEmpty()) {
            throw MagicDataModuleErrors.keyEmptyException();
        }

        AExtDAOMagicData mMagicDataDAO = AppDb.getInstance().getDAOFactory().getDAOMagicData();
        int recordDeleted = 0;

        try {
            for (MagicData magicData : mMagicDataDAO.getRecord(bundleId, String.valueOf(groupId), category)) {
                if (magicData.getKey().equals(key)) {
                    // Deleting by row object means several rows sharing the key are all removed
                    // and each is counted.
                    mMagicDataDAO.deleteRecord(magicData);
                    recordDeleted++;
                }
            }
            return recordDeleted;
        } catch (Exception e) {
            throw MagicDataModuleErrors.deleteDataException(e);
        }
    }

    /**
     * Prepares a group for upload: file rows get their file copied or moved to the upload folder
     * and their data replaced by a generated name, then every row of the group is marked modified.
     * The group id is validated before the transaction opens, so an invalid id starts no
     * transaction.
     */
    public static void commitDataGroup(String bundleId, int groupId) throws ModuleException {
        if (groupId <= 0) {
            // The groupId is not valid
            throw MagicDataModuleErrors.invalidDataGroupIdException();
        }

        // Start a Database transaction
        AppDb.getInstance().beginTransaction("MAGIC_DATA_MANAGER commitDataGroup");

        AExtDAOMagicData mMagicDataDAO = AppDb.getInstance().getDAOFactory().getDAOMagicData();

        try {
            for (MagicData magicData : mMagicDataDAO.getRecord(bundleId, String.valueOf(groupId))) {

                if (magicData.getProvider().equals(PROVIDER_MDC_FILE)) {
                    // For MdcFile we must
                    // manage files: MOVE TO UPLOAD

                    // get parameters
                    boolean keepLocalCopy = false;
                    String executionParams = magicData.getExecutionparams();
                    // An empty params string leaves keepLocalCopy false; otherwise the JSON must
                    // hold a boolean keepLocalCopy and its negation is passed on, so
                    // {"keepLocalCopy":true} passes false. A missing or non-boolean entry throws
                    // and aborts the whole commit.
                    if (!executionParams.isEmpty()) {
                        JSONObject params = new JSONObject(executionParams);
                        keepLocalCopy = !params.getBoolean("keepLocalCopy"); // keepLocalCopy is reversed
                    }

                    // Get the local file name
                    String localFileName = magicData.getData();
                    // For file rows the data column holds a JSON ResourceDescriptor; its local
                    // URI, stripped of its protocol prefix, is the path handed to AppResources
                    // along with the row's identity.
                    AppResources.ResourceDescriptor rd = JSonUtils.jsonToObject(localFileName, AppResources.ResourceDescriptor.class);
                    localFileName = rd.getLocalUri();
                    String localFileNamePath = FileNameUtils.removeProtocol(localFileName);

                    // Copy the resource on the Application upload folder
                    AppResources.getInstance().copyOrMoveLocalResourceToUpload(localFileNamePath, magicData.getBundleid(), magicData.getGroupid(), magicData.getCategory(), magicData.getKey(), keepLocalCopy);

                    // Set the data field to a UUID representing the name of the file stored in the Upload folder
                    String uploadFName = UUID.randomUUID().toString().toUpperCase();
                    // The descriptor is replaced by an uppercase random UUID and the row is saved
                    // before the group is flagged as modified.
                    magicData.setData(uploadFName);
                    mMagicDataDAO.updateRecord(magicData, false);
                }

                // Other kind of Providers do not need to perform any additional operation

            }
            // Set all the data group as 'Modified' and ready to be send to the sever
            mMagicDataDAO.updateModified(bundleId, String.valueOf(groupId), 1);
        } catch (Exception e) {
            // On any failure the error is logged with bundle and group, the transaction is rolled
            // back and the cause is wrapped in a commit exception.
            Logger.e(TAG, e, "commitDataGroup({}, {})", bundleId, groupId);
            AppDb.getInstance().rollback("MAGIC_DATA_MANAGER commitDataGroup");
            throw MagicDataModuleErrors.commitDataException(e);
        } finally {
            // The finally block calls commit on both the success and the failure path.
            AppDb.getInstance().commit("MAGIC_DATA_MANAGER commitDataGroup");
        }
    }

}
