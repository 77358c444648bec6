/*
 * Holds a bundle id and a string of bundle values as a mutable JSONModel record; the constructor
 * sets both and setters can replace either.
 */
package com.belsaro.mdc.android.store.datamodel;

import com.belsaro.android.lib.model.JSONModel;

public class Bundle extends JSONModel {
	private String bundleid;
	private String bundlevalues;
	
	public Bundle(String bundleid, String bundlevalues) {
		this.bundleid = bundleid;
		this.bundlevalues = bundlevalues;
	}
	
	public String getBundleid() {
		return bundleid;
	}

	public String getBundlevalues() {
		return bundlevalues;
	}
	
	public void setBundleid(String bundleid) {
		this.bundleid = bundleid;
	}
	
	public void setBundlevalues(String bundlevalues) {
		this.bundlevalues = bundlevalues;
	}
	
	
	/**
	 * Yields an empty string whatever the fields hold, and toXML does the same.
	 */
	@Override
	public String toString() {
		return "";
	}

	public String toXML() {
		return "";
	}
}
