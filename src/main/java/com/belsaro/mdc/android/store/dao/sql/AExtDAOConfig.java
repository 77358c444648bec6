package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.store.datamodel.Config;

import java.util.HashMap;
import java.util.List;

public class AExtDAOConfig extends DAOConfig {

    protected AExtDAOConfig(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Legge una lista di valori dei parametri di configurazione relativi ad una specifica categoria.
     * Il nome della categoria è contenuto nel prefisso del nome del parametro.
     * <p>
     * @return HashMap<String, String> nome parametro / valore
     * @throws Exception
     */
    public HashMap<String, String> getRecords(String paramNamePrefix) throws Exception {

        HashMap<String, String> records = new HashMap<String, String>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(AppDb.TABLE_CONFIGTABLE.getColumns());
        sql.append(" FROM  ");
        sql.append(AppDb.TABLE_CONFIGTABLE.getName());
        sql.append(" WHERE paramname LIKE ? ");

        DAOStatement statement = DAOStatement.prepareStatement( sql.toString() );
        statement.setString(1, paramNamePrefix+"%");
        List<Config> configList = this.executeQuerySQL(statement);
        if (configList != null) {
            for (Config config : configList) {
                // If the same key appears twice, the later row wins.
                records.put(config.getKey(), config.getValue());
            }
        }
        return records;
    }
}
