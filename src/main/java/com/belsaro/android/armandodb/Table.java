/*
 * Stores one table as a folder with two files: a definition that maps each field name to a Field
 * holding its column index and data type, and a data file that maps each record key to a row of
 * string values. Both files are serialized with FST, and the data file is optionally
 * Zstd-compressed through Util. The definition is loaded in the constructor, while the data is
 * loaded lazily by _open on first access and dropped again by close. Each public method runs its
 * private counterpart, under _lock when THREAD_SAFE is set. A change rewrites the whole data file
 * at once unless a group operation or transaction is active; then the write waits for
 * _endGroupOperation or endTransaction.
 */
package com.belsaro.android.armandodb;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belsaro.android.lib.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.nustaq.serialization.FSTConfiguration;

public class Table {
    private static final boolean DEBUG = false;

    private static final boolean DEBUG_READ_DATA = false;
    private static final boolean DEBUG_WRITE_DATA = false;

    private static final String TAG = "ARMANDO_TABLE";
    private static final String DATA_FILE_EXT = "data";
    private static final String DEF_FILE_EXT = "def";
    /**
     * One shared FST configuration serializes both the definition map and the data map.
     */
    private static final FSTConfiguration FST = FSTConfiguration.createAndroidDefaultConfiguration();

    /**
     * Public read and write methods take this lock only when THREAD_SAFE is set, but the
     * constructor and close always take it.
     */
    private final Object _lock = new Object();

    /**
     * While either flag is set, _upsert and the delete methods change only the in-memory map and
     * leave the disk write to whoever clears the flag.
     */
    private AtomicBoolean inTransaction = new AtomicBoolean(false);
    private AtomicBoolean inGroupOperation = new AtomicBoolean(false);

    private final File folder;
    private final boolean AUTO_CLOSE;
    private final boolean COMPRESSED_FILE;
    private final boolean THREAD_SAFE;
    private final boolean GC_ON_CLOSE;
    /**
     * Field index is the column position inside every row array; new fields get the next index,
     * tableDef.size(), so indexes run 0..n-1.
     */
    private HashMap<String, Field> tableDef = null;
    /**
     * Record key to row values, all kept as strings; null while the table is closed, and rebuilt
     * from disk by _open.
     */
    private HashMap<String, String[]> tableData = null;
    /**
     * Set only after _loadData succeeds, and cleared by close; _writeDef and _writeData do nothing
     * while it is false.
     */
    private final AtomicBoolean isOpen = new AtomicBoolean(false);
    private final String name;

    /**
     * Counts row positions that failed to copy in _scan and _get, summed over the object's life
     * and never reset.
     */
    int totalUnmatchedRecordFieldCount = 0;

    /**
     * When canStartTransaction is true the table starts inside a transaction, so nothing is
     * written until endTransaction(true).
     */
    Table(File rootFolder, String tableName, boolean canStartTransaction, Config config) {
        // The folder uses the lower-cased name with Locale.ROOT, so "Users" and "users" share one
        // folder, while name keeps the caller's spelling for logs and Datasets.
        this.folder = new File(rootFolder, tableName.toLowerCase(Locale.ROOT));
        this.AUTO_CLOSE = config.isAutoClose();
        this.COMPRESSED_FILE = config.isCompress();
        this.THREAD_SAFE = config.isThreadSafe();
        this.GC_ON_CLOSE = config.isGcOnClose();

        if (!this.folder.exists() || !this.folder.isDirectory()) {
            try {
                FileUtils.forceMkdir(this.folder);
            } catch (Exception e) {
                throw ArmandoException.createTableFolderException(tableName, e);
            }
        }

        this.name = tableName;
        this.inTransaction.set(canStartTransaction);
        this.inGroupOperation.set(false);

        // Only the definition is read here; failures in folder creation or definition loading
        // surface as ArmandoException.
        try {
            synchronized (_lock) {
                _loadDef();
            }
        } catch (Exception e) {
            throw ArmandoException.loadTableDefinitionException(tableName, e);
        }
    }

    /**
     * Drops the in-memory rows without writing them, so any change not yet written is lost; the
     * next access reloads from the data file.
     */
    public void close() {
        synchronized (_lock) {
            if (this.tableData != null) {
                this.tableData.clear();
            }
            this.tableData = null;
            this.isOpen.set(false);
        }
        // System.gc() runs outside the lock, after the map is released.
        if (GC_ON_CLOSE) System.gc();
    }

