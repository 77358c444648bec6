/*
 * Groups a forms string with a label and a name as a mutable JSONModel record.
 */
package com.belsaro.mdc.android.store.datamodel;

import com.belsaro.android.lib.model.JSONModel;

public class FormConfig extends JSONModel {
	
	private String forms;
	private String label;
	private String name;
			
	/**
	 * Argument order is forms, label, name; each is stored as given without checks.
	 */
	public FormConfig (String forms, String label, String name) {
		this.forms = forms;
		this.label = label;
		this.name = name;
	}
	
	public String getForms() {
		return forms;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getName() {
		return name;
	}
	
	public void setForms(String forms) {
		this.forms = forms;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
