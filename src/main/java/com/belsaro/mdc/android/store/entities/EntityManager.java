/*
 * Stores and reads table-like records whose layout is a JSON schema kept per table name. The
 * schema's "keys" object gives typed key fields with an order, and its "fields" object gives the
 * other typed fields. Writes and deletes split each JSON record into ordered key parts and non-key
 * fields, join the key parts with "|" into one record key, and hand one Entity per non-key field
 * to the entity DAO. Scans do the reverse: they split stored keys, convert values to their schema
 * types through ScanRecord, and collect rows into a ScanResult that renders as JSON.
 */
package com.belsaro.mdc.android.store.entities;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.BooleanUtils;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.dao.AExtDAOEntity;
import com.belsaro.mdc.android.store.dao.AExtDAOEntityDef;
import com.belsaro.mdc.android.store.dao.callback.ScanEntityCallback;
import com.belsaro.mdc.android.store.datamodel.Entity;
import com.belsaro.mdc.android.store.datamodel.EntityDef;
import com.belsaro.mdc.android.store.datamodelext.EntityExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and each call reads the schema afresh through AppDb, so nothing is cached
 * between calls; only the FieldDef objects built within a single scan are mutated.
 */
public class EntityManager {

    public static final String TAG = "ENTITY_MANAGER";
    private static final boolean DEBUG = false;

    /**
     * Joins key parts into one record key on write and splits it again on scan; e.g. parts "7" and
     * "B" become "7|B".
     */
    private static final String KEY_FIELD_SEPARATOR = "|";

    // CREATE DEFINITION METHODS
    public static void upsertDefinition(String tabname, String defAsJSON) throws Exception {
        AExtDAOEntityDef eDAOEntityDefs = AppDb.getInstance().getDAOFactory().getDAOEntityDef();
        EntityDef eEDef = eDAOEntityDefs.getRecord(tabname);
        if (eEDef==null) {
            eDAOEntityDefs.insertRecord(new EntityDef(defAsJSON, tabname), false);
        } else {
            eEDef.setDef(defAsJSON);
            eDAOEntityDefs.updateRecord(eEDef, true);
        }
    }

    /**
     * Never throws: a missing definition or unparsable text is logged as a warning and yields
     * null, which every caller here turns into an emptySchemaException.
     */
    public static JSONObject getDefinition(String tabname) {
        JSONObject jDef = null;
        try {
            String jsonDef = getDefinitionAsJson(tabname);
            Logger.d(TAG, "EntityDefinition({}): {}", tabname, jsonDef);
            jDef = new JSONObject(jsonDef);
        } catch (Exception e) {
            Logger.w(TAG, "getDefinition() {}", e.getMessage());
        }
        return jDef;
    }