    /**
     * The flag is a single boolean, not a counter: a second begin has no extra effect and the
     * first end clears it.
     */
    public void beginGroupOperation() {
        this.inGroupOperation.set(true);
    }

    public void endGroupOperation() {
        this._endGroupOperation(true);
    }

    /**
     * Scan all data without filter
     *
     * @return a {@link Dataset}
     */
    public Dataset scan() {
        return this.scan(null);
    }

    /**
     * Scan all data with filter
     *
     * @param filterJson a string of filter in json format
     * @return a {@link Dataset}
     */
    public Dataset scan(String filterJson) {
        // Both branches run the same code; only the locking differs.
        if (THREAD_SAFE) {
            synchronized (_lock) {
                return _scan(filterJson);
            }
        } else {
            return _scan(filterJson);
        }
    }

    /**
     * Get the data by key
     *
     * @param key
     * @return a {@link Dataset}
     */
    public Dataset get(String key) {
        if (THREAD_SAFE) {
            synchronized (_lock) {
                return _get(key);
            }
        } else {
            return _get(key);
        }
    }

    /**
     * Insert or update more fields
     *
     * @param record
     * @return true if task is successful, false otherwise
     */
    public boolean upsert(Record record) {
        // Writes every field of the record as one group, so the data file is rewritten at most
        // once instead of once per field.
        if (THREAD_SAFE) {
            synchronized (_lock) {
                boolean ret = true;
                this.beginGroupOperation();
                // Each value is stored as String.valueOf(value), so a null value becomes "null",
                // typed with the field's own data type.
                for (Field field : record.getData().keySet()) {
                    String strData = String.valueOf(record.getData().get(field));
                    ret = _upsert(record.getKey(), field.getName(), strData, field.getDataType());
                    if (!ret) {
                        // Exit from loop if an error occurred
                        break;
                    }
                }
                // With ret false, _endGroupOperation(false) skips the write and returns true, so
                // the result stays false while memory keeps the fields already set. Because groups
                // do not nest, this also ends any group the caller began earlier.
                ret = this._endGroupOperation(ret) && ret;
                return ret;
            }
        } else {
            boolean ret = true;
            this.beginGroupOperation();
            for (Field field : record.getData().keySet()) {
                String strData = String.valueOf(record.getData().get(field));
                ret = _upsert(record.getKey(), field.getName(), strData, field.getDataType());
                if (!ret) {
                    // Exit from loop if an error occurred
                    break;
                }
            }
            ret = this._endGroupOperation(ret) && ret;
            return ret;
        }
    }

    /**
     * Insert or update a long field
     *
     * @param key
     * @param fieldName
     * @param longData
     * @return true if task is successful, false otherwise
     */
    public boolean upsert(String key, String fieldName, long longData) {
        // The long is stored as its decimal text and the field is typed INT.
        if (THREAD_SAFE) {
            synchronized (_lock) {
                return _upsert(key, fieldName, String.valueOf(longData), Field.DataType.INT);
            }
        } else {
            return _upsert(key, fieldName, String.valueOf(longData), Field.DataType.INT);
        }
    }

    /**
     * Insert or update a float field
     *
     * @param key
     * @param fieldName
     * @param doubleData
     * @return true if task is successful, false otherwise
     */
    public boolean upsert(String key, String fieldName, double doubleData) {
        if (THREAD_SAFE) {
            synchronized (_lock) {
                return _upsert(key, fieldName, String.valueOf(doubleData), Field.DataType.FLOAT);
            }
        } else {
            return _upsert(key, fieldName, String.valueOf(doubleData), Field.DataType.FLOAT);
        }
    }

    /**
     * Insert or update a boolean field
     *
     * @param key
     * @param fieldName
     * @param booleanData
     * @return true if task is successful, false otherwise
     */
    public boolean upsert(String key, String fieldName, boolean booleanData) {
        if (THREAD_SAFE) {
            synchronized (_lock) {
                return _upsert(key, fieldName, String.valueOf(booleanData), Field.DataType.BOOL);
            }
        } else {
            return _upsert(key, fieldName, String.valueOf(booleanData), Field.DataType.BOOL);
        }
    }

