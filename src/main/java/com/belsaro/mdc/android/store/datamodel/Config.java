package com.belsaro.mdc.android.store.datamodel;

import com.belsaro.android.lib.model.JSONModel;

/**
 * One row of the config table: paramname (key) and paramvalue (value). The modified flag of the
 * row is handled by the DAO and not kept here.
 */
public class Config extends JSONModel {

	private String key;
	private String value;

	/**
	 * Leaves key and value null until the setters fill them.
	 */
	public Config() {
		super();
	}

	public Config(String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "Config{" +
				"key='" + key + '\'' +
				", value='" + value + '\'' +
				'}';
	}
}