    /**
     * Collects the rows the DAO scan reports for the table and reckey, each as an Object[] of
     * typed values; keyOnly limits each row to its key parts. A non-empty filter is applied per
     * row, and rows whose filtering throws are logged and dropped. Failures reported through
     * onException are only logged, so the caller gets whatever was collected rather than an
     * exception.
     */
    public static ScanResult scan(String tabname, String reckey, HashMap<String, Object> filter, boolean keyOnly) throws EntityException {
        long tStart = System.currentTimeMillis();

        if (tabname==null || tabname.length()==0) throw EntityException.emptyTabnameException();
        JSONObject jDef = getDefinition(tabname);
        if (jDef==null) throw EntityException.emptySchemaException(tabname);
        // Key definitions are indexed by their schema "order"; a null map means the schema has no
        // usable "keys" section.
        HashMap<Integer, FieldDef> hmKeysDef = getKeysDef(jDef);
        if (hmKeysDef==null) throw EntityException.emptySchemaException(tabname);
        HashMap<String, FieldDef> hmFieldsDef = getFieldsDef(jDef);

        // With a single key part the stored key is used whole; with more it is split on the
        // separator.
        final boolean compositeKey = hmKeysDef.size()>1;

        // Key columns are registered up front, so even an empty scan reports them; non-key columns
        // are added only while rows are read, so a scan with no rows, or with keyOnly set, lists
        // keys alone.
        ScanResult scanResult = new ScanResult(tabname);
        for (FieldDef fdef: hmKeysDef.values()){
            scanResult.addField(fdef);
        }
        AExtDAOEntity eDAOEntity = AppDb.getInstance().getDAOFactory().getDAOEntity();
        eDAOEntity.scan(tabname, reckey, new ScanEntityCallback(){

            @Override
            public boolean onEntity(EntityExt entityExt) {

                // One ScanRecord per stored row; position counts the columns written so far and is
                // copied into the shared FieldDef so its serialized position matches the index of
                // its value in the row array.
                ScanRecord record = new ScanRecord();

                String key = entityExt.getKey();
                StringTokenizer keyTokens;
                int position = 1;

                if (compositeKey) {
                    position = 0;
                    // For key "10|A" with orders 0 and 1, token 1 maps to the order-0 key and
                    // token 2 to the order-1 key, giving positions 0 and 1 and leaving position at
                    // 2 for the fields. A token with no key definition at that index is skipped
                    // without advancing position.
                    keyTokens = new StringTokenizer(key, KEY_FIELD_SEPARATOR);
                    for (int idx=0, len=keyTokens.size(); idx<len; idx++) {
                        // the tokenizer is indexed from 1
                        String tokValue = keyTokens.getString(idx+1);
                        FieldDef fieldDef = hmKeysDef.get(idx);
                        if (fieldDef!=null){
                            fieldDef.position = position;
                            record.put(fieldDef.name, tokValue, fieldDef.type);
                            position += 1;
                        } else {
                            Logger.w(TAG, "scan().onRecordOrFinish() no keydef found for position {}", idx);
                        }
                    }
                } else {
                    // The single key must have order 0; it then takes position 0 and fields start
                    // at 1, whereas a missing definition leaves the key out and fields start at 0.
                    FieldDef fieldDef = hmKeysDef.get(0);
                    if (fieldDef!=null){
                        fieldDef.position = 0;
                        record.put(fieldDef.name, key, fieldDef.type);
                    } else {
                        Logger.w(TAG, "scan().onRecordOrFinish() no keydef found for position 0");
                        position = 0;
                    }
                }

                // hmFieldsDef is not modified during the scan, so its iteration order, and thus
                // the column order, is the same for every row and matches the order in which
                // addField registers the columns.
                if (!keyOnly) {
                    for (String fieldName: hmFieldsDef.keySet()){
                        FieldDef fieldDef = hmFieldsDef.get(fieldName);
                        String fieldValue = entityExt.getValue(fieldName);
                        if (fieldDef!=null){
                            scanResult.addField(fieldDef);
                            fieldDef.position = position;
                            record.put(fieldName, fieldValue, fieldDef.type);
                            position += 1;
                        }
                    }
                }

                // A row is kept only if put was called at least once; a row whose only key has no
                // definition, read with keyOnly, stays empty and is dropped.
                if (!record.empty) {
                    try {
                        if (filter!=null&&!filter.isEmpty()) {
                            // The filter sees the name-to-typed-value map rather than the
                            // positional array, so it can test any column by name.
                            boolean acceptRecord = EntityFilter.filterRecord(record.record, filter);
                            if (acceptRecord) {
                                scanResult.addValue(record.getValue());
                            }
                        } else {
                            scanResult.addValue(record.getValue());
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e, "scan().onRecordOrFinish() apply filter");
                    }
                }
                return false;
            }

            @Override
            public void onException(Exception e) {
                Logger.e(TAG, e, "scan().onException()");
            }
        });

        Logger.d(TAG, "scan() tabname: {}, compositekey:{}, reckey: {}, filter: {}, entity count: {}, timespent: {}", tabname, compositeKey, reckey, filter, scanResult.getRecordsCount(), System.currentTimeMillis()-tStart);
        return scanResult;
    }