    /**
     * Insert or update a string field
     *
     * @param key
     * @param fieldName
     * @param stringData
     * @return true if task is successful, false otherwise
     */
    public boolean upsert(String key, String fieldName, String stringData) {
        if (THREAD_SAFE) {
            synchronized (_lock) {
                return _upsert(key, fieldName, stringData, Field.DataType.STRING);
            }

        } else {
            return _upsert(key, fieldName, stringData, Field.DataType.STRING);
        }
    }

    /**
     * Delete a data key
     *
     * @param key
     * @return true if task is successful, false otherwise
     */
    public boolean delete(String key) {
        if (THREAD_SAFE) {
            synchronized (_lock) {
                return _delete(key);
            }
        } else {
            return _delete(key);
        }
    }

    /**
     * Delete a field by key
     *
     * @param key
     * @param fieldName
     * @return true if task is successful, false otherwise
     */
    public boolean delete(String key, String fieldName) {
        if (THREAD_SAFE) {
            synchronized (_lock) {
                return _delete(key, fieldName);
            }
        } else {
            return _delete(key, fieldName);
        }
    }

    /**
     * Delete all the data of the table
     *
     * @return true if task is successful, false otherwise
     */
    public boolean deleteAll() {
        if (THREAD_SAFE) {
            synchronized (_lock) {
                return _deleteAll();
            }
        } else {
            return _deleteAll();
        }
    }


    /**
     * Only sets the flag; any data loaded so far stays in memory and later changes accumulate
     * there.
     */
    protected void beginTransaction() {
        Logger.d(TAG, "beginTransaction() table: {}", this.name);
        this.inTransaction.set(true);
    }


