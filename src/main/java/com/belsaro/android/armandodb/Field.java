/*
 * Describes one table column by name, position and value type. The type starts from the default
 * given at construction and can be replaced later, and both the class and its type enum are
 * serializable.
 */
package com.belsaro.android.armandodb;

import java.io.Serializable;

class Field implements Serializable {
	
	private String name;
	private int index;
	private DataType dataType;
	

	public Field (String name, int index, DataType defaultDataType) {
		this.name = name;
		this.index = index;
		this.dataType = defaultDataType;
	}

	
	public String getName() {
		return name;
	}


	public int getIndex() {
		return index;
	}


	public DataType getDataType() {
		return dataType;
	}

	
	public void setDataType(DataType datatype) {
		this.dataType = datatype;
	}


	enum DataType implements Serializable {
		INT, FLOAT, BOOL, STRING
	}
}
