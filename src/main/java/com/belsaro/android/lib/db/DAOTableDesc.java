package com.belsaro.android.lib.db;

import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtils;

/**
 * Description of a database table
 */
public class DAOTableDesc {

	/**
	 * Table's ID
	 */
	private final int id;

	/**
	 * Table's name
	 */
	private final String name;

	/**
	 * Table's columns names
	 */
	private final String columns;

	/**
	 * Table's columns count
	 */
	private final int columnsCount;

	/**
	 * Table's columns names with table name add prefix
	 */
	private final String columnscompletename;

	/**
	 * Field for store timestamp when data was modified
	 */
	private final String modifiedFieldName;

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param name
	 * @param columns
	 * @param modifiedFieldName
	 */
	public DAOTableDesc(final int id, final String name, final String columns, final String modifiedFieldName) {
		this.id = id;
		this.name = name;
		this.columns = columns;
		this.modifiedFieldName = modifiedFieldName;

		// The column list is split on commas; columnsCount is the number of tokens, e.g. "a,b,c"
		// gives 3.
		final StringTokenizer st = new StringTokenizer(columns, ",");
		columnsCount = st.size();
		final StringBuilder columncompletename = new StringBuilder();
		boolean first = true;
		while (st.hasMoreElements()) {
			final String column = st.nextString();
			if (first) {
				// Each column gets the table name as prefix, e.g. name "t" and "a,b" give
				// "t.a,t.b"; the tokens are not trimmed here.
				columncompletename.append(name).append(".").append(column);
				first = false;
			} else {
				columncompletename.append(",").append(name).append(".").append(column);
			}
		}
		columnscompletename = columncompletename.toString();
	}

	public int getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the columns
	 */
	public String getColumns() {
		return columns;
	}

	/**
	 * Builds a select list with an optional table prefix and alias: table "t", prefix "x_",
	 * columns "a,b" give "t.a AS x_a,t.b AS x_b". An empty table name or prefix leaves that part
	 * out.
	 */
	public String getColumns(String tableName, String aliasPrefix) {
		tableName = StringUtils.trim(tableName);
		aliasPrefix = StringUtils.trim(aliasPrefix);
		String columnsStr = "";
		final StringTokenizer st = new StringTokenizer(columns, ",");
		while (st.hasMoreElements()) {
			final String columnName = StringUtils.trim(st.nextString());
			String column = columnName;
			if (tableName.length() > 0) {
				column = tableName + "." + column;
			}
			// The alias uses the bare column name, without the table prefix
			if (aliasPrefix.length() > 0) {
				column = column + " " + "AS " + aliasPrefix + columnName;
			}
			if (columnsStr.length() == 0) {
				columnsStr = column;
			} else {
				columnsStr = columnsStr + "," + column;
			}
		}
		return columnsStr;
	}

	public String getColumnscompletename() {
		return columnscompletename;
	}

	public String getModifiedFieldName() {
		return modifiedFieldName;
	}

	public int getColumnsCount() {
		return columnsCount;
	}

}
