/*
 * Pairs a table name with a definition string as a mutable JSONModel record; the constructor takes
 * the definition first and the table name second.
 */
package com.belsaro.mdc.android.store.datamodel;

import com.belsaro.android.lib.model.JSONModel;

public class EntityDef extends JSONModel {

	private String def;
	private String tabname;
	
	public EntityDef(String def, String tabname) {
		super();
		this.def = def;
		this.tabname = tabname;
	}

	public String getDef() {
		return def;
	}
	
	public String getTabname() {
		return tabname;
	}

	public void setDef(String def) {
		this.def = def;
	}

	public void setTabname(String tabname) {
		this.tabname = tabname;
	}
}
