/*
 * Base DAO that reads and writes single entity fields in an ArmandoDatabase table chosen by name
 * on each call.
 */
package com.belsaro.mdc.android.store.dao.armando;

import com.belsaro.android.armandodb.ArmandoDatabase;
import com.belsaro.android.armandodb.Dataset;
import com.belsaro.android.armandodb.Table;
import com.belsaro.mdc.android.store.datamodel.Entity;

public class DAOEntity {

    protected final ArmandoDatabase db;

    /**
     * Only code in this package can call it, directly or through a subclass constructor.
     */
    DAOEntity(ArmandoDatabase db) {
        this.db = db;
    }

      public Entity getRecord(String field, String reckey, String tablename) throws Exception {
        Entity entity = null;
        Table table = db.getTable(tablename);
        Dataset rows = table.get(reckey);
        if (rows != null) {
            // Every row under reckey is checked; the last one with a non-null value for field
            // wins, and null is returned if none has it.
            for (Dataset.Row row : rows.getRows()) {
                String value = row.getFieldValue(field);
                if (value != null) {
                    entity = new Entity(field, reckey, tablename, value);
                }
            }
        }
        return entity;
    }

    public int insertRecord(Object object, boolean isTransaction) throws Exception {
        // isTransaction is ignored and 1 is returned whatever upsert reports, whereas deleteRecord
        // returns 0 when the delete reports false.
        Entity entity = (Entity) object;
        db.getTable(entity.getTabname()).upsert(entity.getReckey(), entity.getField(), entity.getValue());
        return 1;
    }

    public int updateRecord(Object object, boolean isTransaction) {
        Entity entity = (Entity) object;
        db.getTable(entity.getTabname()).upsert(entity.getReckey(), entity.getField(), entity.getValue());
        return 1;
    }

    public int deleteRecord(Object object) {
        Entity entity = (Entity) object;
        return db.getTable(entity.getTabname()).delete(entity.getReckey(), entity.getField()) ? 1 : 0;
    }
}
