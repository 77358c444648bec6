/*
 * Reads and writes entities in the SQLite entity table, where each stored row is one field of one
 * record, identified by tabname and reckey. scan streams the rows of one tabname, optionally of
 * one reckey, and groups consecutive rows sharing a reckey into a single EntityExt passed to the
 * callback. deleteByKeys removes whole records by key in one statement, and the upsert overloads
 * hand each entity to massiveInsertOrReplaceRecord.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.ClosableUtils;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.dao.callback.ScanEntityCallback;
import com.belsaro.mdc.android.store.datamodel.Entity;
import com.belsaro.mdc.android.store.datamodelext.EntityExt;

import java.util.ArrayList;
import java.util.List;

public class AExtDAOEntity extends DAOEntity {

  private static final String TAG = "AEXT_DAO_ENTITY";

  private final SQLiteDatabase db;

  protected AExtDAOEntity(SQLiteDatabase database) {
    super(database);
    db = database;
  }

  /**
   * Legge tutti i record presenti nella tabella con il nome passato come parametro.
   * @return numero di righe lette
   */

  public int scan(String tabname, String reckey, ScanEntityCallback callback) {
    int count = 0;
    DAOStatement stmt = null;
    DAOResultset rsScanEntity = null;
    int count2 = 0;
    long startTime = System.currentTimeMillis();

    try {

      StringBuilder sql = new StringBuilder();
      sql.append("SELECT reckey, field, value FROM ");
      sql.append(AppDb.TABLE_ENTITY.getName());
      sql.append(" WHERE tabname = ?");
      // This clause and the binding at index 2 below must be added under the same condition, or
      // the parameters no longer match the SQL.
      if (reckey != null && reckey.length()>0) {
        sql.append(" AND reckey = ? ");
      }
      Logger.d(TAG, sql.toString());
      stmt = DAOStatement.prepareStatement(sql.toString());
      stmt.setString(1, tabname);
      if (reckey != null && reckey.length()>0) {
        stmt.setString(2, reckey);
      }

      rsScanEntity = executeRawQuery(stmt);

      ArrayList<String> fields = new ArrayList<String>();
      ArrayList<String> values = new ArrayList<String>();
      String prevReckey = null;
      String currReckey = null;
      boolean stopLoop = false;
      while (rsScanEntity.next()) {

        count++;
        currReckey = rsScanEntity.getString(0);
        // A change of reckey closes the previous group. Example: rows (k1,a,1), (k1,b,2), (k2,a,3)
        // emit k1 with fields [a,b] when the third row arrives, then k2 with [a] after the loop,
        // giving count 3 and count2 2.
        if (!currReckey.equals(prevReckey)) {

          if (count>1) {
            EntityExt entity = new EntityExt(prevReckey, fields.toArray(new String[0]), values.toArray(new String[0]));
            count2++;
            stopLoop = callback.onEntity(entity);
            fields.clear();
            values.clear();
            // On stop the current row is already counted but its field is not collected, and the
            // final block below is skipped.
            if (stopLoop) {
              break;
            }
          }
          prevReckey = currReckey;
        }

        fields.add(rsScanEntity.getString(1));
        values.add(rsScanEntity.getString(2));

      }

      // Gestisce l'ultimo record
      if (!stopLoop && count>0 ) {
        EntityExt entity = new EntityExt(currReckey, fields.toArray(new String[0]), values.toArray(new String[0]));
        callback.onEntity(entity);
        count2++;
        fields.clear();
        values.clear();
      }

    } catch (Exception e) {
      Logger.e(TAG, e, "getRecords()");
      // Errors are logged and reported to the callback, and the rows counted so far are still
      // returned.
      callback.onException(e);
    }finally{
      ClosableUtils.closeSilently(rsScanEntity);
      ClosableUtils.closeSilently(stmt);
    }

    Logger.d(TAG, "scan({},{}) record count {}, entity count {}, millis {}", tabname, reckey, count, count2, (System.currentTimeMillis()-startTime) );
    // Returns rows read, not entities delivered; count2 is only logged.
    return count;
  }


  /**
   * Elimina dalla TABLE_ENTITY i record della tabella passata come parametro con le chiavi indicate
   * @return numero di record eliminati
   * @throws Exception
   */
  public int deleteByKeys(String tabname, ArrayList<String> keys)  throws Exception {

    int count = 0;
    DAOStatement statement = null;
    StringBuilder sql = new StringBuilder();
    sql.append("DELETE FROM ");
    sql.append(AppDb.TABLE_ENTITY.getName());
    sql.append(" WHERE tabname = ? AND reckey IN ");

    StringBuilder keysWhere = new StringBuilder();
    for (String key : keys ) {
      // gli apici nella chiave vengono raddoppiati per il literal SQL
      String escapedKey = String.valueOf(key).replace("'", "''");
      if (keysWhere.length()==0) {
        keysWhere.append("'" + escapedKey + "'");
      }else{
        keysWhere.append("," + "'" + escapedKey + "'");
      }
    }

    // Keys a and b give WHERE tabname = ? AND reckey IN ('a','b'); only tabname is a bound
    // parameter.
    sql.append( "(" + keysWhere + ")");

    statement = DAOStatement.prepareStatement( sql.toString());
    statement.setString(1, tabname);
    count = executeUpdateSQL(statement);

    return count;
  }


  public int upsert(Entity entity) throws Exception {
    return this.massiveInsertOrReplaceRecord(entity, true);
  }


  public int upsert(List<Entity> records) throws Exception {
    int count = 0;
    for (Entity entity : records) {
      count += this.massiveInsertOrReplaceRecord(entity, true);
    }
    return count;
  }


}
