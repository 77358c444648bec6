/*
 * Holds a keyed record as two parallel arrays, where a field's value sits at the same index as its
 * name in fields. getValue finds that index with ArraysUtil.indexOf and reads values there, giving
 * null or a default when either array is absent or the name is not found.
 */
package com.belsaro.mdc.android.store.datamodelext;

import com.belsaro.mdc.android.util.ArraysUtil;

public class EntityExt {
	private String key;
	private String[] fields;
	private String[] values;
	
	public EntityExt(String key, String[] fields, String[] values) {
		this.key = key;
		this.fields = fields;
		this.values = values;
	}

	public EntityExt(String key) {
		// Both arrays are null, so every getValue call gives null or the supplied default.
		this(key, null, null);
	}
	
	public String getKey() {
		return key;
	}
	
	public String[] getFields() {
		return fields;
	}

	public String getValue(String field) {
		if (this.fields != null && this.values != null) {
			int pos = ArraysUtil.indexOf(this.fields, field);
			// values must be at least as long as fields; with fields {"a","b"} and values
			// {"1","2"}, getValue("b") returns "2".
			return pos >= 0 ? this.values[pos] : null;
		}
		return null;		
	}

	public String getValue(String field, String defaultValue) {
		if (this.fields != null && this.values != null) {
			int pos = ArraysUtil.indexOf(this.fields, field);
			return pos >= 0 ? this.values[pos] : defaultValue;
		}
		// Also reached when only one of the two arrays is null.
		return defaultValue;		
	}
}
