/*
 * Reads and writes entity records held in an ArmandoDatabase, looking up each table by name on
 * every call. scan turns each dataset row into an EntityExt and hands it to a ScanEntityCallback
 * until the callback asks to stop. The list upsert wraps its writes in beginGroupOperation and
 * endGroupOperation on each table it touches, and deleteByKeys does the same on its one table. The
 * single-entity methods write directly and report 1 or 0.
 */
package com.belsaro.mdc.android.store.dao.armando;

import com.belsaro.android.armandodb.ArmandoDatabase;
import com.belsaro.android.armandodb.Dataset;
import com.belsaro.android.armandodb.Table;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.store.dao.callback.ScanEntityCallback;
import com.belsaro.mdc.android.store.datamodel.Entity;
import com.belsaro.mdc.android.store.datamodelext.EntityExt;

import java.util.ArrayList;
import java.util.List;

public class AExtDAOEntity extends DAOEntity {

  private static final String TAG = "AEXT_DAO_ENTITY";

  protected AExtDAOEntity(ArmandoDatabase db) {
    super(db);
  }

  /**
   * Legge tutti i record presenti nella tabella con il nome passato come parametro.
   * @return numero di record letti
   */

  public int scan(String tabname, String reckey, ScanEntityCallback callback) {
    long startTime = System.currentTimeMillis();
    Table table = db.getTable(tabname);
    int count = 0;
    // A null or empty reckey reads the whole table; otherwise only the rows stored under that key
    // are fetched.
    Dataset dataset = (reckey != null && reckey.length() > 0) ? table.get(reckey) : table.scan();
    if (dataset!=null) {
      try {
        Dataset.Row[] rows = dataset.getRows();
        for (Dataset.Row row : rows) {
          // The row is counted before the callback runs, so a row whose callback returns true is
          // still included in the returned count.
          count++;
          EntityExt entity = new EntityExt(row.getKey(), dataset.getFields(), row.getValues());
          boolean stop = callback.onEntity(entity);
          if (stop)
            break;
        }
      } catch (Exception e) {
        // Failures while walking the rows are only logged here; onException is not called, and the
        // count reached so far is returned.
        Logger.e(TAG, e, "scan({},{}) dataset size: {} ", tabname, reckey, dataset.size());
      }
    }
    Logger.d(TAG, "scan({},{}) record count {}, millis {}", tabname, reckey, count, (System.currentTimeMillis() - startTime));
    return count;
  }

  /**
   * Elimina dalla tabella passata come parametro i record con le chiavi indicate
   * @return Numero di cancellazioni eseguite (una per ogni chiave unica)
   * @throws Exception
   */
  public int deleteByKeys(String tabname, ArrayList<String> keys)  throws Exception {
    Table table = db.getTable(tabname);
    int count = 0;
    table.beginGroupOperation();
    for (String key : keys) {
      // Only deletes that report true add to the count.
      if (table.delete(key))
        count++;
    }
    table.endGroupOperation();
    return count;
  }

  public int upsert(List<Entity> entityList) {
    Logger.d(TAG, "upsert");
    ArrayList<Table> tables = new ArrayList<>();
    int count = 0;
    for (Entity entity : entityList) {
      Table table = db.getTable(entity.getTabname());
      // A table gets beginGroupOperation only on its first entity, when it is not yet in the list;
      // the list also records which tables must be ended after the loop.
      if (!tables.contains(table)) {
        tables.add(table);
        table.beginGroupOperation();
        Logger.d(TAG, "beginGroupOperation for {}", entity.getTabname());
      }
      boolean rc = table.upsert(entity.getReckey(), entity.getField(), entity.getValue());
      if (rc) {
        count++;
      }
    }
    for (Table table : tables) {
      table.endGroupOperation();
      Logger.d(TAG, "endGroupOperation for {}", table);
    }
    return count;
  }

  public int upsert(Entity entity) {
    return db.getTable(entity.getTabname()).upsert(entity.getReckey(), entity.getField(), entity.getValue()) ? 1 : 0;
  }

  public int deleteRecord(Entity entity) {
    return db.getTable(entity.getTabname()).delete(entity.getReckey(), entity.getField()) ? 1 : 0;
  }
}
