/*
 * Collects query results as keyed rows of string values under a table name and its field list. Row
 * resolves a field name to its column through a name-to-index map built once in the constructor.
 * Package code appends rows through addRow into a buffer that grows in fixed steps, and getRows
 * trims that buffer to the filled length before returning it.
 */
package com.belsaro.android.armandodb;

import java.util.HashMap;

public class Dataset  {

	
	private final String[] fields;
	private final HashMap<String,Integer> fieldsIdx;
	private final String tablename;
	
	/**
	 * Growth step of the row buffer: 4098 slots at first, then 8196, 12294 and so on.
	 */
	private static final int ROW_BUFFER = 4098;
	private Row[] rows = new Row[ROW_BUFFER];
	private int rowCount = 0;
	private int currentSize = ROW_BUFFER;
	
	
	public Dataset (String tablename, String[] fields) {
		
		super();
		
		this.tablename = tablename;
		this.fields = fields;
		
		fieldsIdx = new HashMap<String, Integer>();
		
		// With duplicate field names the later position wins; with null fields the map stays
		// empty, so every lookup returns null.
		if ( fields != null ) {
			for ( int i=0, size=fields.length ; i<size ; i++ )
				fieldsIdx.put(fields[i], i);
		}
	}
	
	
	public String getTablename() {
		return tablename;
	}


	public String[] getFields() {
		return fields;
	}

	
	public Row[] getRows() {
		if ( rows == null )
			rows = new Row[0];
		else {
			// Replaces the internal buffer with an exact-length array, so the returned array is
			// the dataset's own storage and the next addRow grows it again by ROW_BUFFER.
			Row[] tmpRows = new Row[rowCount];
			System.arraycopy(rows, 0, tmpRows, 0, rowCount);
			rows = tmpRows;
			currentSize = rowCount;
		}
		return rows;
	}

	
	public int size () {
		return rowCount;
	}


	void addRow (String key, String[] values) {
		
		if ( rowCount < currentSize ) {
			rows[rowCount] = new Row (key, values);
		}
		else {
			currentSize += ROW_BUFFER;
			Row[] tmpRows = new Row[currentSize];
			System.arraycopy(rows, 0, tmpRows, 0, rows.length);
			
			tmpRows[rowCount] = new Row (key, values);
			rows = tmpRows;
		}
		
		rowCount++;
	}
	
	
	public class Row {
		
		final String key;
		final String[] values;
		
		
		public Row (String key, String[] values) {
			this.key = key;
			this.values = values;
		}
		
		
		public String getKey () { return key; }
		
		
		public String[] getValues () { return values; }
		
		
		public String getFieldValue (String fieldname) {
			
			boolean calculateFieldIdx = ( fieldsIdx != null ) & ( values != null );
			if ( calculateFieldIdx == false ) return null;
			
			Integer idx = fieldsIdx.get(fieldname);
			// Rows with fewer values than fields give null for the missing trailing fields.
			return ( idx == null || idx>= values.length ) ? null : values [idx];
		}
		
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder ("\"k\" : ");
			sb.append(key).append(" ").append("\"v\" : [ | ");
			
			for ( String val : values )
				sb.append(val.replace('\n', ' ')).append(" | ");
	
			sb.append("]");
			return sb.toString();
		}
	}
	
	
	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder ("\n{\n\t\"tablename\" : ");
		sb.append(tablename).append("\n}\n{\n");
		
		for ( String field : fields ) {
			sb.append("\t\"");
			sb.append(field).append("\"\n");
		}
		
		sb.append("}\n[\n");
		
		// Only the filled slots of the row buffer hold rows
		for ( int i=0 ; i<rowCount ; i++ ) {
			Row row = rows[i];
			sb.append("\t");
			sb.append(row.toString()).append("\n");
		}
		sb.append("]");
		return sb.toString();
    }
}