    /*
    INSERT/UPDATE/DELETE RECORDS METHODS
     */
    public static void upsert(String tabname, JSONArray recordArray) throws EntityException {
        if (tabname==null || tabname.length()==0) throw EntityException.emptyTabnameException();
        if (recordArray==null || recordArray.length()==0) throw EntityException.emptyKeysException();
        JSONObject jDef = getDefinition(tabname);
        if (jDef==null) throw EntityException.emptySchemaException(tabname);
        HashMap<Integer, FieldDef> hmKeys = getKeysDef(jDef);
        if (hmKeys==null) throw EntityException.emptySchemaException(tabname);
        HashMap<String, FieldDef> hmFields = getFieldsDef(jDef);

        // Reverse index of the key definitions, field name to order, so each record field is
        // classified with one lookup.
        HashMap<String, Integer> tempHmKey = new HashMap<>(); // HashMap temporanea costruita da hmKeys (con FIELDNAME come key e POSITION come value)
        for (int pos: hmKeys.keySet()) {
            tempHmKey.put(hmKeys.get(pos).name, pos);
        }

        AExtDAOEntity eDAO = AppDb.getInstance().getDAOFactory().getDAOEntity();

        try {
            List<Entity> dbRecords = new ArrayList<>();

            for (int r=0, len=recordArray.length(); r<len; r+=1) {

                JSONObject record;
                List<Entity> dbRecord = new ArrayList<>();

                try {
                    record = recordArray.getJSONObject(r);
                } catch (JSONException jsonException) {
                    Logger.d(TAG, "upsert skip record index {} is null", r);
                    continue;
                }

                // One slot per key part, filled by order; a slot left null means the record lacks
                // that key field.
                String keyValues[] = new String[hmKeys.size()];

                Iterator<String> iRecord = record.keys();
                while(iRecord.hasNext()) {
                    String fieldname = iRecord.next();
                    // Values are kept as text here; their schema type is applied only when
                    // scanning.
                    String fieldvalue = record.getString(fieldname);

                    if (tempHmKey.containsKey(fieldname)) {
                        // 1. è una chiave
                        int position = tempHmKey.get(fieldname);
                        keyValues[position] = fieldvalue;
                    } else if (hmFields.containsKey(fieldname)) {
                        // 2. è un campo del nostro record/schema
                        Entity dbField = new Entity();
                        dbField.setField(fieldname); // we can check the field validity
                        dbField.setValue(fieldvalue); // we can check the field value with its schema
                        dbRecord.add(dbField);
                    } else {
                        // 3. il campo non fa parte del nostro schema è un WRONG FIELD
                        throw EntityException.wrongFieldException(record.toString());
                    }
                }

                // 4. if don't have a valid key we have a WRONG KEY
                String reckey = null;
                try {
                    // A missing key part is reported with the whole record text rather than the
                    // key name that getReckeyFromStringArray puts in its own exception.
                    reckey = getReckeyFromStringArray(hmKeys, keyValues);
                } catch (EntityException e) {
                    throw EntityException.wrongKeyException(record.toString());
                }

                // 5. add key and tabname to the entities
                for (Entity dbField: dbRecord) {
                    dbField.setTabname(tabname);
                    dbField.setReckey(reckey);
                }

                // add entity to the list
                dbRecords.addAll(dbRecord);
            }

            // lo strumento non tiene conto dei valori precedenti del reckey (non è possibile fare un update generico)

            // salvo tutto
            eDAO.upsert(dbRecords);

        } catch (EntityException e) {
            // Validation errors from the loop pass through unchanged instead of being wrapped as
            // database errors.
            throw e;
        } catch (Exception e) {
            throw EntityException.databaseException(e);
        }
    }

