/*
 * Collects a record's values under a key, each stored against a Field built from the given name, a
 * zero and the data type matching the overload used: long as INT, double as FLOAT, boolean as BOOL
 * and String as STRING.
 */
package com.belsaro.android.armandodb;

import java.util.HashMap;

public class Record {

	private final String key;
	
	private final HashMap<Field, Object> data;

	public Record(String key) {
		this.key = key;
		this.data = new HashMap<>();
	}

	public String getKey() {
		return key;
	}

	public void add(String name, long value) {
		Field field = new Field(name, 0, Field.DataType.INT);
		data.put(field, value);
	}

	public void add(String name, double value) {
		Field field = new Field(name, 0, Field.DataType.FLOAT);
		data.put(field, value);
	}

	public void add(String name, boolean value) {
		Field field = new Field(name, 0, Field.DataType.BOOL);
		data.put(field, value);
	}

	public void add(String name, String value) {
		Field field = new Field(name, 0, Field.DataType.STRING);
		data.put(field, value);
	}

	/**
	 * Returns the map itself, not a copy, so changes made through it by code in this package show
	 * in this record.
	 */
	HashMap<Field, Object> getData() {
		return this.data;
	}

}
