package com.belsaro.android.lib.db;

import com.belsaro.android.lib.util.StringUtils;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Prepared statement wrapper object.
 */
public class DAOStatement implements Closeable {

	private enum DataType {
		INT, STRING, LONG, DOUBLE, DATE
	}

	/**
	 * SimpleDateFormat used by dates
	 */
	private final SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Store the query string
	 */
	private String mSql = null;

	/**
	 * Store the array of string parameter to be passed to query
	 */
	private String mStrParams[] = null;

	/**
	 * SQLite compiled prepared statement
	 */
	private SQLiteStatement mSqLiteStatement = null;

	/**
	 * Constructor
	 * 
	 * @param sql
	 * @param paramCount
	 */
	private DAOStatement(final String sql, final int paramCount, final SQLiteDatabase database) {
		super();
		mSql = sql;
		// One slot per "?" in the SQL; this array mirrors the bound values so they can be logged
		// and passed on as string arguments.
		mStrParams = new String[paramCount];
		if (database != null) {
			// Without a database only the string copies are kept, and every setter skips native
			// binding.
			mSqLiteStatement = database.compileStatement(sql);
		}
	}

	/**
	 * Creates a DAOStatement object for the given SQL statement
	 * 
	 * @param sql
	 *            : parametrized sql query
	 * @return {@link DAOStatement} : wrapper object
	 * 
	 * @throws SQLException
	 */
	public static DAOStatement prepareStatement(final String sql) throws SQLException {
		return prepareStatement(sql, null);
	}

	/**
	 * Creates a DAOStatement object for the given SQL statement, compiled on
	 * the database if one is given
	 * 
	 * @param sql
	 *            : parametrized sql query
	 * @param database
	 *            : datatabase
	 * @return {@link DAOStatement} : wrapper object
	 */
	public static DAOStatement prepareStatement(final String sql, SQLiteDatabase database) {
		// Conta il numero di punti interrogativi che rappresentano la
		// lista dei parametri della query
		final int countOccurrences = StringUtils.countOccurrences(sql, "?");
		return new DAOStatement(sql, countOccurrences, database);
	}

	/**
	 * @return the query string
	 */
	public String getQuery() {
		return mSql;
	}

	/**
	 * @return the string parameters
	 */
	public String[] getStrParams() {
		return mStrParams;
	}

	public SQLiteStatement getSQLiteStatement() {
		return mSqLiteStatement;
	}

	/**
	 * Clears all existing parameter bindings.
	 */
	public void clearParams() {
		// Slots are reset to "" and not null, so toString and string-argument callers still get a
		// value for each parameter.
		Arrays.fill(mStrParams, "");
		if (mSqLiteStatement != null) {
			mSqLiteStatement.clearBindings();
		}
	}

	/**
	 * Sets an integer parameter value
	 * 
	 * @param position
	 *            the 1-based position of the parameter that we will modify
	 * @param param
	 *            the new parameter value
	 */
	public void setInt(final int position, final int param) throws Exception {
		// Positions are 1-based as in SQLite, so position 1 fills slot 0; a position outside
		// 1..paramCount throws.
		mStrParams[position - 1] = String.valueOf(param);
		if (mSqLiteStatement != null) {
			mSqLiteStatement.bindLong(position, param);
		}
	}

	/**
	 * Sets a string parameter value
	 * 
	 * @param position
	 *            the 1-based position of the parameter that we will modify
	 * @param param
	 *            the new parameter value
	 */
	public void setString(final int position, final String param) throws Exception {
		mStrParams[position - 1] = param;
		if (mSqLiteStatement != null) {
			mSqLiteStatement.bindString(position, param);
		}
	}

	/**
	 * Sets a long parameter value
	 * 
	 * @param position
	 *            the 1-based position of the parameter that we will modify
	 * @param param
	 *            the new parameter value
	 */
	public void setLong(final int position, final long param) throws Exception {
		mStrParams[position - 1] = String.valueOf(param);
		if (mSqLiteStatement != null) {
			mSqLiteStatement.bindLong(position, param);
		}
	}

	/**
	 * Sets a double parameter value
	 * 
	 * @param position
	 *            the 1-based position of the parameter that we will modify
	 * @param param
	 *            the new parameter value
	 */
	public void setDouble(final int position, final Double param) throws Exception {
		mStrParams[position - 1] = String.valueOf(param);
		if (mSqLiteStatement != null) {
			// The Double is unboxed here, so a null value throws at this point after the string
			// slot was already set to "null".
			mSqLiteStatement.bindDouble(position, param);
		}
	}

	/**
	 * Sets a Date parameter value
	 * 
	 * @param position
	 *            the 1-based position of the parameter that we will modify
	 * @param param
	 *            the new parameter value
	 */
	public void setDate(final int position, final Date param) throws Exception {
		String date = "";
		try {
			// A null or unformattable date is stored and bound as "" instead of failing the call.
			date = mSdf.format(param);
		} catch (Exception e) {
		}
		mStrParams[position - 1] = date;
		if (mSqLiteStatement != null) {
			mSqLiteStatement.bindString(position, date);
		}
	}

	/**
	 * Closes the DAOStatement, releasing all of its resources
	 */
	@Override
	public void close() {
		// After close, mStrParams is null, so any setter or toString called later throws.
		mSql = null;
		mStrParams = null;
		if (mSqLiteStatement != null) {
			mSqLiteStatement.close();
		}
	}

	/**
	 * Print the String representation of the DAOStatement, SQL and already set params
	 */
	@Override
	public String toString() {
		String log = "SQL : " + mSql;
		// Parameters are numbered from 0 in this output although the setters take 1-based
		// positions.
		for (int i = 0; i < mStrParams.length; i++) {
			log += "\n" + "PARAM " + i + " : " + mStrParams[i];
		}
		return log;
	}
}
