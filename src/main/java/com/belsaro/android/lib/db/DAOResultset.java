package com.belsaro.android.lib.db;

import android.database.Cursor;

import com.belsaro.android.lib.util.StringUtils;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DB query result encapsulation wrapping a cursor.
 * 
 */
public class DAOResultset implements Closeable {
	/**
	 * The cursor
	 */
	private final Cursor cr;

	/**
	 * Query column count
	 */
	private int columnsCount = 0;

	/**
	 * SimpleDateFormat used by dates
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Constructor
	 * 
	 * @param cr
	 */
	public DAOResultset(final Cursor cr) {
		super();
		this.cr = cr;
		try {
			// A failure while reading the column count is swallowed, leaving the count at 0 rather
			// than failing construction.
			this.columnsCount = cr.getColumnCount();
		} catch (Exception e) {
		}
	}

	/**
	 * Move the cursor to the first row. This method will return false if the
	 * cursor is empty.
	 * 
	 * @return whether the move succeeded.
	 */
	public boolean first() {
		return cr.moveToFirst();
	}

	/**
	 * Move the cursor to the next row. This method will return false if the
	 * cursor is already past the last entry in the result set.
	 * 
	 * @return whether the move succeeded.
	 */
	public boolean next() {
		return cr.moveToNext();
	}

	/**
	 * Move the cursor to the previous row. This method will return false if the
	 * cursor is already before the first entry in the result set.
	 * 
	 * @return whether the move succeeded.
	 */
	public boolean previous() {
		return cr.moveToPrevious();
	}

	/**
	 * Move the cursor to the last row. This method will return false if the
	 * cursor is empty.
	 * 
	 * @return whether the move succeeded.
	 */
	public boolean last() {
		return cr.moveToLast();
	}

	/**
	 * Closes the Cursor, releasing all of its resources
	 */
	@Override
	public void close() {
		cr.close();
	}

	/**
	 * Get the column index by name
	 * 
	 * @return columns index
	 */
	public int getColumnIndex(final String columnName) {
		return cr.getColumnIndex(columnName);
	}

	/**
	 * Get columns count
	 * 
	 * @return columns count
	 */
	public int getColumnsCount() {
		return columnsCount;
	}

	/**
	 * Returns the value of the requested column as a String.
	 * 
	 * @return data from the requeted column
	 */
	public String getString(final int index) {
		// Values are trimmed before they are returned, so callers never see leading or trailing
		// blanks stored in the column.
		return StringUtils.trim(cr.getString(index));
	}

	/**
	 * Returns the value of the requested column as a String.
	 * 
	 * @return data from the requeted column
	 */
	public String getString(final String columnName) {
		final int index = cr.getColumnIndex(columnName);
		if (index >= 0) {
			return getString(index);
		} else {
			// An unknown column name yields an empty string instead of an exception; the numeric
			// and date getters below follow the same rule with 0 or the epoch.
			return "";
		}
	}

	/**
	 * Returns the value of the requested column as a int.
	 * 
	 * @return data from the requeted column
	 */
	public int getInt(final int index) {
		return cr.getInt(index);
	}

	/**
	 * Returns the value of the requested column as a int.
	 * 
	 * @return data from the requeted column
	 */
	public int getInt(final String columnName) {
		final int index = cr.getColumnIndex(columnName);
		if (index >= 0) {
			return getInt(index);
		} else {
			return 0;
		}
	}

	/**
	 * Returns the value of the requested column as a long.
	 * 
	 * @return data from the requeted column
	 */
	public long getLong(final int index) {
		return cr.getLong(index);
	}

	/**
	 * Returns the value of the requested column as a long.
	 * 
	 * @return data from the requeted column
	 */
	public long getLong(final String columnName) {
		final int index = cr.getColumnIndex(columnName);
		if (index >= 0) {
			return getLong(index);
		} else {
			return 0;
		}
	}

	/**
	 * Returns the value of the requested column as a double.
	 * 
	 * @return data from the requeted column
	 */
	public double getDouble(final int index) {
		return cr.getDouble(index);
	}

	/**
	 * Returns the value of the requested column as a double.
	 * 
	 * @return data from the requeted column
	 */
	public double getDouble(final String columnName) {
		final int index = cr.getColumnIndex(columnName);
		if (index >= 0) {
			return getDouble(index);
		} else {
			return 0;
		}
	}

	/**
	 * Returns the value of the requested column as a Date.
	 * 
	 * @param index
	 *            the zero-based index of the target column.
	 * @return the value of that column as a Date.
	 */
	public Date getDate(final int index) {
		// The value is read as text and parsed, so dates are expected to be stored as formatted
		// strings and not as numbers.
		final String strDate = getString(index);
		// Defaults to the epoch (time 0), so an empty or malformed value gives a non-null Date
		// instead of an error.
		Date date = new Date(0);
		try {
			// The text must match yyyy-MM-dd HH:mm:ss.SSS, the same pattern that
			// DAOStatement.setDate writes, e.g. "2000-01-31 08:05:09.123".
			date = sdf.parse(strDate);
		} catch (Exception e) {
		}
		return date;
	}

	/**
	 * Returns the value of the requested column as a Date.
	 * 
	 * @param columnName
	 *            the name of the target column.
	 * @return the value of that column as a Date.
	 */
	public Date getDate(final String columnName) {
		final int index = cr.getColumnIndex(columnName);
		if (index >= 0) {
			return getDate(index);
		} else {
			return new Date(0);
		}
	}
}
