/*
 * Wraps the SQLite DAO base class so that each query, update, massive insert and record count it
 * runs is timed and fed into two process-wide metrics: a duration histogram and a TopK store of 10
 * entries keyed by DAO class and SQL. Each override measures with System.nanoTime around the
 * superclass call, converts to whole milliseconds and passes the SQL text to updateStats. It also
 * adds helpers that set or clear the sendstatus flag on every row, or delete flagged rows, through
 * the timed update path.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.DAO2;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.DAOTableDesc;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.util.metrics.Histogram;
import com.belsaro.mdc.android.util.metrics.MetricsCollector;
import com.belsaro.mdc.android.util.metrics.MetricsUnit;
import com.belsaro.mdc.android.util.metrics.TopK;

import java.util.List;
import java.util.concurrent.TimeUnit;

abstract class ADAOMdc extends DAO2 {

    /**
     * Static, so every subclass and instance records into the same histogram registered with the
     * collector.
     */
    private static final Histogram daoTimeHisto = new MetricsCollector.Builder()
            .setName("mdc_db_time_histo").setLabel("MDC Db Client Execution Times")
            .setUnit(MetricsUnit.TIME_MS)
            .register(new Histogram(Histogram.DEFAULT_DURATION_BOUNDS));
    private static final TopK daoTimeTopK = new MetricsCollector.Builder()
            .setName("mdc_db_top_times").setLabel("MDC Db Client Top Execution Times")
            .setUnit(MetricsUnit.TIME_MS).register(new TopK(TopK.TopKStoreType.MinMax, 10));

    /**
     * Holds the SQL of the most recently built massive insert-or-replace statement, used as the
     * stats label when that batch runs.
     */
    private String mMassiveSql = "";

    private DAOTableDesc mTable = null;

    protected ADAOMdc(SQLiteDatabase database, DAOTableDesc table) {
        super(database, table);
        mTable = table;
    }

    private void updateStats(String sql, long elapsedTime) {
        // Prefixing the subclass name keeps identical SQL from different DAOs apart, e.g.
        // "AExtDAOEntity - DELETE FROM ...".
        String operationKey = getClass().getSimpleName() + " - " + sql;
        daoTimeHisto.add(elapsedTime);
        daoTimeTopK.add(operationKey, elapsedTime);
    }

    @Override
    protected DAOResultset executeRawQuery(DAOStatement command) throws Exception {
        long startTimeNs = System.nanoTime();
        DAOResultset result = super.executeRawQuery(command);
        long elapsedNs = System.nanoTime() - startTimeNs;
        // Conversion truncates, so a 1.9 ms call is recorded as 1; if the superclass call throws,
        // nothing is recorded.
        long elapsedTime = TimeUnit.NANOSECONDS.toMillis(elapsedNs);
        updateStats(command.getQuery(), elapsedTime);
        return result;
    }

    @Override
    protected Object executeOneQuerySQL(DAOStatement command) throws Exception {
        long startTimeNs = System.nanoTime();
        Object result = super.executeOneQuerySQL(command);
        long elapsedNs = System.nanoTime() - startTimeNs;
        long elapsedTime = TimeUnit.NANOSECONDS.toMillis(elapsedNs);
        updateStats(command.getQuery(), elapsedTime);
        return result;
    }

    @Override
    protected List executeQuerySQL(DAOStatement command) throws Exception {
        long startTimeNs = System.nanoTime();
        List result = super.executeQuerySQL(command);
        long elapsedNs = System.nanoTime() - startTimeNs;
        long elapsedTime = TimeUnit.NANOSECONDS.toMillis(elapsedNs);
        updateStats(command.getQuery(), elapsedTime);
        return result;
    }

    @Override
    protected int executeUpdateSQL(DAOStatement command) throws Exception {
        long startTimeNs = System.nanoTime();
        int result = super.executeUpdateSQL(command);
        long elapsedNs = System.nanoTime() - startTimeNs;
        long elapsedTime = TimeUnit.NANOSECONDS.toMillis(elapsedNs);
        updateStats(command.getQuery(), elapsedTime);
        return result;
    }

    @Override
    protected int executeMassiveInsertOrReplaceSQL() throws Exception {
        long startTimeNs = System.nanoTime();
        int result = super.executeMassiveInsertOrReplaceSQL();
        long elapsedNs = System.nanoTime() - startTimeNs;
        long elapsedTime = TimeUnit.NANOSECONDS.toMillis(elapsedNs);
        updateStats(mMassiveSql, elapsedTime);
        return result;
    }

    @Override
    protected DAOStatement getMassiveInsertOrReplaceStatement() {
        DAOStatement statement = super.getMassiveInsertOrReplaceStatement();
        // Capturing the query here is what gives executeMassiveInsertOrReplaceSQL a label, since
        // that method receives no statement.
        mMassiveSql = statement.getQuery();
        return statement;
    }

    @Override
    public int getRecordCount() {
        // This string only labels the measurement; the count itself comes from the superclass.
        String sql = "SELECT COUNT(*) AS nreccount FROM " + mTable.getName();
        long startTimeNs = System.nanoTime();
        int result = super.getRecordCount();
        long elapsedNs = System.nanoTime() - startTimeNs;
        long elapsedTime = TimeUnit.NANOSECONDS.toMillis(elapsedNs);
        updateStats(sql, elapsedTime);
        return result;
    }

    public void markAllToSend() throws Exception {
        String sql = "UPDATE " + mTable.getName() + " SET sendstatus = 1";
        // Going through the overridden executeUpdateSQL means these bulk flag changes are timed
        // too.
        executeUpdateSQL(DAOStatement.prepareStatement(sql));
    }

    public void unmarkAllToSend() throws Exception {
        String sql = "UPDATE " + mTable.getName() + " SET sendstatus = 0";
        executeUpdateSQL(DAOStatement.prepareStatement(sql));
    }

    public void deleteMarkToSend() throws Exception {
        String sql = "DELETE FROM " + mTable.getName() + " WHERE sendstatus = 1";
        executeUpdateSQL(DAOStatement.prepareStatement(sql));
    }
}
