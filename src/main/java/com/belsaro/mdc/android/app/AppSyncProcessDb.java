/*
 * Applies rows received from sync to the local database and serializes pending local changes for
 * upload. iudDb matches the table name against six AppDb tables, builds the matching bean from
 * named fields of each DataValues record, and either deletes it or inserts/replaces it through
 * that table's DAO; deleteDb and insertOrUpdateDb are the two entry points into it. DAO failures
 * are caught and logged per record, so a batch never stops midway. unloadData reads the modified
 * MagicData records and writes them as line-based text: a header block, then three lines per
 * record.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.android.lib.db.DAO2;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.store.dao.AExtDAOEntity;
import com.belsaro.mdc.android.store.datamodel.Bundle;
import com.belsaro.mdc.android.store.datamodel.Config;
import com.belsaro.mdc.android.store.datamodel.Entity;
import com.belsaro.mdc.android.store.datamodel.EntityDef;
import com.belsaro.mdc.android.store.datamodel.FormBase;
import com.belsaro.mdc.android.store.datamodel.FormConfig;
import com.belsaro.mdc.android.store.datamodel.MagicData;
import com.belsaro.mdc.android.sync.DataValues;

import java.util.List;

/**
 * Class for doing the database insert, update and delete
 */
class AppSyncProcessDb {

    public static final String TAG = "APP_SYNC_PROCESS_DB";

    AppSyncProcessDb(){
    }

    /**
     * Holds the serialized text returned by unloadData; data stays null until it is set.
     */
    static final class UnloadData {
        private String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    UnloadData unloadData(){
        UnloadData unloadData = new UnloadData();

        // Appending an empty string turns the StringBuilder into a String. With no modified
        // records the text still holds the six header lines, with a count of 0.
        String str = unloadMagicData() + "";
        unloadData.setData(str);

        return unloadData;
    }

    /**
     * Removes all stored data through AppDb, unlike deleteDb, which removes only the listed
     * records of one table.
     */
    void clearDb() {
        AppDb.getInstance().deleteAll();
    }

    void deleteDb(String tableName, List<DataValues> valuesList) {
        iudDb(true, tableName, valuesList);
    }

    void insertOrUpdateDb(String tableName, List<DataValues> valuesList) {
        iudDb(false, tableName, valuesList);
    }

    /**
     * Dispatches on the table name: each known table sends every record in the list to its own
     * handler, and a name matching none of the six tables is ignored without logging. A null
     * tableName throws NullPointerException from equals. Failures inside a handler are caught per
     * record, so one bad record does not stop the rest of the list.
     */
    private void iudDb(boolean bDelete, String tableName, List<DataValues> dataValuesList){

        if (tableName.equals(AppDb.TABLE_ENTITY.getName())){

            for (DataValues dataValues: dataValuesList) {
                iud_Entity(bDelete, dataValues);
            }

        }
        else if (tableName.equals(AppDb.TABLE_ENTITYDEF.getName())){

            for (DataValues dataValues: dataValuesList) {
                iud_EntityDef(bDelete, dataValues);
            }

        }
        else if (tableName.equals(AppDb.TABLE_CONFIGTABLE.getName())){

            for (DataValues dataValues: dataValuesList) {
                iud_ConfigTable(bDelete, dataValues);
            }
        }
        else if (tableName.equals(AppDb.TABLE_BUNDLE.getName())){

            for (DataValues dataValues: dataValuesList) {
                iud_Bundle(bDelete, dataValues);
            }
        }
        else if (tableName.equals(AppDb.TABLE_FORMBASE.getName())){

            for (DataValues dataValues: dataValuesList) {
                iud_FormBase(bDelete, dataValues);
            }
        }
        else if (tableName.equals(AppDb.TABLE_FORMCONFIG.getName())){

            for (DataValues dataValues: dataValuesList) {
                iud_FormConfig(bDelete, dataValues);
            }
        }

    }

    /**
     * Insert or update. Errors are caught
     */
    private void insertOrReplaceHelper(DAO2 dao, Object bean){
        insertOrReplaceHelper(dao, bean, false);
    }

    /**
     * cascade is forwarded to the DAO: Bundle, FormBase and FormConfig pass true, while EntityDef
     * and Config use the two-argument overload, which passes false. Any exception is logged and
     * swallowed, so callers never learn that a write failed.
     */
    private void insertOrReplaceHelper(DAO2 dao, Object bean, boolean cascade){
        try {
            dao.massiveInsertOrReplaceRecord(bean, cascade);
        }
        catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Deletes by handing the DAO a bean built from the incoming values; exceptions are logged and
     * not rethrown.
     */
    private void deleteHelper(DAO2 dao, Object bean) {
        // delete
        try {
            dao.deleteRecord(bean);
        }
        catch (Exception e) {
          Logger.e(TAG, "deleteHelper", e);
        }
    }

    /**
     * Entity rows are written through the entity DAO's upsert rather than insertOrReplaceHelper,
     * and each failure is logged with a label naming the delete or upsert path.
     */
    private void iud_Entity(boolean bDelete, DataValues dataValues) {

        // set values
        Entity bean = new Entity(dataValues.getStringValue("field"), 
                                 dataValues.getStringValue("reckey"), 
                                 dataValues.getStringValue("tabname"), 
                                 dataValues.getStringValue("value"));

        Logger.d(TAG, "iud_Entity {}"+ bean);

        AExtDAOEntity dao = AppDb.getInstance().getDAOFactory().getDAOEntity();

        if (bDelete) {
            // delete
            try {
                dao.deleteRecord(bean);
            }
            catch (Exception e) {
              Logger.e(TAG, "iud_Entity delete", e);
            }
        }
        else{            
            // upsert
            try {
                dao.upsert(bean, false);
            }
            catch (Exception e) {
              Logger.e(TAG, "iud_Entity upsert", e);
            }
        }
    }

    /**
     * The bean is built from the def and tabname fields, and the same bean serves both delete and
     * insert.
     */
    private void iud_EntityDef(boolean bDelete, DataValues dataValues) {
        // set values
        EntityDef bean = new EntityDef(dataValues.getStringValue("def"), 
                                       dataValues.getStringValue("tabname"));

        if (bDelete) {
            deleteHelper(AppDb.getInstance().getDAOFactory().getDAOEntityDef(), bean);
        }
        else {
            insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOEntityDef(), bean);
        }
    }

