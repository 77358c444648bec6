/*
 * Pairs a name with an integer id as a mutable JSONModel record, with a fixed serialVersionUID for
 * Java serialization.
 */
package com.belsaro.mdc.android.store.datamodel;

import com.belsaro.android.lib.model.JSONModel;

public class Uuid extends JSONModel {

	private static final long serialVersionUID = -4847239579224728676L;
	
	private String uidName;
	private int uid;
	
	public Uuid(String uidName, int uid) {
		this.uidName = uidName;
		this.uid = uid;
	}

	public String getUidName() {
		return uidName;
	}

	public int getUid() {
		return uid;
	}

	public void setUidName(String uidName) {
		this.uidName = uidName;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * Yields an empty string whatever the fields hold, as toXML does too.
	 */
	@Override
	public String toString() {
		return "";
	}

	public String toXML() {
		return "";
	}
}