    protected boolean endTransaction(boolean commit) {
        Logger.d(TAG, "endTransaction({}) table: {}", commit, this.name);
        // compareAndSet makes only the first call after a begin act; a call with no active
        // transaction returns false and writes nothing.
        if (this.inTransaction.compareAndSet(true, false)) {
            // With commit false the changes are not written but stay in memory until close drops
            // them or a later write saves them.
            if (commit) {
                try {
                    _writeData(this.tableData);
                } catch (Exception e) {
                    Logger.e(TAG, e, "endTransaction({}) table: {}", commit, this.name);
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }

    }


    /**
     * Clears the group flag only when it was set, so a second call does nothing. Inside a
     * transaction the write is left to endTransaction. With commit false memory keeps the changes
     * but disk does not. Returns false when the write fails.
     */
    private boolean _endGroupOperation(boolean commit) {
        if (this.inGroupOperation.compareAndSet(true, false)) {
            if (this.inTransaction.get()) {
                // Data is written when the transaction ends
                return true;
            }
            if (commit) {
                try {
                    _writeData(this.tableData);
                } catch (Exception e) {
                    Logger.e(TAG, e, "_endGroupOperation({}) table: {}", commit, this.name);
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Copies the keys into a new array so later changes to the map do not affect the caller's
     * result.
     */
    private String[] _getAllKeys() {
        long time_start = System.currentTimeMillis();
        this._open();
        String KEYS[] = new ArrayList<>(tableData.keySet()).toArray(new String[]{});
        if (AUTO_CLOSE) {
            this.close();
        }
        return KEYS;
    }


    /**
     * Builds one Dataset row per key; columns follow the definition map's iteration order, and
     * fieldNames and fieldIndexes are filled in that same order so names and values line up.
     */
    private Dataset _scan(String filterJson) {
        long time_start = System.currentTimeMillis();
        this._open();

        // If filter is null scan all
        HashMap<String, Object> filterMap = null;
        Filter filter = null;

        // A null, empty or blank filter string means no filter and every row is returned.
        if ((filterJson != null) && (!filterJson.trim().isEmpty())) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                filterMap = mapper.readValue(filterJson, new TypeReference<HashMap<String, Object>>() {
                });
            } catch (Exception e) {
                // Invalid JSON is reported as an ArmandoException carrying the filter text rather
                // than the parser error.
                throw ArmandoException.filterException(filterJson);
            }
        }

        boolean hasFilter = (filterMap != null);

        if (hasFilter) {
            filter = new Filter(tableDef, filterMap);
        }

        int numTableDefFields = tableDef.size();
        String[] fieldNames = new String[numTableDefFields];
        int[] fieldIndexes = new int[numTableDefFields];

        int i = 0;
        for (String fieldName : tableDef.keySet()) {
            fieldNames[i] = fieldName;
            fieldIndexes[i] = Objects.requireNonNull(tableDef.get(fieldName)).getIndex();
            i++;
        }

        Dataset dataset = new Dataset(this.name, fieldNames);

        // Rows can be shorter than the definition, because adding a field grows only the rows
        // later written; e.g. with fields a(0), b(1), c(2), a row ["x"] yields "x", "", "".
        for (String key : tableData.keySet()) {
            String[] valuesObject = tableData.get(key);
            int valueObjSize = valuesObject.length;
            String[] valuesSorted = new String[numTableDefFields];
            for (int idx = 0; idx < numTableDefFields; idx++) {
                try {
                    int position = fieldIndexes[idx];
                    valuesSorted[idx] = (position < valueObjSize) ? valuesObject[position] : "";
                } catch (Exception e) {
                    totalUnmatchedRecordFieldCount++;
                    Logger.e(TAG, "Size unmatch tablename: {}, totalexceptioncount: {}", this.name, totalUnmatchedRecordFieldCount);
                }
            }
            // The filter sees each row as a map from field name to the string value, built from
            // the already reordered values.
            if (hasFilter) {
                // Change data structure to HashMap
                HashMap<String, String> dataForFilter = new HashMap<>();
                for (int idx = 0; idx < numTableDefFields; idx++) {
                    dataForFilter.put(fieldNames[idx], valuesSorted[idx]);
                }

                if (filter.filterRecord(dataForFilter)) {
                    dataset.addRow(key, valuesSorted);
                }
            } else {
                dataset.addRow(key, valuesSorted);
            }
        }

        // Inside a transaction or group the data stays loaded, so pending in-memory changes are
        // not dropped by auto-close.
        if (AUTO_CLOSE && !inTransaction.get() && !inGroupOperation.get()) this.close();
        return dataset;
    }


    /**
     * Returns a one-row Dataset with columns in the same order as _scan, or null for an unknown
     * key.
     */
    private Dataset _get(String key) {
        long time_start = System.currentTimeMillis();
        this._open();

        // Returning here skips the auto-close below, so the data stays loaded after a miss.
        if (!tableData.containsKey(key)) {
            return null; // no data for this key
        }

        int numTableDefFields = tableDef.size();
        String[] fieldNames = new String[tableDef.size()];
        int[] fieldIndexes = new int[tableDef.size()];

        int i = 0;
        for (String fieldName : tableDef.keySet()) {
            fieldNames[i] = fieldName;
            fieldIndexes[i] = Objects.requireNonNull(tableDef.get(fieldName)).getIndex();
            i++;
        }

        Dataset dataset = new Dataset(this.name, fieldNames);

        String[] valuesSorted = new String[numTableDefFields];
        String[] valuesObject = tableData.get(key);
        int valueObjSize = valuesObject.length;

        for (int idx = 0; idx < numTableDefFields; idx++) {
            try {
                int position = fieldIndexes[idx];
                valuesSorted[idx] = (position < valueObjSize) ? valuesObject[position] : "";
            } catch (Exception e) {
                ++totalUnmatchedRecordFieldCount;
                Logger.e(TAG, "Size unmatch tablename: {}, totalexceptioncount: {}", this.name, totalUnmatchedRecordFieldCount);
            }
        }

        dataset.addRow(key, valuesSorted);

        if (AUTO_CLOSE && !inTransaction.get() && !inGroupOperation.get()) this.close();
        return dataset;
    }


    /**
     * Sets one value and may grow the definition; returns false, after logging, when anything in
     * the update or write throws.
     */
    private boolean _upsert(String key, String field, String strData, Field.DataType dataType) {
        boolean ret = true;

        this._open();

        try {
            // Insert or update single key field
            String[] valuesOld = null;
            String[] valuesNew = null;

            if (tableData.containsKey(key)) {
                valuesOld = tableData.get(key);
            }

            // A new field gets index tableDef.size() and the definition file is rewritten at once,
            // even inside a transaction or group.
            if (!tableDef.containsKey(field)) {
                // Insert new field in definition
                tableDef.put(field, new Field(field, tableDef.size(), dataType)); // auto increment index;
                // Save table definition file
                this._writeDef(tableDef);
            } else {
                // Update in case of different DataType
                Field _field = tableDef.get(field);
                // A type change keeps the field's index so existing rows stay aligned; only the
                // stored type changes, not the existing values.
                if (Objects.requireNonNull(_field).getDataType() != dataType) {
                    _field.setDataType(dataType);
                    tableDef.put(field, new Field(field, _field.getIndex(), dataType)); // keep the existing index
                    // Save table definition file
                    this._writeDef(tableDef);
                }
            }

            // From here fieldIndex always exists
            int maxArrayPosition = tableDef.size();

            // Example: fields a(0), b(1) and row k = ["x","y"]; setting new field c to "z" gives c
            // index 2, size 3, and k becomes ["x","y","z"] in a new array.
            if (valuesOld != null) {
                // Existing value, and maybe also existing field, but I have to track array growth
                if (valuesOld.length < maxArrayPosition) {
                    // Increase the array up to the definition size
                    valuesNew = Util.newDefaultArray(maxArrayPosition, "");
                    System.arraycopy(valuesOld, 0, valuesNew, 0, valuesOld.length);
                    valuesNew[Objects.requireNonNull(tableDef.get(field)).getIndex()] = strData;
                    tableData.put(key, valuesNew);
                } else {
                    // Update the old array at specific index position
                    valuesOld[Objects.requireNonNull(tableDef.get(field)).getIndex()] = strData;
                }
            } else {
                // Insert new value
                valuesNew = Util.newDefaultArray(maxArrayPosition, "");
                valuesNew[Objects.requireNonNull(tableDef.get(field)).getIndex()] = strData;
                tableData.put(key, valuesNew);
            }

            // Outside a transaction or group every single change rewrites the whole data file and,
            // with AUTO_CLOSE, unloads it again.
            if (inTransaction.get() || inGroupOperation.get()) {
                // Do no save
            } else {
                _writeData(tableData);
                if (AUTO_CLOSE) this.close();
            }

        } catch (Exception e) {
            Logger.e(TAG, e, "upsert() tabname: {}, key: {}, field: {}, value: {}, isOpen:{}", this.name, key, field, strData, this.isOpen);
            ret = false;
        }
        return ret;
    }


    /**
     * Returns false for an unknown key; on a failed write the removed row is put back so memory
     * matches disk.
     */
    private boolean _delete(String key) {
        boolean ret = false;
        this._open();

        if (tableData.containsKey(key)) {
            ret = true;
            String[] dataBkp = tableData.get(key);
            tableData.remove(key);

            if (inTransaction.get() || inGroupOperation.get()) {
                // Do no save
            } else {
                try {
                    _writeData(tableData);
                    if (AUTO_CLOSE) this.close();
                } catch (Exception e) {
                    ret = false;
                    Logger.e(TAG, e, "delete() tabname:{}, key: {} write data error", this.name, key);
                    tableData.put(key, dataBkp); // restore deleted
                }
            }
        }

        return ret;
    }


    /**
     * Blanks one value rather than removing the column; returns false when the key or field is
     * unknown, and true when the row is already too short to hold the field.
     */
    private boolean _delete(String key, String f) {
        boolean ret = false;

        this._open();

        if (tableData.containsKey(key)) {
            String[] curValues = tableData.get(key);
            if (tableDef.containsKey(f)) {
                ret = true;
                int index = Objects.requireNonNull(tableDef.get(f)).getIndex();
                if (index >= curValues.length) return ret; // row is shorter than the definition, value is already empty
                String prevValue = curValues[index];
                // The value is set to "", which reads back the same as a position past the end of
                // the row.
                curValues[index] = "";
                if (inTransaction.get() || inGroupOperation.get()) {
                    // Do no save
                } else {
                    try {
                        _writeData(tableData);
                        if (AUTO_CLOSE) this.close();
                    } catch (Exception e) {
                        ret = false;
                        Logger.e(TAG, e, "delete() tabname:{}, key: {} field: {}, write data error", this.name, key, f);
                        curValues[index] = prevValue;   // Restore deleted
                    }
                }
            }
        }
        return ret;
    }


    private boolean _deleteAll() {
        boolean ret = true;
        this._open();
        // HashMap.clone is shallow, so the backup shares row arrays, which is enough because clear
        // only empties the map. Returns true even for an already empty table.
        @SuppressWarnings("unchecked")
        HashMap<String, String[]> tableDataBkp = (HashMap<String, String[]>) this.tableData.clone();
        tableData.clear();

        if (inTransaction.get() || inGroupOperation.get()) {
            // Do no save
        } else {
            try {
                _writeData(tableData);
                if (AUTO_CLOSE) this.close();
            } catch (Exception e) {
                ret = false;
                Logger.e(TAG, e, "deleteAll() tabname:{}", this.name);
                // The table gets a clone rather than the backup itself, because the backup is
                // cleared right after.
                tableData = (HashMap<String, String[]>) tableDataBkp.clone();
            }
        }

        tableDataBkp.clear();
        return ret;
    }


    /**
     * Loading runs only while closed; isOpen is set only after a successful load, so a failed load
     * is retried on the next call.
     */
    private void _open() throws ArmandoException {
        if (!isOpen.get()) {
            // Load table
            try {
                _loadData();
                isOpen.set(true);
            } catch (Exception e) {
                Logger.e(TAG, e, "_open()");
                throw ArmandoException.loadTableDataException(this.name, e);
            }
        }
    }

    /**
     * The definition file is never compressed, whatever COMPRESSED_FILE says; a missing file gives
     * an empty definition.
     */
    private void _loadDef() throws Exception {
        File fileDef = this._getFile(DEF_FILE_EXT);
        if (fileDef.exists()) {
            byte[] bytesDef = Util.readFileToByteArray(fileDef, false);
            tableDef = (HashMap<String, Field>) FST.asObject(bytesDef);
        } else {
            tableDef = new HashMap<>();
        }
    }


    /**
     * A missing data file, or one that deserializes to null, leaves an empty map.
     */
    private void _loadData() throws Exception {
        long time_start = System.currentTimeMillis();

        File fileData = this._getFile(DATA_FILE_EXT);
        if (fileData.exists()) {
            // Read the content
            byte[] bytesData = Util.readFileToByteArray(fileData, COMPRESSED_FILE);
            tableData = (HashMap<String, String[]>) FST.asObject(bytesData);
        }

        if (tableData == null)
            tableData = new HashMap<>();
    }

    /**
     * Gives "table.def" or "table.data" inside the table folder.
     */
    private File _getFile(String fileExtension) {
        String filename = "table." + fileExtension.toLowerCase();
        return new File(this.folder, filename);
    }


    /**
     * Errors are only logged, so a failed write leaves the new definition in memory but not on
     * disk and the caller still reports success.
     */
    private void _writeDef(HashMap<String, Field> def) {
        if (!this.isOpen.get()) return;

        long time_start = System.nanoTime();
        byte[] bytesData = FST.asByteArray(def);

        // Insert the content
        try {
            Util.writeByteArrayToFile(this._getFile(DEF_FILE_EXT), bytesData, false);
        } catch (Exception e) {
            Logger.e(TAG, e, "_writeDef()");
        }
    }


    /**
     * The whole map is serialized and the file rewritten on every call. Errors are logged and
     * thrown on, so callers report the failed write and run their restore branches.
     */
    private void _writeData(HashMap<String, String[]> data) throws IOException {
        // While closed nothing is written and no error is raised; the check on tableData covers a
        // null map passed in as data.
        if (!this.isOpen.get()) return;
        long time_start = System.currentTimeMillis();
        if (tableData == null) {
            Logger.e(TAG, "_writeData table: {} skip because memory data is null!!", this.name);
            return;
        }

        byte[] bytesData = FST.asByteArray(data);

        // Insert the content
        try {
            Util.writeByteArrayToFile(this._getFile(DATA_FILE_EXT), bytesData, COMPRESSED_FILE);
        } catch (Exception e) {
            Logger.e(TAG, e, "_writeData()");
            throw e;
        }
    }

}
