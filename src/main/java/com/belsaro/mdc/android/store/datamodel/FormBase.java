/*
 * Pairs a control name with its definition string as a mutable JSONModel record.
 */
package com.belsaro.mdc.android.store.datamodel;

import com.belsaro.android.lib.model.JSONModel;

public class FormBase extends JSONModel {
	
	private String control_name;
	private String definition;
	
	/**
	 * Takes the control name first and the definition second; with no no-argument constructor,
	 * both are supplied at creation.
	 */
	public FormBase (String control_name, String definition) {
		this.control_name = control_name;
		this.definition = definition;
	}
	
	public String getControl_name() {
		return control_name;
	}
	
	public String getDefinition() {
		return definition;
	}
	
	public void setControl_name(String controlName) {
		this.control_name = controlName;
	}
	
	public void setDefinition(String definition) {
		this.definition = definition;
	}
	
}