    /**
     * Parses records exactly as upsert does, then deletes one stored entity per non-key field
     * given, so a field is removed only when the record names it alongside the full key; a record
     * carrying only its key deletes nothing. Entities are deleted one call at a time, and an
     * exception stops the loop and is wrapped as a database exception.
     */
    public static void delete(String tabname, JSONArray recordArray) throws EntityException {
        if (tabname==null || tabname.length()==0) throw EntityException.emptyTabnameException();
        if (recordArray==null || recordArray.length()==0) throw EntityException.emptyKeysException();
        JSONObject jDef = getDefinition(tabname);
        if (jDef==null) throw EntityException.emptySchemaException(tabname);
        HashMap<Integer, FieldDef> hmKeys = getKeysDef(jDef);
        if (hmKeys==null) throw EntityException.emptySchemaException(tabname);
        HashMap<String, FieldDef> hmFields = getFieldsDef(jDef);

        HashMap<String, Integer> tempHmKey = new HashMap<>(); // HashMap temporanea costruita da hmKeys (con FIELDNAME come key e POSITION come value)
        for (int pos: hmKeys.keySet()) {
            tempHmKey.put(hmKeys.get(pos).name, pos);
        }

        AExtDAOEntity eDAO = AppDb.getInstance().getDAOFactory().getDAOEntity();

        try {
            List<Entity> dbRecords = new ArrayList<>();

            for (int r=0, len=recordArray.length(); r<len; r+=1) {

                JSONObject record;
                List<Entity> dbRecord = new ArrayList<>();

                try {
                    record = recordArray.getJSONObject(r);
                } catch (JSONException jsonException) {
                    Logger.d(TAG, "upsert skip record index {} is null", r);
                    continue;
                }

                String keyValues[] = new String[hmKeys.size()];

                Iterator<String> iRecord = record.keys();
                while(iRecord.hasNext()) {
                    String fieldname = iRecord.next();
                    String fieldvalue = record.getString(fieldname);

                    if (tempHmKey.containsKey(fieldname)) {
                        // 1. è una chiave
                        int position = tempHmKey.get(fieldname);
                        keyValues[position] = fieldvalue;
                    } else if (hmFields.containsKey(fieldname)) {
                        // 2. è un campo del nostro record/schema
                        Entity dbField = new Entity();
                        dbField.setField(fieldname); // we can check the field validity
                        dbField.setValue(fieldvalue); // we can check the field value with its schema
                        dbRecord.add(dbField);
                    } else {
                        // 3. il campo non fa parte del nostro schema è un WRONG FIELD
                        throw EntityException.wrongFieldException(record.toString());
                    }
                }

                // 4. if don't have a valid key we have a WRONG KEY
                String reckey = null;
                try {
                    reckey = getReckeyFromStringArray(hmKeys, keyValues);
                } catch (EntityException e) {
                    throw EntityException.wrongKeyException(record.toString());
                }

                // 5. add key and tabname to the entities
                for (Entity dbField: dbRecord) {
                    dbField.setTabname(tabname);
                    dbField.setReckey(reckey);
                }

                // add entity to the list
                dbRecords.addAll(dbRecord);
            }

            // cancello tutto
            for(Entity entity: dbRecords){
                eDAO.deleteRecord(entity);
            }

        } catch (EntityException e) {
            throw e;
        } catch (Exception e) {
            throw EntityException.databaseException(e);
        }
    }

    /**
     * Takes record keys directly and, unlike the other operations, neither checks the table name
     * nor reads the schema.
     */
    public static void delete(String tabname, ArrayList<String> keysArray) throws EntityException {
        if (keysArray == null || keysArray.size()==0) throw EntityException.emptyKeysException();
        AExtDAOEntity eDAO = AppDb.getInstance().getDAOFactory().getDAOEntity();
        try {
            eDAO.deleteByKeys(tabname, keysArray);
        } catch (Exception e) {
            Logger.e(TAG, e, "delete()");
            throw EntityException.databaseException(e);
        }
    }

    /*
    PRIVATE METHODS
     */

    private static HashMap<Integer, FieldDef> getKeysDef(JSONObject jDef) {
        HashMap<Integer, FieldDef> hmKeys = null;

        try {
            JSONObject jKeyDef = jDef.getJSONObject("keys");
            Iterator<String> iKeyDef = jKeyDef.keys();
            while(iKeyDef.hasNext()) {
                String fieldname = iKeyDef.next();
                JSONObject jFieldDef = jKeyDef.getJSONObject(fieldname);
                String defType = jFieldDef.getString("type");
                int defOrder = jFieldDef.getInt("order");
                // The type name is matched case-insensitively against the enum names, so "int" and
                // "INT" both give INT; any other name falls back to STRING.
                FieldType type = FieldType.STRING;
                if (defType.equalsIgnoreCase(FieldType.FLOAT.toString())){
                    type = FieldType.FLOAT;
                } else if (defType.equalsIgnoreCase(FieldType.INT.toString())){
                    type = FieldType.INT;
                } else if (defType.equalsIgnoreCase(FieldType.BOOL.toString())){
                    type = FieldType.BOOL;
                } else if (defType.equalsIgnoreCase(FieldType.UTC_TIMESTAMP.toString())){
                    type = FieldType.UTC_TIMESTAMP;
                } else if (defType.equalsIgnoreCase(FieldType.JSON.toString())){
                    type = FieldType.JSON;
                }

                if (hmKeys==null) hmKeys = new HashMap<>();
                hmKeys.put(defOrder, new FieldDef(fieldname, FieldCategory.K, type));
            }
        } catch (Exception e) {
            Logger.e(TAG, e, "getFieldDefs()");
        }
        return hmKeys;
    }

