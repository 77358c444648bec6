/*
 * Carries one stored value with the field, record key and table name that locate it, as a mutable
 * JSONModel record. It can be built empty and filled through setters, or filled at once by the
 * four-argument constructor; toString lists all four fields for logging.
 */
package com.belsaro.mdc.android.store.datamodel;

import com.belsaro.android.lib.model.JSONModel;

public class Entity extends JSONModel {
	private String field;
	private String reckey;
	private String tabname;
	private String value;

	/**
	 * Leaves all four fields null until their setters are called.
	 */
	public Entity() {
		super();
	}

	public Entity(String field, String reckey, String tabname, String value) {
		super();
		this.field = field;
		this.reckey = reckey;
		this.tabname = tabname;
		this.value = value;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getReckey() {
		return reckey;
	}

	public void setReckey(String reckey) {
		this.reckey = reckey;
	}

	public String getTabname() {
		return tabname;
	}

	public void setTabname(String tabname) {
		this.tabname = tabname;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "Entity{" +
				"field='" + field + '\'' +
				", reckey='" + reckey + '\'' +
				", tabname='" + tabname + '\'' +
				", value='" + value + '\'' +
				'}';
	}
}