    /**
     * Config rows carry a parameter name and value taken from the paramname and paramvalue fields.
     */
    private void iud_ConfigTable(boolean bDelete, DataValues dataValues) {
        // set values
        Config bean = new Config(dataValues.getStringValue("paramname"), 
                                 dataValues.getStringValue("paramvalue"));

        if (bDelete) {
            deleteHelper(AppDb.getInstance().getDAOFactory().getDAOConfig(), bean);
        }
        else {
            insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOConfig(), bean);
        }
    }

    private void iud_Bundle(boolean bDelete, DataValues dataValues) {
        // set values
        Bundle bean = new Bundle(dataValues.getStringValue("bundleid"),
                                 dataValues.getStringValue("bundlevalues"));

        if (bDelete) {
            deleteHelper(AppDb.getInstance().getDAOFactory().getDAOBundle(), bean);
        }
        else {
            insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOBundle(), bean, true);
        }
    }

    private void iud_FormBase(boolean bDelete, DataValues dataValues) {
        FormBase bean = new FormBase(dataValues.getStringValue("control_name"), dataValues.getStringValue("definition"));

        if (bDelete) {
            deleteHelper(AppDb.getInstance().getDAOFactory().getDAOFormBase(), bean);
        }
        else {
            insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOFormBase(), bean, true);
        }
    }

    private void iud_FormConfig(boolean bDelete, DataValues dataValues) {
        FormConfig bean = new FormConfig(dataValues.getStringValue("forms"), 
                dataValues.getStringValue("label"), 
                dataValues.getStringValue("name"));

        if (bDelete) {
            deleteHelper(AppDb.getInstance().getDAOFactory().getDAOFormConfig(), bean);
        }
        else {
            insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOFormConfig(), bean, true);
        }
    }

    private StringBuilder unloadMagicData() {

        // The output starts with six header lines: TH with the table name and record count, T with
        // the table name, TF with the nine field names, TFT with their types, TKF with the four
        // key fields and TKT with their types, all parts separated by |?|.
        final StringBuilder unloadData = new StringBuilder();
        // retrieve list of modified record
        List<MagicData> list = AppDb.getInstance().getDAOFactory().getDAOMagicData().getModifiedRecord();
        // create the standard magicdata

        /* <TH> - Table Header ====================================================================*/
        unloadData.append("TH=magicdata|?|"+list.size()+"\n");
        /* <T> - Table definition */
        unloadData.append("T=magicdata\n");

        /* <TF> - Table fields */
        unloadData.append("TF=groupid|?|bundleid|?|category|?|categorykey|?|provider|?|data|?|executiontype|?|executionparams|?|clientts\n");

        /* <TFT> - Table field types */
        unloadData.append("TFT=3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3\n");

        /* <TKF> - Table fields of primary keys */
        unloadData.append("TKF=groupid|?|bundleid|?|category|?|categorykey\n");

        /* <TKT> - Table field types of primary keys */
        unloadData.append("TKT=3|?|3|?|3|?|3\n");
        
        // Each record adds three lines: RO=0, then V= with the nine values in TF order, then VK=
        // with the four key values. Two records therefore give 6 + 2 × 3 = 12 lines. Values are
        // concatenated as they are, so a null getter result appears as the text null.
        for (int i=0; i < list.size();i++){
            MagicData md = list.get(i);
            // VALUE
            String value = "V="+md.getGroupid()+"|?|"+md.getBundleid()+"|?|"+md.getCategory()+"|?|"+md.getKey()
                         + "|?|"+md.getProvider()+"|?|"+md.getData()+"|?|"+md.getExecutiontype() + "|?|"+md.getExecutionparams()
                         + "|?|"+md.getClientts()+"\n";
            // The categorykey column is filled from getKey, matching the fourth field of both TF
            // and TKF.
            String key   = "VK="+md.getGroupid()+"|?|"+md.getBundleid()+"|?|"+md.getCategory()+"|?|"+md.getKey()+"\n";

            // RO: 0
            unloadData.append("RO=0\n");
            unloadData.append(value);
            unloadData.append(key);
        }
         
        return unloadData;
    }
}