    /**
     * Unlike getKeysDef this always returns a map, empty when the "fields" section is missing, so
     * a schema without fields still accepts key-only records; a malformed entry stops parsing with
     * the entries read so far.
     */
    private static HashMap<String, FieldDef> getFieldsDef(JSONObject jDef) {
        HashMap<String, FieldDef> hmFields = new HashMap<>();

        try {
            JSONObject jFieldDef = jDef.getJSONObject("fields");
            Iterator<String> iFieldDef = jFieldDef.keys();
            while(iFieldDef.hasNext()) {
                String fieldname = iFieldDef.next();
                JSONObject jItem = jFieldDef.getJSONObject(fieldname);
                String defType = jItem.getString("type");
                FieldType type = FieldType.STRING;
                if (defType.equalsIgnoreCase(FieldType.FLOAT.toString())){
                    type = FieldType.FLOAT;
                } else if (defType.equalsIgnoreCase(FieldType.INT.toString())){
                    type = FieldType.INT;
                } else if (defType.equalsIgnoreCase(FieldType.BOOL.toString())){
                    type = FieldType.BOOL;
                } else if (defType.equalsIgnoreCase(FieldType.UTC_TIMESTAMP.toString())){
                    type = FieldType.UTC_TIMESTAMP;
                } else if (defType.equalsIgnoreCase(FieldType.JSON.toString())){
                    type = FieldType.JSON;
                }

                hmFields.put(fieldname, new FieldDef(fieldname, FieldCategory.F, type));
            }
        } catch (Exception e) {
            Logger.e(TAG, e, "getFieldDefs()");
        }
        return hmFields;
    }

    /**
     * Joins the parts in index order, prefixing every part after the first with the separator;
     * e.g. ["7","B","x"] gives "7|B|x" and an empty array gives "". A null part aborts with a
     * wrong-key exception naming that order's key field, or "Undefined" when no definition exists
     * at that index.
     */
    private static String getReckeyFromStringArray(HashMap<Integer, FieldDef> hmKeys, String strArr[]) throws EntityException {
        StringBuilder reckey = new StringBuilder();
        for (int i=0, len=strArr.length; i<len; i+=1) {
            String nextPart = strArr[i];
            if (nextPart!=null) {
                if (i!=0) {
                    nextPart = KEY_FIELD_SEPARATOR + nextPart;
                }
                reckey.append(nextPart);
            } else {
                String pkName = "Undefined";
                try {
                    FieldDef definition = hmKeys.get(i);
                    pkName = definition.name;
                } catch (Exception e) {
                    Logger.e(TAG, e, "getReckeyFromStringArray()");
                }
                throw EntityException.wrongKeyException(pkName);
            }
        }
        return reckey.toString();
    }

    /*
    GET/SET METHODS
     */
    private static String getDefinitionAsJson(String tabname) {
        // If getRecord returns null the getDef call throws, which is caught, so a missing
        // definition returns null rather than throwing.
        AExtDAOEntityDef eDAOEntityDefs = AppDb.getInstance().getDAOFactory().getDAOEntityDef();
        String jsonDef = null;
        try {
            EntityDef eEntityDef = eDAOEntityDefs.getRecord(tabname);
            jsonDef = eEntityDef.getDef();
        } catch (Exception e) {
            Logger.w(TAG, "getDefinition() {}", e.getMessage());
        }
        return jsonDef;
    }

    /*
     * INTERNAL CLASS
     */

    private enum FieldType {
        /**
         * Column types a schema can declare; the conversion for each is done in ScanRecord.put.
         */
        INT, FLOAT, STRING, BOOL, UTC_TIMESTAMP, JSON
    }

    private enum FieldCategory {
        K,F // k is for key and f is for fields
    }

    /**
     * position is mutable and shared: scan overwrites it on every row with the index its value
     * takes in the row array.
     */
    private static class FieldDef {
        private final String name;
        private final FieldCategory category;
        private final FieldType type;
        private int position = 0;

        public FieldDef(String name, FieldCategory category, FieldType fieldType ) {
            this.name = name;
            this.category = category;
            this.type = fieldType;
        }
    }

    /**
     * Result of a scan: fields lists each column once, and each entry of records is an Object[]
     * whose values follow the column order scan keeps.
     */
    public static class ScanResult {

        private final String tabname;
        private final ArrayList<FieldDef> fields;
        private final ArrayList<Object[]> records;
        private final ArrayList<String> fieldsName;

        ScanResult(String tabname) {
            this.tabname = tabname;
            this.fields = new ArrayList<>();
            this.records = new ArrayList<>();
            this.fieldsName = new ArrayList<>();
        }

        /**
         * Deduplicates by field name because scan calls this for every row; the first registration
         * fixes the column order.
         */
        void addField(FieldDef fieldDef) {
            if (!fieldsName.contains(fieldDef.name)){
                fieldsName.add(fieldDef.name);
                fields.add(fieldDef);
            }
        }

        void addValue(Object[] record){
            records.add(record);
        }

        @JsonIgnore
        public int getFieldsCount() {
            return fields.size();
        }

        @JsonIgnore
        public int getRecordsCount() {
            return records.size();
        }

        public String toJson(boolean pretty) {
            ObjectMapper om = new ObjectMapper();
            om.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

            ObjectWriter ow = pretty?om.writerWithDefaultPrettyPrinter():om.writer();

            try {
                return ow.writeValueAsString(this);
            } catch (JsonProcessingException e) {
                Logger.e(TAG, e, "ScanResult.toJson()");
                return "{}";
            }
        }

        @Override
        public String toString() {
            return toJson(true);
        }

    }

    /**
     * Holds one row twice: record maps names to typed values for filtering, and recordValues keeps
     * the same values in insertion order for the result array.
     */
    private static class ScanRecord {

        private final HashMap<String,Object> record;
        private final ArrayList<Object> recordValues;
        /**
         * True until the first put, even if that put fails to convert its value.
         */
        private boolean empty;

        ScanRecord(){
            this.empty = true;
            this.record = new HashMap<>();
            this.recordValues=new ArrayList<>();
        }

        /**
         * Copies the values into an array in the order put was called, which is the column order
         * scan tracks with position.
         */
        Object[] getValue(){
            Object[] toReturn = new Object[recordValues.size()];
            final Iterator<Object> iterator=recordValues.iterator();
            int i=0;
            while (iterator.hasNext()) {
                toReturn[i] = iterator.next();
                i++;
            }
            return toReturn;
        }

        /**
         * Converts the stored text to the declared type with the library helpers: FLOAT yields a
         * Double, INT and UTC_TIMESTAMP a long, BOOL a boolean, and JSON and STRING keep the text
         * unchanged.
         */
        void put(String fieldname, String fieldValue, FieldType fieldType){
            this.empty = false;
            switch (fieldType) {
                case INT:
                    try {
                        long currentField = NumberUtils.toLong(fieldValue);
                        record.put(fieldname, currentField);
                        recordValues.add(currentField);
                    } catch (Exception e) {
                        // When INT conversion throws, the value is logged and added to neither
                        // collection.
                        Logger.e(TAG, "putValueInRecord {} INT error {},{}", record, fieldname, (int) NumberUtils.toDouble(fieldValue));
                    }
                    break;
                case FLOAT:
                    Double currentFloat = NumberUtils.toDouble(fieldValue);
                    record.put(fieldname, currentFloat);
                    recordValues.add(currentFloat);
                    break;
                case BOOL:
                    boolean boolValue = BooleanUtils.toBool(fieldValue);
                    record.put(fieldname, boolValue);
                    recordValues.add(boolValue);
                    break;
                case UTC_TIMESTAMP:
                    long longValue = NumberUtils.toLong(fieldValue);
                    record.put(fieldname, longValue);
                    recordValues.add(longValue);
                    break;
                case JSON:
                    record.put(fieldname, fieldValue);
                    recordValues.add(fieldValue);
                    break;
                default:
                    record.put(fieldname, fieldValue);
                    recordValues.add(fieldValue);
                    break;
            }
        }
    }
}
